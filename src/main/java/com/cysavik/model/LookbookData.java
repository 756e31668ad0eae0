package com.cysavik.model;

import java.io.Serializable;

/**
 * Main record of a lookbook being edited or synced; localId is the row id of the local copy and
 * remoteFlag is set once it exists on the server.
 */
public class LookbookData implements Serializable {
    public String localId;
    public String lookbookId;
    public String title;
    public String cover;
    public String uptime;
    public String viewPwd;
    public String privacy;
    public String remoteFlag;
}
