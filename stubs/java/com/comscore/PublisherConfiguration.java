// Stand-in for the comScore Analytics SDK (not served): a publisher client configuration holding its id and persistent labels.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a publisher id and labels; the builder merges label maps, skipping null, and both build
 * and getter copy them.
 */
public class PublisherConfiguration {

    private final String publisherId;
    private final Map<String, String> persistentLabels;

    private PublisherConfiguration(String publisherId, Map<String, String> persistentLabels) {
        this.publisherId = publisherId;
        this.persistentLabels = persistentLabels;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public Map<String, String> getPersistentLabels() {
        return new HashMap<>(persistentLabels);
    }

    public static class Builder {

        private String publisherId;
        private final Map<String, String> persistentLabels = new HashMap<>();

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder persistentLabels(Map<String, String> labels) {
            if (labels != null) {
                persistentLabels.putAll(labels);
            }
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId, new HashMap<>(persistentLabels));
        }
    }
}
