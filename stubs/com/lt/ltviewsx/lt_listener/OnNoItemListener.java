// Stands in for LtViews' OnNoItemListener (com.lt.ltviewsx, not served). An LtAdapter tells it whether its list has items after each change.
package com.lt.ltviewsx.lt_listener;

public interface OnNoItemListener {
    void noItem();

    void haveItem();
}
