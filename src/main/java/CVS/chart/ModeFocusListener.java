/*
 * When its field loses focus, ticks one of two synchronisation check boxes on the owner dialog. It
 * decides by comparing a year from the currently chosen contract with a threshold year fixed at
 * construction. Both years come from a contract's settings, falling back to the current year on
 * the server calendar when no contract or settings are found. A formula instrument is replaced by
 * the first of its ordered legs before its settings are read.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.util.CalendarClock;
import CVS.G.expression.Expression2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Objects;

class ModeFocusListener implements FocusListener {
    ModeFocusListener(final OverlaySpreadChartDialog2 parent, final Expression2 expression) {
        Objects.requireNonNull(parent);
        this.owner = parent;

        int defaultHours = computeTimeStamp();

        if (expression == null) {
            threshold = defaultHours;
        } else {
            // Only the first name in the expression is looked up; if it is null, threshold keeps
            // its default of 0.
            String nodeName = (String) expression.copyNames().firstElement();
            if (nodeName != null) {
                ContractFactory cf = ContractFactory.getInstance();
                Contract cont = cf.findContract(nodeName);
                threshold = cont == null || cont.getSettings() == null ? defaultHours : cont.getSettings().getYear();
            }
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        Contract cont;
        ContractFactory cf = ContractFactory.getInstance();
        int defaultHours = computeTimeStamp();
        // With the Formula property on, the contract named by the Advanced Formula text is used;
        // otherwise the first non-null of legs 1, 2 and 3 is used.
        if (((Boolean) owner.parameters.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
            cont = cf.findContract((String) owner.parameters.getProperty("Advanced Formula").getValue());

            if (cont != null) {
                if (cf.isFormula(cont)) {
                    cont = (Contract) ((FormulaInstrument) cont).getOrderedLegs().first();
                }
                defaultHours = cont.getSettings() == null ? defaultHours : cont.getSettings().getYear();
            }
        } else {
            Contract cont0 = null;
            Contract c0 = owner.leg1Contract();
            Contract c1 = owner.leg2Contract();
            Contract c2 = owner.leg3Contract();

            if (c0 != null) {
                if (cf.isFormula(c0)) {
                    cont0 = (Contract) ((FormulaInstrument) c0).getOrderedLegs().first();
                } else {
                    cont0 = c0;
                }
            } else if (c1 != null) {
                if (cf.isFormula(c1)) {
                    cont0 = (Contract) ((FormulaInstrument) c1).getOrderedLegs().first();
                } else {
                    cont0 = c1;
                }
            } else if (c2 != null) {
                if (cf.isFormula(c2)) {
                    cont0 = (Contract) ((FormulaInstrument) c2).getOrderedLegs().first();
                } else {
                    cont0 = c2;
                }
            }

            if (cont0 != null) {
                defaultHours = cont0.getSettings() == null ? defaultHours : cont0.getSettings().getYear();
            }
        }
        // With a threshold one year above the chosen contract's year, the weeks box is ticked;
        // equal or later years tick the time stamp box.
        if (defaultHours < threshold) {
            owner.matchByWeeksBox.setSelected(true); // Match By Weeks Mode
        } else {
            owner.synchronizeTimestampsBox.setSelected(true); // Synchronize Time Stamp Mode
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // ignore
    }

    private int computeTimeStamp() {
        // Sets the shared server calendar to now, reads its YEAR field and stores the calendar
        // back, returning that year.
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        int defaultHours = cal.getField(Calendar.YEAR);
        CalendarClock.setServerCalendar(cal);

        return defaultHours;
    }

    final OverlaySpreadChartDialog2 owner;
    private int threshold;
}
