/*
 * Names the five admin actions whose outcome a listener reports.
 */
package com.zalrorel.winkchat.view.audio.room.model

/**
 * The admin action whose result HandlerUserListener reports.
 */
enum class HandlerUserType {
    host_add, host_remove, mute_add, mute_remove, kill_user
}
