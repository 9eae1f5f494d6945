package ml.intlfree.bmicalculatorformen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{

    @Test
    public void startOpensMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Body-Mass-Index", activity.getSupportActionBar().getTitle());
        assertTrue(activity.et1.hasFocus());
    }
}
