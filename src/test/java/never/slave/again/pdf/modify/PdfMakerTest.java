/*
 * Tests PdfMaker.doPdf, which puts junk/newFile.png in place of page MainActivity.editPage of the
 * working copy. The replace helper sets the statics doPdf reads and writes a green 200x280
 * picture. It then checks that the working copy's pages equal the output's. The cases cover the
 * first, last and only page, and a missing working copy.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfMakerTest {

    /** Puts a picture in place of the page of the working copy, as CropActivity does; gives the output's pages. */
    static String[] replace(int page, String... pages) throws Exception {
        // A fresh working copy in junk, with one text page per argument.
        HomeMainActivity.copyOriginalPath = Pdfs.make(new File(MainActivity.sdcard, "editorPdf/junk/copy-file.pdf"), pages).getPath();
        MainActivity.editPage = page;
        // The page file name follows the "page-N.pdf" form of the edited page.
        MainActivity.pageFileName = "page-" + page + ".pdf";
        JavascriptInt.totalPage = pages.length;
        Bitmap picture = Bitmap.createBitmap(200, 280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(MainActivity.sdcard, "editorPdf/junk/newFile.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] output = Pdfs.pages(PdfMaker.doPdf());
        // After doPdf, the working copy must hold the same pages as the output.
        assertArrayEquals(output, Pdfs.pages(HomeMainActivity.copyOriginalPath));
        return output;
    }

    @Test
    public void firstPageIsReplaced() throws Exception {
        // Page 1 of 3: only the first page becomes "picture".
        assertArrayEquals(new String[]{"picture", "Two", "Three"}, replace(1, "One", "Two", "Three"));
    }

    @Test
    public void lastPageIsReplaced() throws Exception {
        assertArrayEquals(new String[]{"One", "Two", "picture"}, replace(3, "One", "Two", "Three"));
    }

    @Test
    public void onePageDocumentBecomesThePicture() throws Exception {
        assertArrayEquals(new String[]{"picture"}, replace(1, "Only"));
    }

    @Test
    public void missingWorkingCopyFailsInsteadOfGivingAnOutput() throws Exception {
        MainActivity.pageFileName = "page-1.pdf";
        HomeMainActivity.copyOriginalPath = new File(MainActivity.sdcard, "editorPdf/junk/gone.pdf").getPath();
        // A working copy that does not exist must throw FileNotFoundException rather than return a
        // path.
        assertThrows(java.io.FileNotFoundException.class, PdfMaker::doPdf);
    }
}
