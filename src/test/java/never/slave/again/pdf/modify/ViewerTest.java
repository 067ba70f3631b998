/*
 * Drives HomeMainActivity with ACTION_VIEW intents for a PDF, as another app would send them, and
 * checks the intent Home starts for the viewer. Its "path" extra must name a copy under
 * editorPdf/junk whose pages match the source. That intent then starts ViewerMainActivity, whose
 * WebView must load the bundled pdf.js page for the copy and expose a JavascriptInt bridge named
 * Android. File URIs, content URIs and unreadable ones, which must give no path, are all covered.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** The PDF at uri handed to Home by another app, in the running process; gives the viewer intent that Home starts. */
    static Intent open(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
        // setup() takes Home through create, start and resume, so it has handled the intent before
        // nextScreen reads what it started.
        return HomeMainActivityTest.nextScreen(Robolectric.buildActivity(HomeMainActivity.class, view).setup().get());
    }

    /** A PDF of these pages handed to Home by another app, on a first run; gives the viewer intent that Home starts. */
    static Intent openFromAnotherApp(String... pages) throws Exception {
        HomeMainActivityTest.newProcess();
        // Clearing the external files directory removes any earlier copy, so the copy checked
        // later can only come from this run.
        FileUtils.deleteDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        return open(Uri.fromFile(Pdfs.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.pdf"), pages)));
    }

    @Test
    public void pdfFromAnotherAppIsCopiedAndShownInTheViewer() throws Exception {
        Intent viewer = openFromAnotherApp("First", "Second");
        String copy = viewer.getStringExtra("path");
        assertTrue(copy.endsWith("/editorPdf/junk/copy-file.pdf"));
        assertArrayEquals(new String[]{"First", "Second"}, Pdfs.pages(copy));

        Robolectric.buildActivity(ViewerMainActivity.class, viewer).setup();
        // The copy's absolute path goes into the pdf query parameter as it is, with no encoding.
        assertEquals("file:///android_asset/pdfviewer/index.html?pdf=" + copy, shadowOf(ViewerMainActivity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(ViewerMainActivity.webView).getJavascriptInterface("Android") instanceof JavascriptInt);
        // AssetManager.open throws if pdf.min.js is not packaged, which fails the test; the stream
        // itself is not read.
        RuntimeEnvironment.getApplication().getAssets().open("pdfviewer/pdfjs/pdf.min.js").close();
    }

    @Test
    public void contentUriIsCopiedFromItsStream() throws Exception {
        File pdf = Pdfs.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "mail.pdf"), "Attached");
        Uri attachment = Uri.parse("content://mail/attachment/1");
        // The shadow resolver now returns this stream when the URI is opened, and the URI has no
        // file path, so Home can only copy the PDF from the stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(attachment, new FileInputStream(pdf));
        HomeMainActivityTest.newProcess();
        assertArrayEquals(new String[]{"Attached"}, Pdfs.pages(open(attachment).getStringExtra("path")));
        // a stream or file that can't be read gives no path, not the last copy
        assertNull(open(Uri.parse("content://mail/attachment/2")).getStringExtra("path"));
        // gone.pdf is never created, so this file URI points at nothing.
        assertNull(open(Uri.fromFile(new File(pdf.getParent(), "gone.pdf"))).getStringExtra("path"));
    }
}
