package com.cysavik.model;

/**
 * The user who caused a notification.
 */
public class NotifSender {
}
