/*
 * Builds a scrolling grid of six rows, one for each side (buy, sell) and market position (above,
 * at, below), that edits one symbol's stored order settings taken from an ExchangeRouter. The
 * constructor loads or creates the symbol's ExchangeSettings and fills the quantity and gap
 * editors from it. buildLayout then reads the stored default order types into combo boxes and lays
 * out rows whose columns depend on the PanelMode. Every button, combo box and editor reports to
 * one ChangeHandler, and saveOverride, chosen by a string key, either writes all six rows back
 * into the stored OrderTypeSettings or opens an OrderEntryPanel2 dialog for one row. With a null
 * router the panel stays empty, and setOverridesEnabled and saveOverride return at once.
 */
package CVS.order.entry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.orderentry.OrderEntrySettings;
import CVS.theme.ThemeRules;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Panel for editing a symbol's order type, stop-limit gap and quantity for
 * buys and sells above, at and below the market.
 */
public class OrderEntryPanel extends ComponentPanel {

	/**
	 * Source of the per-symbol ExchangeSettings. When it is null, the constructor stops before any
	 * editor is created, and buildLayout, setOverridesEnabled and saveOverride do nothing.
	 */
	private ExchangeRouter configStore;

	/**
	 * One button per row, with fixed label text; saveOverride compares against these exact label
	 * strings to decide which row's override dialog to open.
	 */
	private BevelButton buysAboveOverride;
	private BevelButton buysAtOverride;
	private BevelButton buysBelowOverride;
	private BevelButton sellsAboveOverride;
	private BevelButton sellsAtOverride;
	private BevelButton sellsBelowOverride;

	/**
	 * Created in buildLayout rather than the constructor, and set to null in dispose, so they are
	 * null before layout and afterwards; updateGapEnabled checks for this.
	 */
	private JComboBox buysAboveType;
	private JComboBox buysAtType;
	private JComboBox buysBelowType;
	private JComboBox sellsAboveType;
	private JComboBox sellsAtType;
	private JComboBox sellsBelowType;

	/**
	 * Created only when configStore is non-null; each accepts values from 1 to Integer.MAX_VALUE.
	 */
	private IntegerEditor buysAboveQty;
	private IntegerEditor buysAtQty;
	private IntegerEditor buysBelowQty;
	private IntegerEditor sellsAboveQty;
	private IntegerEditor sellsAtQty;
	private IntegerEditor sellsBelowQty;

	/**
	 * Stop-limit gap for each row; updateGapEnabled enables one only while its row's type is STWL
	 * or STL.
	 */
	private IntegerEditor buysAboveGap;
	private IntegerEditor buysAtGap;
	private IntegerEditor buysBelowGap;
	private IntegerEditor sellsAboveGap;
	private IntegerEditor sellsAtGap;
	private IntegerEditor sellsBelowGap;

	private String symbol;

	/**
	 * Holds the six override buttons so that the constructor and dispose can handle them in one
	 * loop.
	 */
	private Vector buttons;
	/**
	 * One list of choices handed to all six combo boxes, so every row offers the same types.
	 */
	private Vector orderTypes;

	/**
	 * When true, setOverridesEnabled does not pass its new state on to stateListener.
	 */
	private boolean suppressNotify;
	/**
	 * Chooses the columns shown by createRow and the header. ORDER_TYPE shows override, type and
	 * gap; QTY_TYPE shows only quantity; any other value leaves rows with labels only.
	 */
	private PanelMode displayMode;
	private ExchangeSelector stateListener;
	private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	/**
	 * Measured once from the plain default font and used by createRow to size the type, gap and
	 * quantity controls.
	 */
	private FontMetrics fontMetrics = FallbackFont.getMetrics(font);
	/**
	 * A single handler registered on every button, combo box and editor; dispose removes it from
	 * each before clearing it.
	 */
	private ChangeHandler changeListener;

