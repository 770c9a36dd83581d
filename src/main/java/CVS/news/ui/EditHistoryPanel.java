/*
 * Shows the news search history in a single-selection list inside a popup and lets the user delete
 * one entry, clear all entries, or close the popup. The list is a snapshot of the controller's
 * search combo box, copied by loadItems at construction and again after every change. Button
 * clicks and key presses arrive in onCommand as the fixed command names set up by
 * HistoryActionPopup. Each deletion goes through the controller, which edits the past-search
 * collection and saves it, and the list is then reloaded.
 */
package CVS.news.ui;

import CVS.ComponentsV2.EditableComboBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

class EditHistoryPanel extends PopupContent
{
	
	private JList list;
	private StyledScrollPane listScroll;
	public NewsSearchPanel2 controller;
	
	private HistoryActionPopup buttons;
	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	
	public EditHistoryPanel(NewsSearchPanel2 _p)
	{
		setTitle(Messages.getMessage("News", "Edit history"));

		this.controller = _p;
		createList();
		buildLayout();
	}

	/**
	 * Copies the combo's items in their current order, so list index i names the same entry as
	 * combo index i; the Delete command relies on that match. An empty combo gives an empty list.
	 */
	private void loadItems()
	{
		EditableComboBox combo = controller.getSearchCombo();
		Object[] items = new Object [ combo.getItemCount() ];
		
		for(int i=0;i<combo.getItemCount();i++)
			items[i] = combo.getItemAt(i);

		this.list.setListData(items);
	}

	private void createList()
	{
		this.list = new JList();

		this.list.setFont(font);

		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.setLayoutOrientation(JList.VERTICAL);

		this.listScroll = new StyledScrollPane(list);
		this.listScroll.setPreferredSize(new Dimension(150, 200));

		loadItems();
	}

	private void buildLayout()
	{

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(this.listScroll, BorderLayout.CENTER);

		buttons = new HistoryActionPopup(this, 5, 5, 
		Messages.getMessage("General", "Delete"),
		Messages.getMessage("General", "Delete All"),
		Messages.getMessage("General", "Cancel"));
		
		buttons.addListener(getActionListener());

		FontMetrics fm = FallbackFont.getMetrics(font);
		// Every button gets the same size: the widest of the three translated captions plus 50
		// pixels wide, and the font height plus 10 tall. With caption widths 40, 62 and 38 and a
		// font height of 15, that is 112 by 25.
		int bW = Math.max(fm.stringWidth(Messages.getMessage("General", "Delete")), 
		Math.max(fm.stringWidth(Messages.getMessage("General", "Delete All")), 
		fm.stringWidth(Messages.getMessage("General", "Cancel")))) + 50;
		int bH = fm.getHeight() + 10;

		// These keys are the command names given to addTextButton, not the translated captions.
		buttons.setControlSize("Delete", bW, bH);
		buttons.setControlSize("Delete All", bW, bH);
		buttons.setControlSize("Cancel", bW, bH);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(panel, BorderLayout.CENTER);
		p.add(buttons, BorderLayout.SOUTH);

		add(p);
	}

	
	
	@Override
	public void onCommand(String command)
	{
		// Commands are compared against the fixed names, so a translated caption never changes
		// which branch runs.
		if (command.equals("Delete"))
		{
			
			// With an empty history there is nothing to delete, and no warning is shown.
			if(list.getModel().getSize() == 0)
				return;
			
			if (list.getSelectedIndex() < 0)
			{
				MessageWindow m_sd = new MessageWindow(Messages.getMessage("News", "id_item_not_selected"));
				m_sd.setTitle(Messages.getMessage("General", "Warning"));
				m_sd.buildContent(this, true);
				return;
			}
			
			// Selecting the same index in the combo makes the list choice the combo's selected
			// item, and that item is what gets removed from the past searches.
			controller.getSearchCombo().setSelectedIndex(list.getSelectedIndex());
			controller.getPastSearches().remove(controller.getSearchCombo().getSelectedItem());
			controller.savePastSearches();
			// The list is recopied only after the controller has saved and refreshed its history.
			controller.refreshSearchHistory("");
			loadItems();
		}
		else if (command.equals("Delete All"))
		{
			
			if(list.getModel().getSize() == 0)
				return;
			
			// Clearing everything asks first; the answer is read from wasConfirmed right after
			// buildContent returns.
			ConfirmationDialog cd = new ConfirmationDialog(
				Messages.getMessage("News", "Are you sure you want to clear the search history?"), 
				"Yes", "No", null, 
				IconLoader.loadIcon("Close Modern Large"));
			cd.setFont(font);
			cd.setTitle(Messages.getMessage("News", "Clear search history"));
			cd.buildContent(this, true);

			if (cd.wasConfirmed())
			{
				// Both the combo items and the stored past searches are emptied before saving, and
				// the list then reloads as empty.
				controller.getSearchCombo().removeAllItems();
				controller.getPastSearches().clear();
				controller.savePastSearches();
				loadItems();
			}
		}
		else if (command.equals("Cancel"))
		{
			// Cancel only hides the popup; the list and the history stay as they are.
			this.setVisible(false);
		}
		else
		{
			// pass on non-action commands
			super.onCommand(command);
		}
	}
	
}
