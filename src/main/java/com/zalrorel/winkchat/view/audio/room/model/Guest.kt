/*
 * Holds a guest account's id and token, both empty strings until filled.
 */
package com.zalrorel.winkchat.view.audio.room.model

/**
 * A guest NIM account the server allots to a user who is not logged in.
 */
class Guest {
    var id: String = ""
    var token: String = ""
}
