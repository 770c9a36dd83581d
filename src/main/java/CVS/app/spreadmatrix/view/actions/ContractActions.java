package CVS.app.spreadmatrix.view.actions;

import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmManager;
import CVS.alarms.EmailNotification;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The actions a spread matrix grid offers for the contract of one cell: its details and a price
 * alarm on it, as the contract menus of the other windows do.
 */
public class ContractActions {

	private final Contract contract;

	private ContractActions(Contract contract) {
		this.contract = contract;
	}

	public static ContractActions forContract(Contract contract) {
		return new ContractActions(contract);
	}

	public Contract getContract() {
		return contract;
	}

	/**
	 * Adds one item per action to the menu; the dialogs open over the window of the invoker.
	 */
	public void populate(JPopupMenu menu, final Component invoker) {
		if (contract == null) {
			return;
		}
		JMenuItem details = new JMenuItem(Messages.getMessage("MenuItems", "Contract details"));
		details.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showDetails(invoker);
			}
		});
		menu.add(details);
		JMenuItem alarm = new JMenuItem(Messages.getMessage("General", "Add Alarm"));
		alarm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addAlarm(invoker);
			}
		});
		menu.add(alarm);
	}

	void showDetails(Component invoker) {
		try {
			Contract nc = ContractFactory.getInstance().normalize(contract);
			ContractDetailsDialog dlg = new ContractDetailsDialog(contract);
			dlg.showPopupTitled(SwingUtils2.getAncestorOfType(invoker), nc != null ? nc.getName() : Messages.getMessage("MenuItems", "Contract details"), true);
			dlg.dispose();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "spread matrix - contract details");
		}
	}

	void addAlarm(Component invoker) {
		try {
			AlarmDialog dlg = new AlarmDialog(AlarmType.PRICE_ALARM);
			dlg.applyChanges(contract);
			dlg.showPopupOnTop(SwingUtils2.getAncestorOfType(invoker), true);
			// The alarm is stored only when the user accepts the dialog.
			if (dlg.isAccepted()) {
				EmailNotification email = dlg.getAlarm();
				email.setSent(true);
				AlarmManager.getInstance().storeAlarm(email);
			}
			dlg.dispose();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "spread matrix - add alarm");
		}
	}
}
