/*
 * Declares no members, so an instance carries no data.
 */
package com.zalrorel.winkchat.model.beans.wapper;

public class DeleteMomentWarpper {
}