	/* Creates the override editor for the given symbol */
	public OrderEntryPanel(
		String entry,
		ExchangeRouter preferences,
		PanelMode qlDisplayMode,
		boolean suppressNotifyOverride,
		ExchangeSelector qlEnableListener) {
		super();
		this.displayMode = qlDisplayMode;
		this.suppressNotify = suppressNotifyOverride;
		this.stateListener = qlEnableListener;
		this.symbol = entry;
		this.configStore = preferences;

		// Created before any control so that it can be registered as each one is built.
		changeListener = new ChangeHandler(this);

		// order type choices for the combo boxes
		orderTypes = new Vector();
		orderTypes.addElement(new OrderTypeOption(this, "Market"));
		orderTypes.addElement(new OrderTypeOption(this, "Limit"));
		orderTypes.addElement(new OrderTypeOption(this, "STOP"));
		orderTypes.addElement(new OrderTypeOption(this, "STWL"));
		// STL is offered only in unlocked mode. A stored type whose key is STL then has no
		// matching entry, so buildLayout's setSelectedItem leaves that combo box on its first
		// entry, Market.
		if (ThemeRules.isUnlockedMode())
			orderTypes.addElement(new OrderTypeOption(this, "STL"));

		// initialize the override buttons
		buysAboveOverride = new BevelButton("Buys Above the Market - override values");
		buysAtOverride = new BevelButton("Buys At the Market - override values");
		buysBelowOverride = new BevelButton("Buys Below the Market - override values");
		sellsAboveOverride = new BevelButton("Sells Above the Market - override values");
		sellsAtOverride = new BevelButton("Sells At the Market - override values");
		sellsBelowOverride = new BevelButton("Sells Below the Market - override values");

		buttons = new Vector();
		buttons.addElement(buysAboveOverride);
		buttons.addElement(buysAtOverride);
		buttons.addElement(buysBelowOverride);
		buttons.addElement(sellsAboveOverride);
		buttons.addElement(sellsAtOverride);
		buttons.addElement(sellsBelowOverride);
		for (int i = 0; i < buttons.size(); i++) {
			BevelButton button = (BevelButton) buttons.elementAt(i);
			button.addFireListener(changeListener);
			button.setFocusable(false);
			button.setIcon(IconLoader.loadIcon("Override"));
			button.setFont(font);
			button.setToolTipText(Messages.getMessage("OrderEntry","Edit override values"));
			// Fixed at 20 by 20 here; createRow resizes it to the row height in ORDER_TYPE mode.
			button.setFixedSize(20, 20);
		}

		if (preferences == null) {
			// Leaves the panel with buttons only: no editors, combo boxes or layout. dispose and
			// the other methods must tolerate this.
			return;
		}

		ExchangeSettings exchangePrefs = preferences.getEntry(entry);
		if (exchangePrefs == null) {
			// Storing the new entry means the later getEntry(symbol) calls in buildLayout,
			// setOverridesEnabled and saveOverride always find one.
			exchangePrefs = new ExchangeSettings(entry);
			preferences.putEntry(entry, exchangePrefs);
		}

		// initialize the quantity editors
		int ba = exchangePrefs.getQuantity(Side.BUY, StopTrigger.ABOVE_MARKET);
		int bat = exchangePrefs.getQuantity(Side.BUY, StopTrigger.AT_MARKET);
		int bab = exchangePrefs.getQuantity(Side.BUY, StopTrigger.BELOW_MARKET);
		int sa = exchangePrefs.getQuantity(Side.SELL, StopTrigger.ABOVE_MARKET);
		int sat = exchangePrefs.getQuantity(Side.SELL, StopTrigger.AT_MARKET);
		int sab = exchangePrefs.getQuantity(Side.SELL, StopTrigger.BELOW_MARKET);
		// Each editor starts at the stored quantity for its row and is bounded to 1 through
		// Integer.MAX_VALUE; the listener is attached only after the starting value is in place.
		buysAboveQty = new IntegerEditor("quantity", ba, 1, Integer.MAX_VALUE);
		buysAboveQty.addListener(changeListener);
		buysAtQty = new IntegerEditor("quantity", bat, 1, Integer.MAX_VALUE);
		buysAtQty.addListener(changeListener);
		buysBelowQty = new IntegerEditor("quantity", bab, 1, Integer.MAX_VALUE);
		buysBelowQty.addListener(changeListener);
		sellsAboveQty = new IntegerEditor("quantity", sa, 1, Integer.MAX_VALUE);
		sellsAboveQty.addListener(changeListener);
		sellsAtQty = new IntegerEditor("quantity", sat, 1, Integer.MAX_VALUE);
		sellsAtQty.addListener(changeListener);
		sellsBelowQty = new IntegerEditor("quantity", sab, 1, Integer.MAX_VALUE);
		sellsBelowQty.addListener(changeListener);

		// initialize the gap editors
		int bag = exchangePrefs.getStopLimitGap(Side.BUY, StopTrigger.ABOVE_MARKET);
		int batg = exchangePrefs.getStopLimitGap(Side.BUY, StopTrigger.AT_MARKET);
		int babg = exchangePrefs.getStopLimitGap(Side.BUY, StopTrigger.BELOW_MARKET);
		int sag = exchangePrefs.getStopLimitGap(Side.SELL, StopTrigger.ABOVE_MARKET);
		int satg = exchangePrefs.getStopLimitGap(Side.SELL, StopTrigger.AT_MARKET);
		int sabg = exchangePrefs.getStopLimitGap(Side.SELL, StopTrigger.BELOW_MARKET);
		// Gap editors use the same lower bound of 1 and are seeded from the stored stop-limit
		// gaps.
		buysAboveGap = new IntegerEditor("gap", bag, 1, Integer.MAX_VALUE);
		buysAboveGap.addListener(changeListener);
		buysAtGap = new IntegerEditor("gap", batg, 1, Integer.MAX_VALUE);
		buysAtGap.addListener(changeListener);
		buysBelowGap = new IntegerEditor("gap", babg, 1, Integer.MAX_VALUE);
		buysBelowGap.addListener(changeListener);
		sellsAboveGap = new IntegerEditor("gap", sag, 1, Integer.MAX_VALUE);
		sellsAboveGap.addListener(changeListener);
		sellsAtGap = new IntegerEditor("gap", satg, 1, Integer.MAX_VALUE);
		sellsAtGap.addListener(changeListener);
		sellsBelowGap = new IntegerEditor("gap", sabg, 1, Integer.MAX_VALUE);
		sellsBelowGap.addListener(changeListener);

        // The tool tip goes on the focusable component inside each editor; any failure is
        // reported, and construction still continues to buildLayout.
        try {
            String tipKey = "quantity";

            //Cast to JComponent so the tool tip can be set on the editor's inner component
            ((JComponent)SwingUtils2.findFocusableComponent(buysAboveQty)).setToolTipText(Messages.getMessage("OrderEntry",tipKey));
            ((JComponent)SwingUtils2.findFocusableComponent(buysAtQty)).setToolTipText(Messages.getMessage("OrderEntry",tipKey));
            ((JComponent)SwingUtils2.findFocusableComponent(buysBelowQty)).setToolTipText(Messages.getMessage("OrderEntry",tipKey));
            ((JComponent)SwingUtils2.findFocusableComponent(sellsAboveQty)).setToolTipText(Messages.getMessage("OrderEntry",tipKey));
            ((JComponent)SwingUtils2.findFocusableComponent(sellsAtQty)).setToolTipText(Messages.getMessage("OrderEntry",tipKey));
            ((JComponent)SwingUtils2.findFocusableComponent(sellsBelowQty)).setToolTipText(Messages.getMessage("OrderEntry",tipKey));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }

		// Must run after the editors exist, because createRow places them into the rows.
		buildLayout();
	}


