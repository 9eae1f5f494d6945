/*
 * Computes a body-mass index from a height in centimetres, metres or feet and inches and a weight
 * in kilograms or pounds. It shows the BMI with a normal-weight range, the distance to that range
 * and a highlighted category row. onCreate restores the saved height unit, weight unit and height
 * texts, then wires two popup menus and one shared TextWatcher. Each edit or unit choice runs
 * zuruecksetzen to blank every result view and then berechnen to save the inputs and repaint. That
 * order matters because berechnen sets only the views of the matching category, and
 * iPositionGroesse and iPositionGewicht are the state all of these share.
 */
package ml.intlfree.bmicalculatorformen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity
{

    /**
     * Height field in centimetres, metres or feet, depending on iPositionGroesse; its text is
     * saved under groessestr.
     */
    EditText et1;
    /**
     * Inches field, visible only in ft/in mode; its text is saved under groessestr2 even while
     * hidden.
     */
    EditText et2;
    /**
     * Weight field in kg or lbs; unlike the height fields, its text is not saved.
     */
    EditText et3;

    TextView tvFuss;
    TextView tvZoll;
    TextView tvErgebnisBMI;
    TextView tvErgebnisNormalgewicht;
    TextView tvErgebnisDifferenz;

    LinearLayout llGroesse;

    /**
     * Rows for the eight BMI bands that berechnen tests, in order: under 16, under 16.99, under
     * 18.49, under 24.99, under 29.99, under 34.99, up to 39.99 and above 39.99.
     */
    LinearLayout llUnterSechzehn;
    LinearLayout llSechzehn;
    LinearLayout llSiebzehn;
    LinearLayout llAchtzehn;
    LinearLayout llFuenfundzwanzig;
    LinearLayout llDreizig;
    LinearLayout llFuenfunddreizig;
    LinearLayout llUeberVierzig;

    /**
     * Height unit: 0 = cm, 1 = m, 2 = ft/in. It is set by ftinSichtbar or ftinNichtSichtbar and
     * stored under wgroesseint.
     */
    int iPositionGroesse;
    /**
     * Weight unit: 0 = kg, 1 = lbs, stored under wgewichtint.
     */
    int iPositionGewicht;
    /**
     * Unit suffix appended to the range and difference texts; berechnen assigns it before it is
     * used.
     */
    String strGewichtEinheit;

    /**
     * Neutral background that zuruecksetzen restores on the BMI view and on every category row.
     */
    int iWeissStandard;
    /**
     * Highlight colour for the single category row that matches the current BMI.
     */
    int iBlauHell;

    /**
     * Background colours for the BMI result view, one per band, in the same order as the rows
     * above.
     */
    int iFarbeUnterSechzehn;
    int iFarbeSechzehn;
    int iFarbeSiebzehn;
    int iFarbeAchtzehn;
    int iFarbeFuenfundzwanzig;
    int iFarbeDreizig;
    int iFarbeFuenfunddreizig;
    int iFarbeUeberVierzig;

    AdView adView;
    ImageView ivGroesse;
    ImageView ivGewicht;
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // This file holds the units and height texts saved by berechnen().
        sharedPref = getSharedPreferences("mlbmicalceinstdat", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Body-Mass-Index");
        setSupportActionBar(toolbar);

        adView = (AdView) this.findViewById(R.id.adView);
        // The ad request carries a male gender targeting hint.
        AdRequest adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_MALE).build();
        adView.loadAd(adRequest);

        llGroesse = (LinearLayout) findViewById(R.id.ll_groesse);
        tvFuss = (TextView) findViewById(R.id.tv_fuss);
        tvZoll = (TextView) findViewById(R.id.tv_zoll);

        ivGroesse = (ImageView) findViewById(R.id.iv_groesse);
        ivGewicht = (ImageView) findViewById(R.id.iv_gewicht);

        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);

        tvErgebnisBMI = (TextView) findViewById(R.id.tv_bmi_ergebnis);
        tvErgebnisNormalgewicht = (TextView) findViewById(R.id.tv_normalgewicht_ergebnis);
        tvErgebnisDifferenz = (TextView) findViewById(R.id.tv_differenz_ergebnis);

        llUnterSechzehn = (LinearLayout) findViewById(R.id.ll_unter_sechzehn);
        llSechzehn = (LinearLayout) findViewById(R.id.ll_sechzehn);
        llSiebzehn = (LinearLayout) findViewById(R.id.ll_siebzehn);
        llAchtzehn = (LinearLayout) findViewById(R.id.ll_achtzehn);
        llFuenfundzwanzig = (LinearLayout) findViewById(R.id.ll_fuenfundzwanzig);
        llDreizig = (LinearLayout) findViewById(R.id.ll_dreizig);
        llFuenfunddreizig = (LinearLayout) findViewById(R.id.ll_fuenfunddreizig);
        llUeberVierzig = (LinearLayout) findViewById(R.id.ll_ueber_vierzig);

        iWeissStandard = ContextCompat.getColor(MainActivity.this, R.color.colorWeissStandard);
        iBlauHell = ContextCompat.getColor(MainActivity.this, R.color.colorBlauHell);

        iFarbeUnterSechzehn = ContextCompat.getColor(MainActivity.this, R.color.colorUnterSechzehn);
        iFarbeSechzehn = ContextCompat.getColor(MainActivity.this, R.color.colorSechzehn);
        iFarbeSiebzehn = ContextCompat.getColor(MainActivity.this, R.color.colorSiebzehn);
        iFarbeAchtzehn = ContextCompat.getColor(MainActivity.this, R.color.colorAchtzehn);
        iFarbeFuenfundzwanzig = ContextCompat.getColor(MainActivity.this, R.color.colorFuenfundzwanzig);
        iFarbeDreizig = ContextCompat.getColor(MainActivity.this, R.color.colorDreizig);
        iFarbeFuenfunddreizig = ContextCompat.getColor(MainActivity.this, R.color.colorFuenfunddreizig);
        iFarbeUeberVierzig = ContextCompat.getColor(MainActivity.this, R.color.colorUeberVierzig);

        // Gespeicherte Werte übernehmen
        // EditText1 (et1)
        String wahlgroesse = sharedPref.getString("groessestr", "");
        // The watcher is attached only at the end of onCreate, so restoring these texts does not
        // trigger berechnen. Results stay blank until the next edit or unit choice.
        et1.setText(wahlgroesse);

        // EditText2 (et2)
        String wahlgroesse2 = sharedPref.getString("groessestr2", "");
        et2.setText(wahlgroesse2);

        // Fokus setzen
        if (wahlgroesse.contentEquals("")){
            et1.requestFocus();
        }else {
            et3.requestFocus();
        }

        // Spinner Größe
        int iWahlGroesse = sharedPref.getInt("wgroesseint",0);
        // A missing key yields 0, so the first launch starts in centimetres.
        if (iWahlGroesse == 0){
            ftinNichtSichtbar(0, R.drawable.spinner_cm);
        }else if (iWahlGroesse == 1){
            ftinNichtSichtbar(1,R.drawable.spinner_m);
        }else if (iWahlGroesse == 2){
            ftinSichtbar();
        }

        // Spinner Gewicht
        int iWahlGewicht = sharedPref.getInt("wgewichtint", 0);
        // Only 0 and 1 are handled; any other value leaves iPositionGewicht at its default 0.
        if (iWahlGewicht == 0){
            iPositionGewicht = 0;
            ivGewicht.setImageResource(R.drawable.spinner_kg);
        }else if (iWahlGewicht == 1){
            iPositionGewicht = 1;
            ivGewicht.setImageResource(R.drawable.spinner_lbs);
        }

        // popupGroesse, PopUpMenu mit Einheiten in cm, m und ft/in
        final PopupMenu popupGroesse;
        {
            // The popup is anchored to the unit icon, and each choice resets and recalculates with
            // the new unit. Entered numbers are reinterpreted, not converted: 180 typed in cm
            // gives 1.8 m, but after switching to m the same text gives 180 m.
            popupGroesse = new PopupMenu(this, ivGroesse);
            MenuInflater menuInflater = popupGroesse.getMenuInflater();
            menuInflater.inflate(R.menu.groesse, popupGroesse.getMenu());
            popupGroesse.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.cm:
                            ftinNichtSichtbar(0, R.drawable.spinner_cm);
                            zuruecksetzen();
                            berechnen();
                            return true;
                        case R.id.m:
                            ftinNichtSichtbar(1,R.drawable.spinner_m);
                            zuruecksetzen();
                            berechnen();
                            return true;
                        case R.id.ftin:
                            ftinSichtbar();
                            zuruecksetzen();
                            berechnen();
                            return true;
                        default:
                            return false;
                    }
                }
            });

        }

        ivGroesse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupGroesse.show();
            }
        });

        // popupGewicht, PopUpMenu mit Einheiten in kilogramm und pound/lbs
        final PopupMenu popupGewicht;
        {
            // Choosing kg or lbs changes only the position and the icon. The weight text is then
            // read in the new unit, so 80 means 80 kg, or about 36.29 kg when taken as pounds.
            popupGewicht = new PopupMenu(this, ivGewicht);
            MenuInflater menuInflater = popupGewicht.getMenuInflater();
            menuInflater.inflate(R.menu.gewicht, popupGewicht.getMenu());
            popupGewicht.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.kg:
                            iPositionGewicht = 0;
                            ivGewicht.setImageResource(R.drawable.spinner_kg);
                            zuruecksetzen();
                            berechnen();
                            return true;
                        case R.id.lbs:
                            iPositionGewicht = 1;
                            ivGewicht.setImageResource(R.drawable.spinner_lbs);
                            zuruecksetzen();
                            berechnen();
                            return true;
                        default:
                            return false;
                    }
                }
            });

        }
        ivGewicht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupGewicht.show();
            }
        });

        // berechnen() und zuruecksetzen(), wenn ein EditText geändert wurde
        et1.addTextChangedListener(textWatcher);
        et2.addTextChangedListener(textWatcher);
        et3.addTextChangedListener(textWatcher);

    }

    /**
     * Shared by all three fields. onTextChanged clears the results and afterTextChanged recomputes
     * from the current text of every field, not only the one that changed, so each keystroke
     * yields a fresh result.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            zuruecksetzen();
        }

        @Override
        public void afterTextChanged(Editable s) {
            berechnen();
        }
    };

    /**
     * Switches to feet and inches: position 2, the ft/in icon, the row weight sum raised to 2, and
     * the inches field shown with both unit labels.
     */
    private void ftinSichtbar(){
        iPositionGroesse = 2;
        llGroesse.setWeightSum(2);
        ivGroesse.setImageResource(R.drawable.spinner_ftin);
        et2.setVisibility(View.VISIBLE);
        tvFuss.setVisibility(View.VISIBLE);
        tvZoll.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to a single-field height unit (0 for cm, 1 for m) with the given icon. et2 is
     * hidden with GONE but keeps its text, which berechnen then leaves out of the height.
     */
    private void ftinNichtSichtbar(int iPosGroesse, int iImageResource){
        iPositionGroesse = iPosGroesse;
        llGroesse.setWeightSum(1);
        ivGroesse.setImageResource(iImageResource);
        et2.setVisibility(View.GONE);
        tvFuss.setVisibility(View.GONE);
        tvZoll.setVisibility(View.GONE);
    }

    /**
     * Blanks the three result texts and paints the BMI view and every category row in the neutral
     * colour, so a following berechnen highlights at most one row.
     */
    private void zuruecksetzen() {

        tvErgebnisBMI.setText("");
        tvErgebnisBMI.setBackgroundColor(iWeissStandard);
        tvErgebnisNormalgewicht.setText("");
        tvErgebnisDifferenz.setText("");

        llUnterSechzehn.setBackgroundColor(iWeissStandard);
        llSechzehn.setBackgroundColor(iWeissStandard);
        llSiebzehn.setBackgroundColor(iWeissStandard);
        llAchtzehn.setBackgroundColor(iWeissStandard);
        llFuenfundzwanzig.setBackgroundColor(iWeissStandard);
        llDreizig.setBackgroundColor(iWeissStandard);
        llFuenfunddreizig.setBackgroundColor(iWeissStandard);
        llUeberVierzig.setBackgroundColor(iWeissStandard);

    }

    /**
     * Saves the current units and height texts, converts the height to metres and the weight to
     * kilograms, and fills the result views. An exception, such as a NumberFormatException from
     * text like "." or "1,2,3", is caught and printed, leaving the views as zuruecksetzen left
     * them.
     */
    private void berechnen() {

        try {

            // Werte speichern
            SharedPreferences.Editor editor = sharedPref.edit();

            // Put = Variable in Datensatz speichern
            editor.putInt("wgroesseint", iPositionGroesse);
            // Commas are stored as dots, so a height typed as 1,80 is restored as 1.80.
            editor.putString("groessestr", et1.getText().toString().replace(",", "."));
            editor.putString("groessestr2", et2.getText().toString().replace(",", "."));
            editor.putInt("wgewichtint", iPositionGewicht);

            // commit writes synchronously, and the save happens before any parsing, so even
            // unparsable input is kept.
            editor.commit();

            //-----------------------------------------------------------------

            double height = 0;
            double bmi = 0;
            double lowerWeight = 0;
            double upperWeight = 0;
            double lowerDiff = 0;
            double upperDiff = 0;

            // At most two decimals and no trailing zeros: 24.6913 prints as 24.69 and 25.0 as 25.
            // The separator follows the default locale.
            DecimalFormat df = new DecimalFormat("#.##");

            // Prüfen, ob Eingabe in EditText genutzt werden kann
            if (iPositionGroesse == 0) {
                String strEt1 = et1.getText().toString().replace(",", ".");
                if (!String.valueOf(strEt1).equals("")) {
                    height = Double.parseDouble(strEt1) / 100;
                } else {
                    height = 0;
                }
            } else if (iPositionGroesse == 1) {
                String strEt1 = et1.getText().toString().replace(",", ".");
                if (!String.valueOf(strEt1).equals("")) {
                    height = Double.parseDouble(strEt1);
                } else {
                    height = 0;
                }
            } else if (iPositionGroesse == 2) {
                String strEt1 = et1.getText().toString().replace(",", ".");
                String strEt2 = et2.getText().toString().replace(",", ".");
                // je ein Feld mit Eingabe und ein Feld ohne Eingabe
                if (!String.valueOf(strEt1).equals("") & String.valueOf(strEt2).equals("")) {
                    height = Double.parseDouble(strEt1) * 0.3048;
                } else if (!String.valueOf(strEt2).equals("") & String.valueOf(strEt1).equals("")) {
                    height = Double.parseDouble(strEt2) * 0.0254;
                } else if (!String.valueOf(strEt1).equals("") & !String.valueOf(strEt2).equals("")) {
                    height = (Double.parseDouble(strEt1) * 0.3048) + (Double.parseDouble(strEt2) * 0.0254);
                } else if (String.valueOf(strEt1).equals("") & String.valueOf(strEt2).equals("")) {
                    height = 0;
                }
            }

            // BMI berechnen
            if (iPositionGewicht == 0) {
                // Kilogramm
                String strGewicht = et3.getText().toString().replace(",", ".");
                double weight;
                if (!strGewicht.equals("")) {
                    weight = Double.parseDouble(strGewicht);
                } else {
                    weight = 0;
                }
                // Worked example for 80 kg at 1.8 m: the height squared is 3.24 and the BMI 24.69.
                // The normal range runs from 18.49 * 3.24 = 59.91 to 24.99 * 3.24 = 80.97 kg.
                // lowerDiff is positive below the range and upperDiff positive above it.
                bmi = weight / (Math.pow(height, 2));
                lowerWeight = (18.49 * Math.pow(height, 2));
                upperWeight = (24.99 * Math.pow(height, 2));
                lowerDiff = lowerWeight - weight;
                upperDiff = weight - upperWeight;
                strGewichtEinheit = "kg";
            } else if (iPositionGewicht == 1) {
                // Pound
                String strGewicht = et3.getText().toString().replace(",", ".");
                double weight;
                if (!strGewicht.equals("")) {
                    // Pounds are converted to kilograms so the BMI formula stays metric; 176 lbs
                    // give about 79.83 kg.
                    weight = Double.parseDouble(strGewicht) * 0.45359237;
                } else {
                    weight = 0;
                }
                bmi = weight / (Math.pow(height, 2));
                // The range and differences are computed in kilograms and then turned back into
                // pounds with 2.204622622, so 59.91 kg shows as about 132.07 lbs.
                lowerWeight = (18.49 * Math.pow(height, 2)) * 2.204622622;
                upperWeight = (24.99 * Math.pow(height, 2)) * 2.204622622;
                lowerDiff = ((18.49 * Math.pow(height, 2)) - weight) * 2.204622622;
                upperDiff = (weight - (24.99 * Math.pow(height, 2))) * 2.204622622;
                strGewichtEinheit = "lbs";
            }

            // BMI is exactly 0 only when the weight field is empty or zero and the height is
            // non-zero. Without a height it is infinite or NaN. In those cases nothing is shown.
            if (bmi != 0 && !Double.isInfinite(bmi) && !Double.isNaN(bmi)) {
                // Dots in the formatted BMI become commas, so 24.69 shows as 24,69.
                tvErgebnisBMI.setText(String.valueOf(df.format(bmi).replace(".", ",")));
                tvErgebnisNormalgewicht.setText(String.valueOf(df.format(lowerWeight)) + strGewichtEinheit + " - " + String.valueOf(df.format(upperWeight)) + strGewichtEinheit);
                // Bands are tested in rising order, so the first match wins. Below the normal band
                // the text shows the shortfall to the lower limit with a minus sign: 50 kg at 1.8
                // m gives BMI 15.43 and -9,91kg.
                if (bmi < 16) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeUnterSechzehn);
                    llUnterSechzehn.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("-" + String.valueOf(df.format(lowerDiff).replace(".", ",")) + strGewichtEinheit);
                } else if (bmi < 16.99) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeSechzehn);
                    llSechzehn.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("-" + String.valueOf(df.format(lowerDiff).replace(".", ",")) + strGewichtEinheit);
                } else if (bmi < 18.49) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeSiebzehn);
                    llSiebzehn.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("-" + String.valueOf(df.format(lowerDiff).replace(".", ",")) + strGewichtEinheit);
                } else if (bmi < 24.99) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeAchtzehn);
                    llAchtzehn.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("-");
                } else if (bmi < 29.99) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeFuenfundzwanzig);
                    llFuenfundzwanzig.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("+" + String.valueOf(df.format(upperDiff).replace(".", ",")) + strGewichtEinheit);
                } else if (bmi < 34.99) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeDreizig);
                    llDreizig.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("+" + String.valueOf(df.format(upperDiff).replace(".", ",")) + strGewichtEinheit);
                } else if (bmi <= 39.99) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeFuenfunddreizig);
                    llFuenfunddreizig.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("+" + String.valueOf(df.format(upperDiff).replace(".", ",")) + strGewichtEinheit);
                } else if (bmi > 39.99) {
                    tvErgebnisBMI.setBackgroundColor(iFarbeUeberVierzig);
                    llUeberVierzig.setBackgroundColor(iBlauHell);
                    tvErgebnisDifferenz.setText("+" + String.valueOf(df.format(upperDiff).replace(".", ",")) + strGewichtEinheit);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.download_weight_tracker:
                // Opens the weight tracker address from the string resources in whatever app
                // handles ACTION_VIEW. This case breaks out of the switch and reaches the final
                // return.
                Intent intentDownloadWeightTracker = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.strUrlWeightTracker)));
                startActivity(intentDownloadWeightTracker);
                break;
            case R.id.bewertung:
                // Seite zur Bewertung öffnen
                Intent bewertung = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.strUrl)));
                startActivity(bewertung);

                // Records that the rating page was opened, as 1 under iBewertungSpaeterErinnern in
                // the same preferences file as the inputs.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("iBewertungSpaeterErinnern", 1);
                editor.commit();

                return true;

            case R.id.teilen:

                // Shares the same address that the rating item opens, as plain text through a
                // system chooser titled Share.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.strUrl));
                startActivity(Intent.createChooser(i,"Share"));

                return true;


        }
        // Items not matched above return false so the framework can process them.
        return false;
    }
}
