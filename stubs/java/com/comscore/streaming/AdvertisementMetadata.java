// Stand-in for the comScore streaming SDK (not served): advertisement metadata holding its custom labels and media type.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only custom labels and a media type; null label maps are skipped and each build copies the
 * labels.
 */
public class AdvertisementMetadata {

    private final Map<String, String> customLabels;
    private final int mediaType;

    private AdvertisementMetadata(Map<String, String> customLabels, int mediaType) {
        this.customLabels = customLabels;
        this.mediaType = mediaType;
    }

    public Map<String, String> getCustomLabels() {
        return new HashMap<>(customLabels);
    }

    public int getMediaType() {
        return mediaType;
    }

    public static class Builder {

        private final Map<String, String> customLabels = new HashMap<>();
        private int mediaType;

        public Builder customLabels(Map<String, String> labels) {
            if (labels != null) {
                customLabels.putAll(labels);
            }
            return this;
        }

        public Builder mediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public AdvertisementMetadata build() {
            return new AdvertisementMetadata(new HashMap<>(customLabels), mediaType);
        }
    }
}
