package com.zalrorel.winkchat.module.nearby

import com.zalrorel.winkchat.model.http.INetObserver

/**
 * Owner of the hot-user requests, which no screen keeps: they run until they end.
 */
val RecommendUsersObserver: INetObserver = INetObserver.NoNetObserver.getInstance()
