/*
 * Smack extension element that carries either an attachment reference or a block marker inside an
 * XMPP message. The attachment reference holds object id, object type, MIME, URL and thumbnail.
 * Setters fill private fields that start as empty strings. toXML renders one of two forms: a
 * single empty block element when block is true, otherwise a with element holding five children
 * whose text goes through escapeXml. getElementName always reports with, and getNamespace returns
 * an empty string; jabber:client appears only inside the rendered XML.
 */
package com.cysavik.model;

import app.text.StyledTextBuilder;

import org.jivesoftware.smack.packet.ExtensionElement;

public class XMPPMessage implements ExtensionElement {
    public static final String EXTENSION_TAG = "with";
    public static final String EXTENSION_BLOCK = "block";
    public static final String NAME_SPACE = "jabber:client";

    /**
     * Values are stored raw; escaping happens only when toXML renders them.
     */
    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * When true, toXML skips all five attachment fields and writes only the block element.
     */
    public void setBlock(boolean block) {
        this.block = block;
    }

    /**
     * Defaults are empty strings, so an unset field renders as an empty element such as
     * <mime></mime>.
     */
    private String objId = "";
    private String objType = "";
    private String mime = "";
    private String url = "";
    private String thumb = "";
    private boolean block = false;

    /**
     * Child element names used by toXML; held as instance fields, not static constants.
     */
    private String ELEMENT_OBJID = "objid";
    private String ELEMENT_OBJTYPE = "objtype";
    private String ELEMENT_MIME = "mime";
    private String ELEMENT_URL = "url";
    private String ELEMENT_THUMB = "thumb";

    @Override
    public String getNamespace() {
        return "";
    }

    @Override
    public String getElementName() {
        return EXTENSION_TAG;
    }

    public String getMime() {
        return mime;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjType() {
        return objType;
    }

    public String getThumb(){
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    // Escapes XML special characters so element text cannot break the stanza
    private static String escapeXml(String value) {
        // Returning null lets toXML concatenate it as the literal text null instead of throwing,
        // which is what a field set to null renders as.
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first, or the entities added later would be escaped
        // again. For example, a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    @Override
    public CharSequence toXML() {
        // Fresh builder on each call, so toXML keeps no state between calls.
        StyledTextBuilder builder = new StyledTextBuilder();
        if (block) {
            // Block form is one empty element, rendered as <block xmlns="jabber:client"></block>.
            builder.append("<" + EXTENSION_BLOCK + " xmlns=\"" + NAME_SPACE + "\"></" + EXTENSION_BLOCK + ">");
        } else {
            // Opens the wrapper; the five children follow in fixed order, e.g. an objId of a&b
            // yields <objid>a&amp;b</objid>.
            builder.append("<" + EXTENSION_TAG + " xmlns=\"" + NAME_SPACE + "\">");
            builder.append("<" + ELEMENT_OBJID + ">" + escapeXml(objId) + "</" + ELEMENT_OBJID + ">");
            builder.append("<" + ELEMENT_OBJTYPE + ">" + escapeXml(objType) + "</" + ELEMENT_OBJTYPE + ">");
            builder.append("<" + ELEMENT_MIME + ">" + escapeXml(mime) + "</" + ELEMENT_MIME + ">");
            builder.append("<" + ELEMENT_URL + ">" + escapeXml(url) + "</" + ELEMENT_URL + ">");
            builder.append("<" + ELEMENT_THUMB + ">" + escapeXml(thumb) + "</" + ELEMENT_THUMB + ">");
            // Closes the wrapper after all five children; the append order defines the element
            // layout.
            builder.append("</" + EXTENSION_TAG + ">");
        }
        // Converted to a String, so callers receive a plain String as the CharSequence.
        return builder.toString();
    }
}
