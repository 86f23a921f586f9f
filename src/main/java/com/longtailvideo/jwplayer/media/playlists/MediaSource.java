/*
 * Holds one playable file location, which can be changed later through setFile; the nested Builder
 * collects the file and passes it to the constructor.
 */
package com.longtailvideo.jwplayer.media.playlists;

/**
 * One file (rendition) a playlist item can play
 */
public class MediaSource {
    private String file;

    public MediaSource(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public static class Builder {
        private String file;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        /**
         * Each call makes a new MediaSource; a builder that never got file() gives a null file.
         */
        public MediaSource build() {
            return new MediaSource(file);
        }
    }
}
