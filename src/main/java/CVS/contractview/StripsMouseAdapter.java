package CVS.contractview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A left-button click on the strips table buys, a right-button click sells; other buttons are
 * ignored.
 */
class StripsMouseAdapter extends MouseAdapter {

    final StripsGrid grid;

    StripsMouseAdapter(StripsGrid grid) {
        super();
        this.grid = Objects.requireNonNull(grid);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            grid.handleClick(e.getPoint(), e.getClickCount());
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            grid.handleDoubleClick(e.getPoint(), e.getClickCount());
        }
    }
}
