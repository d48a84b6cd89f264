package com.zalrorel.winkchat.view.msg.item

/**
 * The text of an alert bubble: its title, its subtitle and the label of its action, null for none.
 */
class Content(val title: String, val subTitle: String, val actionTxt: String?)
