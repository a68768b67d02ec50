package com.renmetor.common.core.loader;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * Loads program data off the main thread and reports start, finish or error to a
 * {@link ProgramLoadListener} on the main thread.
 */
public class ProgramDataLoader extends AsyncTask<Void, Integer, Object> {
    private final int what;
    private final Callable<Object> source;
    private final ProgramLoadListener listener;
    private Exception error;

    public ProgramDataLoader(int what, Callable<Object> source, ProgramLoadListener listener) {
        this.what = what;
        this.source = source;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStart(what);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return source.call();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onLoadProgress(what, values[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (error != null) {
            listener.onLoadError(what);
        } else {
            listener.onLoadFinish(what, null, result);
        }
    }
}
