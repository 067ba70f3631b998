/*
 * Tests the sign and paint flows from start to end. The viewer on page 2 of 3 opens the editor,
 * and a signature or strokes are added over the page. Create PDF then crops the page picture,
 * replaces page 2 with it, and the viewer reloads at page 2. The helpers viewerOnPageTwo,
 * editPageTwo, createPdf and stroke are shared, and HomeMainActivityTest uses them too. A third
 * test drives the editor's options menu for emboss, blur, colour and alpha, and also its erase and
 * paint buttons.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignAndPaintTest {

    /** The viewer on a three-page PDF opened from another app, its page showing page 2 of 3. */
    static ViewerMainActivity viewerOnPageTwo() throws Exception {
        // Opened as another app would send it, with three text pages.
        return viewerOnPageTwo(ViewerTest.openFromAnotherApp("Page one", "Page two", "Page three"));
    }

    static ViewerMainActivity viewerOnPageTwo(Intent viewerIntent) throws Exception {
        ViewerMainActivity viewer = Robolectric.buildActivity(ViewerMainActivity.class, viewerIntent).setup().get();
        ((JavascriptInt) shadowOf(ViewerMainActivity.webView).getJavascriptInterface("Android")).setPage(2, 3);
        return viewer;
    }

    /** The viewer's button opens the editor on page 2; the page arrives from the service. */
    static MainActivity editPageTwo(ViewerMainActivity viewer, int button) throws Exception {
        // The button starts the editor for a result, and the editor is built from that intent.
        viewer.findViewById(button).performClick();
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, shadowOf(viewer).getNextStartedActivityForResult().intent).setup().get();
        Wait.until(() -> shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL().data.contains("Page two"));
        // Robolectric's WebView has no engine to give it its size: give it the size of its place.
        for (String edge : new String[]{"mRight", "mBottom"}) {
            Field field = View.class.getDeclaredField(edge);
            field.setAccessible(true);
            // 320x400 gives the page a size for the drawing layers and for the picture later taken
            // of it.
            field.setInt(MainActivity.webView, edge.equals("mRight") ? 320 : 400);
        }
        return editor;
    }

    /** Create PDF: the picture of the page is cropped and put in place of page 2; the viewer reloads there. */
    static Bitmap createPdf(ViewerMainActivity viewer, MainActivity editor) throws Exception {
        // In sign or paint mode, buttonStart starts CropActivity with the page's picture.
        editor.findViewById(R.id.buttonStart).performClick();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        shadowOf(crop).clickMenuItem(R.id.action_settings);
        // The output path is read back from the "Saved in " toast.
        File output = new File(ShadowToast.getTextOfLatestToast().replace("Saved in ", ""));
        assertTrue(output.getName().startsWith("output-"));
        assertTrue(crop.isFinishing() && editor.isFinishing());
        // The viewer gets the editor's result as cancelled and must still reload at page 2 on the
        // working copy.
        shadowOf(viewer).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/pdfviewer/index.html?page=2&pdf=" + HomeMainActivity.copyOriginalPath,
                shadowOf(ViewerMainActivity.webView).getLastLoadedUrl());

        // Only page 2 became a picture, and the working copy now matches the output.
        assertArrayEquals(new String[]{"Page one", "picture", "Page three"}, Pdfs.pages(output.getPath()));
        assertArrayEquals(Pdfs.pages(output.getPath()), Pdfs.pages(HomeMainActivity.copyOriginalPath));
        // The image on page 2, for the colour checks.
        return Pdfs.picture(new PdfReader(output.getPath()), 2);
    }

    static void stroke(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP and the pairs between MOVE, 2 ms apart. With one
            // pair, only DOWN is sent. For example, (10,10,10,10) gives DOWN then UP at the same
            // point, a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void signatureIsDrawnPlacedAndPutInThePdf() throws Exception {
        // Deleted so that no saved signature exists, and the first press opens the pad rather than
        // the reuse question.
        new File(MainActivity.sdcard, "editorPdf/signature.png").delete();
        ViewerMainActivity viewer = viewerOnPageTwo();
        MainActivity editor = editPageTwo(viewer, R.id.startSignature);

        editor.findViewById(R.id.createSignatureButton).performClick();
        Intent createSign = shadowOf(editor).getNextStartedActivityForResult().intent;
        CreateSignActivity pad = Robolectric.buildActivity(CreateSignActivity.class, createSign).setup().get();
        // A solid blue 60x30 PNG is sent as the pad's data URL.
        Bitmap drawn = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The pad's WebView is the only child of the content view.
        WebView padPage = (WebView) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        ((JavascriptInt) shadowOf(padPage).getJavascriptInterface("Android"))
                .signReady("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // signReady must save the drawing and finish the pad.
        assertTrue(pad.isFinishing());
        // Forwards the pad's result code to the editor, which then adds the signature as child 1
        // of the page's WebView.
        shadowOf(editor).receiveResult(createSign, shadowOf(pad).getResultCode(), null);
        View signature = MainActivity.webView.getChildAt(1);
        assertTrue(signature instanceof TouchImageView);

        // A tap on the signature comes before the drag.
        stroke(signature, 10, 10, 10, 10);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            // The drop at (200,250) must centre the signature on x 200, so its x is 200 minus half
            // its width.
            MainActivity.webView.dispatchDragEvent(DragEvent.obtain(action, 200, 250, 0, 0, 0, signature, null, null, null, null, true));
        }
        assertEquals(View.VISIBLE, signature.getVisibility());
        assertEquals(200 - signature.getWidth() / 2, signature.getX(), 0.5);

        // With a signature saved, pressing again asks whether to reuse it; yes adds another copy,
        // which makes 3 children.
        editor.findViewById(R.id.createSignatureButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reuse = ShadowAlertDialog.getLatestAlertDialog();
        reuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MainActivity.webView.getChildCount());

        // More than 1000 blue pixels shows that the signature is in the page picture.
        assertTrue(Pdfs.pixels(createPdf(viewer, editor), Color.BLUE) > 1000);
    }

    @Test
    public void strokesOfTheChosenWidthAndColourArePutInThePdf() throws Exception {
        ViewerMainActivity viewer = viewerOnPageTwo();
        MainActivity editor = editPageTwo(viewer, R.id.startPaint);
        // Child 0 of the page's WebView is the paint layer.
        MyView canvas = (MyView) MainActivity.webView.getChildAt(0);

        editor.findViewById(R.id.strokeWidthtButton).performClick();
        AlertDialog widthPicker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup custom = widthPicker.findViewById(android.R.id.custom);
        ((NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setValue(12);
        widthPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, canvas.mPaint.getStrokeWidth(), 0);

        editor.findViewById(R.id.changeColorButton).performClick();
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
        // Position 32 in the colour grid is expected to set pure green.
        colours.performItemClick(null, 32, 32);
        assertEquals(Color.GREEN, canvas.mPaint.getColor());

        // Down at (100,150), moves to (200,150) and (220,250), up at (220,250).
        stroke(canvas, 100, 150, 200, 150, 220, 250, 220, 250);
        assertTrue(Pdfs.pixels(createPdf(viewer, editor), Color.GREEN) > 1000);
    }

    static int pixelOf(View view, int x, int y) {
        // Draws the whole view, so the strokes committed to its bitmap are included.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture.getPixel(x, y);
    }

    @Test
    public void menuItemsChangeTheBrushAndTheEraserClears() throws Exception {
        File pdf = Pdfs.make(new File(MainActivity.sdcard, "editorPdf/junk/brush.pdf"), "Page");
        // One page in total for this single-page PDF.
        JavascriptInt.totalPage = 1;
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, EditTest.editor(pdf.getPath(), "paint")).setup().get();
        Wait.until(() -> shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL() != null);
        MyView canvas = (MyView) MainActivity.webView.getChildAt(0);
        // A PopupMenu supplies a Menu for the editor to fill; its items are then found by the ids
        // 1, 2, 3 and 5.
        Menu menu = new PopupMenu(editor, canvas).getMenu();
        editor.onCreateOptionsMenu(menu);

        // Item 2 sets emboss; item 3 sets blur, and item 3 again removes the filter.
        assertTrue(editor.onOptionsItemSelected(menu.findItem(2)) && canvas.mPaint.getMaskFilter() instanceof EmbossMaskFilter);
        assertTrue(editor.onOptionsItemSelected(menu.findItem(3)) && canvas.mPaint.getMaskFilter() instanceof BlurMaskFilter);
        assertTrue(editor.onOptionsItemSelected(menu.findItem(3)) && canvas.mPaint.getMaskFilter() == null);
        // Item 1 opens the rainbow colour picker.
        assertTrue(editor.onOptionsItemSelected(menu.findItem(1)) && ShadowDialog.getLatestDialog() instanceof RainbowPickerDialog);

        stroke(canvas, 50, 100, 150, 100, 250, 100);
        // The stroke is red at (150,100) on the line it drew.
        assertEquals(Color.RED, pixelOf(canvas, 150, 100));
        assertTrue(editor.onOptionsItemSelected(menu.findItem(5)));
        // Item 5 sets the paint's alpha to 0x80.
        assertEquals(0x80, canvas.mPaint.getAlpha());
        editor.findViewById(R.id.eraseButton).performClick();
        stroke(canvas, 50, 100, 150, 100, 250, 100);
        // Erase clears the same pixel to transparent.
        assertEquals(Color.TRANSPARENT, pixelOf(canvas, 150, 100));
        editor.findViewById(R.id.paintButton).performClick();
        stroke(canvas, 50, 100, 150, 100, 250, 100);
        // Paint brings the red brush back; the pixel reads exactly Color.RED, so the half alpha
        // from item 5 no longer shows.
        assertEquals(Color.RED, pixelOf(canvas, 150, 100));
    }
}
