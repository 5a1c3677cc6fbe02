/*
 * Drives the app from its launcher as a user would, entirely under Robolectric's main looper.
 * IntroActivity is built, the looper is advanced past its timed splash, and the Intent it fires
 * builds the mode screen. The visible texts of that screen are printed by walking its view tree.
 * Pressing back and confirming leads through IntroActivity again to the home screen.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the launcher activity from the manifest, its 3-second splash, then the mode screen,
 * whose texts and buttons are printed. README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsModeScreenAndBackExitsToHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Three seconds of looper time must pass before IntroActivity starts the next screen and
        // finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(VesselORDirectModeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // The mode screen is built from the very Intent the splash sent, so any extras it carries
        // take effect.
        VesselORDirectModeActivity mode = Robolectric.buildActivity(VesselORDirectModeActivity.class, next).setup().get();
        StringBuilder screen = new StringBuilder("Mode screen:\n");
        describe(mode.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertTrue(screen.toString().contains("[button]"));

        mode.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the exit returns to IntroActivity with EXIT set to true, not straight to
        // home.
        Intent toIntro = shadowOf(mode).getNextStartedActivity();
        assertTrue(toIntro.getBooleanExtra("EXIT", false));

        // IntroActivity, started with EXIT, fires the launcher's HOME Intent instead of the
        // splash.
        IntroActivity exiting = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        Intent home = shadowOf(exiting).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Depth-first walk that writes one indented line per visible, non-blank text, newlines
     * flattened to spaces.
     */
    private static void describe(View v, StringBuilder out) {
        // A hidden ViewGroup returns here before its children are visited, so its whole subtree is
        // left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            if (!text.isEmpty()) {
                // CompoundButton is tested before Button because it is also a Button. A checked
                // radio labelled Vessel prints as "  [option *] Vessel".
                String kind = v instanceof CompoundButton ? "[option" + (((CompoundButton) v).isChecked() ? " *" : "") + "] "
                        : v instanceof Button ? "[button] " : "";
                out.append("  ").append(kind).append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
