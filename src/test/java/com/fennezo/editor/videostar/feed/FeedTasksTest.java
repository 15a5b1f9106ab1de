/*
 * Runs the four feed tasks against the server that the ServerUp rule provides, and collects each
 * task's reported status in a map keyed by task. Three tasks report through callbacks; the name
 * update is read back through AsyncTask.get. The first test expects every task to succeed and
 * checks the request paths the server saw. The second stops the server first and expects every
 * task to report failure.
 */
package com.fennezo.editor.videostar.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedTasksTest {

    /**
     * Order 0 makes the server rule the outer one, so the server is up before ThreadsEnded starts
     * and stays up until its check has finished.
     */
    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    /** Runs the four feed tasks as their callers would and gives what each one reported. */
    private static Map<String, Boolean> runTasks() throws Exception {
        // The callbacks and the polling loop both use this map, so it is a concurrent map.
        final Map<String, Boolean> answers = new ConcurrentHashMap<>();
        new FlagCheckTask(status -> answers.put("flag", status)).execute("m1");
        // This task is given no callback; its Boolean result is taken from the AsyncTask itself
        // further down.
        AsyncTask<String, Void, Boolean> name = new UserNameUpdateTask().execute("Ann Lee", "http://img.example/a.png", "u7");
        new ProfilePictureUpdateTask(new UploadCallback() {
            @Override
            public void onUploadComplete() {
                answers.put("picture", true);
            }

            @Override
            public void onError(String errorMsg) {
                answers.put("picture", false);
            }
        }).execute("http://img.example/a.png", "u7");
        new DeleteVideoTask(status -> answers.put("delete", status)).execute("v9");
        // Waits up to 10 s for the three callback answers (flag, picture, delete). Each pass runs
        // 50 ms of the main looper, where the tasks' results are delivered, then sleeps 10 ms to
        // give the background work time to run.
        long deadline = System.currentTimeMillis() + 10000;
        while (answers.size() < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // get waits at most 10 s and throws a TimeoutException if the task has not finished by
        // then.
        answers.put("name", name.get(10, TimeUnit.SECONDS));
        return answers;
    }

    @Test
    public void eachTaskReachesItsEndpointAndReportsTheAnswer() throws Exception {
        Map<String, Boolean> answers = runTasks();

        // Map equality also fails on a missing or extra key, not only on a wrong status.
        assertEquals(Map.of("flag", true, "name", true, "picture", true, "delete", true), answers);
        // containsAll ignores the order and any extra requests. The query values are URL-encoded:
        // the space becomes %20, ':' becomes %3A and '/' becomes %2F.
        assertTrue(servers.server().requests().containsAll(Arrays.asList(
                "/feed/getFlagfromNative.php?mediaId=m1&flag=1",
                "/feed/updateUserDpName.php?name=Ann%20Lee&thumbLink=http%3A%2F%2Fimg.example%2Fa.png&_loggedInUser=u7",
                "/feed/changeuserdp.php?userdpurl=http%3A%2F%2Fimg.example%2Fa.png&userid=u7",
                "/feed/getdeletevideo.php?mediaid=v9")));
    }

    @Test
    public void eachTaskReportsFailureWhenTheServerCannotBeReached() throws Exception {
        // The server is stopped before any task runs, so every request fails and each task must
        // report false.
        servers.server().stop();

        assertEquals(Map.of("flag", false, "name", false, "picture", false, "delete", false), runTasks());
    }
}
