/*
 * Tests the BMI screen under Robolectric by typing height and weight into its fields, choosing
 * units from popup menus, and then checking the result texts, band row colours and unit images.
 * All helpers act on the single activity field, so a test that rebuilds it sends later helper
 * calls to the new instance. BMI and difference are shown with decimal commas, while the normal
 * range uses dots.
 */
package ml.intlfree.bmicalculatorformen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{

    /**
     * JUnit builds a new test object for each test method, so every test starts from an activity
     * that setup() has taken through create, start and resume.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Setting the text alone triggers recalculation, since the tests read results straight after
     * this with no button press.
     */
    private void eingeben(String groesse, String gewicht) {
        activity.et1.setText(groesse);
        activity.et3.setText(gewicht);
    }

    // Taps a unit image and chooses the item from the popup it opened.
    private void waehlen(ImageView ivEinheit, int iItem) {
        ivEinheit.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(iItem, 0);
    }

    /**
     * This only works when the view's background is a plain colour drawable; any other background
     * fails the cast.
     */
    private int farbe(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int farbe(int iFarbe) {
        return activity.getColor(iFarbe);
    }

    /**
     * Compares the resource id the drawable was created from, not its pixels.
     */
    private int bild(ImageView iv) {
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private void assertErgebnis(String strBmi, String strNormalgewicht, String strDifferenz) {
        assertEquals(strBmi, activity.tvErgebnisBMI.getText().toString());
        assertEquals(strNormalgewicht, activity.tvErgebnisNormalgewicht.getText().toString());
        assertEquals(strDifferenz, activity.tvErgebnisDifferenz.getText().toString());
    }

    private LinearLayout[] bands() {
        return new LinearLayout[] {activity.llUnterSechzehn, activity.llSechzehn, activity.llSiebzehn,
                activity.llAchtzehn, activity.llFuenfundzwanzig, activity.llDreizig,
                activity.llFuenfunddreizig, activity.llUeberVierzig};
    }

    // Only the given band row is highlighted, and the result carries the band's colour.
    private void assertBand(LinearLayout llBand, int iFarbe) {
        for (LinearLayout ll : bands()) {
            // Rows are matched by identity, so passing null highlights no row and every row must
            // be the default white.
            assertEquals(farbe(ll == llBand ? R.color.colorBlauHell : R.color.colorWeissStandard), farbe(ll));
        }
        assertEquals(farbe(iFarbe), farbe(activity.tvErgebnisBMI));
    }

    private Intent menuWaehlen(int iItem) {
        // Reads the intent the menu action started; this is null if the action started no
        // activity.
        shadowOf(activity).clickMenuItem(iItem);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensMainScreen() {
        assertEquals("Body-Mass-Index", activity.getSupportActionBar().getTitle());
        assertTrue(activity.et1.hasFocus());
    }

    @Test
    public void calculateShowsBmiRangeDifferenceAndBand() {
        eingeben("180", "90,5");
        // 90.5 / 1.8² = 90.5 / 3.24 = 27.93, the range is 18.49 × 3.24 = 59.91 to 24.99 × 3.24 =
        // 80.97, and 90.5 − 80.97 gives +9.53.
        assertErgebnis("27,93", "59.91kg - 80.97kg", "+9,53kg");
        assertBand(activity.llFuenfundzwanzig, R.color.colorFuenfundzwanzig);
        // Without a height there is no BMI to show, nor a band to highlight.
        eingeben("", "90,5");
        assertErgebnis("", "", "");
        assertBand(null, R.color.colorWeissStandard);
    }

    @Test
    public void heightUnitMetresRecalculates() {
        eingeben("1,8", "81");
        // The height is typed in centimetres' field before the unit is switched, so the switch
        // itself must recalculate: 81 / 3.24 = 25, shown without decimals, and 81 − 80.97 = +0.03.
        waehlen(activity.ivGroesse, R.id.m);
        assertEquals(R.drawable.spinner_m, bild(activity.ivGroesse));
        assertErgebnis("25", "59.91kg - 80.97kg", "+0,03kg");
    }

    @Test
    public void heightUnitFeetAndInchesShowsInchField() {
        assertEquals(View.GONE, activity.et2.getVisibility());
        waehlen(activity.ivGroesse, R.id.ftin);
        assertEquals(R.drawable.spinner_ftin, bild(activity.ivGroesse));
        assertEquals(View.VISIBLE, activity.et2.getVisibility());
        assertEquals(View.VISIBLE, activity.tvFuss.getVisibility());
        assertEquals(View.VISIBLE, activity.tvZoll.getVisibility());
        // 5 ft 10 in is 70 in, or 1.778 m, so 70 / 3.1613 gives 22.14.
        activity.et2.setText("10");
        eingeben("5", "70");
        assertEquals("22,14", activity.tvErgebnisBMI.getText().toString());
    }

    @Test
    public void weightUnitPoundsShowsRangeAndDifferenceInPounds() {
        eingeben("180", "220");
        waehlen(activity.ivGewicht, R.id.lbs);
        assertEquals(R.drawable.spinner_lbs, bild(activity.ivGewicht));
        // 220 lbs at 180 cm gives 30.80, shown as "30,8". The kilogram range is converted to
        // pounds, and the difference is 220 − 178.5 = +41.5.
        assertErgebnis("30,8", "132.07lbs - 178.5lbs", "+41,5lbs");
    }

    @Test
    public void unitsAndHeightAreRestoredOnNextStart() {
        waehlen(activity.ivGroesse, R.id.ftin);
        waehlen(activity.ivGewicht, R.id.lbs);
        activity.et2.setText("10");
        activity.et1.setText("5");
        // Rebuilding within the same test keeps the stored preferences. With the height restored,
        // focus starts in the weight field instead of the height field.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("5", activity.et1.getText().toString());
        assertEquals("10", activity.et2.getText().toString());
        assertEquals(View.VISIBLE, activity.et2.getVisibility());
        assertEquals(R.drawable.spinner_ftin, bild(activity.ivGroesse));
        assertEquals(R.drawable.spinner_lbs, bild(activity.ivGewicht));
        assertTrue(activity.et3.hasFocus());
    }

    @Test
    public void menuOpensWeightTrackerPage() {
        Intent intent = menuWaehlen(R.id.download_weight_tracker);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.strUrlWeightTracker), intent.getDataString());
    }

    @Test
    public void menuOpensRatingPageAndRemembersIt() {
        Intent intent = menuWaehlen(R.id.bewertung);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.strUrl), intent.getDataString());
        // The counter is read with a default of 0, so 1 shows that the tap was recorded.
        assertEquals(1, activity.getSharedPreferences("mlbmicalceinstdat", Context.MODE_PRIVATE).getInt("iBewertungSpaeterErinnern", 0));
    }

    @Test
    public void menuSharesAppLink() {
        Intent chooser = menuWaehlen(R.id.teilen);
        // The chooser wraps the actual send intent in its extras.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(activity.getString(R.string.strUrl), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    // At 100 cm the BMI equals the weight, and the normal range is 18.49kg - 24.99kg.
    @Test
    public void eachBandHighlightsItsRowWithTheSignOfTheDifference() {
        // The minus sign means below the range, so 15 gives 18.49 − 15 = 3.49. A weight inside the
        // range shows just "-". Over the range, 27 − 24.99 = +2.01. The entry "16.5" checks that a
        // dot is accepted as well as a comma.
        String[][] faelle = {{"15", "-3,49kg"}, {"16.5", "-1,99kg"}, {"18", "-0,49kg"}, {"20", "-"},
                {"27", "+2,01kg"}, {"32", "+7,01kg"}, {"37", "+12,01kg"}, {"45", "+20,01kg"}};
        int[] farben = {R.color.colorUnterSechzehn, R.color.colorSechzehn, R.color.colorSiebzehn,
                R.color.colorAchtzehn, R.color.colorFuenfundzwanzig, R.color.colorDreizig,
                R.color.colorFuenfunddreizig, R.color.colorUeberVierzig};
        LinearLayout[] bands = bands();
        // The cases, the colours and the rows are parallel arrays indexed by i, so their orders
        // must match.
        for (int i = 0; i < faelle.length; i++) {
            eingeben("100", faelle[i][0]);
            assertEquals(faelle[i][1], activity.tvErgebnisDifferenz.getText().toString());
            assertBand(bands[i], farben[i]);
        }
    }

    // 6 ft and 72 in are both 1.8288 m.
    @Test
    public void feetAloneAndInchesAloneGiveTheHeight() {
        waehlen(activity.ivGroesse, R.id.ftin);
        eingeben("6", "67");
        // 67 / 1.8288² = 67 / 3.3445 = 20.03.
        assertEquals("20,03", activity.tvErgebnisBMI.getText().toString());
        activity.et1.setText("");
        activity.et2.setText("72");
        assertEquals("20,03", activity.tvErgebnisBMI.getText().toString());
    }

    @Test
    public void unparsableInputLeavesEveryResultBlank() {
        eingeben("180", "80");
        // A lone "." cannot be parsed, and it must clear the results from the earlier valid input
        // rather than leave them shown.
        activity.et3.setText(".");
        assertErgebnis("", "", "");
        assertBand(null, R.color.colorWeissStandard);
    }
}
