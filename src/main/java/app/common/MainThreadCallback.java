package app.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that reads the body as a string and hands it to a ResultCallback on the main
 * thread: onReqSuccess for a 2xx answer, onReqFailed with the body or the error text otherwise.
 */
public class MainThreadCallback<T> implements Callback {
    private final ResultCallback<T> callback;

    public MainThreadCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(false, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body() != null ? response.body().string() : "";
        deliver(response.isSuccessful(), body);
    }

    @SuppressWarnings("unchecked")
    private void deliver(final boolean success, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onReqSuccess((T) result);
                } else {
                    callback.onReqFailed((T) result);
                }
            }
        });
    }
}
