/*
 * Starts the app the way AppStartTest does, waits until the main screen has tabs (so sections have
 * loaded) and saves a picture of it. NATIVE graphics mode makes draw produce real pixels, and the
 * qualifiers fix the screen at 360 by 640 dp at xhdpi, so every run makes a picture of the same
 * size.
 */
package com.ralvotor.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the launcher against the server stand-in, waits for the main
 * screen and saves a picture of it as target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivityNewDesign main = AppStartTest.startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Saving before any tabs exist would capture the empty screen shown while sections load.
        waitFor(() -> tabs.getTabCount() > 0);
        save(main, "main");
    }

    /**
     * Saves the activity's window as target/screens/name.png, as a device shows it once its
     * pictures have faded in: the host draws no frames and its clock stands while nothing idles,
     * so a first frame starts the fades (Glide's starts when first drawn), and a second, a second
     * later, shows them ended.
     */
    public static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view that is not laid out yet has
        // zero size, and createBitmap throws for that.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(picture));
        // mkdirs also creates target when it is missing and does nothing when the folder already
        // exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
