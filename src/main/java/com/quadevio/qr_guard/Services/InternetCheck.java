/*
 * Runs SessionHandler.isInternetReachable on an AsyncTask worker thread. The constructor calls
 * execute itself, so a caller only constructs the object, on the main thread. An AsyncTask runs
 * once, so every new check needs a new InternetCheck.
 */
package com.quadevio.qr_guard.Services;

import android.os.AsyncTask;

import com.quadevio.qr_guard.SessionHandler;

// Checks the internet off the main thread and hands the answer to the consumer on the main thread.
public class InternetCheck extends AsyncTask<Void, Void, Boolean> {

    public interface Consumer {
        void accept(Boolean internet);
    }

    private Consumer mConsumer;

    public InternetCheck(Consumer consumer) {
        mConsumer = consumer;
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return SessionHandler.isInternetReachable();
    }

    @Override
    protected void onPostExecute(Boolean internet) {
        mConsumer.accept(internet);
    }
}
