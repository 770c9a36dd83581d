/*
 * Shows the manager's working list of give-up items in a single-selection list with New, Edit,
 * Delete and four move buttons, turning each button command into a call on GiveUpManager. Every
 * change goes through the manager first; the panel then reloads its list from a copy of the
 * manager's items and updates which buttons are enabled. A dialog's result is validated by the
 * manager before it enters the list or overwrites the item being edited. cleanUp unhooks the
 * listeners and drops the panel's references.
 */
package CVS.clearing.firms;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

class GiveUpPanel extends ComponentPanel implements StringActionListener {
	
	private BevelButton dbTopButton;
	private BevelButton topButton;
	private BevelButton dbBottomButton;
	private BevelButton bottomButton;
	private JList itemList;
	private ItemClickListener clickListener;
	private BevelButton newButton;
	private BevelButton editButton;
	private BevelButton deleteButton;
	private Font font;
	private GiveUpManager manager;
	private FontMetrics fontMetrics;
	private final String noSelectionMessage;
	
	/**
	 * The manager and click listener must be set before buildLayout, which registers the listener,
	 * and the list is filled before button states are computed from the item count.
	 */
	GiveUpPanel() {
		manager = GiveUpManager.getInstance();
		clickListener = new ItemClickListener(this);
		noSelectionMessage = Messages.getMessage("OrderEntry", "Please select a row first.");
		buildLayout();
		refreshList(true);
		updateButtonStates();
	}
	
	@Override
	public void cleanUp() {
		if (canClose()) {
			return;
		}
		
		// Removes every listener added in buildLayout before references and child components are
		// cleared.
		newButton.removeListener(this);
		editButton.removeListener(this);
		deleteButton.removeListener(this);
		dbTopButton.removeListener(this);
		topButton.removeListener(this);
		bottomButton.removeListener(this);
		dbBottomButton.removeListener(this);
		itemList.removeMouseListener(clickListener);
		itemList.removeAll();
		fontMetrics = null;
		font = null;
		manager = null;
		removeAll();
		super.cleanUp();
	}
	
