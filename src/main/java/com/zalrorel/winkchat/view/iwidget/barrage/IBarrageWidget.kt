/*
 * Notices come in as ApplyNotificationBean objects but are removed by a user id string. An
 * implementation therefore has to be able to find a shown notice by that id.
 */
package com.zalrorel.winkchat.view.iwidget.barrage

import com.zalrorel.winkchat.model.beans.notification.ApplyNotificationBean

/**
 * A barrage (scrolling notices) view that the IM helper holds on to: match applies come in and
 * leave through it. Nothing in the app sets one yet, so YxUtil's reference stays null.
 */
interface IBarrageWidget {
    fun add(bean: ApplyNotificationBean)
    fun delete(userId: String)
    fun clearAllBarrage()
}
