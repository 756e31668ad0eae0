/*
 * Plain holder for one topic list row with id, title, reply count, views and cover, all strings.
 */
package com.cysavik.model;

public class TopicList {
    public String topic_id;
    public String title;
    public String reply_count;
    public String views;
    public String cover;
}
