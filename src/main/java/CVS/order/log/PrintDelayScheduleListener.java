/*
 * Keeps the delay and schedule checkboxes mutually exclusive. Each click sets the other box to the
 * opposite state, enables only the matching input field, and writes both properties. For example,
 * checking Delay sets Delay true and Schedule false, and enables only the delay field. Unchecking
 * Delay instead switches Schedule on, so after any click exactly one mode is active.
 */
package CVS.order.log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the Actions performed on the Delay/Schedule check Boxes.
 */
class PrintDelayScheduleListener implements ActionListener
{
    final OrderActivityLogPanel owner;

	PrintDelayScheduleListener(OrderActivityLogPanel owner)
	{
        this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		// The source is compared with the panel's own checkbox fields. Events from any other
		// source change nothing.
		if(e.getSource().equals(owner.delayCheckBox)) {
			
			boolean selected = owner.delayCheckBox.isSelected();
			owner.scheduleCheckBox.setSelected(!selected);
			owner.delayField.setEnabled(selected);
			owner.scheduleTimeField.setEnabled(!selected);
			// update the related delay and schedule properties also
			owner.settingsModel.getProperty("Delay (sec)").setValue(!selected?Boolean.FALSE:Boolean.TRUE);
			owner.settingsModel.getProperty("Schedule").setValue(selected?Boolean.FALSE:Boolean.TRUE);

		} else if(e.getSource().equals(owner.scheduleCheckBox)) {
			boolean selected = owner.scheduleCheckBox.isSelected();
			owner.delayCheckBox.setSelected(!selected);
			owner.delayField.setEnabled(!selected);
			owner.scheduleTimeField.setEnabled(selected);
			owner.settingsModel.getProperty("Delay (sec)").setValue(selected?Boolean.FALSE:Boolean.TRUE);
			owner.settingsModel.getProperty("Schedule").setValue(!selected?Boolean.FALSE:Boolean.TRUE);

		}
	}
}
