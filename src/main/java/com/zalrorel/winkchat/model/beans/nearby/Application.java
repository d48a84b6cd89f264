/*
 * Declares no members, so its instances hold no data.
 */
package com.zalrorel.winkchat.model.beans.nearby;

public class Application {
}
