/*
 * Shared integer codes for item types, usage states, coin-detail filters, dress-up actions and
 * goods types, plus the keyboard-state broadcast action, compiled into ConstantKt for Java
 * callers.
 */
@file:JvmName("ConstantKt")

package com.zalrorel.winkchat.utils

public const val ITEM_TYPE_RING = 1
public const val ITEM_TYPE_AVATAR_EFFECT = 2
public const val ITEM_TYPE_ENTER_ROOM_EFFECT = 3
public const val ITEM_TYPE_P2P_CHAT_BUBBLE_EFFECT = 4
public const val ITEM_TYPE_ROOM_CHAT_BUBBLE_EFFECT = 5
public const val ITEM_TYPE_ROOM_BACKGROUND_EFFECT = 6
public const val ITEM_TYPE_GIFT = 99

public const val ITEM_USING_STATE_CANUSE = 0//可使用的
public const val ITEM_USING_STATE_USING = 1 //使用中的
public const val ITEM_USING_STATE_CANNOTUSE = 2 //不可使用的

public const val COIN_DETAIL_TYPE_ALL = 0
public const val COIN_DETAIL_TYPE_DIAMOND_TO_COIN = 19

/**
 * These reuse 0, 1 and 2 with other meanings than the usage states: 0 means cancel here but
 * can-use there.
 */
const val GOODS_DRESS_UP_CANCEL = 0
const val GOODS_DRESS_UP_USE = 1
const val GOODS_DRESS_UP_CANNOT_USE = 2

const val GOODS_TYPE_ITEM = 1
const val GOODS_TYPE_EFFECT = 2
const val GOODS_TYPE_GIFT_BAG = 3
const val GOODS_TYPE_GIFT = 4

/** The broadcast of the keyboard's height, sent when it opens or closes. */
const val ACTION_KEYBOARDSTATE = "com.zalrorel.winkchat.action.KEYBOARD_STATE"
