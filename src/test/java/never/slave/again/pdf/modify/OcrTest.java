/*
 * Tests OCR started from Home. The picture helper draws black text on a white PNG. The pick helper
 * presses Home's OCR button, answers the picker with the file and returns the activity Home
 * starts. For a readable picture, the text lands in the dialog's ocrResult field, whose buttons
 * close, share or save it. Unsupported extensions are refused with a toast. An unreadable image
 * only ever shows a progress dialog.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    static File picture(String name, String text) throws Exception {
        // 900x200 with text size 80 at baseline 130 keeps large letters fully inside the image.
        Bitmap bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(80);
        // 40 is where the text starts on x, and 130 is its baseline on y.
        canvas.drawText(text, 40, 130, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Home's OCR, answered with the picture as the picker would; gives the activity it starts. */
    static Intent pick(File picture) throws Exception {
        // Reset so the wait below knows Home has its server address before OCR is pressed.
        HomeMainActivity.WHERE_TO_POST = null;
        HomeMainActivity home = HomeMainActivityTest.launch().get();
        Wait.until(() -> HomeMainActivity.WHERE_TO_POST != null);
        home.findViewById(R.id.startOcr).performClick();
        ShadowActivity shadowHome = shadowOf(home);
        Intent picker = shadowHome.getNextStartedActivityForResult().intent;
        shadowHome.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Null when Home starts no screen, as it does for a refused file.
        return HomeMainActivityTest.nextScreen(home);
    }

    @Test
    public void readsTheTextIntoADialogToSaveShareOrClose() throws Exception {
        Intent ocr = pick(picture("words.png", "HELLO WORLD"));
        OCRCropActivity activity = Robolectric.buildActivity(OCRCropActivity.class, ocr).setup().get();
        // Waits for the result dialog and not merely the progress one, by looking for its
        // ocrResult view.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ocrResult) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.ocrResult);
        // The message is the recognised text, so a failure shows what was read.
        assertTrue(text.getText().toString(), text.getText().toString().contains("HELLO WORLD"));

        // deleteDialog only dismisses the dialog; the activity stays open.
        dialog.findViewById(R.id.deleteDialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Shown again before each button, because each button dismisses it.
        dialog.show();
        text.setText("edited words");
        // Share sends the field's current text, wrapped as the EXTRA_INTENT of a chooser.
        dialog.findViewById(R.id.shareDialog).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("edited words", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        dialog.show();
        // createPdfButton saves the text as editorPdf/newFile-*.txt and finishes the activity.
        dialog.findViewById(R.id.createPdfButton).performClick();
        File[] saved = new File(MainActivity.sdcard, "editorPdf").listFiles((dir, name) -> name.startsWith("newFile-") && name.endsWith(".txt"));
        assertEquals(1, saved.length);
        assertEquals("edited words", FileUtils.readFileToString(saved[0], "UTF-8"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherFilesAreRefusedAndAServerErrorOpensNoDialog() throws Exception {
        // A .gif is refused before any screen starts.
        assertEquals(null, pick(picture("drawing.gif", "GIF")));
        assertEquals("Select png/jpg/jpeg,please", ShadowToast.getTextOfLatestToast());

        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fake.png");
        FileUtils.writeStringToFile(notAnImage, "not an image", "UTF-8");
        // Started directly with the path extra, skipping Home; the file holds text, not image
        // data.
        Robolectric.buildActivity(OCRCropActivity.class, new Intent().putExtra("path", notAnImage.getPath())).setup();
        // The progress dialog must have been shown and then dismissed.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown must be a progress dialog, so no result dialog opened after the
        // failure.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown instanceof ProgressDialog);
        }
    }
}
