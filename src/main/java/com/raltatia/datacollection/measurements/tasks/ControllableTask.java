package com.raltatia.datacollection.measurements.tasks;

import com.raltatia.datacollection.measurements.MeasurementInput;

/**
 * Contract for a measurement that expects updates
 * as {@link MeasurementInput}
 */
public interface ControllableTask
    extends MeasurementTask {

  /**
   * Takes further input after prepare, unlike ObservableTask, which only exposes a result.
   */
  void update(final MeasurementInput updateInput);

  MeasurementResult getResult();
}
