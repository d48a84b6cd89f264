/*
 * city starts as an empty list, so a city's own entry has no children.
 */
package com.zalrorel.winkchat.model.beans

/**
 * A province of assets json/province.json with its cities, each a City without cities.
 */
class City {
    @JvmField var code: String? = null
    @JvmField var name: String? = null
    @JvmField var city: List<City> = ArrayList()
}
