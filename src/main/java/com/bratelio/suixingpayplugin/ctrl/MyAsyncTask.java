/*
 * Bare AsyncTask whose background step does nothing and returns null.
 */
package com.bratelio.suixingpayplugin.ctrl;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<Void, Void, Object> {
    @Override
    protected Object doInBackground(Void... params) {
        return null;
    }
}
