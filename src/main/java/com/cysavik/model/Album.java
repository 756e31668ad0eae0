/*
 * Holds a favourites album's id and display name, read through getters only.
 */
package com.cysavik.model;

/**
 * A favourites album.
 */
public class Album {
    private long album_id;
    private String name;

    public long getAlbum_id() {
        return album_id;
    }

    public String getName() {
        return name;
    }
}
