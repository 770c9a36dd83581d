/*
 * Shows a popup that edits per-contract order-type overrides held in an OrderTypeSettings copy.
 * The left edit panel picks a contract, an order type and a stop-limit gap; the add button moves
 * that entry into the override table, and the remove button takes the selected row out and loads
 * it back into the editors. OrderTypeListener enables the gap field when the combo changes, and
 * OverrideTable and OverrideTableModel read and change this panel's overrideList directly. Ok sets
 * the confirmed flag and Cancel does not, so callers check isConfirmed before using
 * getOverrideList.
 */
package CVS.order.entry;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.theme.ThemeRules;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.OrderType;
import CVS.order.text.OrderEntryUtilities;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ExchangesData;
import CVS.contract.ExchangeData;
import CVS.contract.FormulaInstrument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
class OrderEntryPanel2 extends PopupContent
{	
	/**
	 * Set only by the Ok command; Cancel and any other close leave it false.
	 */
	private boolean confirmed;
	private OkCancelPane buttonBar;
	private String contractSymbol;
	
	private BevelButton addButton;
	private BevelButton removeButton;
	
	private ContractField contractField;
	
	TextComboBox orderTypeCombo;
	IntegerEditor stopLimitGapField;
	
	private OverrideTable overrideTable;
	
	/**
	 * The working copy that OverrideTableModel reads and changes directly; it is package-visible
	 * so the model can reach it.
	 */
	OrderTypeSettings overrideList;
	
	private OrderTypeListener orderTypeListener;
	
	public OrderEntryPanel2(String contractSymbol, OrderTypeSettings data)
	{
		
		this.overrideList = new OrderTypeSettings(data); // copy
		
		this.confirmed = false;
		this.contractSymbol = contractSymbol;
		this.orderTypeListener = new OrderTypeListener(this);
		
		// Both fields must be set before this call: buildUi registers orderTypeListener on the
		// combo, and the table model it builds reads overrideList for its row count.
		buildUi();
	}
	
	@Override
	public void release()
	{
		// Listener removal and super.release run only when canClose() returns false.
		if (canClose())
			return;
		
		this.addButton.removeFireListener(this.getActionListener());
		this.removeButton.removeFireListener(getActionListener());
		
		buttonBar.removeListener(getActionListener());
		
		super.release();
	}
	
