/*
 * Builds the tabbed depth-of-market preferences panel that edits a DomSettings model taken from a
 * LadderSettings source. It lays out the model's own editor components together with radio buttons
 * and check boxes it creates itself. The constructor reads the model, creates the locally owned
 * controls, then calls buildLayout. buildLayout sets the shared font metrics before any helper
 * sizes fields from them, and assembles the Look, Layout and Advanced tabs, Order Entry for
 * premium accounts, and Pause for premium accounts with a source. Local radio buttons call back
 * into actionPerformed, which writes each choice into model flags and properties, while check
 * boxes fetched from the model get changeListener; destroy undoes those registrations once and
 * drops the model.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.FeatureGate;
import CVS.contingency.ContingencyController;
import CVS.i18n.Messages;
import CVS.ladder.view.SizeOverridePane;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.property.pane.PropertiesPane;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * It is a ComponentPanel whose only child is the tab pane added at the end of buildLayout, and it
 * implements StringActionListener so the radio buttons it creates can call back with their action
 * strings.
 */
class DomPreferencesPane extends ComponentPanel implements StringActionListener {

	
	/**
	 * Holds the border of the most recently built titled group; titledPanel, titledPanel3 and
	 * createTablePane each overwrite it.
	 */
	private TitledBorder titleBorder;

	/**
	 * Set on the first destroy call so later calls return at once instead of removing listeners
	 * and releasing components a second time.
	 */
	private boolean disposed27;
	
	/**
	 * The settings being edited; components and flags are read from it during the whole build, and
	 * destroy sets it to null.
	 */
	DomSettings model;
	
	/**
	 * Supplies the settings and the column lists for the pause picker; getSelectedColumns and
	 * getAvailableColumns return null when it is null.
	 */
	private LadderSettings source;
	
	/**
	 * Created in buildLayout whenever source is non-null, whatever the account type, so the column
	 * getters work even when the Pause tab is not shown.
	 */
	private DualListPanel columnPicker;

	/**
	 * Starts selected when the Individual Access flag is set; groupedFieldsButton starts with the
	 * opposite state and both sit in one RadioGroup.
	 */
	private RadioButton individualFieldsButton;

	private RadioButton groupedFieldsButton;
	
	/**
	 * Fetched from the model in buildLayout; package-visible, and it starts enabled only when the
	 * default account override is selected.
	 */
	CVSCheckBox useSameAccountBox;
	
	/**
	 * Filled with the three book type buttons by createDataTypePane; actionPerformed scans it to
	 * find the selected one.
	 */
	private Vector bookTypeButtons;
	
	/**
	 * Groups onButton and offButton; an initial choice is made from the Pause Movement Indicator
	 * flag only when the pro-account row is built.
	 */
	private RadioGroup onOffGroup;
	
	private RadioButton onButton;
	
	private RadioButton offButton;	
	
	/**
	 * Built from the model in the constructor and shown in the Look tab's scroll pane; its font
	 * size also decides the preview panel height.
	 */
	private LadderTable preview;	// for the colors
	
	/**
	 * Created by createTradingRangePane; destroy destroys and clears it only when it is non-null.
	 */
	private ComponentPanel tradingRangePane;
	/**
	 * Ticked when the Fill gaps in Bid/Ask flag is clear, so it shows the inverse of that flag; it
	 * is created in createLayoutPane, which destroy relies on having run.
	 */
	private CVSCheckBox removeGapsBox;
	/**
	 * Package-visible; starts enabled only while the Fill gaps flag is set.
	 */
	JLabel limitGapsLabel;

	/**
	 * Metrics of the default plain font, set at the top of buildLayout; every helper that sizes
	 * rows and fields reads it, so none of them may run before that assignment.
	 */
	private FontMetrics metrics;
	
	/**
	 * Font editor for the model's primary font settings, made in the constructor before
	 * buildLayout so createFieldsPane can place it.
	 */
	private FontEditor fieldsPanel;

	/**
	 * Font editor for the secondary font settings, placed by createTablePane; inside
	 * createDataTypePane a local variable with the same name shadows this field.
	 */
	private FontEditor tablePanel;

	/**
	 * One listener shared by every check box whose state enables or disables other controls;
	 * destroy removes it from each of them.
	 */
	private OptionCheckListener changeListener;
	
	/**
	 * Edits the two quantity override properties; its initial enabled state comes from the
	 * Override Default Quantity property value.
	 */
	SizeOverridePane overrideQuantityField;
	
	/**
	 * The model is cast from source.getDomSettings(), and everything buildLayout places, including
	 * the two font editors, the preview and bookTypeButtons, must exist before the buildLayout
	 * call at the end.
	 */
	public DomPreferencesPane(LadderSettings source) {
		
		this.source = source;
		model = (DomSettings)source.getDomSettings();
		disposed27 = false;
		
		// button/field to override the default quantity
		changeListener = new OptionCheckListener(this);
		// changeListener is created just before this so the override field and the later check
		// boxes share it; the field wraps the in-cell and overridden quantity properties.
		overrideQuantityField = new SizeOverridePane(
				model.getProperties().getProperty("Ovrd Qty Size In Cell"),
				model.getProperties().getProperty("Overridden Qty"));
		// The property value is cast to Boolean and unboxed, so it must hold a non-null Boolean.
		overrideQuantityField.setEnabled((Boolean)model.getProperties().getProperty("Override Default Quantity").getValue());
		
		individualFieldsButton = new RadioButton("Individual Fields", Messages.getMessage("Properties", "Individual Fields")); //$NON-NLS-2$
		individualFieldsButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// Both buttons read the same flag, one set and one cleared, so exactly one of them starts
		// selected.
		individualFieldsButton.setSelected(model.isFlagSet("Individual Access"));
		groupedFieldsButton = new RadioButton("Grouped Fields", Messages.getMessage("Properties", "Grouped Fields")); //$NON-NLS-2$
		groupedFieldsButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		groupedFieldsButton.setSelected(! model.isFlagSet("Individual Access"));
		
		RadioGroup massActionsFieldsGroup = new RadioGroup();
		massActionsFieldsGroup.addRadio(individualFieldsButton);
		massActionsFieldsGroup.addRadio(groupedFieldsButton);
		
		// Both report to actionPerformed, which copies individualFieldsButton's state into the
		// Individual Access flag.
		individualFieldsButton.addActionListener(this);
		groupedFieldsButton.addActionListener(this);
				
		// actionPerformed matches on the ON and OFF strings used as the first argument here and
		// stores onButton's state.
		onButton = new RadioButton("ON", Messages.getMessage("Properties", "ON")); //$NON-NLS-2$
		onButton.addActionListener(this);
		
		offButton = new RadioButton("OFF", Messages.getMessage("Properties", "OFF")); //$NON-NLS-2$
		offButton.addActionListener(this);

		onOffGroup = new RadioGroup();
		onOffGroup.addRadio(onButton);
		onOffGroup.addRadio(offButton);
		
		// Must exist before buildLayout, since createDataTypePane adds to it.
		bookTypeButtons = new Vector();
		
		preview = new LadderTable(model);
		
		// Created here rather than during layout; destroy calls destroy on both editors in every
		// case.
		fieldsPanel = FontUtils.createEditor(model.getFontSettings(),false);
		tablePanel = FontUtils.createEditor(model.getSecondaryFontSettings(),false);
		
		buildLayout();
	}

