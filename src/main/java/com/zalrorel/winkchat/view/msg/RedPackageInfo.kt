package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.PickedRedpacket

/**
 * What v1/account/getRedpacket answers for a red packet in the chat: the same packet as PickedRedpacket.
 */
typealias RedPackageInfo = PickedRedpacket
