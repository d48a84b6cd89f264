/*
 * Serializable profile tag, so it can be written out inside a serialized User; getWord returns
 * word.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * A profile tag.
 */
public class Tag implements Serializable {
    public long id;
    public String word;

    public String getWord() {
        return word;
    }
}
