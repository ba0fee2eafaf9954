package com.raltatia.datacollection.measurements.tasks;

/**
 * Contract for a measurement that returns a
 * {@link com.raltatia.datacollection.measurements.tasks.MeasurementResult} instance.
 */
public interface ObservableTask
        extends MeasurementTask {

    /**
     * Has the same signature as ControllableTask.getResult, so one class can implement both
     * interfaces.
     */
    MeasurementResult getResult();

}
