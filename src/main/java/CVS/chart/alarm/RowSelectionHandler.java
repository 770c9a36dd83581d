/*
 * Keeps the dialog's remove, edit and hits-log buttons enabled only while a table row is selected.
 */
package CVS.chart.alarm;

import CVS.alarms.RowSelectionListener;

import java.util.Objects;

class RowSelectionHandler
implements RowSelectionListener {
    final ChartAlarmsDialog dialog;

    RowSelectionHandler(ChartAlarmsDialog chartAlarmsDialog) {
        this.dialog = Objects.requireNonNull(chartAlarmsDialog);
    }

    @Override
    public void onRowSelected(int row) {
        // A row of 0 or more enables the buttons, and a negative row such as -1 for no selection
        // disables them. The null checks cover calls made before buildContent has created the
        // buttons.
        if (row >= 0) {
            if (this.dialog.removeButton != null) {
                this.dialog.removeButton.setEnabled(true);
            }
            if (this.dialog.editButton != null) {
                this.dialog.editButton.setEnabled(true);
            }
            if (this.dialog.hitsLogButton != null) {
                this.dialog.hitsLogButton.setEnabled(true);
            }
        } else {
            if (this.dialog.removeButton != null) {
                this.dialog.removeButton.setEnabled(false);
            }
            if (this.dialog.editButton != null) {
                this.dialog.editButton.setEnabled(false);
            }
            if (this.dialog.hitsLogButton != null) {
                this.dialog.hitsLogButton.setEnabled(false);
            }
        }
    }
}
