package com.cysavik.model;

import java.util.List;

/**
 * Tracking of one parcel: message "ok" when found, then its events.
 */
public class OrderExpressInfo {
    public String message;
    public List<Trace> data;

    public static class Trace {
        public String time;
        public String context;
    }
}
