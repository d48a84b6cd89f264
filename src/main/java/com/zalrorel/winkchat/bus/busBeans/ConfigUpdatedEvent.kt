package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted after a new server configuration was saved.
 */
class ConfigUpdatedEvent
