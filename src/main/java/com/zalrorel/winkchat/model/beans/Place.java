/*
 * lat and lng are boxed Doubles, so a missing coordinate stays null rather than 0.0; unbox only
 * after a null check.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * Where a feed was posted; city is the area code.
 */
public class Place implements Serializable {
    public Double lat;
    public Double lng;
    public String city;
    public String address;
}
