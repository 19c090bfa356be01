package com.nulldreams.media.model;

/** Replacement of the outside media library's album, which PlayManager's callback names. */
public class Album {
}
