/*
 * Wraps a list of QualityLevel entries, such as one QualityLevel.parseJson returns, keeping the
 * reference.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

import java.util.List;

public class LevelsEvent {
    private final List<QualityLevel> levels;

    public LevelsEvent(List<QualityLevel> levels) {
        this.levels = levels;
    }
}
