/*
 * Print adapter that builds a new PrintedPdfDocument on every layout pass and tells the print
 * framework the job is a one-page document named editedPage.pdf.
 */
package never.slave.again.pdf.modify;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

public class MyPrintDocumentAdapter extends PrintDocumentAdapter {


    /**
     * Recreated on every onLayout, and the previous one is closed first, so only one is open at a
     * time.
     */
    public PrintedPdfDocument mPdfDocument;
    /**
     * Context for PrintedPdfDocument; it must be set before the print framework first calls
     * onLayout.
     */
    public MainActivity activity;
    public String pdfFileName;

    /**
     * The page count is fixed at 1 whatever the attributes, and the layout is always reported as
     * changed, so the framework asks for content again after every pass.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        if (mPdfDocument != null) mPdfDocument.close();
        mPdfDocument = new PrintedPdfDocument(activity, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            // Cancellation is checked only after the new document exists, so a cancelled pass
            // still leaves it open in mPdfDocument.
            callback.onLayoutCancelled();
            return;
        }



        // Return print information to print framework
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("editedPage.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build();
        // Content layout reflow is complete
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {


    }





}
