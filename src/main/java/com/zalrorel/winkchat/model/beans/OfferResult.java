/*
 * Declares a type with no fields or methods, so it carries no data.
 */
package com.zalrorel.winkchat.model.beans;

public class OfferResult {
}
