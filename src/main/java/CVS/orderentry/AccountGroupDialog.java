/*
 * Popup for creating or editing an account group, with a name field, a dual list of tradable
 * accounts, a row that applies a quantity to one or all selected accounts, and a preview of each
 * account with its quantity. The constructor records the group's type and identifier, builds the
 * UI, copies the group's weights into the quantity map, then fills the chooser and the preview
 * from the transfer list's selected items. Ok validates the input and sets confirmed; a caller
 * then checks isConfirmed and calls buildGroup. Predefined (non-CUSTOM) groups get a disabled name
 * field and a disabled transfer list.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.order.AccountScope;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class AccountGroupDialog extends PopupContent {

	/**
	 * Set only after Ok passes both checks in onCommand.
	 */
	private boolean confirmed;
	private OkCancelPane buttonPanel;
	private JTextField groupNameField;
	private DualListPanel accountTransfer;
	private NamedValueSource store;
	/**
	 * True when an existing group was passed in; when true, Ok skips the duplicate-name check.
	 */
	private boolean editing;
	IntegerEditor quantitySpinner;
	JComboBox accountChooser;
	private BevelButton applyButton;
	/**
	 * Account identifier mapped to an Integer quantity; entries stay after an account is
	 * deselected, because buildGroup and refreshPreview read only the displayed accounts.
	 */
	private LinkedHashMap quantities;
	/**
	 * Used for any account without its own entry; starts at 1 and changes only when Apply targets
	 * "All".
	 */
	private int defaultQuantity;
	JList previewList;
	/**
	 * CUSTOM for a new group, otherwise the edited group's type; isPredefined depends on it.
	 */
	private AccountType accountType;
	/**
	 * Set only when editing; isEntireBook dereferences it, which is reached only for a non-CUSTOM
	 * type, and that type can only come from a passed group.
	 */
	private MessageView originalGroup;
	Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	Font boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);
	static final Color officeColor = new Color(0, 0x86, 0);
	static final Color salesColor = new Color(0x86, 0, 0x86);
	AccountGroupCellRenderer availableRenderer;
	private AccountGroupCellRenderer selectedRenderer;
 	/**
 	 * Reassigned for each titled section; createLabeledRow reuses the latest one when given no
 	 * label.
 	 */
 	TitledBorder titledBorder;
	private RefreshListener transferListener;
	private ListClickHandler previewMouseListener;

	public AccountGroupDialog(NamedValueSource store) {
		this(store, null);
	}

	public AccountGroupDialog(NamedValueSource store, AccountGroup g) {

		// Type and identifier must be set before buildUi, which calls isPredefined and
		// getGroupLabel.
		accountType = g != null ? g.getType() : AccountType.CUSTOM;
		if (g != null) {
			originalGroup = g.getIdentifier();
		}

		this.confirmed = false;
		this.previewMouseListener = new ListClickHandler(this);
		this.transferListener = new RefreshListener(this);
		this.quantities = new LinkedHashMap();
		this.defaultQuantity = 1;
		this.store = store;

		this.editing = g != null;
		setFont(plainFont);
		setTitle(editing ? Messages.getMessage("OrderEntry", "Edit Group")
				: Messages.getMessage("OrderEntry", "New Group"));
		// Created before buildUi, which installs selectedRenderer; the renderer constructor reads
		// plainFont, which the field initializers have already set.
		this.availableRenderer = new AccountGroupCellRenderer(this, "", false);
		this.selectedRenderer = new AccountGroupCellRenderer(this, "", true);
		buildUi(g);
		// Weights are copied after buildUi, so the preview that refreshChooser builds shows them.
		if (g != null) {
			Set entries = g.getWeights().entrySet();
			Iterator itr = entries.iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				putQuantity((MessageView) entry.getKey(), ((Integer) entry.getValue()).intValue());
			}
		}

		// Needs accountTransfer and previewList, both created in buildUi.
		refreshChooser();
	}

	@Override
	public void destroy() {

		// Cleanup runs only when canClose() returns false; otherwise the method returns without
		// removing the listener or calling super.destroy.
		if (canClose())
			return;

		this.previewList.removeMouseListener(previewMouseListener);
		this.applyButton.dispose();
		this.buttonPanel.destroy();
		this.accountTransfer.destroy();
		this.store = null;
		
		super.destroy();
	}

	private void buildUi(AccountGroup g) {

		// An edited group that has an identifier shows its label; a new group takes the store's
		// next name.
		this.groupNameField = new JTextField(g != null && g.getIdentifier() != null ? getGroupLabel()
				: store.nextGroupName());
		this.groupNameField.setEnabled(!isPredefined());
		this.groupNameField.setFont(plainFont);
		ComponentPanel contents = new ComponentPanel();
		contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
		// Starts at 160, grows to the widest tradable account text, gets 25 of padding and is
		// capped at 300. For example, a widest text of 320 gives 345 and then 300, while 100
		// leaves 160 and gives 185.
		int transferWidth = 160;
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = this.getFontMetrics(font);
		Vector availableAccounts = new Vector();
		Vector displayedAccounts = createAccountItems(g);

		for (AccountDescription description : (Iterable<AccountDescription>) OrderEntryAPI.getInstance().getOrdersByType(null,
				OrderEntryController.getInstance().getTradingMode(), AccountType.REGULAR, AccountType.FIRM,
				AccountType.OFFICE, AccountType.SALES)) {
			// Accounts that cannot trade are neither measured nor offered.
			if (!description.canTrade())
				continue;
			transferWidth = Math.max(transferWidth, fm.stringWidth(description.toString()));
			Account account = new Account(this, description.getDescriptor(), description.getAccountType(), description.getName(),true);
			// Accounts already in the group stay out of the available side; this relies on Account
			// equality through contains.
			if (!displayedAccounts.contains(account)) {
				availableAccounts.addElement(account);
			}
		}

		transferWidth += 25;
		
		int dualListWidth = Math.min(transferWidth, 300);
		
		this.accountTransfer = new AccountTransferList(this, displayedAccounts, availableAccounts, dualListWidth, 200);
		accountTransfer.setAvailableTitle(Messages.getMessage("OrderEntry", "Available"));
		accountTransfer.setDisplayedTitle(Messages.getMessage("OrderEntry", "Selected"));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Accounts"));
		titledBorder.setTitleFont(font);
		this.accountTransfer.setBorder(titledBorder);
		this.accountTransfer.setEnabled(!isPredefined());

		this.accountTransfer.addSelectionListener(transferListener);
		// Spinner width is 100 for fonts larger than 25 and 80 otherwise; row height is at least
		// 20.
		int spinnerWidth = font.getSize() > 25 ? 100 : 80;
		
		int height = Math.max(20, fm.getHeight());
		Dimension spinnerSize = new Dimension(spinnerWidth, height);
		
		this.quantitySpinner = new IntegerEditor("quantity", 1, 1, Integer.MAX_VALUE);
		quantitySpinner.setSize2(spinnerSize);
		quantitySpinner.setFont(font);

		Dimension thirdRowSize = new Dimension(dualListWidth, height);
		
		this.accountChooser = new JComboBox();
		// With this renderer, the chooser's String entry shows as "All" and accounts are styled by
		// category.
		this.accountChooser.setRenderer(selectedRenderer);
		this.accountChooser.setMinimumSize(thirdRowSize);
		this.accountChooser.setMaximumSize(thirdRowSize);
		this.accountChooser.setPreferredSize(thirdRowSize);
		this.accountChooser.setFont(font);

		// Sized at six widths of "W" across and the line height plus 10 high.
		Dimension applyButtonSize = new Dimension(fm.stringWidth("W") * 6, fm.getHeight() + 10);

		// This name matches the "apply quantity" command that onCommand handles.
		this.applyButton = new BevelButton("apply quantity");
		this.applyButton.setText(Messages.getMessage("OrderEntry", "Apply"));

		this.applyButton.setFixedSize(applyButtonSize);
		this.applyButton.addFireListener(getActionListener());
		this.applyButton.setFont(font);

		ComponentPanel quantityRow = new ComponentPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Quantities"));
		titledBorder.setTitleFont(font);
		quantityRow.setBorder(titledBorder);

		quantityRow.setLayout(new BoxLayout(quantityRow, BoxLayout.X_AXIS));

		quantityRow.add(Box.createHorizontalStrut(5));
		JLabel quantityLabel = new JLabel(Messages.getMessage("OrderEntry", "Apply quantity of"));
		quantityLabel.setFont(font);
		quantityRow.add(quantityLabel);
		quantityRow.add(Box.createHorizontalGlue());
		quantityRow.add(Box.createHorizontalStrut(5));
		quantityRow.add(quantitySpinner);
		quantityRow.add(Box.createHorizontalGlue());
		quantityRow.add(Box.createHorizontalStrut(5));


		JLabel forLabel = new JLabel(Messages.getMessage("OrderEntry", "for"));
		forLabel.setFont(font);		
		
		quantityRow.add(forLabel);
		quantityRow.add(Box.createHorizontalGlue());
		quantityRow.add(Box.createHorizontalStrut(5));
		quantityRow.add(accountChooser);
		quantityRow.add(Box.createHorizontalGlue());
		quantityRow.add(Box.createHorizontalStrut(5));
		quantityRow.add(applyButton);
		quantityRow.add(Box.createHorizontalStrut(5));

		this.previewList = new JList();
		this.previewList.addMouseListener(previewMouseListener);
		this.previewList.setCellRenderer(selectedRenderer);

		ComponentPanel previewRow = new ComponentPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Preview"));
		titledBorder.setTitleFont(font);
		previewRow.setBorder(titledBorder);
		previewRow.setLayout(new BorderLayout());
		
		previewRow.add(new JScrollPane(previewList), BorderLayout.CENTER);
		previewRow.setHeight2(120);

		contents.add(createLabeledRow(Messages.getMessage("OrderEntry", "Group name"), groupNameField, null));
		contents.add(accountTransfer);
		contents.add(quantityRow);
		contents.add(previewRow);
		contents.add(Box.createVerticalGlue());

		// Its Ok and Cancel commands reach onCommand through the same action listener.
		this.buttonPanel = new OkCancelPane(0, 10);
		this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.buttonPanel.addListener(this.getActionListener());

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(contents);
		add(buttonPanel);
	}


	// Without a label the most recently created titled border is reused.
	private ComponentPanel createLabeledRow(String s, Component c, Component right) {

		// The optional right component comes after the glue, so it sits at the row's right edge.
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		
		if (s != null)
			titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", s));
		
		// The title font is set again even when a previous border is reused.
		titledBorder.setTitleFont(plainFont);
		row.setBorder(titledBorder);
		row.add(Box.createHorizontalStrut(5));
		row.add(c);
		row.add(Box.createHorizontalGlue());
		row.add(Box.createHorizontalStrut(5));
		
		if (right != null) {
			row.add(right);
			row.add(Box.createHorizontalStrut(5));
		}

		return row;
	}

	@Override
	protected void onCommand(String command) {

		if (command.equals("Ok")) {
			
			// An empty selection shows an error and leaves the dialog open.
			if (accountTransfer.getDisplayedItems().size() == 0) {

				HashMap parameters = new HashMap(1);
				parameters.put("selected", Messages.getMessage("OrderEntry", "Selected"));

				String errorText = Messages.getMessage("OrderEntry", "one_item_message_dialog", parameters);
				new MessageWindow(errorText, MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
				return;
			}

			// Only new groups are checked for duplicate names; an edit is never checked.
			if (!editing && store.hasGroupName(groupNameField.getText())) {

				HashMap parameters = new HashMap(1);
				parameters.put("groupName", groupNameField.getText());

				String errorText = Messages.getMessage("OrderEntry", "group_exists_message", parameters);
				new MessageWindow(errorText, MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
				return;
			}

			confirmed = true;
			hidePopup();
		} else if (command.equals("Cancel")) {

			hidePopup();
		} else if (command.equals("apply quantity")) {

			// A chosen account gets only its own quantity. The "All" entry sets the default and
			// overwrites every displayed account. For example, with A=2, B unset and default 1,
			// applying 5 to All gives a default of 5 and A=5, B=5, and accounts added later also
			// get 5 through the default.
			int quantity = quantitySpinner.getValue();
			Object o = accountChooser.getSelectedItem();
			if (o instanceof Account) {
				Account a = (Account) o;
				putQuantity(a.getAccountInfo(), quantity);
			} else {

				setDefaultQuantity(quantity);
				Vector items = accountTransfer.getDisplayedItems();
				for (Iterator itr = items.iterator(); itr.hasNext();) {
					Account a = (Account) itr.next();
					putQuantity(a.getAccountInfo(), quantity);
				}
			}
			refreshPreview();
		} else {
			super.onCommand(command);
		}
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public AccountGroup buildGroup() {

		// When the field is enabled (custom group), the CUSTOM prefix is added unless the text
		// already starts with it; predefined names are kept unchanged.
		String cleansedName = groupNameField.getText();
		String name = cleansedName;

		if (groupNameField.isEnabled())
			name = cleansedName.startsWith(AccountType.CUSTOM.getPrefix()) ? cleansedName
					: AccountType.CUSTOM.getPrefix() + cleansedName;
		MessageView id = null;

		// An edited predefined group keeps its identifier; any custom or new group gets a fresh
		// key built from the current trading mode and the name.
		if (editing && accountType != AccountType.CUSTOM) {
			id = originalGroup;
		} else {

			id = new ScopeKey(OrderEntryController.getInstance().getTradingMode(), AccountScope.CUSTOM, name);
		}

		Vector accountInfos = accountTransfer.getDisplayedItems();
		// Insertion order keeps the accounts in displayed order.
		LinkedHashMap map = new LinkedHashMap();
		Iterator itr;
		for (itr = accountInfos.iterator(); itr.hasNext();) {

			Account a = (Account) itr.next();
			MessageView accountIdentifier = a.getAccountInfo();
			map.put(accountIdentifier, new Integer(getQuantity(accountIdentifier)));
		}

		return new AccountGroup(true, id, accountType, map);
	}

	private Vector createAccountItems(AccountGroup g) {

		Vector accountItems = new Vector();
		// A null group or null weights gives an empty list.
		if (g != null && g.getWeights() != null) {

			Set entries = g.getWeights().entrySet();
			Iterator itr = entries.iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				AccountDescription d = OrderEntryAPI.getInstance()
						.getAccountForRefMode((MessageView) entry.getKey(),
								OrderEntryController.getInstance().getTradingMode());
				Account a = null;
				if (d != null) {
					// A known account takes its type and name from the description and is shared;
					// an unknown one is unshared, which makes the renderer grey it.
					a = new Account(this, (MessageView) entry.getKey(), d.getAccountType(), d.getName(),true);
					accountItems.addElement(a);
				} else {
					// accounts unknown in the current mode are shown as not connected
					AccountType tt = AccountType.REGULAR;
					// Keys that are not ScopeKeys, or that have no scope, keep the REGULAR type.
					if (entry.getKey() instanceof ScopeKey) {
						ScopeKey sk = (ScopeKey) entry.getKey();
						if (sk.getScope() != null)

							tt = AccountType.fromString(sk.getScope().toString());
					}
					a = new Account(this, (MessageView) entry.getKey(), tt, "not connected",false);
					accountItems.addElement(a);
				}
			}
		}
		return accountItems;
	}

	private void setDefaultQuantity(int quantity) {
		this.defaultQuantity = quantity;
	}

	private void putQuantity(MessageView info, int quantity) {

		Integer intVal = new Integer(quantity);
		// Replaces any earlier quantity for the same account.
		this.quantities.put(info, intVal);
	}

	private int getQuantity(MessageView accountInfo) {

		// A missing entry, or any failure while reading it, such as a non-Integer value, falls
		// back to the default.
		try {
			Integer value = (Integer) quantities.get(accountInfo);
			if (value != null) {
				return value.intValue();
			} else {
				return defaultQuantity;
			}
		} catch (Throwable t) {
			return defaultQuantity;
		}
	}

	final void refreshChooser() {

		// Rebuilt with "All" first, followed by the displayed accounts in order.
		accountChooser.removeAllItems();
		accountChooser.addItem(Messages.getMessage("OrderEntry", "All"));
		Vector accountInfos = accountTransfer.getDisplayedItems();
		Iterator itr;
		for (itr = accountInfos.iterator(); itr.hasNext();) {

			Account a = (Account) itr.next();
			accountChooser.addItem(a);
		}
		refreshPreview();
	}

	private void refreshPreview() {

		Vector accountInfos = accountTransfer.getDisplayedItems();
		Vector previewItems = new Vector(accountInfos.size());

		Iterator itr;
		for (itr = accountInfos.iterator(); itr.hasNext();) {
			Account account = (Account) itr.next();
			// Quantities are looked up again on every refresh, so default changes show at once.
			previewItems.addElement(new AccountQuantity(this, account, getQuantity(account.getAccountInfo())));
		}
		this.previewList.setListData(previewItems);
	}

	final boolean isPredefined() {

		// True for every non-CUSTOM type, edited or not.
		return accountType != AccountType.CUSTOM;
	}

	private boolean isEntireBook() {

		return accountType == AccountType.ENTIRE_BOOK && originalGroup.getTitle() != null;
	}

	private String getGroupLabel() {

		if (isEntireBook()) {

			// Assumes an entire-book identifier is a ScopeKey. For example, description "Book",
			// summary "S" and title "T" give "Book (S@T)", and without a summary the result is
			// "Book (T)".
			ScopeKey sk = (ScopeKey) originalGroup;
			String summary = sk.getSummary() != null ? sk.getSummary() + "@" : "";
			return sk.getDescription() + " (" + summary + sk.getTitle() + ")";
		} else {

			return originalGroup.getDescription();
		}
	}
}
