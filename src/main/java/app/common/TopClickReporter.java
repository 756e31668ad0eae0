package app.common;

import android.content.Context;

import y3.b0_2;
import y3.s_2;

public class TopClickReporter {
    /** Reports a tap on a banner item; the answer is not used. */
    public static void reportTopClick(Context context, String topId) {
        s_2 body = new s_2.a_2().a("top_id", topId == null ? "" : topId).b();
        RequestHelper.enqueueRequest(new b0_2.a_2().g(body).i(ApiUrls.buildV5Url("top_click")).b(),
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
