/*
 * Runs one piece of work off the UI thread through a caller-supplied OnTaskExecute listener:
 * onPreExecute shows an optional non-cancelable progress dialog and calls onTaskStart,
 * doInBackground calls onTaskProcess on the worker thread, and onPostExecute dismisses the dialog
 * and hands the result to onTaskComplete. connect is the entry point. When the internet check is
 * on and CheckOnline reports no connection, connect shows an alert and does not start the task.
 * setTaskListener, checkInternet and setDialog must be called before connect, because the flags
 * and the listener are read during connect and the task callbacks.
 */
package com.alvalix.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class ServiceListener<T> extends AsyncTask<String, Void, T> {

    private OnTaskExecute<T> mOnTaskExecute;
    boolean checkInternet = true;
    boolean isDialog = true;
    private ProgressDialog dialog;
    private Context context;

    public ServiceListener(Context context) {
        this.context = context;
    }

    public void checkInternet(boolean checkInternet) {
        this.checkInternet = checkInternet;
    }

    public void setDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    @Override
    protected void onPreExecute() {

        if (isDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        if (mOnTaskExecute != null) {
            mOnTaskExecute.onTaskStart();
        }

    }

    @Override
    protected T doInBackground(String... strings) {
        if (mOnTaskExecute != null) {
            // Runs on the worker thread, so onTaskProcess must not touch views; its return value
            // becomes the argument of onPostExecute.
            return mOnTaskExecute.onTaskProcess();
        }
        return null;
    }

    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);
        if (isDialog) {
            // Guarded so that an exception thrown while dismissing is only printed, and the
            // listener below still receives the result.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (mOnTaskExecute != null) {
            mOnTaskExecute.onTaskComplete(t);
        }
    }

    public void connect(String url) {

        if (checkInternet) {
            if (!CheckOnline.check(context)) {
                DialogCreate d = new DialogCreate(context);
                d.Alert("No Internet");
                return;
            }
        }

        // AsyncTask allows one execute per instance, so a second connect that reaches this point
        // throws; a null url starts the task with no arguments.
        if (url == null) {
            this.execute();
        } else {
            this.execute(url);
        }

    }

    public void setTaskListener(OnTaskExecute<T> listener) {
        this.mOnTaskExecute = listener;
    }

    public void showAlert(String txt, DialogInterface.OnClickListener listener) {

        if (listener != null) {
            DialogCreate dialog = new DialogCreate(context);
            dialog.Alert(txt, "OK", listener);
        } else {
            DialogCreate dialog = new DialogCreate(context);
            dialog.Alert(txt);
        }
    }

    public void showAlertTimeOut(DialogInterface.OnClickListener listener) {
        if (listener != null) {
            DialogCreate dialog = new DialogCreate(context);
            dialog.Alert("Time out.", "OK", listener);
        } else {
            DialogCreate dialog = new DialogCreate(context);
            dialog.Alert("Time out.");
        }
    }

    public void showAlert(String message) {
        new DialogCreate(context).Alert(message);
    }

    public interface OnTaskExecute<T> {
        void onTaskStart();

        T onTaskProcess();

        void onTaskComplete(T t);
    }

}