	@Override
	public void dispose() {
		// A second call finds the vector already cleared and skips the loop.
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				((BevelButton)buttons.elementAt(i)).removeFireListener(changeListener);
				((BevelButton)buttons.elementAt(i)).dispose();
			}
			buttons.clear();
		}

		buysAboveType = null;
		buysAtType = null;
		buysBelowType = null;
		sellsAboveType = null;
		sellsAtType = null;
		sellsBelowType = null;

		// the editors are not created when there are no preferences
		if (buysAboveQty != null) {
			buysAboveQty.removeListener(changeListener);
			buysAboveQty.dispose();
			buysAtQty.removeListener(changeListener);
			buysAtQty.dispose();
			buysBelowQty.removeListener(changeListener);
			buysBelowQty.dispose();
			sellsAboveQty.removeListener(changeListener);
			sellsAboveQty.dispose();
			sellsAtQty.removeListener(changeListener);
			sellsAtQty.dispose();
			sellsBelowQty.removeListener(changeListener);
			sellsBelowQty.dispose();

			buysAboveGap.removeListener(changeListener);
			buysAboveGap.dispose();
			buysAtGap.removeListener(changeListener);
			buysAtGap.dispose();
			buysBelowGap.removeListener(changeListener);
			buysBelowGap.dispose();
			sellsAboveGap.removeListener(changeListener);
			sellsAboveGap.dispose();
			sellsAtGap.removeListener(changeListener);
			sellsAtGap.dispose();
			sellsBelowGap.removeListener(changeListener);
			sellsBelowGap.dispose();
		}

		// Cleared only after every remove call above has used it.
		changeListener = null;

		super.dispose();
	}

	public String getSymbol() {
		return symbol;
	}

	private void buildLayout() {

		if (configStore == null) {
			return;
		}

		// Relies on the constructor having already stored an entry for this symbol.
		ExchangeSettings exchangePrefs = configStore.getEntry(symbol);

		OrderType bao = exchangePrefs.getDefaultOrderType(Side.BUY, StopTrigger.ABOVE_MARKET);
		OrderType bato = exchangePrefs.getDefaultOrderType(Side.BUY, StopTrigger.AT_MARKET);
		OrderType babo = exchangePrefs.getDefaultOrderType(Side.BUY, StopTrigger.BELOW_MARKET);
		OrderType sao = exchangePrefs.getDefaultOrderType(Side.SELL, StopTrigger.ABOVE_MARKET);
		OrderType sato = exchangePrefs.getDefaultOrderType(Side.SELL, StopTrigger.AT_MARKET);
		OrderType sabo = exchangePrefs.getDefaultOrderType(Side.SELL, StopTrigger.BELOW_MARKET);

		// setSelectedItem is given a fresh OrderTypeOption; JComboBox selects the list entry that
		// equals it, and equality ignores case, so a key of "limit" would select the "Limit"
		// entry.
		buysAboveType = new JComboBox(orderTypes);
		buysAboveType.setFont(font);
		buysAboveType.setSelectedItem(new OrderTypeOption(this, OrderEntrySettings.toOrderTypeString(bao)));
		// The listener is added after the initial selection, so loading the stored type is not
		// reported to changeListener as an edit.
		buysAboveType.addItemListener(changeListener);

		buysAtType = new JComboBox(orderTypes);
		buysAtType.setSelectedItem(new OrderTypeOption(this, OrderEntrySettings.toOrderTypeString(bato)));
		buysAtType.addItemListener(changeListener);
		buysAtType.setFont(font);

		buysBelowType = new JComboBox(orderTypes);
		buysBelowType.setSelectedItem(new OrderTypeOption(this, OrderEntrySettings.toOrderTypeString(babo)));
		buysBelowType.addItemListener(changeListener);
		buysBelowType.setFont(font);

		sellsAboveType = new JComboBox(orderTypes);
		sellsAboveType.setSelectedItem(new OrderTypeOption(this, OrderEntrySettings.toOrderTypeString(sao)));
		sellsAboveType.addItemListener(changeListener);
		sellsAboveType.setFont(font);

		sellsAtType = new JComboBox(orderTypes);
		sellsAtType.setSelectedItem(new OrderTypeOption(this, OrderEntrySettings.toOrderTypeString(sato)));
		sellsAtType.addItemListener(changeListener);
		sellsAtType.setFont(font);

		sellsBelowType = new JComboBox(orderTypes);
		sellsBelowType.setSelectedItem(new OrderTypeOption(this, OrderEntrySettings.toOrderTypeString(sabo)));
		sellsBelowType.addItemListener(changeListener);
		sellsBelowType.setFont(font);

		ComponentPanel labelBox = new ComponentPanel();

		JLabel olb = new JLabel(Messages.getMessage("OrderEntry","Ovr"));
		olb.setFont(font);
		JLabel tlb = new JLabel(Messages.getMessage("Properties","Type"));
		tlb.setFont(font);
		JLabel uglb = new JLabel(Messages.getMessage("OrderEntry","Gap(units)"));
		uglb.setFont(font);
		JLabel qlb = new JLabel(Messages.getMessage("OrderEntry","Qty"));
		qlb.setFont(font);

		// The labels get the plain font first, then a bold form derived from it.
		olb.setFont(FontFactory.deriveFontByStyle(olb.getFont(), FontStyle.STYLE_BOLD));
		tlb.setFont(FontFactory.deriveFontByStyle(tlb.getFont(), FontStyle.STYLE_BOLD));
		uglb.setFont(FontFactory.deriveFontByStyle(uglb.getFont(), FontStyle.STYLE_BOLD));
		qlb.setFont(FontFactory.deriveFontByStyle(qlb.getFont(), FontStyle.STYLE_BOLD));

		labelBox.setLayout(new BoxLayout(labelBox, BoxLayout.X_AXIS));

		// Header spacing comes from fixed struts, not from the row widths, so these strut sizes
		// set how the headings line up with the columns below.
		if(displayMode == PanelMode.ORDER_TYPE) {
			labelBox.add(Box.createHorizontalGlue());
			labelBox.add(olb);
			labelBox.add(Box.createHorizontalStrut(5));
			labelBox.add(tlb);
			labelBox.add(Box.createHorizontalStrut(70));
			labelBox.add(uglb);
			labelBox.add(Box.createHorizontalStrut(20));
		}

		if(displayMode == PanelMode.QTY_TYPE) {
			labelBox.add(Box.createHorizontalGlue());

			labelBox.add(qlb);
			labelBox.add(Box.createHorizontalStrut(25));
		}

		ComponentPanel intPanel = new ComponentPanel();

		// Six equal-height rows with a 5-pixel vertical gap; rows go buy above, at, below, then
		// sell above, at, below.
		intPanel.setLayout(new GridLayout(6, 1, 0, 5));

		intPanel.add(
			createRow(
				Messages.getMessage("OrderEntry","Buys above the market"),
				buysAboveOverride,
				buysAboveType,
				buysAboveGap,
				buysAboveQty
			)
		);

		intPanel.add(
			createRow(
				Messages.getMessage("OrderEntry","Buys at the market"),
				buysAtOverride,
				buysAtType,
				buysAtGap,
				buysAtQty
			)
		);


		intPanel.add(
			createRow(
				Messages.getMessage("OrderEntry","Buys below the market"),
				buysBelowOverride,
				buysBelowType,
				buysBelowGap,
				buysBelowQty
			)
		);

		intPanel.add(
			createRow(
				Messages.getMessage("OrderEntry","Sells above the market"),
				sellsAboveOverride,
				sellsAboveType,
				sellsAboveGap,
				sellsAboveQty
			)
		);

		intPanel.add(
			createRow(
				Messages.getMessage("OrderEntry","Sells at the market"),
				sellsAtOverride,
				sellsAtType,
				sellsAtGap,
				sellsAtQty
			)
		);

		intPanel.add(
			createRow(
				Messages.getMessage("OrderEntry","Sells below the market"),
				sellsBelowOverride,
				sellsBelowType,
				sellsBelowGap,
				sellsBelowQty
			)
		);

		ComponentPanel box = new ComponentPanel();
		box.setLayout(new BorderLayout());

		box.add(labelBox, BorderLayout.NORTH);

		box.add(intPanel, BorderLayout.CENTER);

		// Only vertical scrolling is allowed, so rows are fitted to the viewport width instead of
		// scrolling sideways.
		JScrollPane scroller = new JScrollPane(box, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		setLayout(new BorderLayout());
		add(scroller);

	}

	public void setOverridesEnabled(boolean enable) {

		// Only the six quantity editors are switched by this method; gaps and types are untouched.
		if (configStore == null) {
			return;
		}

		if (enable) {

			// Stored quantities are reloaded only on a switch from disabled to enabled, judged by
			// buysAboveQty alone. Enabling an already enabled panel keeps whatever is currently
			// typed.
			if ( ! buysAboveQty.isEnabled() ) {
				ExchangeSettings exchangePrefs = configStore.getEntry(symbol);

				int ba = exchangePrefs.getQuantity(Side.BUY, StopTrigger.ABOVE_MARKET);
				buysAboveQty.setValue(ba);

				int bat = exchangePrefs.getQuantity(Side.BUY, StopTrigger.AT_MARKET);
				buysAtQty.setValue(bat);

				int bab = exchangePrefs.getQuantity(Side.BUY, StopTrigger.BELOW_MARKET);
				buysBelowQty.setValue(bab);

				int sa = exchangePrefs.getQuantity(Side.SELL, StopTrigger.ABOVE_MARKET);
				sellsAboveQty.setValue(sa);

				int sat = exchangePrefs.getQuantity(Side.SELL, StopTrigger.AT_MARKET);
				sellsAtQty.setValue(sat);

				int sab = exchangePrefs.getQuantity(Side.SELL, StopTrigger.BELOW_MARKET);
				sellsBelowQty.setValue(sab);
			}

		}
		else  // disable
				{
			// Any edit in progress is ended before the editors are disabled.
			buysAboveQty.stopEditing();
			buysAtQty.stopEditing();
			buysBelowQty.stopEditing();
			sellsAboveQty.stopEditing();
			sellsAtQty.stopEditing();
			sellsBelowQty.stopEditing();
		}

		buysAboveQty.setEnabled(enable);
		buysAtQty.setEnabled(enable);
		buysBelowQty.setEnabled(enable);
		sellsAboveQty.setEnabled(enable);
		sellsAtQty.setEnabled(enable);
		sellsBelowQty.setEnabled(enable);

		// stateListener is dereferenced only here, and only when suppressNotify is false.
		if (! suppressNotify) {
			stateListener.setSelectorEnabled(enable);
		}
	}

	// the gap can only be edited for the stop-limit order types
	private void updateGapEnabled(JComboBox b, IntegerEditor s)
	{
		// With a missing combo box or editor, as before buildLayout or after dispose, nothing
		// changes.
		if (s == null || b == null) {
			return;
		}

		OrderTypeOption cbsv = (OrderTypeOption) (b.getSelectedItem());

		if ( cbsv != null ) {
			// The key comparison here is exact, and an empty selection disables the gap.
			s.setEnabled( "STWL".equals(cbsv.getTypeKey()) || "STL".equals(cbsv.getTypeKey()));
		}
		else {
			s.setEnabled( false );
		}
	}

	/**
	 * Applies the gap rule to each of the six rows; saveOverride calls it after an order type
	 * change.
	 */
	public void updateAllGaps() {
		updateGapEnabled(buysAboveType, buysAboveGap);
		updateGapEnabled(buysAtType, buysAtGap);
		updateGapEnabled(buysBelowType, buysBelowGap);
		updateGapEnabled(sellsAboveType, sellsAboveGap);
		updateGapEnabled(sellsAtType, sellsAtGap);
		updateGapEnabled(sellsBelowType, sellsBelowGap);
	}

	private ComponentPanel createRow(
		String label,
		BevelButton override,
		JComboBox orderType,
		JComponent orderTypeGap,
		JComponent qty) {

  		// Width example: if 'W' is 9 pixels wide, 9*6+40 = 94. Height example: a 16-pixel font
  		// gives max(22, 25) = 25, and a 22-pixel font gives 28.
  		int witdh = this.fontMetrics.charWidth('W')*6+40;
  		int height = Math.max(this.fontMetrics.getHeight()+6, 25);

		// Setting the same size as minimum, preferred and maximum stops BoxLayout from stretching
		// or shrinking the controls.
		Dimension d = new Dimension(witdh, height);

		ComponentPanel panel = new ComponentPanel();

		JLabel lbl = new JLabel(label);
		lbl.setFont(font);

		ComponentPanel box = new ComponentPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		if(displayMode == PanelMode.ORDER_TYPE) {
			// Makes the override button a square the height of the row.
			override.setFixedSize(height,height);
			orderType.setPreferredSize(d);
			orderType.setMinimumSize(d);
			orderType.setMaximumSize(d);
			orderTypeGap.setFont(font);
			orderTypeGap.setMinimumSize(d);
			orderTypeGap.setPreferredSize(d);
			orderTypeGap.setMaximumSize(d);
			box.add(override);
			box.add(Box.createHorizontalStrut(5));
			box.add(orderType);
			box.add(Box.createHorizontalStrut(5));
			box.add(orderTypeGap);
		}
		else if(displayMode == PanelMode.QTY_TYPE) {
			qty.setFont(font);
			qty.setMinimumSize(d);
			qty.setPreferredSize(d);
			qty.setMaximumSize(d);
			box.add(Box.createHorizontalStrut(5));
			box.add(qty);
		}

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(lbl);
		panel.add(Box.createHorizontalGlue());
		// The label sits at the left, and the glue pushes the box of controls to the right edge.
		panel.add(box);

		// This 2-pixel trailing strut is added after the box is placed in the panel; it still
		// appears, since the box is the container that holds it.
		box.add(Box.createHorizontalStrut(2));

		return panel;
	}

	// stores the edited values, or opens the override dialog for the named button
	void saveOverride(String which) {

		// Any throwable is reported here rather than passed to the caller.
		try {

			if (configStore == null) {
				return;
			}

			ExchangeSettings exchangePrefs = configStore.getEntry(symbol);

			// Each of these three keys rewrites all six rows at once, whichever control changed.
			// Type, quantity and gap go into the OrderTypeSettings objects returned by
			// getTypeSettings, and nothing is written back to configStore here.
			if (which.equals("comboBox") || which.equals("quantity") || which.equals("gap")) {

				OrderTypeSettings bao = exchangePrefs.getTypeSettings(Side.BUY, StopTrigger.ABOVE_MARKET);
				OrderTypeSettings bato = exchangePrefs.getTypeSettings(Side.BUY, StopTrigger.AT_MARKET);
				OrderTypeSettings babo = exchangePrefs.getTypeSettings(Side.BUY, StopTrigger.BELOW_MARKET);
				OrderTypeSettings sao = exchangePrefs.getTypeSettings(Side.SELL, StopTrigger.ABOVE_MARKET);
				OrderTypeSettings sato = exchangePrefs.getTypeSettings(Side.SELL, StopTrigger.AT_MARKET);
				OrderTypeSettings sabo = exchangePrefs.getTypeSettings(Side.SELL, StopTrigger.BELOW_MARKET);

				// parseOrderType receives the selected entry's key, such as "STWL", not its
				// localized display text.
				OrderType baot = OrderEntrySettings.parseOrderType(((OrderTypeOption) buysAboveType.getSelectedItem()).getTypeKey());
				OrderType batot = OrderEntrySettings.parseOrderType(((OrderTypeOption) buysAtType.getSelectedItem()).getTypeKey());
				OrderType babot = OrderEntrySettings.parseOrderType(((OrderTypeOption) buysBelowType.getSelectedItem()).getTypeKey());

				OrderType saot = OrderEntrySettings.parseOrderType(((OrderTypeOption) sellsAboveType.getSelectedItem()).getTypeKey());
				OrderType satot = OrderEntrySettings.parseOrderType(((OrderTypeOption) sellsAtType.getSelectedItem()).getTypeKey());
				OrderType sabot = OrderEntrySettings.parseOrderType(((OrderTypeOption) sellsBelowType.getSelectedItem()).getTypeKey());

				bao.setOrderType(baot);
				bao.setQuantity(buysAboveQty.getValue());
				bao.setStopLimitGap(buysAboveGap.getValue());

				bato.setOrderType(batot);
				bato.setQuantity(buysAtQty.getValue());
				bato.setStopLimitGap(buysAtGap.getValue());

				babo.setOrderType(babot);
				babo.setQuantity(buysBelowQty.getValue());
				babo.setStopLimitGap(buysBelowGap.getValue());

				sao.setOrderType(saot);
				sao.setQuantity(sellsAboveQty.getValue());
				sao.setStopLimitGap(sellsAboveGap.getValue());

				sato.setOrderType(satot);
				sato.setQuantity(sellsAtQty.getValue());
				sato.setStopLimitGap(sellsAtGap.getValue());

				sabo.setOrderType(sabot);
				sabo.setQuantity(sellsBelowQty.getValue());
				sabo.setStopLimitGap(sellsBelowGap.getValue());

				// Only an order type change can alter which gaps may be edited.
				if (which.equals("comboBox")) {
					updateAllGaps();
				}

				return;
			}

			OrderTypeSettings lp = null;
			// These strings must match the override button labels set in the constructor exactly;
			// any other key leaves lp null, and the method returns.
			if (which.equals("Buys Above the Market - override values")) {
				lp = exchangePrefs.getTypeSettings(Side.BUY, StopTrigger.ABOVE_MARKET);
			}
			else if (which.equals("Buys At the Market - override values")) {
				lp = exchangePrefs.getTypeSettings(Side.BUY, StopTrigger.AT_MARKET);
			} else if (which.equals("Buys Below the Market - override values")) {
				lp = exchangePrefs.getTypeSettings(Side.BUY, StopTrigger.BELOW_MARKET);
			} else if (which.equals("Sells Above the Market - override values")) {
				lp = exchangePrefs.getTypeSettings(Side.SELL, StopTrigger.ABOVE_MARKET);
			} else if (which.equals("Sells At the Market - override values")) {
				lp = exchangePrefs.getTypeSettings(Side.SELL, StopTrigger.AT_MARKET);
			} else if (which.equals("Sells Below the Market - override values")) {
				lp = exchangePrefs.getTypeSettings(Side.SELL, StopTrigger.BELOW_MARKET);
			}

			if (lp == null) {
				return;
			}

			// The dialog edits the row's settings. Only a confirmed result is copied into lp with
			// copyFrom; otherwise lp keeps its values.
			OrderEntryPanel2 per = new OrderEntryPanel2(symbol, lp);
			per.showPopupTitled(this, symbol + " - " + which, true);
			if (per.isConfirmed()) {
				lp.copyFrom(per.getOverrideList());
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

}
