/*
 * Builds the right-click menu for an option chain table, with each call-side action on the left
 * and its put-side twin on the right through a StrikeRowLayout, plus shared straddle and strangle
 * entries. The constructor creates the items, gives them action commands, fonts and icons, then
 * lays them out. Some pairs are added only when a feature gate or a provisioning flag allows. A
 * caller registers one ActionListener that reaches every plain item and tells them apart by action
 * command. showAt enables items from the table's selection and quote data, then shows the menu at
 * the click point.
 */
package CVS.options.chain;

import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.ui.options.Side;
import CVS.ui.options.StrikeRowLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class OptionPopupMenu extends JPopupMenu {

	private JMenuItem callMonetaryValueItem;
	private JMenuItem putMonetaryValueItem;
	private JMenuItem straddleItem;
	private JMenuItem strangleItem;
	private JMenuItem callDetailsItem;
	private JMenuItem putDetailsItem;
	private JMenuItem callQuoteItem;
	private JMenuItem putQuoteItem;
	private JMenuItem callTimeSalesItem;
	private JMenuItem putTimeSalesItem;
	private JMenuItem putSnapshotItem;
	private JMenuItem callSnapshotItem;
	private ChartsMenu putMenu;
	private ChartsMenu callMenu;
	/**
	 * The table the menu opens over; createItems also writes the table's putSummary and
	 * callSummary header panels through this reference.
	 */
	final OptionChainTable table;

	public OptionPopupMenu(final OptionChainTable table) {
		super();
		this.table = Objects.requireNonNull(table);
		// createItems must run first, because every later step dereferences the items it creates;
		// layoutItems comes last so items are fully set up before they are added.
		createItems();
		setActionCommands();
		applyFont();
		initIcons();
		layoutItems();
	}

	private void initIcons() {
		// One icon instance is shared by the call and put item of each pair, and the chart menus
		// get the same chart icon.
		ImageIcon imageIcon = IconLoader.loadIcon("Contract Details");
		callDetailsItem.setIcon(imageIcon);
		putDetailsItem.setIcon(imageIcon);
		imageIcon = IconLoader.loadIcon("Desktop Display RFQ Small");
		callQuoteItem.setIcon(imageIcon);
		putQuoteItem.setIcon(imageIcon);
		imageIcon = IconLoader.loadIcon("Desktop Snapshot Small");
		callSnapshotItem.setIcon(imageIcon);
		putSnapshotItem.setIcon(imageIcon);
		imageIcon = IconLoader.loadIcon("Desktop Time & Sales Small");
		callTimeSalesItem.setIcon(imageIcon);
		putTimeSalesItem.setIcon(imageIcon);
		imageIcon = IconLoader.loadIcon("Desktop Chart Small");
		putMenu.setIcon(imageIcon);
		callMenu.setIcon(imageIcon);
	}

	private void createItems() {
		// These header panels are stored on the table, not on the menu, so building a new menu
		// replaces whatever panels the table held before.
		table.putSummary = new HeaderPanel(table);
		table.callSummary = new HeaderPanel(table);
	    callMonetaryValueItem = new JMenuItem(Messages.getMessage("TableHeaders", "id_monetary_value"));
	    putMonetaryValueItem = new JMenuItem(Messages.getMessage("TableHeaders", "id_monetary_value"));
	    straddleItem = new JMenuItem(Messages.getMessage("Options", "Straddle Monetary Value"));
	    strangleItem = new JMenuItem(Messages.getMessage("Options", "Strangle Monetary Value"));
	    callDetailsItem = new JMenuItem(Messages.getMessage("Options", "Contract Details"));
	    putDetailsItem = new JMenuItem(Messages.getMessage("Options", "Contract Details"));
	    callQuoteItem = new JMenuItem(Messages.getMessage("MenuItems", "id_place_rfq"));
	    putQuoteItem = new JMenuItem(Messages.getMessage("MenuItems", "id_place_rfq"));
	    callSnapshotItem = new JMenuItem(Messages.getMessage("Options", "Real-time Snapshot"));
	    putSnapshotItem = new JMenuItem(Messages.getMessage("Options", "Real-time Snapshot"));
	    callTimeSalesItem = new JMenuItem(Messages.getMessage("MenuItems", "Time & Sales"));
	    putTimeSalesItem = new JMenuItem(Messages.getMessage("MenuItems", "Time & Sales"));
	    // Each chart menu is bound to one option side; its entries are later moved into this popup
	    // rather than shown as a submenu.
	    putMenu = new ChartsMenu(table, OptionSide.Put);
	    callMenu = new ChartsMenu(table, OptionSide.Call);
	}

	private void applyFont() {
		Font itemFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		callMonetaryValueItem.setFont(itemFont);
		putMonetaryValueItem.setFont(itemFont);
	    straddleItem.setFont(itemFont);
	    strangleItem.setFont(itemFont);
	    callDetailsItem.setFont(itemFont);
	    putDetailsItem.setFont(itemFont);
	    callQuoteItem.setFont(itemFont);
	    putQuoteItem.setFont(itemFont);
	    callSnapshotItem.setFont(itemFont);
	    putSnapshotItem.setFont(itemFont);
	    callTimeSalesItem.setFont(itemFont);
	    putTimeSalesItem.setFont(itemFont);
	    putMenu.setFont(itemFont);
	    callMenu.setFont(itemFont);
	}

	private void setActionCommands() {
		// A shared listener can only tell the call and put items apart by these strings, because
		// each pair shows the same translated label; the chart menu entries get no command here.
		callMonetaryValueItem.setActionCommand("Call Monetary Value");
		putMonetaryValueItem.setActionCommand("Put Monetary Value");
		straddleItem.setActionCommand("Straddle Monetary Value");
		strangleItem.setActionCommand("Strangle Monetary Value");
		callDetailsItem.setActionCommand("Call Contract Details");
		putDetailsItem.setActionCommand("Put Contract Details");
		callQuoteItem.setActionCommand("Call Request Quote");
		putQuoteItem.setActionCommand("Put Request Quote");
		callSnapshotItem.setActionCommand("Call Real-time Snapshot");
		putSnapshotItem.setActionCommand("Put Real-time Snapshot");
		callTimeSalesItem.setActionCommand("Call Time & Sales");
		putTimeSalesItem.setActionCommand("Put Time & Sales");
	}

	private void layoutItems() {
		// StrikeRowLayout places components by their Side constraint: LEFT for call-side entries
		// and RIGHT for put-side entries.
		setLayout(new StrikeRowLayout());
	    add(table.callSummary, Side.LEFT);
	    add(table.putSummary, Side.RIGHT);
	    add(callSnapshotItem, Side.LEFT);
	    add(putSnapshotItem, Side.RIGHT);
	    add(callMonetaryValueItem, Side.LEFT);
	    add(putMonetaryValueItem, Side.RIGHT);
	    // The separator and the straddle and strangle items are added with no Side constraint,
	    // unlike the paired items around them.
	    addSeparator();
	    add(straddleItem);
	    add(strangleItem);
	    add(callDetailsItem, Side.LEFT);
	    add(putDetailsItem, Side.RIGHT);
	    // The quote pair is added only under this feature gate; the items are still created and
	    // still receive listeners when they are not shown.
	    if (FeatureGate.isDevOrEclipseFeatureThree()) {
	    	add(callQuoteItem, Side.LEFT);
	    	add(putQuoteItem, Side.RIGHT);
	    }
	    Provisioning prov = Provisioning.getInstance();
	    // Same rule for the Time & Sales pair, which depends on a provisioning feature flag
	    // instead.
	    if (prov.hasFeature(1152921504606848000L)) {
	    	add(callTimeSalesItem, Side.LEFT);
	    	add(putTimeSalesItem, Side.RIGHT);
	    }
	    // Call chart entries are added before put chart entries.
	    addCallMenuItems();
	    addPutMenuItems();
	}

	private void addPutMenuItems() {
		// Swing takes a component out of its old container when it is added to a new one, so each
		// chart entry moves from the ChartsMenu into this popup on its own side.
		Component[] components = putMenu.getMenuComponents();
		for (int i = 0; i < components.length; i++) {
	    	add(components[i], Side.RIGHT);
	    }
	}

	private void addCallMenuItems() {
		Component[] components = callMenu.getMenuComponents();
		for (int i = 0; i < components.length; i++) {
	    	add(components[i], Side.LEFT);
	    }
	}

	/**
	 * Reaches only the twelve plain items, including the gated ones even when they are hidden;
	 * chart entries from the ChartsMenus are not wired here.
	 */
	public void addActionListener(ActionListener actionListener) {
		putSnapshotItem.addActionListener(actionListener);
	    callSnapshotItem.addActionListener(actionListener);
		callMonetaryValueItem.addActionListener(actionListener);
		putMonetaryValueItem.addActionListener(actionListener);
		straddleItem.addActionListener(actionListener);
		strangleItem.addActionListener(actionListener);
		callDetailsItem.addActionListener(actionListener);
		putDetailsItem.addActionListener(actionListener);
		callQuoteItem.addActionListener(actionListener);
		putQuoteItem.addActionListener(actionListener);
		callTimeSalesItem.addActionListener(actionListener);
		putTimeSalesItem.addActionListener(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		putSnapshotItem.removeActionListener(actionListener);
	    callSnapshotItem.removeActionListener(actionListener);
		callMonetaryValueItem.removeActionListener(actionListener);
		putMonetaryValueItem.removeActionListener(actionListener);
		straddleItem.removeActionListener(actionListener);
		strangleItem.removeActionListener(actionListener);
		callDetailsItem.removeActionListener(actionListener);
		putDetailsItem.removeActionListener(actionListener);
		callQuoteItem.removeActionListener(actionListener);
		putQuoteItem.removeActionListener(actionListener);
		callTimeSalesItem.removeActionListener(actionListener);
		putTimeSalesItem.removeActionListener(actionListener);
	}

	/**
	 * Chart entries are enabled first from provisioning limits, where each period needs its own
	 * limit plus limit 0. Exactly one or two selected rows show the menu at table coordinates x,
	 * y; any other count returns without showing it.
	 */
	public void showAt(SelectedRowHolder selected, int x, int y) {
		final Provisioning prov = Provisioning.getInstance();
		setChartEnabled("Daily Chart", prov.hasLimit(21) && prov.hasLimit(0));
		setChartEnabled("Weekly Chart", prov.hasLimit(22) && prov.hasLimit(0));
		setChartEnabled("Monthly Chart", prov.hasLimit(23) && prov.hasLimit(0));
		setChartEnabled("Quarterly Chart", prov.hasLimit(23) && prov.hasLimit(0));
		// With one row, the call and put groups follow that row's quotes, and straddle and
		// strangle need both sides of the row quoted.
		if (table.getSelectedRowCount() == 1) {
	         int row = table.getSelectedRow();
	         this.setCallEnabled(table.getTableModel().hasQuote(row, OptionSide.Call));
	         this.setPutEnabled(table.getTableModel().hasQuote(row, OptionSide.Put));
	         boolean bothQuoted = table.getTableModel().hasQuote(row, OptionSide.Call) &&
	                                   table.getTableModel().hasQuote(row, OptionSide.Put);
	         setStraddleEnabled(bothQuoted);
	         setStrangleEnabled(bothQuoted);
	         super.show(table, x, y);
	      } else if (table.getSelectedRowCount() == 2) {
	         int callRow = table.getSelectedRows()[0];
	         int putRow = table.getSelectedRows()[1];
	         int menuRow = table.rowAtPoint(new Point(x, y));
	         this.setCallEnabled(table.getTableModel().hasQuote(menuRow, OptionSide.Call));
	         this.setPutEnabled(table.getTableModel().hasQuote(menuRow, OptionSide.Put));
	         setStrangleEnabled(table.getTableModel().hasQuote(callRow, OptionSide.Call) &&
	        			    table.getTableModel().hasQuote(putRow, OptionSide.Put));
	         setStraddleEnabled(table.getTableModel().hasQuote(callRow, OptionSide.Put) &&
	      			    table.getTableModel().hasQuote(putRow, OptionSide.Call));
	         super.show(table, x, y);
		}
	}

	/**
	 * Applied to both chart menus so a period is enabled or disabled the same way on both sides.
	 */
	public void setChartEnabled(String name, boolean enable) {
		putMenu.setChartEnabled(name, enable);
		callMenu.setChartEnabled(name, enable);
	}

	/**
	 * Covers monetary value, contract details and the call chart menu; the snapshot, quote and
	 * Time & Sales items keep their state.
	 */
	public void setCallEnabled(boolean enable) {
		callMonetaryValueItem.setEnabled(enable);
		callMenu.setEnabled(enable);
		callDetailsItem.setEnabled(enable);
	}

	public void setPutEnabled(boolean enable) {
		putMonetaryValueItem.setEnabled(enable);
		putMenu.setEnabled(enable);
		putDetailsItem.setEnabled(enable);
	}

	public void setStraddleEnabled(boolean enable) {
		straddleItem.setEnabled(enable);
	}

	public void setStrangleEnabled(boolean enable) {
		strangleItem.setEnabled(enable);
	}
}
