/*
 * Holds the runnable start command and the helpers the other tests share: startServer, server,
 * launch and settle. The app reaches whichever server the system property names, so startServer or
 * the rule must run before launch. settle then drives the main looper and the real AsyncTask
 * threads until three quiet rounds come in a row.
 */
package com.jallevo.uzsharqona;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.jallevo.stubs.DrawServer;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The start command (README): runs the app in Robolectric, its host here, against the server
 * stand-in. It launches MainActivityFragment as Android would, lets the start-up finish (a new
 * install imports the draws, answering yes to the statistics question), leaves a screenshot in
 * target/start-screen.png and prints the title of the screen it reaches. Not a *Test, so
 * `mvn test` leaves it out; `mvn -q test -Dtest=Start` runs it. The tests launch the app with it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        DrawServer server = startServer();
        try {
            MainActivityFragment activity = launch();
            View decor = activity.getWindow().getDecorView();
            // The qualifiers fix the window at 360 by 640 dp at xhdpi, which is 720 by 1280 pixels
            // at its 2x density, so the decor view has a real size for the bitmap. NATIVE graphics
            // make draw() paint real pixels.
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            // The target folder must already exist, or FileOutputStream throws and the test fails.
            // The finally block still stops the server.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + activity.getActionBarCompat().getTitle());
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /** The server stand-in on a free port, with the app's server setting pointing at it. */
    static DrawServer startServer() throws Exception {
        DrawServer server = new DrawServer(DrawServer.DATA);
        server.start(0);
        // A JVM-wide property, so the app reaches the server that was started last.
        System.setProperty("uzsharqona.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** The server stand-in around each test of a class: {@code @Rule public final ExternalResource server = Start.server();} */
    static ExternalResource server() {
        return new ExternalResource() {
            // One server per rule instance. JUnit runs after() even when the test fails, so the
            // port is always released.
            private DrawServer server;

            @Override
            protected void before() throws Exception {
                server = startServer();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** Launches the activity and lets its start-up screens finish. */
    static MainActivityFragment launch() throws InterruptedException {
        MainActivityFragment activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Runs the main looper and waits for the AsyncTasks, whose work runs on real threads, until
     * nothing is left. A new install's import screen asks whether to use the statistics: yes.
     */
    static void settle(Activity activity) throws InterruptedException {
        // AsyncTask declares THREAD_POOL_EXECUTOR as an Executor, and the cast gives access to its
        // active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after three quiet rounds in a row, or after 6000 rounds, which is at least a minute
        // of real sleep. If it never settles, it returns without failing.
        for (int quiet = 0, i = 0; quiet < 3 && i < 6000; i++) {
            // Advances the paused main looper's clock by 50 ms and runs whatever is due, so
            // delayed posts on the main thread fire.
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowMainLooper().isIdle();
            View yes = activity.findViewById(R.id.btnImportYes);
            // The button is clicked only when everything else is quiet, so the import screen is
            // fully shown. The click counts as busy, so the work it starts is waited for.
            if (!busy && yes != null && yes.isShown() && yes.isEnabled()) {
                yes.performClick();
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            // Gives the background threads real time to progress, since idleFor only moves the
            // looper's clock.
            Thread.sleep(10);
        }
    }
}
