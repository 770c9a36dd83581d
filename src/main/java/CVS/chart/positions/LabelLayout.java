package CVS.chart.positions;

import java.util.Objects;

/**
 * Where the label of a PositionMarker goes, as its last layout left it: the anchor point, the
 * text position and width, the pads and offsets around the text, the edge of the tooltip and
 * whether the label was flipped at the top or bottom of the plot.
 */
class LabelLayout {
    int anchorX;
    int anchorY;
    int textX;
    int textY;
    int textWidth;
    int fontSize;
    int leftPad;
    int rightPad;
    int topOffset;
    int bottomOffset;
    int edgeX;
    int edgeY;
    boolean flippedTop;
    boolean flippedBottom;

    LabelLayout(PositionMarker marker) {
        // The marker is only null-checked, not kept.
        Objects.requireNonNull(marker);
    }
}
