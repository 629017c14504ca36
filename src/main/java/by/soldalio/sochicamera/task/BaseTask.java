package by.soldalio.sochicamera.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask whose work is done in doExecute on a background thread. Its result, or the exception
 * doExecute threw, is handed to the callback handler on the main thread. A cancelled task reports
 * nothing.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private OnCallbackHandler<Result> mCallbackHandler;
    private Exception mException;

    public BaseTask(Context context, OnCallbackHandler<Result> callbackHandler) {
        mCallbackHandler = callbackHandler;
    }

    protected abstract Result doExecute(Params... params) throws Exception;

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doExecute(params);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mCallbackHandler != null) {
            if (mException != null) {
                mCallbackHandler.onError(mException);
            } else {
                mCallbackHandler.onSuccess(result);
            }
        }
    }

    @SafeVarargs
    public final void executeAsyncTask(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    public interface OnCallbackHandler<Result> {
        void onSuccess(Result result);

        void onError(Exception e);
    }
}
