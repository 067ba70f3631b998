package never.slave.again.pdf.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** A PDF of these pages handed to Home by another app; gives the viewer intent that Home starts. */
    static Intent openFromAnotherApp(String... pages) throws Exception {
        File pdf = Pdfs.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.pdf"), pages);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, view).setup().get();
        Intent started;
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }
}
