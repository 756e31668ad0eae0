package app.common;

import com.cysavik.model.User;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Sends requests through the shared OkHttp client. Every request carries the stored session
 * (user_id, access_token, did) and app_type=1 in its query string, unless the URL already has
 * a parameter of that name.
 */
public class RequestHelper {

    public static void enqueueRequest(Request request, Callback callback) {
        HttpClientProvider.getOkHttpClient().newCall(request.newBuilder().url(withSession(request.url())).build()).enqueue(callback);
    }

    /** The url with the stored session and app_type=1 added (also used for the loopj client). */
    static HttpUrl withSession(HttpUrl original) {
        User user = User.getCurrentUser();
        HttpUrl.Builder url = original.newBuilder();
        addParam(original, url, "user_id", user.getUserId());
        addParam(original, url, "access_token", user.getAccess_token());
        addParam(original, url, "did", user.getDid());
        addParam(original, url, "app_type", "1");
        return url.build();
    }

    private static void addParam(HttpUrl original, HttpUrl.Builder url, String name, String value) {
        if (value != null && original.queryParameter(name) == null) {
            url.addQueryParameter(name, value);
        }
    }

    public static FormBody buildFormBody(Map params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                builder.add(String.valueOf(key), String.valueOf(value));
            }
        }
        return builder.build();
    }
}
