/*
 * Tests Home. Launching requests permissions, makes editorPdf/junk, shows the start buttons except
 * sign-and-paint, and fills WHERE_TO_POST later. Without a network only the wifi page shows, and
 * Open starts nothing. Back empties junk and shows a goodbye dialog whose neutral button appears
 * after a short delay. The helpers launch, newProcess and nextScreen are used by the other test
 * classes.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeMainActivityTest {

    /** As in a new process, where sdcard starts at the external storage until onCreate moves it. */
    static void newProcess() {
        HomeMainActivity.sdcard = MainActivity.sdcard;
    }

    static ActivityController<HomeMainActivity> launch() {
        newProcess();
        // A launcher intent, as when the app's icon is tapped.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomeMainActivity.class, launcher).setup();
    }

    /** The next screen of the app that the activity started, past choosers and permission requests. */
    static Intent nextScreen(Activity activity) {
        Intent started;
        do {
            // Intents with no component, such as a chooser or the permission request, are skipped;
            // the result is null once none are left.
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    @Test
    public void startMakesFoldersShowsMenuAndAsksServerAddress() throws Exception {
        // Cleared first, so the wait below sees this launch's value and not one left by an earlier
        // test.
        HomeMainActivity.WHERE_TO_POST = null;
        HomeMainActivity home = launch().get();
        // The permission request is the first thing Home starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(new File(MainActivity.sdcard, "editorPdf/junk").isDirectory());
        for (int id : new int[]{R.id.startOpen, R.id.startScanner, R.id.startOcr, R.id.exit}) {
            assertTrue(home.findViewById(id).getVisibility() != View.GONE);
        }
        // Sign-and-paint stays hidden on a plain launch.
        assertEquals(View.GONE, home.findViewById(R.id.startSignatureAndPaint).getVisibility());
        Wait.until(() -> HomeMainActivity.WHERE_TO_POST != null);
        assertEquals("http://localhost", HomeMainActivity.WHERE_TO_POST);
    }

    @Test
    public void withoutNetworkOnlyTheWifiPageShows() {
        // No active network makes Home behave as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeMainActivity home = launch().get();
        assertEquals("Please open wifi connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(HomeMainActivity.webView).getLastLoadData().data.contains("Did you open wi-fi connection?"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.startOpen).performClick();
        // Offline, Open starts no picker.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void exitClosesAndBackEmptiesJunkAndSaysGoodbye() throws Exception {
        HomeMainActivity home = launch().get();
        // A stray file in junk must be gone after back is pressed.
        File junkFile = new File(MainActivity.sdcard, "editorPdf/junk/left.pdf");
        assertTrue(junkFile.createNewFile());
        home.onBackPressed();
        assertArrayEquals(new String[0], junkFile.getParentFile().list());
        AlertDialog goodbye = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(goodbye.isShowing());
        // The neutral button starts invisible and is shown after a delay; 10 ms of main-looper
        // time is enough here.
        assertEquals(View.INVISIBLE, goodbye.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals(View.VISIBLE, goodbye.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Negative keeps the app: the dialog closes and Home does not finish.
        goodbye.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(goodbye.isShowing());

        // Staying, a PDF opened from another app in this process can still be painted on.
        File shared = Pdfs.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.pdf"), "Page one", "Page two", "Page three");
        // After back is cancelled, painting on a PDF opened from another app still works in the
        // same process.
        ViewerMainActivity viewer = SignAndPaintTest.viewerOnPageTwo(ViewerTest.open(Uri.fromFile(shared)));
        SignAndPaintTest.editPageTwo(viewer, R.id.startPaint);

        // Exit finishes Home directly, without the dialog.
        home.findViewById(R.id.exit).performClick();
        assertTrue(home.isFinishing());
    }
}
