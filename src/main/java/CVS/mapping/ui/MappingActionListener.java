package CVS.mapping.ui;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.mapping.SoundsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener centralizing component actions on Mapping Audios.
 */
class MappingActionListener extends LifecycleObject implements ActionListener {

	private SortableTable table;
	private SoundsManager manager;

	/**
	 * Creates a new Mapping Action Listener relying on the specified
	 * components.
	 * 
	 * @param manager
	 * @param table
	 */
	public MappingActionListener(SoundsManager manager, SortableTable table) {
		this.table = table;
		this.manager = manager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// A second release returns early.
		if (isReleased2()) {
			return;
		}

		super.release();

		// After release, actionPerformed would fail on the null table, so listeners must be
		// detached first, as MappingPanel.close does.
		table = null;
		manager = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a selected row a warning is shown instead of running the action.
		if (table.getSelectedRow() != -1) {
			// An unknown command yields a null action.
			MappingAction action = MappingAction.fromLabel(e.getActionCommand());
			manager.handleAction(action, table);
		} else {
			MessageWindow messageWindow = new MessageWindow(
					Messages.getMessage("General", "id_please_select_a_sound"), MessageWindow.warningLevel);
			messageWindow.showPopupOnTop(table, true);
			messageWindow.release();
		}
	}

}
