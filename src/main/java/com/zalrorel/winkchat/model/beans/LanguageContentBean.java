package com.zalrorel.winkchat.model.beans;

import java.util.HashMap;

/**
 * A language packet: the texts of a language by the names of the app's strings, in groups or not.
 */
public class LanguageContentBean extends HashMap<String, Object> {
}
