/*
 * Turns the image junk/newFile.png under MainActivity.sdcard/editorPdf into PDF pages and puts
 * them into a document. doPdf swaps one page of the working copy at
 * HomeMainActivity.copyOriginalPath for a page drawn from the image. It uses createPage to build
 * that page and prepareOutputFileName to pick the timestamped output. doPdfScannerMultiple appends
 * an image page to a document named after the decoded page file name. Paths and files live in
 * static fields shared by all calls, and doPdf reads MainActivity.pageFileName,
 * MainActivity.editPage and JavascriptInt.totalPage, which must be set before it runs.
 */
package never.slave.again.pdf.modify;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class PdfMaker {
    public static String html;

    /**
     * Set by prepareOutputFileName; doPdf writes its final result to this path and returns it.
     */
    private static String temporaryPdfReduced = "";
    public static File copyOriginalFile;
    public static File page2Insert;
    public static File tempFile;
    public static File temp_output;

    private static String outputPath;

    static Context mContext;

    PdfMaker(Context context) {
        mContext = context;
    }

    /**
     * Replaces page editPage of the working copy with a page drawn from junk/newFile.png. The
     * result is written to a timestamped output file and copied back over the working copy.
     * Failures are printed and thrown on to the caller.
     */
    public static String doPdf() throws Exception {
        String pageImg = URLDecoder.decode(MainActivity.pageFileName, "UTF-8");
        try {
            copyOriginalFile = new File(HomeMainActivity.copyOriginalPath);

            outputPath = MainActivity.sdcard + "/editorPdf/junk/temp-" + pageImg;
            temp_output = new File(outputPath);

            String temp = MainActivity.sdcard + "/editorPdf/junk/temp.pdf";
            tempFile = new File(temp);
            // Reading from a copy in junk/temp.pdf leaves the working copy untouched until the
            // final result is copied back over it.
            FileUtils.copyFile(copyOriginalFile, tempFile);

            PdfReader reader = new PdfReader(temp);
            // The edited page's size is reused for the replacement, so the new page keeps the
            // original page's dimensions.
            Rectangle pageSize = reader.getPageSize(MainActivity.editPage);

            prepareOutputFileName();

            // With a single page there is nothing to splice. A new one-page PDF is written
            // straight from the image and copied over the working copy.
            if (JavascriptInt.totalPage == 1) {
                Document document1 = new Document(PageSize.A4);
                PdfWriter writer1 = PdfWriter.getInstance(document1, new FileOutputStream(temporaryPdfReduced));
                document1.open();
                document1.setMargins(0, 0, 0, 0);
                document1.setPageSize(pageSize);
                Image img = Image.getInstance(MainActivity.sdcard + "/editorPdf/junk/newFile.png");
                // Places the image's lower-left corner at x 0, 4 points above the bottom edge.
                img.setAbsolutePosition(0, 4);

                float documentWidth = document1.getPageSize().getWidth() - document1.leftMargin() - document1.rightMargin();
                // This is the scale percent that makes the image fill the page width, since the
                // margins are zero. For a 595 pt wide page and a 1190 px wide image the scale is
                // 595 / 1190 * 100 = 50.
                float scaler = (documentWidth / img.getWidth()) * 100;
                img.scalePercent(scaler);
                document1.newPage();
                document1.add(img);
                document1.close();
                writer1.close();
                reader.close();
                FileUtils.copyFile(new File(temporaryPdfReduced), copyOriginalFile);
                return temporaryPdfReduced;
            }

            String page = createPage(pageSize, MainActivity.pageFileName);
            PdfReader reader2 = new PdfReader(page);
            // Stamping the reader writes a full copy of the document, with the changes below, to
            // outputPath.
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPath));
            // Merging in place instead of appending to the end.
            PdfImportedPage page2 = stamper.getImportedPage(reader2, 1);
            // The new page goes right after the edited one. For editPage 3 it becomes page 4, and
            // the old page stays at 3 until the page selection below drops it.
            stamper.insertPage(MainActivity.editPage + 1, reader2.getPageSize(1));
            // The imported page is drawn at the origin, at its own size, onto the under layer of
            // the inserted blank page.
            PdfContentByte content = stamper.getUnderContent(MainActivity.editPage + 1);
            content.addTemplate(page2, 0, 0);
            stamper.close();
            reader2.close();
            reader.close();

            PdfReader reducedReader = new PdfReader(outputPath);
            // keep every page except the original edited one

            if (MainActivity.editPage == 1) {
                // When the first page was edited, the kept range starts at page 2, which is the
                // inserted replacement.
                reducedReader.selectPages("2-" + JavascriptInt.totalPage + "1");
            } else {
                // Keeps pages 1 to editPage - 1 and then continues from editPage + 1, the inserted
                // page. For editPage 3 the range starts "1-2,4-", skipping the old page 3.
                reducedReader.selectPages("1-" + (MainActivity.editPage - 1) + "," + (MainActivity.editPage + 1) + "-" + JavascriptInt.totalPage + "1");
            }
            FileOutputStream out3 = new FileOutputStream(temporaryPdfReduced);
            // Stamping with no changes just writes the selected pages to the timestamped output
            // file.
            PdfStamper stamper3 = new PdfStamper(reducedReader, out3);
            stamper3.close();
            FileUtils.copyFile(new File(temporaryPdfReduced), copyOriginalFile); // replace the copy
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return temporaryPdfReduced;
    }


    private static void prepareOutputFileName() {
        String now = new SimpleDateFormat("dd.MM.yyyy.HH.mm.ss", Locale.getDefault()).format(new Date());
        temporaryPdfReduced = MainActivity.sdcard + "/editorPdf/output-" + now + ".pdf";
        // Removes every ".pdf" in the path and appends one, so the name ends with a single .pdf
        // suffix.
        temporaryPdfReduced = temporaryPdfReduced.replaceAll("\\.pdf", "") + ".pdf";
    }


    /**
     * Builds a one-page PDF named after pageImg in junk/, with the given page size and newFile.png
     * as its content, and returns its path. The image file is deleted afterwards, and forceDelete
     * throws if it is already gone.
     */
    private static String createPage(Rectangle pageSize, String pageImg) throws DocumentException, IOException {
        Document document = new Document(PageSize.A4);
        String newFilePage = MainActivity.sdcard + "/editorPdf/junk/" + pageImg;
        page2Insert = new File(newFilePage);
        PdfWriter.getInstance(document, new FileOutputStream(page2Insert));
        document.open();
        document.setMargins(0, 0, 0, 0);
        document.setPageSize(pageSize);
        String filePath = MainActivity.sdcard + "/editorPdf/junk/newFile.png";
        Image img = Image.getInstance(filePath);
        img.setAbsolutePosition(0, 4);
        float documentWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
        float scaler = (documentWidth / img.getWidth()) * 100;
        img.scalePercent(scaler);
        document.newPage();
        document.add(img);
        document.close();
        FileUtils.forceDelete(new File(filePath));
        return newFilePage;
    }

    /**
     * Builds a one-page A4 PDF from newFile.png and deletes the image. If the document
     * editorPdf/<decoded page name> does not exist, this page becomes that document; otherwise the
     * page is appended as its last page. Returns the document path, or an empty string when any
     * step fails.
     */
    public static String doPdfScannerMultiple(int mode) throws Exception {
        try {
            Document document = new Document(PageSize.A4);
            String pageImg = URLDecoder.decode(MainActivity.pageFileName, "UTF-8");
            String newFilePage = MainActivity.sdcard + "/editorPdf/junk/single-" + pageImg;
            page2Insert = new File(newFilePage);
            PdfWriter.getInstance(document, new FileOutputStream(page2Insert));
            document.open();
            document.setMargins(0, 0, 0, 0);
            String filePath = MainActivity.sdcard + "/editorPdf/junk/newFile.png";
            Image img = Image.getInstance(filePath);
            // Unlike doPdf, the page keeps the default A4 size, so the scale comes from the A4
            // width of 595 points.
            img.setAbsolutePosition(0, 0);
            float documentWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float scaler = (documentWidth / img.getWidth()) * 100;
            img.scalePercent(scaler);
            document.newPage();
            document.add(img);
            document.close();
            FileUtils.forceDelete(new File(filePath));
            // append the new page to the existing PDF, or start a new one
            String documentPath = MainActivity.sdcard + "/editorPdf/" + pageImg;
            File singlePdfFile = new File(documentPath);
            if (!singlePdfFile.exists()) {
                FileUtils.copyFile(page2Insert, new File(documentPath));
                FileUtils.forceDelete(page2Insert);
            } else {
                PdfReader reader1 = new PdfReader(documentPath);
                PdfReader reader2 = new PdfReader(newFilePage);
                Document document2 = new Document();
                String mergedPath = MainActivity.sdcard + "/editorPdf/junk/temp-" + pageImg;
                // PdfCopy writes all pages of the existing document first and the new page last
                // into a temporary file, which then replaces the document.
                PdfCopy copy = new PdfCopy(document2, new FileOutputStream(mergedPath));
                document2.open();
                copy.addDocument(reader1);
                copy.addDocument(reader2);
                document2.close();
                reader1.close();
                reader2.close();
                FileUtils.copyFile(new File(mergedPath), new File(documentPath));
                FileUtils.forceDelete(new File(mergedPath));
                FileUtils.forceDelete(page2Insert);
                documentPath = MainActivity.sdcard + "/editorPdf/" + pageImg;
            }
            return documentPath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
