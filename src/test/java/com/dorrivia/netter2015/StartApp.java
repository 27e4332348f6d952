package com.dorrivia.netter2015;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as Android does it (Robolectric is the host): the application from the
 * manifest, then the launcher activity, with the stand-in server running. It runs until the app
 * waits for the user, prints the screen and saves its picture, then taps the labels given in
 * -Dtaps (separated by "|"), one after the other, printing the screen after each.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness harness = AppHarness.start();
        show(harness, 0);
        String taps = System.getProperty("taps", "");
        int step = 0;
        for (String label : taps.split("\\|")) {
            if (!label.trim().isEmpty()) {
                System.out.println("> tap \"" + label.trim() + "\"");
                harness.tap(label.trim());
                show(harness, ++step);
            }
        }
    }

    private static void show(AppHarness harness, int step) throws Exception {
        File png = new File("target/screens/screen-" + step + ".png");
        harness.savePng(png);
        System.out.println(harness.describe() + "\nPicture: " + png.getAbsolutePath() + "\n");
    }
}
