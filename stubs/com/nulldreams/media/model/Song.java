package com.nulldreams.media.model;

/** Replacement of the outside media library's song: a file to play, its duration in ms and the script's attr. */
public class Song {
    private final int id;
    private final String path;
    private final int duration;
    private final String attr;

    public Song(int id, String path, int duration, String attr) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.attr = attr;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public String getAttr() {
        return attr;
    }
}
