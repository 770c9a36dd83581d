/*
 * Mirrors a string flag onto the owner dialog's limit controls. A value that Boolean.valueOf reads
 * as true ("true" in any letter case) clears the limit check box and disables the spinner. Any
 * other value, null included, checks the box and enables the spinner.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Disables the limit controls when the value is "true" and enables them otherwise.
 */
public class CheckStateListener implements StringActionListener {
    final NewChartDialog owner;

    public CheckStateListener(NewChartDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

     public void actionPerformed(String value) {
        if (Boolean.valueOf(value).booleanValue()) {
            owner.limitCheckBox.setSelected(false);
            owner.limitSpinner.setEnabled(false);
        } else {
            owner.limitCheckBox.setSelected(true);
            owner.limitSpinner.setEnabled(true);
        }
    }
}
