package com.zalrorel.winkchat.model.beans

/**
 * Socket push -303, posted on RxBus2 as it came.
 */
class AwardMsg
