package CVS.options.allmonths;

import java.awt.Graphics;
import java.util.Objects;

/**
 * Vertical line shown while a column edge is dragged; dragStartX is set on press and dragX on each
 * accepted drag.
 */
class ColumnResizeHandle {

    /**
     * Used to move the column resize handle.
     */
    int dragStartX;

    /**
     * Candidate drop point.
     */
    int dragX;

    /**
     * Column
     */
    final OptionColumn column;

    /**
     * Constructor
     *
     * @param newColumn Column to be on
     */
    ColumnResizeHandle(OptionColumn newColumn) {
        super();
        Objects.requireNonNull(newColumn);
        column = newColumn;
    }

    /**
     * Renders the handle
     *
     * @param graphics Graphic context
     */
    public void paint(Graphics graphics) {
        graphics.setColor(ChartColors.borderColor);

        // Height covers the shown fields plus three lines, e.g. 4 fields and 15-pixel lines give
        // 105.
        int height = column.fontInfo.getLineHeight() * (column.settings.countShownFields() + 3);

        graphics.drawLine(dragX, column.getCellBounds().y, dragX, column.getCellBounds().y + height);
    }

}
