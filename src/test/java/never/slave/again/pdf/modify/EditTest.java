/*
 * Runs Robolectric tests of the editor screen. Opening a PDF from Home leads to an editable page
 * with a formatting bar, and each bar item runs execCommand in the WebView. Oversized, unreadable
 * or non-PDF inputs toast why, finish and leave no progress showing. The exit menu item asks for
 * confirmation. The editor helper builds the launch intent with "sign", "paint" and "edit" extras
 * as strings, exactly one of them "true".
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void homeOpenEditsThePdfTextWithTheFormattingBar() throws Exception {
        // Two pages, so the first one's text can be looked for in the loaded page.
        File pdf = Pdfs.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "letter.pdf"), "Dear editor", "Second page");
        HomeMainActivity home = HomeMainActivityTest.launch().get();
        home.findViewById(R.id.startOpen).performClick();
        ShadowActivity shadowHome = shadowOf(home);
        // The picker that Open starts is answered with this file's Uri, as a document picker would
        // answer it.
        Intent picker = shadowHome.getNextStartedActivityForResult().intent;
        shadowHome.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // Skips intents without a component, leaving the launch of the editor.
        Intent edit = HomeMainActivityTest.nextScreen(home);
        assertEquals("true", edit.getStringExtra("edit"));

        MainActivity editor = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        ShadowWebView page = shadowOf(MainActivity.webView);
        // The page content arrives later, so the test waits for the loadDataWithBaseURL call.
        Wait.until(() -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Dear editor"));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("contenteditable"));

        // Reads the action bar's private mActionMode by reflection to reach the formatting bar's
        // menu.
        Field modeField = editor.getActionBar().getClass().getDeclaredField("mActionMode");
        modeField.setAccessible(true);
        Menu bar = ((ActionMode) modeField.get(editor.getActionBar())).getMenu();
        // Expected execCommand arguments in menu order. For example, item 6 must load
        // "javascript:document.execCommand('backColor',false,'#FF0000')".
        String[] commands = {"'undo'", "'redo'", "'bold'", "'italic'", "'underline'", "'strikethrough'",
                "'backColor',false,'#FF0000'", "'backColor',false,'#FFFF00'", "'foreColor',false,'#FF0000'",
                "'foreColor',false,'#0000FF'", "'fontSize',false,3", "'fontSize',false,2"};
        assertEquals(commands.length, bar.size());
        for (int i = 0; i < commands.length; i++) {
            assertTrue(bar.performIdentifierAction(bar.getItem(i).getItemId(), 0));
            assertEquals("javascript:document.execCommand(" + commands[i] + ")", page.getLastLoadedUrl());
        }
        // Pressing showEditMenu must start a new action mode object, not keep this one.
        Object firstBar = modeField.get(editor.getActionBar());
        editor.findViewById(R.id.showEditMenu).performClick();
        assertTrue(modeField.get(editor.getActionBar()) != firstBar);
        editor.findViewById(R.id.buttonStart).performClick();
        // Start in edit mode hands the page to printing as a single job.
        assertEquals(1, editor.mPrintJobs.size());
    }

    static Intent editor(String path, String mode) {
        // All three mode flags are always put: "true" for the given mode and "false" for the
        // others. A mode not in the list gives all "false".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", path);
        for (String each : new String[]{"sign", "paint", "edit"}) {
            intent.putExtra(each, String.valueOf(each.equals(mode)));
        }
        return intent;
    }

    @Test
    public void tooBigUnrenderableOrNonPdfSaysWhyAndLeavesNoProgress() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.pdf");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 9 << 20 is 9,437,184 bytes, just over 8 MiB. The file is only given a length, and
            // the test expects a refusal with no dialog.
            file.setLength(9 << 20);
        }
        MainActivity tooBig = Robolectric.buildActivity(MainActivity.class, editor(big.getPath(), "edit")).setup().get();
        assertTrue(ShadowToast.showedToast("Max size 8 Mega...") && tooBig.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.pdf");
        // Text saved under a .pdf name, which the editor accepts by name but cannot turn into a
        // page.
        org.apache.commons.io.FileUtils.writeStringToFile(broken, "no pdf inside", "UTF-8");
        Robolectric.buildActivity(MainActivity.class, editor(broken.getPath(), "edit")).setup();
        Wait.until(() -> "Pdf too complex,sorry".equals(ShadowToast.getTextOfLatestToast()));

        // A path that does not end in pdf is refused at once, and the screen finishes.
        MainActivity notPdf = Robolectric.buildActivity(MainActivity.class, editor("/tmp/notes.txt", "edit")).setup().get();
        assertTrue(ShadowToast.showedToast("Choose a pdf or drive not supported"));
        assertTrue(notPdf.isFinishing());
        // the closing screen's post still runs; let it end before the next test
        Wait.until(() -> ShadowToast.shownToastCount() == 4);

        // a page of a PDF that can't be read: the upload fails, and its progress goes away
        Robolectric.buildActivity(MainActivity.class, editor(broken.getPath(), "sign")).setup();
        // The sign-mode run adds a fifth toast, and its progress dialog must end dismissed, not
        // left showing.
        Wait.until(() -> ShadowToast.shownToastCount() == 5 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuExitAsksAndBackCloses() throws Exception {
        File pdf = Pdfs.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "leave.pdf"), "Page");
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, editor(pdf.getPath(), "edit")).setup().get();
        Wait.until(() -> shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL() != null);
        // exit_button shows a confirmation, while back still finishes the editor directly.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.exit_button));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Confirm exit?"));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
