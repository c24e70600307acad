/*
 * Runs AppLauncher through JUnitCore and prints the stack trace of each failure to standard error.
 * It exits with 0 when every test passed and 1 otherwise.
 */
package com.zalvodex.app.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link AppLauncher} under Robolectric outside of surefire, in a
 * JVM of its own (Robolectric's main thread is not a daemon, so main ends with System.exit).
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code tells the calling shell whether the walk passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
