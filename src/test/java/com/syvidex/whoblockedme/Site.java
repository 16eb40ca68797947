package com.syvidex.whoblockedme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Runs the site stand-in once for the JVM, points the app's site setting at it, and waits on it. */
class Site {

    static final Path DATA;

    static {
        try {
            DATA = Files.createTempFile("people", ".txt");
            Files.copy(Path.of("stubs/site/people.txt"), DATA, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            System.setProperty("site.url", "http://127.0.0.1:" + SiteServer.start(DATA, 0).getAddress().getPort());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static final String URL = System.getProperty("site.url");

    /** Runs the main looper, where the answers of the site arrive, until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
