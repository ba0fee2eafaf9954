package com.raltatia.datacollection.measurements;

/**
 * Input handed to a measurement task in prepare or update.
 */
public interface MeasurementInput {
}
