package com.zalrorel.winkchat.chatRoom.bean

/**
 * The reply of v1/room/getProxyOwner; no screen reads its content.
 */
class ProxyOwnerBean
