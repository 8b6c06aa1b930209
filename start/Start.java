/*
 * The splash activity is set up from a launcher intent, its main looper is advanced three seconds,
 * and the intent it started is resolved by class name and set up in turn. That second activity's
 * decor view is drawn at its laid-out size into a bitmap, which is saved as a PNG under
 * target/start.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ElbeRel.VBRecorderScreenRecorder.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the device. It launches SplashScreen as the launcher would, lets the splash
 * time pass, follows into the screen it opens, and writes a PNG of what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // This is null if the splash started nothing within those three seconds, and the next
        // statement then throws NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screenClass, next).setup().get();
        shadowOf(main.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // All dots are stripped from the short class name, so a short name such as .ui.Home gives
        // uiHome.png.
        File png = new File("target/start/" + next.getComponent().getShortClassName().replace(".", "") + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The screen after the splash: " + png.getAbsolutePath());
    }
}
