package com.raltatia.datacollection.measurements.tasks;

/**
 * The result of a measurement task.
 */
public interface MeasurementResult {
}
