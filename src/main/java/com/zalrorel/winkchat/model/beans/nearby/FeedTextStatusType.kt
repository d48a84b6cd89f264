/*
 * Enum of four display states whose ordinals run from 0 for undef to 3 for expanded.
 */
package com.zalrorel.winkchat.model.beans.nearby

/**
 * How a feed text is shown: not measured yet, short enough to flow, or long and collapsed or
 * expanded.
 */
enum class FeedTextStatusType {
    undef, flow, collapsed, expanded
}
