/*
 * Records a named event with an elapsed uptime in milliseconds and optional integer attributes,
 * and turns it into a JSON object with NAME, TIME and one entry per attribute.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

import com.raltatia.datacollection.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    private String name = "";
    private long time = -1;
    /**
     * Null means no attributes, and toJson then writes only NAME and TIME.
     */
    private EventAttribute[] properties = null;

    public Event(String name, EventAttribute[] attributes, long momentInTime) {
        this.name = name;
        this.properties = attributes;
        // A nonzero momentInTime is a start mark on the uptime clock, so time becomes the
        // milliseconds since it; for example, uptime 5000 and mark 3000 give 2000, and a mark of 0
        // stores 0.
        this.time = momentInTime != 0 ? SystemClock.uptimeMillis() - momentInTime : 0;
    }

    boolean hasProperties() {
        return properties != null;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("NAME", name);
            json.put("TIME", time);
            if (hasProperties()) {
                addProperties(json);
            }
        } catch (JSONException e) {
            Logger.logException("Event", e);
        }

        return json;
    }

    /**
     * Each attribute is put in its own try, so a failing put is logged and the remaining
     * attributes still go in.
     */
    private void addProperties(JSONObject json) {
        for( EventAttribute property: properties ){
            try {
                json.put(property.getKey(), property.getValue());
            } catch (JSONException e) {
                Logger.logException("Event", e);
            }
        }
    }

    static class EventAttribute{
        private String key;
        private Integer value;

        EventAttribute(String key, Integer value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Integer getValue() {
            return value;
        }

    }
}
