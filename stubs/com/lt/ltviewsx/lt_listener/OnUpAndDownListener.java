// Stands in for LtViews' OnUpAndDownListener (com.lt.ltviewsx, not served). LTRecyclerView calls up() when the list reaches its end and more can load, down() on a pull (or programmatic) refresh.
package com.lt.ltviewsx.lt_listener;

public interface OnUpAndDownListener {
    void up();

    void down();
}
