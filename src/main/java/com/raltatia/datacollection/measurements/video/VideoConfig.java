/*
 * Carries the inputs of one web video test. WebVideoTest reads the raw resource id of the HTML
 * template, the video and app ids, and the base URL against which the page is loaded. The network
 * type, interface name and measurement metadata are only exposed through getters. Only the video
 * id can change after construction.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.config.NetworkTypeRegistry.NetworkRecord;
import com.raltatia.datacollection.measurements.MeasurementConfig;

import java.io.Serializable;

public class VideoConfig implements Serializable {
    private int resourceId;
    private String videoId;
    private String appId;
    private NetworkRecord networkType;
    private String baseUrl;
    private String interfaceName;
    private MeasurementConfig.MeasurementData meta;

    public VideoConfig(int resourceId, String videoId, String appId, NetworkRecord networkType, String baseUrl, String interfaceName, MeasurementConfig.MeasurementData measurementData) {
        this.resourceId = resourceId;
        this.videoId = videoId;
        this.appId = appId;
        this.networkType = networkType;
        this.baseUrl = baseUrl;
        this.interfaceName = interfaceName;
        this.meta = measurementData;
    }

    /**
     * Id of the raw resource read as the HTML page template.
     */
    int getResourceId() {
        return this.resourceId;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    String getAppId() {
        return this.appId;
    }

    public NetworkRecord getNetworkType() { return this.networkType; }

    String getBaseUrl() {
        return this.baseUrl;
    }

    public String getInterfaceName() { return this.interfaceName; }

    public MeasurementConfig.MeasurementData getMeta() {
        return this.meta;
    }
}