	/**
	 * Returns at once on repeat calls; otherwise it detaches this pane and changeListener from
	 * every component it registered with, disposes the local radio buttons, releases the preview
	 * and destroys the font editors and trading range pane. The check boxes are looked up again
	 * from the model by key, so this relies on the model returning the same instances buildLayout
	 * used. After it runs model is null, so actionPerformed must not be called again.
	 */
	@Override
	public void destroy() {
		
		if(disposed27) return;
		disposed27 = true;
		
		individualFieldsButton.removeActionListener(this);
		groupedFieldsButton.removeActionListener(this);
		
		onButton.removeActionListener(this);
		offButton.removeActionListener(this);
		// removeGapsBox and useSameAccountBox are assigned in buildLayout, so destroy expects the
		// constructor to have completed.
		removeGapsBox.removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Override Default Quantity")).removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Override Default Account")).removeCheckListener(changeListener);
		useSameAccountBox.removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Show Volume Column")).removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Show Trades Column")).removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Should limit displayed depth")).removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Show Mini Chart")).removeCheckListener(changeListener);
		((CVSCheckBox)model.getComponent("Use Icons")).removeCheckListener(changeListener);

		// Disposed only after their action listeners are removed above.
		individualFieldsButton.dispose();
		groupedFieldsButton.dispose();
		onButton.dispose();
		offButton.dispose();
			
		preview.release();
		
		fieldsPanel.destroy();
		tablePanel.destroy();
		
		if(tradingRangePane != null) {
			
			tradingRangePane.destroy();
			tradingRangePane = null;
		}
		
		// Cleared last so the lookups above can still reach the model.
		model = null;
	}

	/**
	 * Builds every tab into a CloseAndMaxTabbedPane and adds it to this panel; metrics are set
	 * first because labeledField and the create helpers size their fields from them.
	 */
	private void buildLayout() {
		
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		// obtain the font metrics
		metrics = FallbackFont.getMetrics(defaultFont);
		
		// Row height for combo boxes and fixed-height check boxes: font height plus 6, so a 16 px
		// font height gives 22.
		int fieldHeight = metrics.getHeight() + 6;
		
		// create the Look tab
		//-------------------------------------------------------------------------------------------------------------
		
		ComponentPanel lookPane = new ComponentPanel();
		
		// A 5 px margin on all sides of the Look tab.
		lookPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// create the color settings
		ComponentPanel evenRowLayout = titledPanel(Messages.getMessage("Properties", "Even Rows"), 
				labeledField(Messages.getMessage("Properties", "Background"), "even row bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "even row fg color"));
		// Each colour group is a two-row titled panel whose rows label the model's colour editor
		// for the property key given.
		ComponentPanel oddRowLayout = titledPanel(Messages.getMessage("Properties", "Odd Rows"), 
				labeledField(Messages.getMessage("Properties", "Background"), "odd row bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "odd row fg color"));
		ComponentPanel lastTradeBetweenColors = titledPanel(Messages.getMessage("Properties", "Last Trade between Bid/Ask"), 
				labeledField(Messages.getMessage("Properties", "Background"), "last price cell bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "last price cell fg color"));
		ComponentPanel lastTradeAskColors = titledPanel(Messages.getMessage("Properties", "Last Trade on Ask"), 
				labeledField(Messages.getMessage("Properties", "Background"), "last price cell bg color ask"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "last price cell fg color ask"));
		ComponentPanel lastTradeOnBidColors = titledPanel(Messages.getMessage("Properties", "Last Trade on Bid"), 
				labeledField(Messages.getMessage("Properties", "Background"), "last price cell bg color bid"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "last price cell fg color bid"));
		ComponentPanel highPriceCellColors = titledPanel(Messages.getMessage("Properties", "High Price Cell"), 
				labeledField(Messages.getMessage("Properties", "Background"), "high price cell bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "high price cell fg color"));
		ComponentPanel lowPriceCellColors = titledPanel(Messages.getMessage("Properties", "Low Price Cell"), 
				labeledField(Messages.getMessage("Properties", "Background"), "low price cell bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "low price cell fg color"));		
		ComponentPanel priceColumnsOddColors = titledPanel(Messages.getMessage("Properties", "Price Columns Odd Rows"), 
				labeledField(Messages.getMessage("Properties", "Background"), "odd row bg color price column"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "odd row fg color price column"));
		ComponentPanel priceColumnsEvenColors = titledPanel(Messages.getMessage("Properties", "Price Columns Even Rows"), 
				labeledField(Messages.getMessage("Properties", "Background"), "even row bg color price column"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "even row fg color price column"));
		ComponentPanel askCellsColors = titledPanel(Messages.getMessage("Properties", "Ask Size Cells"),
				labeledField(Messages.getMessage("Properties", "Background"), "ask size bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "ask size fg color"));	
		ComponentPanel bidCellsColors = titledPanel(Messages.getMessage("Properties", "Bid Size Cells"),
				labeledField(Messages.getMessage("Properties", "Background"), "bid size bg color"), 
				labeledField(Messages.getMessage("Properties", "Foreground"), "bid size fg color"));		
		// Becomes the twelfth cell of the colour grid; if building it fails, an empty panel fills
		// the cell instead.
		tradingRangePane = createTradingRangePane();

		// build the colors panel
		ComponentPanel colorsPanel = new ComponentPanel();
		// Three rows of four cells filled row by row: odd-row groups make the first row, even-row
		// groups the second, and the three last-trade groups plus the trading range the third.
		colorsPanel.setLayout(new GridLayout(3, 4, 5, 5));
		colorsPanel.add(oddRowLayout);
		colorsPanel.add(askCellsColors);
		colorsPanel.add(priceColumnsOddColors);
		colorsPanel.add(highPriceCellColors);
		
		colorsPanel.add(evenRowLayout);
		colorsPanel.add(bidCellsColors);
		colorsPanel.add(priceColumnsEvenColors );
		colorsPanel.add(lowPriceCellColors);

		colorsPanel.add(lastTradeBetweenColors);
		colorsPanel.add(lastTradeAskColors);
		colorsPanel.add(lastTradeOnBidColors);
		colorsPanel.add(tradingRangePane);
		
		// add the preview pane
		ComponentPanel previewPanel = new ComponentPanel();
		JScrollPane previewScroll = new JScrollPane(preview, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		previewPanel.setLayout(new BorderLayout());
		previewPanel.add(previewScroll, BorderLayout.CENTER);
		// The border's insets also feed the preview height calculation below.
		TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("General", "Preview"));
		border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		previewPanel.setBorder(border);
		
		// calculate the best size for the preview pane - if the preview font is not larger than
		// the default font the preview pane takes the table's height, otherwise the height is
		// scaled by the default font size.
		Font defFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		int ph = 0;
		// The preview's own font decides the branch: at or below the default size the table's
		// preferred height is used, above it the height depends only on the default font size.
		if(preview.getFont().getSize() <= defFont.getSize()) {
			
			// shrinking the preview - calc its height
			ph = preview.getPreferredHeight();
			// The titled border's insets are added so the whole table fits, e.g. a 200 px table
			// with 18 px top and 2 px bottom insets gives 220.
			Insets inset = previewPanel.getBorder().getBorderInsets(previewPanel);
			ph += inset.top + inset.bottom;
			
		} else {
			
			// linear scale between the min and max preview heights
			ph = (int)Math.round(SwingUtils2.linearScale(120.0, 415.0, defFont.getSize()));
		}
		
		// set the new preview size
		previewPanel.setHeight2(ph);
		
		// put the colors and the preview together
		lookPane.setLayout(new BorderLayout());
		// The colour grid takes the centre and the preview sits at the bottom with the height
		// chosen above.
		lookPane.add(colorsPanel, BorderLayout.CENTER);
		lookPane.add(previewPanel, BorderLayout.SOUTH);
				
		//-------------------------------------------------------------------------------------------------------------
		// create the Order Entry tab
		//-------------------------------------------------------------------------------------------------------------
		
		ComponentPanel tradingPane = new ComponentPanel();
		// Order Entry margins: 5 px top, 10 px on the other sides.
		tradingPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
	
		// orders color settings
		ComponentPanel ordersColorsLayout = titledPanel3(Messages.getMessage("OrderEntry", "Orders"), 
				labeledField(Messages.getMessage("Properties", "Buy Order"), "buy order color"), 
				labeledField(Messages.getMessage("Properties", "Sell Order"), "sell order color"),
				labeledField(Messages.getMessage("Properties", "Agregate"), "agregate color"));
		// titledPanel3 gives three rows, for the gain, loss and breakeven colours.
		ComponentPanel plColorsLayout = titledPanel3(Messages.getMessage("Properties", "P/L"),  
				labeledField( Messages.getMessage("Properties", "Gain"), "PL gain color"),
				labeledField( Messages.getMessage("Properties", "Loss"), "PL loss color"), 
				labeledField( Messages.getMessage("Properties", "Breakeven"), "PL breakeven color"));
		ComponentPanel plTooltipLayout = titledPanel( Messages.getMessage("Properties", "Tooltip"), 
				labeledField(Messages.getMessage("Properties", "Text"), "tooltip text color"), 
				labeledField( Messages.getMessage("Properties", "Box"), "tooltip box color"));
		
		
		// One row of three equal cells for the order, P/L and tooltip colour groups.
		ComponentPanel colorsTradingPanel = new ComponentPanel();
		colorsTradingPanel.setLayout(new GridLayout(1, 3, 5, 5));
		colorsTradingPanel.add(ordersColorsLayout);
		colorsTradingPanel.add(plColorsLayout);
		colorsTradingPanel.add(plTooltipLayout);
		
	
		// order entry options
		
		ComponentPanel orderEntryPanel = new ComponentPanel();
		
		ComponentPanel orderCheckBoxes = new ComponentPanel();
		
		orderCheckBoxes.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(""),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Seven rows, one for each check box added below.
		orderCheckBoxes.setLayout(new GridLayout(7, 1, 10, 10));
		
		// These check boxes come from the model and are relabelled and refonted here; Show Orders
		// keeps its existing text.
		JCheckBox plDisplayCB = (JCheckBox)model.getComponent("Show Profit/Loss");
		plDisplayCB.setText(Messages.getMessage("Properties", "Show Profit/Loss"));
		plDisplayCB.setFont(defaultFont);
		
		JCheckBox ordersDisplayCB = (JCheckBox)model.getComponent("Show Orders");
		ordersDisplayCB.setFont(defaultFont);
		
		CVSCheckBox showTooltipCB = (CVSCheckBox)model.getComponent("enable order tooltip");
		showTooltipCB.setText(Messages.getMessage("Properties", "enable order tooltip"));
		showTooltipCB.setFont(defaultFont);
		
		CVSCheckBox showCancelButtonCB = (CVSCheckBox)model.getComponent("Show Cancel Button in Orders Column");
		showCancelButtonCB.setText(Messages.getMessage("Properties", "Show Cancel Button in Orders Column"));
		showCancelButtonCB.setFont(defaultFont);
		
		CVSCheckBox showPriceSelectorCB = (CVSCheckBox)model.getComponent("Show Price Selector");
		showPriceSelectorCB.setText(Messages.getMessage("Properties", "id_show_prices_selector"));
		showPriceSelectorCB.setFont(defaultFont);
		
		CVSCheckBox showClickActionCB = (CVSCheckBox)model.getComponent("Show Click Action Field");
		showClickActionCB.setText(Messages.getMessage("Properties", "Show Click Action Field"));
		showClickActionCB.setFont(defaultFont);
		
		CVSCheckBox preventDuplicateOrdersCB = (CVSCheckBox)model.getComponent("Prevent Duplicate Orders");
		preventDuplicateOrdersCB.setText(Messages.getMessage("Properties", "id_prevent_duplicate_orders"));
		preventDuplicateOrdersCB.setFont(defaultFont);
		
		orderCheckBoxes.add(plDisplayCB);
		orderCheckBoxes.add(ordersDisplayCB);
		orderCheckBoxes.add(showTooltipCB);
		orderCheckBoxes.add(showCancelButtonCB);
		orderCheckBoxes.add(showPriceSelectorCB);
		orderCheckBoxes.add(showClickActionCB);
		orderCheckBoxes.add(preventDuplicateOrdersCB);
		
		// orders placement settings
		ComponentPanel pumba = new ComponentPanel();
		// pumba holds the label, a 10 px strut and the Place Order combo; clickPanel below lines
		// its combo up with this one.
		pumba.setLayout(new BoxLayout(pumba, BoxLayout.X_AXIS));
		JLabel onPlacingLablel = new JLabel(Messages.getMessage("OrderEntry", "When Placing an Order"));
		onPlacingLablel.setFont(defaultFont);
		pumba.add(onPlacingLablel);		
		JComboBox onPlaceOrderCB;
		JComponent tmp = model.getComponent("Place Order");
		// An empty combo is kept as a fallback when the model's Place Order component is not a
		// JComboBox, so the row and the sizing below still work.
		onPlaceOrderCB = new JComboBox();
		if(tmp instanceof JComboBox) {
			
			onPlaceOrderCB = (JComboBox)tmp;
			onPlaceOrderCB.setFont(defaultFont);
		}
		pumba.add(Box.createHorizontalStrut(10));
		pumba.add(onPlaceOrderCB);
		
		// click behavior
		ComponentPanel clickPanel = new ComponentPanel();
		clickPanel.setLayout(new BoxLayout(clickPanel, BoxLayout.X_AXIS));
		JLabel whileClickingLabel = new JLabel(Messages.getMessage("OrderEntry", "When Clicking"));
		whileClickingLabel.setFont(defaultFont);
		clickPanel.add(whileClickingLabel);		
		JComboBox onClickCB;
		tmp = model.getComponent("When Click Place");
		onClickCB = new JComboBox();
		if(tmp instanceof JComboBox) {
			
			onClickCB = (JComboBox)tmp;
			onClickCB.setFont(defaultFont);
		}
		// adjust selection box sizes
		int onPlaceWidth = comboWidth(onPlaceOrderCB);
		int onClickWidth = comboWidth(onClickCB);
		// Both combos get the wider of the two widths and fieldHeight, so 140 and 170 make both
		// 170 wide.
		int maxComboWidth = Math.max(onPlaceWidth, onClickWidth);
		Dimension comboDim = new Dimension(maxComboWidth, fieldHeight);
		onPlaceOrderCB.setMinimumSize(comboDim);
		onPlaceOrderCB.setMaximumSize(comboDim);
		onPlaceOrderCB.setPreferredSize(comboDim);
		
		onClickCB.setMinimumSize(comboDim);
		onClickCB.setMaximumSize(comboDim);
		onClickCB.setPreferredSize(comboDim);
		// Pads the click row so both combos start at the same x: with label widths 120 and 90 the
		// strut is 40, so the click combo starts at 90+40=130, like the place combo after its 120
		// px label and 10 px strut.
		clickPanel.add(Box.createHorizontalStrut(metrics.stringWidth(onPlacingLablel.getText()) - metrics.stringWidth(whileClickingLabel.getText()) + 10));
		clickPanel.add(onClickCB);
		
		ComponentPanel overrideDQ = new ComponentPanel();
		overrideDQ.setLayout(new BoxLayout(overrideDQ, BoxLayout.X_AXIS));
		CVSCheckBox overrideDQCB = (CVSCheckBox)model.getComponent(
				"Override Default Quantity");
		// changeListener reacts to later toggles; the position check box below only gets its
		// initial enabled state here.
		overrideDQCB.addCheckListener(changeListener);
		overrideDQCB.setFixedHeight(fieldHeight);
		overrideDQ.add(overrideDQCB);
		overrideDQ.add(Box.createHorizontalStrut(10));
		overrideDQ.add(overrideQuantityField);
		// set the quantity by clicking on the position - enabled only with the quantity override
		CVSCheckBox overridePosCB = (CVSCheckBox)model.getComponent("Temporarily set quantity by clicking on Pos");
		overridePosCB.setText(Messages.getMessage("Properties", "id_override_default_qty_with_pos"));
		overridePosCB.setFixedHeight(fieldHeight);
		// Starts enabled only when the quantity override is selected.
		overridePosCB.setEnabled(overrideDQCB.isSelected());
	
		ComponentPanel overrideAccount = new ComponentPanel();
		overrideAccount.setLayout(new BoxLayout(overrideAccount, BoxLayout.X_AXIS));
		CVSCheckBox overrideAccountCB = (CVSCheckBox)model.getComponent("Override Default Account");
		overrideAccountCB.addCheckListener(changeListener);
		overrideAccountCB.setFixedHeight(fieldHeight);
		overrideAccountCB.setText(Messages.getMessage("Properties", "Override Default Account"));
	
		useSameAccountBox = (CVSCheckBox)model.getComponent("id_use_same_account");
		useSameAccountBox.setFixedHeight(fieldHeight);
		
		useSameAccountBox.addCheckListener(changeListener);
		// Same rule for the account: usable at the start only when the account override is
		// selected.
		useSameAccountBox.setEnabled(overrideAccountCB.isSelected());
		
		overrideAccount.add(overrideAccountCB);
		overrideAccount.add(Box.createHorizontalStrut(10));
		overrideAccount.add(useSameAccountBox);
		
		// left click places a limit order, right click a stop order
		CVSCheckBox setLeftClickStopDefaultCB = (CVSCheckBox)model.getComponent("Use left click limit order, right click stop order");
		// Relabelled and refonted only; no change listener is added to it.
		setLeftClickStopDefaultCB.setText(Messages.getMessage("Properties", "id_pl_left_click_limit_right_click_stop"));
		setLeftClickStopDefaultCB.setFont(defaultFont);
		

		ComponentPanel orderParametersPanels = new ComponentPanel();
		orderParametersPanels.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(""),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Six rows, one for each parameter row added below.
		orderParametersPanels.setLayout(new GridLayout(6, 1, 10, 10));
		orderParametersPanels.add(pumba);
		orderParametersPanels.add(clickPanel);
		orderParametersPanels.add(overrideDQ);
		orderParametersPanels.add(overridePosCB);
		orderParametersPanels.add(overrideAccount);
		orderParametersPanels.add(setLeftClickStopDefaultCB);

		// Check boxes on the left and parameters on the right, 10 px apart.
		orderEntryPanel.setLayout(new BoxLayout(orderEntryPanel, BoxLayout.X_AXIS));
		orderEntryPanel.setBorder(new EmptyBorder(0, 3, 0, 2));
		orderEntryPanel.add(orderCheckBoxes);
		orderEntryPanel.add(Box.createHorizontalStrut(10));
		orderEntryPanel.add(orderParametersPanels);
		
		// put it all together
		tradingPane.setLayout(new BoxLayout(tradingPane, BoxLayout.Y_AXIS));
		// A vertical stack with struts between groups; the glue added after them takes any extra
		// height so the groups stay at the top.
		tradingPane.add(colorsTradingPanel);
		tradingPane.add(Box.createVerticalStrut(8));
		tradingPane.add(orderEntryPanel);		
		tradingPane.add(Box.createVerticalStrut(10));
	
		// add a space flexible vertical gap to glue all the boxes to the top of the tab
		tradingPane.add(Box.createVerticalGlue());
		
		//-------------------------------------------------------------------------------------------------------------
		// prepare the pause tab - only when there is a settings source
		//-------------------------------------------------------------------------------------------------------------
		
		if(source != null) {
			
			// Both lists are trimmed before the picker gets them; the picker is built whenever
			// source is non-null, even if the Pause tab is never added.
			Vector columns = source.getSelectedColumns();
			Vector avColumns = source.getAvailableColumns();
			columns.trimToSize();
			avColumns.trimToSize();
		
			// List box width from the W character width: fifteen Ws plus 25, so 10 px per W gives
			// 175.
			int listBoxWidth = metrics.charWidth('W') * 15 + 25;
			int listBoxHeight = 100;
			columnPicker = new DualListPanel(columns, avColumns, listBoxWidth, listBoxHeight, false);
			
			// set margins
			columnPicker.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			columnPicker.setAvailableTitle(Messages.getMessage("Properties", "Available columns"));
			columnPicker.setDisplayedTitle(Messages.getMessage("Properties", "Pause over columns"));
		}
			
		// The Look tab scrolls with the larger step set by setScrollSpeed.
		JScrollPane userTab = new JScrollPane(lookPane);
		setScrollSpeed(userTab);
		
		// create the user settings form
		CloseAndMaxTabbedPane tabs = new CloseAndMaxTabbedPane(JTabbedPane.TOP);
		// Tab order is Look, Layout and Advanced for every account, then Order Entry and Pause
		// when their conditions hold.
		tabs.setTabPlacement(JTabbedPane.TOP);
		tabs.setScrollButtonsVisible(false);
		tabs.setFont(defaultFont);
		
		tabs.addTab(Messages.getMessage("Properties", "Look"), userTab);
		tabs.addTab(Messages.getMessage("Properties", "Layout"), createLayoutPane());
		tabs.addTab(Messages.getMessage("Properties", "id_advanced"), createDataTypePane() );
		
		// tradingPane is built for every account but only premium accounts get it as a tab.
		if (FeatureGate.hasPremiumAccount()) {
			JScrollPane ordersPanelScroll = new JScrollPane(tradingPane);
			setScrollSpeed(ordersPanelScroll);
			tabs.addTab(Messages.getMessage("Properties", "Order Entry"), ordersPanelScroll);
		}
		
		// Glue on both sides centres the picker horizontally, and glue below keeps it at the top.
		if(source != null && FeatureGate.hasPremiumAccount()) {
			
			// create the pause columns pane
			ComponentPanel pauseColumnsPanel = new ComponentPanel();
			pauseColumnsPanel.setLayout(new BoxLayout(pauseColumnsPanel, BoxLayout.Y_AXIS));
			pauseColumnsPanel.add(columnPicker);
			
			// add a space flexible vertical gap to glue all the components to the top of the tab
			pauseColumnsPanel.add(Box.createVerticalGlue());
			
			ComponentPanel potPanel = new ComponentPanel();
			potPanel.setLayout(new BoxLayout(potPanel, BoxLayout.X_AXIS));
			potPanel.add(Box.createHorizontalGlue());
			potPanel.add(pauseColumnsPanel);
			potPanel.add(Box.createHorizontalGlue());
			
			JScrollPane potScroll = new JScrollPane(potPanel);
			setScrollSpeed(potScroll);
			
			// add the tab
			tabs.addTab(Messages.getMessage("Properties", "Pause"), potScroll);
		}
		// put it all on the scene
		
		SwingUtils2.fitPreferredSize(tabs);
		
		// The tab pane becomes this panel's only child.
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	
	/**
	 * Builds the Advanced tab: the fields group, the table group and the data type radio buttons
	 * in one row of three, pinned to the top of a scroll pane.
	 */
	private JScrollPane createDataTypePane(){
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);		
		
		// data type stuff
		ComponentPanel dataTypePanel = new ComponentPanel();
		dataTypePanel.setLayout(new BoxLayout(dataTypePanel, BoxLayout.Y_AXIS ));
		TitledBorder bookTypeBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Data type"));
		bookTypeBorder.setTitleFont(defaultFont);
		dataTypePanel.setBorder(bookTypeBorder);
		
		// Read as a String and compared below with each button's text to choose the initial
		// selection.
		String curBookType = (String) model.getProperties().getProperty("Displayed book type").getValue();
		
		// A plain ButtonGroup makes the three buttons exclusive; each also reports to
		// actionPerformed, which stores the selected button's text back into this property.
		ButtonGroup bg = new ButtonGroup();
		RadioButton implied = new RadioButton("Implied", Messages.getMessage("General", "id_implied"));
		bg.add(implied);
		implied.setFont(defaultFont);
		implied.addActionListener(this);
		
		RadioButton outright = new RadioButton("Outright",Messages.getMessage("General", "id_outright"));
		bg.add(outright);
		outright.setFont(defaultFont);
		outright.addActionListener(this);
		
		RadioButton combined = new RadioButton("Combined",Messages.getMessage("General", "id_combined"));
		bg.add(combined);
		combined.setFont(defaultFont);
		combined.addActionListener(this);
		
		// Kept in the field so actionPerformed can find the selected button later.
		bookTypeButtons.add(implied);
		bookTypeButtons.add(outright);
		bookTypeButtons.add(combined);
		
		// If the stored value matches none of the three texts, no button starts selected.
		if(curBookType.equals(implied.getText())){
			implied.setSelected(true);
		} else if(curBookType.equals(outright.getText())){
			outright.setSelected(true);
		} else if (curBookType.equals(combined.getText())){
			combined.setSelected(true);
		}
		
		dataTypePanel.add(implied);
		dataTypePanel.add(outright);
		dataTypePanel.add(combined);

		// This local shadows the tablePanel field; createTablePane itself places the field's font
		// editor.
		ComponentPanel tablePanel = createTablePane();
		
		ComponentPanel fieldsPane = createFieldsPane(defaultFont);
		
		// One row of three equal cells, 10 px apart.
		ComponentPanel panelA = new ComponentPanel();
		panelA.setLayout(new GridLayout(1, 3, 10, 10));
		panelA.add(fieldsPane);
		panelA.add(tablePanel);
		panelA.add(dataTypePanel);
		
		ComponentPanel holder = new ComponentPanel();
		holder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		holder.setLayout(new BorderLayout());
		// Placed in NORTH so the row keeps its preferred height at the top when the tab is taller.
		holder.add(panelA, BorderLayout.NORTH);
		
		JScrollPane scroll = new JScrollPane(holder);
		setScrollSpeed(scroll);
		return scroll;
	}
	/**
	 * Builds a properties pane headed by the show trading rage boolean, with rows for the
	 * outside-range and inside-range backgrounds and the foreground. Any Throwable is reported and
	 * swallowed; only a null pane, meaning a failure in or before the constructor, leads to the
	 * empty-panel fallback, so a later failure returns the pane as far as it was built.
	 */
	private ComponentPanel createTradingRangePane() {
		PropertiesPane paine = null;
		try {
			PropertyContainer dsm = model.getProperties();
			paine = new PropertiesPane(
					Messages.getMessage("Properties", "id_pl_show_trading_range"),
					(BoolProperty)dsm.getProperty("show trading rage"));
			paine.addRow(Messages.getMessage("Properties", "id_pl_outside_range_bg"), dsm.getProperty("outside range bg color"));
			paine.addRow(Messages.getMessage("Properties", "id_pl_inside_range_bg"), dsm.getProperty("inside range bg color"));
			paine.addRow(Messages.getMessage("Properties", "Foreground"), dsm.getProperty("trading range fg color"));
			// Called after every row is added.
			paine.rebuild();
			
			paine.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		} catch(Throwable t) {
			
			ErrorReporter.report(t, getClass(), "PL - preferences - create trading range pane");
		}
		
		if(paine == null) {
			
			// fall back to an empty panel
			return new ComponentPanel();
		}
		
		return paine;
	}
	
	/**
	 * Null scroll panes are ignored.
	 */
	private void setScrollSpeed(JScrollPane scroll) {
		
		if(scroll != null) {
			
			// Sets a 20 px unit increment on both scroll bars.
			scroll.getVerticalScrollBar().setUnitIncrement(20);
			scroll.getHorizontalScrollBar().setUnitIncrement(20);
		}
	}
	
	/**
	 * Builds the Layout tab: a left box with the field grouping, the field check boxes, the
	 * toolbar options and the volume and trades groups, and a right box with the tool buttons,
	 * mini chart and market depth options. Controls come from the model and start enabled or
	 * disabled according to model flags read here; later changes go through changeListener.
	 */
	private JScrollPane createLayoutPane(){
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		// field height, at least 20
		int fh = metrics.getHeight() + 6;
		// Clamped to at least 20 px, so a 12 px font height gives 18, which is raised to 20.
		fh = Math.max(fh, 20);
		
		// define some space vairables
		int h_gap = 10;
		int v_gap = 10;
		
		// first select individual vs. grouped fields
		ComponentPanel groupingPanel = new ComponentPanel();
		// The grouping buttons come from the constructor, so they carry the state it set.
		groupingPanel.setLayout(new GridLayout(1, 2, h_gap, v_gap));
		groupingPanel.add(individualFieldsButton);
		groupingPanel.add(groupedFieldsButton);
		
		//  create the fields grid with its two columns
		ComponentPanel column1 = new ComponentPanel();
		column1.setLayout(new GridLayout(4, 1, 10, 10));

		// Only the Hi check box gets the fixed height; GridLayout gives every cell of the column
		// the same size, so the other three share that height.
		CVSCheckBox hiCB = (CVSCheckBox)model.getComponent("Show Hi Field");
		hiCB.setFixedHeight(fh);
		column1.add(model.getComponent("Show Hi Field"));
		column1.add(model.getComponent("Show Lo Field"));
		column1.add(model.getComponent("Show Chg Field"));
		column1.add(model.getComponent("Show Vol Field"));
		
		// the right hand column
		ComponentPanel column2 = new ComponentPanel();
		column2.setLayout(new GridLayout(4, 1, 10, 10));
		
		// Without a premium account column2 stays empty but still takes half of rowPanel's width.
		if(FeatureGate.hasPremiumAccount()) {
			
			column2.add(model.getComponent("Show Pos Field"));
			column2.add(model.getComponent("Show Avg Field"));
			column2.add(model.getComponent("Show OPL Field"));
			column2.add(model.getComponent("Show TPL Field"));
		}
		
		// put both columns in a combined row panel
		ComponentPanel rowPanel = new ComponentPanel();
		rowPanel.setLayout(new GridLayout(1, 2, h_gap, v_gap));
		rowPanel.add(column1);
		rowPanel.add(column2);
		
		// basic toolbar options
		
		ComponentPanel toolbarCheckBoxes = new ComponentPanel();
		toolbarCheckBoxes.setLayout(new GridLayout(1, 2, h_gap, v_gap));
		// Both toolbar check boxes are relabelled and fixed at fh.
		CVSCheckBox showImpliedCB = (CVSCheckBox)model.getComponent("Show Implied Field");
		showImpliedCB.setText(Messages.getMessage("Properties", "id_pl_show_implied"));
		showImpliedCB.setFixedHeight(fh);
		CVSCheckBox showQuotedCB = (CVSCheckBox)model.getComponent("Show Quoted Instrument");
		showQuotedCB.setText(Messages.getMessage("Properties", "id_show_quoted_instrument"));
		showQuotedCB.setFixedHeight(fh);
		toolbarCheckBoxes.add(showImpliedCB);
		toolbarCheckBoxes.add(showQuotedCB);
		
		// the volume column options
		ComponentPanel volPanel = new ComponentPanel();
		// The empty top border spaces the group and the untitled border just draws its frame.
		volPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), 
				BorderFactory.createTitledBorder("")));
		volPanel.setLayout(new BoxLayout(volPanel, BoxLayout.Y_AXIS));

		((CVSCheckBox)model.getComponent("Show Volume Column")).addCheckListener(changeListener);
		
		volPanel.add(Box.createVerticalStrut(5));
		
		volPanel.add(labeledCheckPane(null, "Show Volume Column"));
		volPanel.add(Box.createVerticalStrut(10));
		volPanel.add(labeledCheckPane(null, "Show Volume Number"));
		volPanel.add(Box.createVerticalStrut(10));
		volPanel.add(labeledCheckPane(Messages.getMessage("Properties", "Level Color"), "Volume Level Color"));
		volPanel.add(Box.createVerticalStrut(10));

		// Number and level colour start enabled only when the volume column is shown;
		// changeListener on Show Volume Column handles later toggles.
		boolean volFlag = model.isFlagSet("Show Volume Column");
		model.getComponent("Show Volume Number").setEnabled(volFlag);
		model.getComponent("Volume Level Color").setEnabled(volFlag);

		// now the trades panel
		ComponentPanel tradesPanel = new ComponentPanel();
		tradesPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), 
				BorderFactory.createTitledBorder("")));
		tradesPanel.setLayout(new BoxLayout(tradesPanel, BoxLayout.Y_AXIS));

		((CVSCheckBox)model.getComponent("Show Trades Column")).addCheckListener(changeListener);
		
		tradesPanel.add(Box.createVerticalStrut(5));
		
		tradesPanel.add(labeledCheckPane(null, "Show Trades Column"));
		tradesPanel.add(Box.createVerticalStrut(10));
		tradesPanel.add(labeledCheckPane(null, "Show Trades Number"));
		tradesPanel.add(Box.createVerticalStrut(10));
		tradesPanel.add(labeledCheckPane(Messages.getMessage("Properties", "Level Color"), "Trade Level Color"));
		tradesPanel.add(Box.createVerticalStrut(10));

		// Same rule for the trades group: its dependents follow the Show Trades Column flag at
		// build time.
		boolean tradesFlag = model.isFlagSet("Show Trades Column");
		model.getComponent("Show Trades Number").setEnabled(tradesFlag);
		model.getComponent("Trade Level Color").setEnabled(tradesFlag);

		// put both tables in a combined panel
		ComponentPanel extPanelA = new ComponentPanel();
		extPanelA.setLayout(new GridLayout(1, 2, h_gap, v_gap));
		extPanelA.add(volPanel);
		extPanelA.add(tradesPanel);
		
		// create the left hand side box that holds
		// the fields groups and the toolbar groups
		ComponentPanel lhsBox = new ComponentPanel();
		// The left box stacks the core fields box over the row holding the volume and trades
		// groups.
		lhsBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 12, 10));
		lhsBox.setLayout(new BoxLayout(lhsBox, BoxLayout.Y_AXIS));

		ComponentPanel coreBox = new ComponentPanel();
		coreBox.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 5, 0), 
				BorderFactory.createTitledBorder("")));
		coreBox.setLayout(new BoxLayout(coreBox, BoxLayout.Y_AXIS));
		
		ToolsBarSeparator separator1 = new ToolsBarSeparator(Orientation.HORIZONTAL, 5);
		ToolsBarSeparator separator2 = new ToolsBarSeparator(Orientation.HORIZONTAL, 5);
		
		coreBox.add(groupingPanel);
		coreBox.add(separator1);
		coreBox.add(Box.createVerticalGlue());
		coreBox.add(rowPanel);
		coreBox.add(Box.createVerticalGlue());
		coreBox.add(separator2);
		coreBox.add(Box.createVerticalGlue());

		coreBox.add(toolbarCheckBoxes);
		
		lhsBox.add(coreBox);
		lhsBox.add(extPanelA);
		
		// create the right hand side pane that holds
		// the buttons and the market depth group
		ComponentPanel toolsPanel = new ComponentPanel();
		toolsPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 3, 0), 
				BorderFactory.createTitledBorder("")));
		// Six fixed rows: premium accounts with contingencies enabled fill all six, premium
		// accounts without them fill five, and other accounts only two, leaving the rest empty.
		toolsPanel.setLayout(new GridLayout(6, 1));
		
		if(FeatureGate.hasPremiumAccount()) {
			
			CVSCheckBox showBuySellCB = (CVSCheckBox)model.getComponent("Show Buy / Sell Buttons");
			showBuySellCB.setFixedHeight(fh);
			toolsPanel.add(model.getComponent("Show Buy / Sell Buttons"));
			toolsPanel.add(model.getComponent("Show Cancel Buttons"));
			
			// The contingencies check box needs contingencies enabled as well as a premium
			// account.
			if (ContingencyController.isContingencyEnabled()) {
				toolsPanel.add(model.getComponent("Show Contingencies"));
			}
			
			toolsPanel.add(model.getComponent("Show Flatten / Reverse Buttons"));
		}
		
		toolsPanel.add(model.getComponent("Show Cumulative Columns"));
		toolsPanel.add(model.getComponent("Display Market Depth On Top"));
		
		// add the mark combined sizes check box
		ComponentPanel marketDepth = new ComponentPanel();
		marketDepth.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 3, 0), 
				BorderFactory.createTitledBorder("")));
		// Five rows; the pause row exists only for pro accounts, so otherwise four are filled.
		marketDepth.setLayout(new GridLayout(5, 1));

		JCheckBox markCombinedCB = (JCheckBox)model.getComponent("Mark Combined Sizes");
		markCombinedCB.setText(Messages.getMessage("Properties", "id_mark_combined_sizes"));
		marketDepth.add(markCombinedCB);
		
		// Only pro accounts get the pause indicator row, and only then is onButton or offButton
		// given an initial selection from the flag.
		if (FeatureGate.hasProAccount()) {
			
			ComponentPanel whiteSpace15 = new ComponentPanel();
			whiteSpace15.setLayout(new BoxLayout(whiteSpace15, BoxLayout.X_AXIS));
			
			AutoSizeLabel onOffLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Pause Movement Indicator"));
			whiteSpace15.add(Box.createHorizontalStrut(22));
			whiteSpace15.add(onOffLabel);
			whiteSpace15.add(Box.createHorizontalGlue());
			whiteSpace15.add(onButton);
			whiteSpace15.add(Box.createHorizontalGlue());
			whiteSpace15.add(offButton);
			whiteSpace15.add(Box.createHorizontalGlue());
	
			marketDepth.add(whiteSpace15);
			if (model.isFlagSet("Pause Movement Indicator"))
				onButton.setSelected(true);
			else
				offButton.setSelected(true);
		}	
		
		ComponentPanel outerLimitDepth = new ComponentPanel();
		outerLimitDepth.setLayout(new BoxLayout(outerLimitDepth, BoxLayout.X_AXIS));

		// The component is cast to CVSCheckBox three times below, so the model must return one for
		// this key.
		JComponent limitDispDepthComp = model.getComponent("Should limit displayed depth");
		((CVSCheckBox)limitDispDepthComp).addCheckListener(changeListener);
		((CVSCheckBox)limitDispDepthComp).setText(Messages.getMessage("Properties", "Limit Displayed Depth To"));
		((CVSCheckBox)limitDispDepthComp).setFixedHeight(fh);
		
		
		outerLimitDepth.add(limitDispDepthComp);
		
		boolean limitDisplayedDepth = model.isFlagSet("Should limit displayed depth");
		// Pushes the flag's current value into the model's depth-limit state while the tab is
		// built.
		model.setDepthLimitEnabled(limitDisplayedDepth);
		
		JComponent limitDepthValue = model.getComponent("Limit displayed depth value");
		limitDepthValue.setFont(defaultFont);
		// Width for the numeric fields: six W widths plus 30, so 10 px per W gives 90; compSize is
		// reused for the gap limit field below.
		int targetWidth = metrics.charWidth('W') * 6 + 30;
		Dimension compSize = new Dimension(targetWidth, fh);
		limitDepthValue.setMinimumSize(compSize);
		limitDepthValue.setPreferredSize(compSize);
		limitDepthValue.setMaximumSize(compSize);
		outerLimitDepth.add(Box.createHorizontalGlue());
		outerLimitDepth.add(limitDepthValue);
		
		marketDepth.add(outerLimitDepth);
		
		ComponentPanel outerRemoveGap = new ComponentPanel();
		outerRemoveGap.setLayout(new BoxLayout(outerRemoveGap, BoxLayout.X_AXIS));
		// Created here rather than taken from the model, and ticked when filling gaps is off, so
		// Fill gaps false shows it ticked; changeListener handles toggles.
		removeGapsBox = new CVSCheckBox("Remove gaps in Bid/Ask", Messages.getMessage("Properties", "id_dom_remove_gaps"));
		removeGapsBox.setSelected(!model.isFlagSet("Fill gaps in Bid/Ask"));
		removeGapsBox.addCheckListener(changeListener);
		
		outerRemoveGap.add(removeGapsBox);
		outerRemoveGap.add(Box.createHorizontalGlue());
		
		marketDepth.add(outerRemoveGap);
			
		ComponentPanel outerLimitGap = new ComponentPanel();
		outerLimitGap.setLayout(new BoxLayout(outerLimitGap, BoxLayout.X_AXIS));

		// The gap limit label and field start enabled only when filling gaps is on, which is when
		// removeGapsBox is unticked.
		boolean enableLimitGaps = model.isFlagSet("Fill gaps in Bid/Ask");
		limitGapsLabel = new JLabel(Messages.getMessage("Properties", "Limit gaps in Bid/Ask"));
		limitGapsLabel.setFont(defaultFont);
		limitGapsLabel.setEnabled(enableLimitGaps);
		
		JComponent limitGapsComp = model.getComponent("Limit gaps in Bid/Ask");
		limitGapsComp.setFont(defaultFont);
		limitGapsComp.setMinimumSize(compSize);
		limitGapsComp.setPreferredSize(compSize);
		limitGapsComp.setMaximumSize(compSize);
		limitGapsComp.setEnabled(enableLimitGaps);

		outerLimitGap.add(Box.createHorizontalStrut(22));
		outerLimitGap.add(limitGapsLabel);
		outerLimitGap.add(Box.createHorizontalGlue());
		outerLimitGap.add(limitGapsComp);
		
		marketDepth.add(outerLimitGap);

		
		// mini chart
		ComponentPanel miniChartPanel = new ComponentPanel();
		miniChartPanel.setLayout(new BoxLayout(miniChartPanel, BoxLayout.Y_AXIS));
		miniChartPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), 
				BorderFactory.createTitledBorder("")));

		
		// The mini chart check box gets changeListener; destroy removes it again.
		CVSCheckBox showMiniChartCB = (CVSCheckBox)model.getComponent("Show Mini Chart");
		showMiniChartCB.setFixedHeight(fh);
		showMiniChartCB.setFont(defaultFont);
		showMiniChartCB.addCheckListener(changeListener);
		
		ComponentPanel dom = new ComponentPanel();
		dom.setLayout(new BoxLayout(dom, BoxLayout.LINE_AXIS));
		dom.add(showMiniChartCB);
		dom.add(Box.createHorizontalGlue()); 
		miniChartPanel.add(dom);
		


		// The right side stacks tools, mini chart and market depth from top to bottom.
		ComponentPanel toolsXPanel = new ComponentPanel();
		toolsXPanel.setLayout(new BoxLayout(toolsXPanel, BoxLayout.Y_AXIS));		
		toolsXPanel.add(toolsPanel);
		toolsXPanel.add(miniChartPanel);
		toolsXPanel.add(marketDepth);
		ComponentPanel rhsBox = new ComponentPanel();
		rhsBox.setLayout( new BoxLayout(rhsBox, BoxLayout.Y_AXIS));
		rhsBox.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
		rhsBox.add(toolsXPanel);
		
		// and now put it all together 
		ComponentPanel finalPnl = new ComponentPanel();
		// Left and right boxes side by side, 2 px apart, inside a scroll pane.
		finalPnl.setLayout(new BoxLayout(finalPnl,  BoxLayout.X_AXIS));
		finalPnl.add(lhsBox);
		finalPnl.add(Box.createHorizontalStrut(2));
		finalPnl.add(rhsBox);	
		
		JScrollPane finalScroll = new JScrollPane(finalPnl);
		setScrollSpeed(finalScroll);
		return finalScroll;
	}
	
	/**
	 * Stacks up to two rows in a two-row grid under a titled border in the default font; a null
	 * row is skipped and leaves its cell empty. Each call replaces titleBorder with its new
	 * border.
	 */
	private ComponentPanel titledPanel(String title, ComponentPanel first, ComponentPanel second) {
		
		ComponentPanel dummy = new ComponentPanel();
		dummy.setLayout(new GridLayout(2, 1, 3, 3));
		
		if(first != null)
			dummy.add(first);
		if(second != null)
			dummy.add(second);
		
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		titleBorder = BorderFactory.createTitledBorder(title);
		titleBorder.setTitleFont(defaultFont);
		dummy.setBorder(titleBorder);
		
		return dummy;
	}

	/**
	 * Three-row form of titledPanel; null rows are skipped and titleBorder is replaced the same
	 * way.
	 */
	private ComponentPanel titledPanel3(String title, ComponentPanel first, ComponentPanel second, ComponentPanel third) {
		
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		ComponentPanel dummy = new ComponentPanel();
		dummy.setLayout(new GridLayout(3, 1, 3, 3));
		
		if(first != null)
			dummy.add(first);		
		if(second != null)
			dummy.add(second);
		if(third != null)
			dummy.add(third);
		
		titleBorder = BorderFactory.createTitledBorder(title);
		titleBorder.setTitleFont(defaultFont);
		dummy.setBorder(titleBorder);
		
		return dummy;
	}

	/**
	 * Builds the Table group: grid colour and row insets rows above the tablePanel font editor.
	 * Any Throwable is caught without a report, so the pane may come back empty or partly built,
	 * without its border.
	 */
	private ComponentPanel createTablePane() {

		ComponentPanel pane = new ComponentPanel();
		
		try {
			
		// pane layout
		
		ComponentPanel gridRow = labeledField(Messages.getMessage("Properties", "Grid"), "table grid color");
		ComponentPanel insetsRow = labeledField(Messages.getMessage("Properties", "id_insets"), "Row Insets");
		ComponentPanel rowsPanel = new ComponentPanel();
		rowsPanel.setLayout(new GridLayout(2, 1, 5, 5));
		rowsPanel.add(gridRow);
		rowsPanel.add(insetsRow);
		
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(rowsPanel);
		
		pane.add(Box.createVerticalStrut(5));
		pane.add(tablePanel);
		
		pane.add(Box.createVerticalStrut(5));
		titleBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
		// metrics holds the default plain font set in buildLayout, so this title matches the other
		// groups.
		titleBorder.setTitleFont(metrics.getFont());
		pane.setBorder(titleBorder);
		} catch (Throwable t) {
		}
		return pane;
	}
	
	/**
	 * Builds the Fields group: Use Icons with the icon combo, the icon gap field, then the
	 * fieldsPanel font editor. Failures are reported and the pane is returned as far as it was
	 * built.
	 */
	private ComponentPanel createFieldsPane(Font defaultFont) {

		ComponentPanel pane = new ComponentPanel();
		
		try {
			
			// the use icons checkbox, then the icon selection and the spacing editor
			
			// row height
			int fh = metrics.getHeight() + 6;
			
			// target width
			int targetWidth = metrics.charWidth('W') * 6 + 30;
			// Both the icon combo and the gap field get this size, e.g. 90 by 22 for a 10 px W and
			// a 16 px font height.
			Dimension compDim = new Dimension(targetWidth, fh);
			
			CVSCheckBox checkBox = (CVSCheckBox)model.getComponent("Use Icons");
			checkBox.addCheckListener(changeListener);
			checkBox.setFixedHeight(metrics.getHeight() + 6);
			// Icon gap and icon choice start enabled only when Use Icons is set; changeListener,
			// added above, handles later toggles.
			boolean flag = model.isFlagSet("Use Icons");
			
			model.getComponent("Icon Buttons Gap").setEnabled(flag);
			model.getComponent("Buttons' Icons").setEnabled(flag);
			model.getComponent("Buttons' Icons").setFont(defaultFont);
			ComponentPanel iconsRow = new ComponentPanel();
			// The model must return a JComboBox for Buttons' Icons, or the cast throws and the
			// catch below reports it.
			JComboBox combo = (JComboBox)model.getComponent("Buttons' Icons");
		  
			iconsRow.setLayout(new BoxLayout(iconsRow, BoxLayout.X_AXIS));
			iconsRow.add(model.getComponent("Use Icons"));
			iconsRow.add(Box.createHorizontalGlue());
			
			iconsRow.add(combo);
			
			
						
			ComponentPanel gapRow = new ComponentPanel();			
			gapRow.setLayout(new BoxLayout(gapRow, BoxLayout.X_AXIS));
			
			JLabel bubu = new JLabel(Messages.getMessage("Properties", "Icons Gap"));
			bubu.setFont(defaultFont);
			JComponent comp = model.getComponent("Icon Buttons Gap");
			comp.setFont(defaultFont);
		
			gapRow.add(bubu);
			gapRow.add(Box.createHorizontalGlue());
			gapRow.add(comp);
			
			// adjust combo box size
			combo.setMinimumSize(compDim);
			combo.setPreferredSize(compDim);
			combo.setMaximumSize(compDim);
			
			comp.setMinimumSize(compDim);
			comp.setPreferredSize(compDim);
			comp.setMaximumSize(compDim);
			
		
			ComponentPanel rowsPanel = new ComponentPanel();
			rowsPanel.setLayout(new GridLayout(2, 1, 5, 5));
			rowsPanel.add(iconsRow);
			rowsPanel.add(gapRow);
			
			// and now all together
			pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
			pane.add(rowsPanel);
			
			pane.add(Box.createVerticalStrut(5));
			pane.add(fieldsPanel);
			
			pane.add(Box.createVerticalStrut(5));
			TitledBorder fieldsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Fields"));
			fieldsBorder.setTitleFont(defaultFont);
			pane.setBorder(fieldsBorder);
		} catch(Throwable t) {
			
			ErrorReporter.report(t, getClass(), "DoM Prefs - create the fields look pane");
		}
		
		return pane;
	}
	
	/**
	 * Builds one label and field row: the label, a 10 px strut, glue unless forceStretch is set,
	 * then the model component for the property key. Combo boxes are sized to their longest item
	 * by comboWidth; other components get a fixed box of six Ws plus 30 by font height plus 6.
	 */
	private ComponentPanel labeledFieldPane(String text, String property, boolean forceStretch) {
		
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		int w = metrics.charWidth('W') * 6 + 30;
		int h = metrics.getHeight() + 6;
		Dimension d = new Dimension(w, h);

		ComponentPanel dummy = new ComponentPanel();
		dummy.setLayout(new BoxLayout(dummy, BoxLayout.X_AXIS));
		
		JLabel lb =  new JLabel(text);   
		lb.setFont(defaultFont);
		// Only the gap limit label gets a tooltip, found by comparing its localised text.
		if(text.equals(Messages.getMessage("Properties", "Limit gaps in Bid/Ask")))
			lb.setToolTipText(text);
		dummy.add(lb);
		dummy.add(Box.createHorizontalStrut(10));
		
		// Without glue the field sits right after the label; with it the field is pushed to the
		// row's right edge.
		if(!forceStretch)
			dummy.add(Box.createHorizontalGlue());
		
		JComponent comp = model.getComponent(property);
		
		if(comp instanceof JComboBox) {
			
			JComboBox combo = (JComboBox)comp;
			combo.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			w = comboWidth(combo);
			Dimension cd = new Dimension(w, h);
			combo.setMinimumSize(cd);
			combo.setMaximumSize(cd);
			combo.setPreferredSize(cd);
			combo.setFont(defaultFont);
		} else {
			
			comp.setMinimumSize(d);
			comp.setPreferredSize(d);
			comp.setMaximumSize(d);
			comp.setFont(defaultFont);
		}

		if (comp != null)
			dummy.add(comp);
		
		return dummy;
	}
	
	/**
	 * Always adds the glue, so fields line up at the right of each row.
	 */
	private ComponentPanel labeledField(String text, String property) {
		
		return labeledFieldPane(text, property, false);
	}
	// adjust combo box width according to content
	private int comboWidth(JComboBox combo) {
		
		
		// Starts at a 100 px floor, takes the widest item plus 30, then adds 30 more: items 60 and
		// 110 px wide give max(100, 90, 140)=140, returned as 170, and an empty combo gives 130.
		int width;
		try {
			
			width = 100;
			FontMetrics fm = combo.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			
			for(int i=0; i<combo.getItemCount(); i++) {
				
				width = Math.max(width, fm.stringWidth(String.valueOf(combo.getItemAt(i))) + 30);
			}
		} catch(Throwable t) {
			
			// On any failure the plain 100 px is returned without the extra margin.
			ErrorReporter.report(t, getClass());
			
			// the default size
			return 100;
		}
		
		// add some margins
		width += 30;
		
		return width;
	}
	
	
	/**
	 * Items in the picker's displayed list, titled as the columns to pause over; null without a
	 * source.
	 */
	public Vector getSelectedColumns() {
		
		if(source == null) return null;
		return columnPicker.getDisplayedItems();
	}
	
	/**
	 * Items left in the picker's available list; null without a source.
	 */
	public Vector getAvailableColumns() {
		
		if(source == null) return null;
		return columnPicker.getAvailableItems();
	}

	/**
	 * Handles action strings from the local radio buttons: the grouping buttons set Individual
	 * Access from individualFieldsButton, the book type buttons store the selected button's text
	 * in Displayed book type, and ON or OFF store onButton's state in Pause Movement Indicator.
	 * Any other string changes nothing.
	 */
	@Override
	public void actionPerformed(String action) {
		
		if(action.equals("Individual Fields") || action.equals("Grouped Fields"))
			model.setFlag("Individual Access", individualFieldsButton.isSelected());
		if (action == "Implied" || action == "Outright" || action=="Combined"){
			
			Property bookType =model.getProperties().getProperty("Displayed book type"); 
			// The ButtonGroup leaves at most one button selected, so the property gets that
			// button's text, which is also echoed to the console.
			for (Iterator iterator = bookTypeButtons.iterator(); iterator.hasNext();) {
				RadioButton rb = (RadioButton) iterator.next();
				if(rb.isSelected()){
					bookType.setValue(rb.getText());
					ConsoleLogger.println(rb.getText());
				} 
			}
			
		} else if(action == "ON" || action == "OFF") {
		
			Property pauseIndication =model.getProperties().getProperty("Pause Movement Indicator");
			// Only onButton is read, so choosing OFF stores false.
			pauseIndication.setValue(Boolean.valueOf(onButton.isSelected()));
		}
	}
	
	/**
	 * Builds one row for a model check box or field. With a label, the row starts with a 5 px
	 * strut, the label and a 10 px gap, and the component gets the fixed field size; without one,
	 * the component is sized to its own text.
	 */
	private ComponentPanel labeledCheckPane(String text, String property) {
		
		int w = metrics.charWidth('W') * 6 + 30;
		int h = metrics.getHeight() + 6;
		Dimension d = new Dimension(w, h);

		ComponentPanel dummy = new ComponentPanel();
		dummy.setLayout(new BoxLayout(dummy, BoxLayout.X_AXIS));
		
		if(text != null) {
			
			JLabel lb =  new JLabel(text);
			lb.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			dummy.add(Box.createHorizontalStrut(5));
			dummy.add(lb);
			dummy.add(Box.createHorizontalStrut(10));
		}
		
		JComponent comp = model.getComponent(property);
		
		if(text == null) {
		
			String checkboxLabel = property;
			
			// A CVSCheckBox is measured by its own text; any other component is measured by its
			// property key.
			if(comp instanceof CVSCheckBox) {
				
				checkboxLabel = ((CVSCheckBox) comp).getText();
			}
			
			// Adds 40 px to the text width, so 150 px of text gives a component 190 px wide.
			int labelWidth = metrics.stringWidth(checkboxLabel) + 40;
			Dimension dd = new Dimension(labelWidth, h);
			comp.setPreferredSize(dd);
			comp.setMinimumSize(dd);
			comp.setMaximumSize(dd);
		} else {
			
			comp.setMinimumSize(d);
			comp.setPreferredSize(d);
			comp.setMaximumSize(d);
		}
		
		// The trailing glue keeps the component at the left of the row.
		dummy.add(comp);
		dummy.add(Box.createHorizontalGlue());
		
		return dummy;
	}
	
}
