package com.cysavik.model;

import java.util.List;

/**
 * A topic with its lookbooks, hot comments and first page of comments.
 */
public class TopicInfo {
    public Topic topic;
    public List lookbooks;
    public List<TopicComment> hot_comments;
    public List<TopicComment> top_comments;
}
