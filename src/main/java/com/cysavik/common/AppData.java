package com.cysavik.common;

import android.content.res.Resources;

import com.cysavik.model.User;

import app.calendar.AppConstants;

/**
 * Shared state of OtherActivity: the signed-in user and push token, read from the app's current
 * user (User.getCurrentUser()) and the push token waiting for upload, and the menu's news flags
 * and counts.
 */
public class AppData {
    /** The signed-in user, or null while nobody is signed in. */
    public static LoginData loginData;
    /** Push registration id to send as "iostoken"; empty before the push service gives one. */
    public static String pushToken;
    public static String currentPage;
    public static int osVersion;
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    public static boolean hasNewLetter, hasNewFollower, hasNewComment;
    public static int newTrendCount, newLookbookCount, newTopicCount;

    public static class LoginData {
        public final UserInfo user = new UserInfo();
    }

    public static class UserInfo {
        public String userId, nickname, avatar;
    }

    /** Fills loginData from User.getCurrentUser() (null when not signed in) and pushToken from the pending push token. */
    public static void readCurrentUser() {
        User current = User.getCurrentUser();
        if (current.logined()) {
            loginData = new LoginData();
            loginData.user.userId = current.getUserId();
            loginData.user.nickname = current.getUserName();
            loginData.user.avatar = current.getAvatar();
        } else {
            loginData = null;
        }
        pushToken = AppConstants.pendingToken;
    }
}
