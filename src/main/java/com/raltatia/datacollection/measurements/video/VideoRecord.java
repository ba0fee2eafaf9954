/*
 * Pairs a network record with the kind of measurement to run on it. The constructor does not set
 * the URL, so getUrl returns null until setUrl is called. Because the class is Serializable, its
 * field values must be serializable too.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.config.NetworkTypeRegistry.NetworkRecord;
import com.raltatia.datacollection.measurements.MeasurementConfig;

import java.io.Serializable;

public class VideoRecord implements Serializable {

    private NetworkRecord source;
    private String url;
    private MeasurementConfig.MeasurementData kind;

    public VideoRecord(NetworkRecord source, MeasurementConfig.MeasurementData kind) {
        this.source = source;
        this.kind = kind;
    }


    public String getUrl() {
        return url;
    }

    public MeasurementConfig.MeasurementData getKind() {
        return kind;
    }

    public NetworkRecord getSource() {
        return source;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
