package CVS.chart.export;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the tabular data dialog's buttons to the dialog.
 */
class TabularActionListener implements StringActionListener {

    final TabularDataDialog dialog;

    TabularActionListener(final TabularDataDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final String command) {
        dialog.handleAction(command);
    }
}
