/*
 * Delivers a task result on the UI thread.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

class PostResultRunnable implements Runnable {
    final BackgroundTask task;
    final Integer result;

    PostResultRunnable(BackgroundTask backgroundTask, Integer result) {
        this.task = backgroundTask;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            // The flag is read at delivery time, so cancelling after the worker finishes still
            // routes to onCancelled. Exceptions from either callback are swallowed.
            if (this.task.cancelled) {
                this.task.onCancelled();
            } else {
                this.task.onPostExecute(this.result);
            }
        } catch (Exception e) {
        }
    }
}
