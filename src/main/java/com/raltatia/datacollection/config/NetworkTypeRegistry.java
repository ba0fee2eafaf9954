/*
 * Holds one lazily created, process-wide table that maps a network technology to default video
 * attributes: bitrate, MIME type, codec name, profile and level. getInstance builds the single
 * registry on its first call, and getInfo then reads from the EnumMap. Only the constructor writes
 * to that map, so after construction the table never changes. The one entry is UNKNOWN, which uses
 * -1 for the numbers and empty strings for the texts.
 */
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

    /**
     * Synchronized so that two threads making the first call cannot build two registries; every
     * later call still takes the class lock.
     */
    public static synchronized NetworkTypeRegistry getInstance() {
        if (instance == null) {
            instance = new NetworkTypeRegistry();
        }
        return instance;
    }

    /**
     * A key with no entry, or a null key, yields null from the EnumMap; UNKNOWN is the only
     * constant and it has an entry.
     */
    public NetworkTypeInfo getInfo(NetworkRecord networkRecord) {
        return infos.get(networkRecord);
    }

    public enum NetworkRecord {
        UNKNOWN
    }

    /**
     * Immutable, and its constructor is package-private, so entries can only be created inside the
     * config package.
     */
    public static class NetworkTypeInfo {
        private final int bitrate;
        private final String mimeType;
        private final String codecName;
        private final int codecProfile;
        private final int codecLevel;

        NetworkTypeInfo(int bitrate, String mimeType, String codecName, int codecProfile, int codecLevel) {
            this.bitrate = bitrate;
            this.mimeType = mimeType;
            this.codecName = codecName;
            this.codecProfile = codecProfile;
            this.codecLevel = codecLevel;
        }

        public int getBitrate() {
            return bitrate;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getCodecName() {
            return codecName;
        }

        public int getCodecProfile() {
            return codecProfile;
        }

        public int getCodecLevel() {
            return codecLevel;
        }
    }
}
