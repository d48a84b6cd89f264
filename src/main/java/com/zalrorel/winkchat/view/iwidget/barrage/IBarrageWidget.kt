package com.zalrorel.winkchat.view.iwidget.barrage

/**
 * A barrage (scrolling comments) view that the IM helper can hold on to. The app only stores it.
 */
interface IBarrageWidget
