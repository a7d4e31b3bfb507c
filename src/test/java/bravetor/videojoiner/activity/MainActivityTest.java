/*
 * Checks the home screen's navigation: the start button opens VideoJoinerActivity, and Back opens
 * ExitActivity for a result. The test then delivers the exit screen's answers through the shadow
 * activity. RESULT_CANCELED must leave the home screen open, and RESULT_OK must finish it.
 */
package bravetor.videojoiner.activity;

import android.app.Activity;
import android.content.Intent;

import bravetor.videojoiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheJoinerAndLeavesThroughTheExitScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(VideoJoinerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());

        // No on the exit screen: the home screen stays
        shadow.receiveResult(exit.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(activity.isFinishing());

        shadow.receiveResult(exit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
    }
}
