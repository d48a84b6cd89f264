/*
 * Holds only the id that the server gave the uploaded file.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * An uploaded song file; v1/room/uploadMusic adds it to the room's music library by its id.
 */
public class UploadMusicBean {
    public int id;
}
