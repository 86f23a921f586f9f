// Stand-in for the comScore streaming SDK (not served): content metadata holding its custom labels, length and media type.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only custom labels, a length and a media type; builders merge label maps, skip null ones,
 * and each build copies them.
 */
public class ContentMetadata {

    private final Map<String, String> customLabels;
    private final long length;
    private final int mediaType;

    private ContentMetadata(Map<String, String> customLabels, long length, int mediaType) {
        this.customLabels = customLabels;
        this.length = length;
        this.mediaType = mediaType;
    }

    public Map<String, String> getCustomLabels() {
        return new HashMap<>(customLabels);
    }

    public long getLength() {
        return length;
    }

    public int getMediaType() {
        return mediaType;
    }

    public static class Builder {

        private final Map<String, String> customLabels = new HashMap<>();
        private long length;
        private int mediaType;

        public Builder customLabels(Map<String, String> labels) {
            if (labels != null) {
                customLabels.putAll(labels);
            }
            return this;
        }

        public Builder length(long length) {
            this.length = length;
            return this;
        }

        public Builder mediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public ContentMetadata build() {
            return new ContentMetadata(new HashMap<>(customLabels), length, mediaType);
        }
    }
}
