package com.cysavik.model;

import java.io.Serializable;

/**
 * The logged-in user's home data handed to the old message screen.
 */
public class UserHome implements Serializable {
    public Info info;

    public static class Info implements Serializable {
        public String unreadMsgCount;
    }
}
