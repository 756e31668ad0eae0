package com.cysavik.model;

/**
 * The object a notification is about.
 */
public class NotifTarget {
}
