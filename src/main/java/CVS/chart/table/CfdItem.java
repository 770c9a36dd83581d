package CVS.chart.table;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Listens to the indicator check boxes: a change shows or hides that indicator's columns, and
 * Enter or Escape in a box closes the dialog as its Close button does.
 */
class CfdItem implements CheckListener, StartStopListener {
    final TabularDataDialog dialog;

    CfdItem(TabularDataDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        dialog.setIndicatorChecked(name, checked);
    }

    @Override
    public void onStart() {
        dialog.handleAction("Close");
    }

    @Override
    public void onStop() {
        dialog.handleAction("Close");
    }
}
