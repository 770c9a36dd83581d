package CVS.contractview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A left-button click on the product grid buys, a right-button click sells; other buttons are ignored.
 */
class GridMouseListener extends MouseAdapter {

    final ProductGrid panel;

    GridMouseListener(ProductGrid panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            panel.buyOnClick(e.getPoint(), e.getClickCount());
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            panel.sellOnClick(e.getPoint(), e.getClickCount());
        }
    }
}
