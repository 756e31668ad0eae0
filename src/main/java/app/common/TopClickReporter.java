/*
 * Sends a POST to the v5 "top_click" endpoint for a tapped banner item and does not wait for the
 * outcome.
 */
package app.common;

import android.content.Context;

import okhttp3.FormBody;
import okhttp3.Request;

public class TopClickReporter {
    /** Reports a tap on a banner item; the answer is not used. */
    public static void reportTopClick(Context context, String topId) {
        // A null id is sent as an empty top_id instead of being passed to FormBody.Builder.add.
        FormBody body = new FormBody.Builder().add("top_id", topId == null ? "" : topId).build();
        // Sending through RequestHelper adds the session query parameters. Both handlers are
        // empty, so success and failure are both dropped on the main thread.
        RequestHelper.enqueueRequest(new Request.Builder().post(body).url(ApiUrls.buildV5Url("top_click")).build(),
                new MainThreadCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                    }

                    @Override
                    public void onReqFailed(String error) {
                    }
                }));
    }
}
