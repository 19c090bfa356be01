package com.nulldreams.media.manager.ruler;

/** Replacement of the outside media library's play rule, which PlayManager's callback names. */
public interface Rule {
}
