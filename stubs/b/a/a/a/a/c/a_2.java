package b.a.a.a.a.c;

import android.os.AsyncTask;

/**
 * Stand-in for the crash reporter's background task base (an outside library). It is Android's
 * AsyncTask: execute runs doInBackground off the main thread and hands the result to
 * onPostExecute.
 */
public abstract class a_2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
