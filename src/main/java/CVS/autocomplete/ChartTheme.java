package CVS.autocomplete;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler of the symbol toolbar's operator buttons: a press closes an open help popup.
 */
class ChartTheme extends MouseListenerAdapter {

    final SymbolToolbar toolbar;

    ChartTheme(SymbolToolbar toolbar) {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void handlePressed(MouseEvent e) {
        toolbar.onMousePressed(e);
    }

}
