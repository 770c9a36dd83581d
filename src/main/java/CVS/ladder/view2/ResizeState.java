/*
 * Per-drag values ResizeHandler sets in beginResize: start position, snapshot offset, adjusted
 * position and padding rows.
 */
package CVS.ladder.view2;

import java.util.Objects;

class ResizeState {
    int initialHeight;
    int initialRowCount;
    int currentHeight;
    int topRows;
    int bottomRows;

    ResizeState(ResizeHandler aResizeHandler) {
        Objects.requireNonNull(aResizeHandler);
    }
}
