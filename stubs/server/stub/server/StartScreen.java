package stub.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Run by Start under Robolectric: signs in through the sign-in stand-in, launches the screen the
 * app starts with and writes what it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    static final String LAUNCHER = "com.rensano.kb.activity.EditSexActivity";

    @Test
    public void show() throws Exception {
        SignInStandIn.signIn(System.getProperty("server.address"), System.getProperty("start.account", "13800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(LAUNCHER));
        intent.putExtra("username", "晴天小雨");
        Activity activity = Robolectric.buildActivity(Class.forName(LAUNCHER).asSubclass(Activity.class), intent).setup().get();
        // Lets the screen's first requests come back and land.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + LAUNCHER + " written to " + png.getAbsolutePath());
    }
}
