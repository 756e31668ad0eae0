package com.cysavik.model;

/**
 * Profile of the user being edited on the old profile screen.
 */
public class UserInfo {
}
