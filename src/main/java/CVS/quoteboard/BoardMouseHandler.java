package CVS.quoteboard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handling of a board: clicks, presses and drags move the selection or the dragged row or
 * column; moving over a cell shows its quote tooltip, leaving the board hides it.
 */
class BoardMouseHandler extends MouseAdapter {

    final QuoteBoard board;

    BoardMouseHandler(QuoteBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        board.handleClick(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        board.handlePress(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        board.handleRelease(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        board.handleDrag(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        board.handleHover(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        board.hideTooltip();
    }
}
