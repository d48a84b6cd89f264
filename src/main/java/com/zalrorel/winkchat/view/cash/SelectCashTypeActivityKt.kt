/*
 * Extra keys under which the picked card's bank, id and number are returned.
 */
package com.zalrorel.winkchat.view.cash

const val KEY_BANK_NAME = "bank_name"

const val KEY_BANK_ID = "bank_id"

const val KEY_BANK_NO = "bank_card_no"
