/*
 * Decides whether a mouse press on a board may start a drag: only a left-button press inside a
 * cell that holds an instrument qualifies.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.dnd.DragGestureHandler;

import java.awt.event.MouseEvent;
import java.util.Objects;

class CellClickHandler extends DragGestureHandler {

    final QuoteBoard board;

    CellClickHandler(QuoteBoard quoteboard) {
        Objects.requireNonNull(quoteboard);
        board = quoteboard;
    }

    @Override
    protected boolean canStartDrag(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() != MouseEvent.BUTTON1) {
            return false;
        } else {
            CellPosition cellPosition = board.cellAtPoint(mouseEvent.getPoint());
            OptionCell optionCell = board.cellAt(cellPosition.row, cellPosition.column);
            // Stored on every left press, before the drag test, so the board keeps the last
            // pressed position even when no drag starts.
            board.cellPosition = cellPosition;
            if (optionCell != null && optionCell.getInstrument() != null) return optionCell.isPointInCell(mouseEvent.getX(), mouseEvent.getY());
            return false;
        }
    }
}
