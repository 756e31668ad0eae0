package com.cysavik.common;

import com.cysavik.model.User;

import app.calendar.AppConstants;

/**
 * Shared state of HomeActivity: the signed-in user and push token, read from the app's current
 * user (User.getCurrentUser()) and the push token waiting for upload, and the menu's news flags
 * and counts.
 */
public class Globals {
    /** The signed-in user, or null while nobody is signed in. */
    public static Account user;
    /** Push registration id to send as "iostoken"; empty before the push service gives one. */
    public static String token;
    public static String currentActivity;
    public static int osVersionCode;
    /** Text of the menu's count badges. */
    public static String badgeText = "New";
    public static boolean hasNewComment, hasNewLike, hasNewFollow;
    public static int trendCount, lookbookCount, topicCount;
    /** 1: the next back press closes the home screen at once. */
    public static int exitPending;

    public static class Account {
        public final Profile profile = new Profile();
    }

    public static class Profile {
        public String id, nickname, avatarUrl;
    }

    /** Fills user from User.getCurrentUser() (null when not signed in) and token from the pending push token. */
    public static void readCurrentUser() {
        User current = User.getCurrentUser();
        if (current.logined()) {
            user = new Account();
            user.profile.id = current.getUserId();
            user.profile.nickname = current.getUserName();
            user.profile.avatarUrl = current.getAvatar();
        } else {
            user = null;
        }
        token = AppConstants.pendingToken;
    }
}
