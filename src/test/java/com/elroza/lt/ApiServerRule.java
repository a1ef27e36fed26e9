/*
 * before() starts ApiServer, which also points the JVM's proxy and trust-store properties at
 * itself, and after() stops it; a failure on stop becomes an AssertionError, so JUnit reports it.
 * Tests hold the rule as a @ClassRule, so one server serves every test in a class.
 */
package com.elroza.lt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import apistub.ApiServer;

/** Runs the API stand-in for a test class, and waits for the app's background requests. */
public class ApiServerRule extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks work on their own thread). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives the condition ten seconds of wall time; fail throws, so the loop ends either by
        // return or by AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs posted main-thread work, such as a task's result handling, before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The short sleep lets the background threads make progress without a busy spin.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
