package com.zalrorel.winkchat.chatRoom.wiget

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * The day and week titles of a leaderboard: text in the normal colour, or the selected colour
 * while its page is shown.
 */
class CustomPagerTitleView(context: Context) : SimplePagerTitleView(context)
