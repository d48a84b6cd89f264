/*
 * Holds the phone_code_hash of the reply to sending a code, inside nested Result.
 */
package com.zalrorel.winkchat.model.beans;

public class SentCode {
    public static class Result {
        public String phone_code_hash;
    }
}
