package com.cysavik.model;

/**
 * A topic of the weekly style list.
 */
public class StyleTopic {
}
