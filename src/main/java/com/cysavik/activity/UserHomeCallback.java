/*
 * On success, parses MyActivity's user_home reply and copies it into the shared current User, then
 * asks the screen to redraw. A parse error, a non-zero code or a failed request leaves both the
 * user and the screen unchanged.
 */
package com.cysavik.activity;

import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of MyActivity's "user_home": the current user takes the returned profile and counts,
 * then the header and the menu are redrawn.
 */
class UserHomeCallback extends TextHttpResponseHandler {
    private final MyActivity activity;

    UserHomeCallback(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONResult<Map<String, Object>> result;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A missing data map is dropped as well as a non-zero code, so fillWithMap is never handed
        // null.
        if (result == null || result.code != 0 || result.data == null) {
            return;
        }
        User user = User.getCurrentUser();
        user.fillWithMap(result.data);
        // uname is copied separately through setUserName; toString turns any JSON value, such as a
        // number, into text.
        if (result.data.get("uname") != null) {
            user.setUserName(result.data.get("uname").toString());
        }
        // The redraws come after the User is updated so they can show the new values.
        activity.refreshUserProfile();
        activity.profileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
