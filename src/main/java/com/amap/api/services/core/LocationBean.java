/*
 * A plain holder that a JSON parser fills by field name, so each public field must keep the
 * spelling of its key in the reply. Any field may stay null when the reply lacks that key.
 */
package com.amap.api.services.core;

import java.util.List;

/**
 * The reply of AMap's place search web API, as LocationUtil reads it: the places found, each with
 * its "lng,lat" location and its address and region names.
 */
public class LocationBean {
    public List<Poi> pois;

    public static class Poi {
        public String name;
        public String address;
        public String location;
        public String adcode;
        public String cityname;
        public String pname;
        public String adname;
    }
}
