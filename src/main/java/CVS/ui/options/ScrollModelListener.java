package CVS.ui.options;

import java.util.Objects;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shared by the three vertical scroll models of a view: a change in any of them is copied to the
 * other two.
 */
class ScrollModelListener implements ChangeListener {
    final OptionsView view;

    ScrollModelListener(OptionsView view) {
        this.view = Objects.requireNonNull(view);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        view.onScrollModelChanged((BoundedRangeModel) e.getSource());
    }
}
