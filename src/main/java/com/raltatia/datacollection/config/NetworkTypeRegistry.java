package com.raltatia.datacollection.config;

import java.util.EnumMap;
import java.util.Map;

/**
 * Default values per network technology, used by BaseVideoTest.fillMetrics for values that a
 * test did not set itself.
 */
public class NetworkTypeRegistry {

    private static NetworkTypeRegistry instance;

    private final Map<NetworkRecord, NetworkTypeInfo> infos = new EnumMap<>(NetworkRecord.class);

    private NetworkTypeRegistry() {
        // UNKNOWN holds the "unset" markers, so an unknown value stays unknown.
        infos.put(NetworkRecord.UNKNOWN, new NetworkTypeInfo(-1, "", "", -1, -1));
    }

    public static synchronized NetworkTypeRegistry getInstance() {
        if (instance == null) {
            instance = new NetworkTypeRegistry();
        }
        return instance;
    }

    public NetworkTypeInfo getInfo(NetworkRecord networkRecord) {
        return infos.get(networkRecord);
    }

    public enum NetworkRecord {
        UNKNOWN
    }

    public static class NetworkTypeInfo {
        private final int startupTime;
        private final String networkName;
        private final String networkSubtypeName;
        private final int networkTypeCode;
        private final int networkGroupCode;

        NetworkTypeInfo(int startupTime, String networkName, String networkSubtypeName, int networkTypeCode, int networkGroupCode) {
            this.startupTime = startupTime;
            this.networkName = networkName;
            this.networkSubtypeName = networkSubtypeName;
            this.networkTypeCode = networkTypeCode;
            this.networkGroupCode = networkGroupCode;
        }

        public int getStartupTime() {
            return startupTime;
        }

        public String getNetworkName() {
            return networkName;
        }

        public String getNetworkSubtypeName() {
            return networkSubtypeName;
        }

        public int getNetworkTypeCode() {
            return networkTypeCode;
        }

        public int getNetworkGroupCode() {
            return networkGroupCode;
        }
    }
}