	private void buildUi()
	{
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		FontMetrics fm = getFontMetrics(defaultFont);
		
		int rowHeight = fm.getHeight() + 6;
		// Width for the order-type combo: three "W" widths plus twice the font size, e.g. 10 px
		// per "W" at size 12 gives 30 + 24 = 54; it is later raised to at least 80.
		int orderCombWidth = fm.stringWidth("W") * 3 + 2 * defaultFont.getSize();
		
		ExchangeData exchange = ExchangesData.getInstance().getSessionInfo(contractSymbol);
		
		// With no session data for the symbol, the contract field is built without a symbol list.
		if (exchange == null)
			contractField = new ContractField("contract field");
		else
			contractField = new ContractField("contract field", exchange.getSymbols(), true);
		
		contractField.setFilter(new InstrumentRights());

		orderTypeCombo = new TextComboBox("orderTypeCombo");
		orderTypeCombo.addItem("Market");
		orderTypeCombo.addItem("Limit");
		orderTypeCombo.addItem("STOP");
		orderTypeCombo.addItem("STWL");
		
		// The STL entry is offered only in unlocked mode.
		if (ThemeRules.isUnlockedMode())
			orderTypeCombo.addItem("STL");
		
		orderTypeCombo.addComboListener(orderTypeListener);
		orderTypeCombo.setFixedHeight(rowHeight);
		orderTypeCombo.applyWidth(orderCombWidth);

		stopLimitGapField = new IntegerEditor("gap field", 1, 1, Integer.MAX_VALUE);
		// Starts disabled because Market is selected first; OrderTypeListener enables it only for
		// stop-with-limit types.
		stopLimitGapField.setEnabled(false);
		
		// labels
		ComponentPanel label1 = new ComponentPanel();
		JLabel lb1 = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
		lb1.setFont(defaultFont);
		label1.setLayout(new BoxLayout(label1, BoxLayout.X_AXIS));
		label1.add(Box.createHorizontalStrut(0));
		label1.add(lb1);
		label1.add(Box.createHorizontalGlue());
		label1.setHeight2(rowHeight);
		label1.setFont(defaultFont);	

		ComponentPanel lbTypeCombo = new ComponentPanel();
		JLabel lb2 = new JLabel(Messages.getMessage("OrderEntry", "Order Type"));
		lb2.setFont(defaultFont);
		
		lbTypeCombo.setLayout(new BoxLayout(lbTypeCombo, BoxLayout.X_AXIS));
		lbTypeCombo.add(Box.createHorizontalStrut(0));
		lbTypeCombo.add(lb2);
		lbTypeCombo.add(Box.createHorizontalGlue());
		lbTypeCombo.setHeight2(rowHeight);
		lbTypeCombo.setFont(defaultFont);
		
		ComponentPanel lbStopLimitGap = new ComponentPanel();
		JLabel lb3 = new JLabel(Messages.getMessage("OrderEntry", "Stop Limit Gap"));
		lb3.setFont(defaultFont);
		
		lbStopLimitGap.setLayout(new BoxLayout(lbStopLimitGap, BoxLayout.X_AXIS));
		lbStopLimitGap.add(Box.createHorizontalStrut(0));
		lbStopLimitGap.add(lb3);
		lbStopLimitGap.add(Box.createHorizontalGlue());
		lbStopLimitGap.setHeight2(rowHeight);
		lbStopLimitGap.setFont(defaultFont);
		
		Dimension size = orderTypeCombo.getPreferredSize();
		// The combo is pinned to one size (at least 80 wide, one row high) by using the same value
		// for preferred, minimum and maximum.
		size.setSize(Math.max(size.width, 80), rowHeight);
		orderTypeCombo.setPreferredSize(size);
		orderTypeCombo.setMinimumSize(size);
		orderTypeCombo.setMaximumSize(size);
		orderTypeCombo.setFont(defaultFont);
		
		// The same Dimension is reused so the gap field matches the combo width.
		size.setSize(size.width, rowHeight);
		
		stopLimitGapField.setPreferredSize(size);
		stopLimitGapField.setHeight2(rowHeight);
		stopLimitGapField.setFont(defaultFont);
		
		// edit panel
		ComponentPanel editPanel = new ComponentPanel();
		editPanel.setFont(defaultFont);
		
		TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Edit value"));
		border.setTitleFont(defaultFont);
		
		editPanel.setBorder(border);
		
		editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.Y_AXIS));

		editPanel.add(label1);
		editPanel.add(Box.createVerticalStrut(0));
		editPanel.add(contractField);
		
		editPanel.add(Box.createVerticalStrut(10));
		
		editPanel.add(lbTypeCombo);
		editPanel.add(Box.createVerticalStrut(10));
		editPanel.add(orderTypeCombo);
		
		editPanel.add(Box.createVerticalStrut(10));
		
		editPanel.add(lbStopLimitGap);
		editPanel.add(Box.createVerticalStrut(10));
		editPanel.add(stopLimitGapField);
		
		editPanel.add(Box.createVerticalGlue());
		
		// button panel
		addButton = new BevelButton("add value");
		addButton.setIcon(IconLoader.loadIcon(">"));
		// The button names double as the commands that onCommand receives.
		addButton.addFireListener(getActionListener());
		addButton.setToolTipText(Messages.getMessage("OrderEntry", "Add value"));
		
		removeButton = new BevelButton("remove value");
		removeButton.setIcon(IconLoader.loadIcon("<"));
		removeButton.addFireListener(getActionListener());
		removeButton.setToolTipText(Messages.getMessage("OrderEntry", "Remove value"));
		
		ComponentPanel buttonPanel = new ComponentPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(removeButton);
		buttonPanel.add(Box.createVerticalGlue());
		
		// table panel
		overrideTable = new OverrideTable(this);
		
		ComponentPanel tablePanel = new ComponentPanel();
		border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Override values"));
		border.setTitleFont(defaultFont);
		
		tablePanel.setBorder(border);

		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(overrideTable), BorderLayout.CENTER);
		
		// Sized to fit the table's three columns: OverrideTable makes two columns the width of the
		// third header and the third 20 px wider, i.e. 3w + 20, plus 5 more; a 100 px header gives
		// 325.
		tablePanel.setWidth2((3*fm.stringWidth(overrideTable.getModel().getColumnName(2)) + 25));
		
		// main ui panel
		ComponentPanel mainui = new ComponentPanel();
		mainui.setLayout(new BoxLayout(mainui, BoxLayout.X_AXIS));
		mainui.add(Box.createHorizontalGlue());
		mainui.add(editPanel);
		mainui.add(Box.createHorizontalStrut(5));
		mainui.add(buttonPanel);
		mainui.add(Box.createHorizontalStrut(5));
		mainui.add(tablePanel);
		mainui.add(Box.createHorizontalGlue());
		// Pins the row height to the edit panel's preferred height, so the table and buttons
		// stretch to match it.
		mainui.setHeight2(editPanel.getPreferredSize().height);
		
		// mainPanel
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(mainui);
		
		// buttonBar
		buttonBar = new OkCancelPane(0);
		buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonBar.addListener(getActionListener());
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(mainPanel);
		add(buttonBar);		
	}
	
	@Override
	protected void onCommand(String command)
	{
		// "Ok" and "Cancel" come from the button bar, the two value commands from the arrow
		// buttons.
		if (command.equals("Ok"))
		{
			this.confirmed = true;
			closeWindow();
		}
		else if (command.equals("Cancel"))
		{
			closeWindow();
		}
		else if (command.equals("add value"))
		{
			addOverride();
		}
		else if (command.equals("remove value"))
		{
			removeOverride();
		}
		else if (command.equals("stopLimitGap"))
		{
			// ignored
		}
		else
		{
			super.onCommand(command);
		}
	}
	
	public boolean isConfirmed()
	{
		return this.confirmed;
	}
	
	private void addOverride()
	{				
		Contract contract = contractField.getContract();

		// Formula instruments are refused like an empty field: a warning is shown and nothing is
		// added.
		if (contract == null || (contract instanceof FormulaInstrument)) {
			// show warning
			new MessageWindow(Messages.getMessage("OrderEntry", "id_incorrect_contract_for_exchange_warning"), MessageWindow.warningLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);

			return;
		}
		
		OrderType type = OrderEntrySettings.parseOrderType((String)orderTypeCombo.getSelectedItem());
		
		// Types without a stop limit store a gap of 0, which the table shows as an empty cell.
		int gap = 0;
		
		if (stopLimitGapField.isEnabled())
			gap = stopLimitGapField.getValue();

		ContractOverride data = new ContractOverride(contract, type, gap);
		
		overrideTable.addOverride(data);

		// Finds the new row by the contract's string form; if several rows share it, the first
		// match is selected.
		overrideTable.selectContract(contractField.getContract().toString());

		// Resets the editors to their starting state: no contract, first order type, gap 1 and
		// disabled.
		contractField.setContract(null);
		orderTypeCombo.setSelectedIndex(0);
		stopLimitGapField.setValue(1);
		stopLimitGapField.setEnabled(false);
	}
	
	private void removeOverride()
	{
		// This call already removes the row from overrideList, so the values below are loaded back
		// for editing and must be added again to keep them.
		ContractOverride data = overrideTable.getSelectedOverride();
		
		if (data == null)
			return;
		
		contractField.setContract(data.getContract());
		orderTypeCombo.setSelectedItem(OrderEntrySettings.toOrderTypeString(data.getOrderType()));
		stopLimitGapField.setValue(data.getStopLimitGap());
		// Enabled only for stop-with-limit types, matching OrderTypeListener.
		stopLimitGapField.setEnabled(OrderEntryUtilities.isStopWithLimitType(data.getOrderType()));
	}
	
	/**
	 * Returns the edited copy even after Cancel.
	 */
	public OrderTypeSettings getOverrideList()
	{
		return this.overrideList;
	}
}
