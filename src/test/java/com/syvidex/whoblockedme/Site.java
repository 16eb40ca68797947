package com.syvidex.whoblockedme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Runs the site stand-in once for the JVM, points the app's site setting at it, and waits on it. */
class Site {

    static final Path DATA;
    static final HttpServer SERVER;
    static final Map<String, HttpContext> PAGES = new HashMap<>();

    static {
        try {
            DATA = Files.createTempFile("people", ".txt");
            Files.copy(Path.of("stubs/site/people.txt"), DATA, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            SERVER = SiteServer.start(DATA, 0);
            System.setProperty("site.url", "http://127.0.0.1:" + SERVER.getAddress().getPort());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static final String URL = System.getProperty("site.url");

    /** Answers requests for path with this status and page, in place of the stand-in, until reset. */
    static void serve(String path, int status, String html) {
        if (PAGES.containsKey(path)) {
            SERVER.removeContext(PAGES.get(path));
        }
        PAGES.put(path, SERVER.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }));
    }

    static void reset() {
        PAGES.values().forEach(SERVER::removeContext);
        PAGES.clear();
    }

    /** Runs the main looper, where the answers of the site arrive, until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
