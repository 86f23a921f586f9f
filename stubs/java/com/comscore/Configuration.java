// Stand-in for the comScore Analytics SDK (not served): the configuration object, keeping the clients added and the usage-properties mode.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private final List<PublisherConfiguration> clients = new ArrayList<>();
    private int usagePropertiesAutoUpdateMode;

    Configuration() {
    }

    public synchronized void addClient(PublisherConfiguration client) {
        clients.add(client);
    }

    public synchronized List<PublisherConfiguration> getClients() {
        return new ArrayList<>(clients);
    }

    public synchronized void setUsagePropertiesAutoUpdateMode(int mode) {
        usagePropertiesAutoUpdateMode = mode;
    }
}
