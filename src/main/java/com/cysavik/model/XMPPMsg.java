/*
 * Flat record of a chat message with sender and receiver ids, attachment fields named like
 * XMPPMessage's children, a type, a body, a nullable Long timeline and an int read.
 */
package com.cysavik.model;

public class XMPPMsg {
    public String from_id;
    public String to_id;
    public String objid;
    public String objtype;
    public String mime;
    public String url;
    public String thumb;
    public String type;
    public String body;
    public Long timeline;
    public int read;
}
