package com.cysavik.model;

/**
 * A lookbook waiting to be synced.
 */
public class SyncItem {
}
