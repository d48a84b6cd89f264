// Stands in for MagicIndicator's PositionData (net.lucode.hackware, not served): where a title's content (its
// text) sits in the navigator, in pixels.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    /**
     * Only content bounds here; the library also keeps the whole title's bounds.
     */
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;
}
