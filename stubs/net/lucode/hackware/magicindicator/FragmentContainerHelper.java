// Stands in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware, not served), for its one static
// helper that indicators call.
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class FragmentContainerHelper {
    private FragmentContainerHelper() {
    }

    /**
     * The position data of the title at index; past either end, a title of the same size as the one at that
     * end, placed next to it, so an indicator can move off the last (or before the first) title.
     */
    public static PositionData getImitativePositionData(List<PositionData> positionDataList, int index) {
        if (index >= 0 && index < positionDataList.size()) {
            return positionDataList.get(index);
        }
        PositionData end = index < 0 ? positionDataList.get(0) : positionDataList.get(positionDataList.size() - 1);
        int steps = index < 0 ? index : index - positionDataList.size() + 1;
        // Moves the title by its content width and sets only the content edges, unlike the
        // library, which moves it by the title's full width and sets the outer edges as well.
        int offset = steps * (end.mContentRight - end.mContentLeft);
        PositionData result = new PositionData();
        result.mContentLeft = end.mContentLeft + offset;
        result.mContentRight = end.mContentRight + offset;
        result.mContentTop = end.mContentTop;
        result.mContentBottom = end.mContentBottom;
        return result;
    }
}
