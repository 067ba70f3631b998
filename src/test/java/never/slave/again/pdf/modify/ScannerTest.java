/*
 * Tests Home's scanner. Each camera request is answered with a JPEG written to its EXTRA_OUTPUT
 * path and tagged with an EXIF orientation. Home then asks whether to take another page. Answering
 * yes and then no gives a scanner-*.pdf offered through a chooser. Its pages are A4, and their
 * images are taller than wide once turned. getOrientation maps each EXIF tag to degrees, and a
 * missing file gives 0.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /** A landscape photo as the camera writes it, with the EXIF orientation tag given. */
    static File photo(File file, int orientation) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 400x300 is landscape, so a taller-than-wide image in the PDF shows that the tag's
            // rotation was applied.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The tag value is the ExifInterface constant written as a string; saveAttributes rewrites
        // the file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** The camera takes an upright photo for the request that Home made; Home asks "another page?". */
    static AlertDialog shoot(ShadowActivity home) throws Exception {
        Intent camera = home.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Written where the camera would write, at the Uri Home put in EXTRA_OUTPUT; ROTATE_90
        // means the photo is upright once turned 90 degrees.
        photo(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), ExifInterface.ORIENTATION_ROTATE_90);
        // Null data, since the photo is already at EXTRA_OUTPUT.
        home.receiveResult(camera, Activity.RESULT_OK, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void twoPhotosMakeATwoPageA4Pdf() throws Exception {
        HomeMainActivity activity = HomeMainActivityTest.launch().get();
        ShadowActivity home = shadowOf(activity);
        activity.findViewById(R.id.startScanner).performClick();
        // Positive asks for another page, so Home starts a second camera request.
        shoot(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative ends the scan, so Home builds the PDF.
        shoot(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent offered = home.getNextStartedActivity();
        // Skips other started intents until the chooser that offers the PDF.
        while (!Intent.ACTION_CHOOSER.equals(offered.getAction())) {
            offered = home.getNextStartedActivity();
        }
        // The PDF path is the data of the intent inside the chooser.
        String pdf = offered.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getPath();
        assertEquals("Saved in " + pdf, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(pdf).getName().startsWith("scanner-"));
        PdfReader reader = new PdfReader(pdf);
        assertEquals(2, reader.getNumberOfPages());
        for (int page = 1; page <= 2; page++) {
            // Half a point of tolerance on A4's width and height.
            assertEquals(PageSize.A4.getWidth(), reader.getPageSize(page).getWidth(), 0.5);
            assertEquals(PageSize.A4.getHeight(), reader.getPageSize(page).getHeight(), 0.5);
            Bitmap upright = Pdfs.picture(reader, page);
            // Height greater than width means the landscape photo was turned by its tag.
            assertTrue(upright.getHeight() > upright.getWidth());
        }
    }

    @Test
    public void exifTagGivesTheRotation() throws Exception {
        File file = new File(MainActivity.sdcard, "editorPdf/junk/exif.jpg");
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 0}, {ExifInterface.ORIENTATION_ROTATE_90, 90},
                {ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] each : cases) {
            assertEquals(each[1], HomeMainActivity.getOrientation(photo(file, each[0]).getPath()));
        }
        // A missing file gives 0 rather than throwing.
        assertEquals(0, HomeMainActivity.getOrientation(file.getPath() + ".missing"));
    }
}
