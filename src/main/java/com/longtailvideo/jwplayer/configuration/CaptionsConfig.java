/*
 * Holds the caption font size and is built only through Builder. The size defaults to 15 if
 * fontSize is never called.
 */
package com.longtailvideo.jwplayer.configuration;

/**
 * How the player draws captions
 */
public class CaptionsConfig {
    private final int fontSize;

    private CaptionsConfig(int fontSize) {
        this.fontSize = fontSize;
    }

    public static class Builder {
        /**
         * Any int is accepted; no range is checked here.
         */
        private int fontSize = 15;

        public Builder fontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public CaptionsConfig build() {
            return new CaptionsConfig(fontSize);
        }
    }
}
