package CVS.chart.table;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the commands of the dialog's buttons and of its Escape key to the dialog.
 */
class OffsetContingency implements StringActionListener {
    final TabularDataDialog dialog;

    OffsetContingency(TabularDataDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String command) {
        dialog.handleAction(command);
    }
}
