package CVS.mapping.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.i18n.Messages;
import CVS.mapping.SoundsManager;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Component mouse listener for specific interaction with visual Mapping Audios
 * table.
 */
class MappingMouseHandler extends MouseListenerAdapter {

	private SortableTable table;
	private JPopupMenu popupMenu;
	private SoundsManager manager;

	/**
	 * Creates a new Mapping Mouse Handler for the specified panel.
	 * 
	 * @param panel	Root Mapping panel.
	 * @param table	Mapping table.
	 * @param manager Map sounds manager as source of data.
	 * @param handler Mapping action handler.
	 */
	public MappingMouseHandler(MappingPanel panel, 
			SortableTable table, SoundsManager manager, 
			MappingActionListener handler) {
		super();

		// The panel is only checked for null and is not kept.
		Objects.requireNonNull(panel);
		this.table = table;
		this.manager = manager;

		Font f1 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		popupMenu = new JPopupMenu();
		// Menu items reuse the panel's action commands and the shared handler, so they behave like
		// the buttons.
		JMenuItem edit = new JMenuItem(Messages.getMessage("General", "Edit mapping"));
		edit.setActionCommand(MappingPanel.editAction.getLabel());
		edit.setFont(f1);
		edit.addActionListener(handler);

		JMenuItem remove = new JMenuItem(Messages.getMessage("General", "Remove mapping"));
		remove.setActionCommand(MappingPanel.removeAction.getLabel());
		remove.setFont(f1);
		remove.addActionListener(handler);

		JMenuItem play = new JMenuItem(Messages.getMessage("General", "Play sound"));
		play.setActionCommand(MappingPanel.playAction.getLabel());
		play.setFont(f1);
		play.addActionListener(handler);

		popupMenu.add(edit);
		popupMenu.add(remove);
		popupMenu.add(play);
	}

	/**
	 * Double-click edits the selected mapping; right-click selects the row
	 * under the pointer and shows the popup menu.
	 */
	@Override
	public void handleClicked(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1) {
			if (event.getClickCount() == 2) {
				// Double-click goes straight to the manager without the selection check that the
				// action handler performs.
				manager.handleAction(MappingPanel.editAction, table);
			}
		}
		if (event.getButton() == MouseEvent.BUTTON3) {
			// The row under the pointer is selected first so the menu actions act on it. A click
			// outside any row (-1) shows no menu.
			int rowIndex = table.rowAtPoint(event.getPoint());
			if (rowIndex != -1) {
				table.setRowSelectionInterval(rowIndex, rowIndex);
				popupMenu.show(table, event.getPoint().x, event.getPoint().y);
			}
		}
	}

}
