package com.zalrorel.winkchat.view.user

const val DATA_LIMIT = 20
const val KEY_TYPE = "key_type"
const val TYPE_DIAMOND = 0
const val TYPE_COIN = 1
