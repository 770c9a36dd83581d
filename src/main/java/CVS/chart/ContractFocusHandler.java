/*
 * Reacts to the overlay dialog's contract field. Typing and actions ask the dialog to re-evaluate
 * the contract. Losing focus picks a synchronization radio by comparing the contract's year with
 * baseDate, which is fixed at construction.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.util.CalendarClock;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Objects;

class ContractFocusHandler implements StringActionListener, FocusListener, KeyListener {

    private int baseDate;
    final NewOverlayChartDialog dialog;

    ContractFocusHandler(final NewOverlayChartDialog dialog, final Contract defaultContract) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
        // Reads the current year from the shared server calendar and stores the calendar back;
        // that year is used only when the default contract has no settings.
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.getField(Calendar.YEAR);
        CalendarClock.setServerCalendar(calendar);
        // Without a default contract baseDate stays 0, so only a negative contract year would
        // choose week matching.
        if (defaultContract != null) {
            baseDate = (defaultContract.getSettings() == null) ? currentYear : defaultContract.getSettings().getYear();
        }
    }

    // Contracts dated before the base date are matched by weeks, others use the primary timescale.
    @Override
    public void focusLost(FocusEvent ie) {
        Contract oc = dialog.contractField.getContract();
        if (oc == null) {
            return;
        }
        // Contracts without settings also take the timestamp option, and an empty field changes no
        // radio.
        if (oc.getSettings() != null) {
            if (oc.getSettings().getYear() < baseDate) {
                dialog.matchByWeeksCheck.setSelected(true);
            } else {
                dialog.synchronizeTimestampsCheck.setSelected(true);
            }
        } else {
            dialog.synchronizeTimestampsCheck.setSelected(true);
        }
    }

    @Override
    public void focusGained(FocusEvent ie) {
    }

    @Override
    public void actionPerformed(String s){
        dialog.onContractChanged();
    }

    @Override
    public void keyPressed(final KeyEvent e ) {
    }

    @Override
    public void keyReleased(final KeyEvent e ) {
    }

    @Override
    public void keyTyped(final KeyEvent e) {
        dialog.onContractChanged();
    }

}
