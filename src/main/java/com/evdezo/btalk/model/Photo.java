package com.evdezo.btalk.model;

/**
 * A photo or file of a group as the album and the file storage show it: an uploaded file row.
 */
public class Photo extends File {
}
