/*
 * Runs under Robolectric as a JUnit test: it launches Home, waits for its background work to set
 * WHERE_TO_POST, opens the floating menu with animation, advances the main looper two seconds so
 * the animation can run, then draws the decor view into a bitmap and saves it as a PNG.
 */
package never.slave.again.pdf.modify;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README), not a test: HomeMainActivity launched as Android's launcher does,
 * its menu opened, and the screen it shows written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launcher() throws Exception {
        HomeMainActivity home = HomeMainActivityTest.launch().get();
        Wait.until(() -> HomeMainActivity.WHERE_TO_POST != null);
        ((FloatingActionMenu) home.findViewById(R.id.startButtonSingle)).open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = home.getWindow().getDecorView();
        // The decor view must be laid out first, since createBitmap throws when the width or
        // height is zero.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
