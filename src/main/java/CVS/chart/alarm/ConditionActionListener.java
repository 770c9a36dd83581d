/*
 * Routes the editor's button ids: e-mail selection opens a modal dialog seeded with the current
 * recipients and default flag and copies both back only when confirmed, while add and remove
 * condition call the editor directly.
 */
package CVS.chart.alarm;

import CVS.alarms.EmailSelectionDialog;

import java.util.Objects;

class ConditionActionListener implements CVS.ComponentsV2.listener.StringActionListener {
	final ConditionEditor framePopup;
	
	ConditionActionListener(ConditionEditor framePopup) {
		super();
		this.framePopup = Objects.requireNonNull(framePopup);
	}


	@Override
	public void actionPerformed(String id) {
		if (id.equals("id_email_selection")) {
			EmailSelectionDialog popup = new EmailSelectionDialog(framePopup.getAlarms(), framePopup.sendEmail);
			popup.show(framePopup, true);
			if (popup.isConfirmed()) {
				framePopup.setAlarms(popup.getRecipients());
				framePopup.sendEmail = popup.isUseDefault();
			}
			// The dialog is destroyed whether it was confirmed or cancelled.
			popup.destroy();
		}else if (id.equals("id_add_condition")) {
		framePopup.addCondition(id);
		}else if (id.equals("id_remove_condition")) {
			framePopup.removeCondition(id);
		}
	
	}
}
