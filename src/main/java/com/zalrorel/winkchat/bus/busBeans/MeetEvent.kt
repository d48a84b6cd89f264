/*
 * Marker event that reuses the main-home tab-changed event type without adding anything.
 */
package com.zalrorel.winkchat.bus.busBeans

class MeetEvent : MainHomeTabChangedEvent()
