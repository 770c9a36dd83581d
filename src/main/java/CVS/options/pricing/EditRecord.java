/*
 * Holds the volatility edit for one option: its state plus either an edited value or an edited
 * percent, never both. Each setter replaces the state and sets the other number to NaN. All access
 * is synchronized, and the state stays null until the first set.
 */
package CVS.options.pricing;

class EditRecord {
    private EditState state = null;
    private double editedValue = Double.NaN;
    private double editedPercent = Double.NaN;

    public EditRecord() {
    }

    public synchronized EditState getState() {
        return state;
    }

    public synchronized void setEditedValue(double value, boolean computed) {
        state = computed ? EditState.COMPUTED_VALUE : EditState.EDITED_VALUE;
        editedValue = value;
        editedPercent = Double.NaN;
    }

    public synchronized double getEditedPercent() {
        return editedPercent;
    }

    public synchronized void setEditedPercent(double percent) {
        state = EditState.EDITED_PERCENT;
        editedPercent = percent;
        editedValue = Double.NaN;
    }
}
