/*
 * Runs the app once as a scripted session: start() opens the stub site and launches the launcher
 * screen through Screens. For each requested tap, it drains every activity the tap started, then
 * prints the current screen. Finally it renders the last screen to a PNG. The local variable
 * activity always holds the most recently launched screen, so later taps and the screenshot act on
 * it.
 */
package org.belnofen.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.SiteServer;

/**
 * The app's start, with Robolectric standing in for Android (see README): serves the folder
 * -Dsite (stubs/site unless given) through the stub site, launches the manifest's launcher
 * activity, taps each text of -Dtaps in turn (comma-separated; a text or a content description
 * such as "Navigate up"), prints what each screen shows, and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The try block keeps the server and the proxy settings its constructor sets alive for the
        // whole session, and it stops the server at the end.
        try (SiteServer site = new SiteServer(Paths.get(System.getProperty("site", "stubs/site")))) {
            Context context = RuntimeEnvironment.getApplication();
            Activity activity = Screens.launch(
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            print(activity);
            // An empty -Dtaps splits into one blank text, which the check below skips, so no taps
            // run; blanks between commas are skipped the same way.
            for (String text : System.getProperty("taps", "").split(",")) {
                if (text.isBlank()) {
                    continue;
                }
                System.out.println("> tap '" + text.trim() + "'");
                Screens.tap(activity, text.trim());
                Intent next;
                // A tap may start several activities. Each explicit one is launched and becomes
                // the current screen, while one without a component, such as a chooser, is only
                // printed, together with the intent it offers when it has one.
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null) {
                        activity = Screens.launch(next);
                    } else {
                        Intent offered = next.getParcelableExtra(Intent.EXTRA_INTENT);
                        System.out.println("> asks Android to " + next.getAction() + " "
                                + Objects.toString(next.getData(), "")
                                + (offered == null ? "" : "offering " + offered.toUri(0)));
                    }
                }
                print(activity);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target folder must already exist, or FileOutputStream throws and no screenshot
            // is written.
            try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("> screenshot: target/screenshot.png");
        }
    }

    /**
     * Prints the screen's class name as a header, then each shown text on its own line, top to
     * bottom.
     */
    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Screens.shownTexts(activity)) {
            System.out.println(text);
        }
    }
}
