package com.fennezo.editor.videostar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test rule: every thread a test starts has ended by the test's end. Robolectric runs all test
 * classes in one JVM with one main looper, so a thread left running would post into, or change
 * the state of, a later test. While waiting, the main looper runs, so what the threads post on
 * their way out runs in their own test. Daemon threads and the host's pools and loopers (an idle
 * pool worker such as AsyncTask's, the queued-work looper of shared preferences) are not the
 * test's.
 */
public final class ThreadsEnded extends ExternalResource {
    private static final long TIMEOUT_MS = 10000;
    private Set<Thread> before;

    @Override
    protected void before() {
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @Override
    protected void after() {
        awaitEnd();
    }

    /** Waits until the threads started since the test began have ended; fails naming the rest. */
    public void awaitEnd() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        List<Thread> running;
        while (!(running = started()).isEmpty()) {
            if (System.currentTimeMillis() > deadline) {
                StringBuilder names = new StringBuilder("threads still running at the test's end:");
                for (Thread thread : running) {
                    names.append("\n  ").append(thread.getName());
                    for (StackTraceElement frame : thread.getStackTrace()) {
                        if (!frame.getClassName().startsWith("java.") && !frame.getClassName().startsWith("jdk.")) {
                            names.append(" at ").append(frame);
                            break;
                        }
                    }
                }
                throw new AssertionError(names.toString());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Thread> started() {
        List<Thread> running = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (before.contains(thread) || !thread.isAlive() || thread.isDaemon()
                    || thread.getName().equals("queued-work-looper") || isIdlePoolWorker(thread)) {
                continue;
            }
            running.add(thread);
        }
        return running;
    }

    private static boolean isIdlePoolWorker(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().equals("java.util.concurrent.ThreadPoolExecutor") && frame.getMethodName().equals("getTask")) {
                return true;
            }
        }
        return false;
    }
}
