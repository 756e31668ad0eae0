package com.cysavik.model;

import com.google.gson.annotations.SerializedName;

/**
 * A notification; type says what targetId / lookbookId point at, isRead is "0" or "1".
 * Served as notif_list rows (isread, oid, lookbook_id; suname and title are what the row shows).
 */
public class NotifItem {
    public String id;
    public String type;
    @SerializedName("isread")
    public String isRead;
    @SerializedName("oid")
    public String targetId;
    @SerializedName("lookbook_id")
    public String lookbookId;
    public String suname;
    public String title;
}
