package com.raltatia.datacollection.measurements;

/**
 * Configuration types shared by the measurements.
 */
public class MeasurementConfig {

    /**
     * The kind of a measurement's data. An enum, so it is Serializable.
     */
    public enum MeasurementData {
    }
}
