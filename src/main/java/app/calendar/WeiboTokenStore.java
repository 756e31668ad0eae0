package app.calendar;

import android.content.Context;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo access token in the "weibo_token" preferences. */
public class WeiboTokenStore {

    private static final String PREFS = "weibo_token";

    public static void saveWeiboToken(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", new Gson().toJson(token)).apply();
    }

    /** The saved token, or null when none was saved. */
    public static Oauth2AccessToken loadWeiboToken(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
        return json == null ? null : new Gson().fromJson(json, Oauth2AccessToken.class);
    }
}
