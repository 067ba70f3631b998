/*
 * Builds test PDFs with iText, one Paragraph per page, and reads them back. The pages helper gives
 * each page's trimmed text, or "picture". The picture helper returns the decoded image of a page.
 * The pixels helper counts pixels close to a colour. Tests compare these results to tell which
 * pages changed and what an image shows.
 */
package never.slave.again.pdf.modify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.File;
import java.io.FileOutputStream;

/** Test PDFs: one page a text; what a page holds. */
final class Pdfs {
    static File make(File file, String... pages) throws Exception {
        // Creates the folder, so files can be made under editorPdf/junk even before the app has
        // made it.
        file.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (String page : pages) {
            // iText ignores newPage on a page still empty, so calling it before the first
            // paragraph adds no blank page.
            document.newPage();
            document.add(new Paragraph(page));
        }
        // Closing the document writes the PDF out and closes the stream.
        document.close();
        return file;
    }

    /** Each page's text, or "picture" for a page that holds an image and no text. */
    static String[] pages(String pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            // PdfReader numbers pages from 1, hence i + 1.
            String text = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, i + 1).trim();
            // A page with text keeps its text even if it also holds an image; an empty page
            // without an image stays "".
            pages[i] = text.isEmpty() && picture(reader, i + 1) != null ? "picture" : text;
        }
        reader.close();
        return pages;
    }

    static Bitmap picture(PdfReader reader, int page) throws Exception {
        final Bitmap[] found = new Bitmap[1];
        // Only the image callback does anything; the text callbacks are left empty.
        new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
            public void renderImage(ImageRenderInfo info) {
                try {
                    byte[] bytes = info.getImage().getImageAsBytes();
                    // Keeps the last image on the page; decodeByteArray gives null for bytes it
                    // cannot decode.
                    found[0] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    // Wrapped because the listener methods cannot throw checked exceptions.
                    throw new RuntimeException(e);
                }
            }

            public void beginTextBlock() {
            }

            public void renderText(TextRenderInfo info) {
            }

            public void endTextBlock() {
            }
        });
        // Null when the page has no image.
        return found[0];
    }

    /** How many pixels of the picture are this colour, give or take a little. */
    static int pixels(Bitmap picture, int color) {
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int p = picture.getPixel(x, y);
                // Sums the absolute differences of red, green and blue, ignoring alpha, and counts
                // the pixel when the sum is under 60. For example, 0xFF00F000 against Color.GREEN
                // differs by 15 in green only, so it counts.
                if (Math.abs(((p >> 16) & 255) - ((color >> 16) & 255)) + Math.abs(((p >> 8) & 255) - ((color >> 8) & 255))
                        + Math.abs((p & 255) - (color & 255)) < 60) {
                    count++;
                }
            }
        }
        return count;
    }
}
