package com.elrerel.crp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elrerel.crp.standin.CrpApiStandIn;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=CrpLauncher`. It starts the API
 * stand-in, points the app at it, launches CrpMainActivity, waits out the 2 s splash, prints which
 * screen shows and saves it to target/crp-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CrpLauncher {

    @Test
    public void start() throws Exception {
        CrpApiStandIn api = new CrpApiStandIn();
        System.setProperty("crp.api.port", String.valueOf(api.start(0)));
        CrpMainActivity activity = Robolectric.buildActivity(CrpMainActivity.class).setup().get();

        Thread.sleep(2500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("CRP shows " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getSimpleName());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/crp-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        api.stop();
    }
}
