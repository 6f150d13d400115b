package com.zalneno.smw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalneno.smw.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start command (README "Start"): runs the backend stand-in and the app's launcher activity under Robolectric
 * through start-up to the main screen, prints the texts that screen shows and saves it as target/main-screen.png.
 * Run with: mvn -o test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendServer backend = TestSupport.startBackend();
        try {
            MainActivity main = TestSupport.startApp();
            // The decor view is the window's root, so the printed texts and the saved image cover
            // everything the window draws.
            View screen = main.getWindow().getDecorView();
            System.out.println("Main screen texts:\n  " + String.join("\n  ", TestSupport.texts(screen)));
            int width = main.getResources().getDisplayMetrics().widthPixels;
            int height = main.getResources().getDisplayMetrics().heightPixels;
            // Laid out at exactly the display size from the qualifiers, so the tree fills the
            // bitmap: 360x640 dp at hdpi (1.5 px per dp) gives 540x960 px.
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // A relative path resolves against the working directory; under Maven that is the
            // module, whose target/ already exists.
            File file = new File("target/main-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen saved: " + file.getAbsolutePath());
        } finally {
            // Stopped in finally, so the port is freed even when start-up times out.
            backend.stop();
        }
    }
}
