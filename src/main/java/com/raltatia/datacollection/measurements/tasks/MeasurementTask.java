/*
 * Shared contract for measurement tasks, which are Serializable: prepare receives the task's
 * input, and each task reports its measurement type and a timeout value.
 */
package com.raltatia.datacollection.measurements.tasks;

import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementInput;

import java.io.Serializable;

/**
 * Contract for a measurement task.
 */
public interface MeasurementTask extends Serializable {
  void prepare(final MeasurementInput context);

  MeasurementConfig.MeasurementData getMeasurementType();

  int getTimeout();
}
