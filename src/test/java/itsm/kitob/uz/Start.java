package itsm.kitob.uz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import bookserver.BookServer;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the book server's stand-in, then MainActivity as the
 * launcher does, under Robolectric, the app's host here. It prints the texts the screen shows and
 * saves the screen as target/start-screen.png. It is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws IOException {
        System.setProperty("java.vm.name", "Dalvik"); // see AppFlow
        BookServer server = BookServer.start(0);
        System.setProperty("api.root", server.url());
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showStartScreen() throws IOException {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        AppFlow.shownTexts(screen).forEach(System.out::println);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/start-screen.png");
    }
}
