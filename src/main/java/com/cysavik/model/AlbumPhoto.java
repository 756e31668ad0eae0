/*
 * Plain holder pairing a photo's path with a numeric size.
 */
package com.cysavik.model;

public class AlbumPhoto {

    public double size;
    public String path;
}
