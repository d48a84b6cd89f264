/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.zalrorel.winkchat.model.beans.tod;

public class TodQuestion {
}
