/*
 * Dialog that asks for a tab name and lets the user pick which news categories the tab shows, by
 * moving entries between a sorted Available list and a Displayed list. buildLayout stacks the name
 * field, the two-list panel and the panel from createButtons. The six icon buttons send their
 * commands through onButtonAction into performAction, which moves the selected entries or steps
 * the selection. On Ok, onCommand rejects a blank name, or a name in existingNames unless it
 * equals the one set by setConfiguration. getConfiguration returns the typed name together with
 * the Displayed entries.
 */
package CVS.news.tabs;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ObservableListModel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.TextInputDialog;
import CVS.ComponentsV2.editors.IconTextField;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TabCategoryDialog extends TextInputDialog {

	private IconButton addCategoryButton;
	private IconButton removeCategoryButton;
	private IconButton selectUpAvailableButton;
	private IconButton selectUpDisplayedButton;
	private IconButton selectDownAvailableButton;
	private IconButton selectDownDisplayedButton;
	private ObservableListModel availableModel;
	private ObservableListModel displayedModel;
	private ActionValueList availableList;
	private ActionValueList displayedList;
	/**
	 * Name loaded by setConfiguration. It stays null for a new tab, so any name found in
	 * existingNames is then rejected.
	 */
	private String originalName;
	/**
	 * Names checked for duplicates on Ok. contains is called on this set, so it must be non-null
	 * whenever Ok is pressed.
	 */
	private Set existingNames;

	/**
	 * Create a new tab input dialog.
	 *
	 * @param title the dialog title.
	 * @param name  the category name field.
	 */
	public TabCategoryDialog(String title, String name, String iconName, 
	                         Set existingNames) {
		this.existingNames = existingNames;
		setTitle(title);
		// Creates the input field and both list models, which setConfiguration later fills. It
		// must therefore run before any setConfiguration call.
		buildLayout(title, name, iconName);
	}

	/**
	 * Dispose dialog objects.
	 */
	@Override
	public void dispose() {
		if (canClose()) return;

		// Releases all six buttons and both lists before the base class disposes the window.
		addCategoryButton.dispose();
		removeCategoryButton.dispose();
		selectUpAvailableButton.dispose();
		selectUpDisplayedButton.dispose();
		selectDownAvailableButton.dispose();
		selectDownDisplayedButton.dispose();
		availableModel.removeAllElements();
		displayedList.dispose();
		availableList.dispose();

		super.dispose();
	}

	/**
	 * Check for correct tab names.
	 * @param str the command.
	 */
	@Override
	protected void onCommand(String str) {
		// Only Ok is validated. Every other command goes straight to the base handler.
		if (str.equals("Ok")) {
			// Surrounding spaces are dropped, so "  News " is checked and compared as "News".
			String name = input.getText().trim();

			if (name.isEmpty()) {
				String message = Messages.getMessage("News", "id_specify_tab_name") + ".";
				MessageWindow w = new MessageWindow(message, MessageWindow.errorLevel);
				w.showMessage(this, Messages.getMessage("General", "Renaming Error"), true);
				// The error window is disposed once showMessage returns. Returning here skips
				// super.onCommand, so the dialog stays open for correction.
				w.dispose();
				return;
			}

			// A rename did not use a tab name that already exists.
			if ((originalName == null || !originalName.equals(name)) && existingNames.contains(name)) {
				// Reached only when the name differs from originalName and is already taken.
				// Renaming "Markets" to "Markets" passes, but renaming it to "Bonds" fails if
				// "Bonds" is in existingNames. The map supplies the tabName value for the message
				// text.
				HashMap map = new HashMap(1);
				map.put("tabName", name);
				String message = Messages.getMessage("General", "id_tab_exists", map);
				MessageWindow w = new MessageWindow(message, MessageWindow.errorLevel);
				w.showMessage(this, Messages.getMessage("General", "Renaming Error"), true);
				w.dispose();
				return;
			}
		}
		// Ok with a valid name reaches the base handler here, as every other command does.
		super.onCommand(str);
	}

	/**
	 * Create the layout for the card configuration dialog.
	 */
	private void buildLayout(String title, String name, String iconName) {
		// Replaces the inherited input field with one showing the given icon. onCommand and
		// setConfiguration read and write this field.
		input = new IconTextField("", IconLoader.loadIcon(iconName));
		input.setFont(getFont());

		// Focus the category name input component.
		SwingUtils.invokeLater(() -> {
			input.requestFocusInWindow();
		});

		JLabel caption = new JLabel(name + ": ");
		caption.setFont(getFont());

		ComponentPanel panel1 = new TransparentPanel();
		panel1.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 0, 5, 0);
		// Single column with weightx 1 and horizontal fill, so the caption and the field stretch
		// to the dialog width.
		c.gridx = 0;

		panel1.add(caption, c);
		// The 15 px bottom inset separates the name field from the category lists below.
		c.insets = new Insets(0, 0, 15, 0);
		panel1.add(input, c);

		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));

		// Name field at the top, the category lists in the CENTER taking the spare space, and
		// createButtons' panel at the bottom.
		add(panel1, BorderLayout.NORTH);
		add(createListsPanel(), BorderLayout.CENTER);
		add(createButtons(), BorderLayout.SOUTH);
		// 40 px margin on top and 15 px on the other three sides.
		setBorder(BorderFactory.createEmptyBorder(40, 15, 15, 15));
	}

	/**
	 * Create the panel with the available and displayed category lists.
	 */
	private JPanel createListsPanel() {
		JPanel panel = new TransparentPanel();
		Font font = getFont();

		//Build Available list model and Displayed list model.
		availableList = new ActionValueList("");
		// Copies every news category from ExchangesData into a new list and sorts it with Sorter,
		// so Available starts ordered. Displayed starts empty until setConfiguration fills it.
		ObjectListView allNewsCategories = ExchangesData.getInstance().getNewsCategories();
		ObjectList list = new ObjectList();
		allNewsCategories.forEach(v -> list.add(v));
		Sorter.sort(list);
		availableModel = new ObservableListModel();
		availableModel.addAll(list.getView());
		availableList.setModel(availableModel);
		availableList.setVisibleRowCount(10);

		JScrollPane availableScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		availableScrollPane.setViewportView(availableList);
		availableList.setFont(font);

		JScrollPane displayedScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		displayedList = new ActionValueList("");
		displayedList.setVisibleRowCount(10);
		displayedScrollPane.setViewportView(displayedList);
		displayedList.setFont(font);
		displayedModel = new ObservableListModel();
		displayedList.setModel(displayedModel);

		// One width derived from the font size through SwingUtils2.linearScale with 150 and 300,
		// applied to both lists so they line up.
		int listWidth = (int) SwingUtils2.linearScale(150, 300, getFont().getSize());
		displayedList.setFixedCellWidth(listWidth);
		availableList.setFixedCellWidth(listWidth);

		JLabel captionAvailable = new JLabel("Available");
		JLabel captionDisplayed = new JLabel("Displayed");
		captionAvailable.setFont(font);
		captionDisplayed.setFont(font);

		// Create the up arrow and down arrow button components.
		addCategoryButton = new IconButton("ADD CATEGORY", IconLoader.loadIcon(">"));
		removeCategoryButton = new IconButton("REMOVE CATEGORY",
				IconLoader.loadIcon("<"));
		selectUpAvailableButton = new IconButton("SELECT UP AVAILABLE",
				IconLoader.loadIcon("^"));
		selectUpDisplayedButton = new IconButton("SELECT UP DISPLAYED",
				IconLoader.loadIcon("^"));
		selectDownAvailableButton = new IconButton("SELECT DOWN AVAILABLE",
				IconLoader.loadIcon("v"));
		selectDownDisplayedButton = new IconButton("SELECT DOWN DISPLAYED",
				IconLoader.loadIcon("v"));
		addCategoryButton.setActionCallback(this::onButtonAction);
		removeCategoryButton.setActionCallback(this::onButtonAction);
		selectDownDisplayedButton.setActionCallback(this::onButtonAction);
		selectDownAvailableButton.setActionCallback(this::onButtonAction);
		selectUpDisplayedButton.setActionCallback(this::onButtonAction);
		selectUpAvailableButton.setActionCallback(this::onButtonAction);

		// Selects the first row of each list after the current event has been handled.
		SwingUtils.invokeLater(() -> {
			displayedList.setSelectedIndex(0);
			availableList.setSelectedIndex(0);
		});

	    // Six-column grid. Available spans columns 0-1, the > and < buttons sit in columns 2 and
	    // 3, and Displayed spans columns 4-5. Rows hold the title, the captions, the lists and the
	    // step buttons.
	    panel.setLayout(new GridBagLayout());
		GridBagConstraints c1 = new GridBagConstraints();
		String tabCategoriesStr = Messages.getMessage("News", "id_group_categories") + ":";
		JLabel tabCaption = new JLabel(tabCategoriesStr);
		tabCaption.setFont(font);
		// The title spans all six columns.
		c1.gridwidth = 6;
		c1.insets = new Insets(0, 0, 12, 0);
		c1.weightx = 1;
		c1.anchor = GridBagConstraints.WEST;
		panel.add(tabCaption, c1);

		c1.anchor = GridBagConstraints.CENTER;
		c1.gridwidth = 2;
		c1.gridy = 1;
		c1.insets = new Insets(0, 0, 3, 0);
		// First row of the second panel.
		panel.add(captionAvailable, c1);
		c1.gridx = 4;
		panel.add(captionDisplayed, c1);

		// Second row of the second panel.
		c1.gridy = 2;
		// Only the list row gets vertical weight, so extra height goes to the two lists.
		c1.weighty = 1;
		c1.fill = GridBagConstraints.BOTH;
		c1.insets = new Insets(0, 0, 5, 5);
		c1.gridx = 0;
		panel.add(availableScrollPane, c1);
		// The move buttons keep their natural size. The 30 px right inset spaces > away from <.
		c1.weighty = 0;
		c1.fill = GridBagConstraints.NONE;
		c1.gridx = 2;
		c1.insets = new Insets(0, 0, 15, 30);
		c1.gridwidth = 1;
		panel.add(addCategoryButton, c1);
		c1.insets = new Insets(0, 0, 15, 5);
		c1.gridx = 3;
		panel.add(removeCategoryButton, c1);
		// Weight and fill are restored for the Displayed scroll pane.
		c1.weighty = 1;
		c1.gridwidth = 2;
		c1.fill = GridBagConstraints.BOTH;
		c1.insets = new Insets(0, 0, 5, 0);
		c1.gridx = 4;
		panel.add(displayedScrollPane, c1);

		// Third row of the second panel.
		c1.gridy = 3;
		c1.fill = GridBagConstraints.NONE;
		c1.gridwidth = 1;
		// Up and down buttons sit under each list, one per column.
		c1.gridx = 0;
		c1.insets = new Insets(0, 0, 15, 0);
		panel.add(selectUpAvailableButton, c1);
		c1.gridx = 1;
		panel.add(selectDownAvailableButton, c1);
		c1.gridx = 4;
		panel.add(selectUpDisplayedButton, c1);
		c1.gridx = 5;
		panel.add(selectDownDisplayedButton, c1);

		return panel;
	}

	/**
	 * Called when a button has been pressed.
	 *
	 * @param str the button's action command.
	 */
	private void onButtonAction(String str) {
		// A failure in any command is reported rather than propagated out of the button callback.
		try {
			performAction(str);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "InputWindow.buttonActionPerformed() - " + str);
		}
	}

	/**
	 * Process a button action command.
	 *
	 * @param str the button's action command.
	 */
	private void performAction(String str) {
		switch (str) {
			case "ADD CATEGORY":
				// Values are read for every selected index before anything is removed, since each
				// removal shifts the rows after it.
				int[] is = availableList.getSelectedIndices();
				if (is == null || is.length == 0) return;

				ObjectList movedValues = new ObjectList();
				for (int idx : is) {
					movedValues.add((String) availableModel.getElementAt(idx));
				}
				// The selected entries are added to Displayed in selection order, then each one is
				// removed from Available by value.
				displayedModel.addAll(movedValues.getView());
				movedValues.forEach(v -> availableModel.removeElement(v));

				// Reselects at the last selected index, which now holds the following entry.
				// Selecting rows 2 and 5 of 8 leaves 6 rows, so 5 is kept. Selecting row 7 of 8
				// leaves 7 rows, so 7 falls back to 0.
				int selIdx = is[is.length - 1];
				selIdx = selIdx < availableModel.getSize() && selIdx > 0 ?  selIdx : 0;
				// Nothing is selected once Available is empty.
				if (availableModel.getSize() > 0) {
					int finalSelIdx = selIdx;
					SwingUtils.invokeLater(() -> {
						availableList.setSelectedIndex(finalSelIdx);
						availableList.ensureIndexIsVisible(finalSelIdx);
					});
				}
				break;
			case "REMOVE CATEGORY":
				is = displayedList.getSelectedIndices();
				if (is == null || is.length == 0) return;

				movedValues = new ObjectList();
				for (int idx : is) {
					movedValues.add((String) displayedModel.getElementAt(idx));
				}
				// Entries go back into Available through addAll, without the sort done in
				// createListsPanel.
				availableModel.addAll(movedValues.getView());
				movedValues.forEach(v -> displayedModel.removeElement(v));

				// Here the index must be below size - 1. Removing rows 1 and 3 of 6 leaves 4 rows,
				// and 3 < 3 fails, so the selection goes to 0. Removing row 2 of 6 keeps index 2.
				selIdx = is[is.length - 1];
				selIdx = selIdx < displayedModel.getSize() - 1 && selIdx > 0 ?  selIdx : 0;
				if (displayedModel.getSize() > 0) {
					int finalSelIdx = selIdx;
					SwingUtils.invokeLater(() -> {
						displayedList.setSelectedIndex(finalSelIdx);
						displayedList.ensureIndexIsVisible(finalSelIdx);
					});
				}
				break;
			case "SELECT UP AVAILABLE":
				// Moves the single selection up one row. At row 0, or with no selection (-1),
				// nothing changes.
				selIdx = availableList.getSelectedIndex();
				if (selIdx > 0) {
					availableList.setSelectedIndex(--selIdx);
				}
				break;
			case "SELECT UP DISPLAYED":
				selIdx = displayedList.getSelectedIndex();
				if (selIdx > 0) {
					displayedList.setSelectedIndex(--selIdx);
				}
				break;
			case "SELECT DOWN DISPLAYED":
				selIdx = displayedList.getSelectedIndex();
				// Stops at the last row. With no selection, -1 becomes 0 and the first row is
				// selected, unless the list is empty.
				if (selIdx < displayedModel.getSize() - 1) {
					displayedList.setSelectedIndex(++selIdx);
				}
				break;
			case "SELECT DOWN AVAILABLE":
				selIdx = availableList.getSelectedIndex();
				if (selIdx < availableModel.getSize() - 1) {
					availableList.setSelectedIndex(++selIdx);
				}
				break;
			// Unknown commands are ignored.
			default:
				break;
		}
	}

	/**
	 * Retrieve the configuration from the dialog in the rename action.
	 *
	 * @return the configuration of the settings provided in the rename action.
	 */
	public TabConfiguration getConfiguration() {
		// Pairs the name from getInput with the Displayed entries in their list order.
		return new TabConfiguration(getInput(), displayedModel.getItems());
	}

	/**
	 * Set the configuration for the rename action.
	 *
	 * @param configuration the configuration object to set.
	 */
	public void setConfiguration(TabConfiguration configuration) {
	    // Store original name to use for comparison after user tries to rename.
		originalName = configuration.getName();
		// Fills the field created by buildLayout, so this must be called after construction.
		input.setText(originalName);

		ObjectListView displayedView = configuration.getCategories();
		// The tab's categories are added to whatever Displayed already holds.
		displayedModel.addAll(displayedView);

		ObjectListView availableView = availableModel.getItems();
		// This local list hides the availableList field. this.availableList below refers to the
		// on-screen list.
		ObjectList availableList = new ObjectList();
		availableList.addAll(availableView);
		// Removes every displayed category from the Available copy so that no category appears in
		// both lists. Available A,B,C with B displayed becomes A,C.
		displayedView.forEach(us -> availableList.remove(us));
		// The field and the list's model are replaced together, so performAction keeps working on
		// the same model the list shows.
		availableModel = new ObservableListModel(availableList.getView());
		this.availableList.setModel(availableModel);
	}
}