	private void buildLayout() {
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.fontMetrics = FallbackFont.getMetrics(this.font);
		this.itemList = new JList();
		this.itemList.setFont(this.font);
		// Row height is the font height plus 6 pixels, e.g. 21 for a 15-pixel font.
		this.itemList.setFixedCellHeight(this.fontMetrics.getHeight() + 6);
		this.itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.itemList.addMouseListener(this.clickListener);
		JScrollPane itemListScroll = new JScrollPane(this.itemList);
		// Identical minimum, maximum and preferred sizes pin the scroll pane at 400 by 300.
		Dimension scrollSize = new Dimension(400, 300);
		itemListScroll.setMinimumSize(scrollSize);
		itemListScroll.setMaximumSize(scrollSize);
		itemListScroll.setPreferredSize(scrollSize);
		// All buttons share one size: six widths of 'W' plus 30, by the font height plus 10; a
		// 10-pixel 'W' and a 15-pixel font give 90 by 25.
		int buttonWidth = this.fontMetrics.charWidth('W') * 6 + 30;
		int buttonHeight = this.fontMetrics.getHeight() + 10;
		this.newButton = new BevelButton("New");
		this.newButton.setText(Messages.getMessage("OrderEntry", "New"));
		this.newButton.setFixedSize(buttonWidth, buttonHeight);
		this.newButton.addListener(this);
		this.editButton = new BevelButton("Edit");
		this.editButton.setText(Messages.getMessage("OrderEntry", "Edit"));
		this.editButton.setFixedSize(buttonWidth, buttonHeight);
		this.editButton.addListener(this);
		this.deleteButton = new BevelButton("Delete");
		this.deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
		this.deleteButton.setFixedSize(buttonWidth, buttonHeight);
		this.deleteButton.addListener(this);
		// Each move button's name doubles as its action command, which actionPerformed matches.
		this.dbTopButton = this.createMoveButton("db top", IconLoader.loadIcon("m"));
		this.topButton = this.createMoveButton("top", IconLoader.loadIcon("^"));
		this.bottomButton = this.createMoveButton("bottom", IconLoader.loadIcon("v"));
		this.dbBottomButton = this.createMoveButton("db bottom", IconLoader.loadIcon("w"));
		ComponentPanel buttonPanel = new ComponentPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		ComponentPanel moveButtons = new ComponentPanel();
		moveButtons.setLayout(new BoxLayout(moveButtons, BoxLayout.Y_AXIS));
		moveButtons.add(this.dbTopButton);
		moveButtons.add(Box.createVerticalStrut(5));
		moveButtons.add(this.topButton);
		moveButtons.add(Box.createVerticalStrut(5));
		moveButtons.add(this.bottomButton);
		moveButtons.add(Box.createVerticalStrut(5));
		moveButtons.add(this.dbBottomButton);
		// Move and edit buttons sit in two etched groups stacked in one column east of the list,
		// with vertical glue above and below centring them.
		moveButtons.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		ComponentPanel editButtons = new ComponentPanel();
		editButtons.setLayout(new BoxLayout(editButtons, BoxLayout.Y_AXIS));
		editButtons.add(this.newButton);
		editButtons.add(Box.createVerticalStrut(5));
		editButtons.add(this.editButton);
		editButtons.add(Box.createVerticalStrut(5));
		editButtons.add(this.deleteButton);
		editButtons.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(moveButtons, "Center");
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(editButtons, "South");
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(itemListScroll, "Center");
		mainPanel.add(buttonPanel, "East");
		this.setLayout(new BorderLayout());
		this.add(mainPanel, "Center");
		TitledBorder titleBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Edit give-up items"));
		titleBorder.setTitleFont(this.font);
		this.setBorder(BorderFactory.createCompoundBorder(titleBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}
	
	/**
	 * Sized with the same formula as the New, Edit and Delete buttons.
	 */
	private BevelButton createMoveButton(String name, ImageIcon icon) {
		BevelButton button = new BevelButton(name);
		button.addListener(this);
		button.setActionCommand(name);
		button.setIcon(icon);
		button.setFixedSize(this.fontMetrics.charWidth('W') * 6 + 30, this.fontMetrics.getHeight() + 10);
		return button;
	}
	
	@Override
	public void actionPerformed(String command) {
		// A new item goes through addItem, which validates it; the list is reloaded without the
		// old selection and the new item is selected and scrolled into view. A validation failure
		// shows its message and leaves the list unchanged.
		if (command.equals("New")) {
			OrderEntryPanel popupPane = new OrderEntryPanel(false);
			popupPane.validate();
			popupPane.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "New Give-up Item"), true);
			if (popupPane.isAccepted()) {
				try {
					OrderItem item = popupPane.copyItem();
					this.manager.addItem(item);
					this.refreshList(false);
					this.updateButtonStates();
					this.itemList.setSelectedValue(item, true);
					popupPane.cleanUp();
				} catch (ClearingException e) {
					this.showError(e.getMessage());
				}
			}
		}
		else if (command.equals("Edit")) {
			if (this.hasNoSelection()) {
				this.showInfo(this.noSelectionMessage);
				return;
			}
			OrderItem original = (OrderItem)this.itemList.getSelectedValue();
			if (original == null) {
				return;
			}
			OrderEntryPanel popupPane = new OrderEntryPanel(true);
			popupPane.setItem(original);
			popupPane.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Edit Give-up item"), true);
			if (popupPane.isAccepted()) {
				OrderItem modified = popupPane.copyItem();
				try {
					// The edited copy is validated against every other item, skipping the
					// original, and copied into the original only on success, so the item keeps
					// its place and identity and refreshList can reselect it.
					this.manager.validateItem(modified, original);
					original.copyFrom(modified);
					this.refreshList(true);
					this.updateButtonStates();
					popupPane.cleanUp();
				} catch (ClearingException e) {
					this.showError(e.getMessage());
				}
			}
		}
		else {
			if (command.equals("Delete")) {
				if (this.hasNoSelection()) {
					this.showInfo(this.noSelectionMessage);
					return;
				}
				OrderItem item = (OrderItem)this.itemList.getSelectedValue();
				if (item == null) {
					return;
				}
				String message = Messages.getMessage("OrderEntry", "Are you sure you want to delete this item?");
				ConfirmationDialog deleteWindow = new ConfirmationDialog(message, true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
				deleteWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Delete give-up item"), true);
				// Removal happens only on confirmation; removeItem leaves items without a firm in
				// place.
				if (deleteWindow.wasConfirmed()) {
					this.manager.removeItem(item);
					this.refreshList(false);
					this.updateButtonStates();
					return;
				}
			}
			else if (command.equals("db top")) {
				// The move commands map one to one: 'db top' and 'db bottom' use the MOVE_DB_
				// directions, 'top' and 'bottom' the plain ones.
				if (this.hasNoSelection()) {
					this.showInfo(this.noSelectionMessage);
					return;
				}
				// moveItem returns the item's new index, which is reselected after the list data
				// is replaced so the moved row stays highlighted.
				int selection = this.itemList.getSelectedIndex();
				int newSelection = this.manager.moveItem(MoveDirection.MOVE_DB_UP, selection);
				this.itemList.setListData(this.manager.copyItems());
				this.itemList.setSelectedIndex(newSelection);
				this.itemList.revalidate();
			}
			else if (command.equals("db bottom")) {
				if (this.hasNoSelection()) {
					this.showInfo(this.noSelectionMessage);
					return;
				}
				int selection = this.itemList.getSelectedIndex();
				int newSelection = this.manager.moveItem(MoveDirection.MOVE_DB_DOWN, selection);
				Vector<?> listData = this.manager.copyItems();
				this.itemList.setListData(listData);
				this.itemList.setSelectedIndex(newSelection);
				this.itemList.revalidate();
			}
			else if (command.equals("top")) {
				if (this.hasNoSelection()) {
					this.showInfo(this.noSelectionMessage);
					return;
				}
				int selection = this.itemList.getSelectedIndex();
				int newSelection = this.manager.moveItem(MoveDirection.MOVE_UP, selection);
				this.itemList.setListData(this.manager.copyItems());
				this.itemList.setSelectedIndex(newSelection);
				this.itemList.revalidate();
			}
			else if (command.equals("bottom")) {
				if (this.hasNoSelection()) {
					this.showInfo(this.noSelectionMessage);
					return;
				}
				int selection = this.itemList.getSelectedIndex();
				int newSelection = this.manager.moveItem(MoveDirection.MOVE_DOWN, selection);
				this.itemList.setListData(this.manager.copyItems());
				this.itemList.setSelectedIndex(newSelection);
				this.itemList.revalidate();
			}
		}
	}
	
	/**
	 * The selection is read first because setListData installs a new model and clears it; it is
	 * restored only when asked and only if an equal value is in the new data.
	 */
	private void refreshList(boolean rememberSelected) {
		Object selected = this.itemList.getSelectedValue();
		Vector<?> listData = this.manager.copyItems();
		this.itemList.removeAll();
		this.itemList.setListData(listData);
		if (rememberSelected && selected != null) {
			this.itemList.setSelectedValue(selected, true);
		}
		this.itemList.validate();
	}
	
	/**
	 * True only when the list has items and none is selected; for an empty list it returns false,
	 * so no prompt is shown.
	 */
	private boolean hasNoSelection() {
		Vector<?> items = this.manager.copyItems();
		if (this.itemList.getSelectedValue() == null && items.size() != 0) {
			return true;
		}
		return false;
	}
	
	private void showInfo(String message) {
		new MessageWindow(message, MessageWindow.infoLevel).showPopupTitled(this, Messages.getMessage("General", "Info"), true);
	}
	
	private void showError(String message) {
		new MessageWindow(message, MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("General", "Error"), true);
	}
	
	/**
	 * Edit and Delete need at least one item and the move buttons at least two; New stays enabled.
	 */
	private void updateButtonStates() {
		this.newButton.setEnabled(true);
		int count = this.manager.itemCount();
		this.deleteButton.setEnabled(count > 0);
		this.editButton.setEnabled(count > 0);
		this.dbBottomButton.setEnabled(count > 1);
		this.dbTopButton.setEnabled(count > 1);
		this.bottomButton.setEnabled(count > 1);
		this.topButton.setEnabled(count > 1);
	}
}
