package com.cysavik.model;

/**
 * A notification; type says what targetId / lookbookId point at, isRead is "0" or "1".
 */
public class NotifItem {
    public String id;
    public String type;
    public String isRead;
    public String targetId;
    public String lookbookId;
}
