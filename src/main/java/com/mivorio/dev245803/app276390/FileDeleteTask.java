/*
 * Deletes the file named by the first string parameter on a background thread, then reports the
 * result to a DeleteCallback on the main thread. AsyncTask's own cancel(boolean) satisfies the
 * Cancellable contract. Cancelling drops the callback, so no result is delivered.
 */
package com.mivorio.dev245803.app276390;

import android.os.AsyncTask;

import java.io.File;

/***************************************************************************************************
* Background file delete task
*/
final class FileDeleteTask extends AsyncTask <String, Integer, Boolean> implements Cancellable {

    private DeleteCallback listener;

    /** Class constructor. */
    public FileDeleteTask(DeleteCallback callback) {
        super();
        this.listener = callback;
    }

    @Override
    protected final Boolean doInBackground( final String... inParams ) {
        final File file = new File(inParams[0]);
        // A task cancelled before it runs reports false without touching the file. Only the first
        // parameter is used.
        return !isCancelled() ? file.delete() : false;
    }

    /** Task cancellation handler. */
    @Override
    protected final void onCancelled() {
        // Releasing the callback also stops the task from keeping it reachable.
        this.listener = null;
    }

    /** Task completion handler. */
    @Override
    protected final void onPostExecute(final Boolean deleted) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onDeleted(deleted);
        }
    }
}
