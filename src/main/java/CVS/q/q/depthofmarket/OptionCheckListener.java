/*
 * Reacts to checkbox changes in a DomPreferencesPane and keeps dependent editors, labels and
 * settings properties in step with the option just toggled. Each branch handles one option id.
 * Some branches only enable or disable related editors, while others also write the new state into
 * a settings property. "Override Default Quantity" and "Override Default Account" also clear a
 * dependent property when they are unchecked, and ids that match no branch are ignored.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.Property;

import java.util.Objects;

class OptionCheckListener implements CheckListener {
	final DomPreferencesPane pane;

	OptionCheckListener(DomPreferencesPane pane) {
		Objects.requireNonNull(pane);
		this.pane = pane;
	}
    @Override
    public void checkPerformed(String id, boolean isChecked) {
        // The icon gap and icon choice editors are usable only while icons are on.
        if (id == "Use Icons") {
            pane.model.getEditor("Icon Buttons Gap").setEnabled(isChecked);
            pane.model.getEditor("Buttons' Icons").setEnabled(isChecked);
        } else if (id == "Remove gaps in Bid/Ask") {
            // The stored fill flag is the inverse of the checkbox: checking "Remove gaps" stores
            // false for "Fill gaps in Bid/Ask" and disables the gap limit editor and its label.
            pane.model.getSettings().getProperty("Fill gaps in Bid/Ask").setValue(Boolean.valueOf(!isChecked));
            pane.model.getEditor("Limit gaps in Bid/Ask").setEnabled(!isChecked);
            pane.limitGapsLabel.setEnabled(!isChecked);
        } else if (id == "Override Default Quantity") {
            // need to disable/enable the element in the properties/preferences
            // that relates to this one.
            pane.overrideQuantityField.setEnabled(isChecked);
            // Unchecking also forces the click-on-Pos option to false, so it does not stay on
            // while disabled.
            Property p = pane.model.getSettings().getProperty("Temporarily set quantity by clicking on Pos");
            p.setDisabled(!isChecked);
            if (!isChecked)
                p.setValue(Boolean.FALSE);
        } else if (id == "Override Default Account") {
            // need to disable/enable the element in the properties/preferences
            // that relates to this one.
            pane.model.getSettings().getProperty("Override Default Account").setValue(Boolean.valueOf(isChecked));
            pane.useSameAccountBox.setEnabled(isChecked);
            if (!isChecked) {
                // Unchecking the override also clears the same-account option, while checking
                // leaves that option as it was.
                pane.model.getSettings().getProperty("id_use_same_account").setValue(Boolean.valueOf(isChecked));
            }
        } else if (id.equals("id_use_same_account")) {
    		pane.model.getSettings().getProperty("id_use_same_account").setValue(Boolean.valueOf(isChecked));
        } else if (id == "Show Volume Column") {
            pane.model.getEditor("Volume Level Color").setEnabled(isChecked);
            pane.model.getEditor("Show Volume Number").setEnabled(isChecked);
        } else if (id == "Show Trades Column") {
            pane.model.getEditor("Trade Level Color").setEnabled(isChecked);
            pane.model.getEditor("Show Trades Number").setEnabled(isChecked);
        } else if (id == "Should limit displayed depth") {
            // Uses the value stored in the property, not isChecked.
            boolean checked = ((Boolean)pane.model.getSettings().getProperty("Should limit displayed depth").getValue()).booleanValue();
            pane.model.setDepthLimitEnabled(checked);
        }
    }
}
