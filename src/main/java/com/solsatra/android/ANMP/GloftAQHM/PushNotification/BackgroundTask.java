package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.os.Bundle;

import com.solsatra.android.common.AppContext;

// Runs doInBackground on a worker thread and delivers the result on the UI thread.
public abstract class BackgroundTask {
    /**
     * Read only on the UI thread when the result is delivered. Setting it does not stop
     * doInBackground.
     */
    boolean cancelled = false;

    protected abstract Integer doInBackground(Bundle bundle);

    protected void onCancelled() {
    }

    protected void onPostExecute(Integer result) {
    }

    protected void onPreExecute() {
    }

    public BackgroundTask() {
        this.cancelled = false;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final void execute(Bundle bundle) {
        // Runs on the calling thread before the worker thread starts.
        onPreExecute();
        new Thread(new BackgroundRunnable(this, bundle), "Thread-doInBG").start();
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    final void postResult(Integer result) {
        // Needs AppContext to hold an activity when the worker finishes.
        AppContext.getActivity().runOnUiThread(new PostResultRunnable(this, result));
    }
}
