package com.raltatia.datacollection.measurements;

/**
 * Input of a video measurement: the view that shows the video and the video's url or id.
 */
public class VideoMeasurementParams implements MeasurementInput {

    private final Object view;
    private final String url;

    public VideoMeasurementParams(Object view, String url) {
        this.view = view;
        this.url = url;
    }

    public Object getView() {
        return view;
    }

    public String getUrl() {
        return url;
    }
}
