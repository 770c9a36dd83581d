/*
 * Builds a popup editor for orders-and-positions monitor settings. It works on a copy of the
 * settings it is given, so edits stay local until a command pushes them out. The constructor
 * measures the font, creates the colour-override editor groups, the button bar and two list
 * panels, then assembles the Look, Advanced, Columns and Right Click Menu tabs, plus an Option
 * Pricing Model tab behind a build and provisioning check. Most tab cells come from
 * createSettingField, which takes a property's own component from the copy's PropertyContainer and
 * fixes its size. beforeShow and beforeHide attach and detach a PropertyAdapter on every property,
 * and syncColorPair with syncForeground and updateGridColor recompute dependent colours. onCommand
 * first copies the spinner and radio values into the properties, then handles Apply, Default for
 * New, Apply to All, Themes and Cancel.
 */
package CVS.colors;

import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TitledControlPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.themes.ColorUtils;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.q.u.v.bws.BrokerWorkstationConfig;
import CVS.properties.PropertyContainer;
import CVS.properties.Property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Overrides PopupContent's destroy, onCommand, beforeShow and beforeHide hooks. destroy,
 * beforeShow and beforeHide always call the superclass version as well, while onCommand passes
 * only commands it does not recognise to the superclass.
 */
public class OpmPropertiesPanel extends PopupContent {
	/**
	 * Built in the constructor with this panel. It is attached to every component under the tab
	 * pane as the tree stands at the end of construction, and destroy walks the tree again to
	 * detach it.
	 */
	private KeyApplyCancelListener keyListener;
	/**
	 * Both radio buttons are created only when the Option Pricing Model tab is built and stay null
	 * otherwise. For this reason destroy checks them for null, and onCommand reads
	 * defaultRateButton inside try blocks.
	 */
	private RadioButton defaultRateButton;
	private RadioButton valueRateButton;
	/**
	 * Set to true by the Apply command and never cleared in this class, so after the first Apply
	 * isApplied keeps returning true for the life of the panel.
	 */
	private boolean applied;         // Indicates if new settings are applied

	/**
	 * Holds settings.copy() from the constructor. The editor groups, tab fields, commands and
	 * getPropertyTable all work on this copy, and destroy releases it.
	 */
	private OrdersAndPositionsMonitorSettings monitorSettings;

	// Part of look pane
	JSpinner firstLimitSpinner = new JSpinner();
	/**
	 * The two limit spinners form the second legend row on the Advanced tab. They are
	 * package-private, so other classes in this package can reach them. Their values are written
	 * to the First limit and Second limit properties at the start of every onCommand.
	 */
	JSpinner secondLimitSpinner = new JSpinner();
	/**
	 * If single frame is true, button "Apply to All" doesn't exist, so that we don't
	 * have to synchronize all the frames.
	 */
	private boolean singleFrame = false;
	/**
	 * Must be created before the Look and Advanced tabs are built, because their scroll panes
	 * subtract its preferred height when capping their size to the screen.
	 */
	private TitledControlPanel buttonBar;
	/**
	 * The left panel edits the displayed and hidden column lists and the right panel edits menu
	 * items. Both start from the lists of the settings object passed to the constructor, not from
	 * the copy.
	 */
	private DualListPanel leftColumnTable;
	private DualListPanel rightColumnTable;

	/**
	 * These three labels are single shared components placed by createLegendPanel. A Swing
	 * component has only one parent, so each label appears in exactly one legend row.
	 */
	private JLabel limitFromLabel = new JLabel(Messages.getMessage("Properties", "At the Market"));
	JLabel limitToLabel = new JLabel();
	JLabel indicatorLabel = new JLabel();

	/**
	 * The font and its metrics are set first in the constructor because every width and height in
	 * this class is derived from them.
	 */
	private Font font;
	private FontMetrics fontMetrics;
	/**
	 * Each group is bound to the settings copy with three keys and a caption. It supplies the
	 * three cells of one Look grid row through createCheckEditor, createForegroundEditor and
	 * createBackgroundEditor, and destroy releases it.
	 */
	private ColorOverrideEditor buyOrderGroup;
	private ColorOverrideEditor sellOrderGroup;
	private ColorOverrideEditor netLongGroup;
	private ColorOverrideEditor netShortGroup;

	/**
	 * A font editor whose style, size and family rows fill three cells of the Advanced east
	 * column. It is built from the settings copy's listener.
	 */
	private FontEditor averagePriceControls;

	CloseAndMaxTabbedPane tabbedPane;
	/**
	 * A new adapter is created in each beforeShow and the field is reset to null in beforeHide, so
	 * it is non-null only while the popup is shown.
	 */
	private PropertyAdapter propertyAdapter;

	// Constructor -----------------------------------------------------------

	public OpmPropertiesPanel(OrdersAndPositionsMonitorSettings settings, boolean singleFrame) {
		super();
		// Font and metrics must come before everything below: the button sizes, list widths, label
		// sizes and spinner sizes are all computed from them.
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(font);

		applied = false;
		// Edits go to this copy, so the caller's object is not written by the tab fields.
		// getPropertyTable exposes the copy, and saveCurrentSettings and applyToOpenFrames push it
		// out.
		this.monitorSettings = settings.copy();
		keyListener = new KeyApplyCancelListener(this);

		// Initialize editor groups
		buyOrderGroup = new ColorOverrideEditor(monitorSettings, "BOO", "BOF", "BOB", Messages.getMessage("Properties", "id_opm_buy_order"));
		// All four groups must exist before the Look tab is built, since buildLookWestPane and
		// buildLookEastPane ask them for their row cells.
		sellOrderGroup = new ColorOverrideEditor(monitorSettings, "SOO", "SOF", "SOB", Messages.getMessage("Properties", "id_opm_sell_order"));
		netLongGroup = new ColorOverrideEditor(monitorSettings, "NLO", "NLF", "NLB", Messages.getMessage("Properties", "id_opm_net_long"));
		netShortGroup = new ColorOverrideEditor(monitorSettings, "NSO", "NSF", "NSB", Messages.getMessage("Properties", "id_opm_net_short"));
		// Must exist before the Advanced tab is built, because buildAdvancedEastPane adds its
		// style, size and family rows.
		averagePriceControls = FontUtils.createEditor(monitorSettings.getListener(), false);

		this.singleFrame = singleFrame;
		// Each button's first argument is its command string, which onCommand compares against.
		// Renaming one here needs the matching change in onCommand and in the setControlUI and
		// setControlSize calls.
		buttonBar = new TitledControlPanel(SwingConstants.HORIZONTAL, "CVS.Modules.QuotesMonitor.PreferencesDialog");
		buttonBar.addTooltipButton("Apply", Messages.getMessage("Properties", "Apply"), Messages.getMessage("Properties", "Apply These Settings to This Frame"));
		// Apply to All is added only for multi-frame use, which matches the singleFrame check in
		// onCommand.
		if (!singleFrame) buttonBar.addTooltipButton("Apply to All", Messages.getMessage("Properties", "Apply to All"), Messages.getMessage("Properties", "Apply These Settings to All Frames"));
		buttonBar.addTooltipButton("Default for New", Messages.getMessage("Properties", "Default for New"), Messages.getMessage("Properties", "Make These Settings Default for New Frames"));
		String tooltip = Messages.getMessage("Properties", "id_choose_frame_theme_tooltip");
		String themesText = Messages.getMessage("MenuItems", "themes");
		buttonBar.addTooltipButton("Themes", themesText, tooltip);
		buttonBar.addTooltipButton("Cancel", Messages.getMessage("Properties", "Cancel"), Messages.getMessage("Properties", "Close Properties Dialog"));
		buttonBar.setControlUI("Apply", StyledButtonUI.createConfirmation());
		buttonBar.setControlUI("Apply to All", StyledButtonUI.createRegular());
		buttonBar.setControlUI("Default for New", StyledButtonUI.createRegular());
		buttonBar.setControlUI("Themes", StyledButtonUI.createRegular());
		buttonBar.setControlUI("Cancel", StyledButtonUI.createRegular());
		// Measures the translated button labels so that every button gets one common width, sized
		// to fit the widest measured label.
		int width1 = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply"));
		int width2 = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All"));
		int width3 = fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New"));
		int width4 = fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"));
		// The width is 25 plus the widest of Apply, Apply to All (only when not singleFrame),
		// Default for New and Cancel. For example, label widths 30, 60, 85 and 40 give 25 + 85 =
		// 110. With a single frame and the same labels, the 60 is dropped and the result is still
		// 110.
		int w = 25;
		if (!singleFrame) w += Math.max(width1, Math.max(width2, Math.max(width3, width4)));
		else w += Math.max(width1, Math.max(width3, width4));
		// The height is the font line height plus 10, for example 16 + 10 = 26.
		int h = fontMetrics.getHeight() + 10;
		buttonBar.setControlSize("Apply", w, h);
		buttonBar.setControlSize("Default for New", w, h);
		if (!singleFrame) buttonBar.setControlSize("Apply to All", w, h);
		buttonBar.setControlSize("Cancel", w, h);
		buttonBar.setControlSize("Themes", w, h);
		// Clicks reach the panel through the inherited getActionListener(), and destroy removes
		// that same listener from the bar.
		buttonBar.addListener(getActionListener());

		// Make panels with columns and menu items
		int columnWidth = fontMetrics.charWidth('W') * 15 + 30;
		// Each list is 15 'W' widths plus 30 pixels wide. With a 10-pixel W this gives 15 × 10 +
		// 30 = 180.
		leftColumnTable = new DualListPanel(settings.getDisplayedColumns(), settings.getHiddenColumns(), columnWidth, 250, true);
		leftColumnTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		// Both list panels scroll inside their tabs, and setScrollIncrements gives each bar a
		// 20-pixel unit step.
		JScrollPane columnScroll = new JScrollPane(leftColumnTable);
		setScrollIncrements(columnScroll);

		rightColumnTable = new DualListPanel(settings.getDisplayedMenuItems(), settings.getHiddenMenuItems(), columnWidth, 250, true);
		rightColumnTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		JScrollPane menuItemScroll = new JScrollPane(rightColumnTable);
		setScrollIncrements(menuItemScroll);

		// Create labels for order indicators
		limitFromLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		limitToLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		indicatorLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		// A JLabel is not opaque by default, so setOpaque(true) is needed for the white
		// backgrounds set below to be painted.
		limitFromLabel.setOpaque(true);
		limitToLabel.setOpaque(true);
		indicatorLabel.setOpaque(true);
		limitFromLabel.setBackground(Color.WHITE);
		limitToLabel.setBackground(Color.WHITE);
		indicatorLabel.setBackground(Color.WHITE);
		limitFromLabel.setHorizontalAlignment(SwingConstants.CENTER);
		limitFromLabel.setAlignmentX(CENTER_ALIGNMENT);
		limitToLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		indicatorLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// Adjust all spinner and its labels to have same preferred size
		int numberLabelWidth = fontMetrics.charWidth('W') * 6 + 30;
		// Both spinners and all three legend labels share one box: six W widths plus 30, by line
		// height plus 6. For example, a 10-pixel W and a 16-pixel line give 90 × 22. Setting
		// minimum, maximum and preferred alike keeps BoxLayout from stretching or squeezing them.
		int fieldHeight = fontMetrics.getHeight() + 6;
		Dimension numberLabelDimension = new Dimension(numberLabelWidth, fieldHeight);

		firstLimitSpinner.setMinimumSize(numberLabelDimension);
		firstLimitSpinner.setMaximumSize(numberLabelDimension);
		firstLimitSpinner.setPreferredSize(numberLabelDimension);

		secondLimitSpinner.setMinimumSize(numberLabelDimension);
		secondLimitSpinner.setMaximumSize(numberLabelDimension);
		secondLimitSpinner.setPreferredSize(numberLabelDimension);

		limitFromLabel.setMinimumSize(numberLabelDimension);
		limitFromLabel.setMaximumSize(numberLabelDimension);
		limitFromLabel.setPreferredSize(numberLabelDimension);

		limitToLabel.setMinimumSize(numberLabelDimension);
		limitToLabel.setMaximumSize(numberLabelDimension);
		limitToLabel.setPreferredSize(numberLabelDimension);

		indicatorLabel.setMinimumSize(numberLabelDimension);
		indicatorLabel.setMaximumSize(numberLabelDimension);
		indicatorLabel.setPreferredSize(numberLabelDimension);

		// Each model starts at 1, ranges from 1 to Integer.MAX_VALUE and steps by 1. The models
		// are installed before the tabs are built because createLegendPanel seeds the spinners
		// with the stored limits, and a later setModel would discard those values.
		firstLimitSpinner.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		secondLimitSpinner.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		// One listener, built with this panel, is shared by both spinners. It is attached before
		// createLegendPanel sets their stored values, so it receives any change events from that
		// seeding.
		final SpinnerLinkListener spinnerListener = new SpinnerLinkListener(this);
		firstLimitSpinner.addChangeListener(spinnerListener);
		secondLimitSpinner.addChangeListener(spinnerListener);

		// Assemble tabbed pane
		final JPanel composite = new JPanel();
		// The tab pane is built after the button bar, the editor groups, the font editor and the
		// spinners, because the tab builders called below use all of them.
		tabbedPane = new CloseAndMaxTabbedPane(true, SwingConstants.TOP);

		tabbedPane.setScrollButtonsVisible(false);
		tabbedPane.setFont(font);

		// Each tab title is padded with one space on each side. The Look and Advanced builders run
		// at this point, during construction.
		tabbedPane.addPane(" " + Messages.getMessage("Properties", "Look") + " ", createLookScrollPane());
		tabbedPane.addPane(" " + Messages.getMessage("Properties", "Advanced") + " ", createAdvancedScrollPane());
		tabbedPane.addPane(" " + Messages.getMessage("Properties", "Columns") + " ", columnScroll);
		tabbedPane.addPane(" " + Messages.getMessage("Properties", "Right Click Menu") + " ", menuItemScroll);
		// The Option Pricing Model tab needs both the build check and the provisioning feature.
		// Without the tab, defaultRateButton and valueRateButton stay null.
		if (FeatureGate.isNotBuildCode50() && Provisioning.getInstance().hasFeature(3458764513820606464L)) {
			tabbedPane.addPane(" " + Messages.getMessage("Properties", "Option Pricing Model") + " ", createOptionPricingScrollPane());
		}

		ComponentPanel westPanel = new ComponentPanel();
		westPanel.setLayout(new BorderLayout());
		westPanel.add(tabbedPane);

		// SwingConstants.VERTICAL equals BoxLayout.Y_AXIS (1) and SwingConstants.HORIZONTAL equals
		// BoxLayout.X_AXIS (0). That is why the BoxLayouts throughout this class can take them as
		// their axis.
		composite.setLayout(new BoxLayout(composite, SwingConstants.VERTICAL));
		composite.add(westPanel);
		composite.add(Box.createVerticalStrut(5));
		composite.add(buttonBar);
		composite.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Runs after every tab is assembled because it walks only the components present now.
		// Components added to the tabs later do not receive the key listener.
		addKeyListenerRecursively(tabbedPane, keyListener);
		SwingUtils2.findFocusableComponent(tabbedPane);

		// Place all panes in main pane
		setLayout(new BorderLayout());
		add(composite);
	}

	@Override
	public void destroy() {
		// Teardown follows the constructor's setup. It detaches the bar listener and the key
		// listener tree, releases the settings copy and the four editor groups, disposes the radio
		// buttons if the option tab created them, and ends with PopupContent's own destroy.
		buttonBar.removeListener(getActionListener());
		removeKeyListenerRecursively(tabbedPane, keyListener);

		monitorSettings.release();
		// The null checks are needed because the radio buttons exist only when the Option Pricing
		// Model tab was added.
		if (defaultRateButton != null) defaultRateButton.dispose();
		if (valueRateButton != null) valueRateButton.dispose();
		buyOrderGroup.release();
		sellOrderGroup.release();
		netLongGroup.release();
		netShortGroup.release();
		super.destroy();
	}

	// Creates one style label ------------------------------------------------
	private JLabel createLabel(String text, int width, int height) {
		// The width is the larger of the requested width and the text width plus 30, and the
		// height is used as given. For example, a request of 90 with text 75 wide gives max(90,
		// 105) = 105. Min, max and preferred are set alike so BoxLayout keeps this size; inside a
		// GridLayout the size only feeds the grid's preferred size.
		JLabel label = new JLabel(text);
		label.setFont(font);
		label.setHorizontalAlignment(SwingConstants.LEFT);

		int w = Math.max(width, fontMetrics.stringWidth(text) + 30);
		Dimension dimension = new Dimension(w, height);
		label.setMinimumSize(dimension);
		label.setMaximumSize(dimension);
		label.setPreferredSize(dimension);

		return label;
	}

	// Creates "Look" west panel
	private JPanel buildLookWestPane() {
		// Fills a 17 × 3 GridLayout row by row: a caption cell, then a cell under the Text heading
		// and one under the Background heading. GridLayout places children purely by add order, so
		// inserting or removing one cell shifts every later row. Blank JLabels fill the empty
		// cells and spacer rows.
		JPanel configPanel = new JPanel();
		// On any Throwable the error is reported and the partly filled panel is still returned, so
		// the tab opens with whatever cells were added before the failure.
		try {
			PropertyContainer propertyTable = monitorSettings.settings;
			// Adjust width of first two columns to be equal to each other
			int numberLabelWidth = fontMetrics.charWidth('W') * 6 + 30;
			int fieldHeight = fontMetrics.getHeight() + 6;
			// The 17 rows are: header, four group rows, net long, net short, spacer, six position
			// and fill rows, spacer, the Positive/Negative header and the Profit/Loss row.
			configPanel.setLayout(new GridLayout(17, 3, 0, 0));
			configPanel.add(new JLabel(""));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Text"), numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Background"), numberLabelWidth, fieldHeight));
			// Each colour row pairs a key ending in F with one ending in B. syncColorPair uses
			// these same pairs when a B value changes.
			configPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_position_group1"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GPF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GPB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_position_group2"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GCF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GCB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_position_group3"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GOF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GOB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Group of Orders"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GOGIF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "GOGIB", numberLabelWidth, fieldHeight));
			// These editor-group rows take all three cells from the group itself rather than from
			// createSettingField.
			configPanel.add(netLongGroup.createCheckEditor(numberLabelWidth, fieldHeight));
			configPanel.add(netLongGroup.createForegroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(netLongGroup.createBackgroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(netShortGroup.createCheckEditor(numberLabelWidth, fieldHeight));
			configPanel.add(netShortGroup.createForegroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(netShortGroup.createBackgroundEditor(numberLabelWidth, fieldHeight));
			// Three blank cells make a spacer row that keeps the 17 × 3 count.
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Long Position"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PBF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PBB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Short Position"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PSF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PSB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Long Fill"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "FBF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "FBB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Short Fill"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "FSF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "FSB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Long Partial Fill"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PFBF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PFBB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Short Partial Fill"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PFSF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PFSB", numberLabelWidth, fieldHeight));
			// Three blanks form a spacer row, and the fourth is the empty first cell of the
			// Positive/Negative header row.
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Positive"), numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Negative"), numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Profit/Loss color"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PLPC", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PLNC", numberLabelWidth, fieldHeight));
			configPanel.setBorder(new EmptyBorder(10, 10, 10, 5));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - properties - build look west pane");
		}
		return configPanel;
	}

	// Creates "Look" east panel
	private JPanel buildLookEastPane() {
		// Uses the same 17 × 3 grid and sizes as the west pane, so the two halves of the Look tab
		// line up row for row.
		JPanel configPanel = new JPanel();
		try {
			PropertyContainer propertyTable = monitorSettings.settings;
			// Adjust width of first two columns to be equal to each other
			int numberLabelWidth = fontMetrics.charWidth('W') * 6 + 30;
			int fieldHeight = fontMetrics.getHeight() + 6;
			configPanel.setLayout(new GridLayout(17, 3, 0, 0));
			configPanel.add(new JLabel(""));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Text"), numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Background"), numberLabelWidth, fieldHeight));
			JLabel label;
			// The three Order rows share one caption and differ only by their dot icon. The same
			// red, yellow and green icons mark the three legend rows on the Advanced tab.
			label = createLabel(" " + Messages.getMessage("Properties", "Order"), numberLabelWidth, fieldHeight);
			label.setIcon(IconLoader.loadIcon("red_dot"));
			configPanel.add(label);
			configPanel.add(createSettingField(propertyTable, "P1F", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "P1B", numberLabelWidth, fieldHeight));
			label = createLabel(" " + Messages.getMessage("Properties", "Order"), numberLabelWidth, fieldHeight);
			label.setIcon(IconLoader.loadIcon("yellow_dot"));
			configPanel.add(label);
			configPanel.add(createSettingField(propertyTable, "P2F", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "P2B", numberLabelWidth, fieldHeight));
			label = createLabel(" " + Messages.getMessage("Properties", "Order"), numberLabelWidth, fieldHeight);
			label.setIcon(IconLoader.loadIcon("green_dot"));
			configPanel.add(label);
			configPanel.add(createSettingField(propertyTable, "P3F", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "P3B", numberLabelWidth, fieldHeight));
			// The buy order and sell order rows come from their editor groups, with three cells
			// each.
			configPanel.add(buyOrderGroup.createCheckEditor(numberLabelWidth, fieldHeight));
			configPanel.add(buyOrderGroup.createForegroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(buyOrderGroup.createBackgroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(sellOrderGroup.createCheckEditor(numberLabelWidth, fieldHeight));
			configPanel.add(sellOrderGroup.createForegroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(sellOrderGroup.createBackgroundEditor(numberLabelWidth, fieldHeight));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Canceled Order"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "CF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "CB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Cxl/r Order"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "CRF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "CRB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Rejected Order"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "RF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "RB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Unplaced Order"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "UF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "UB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Expired Order"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "EF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "EB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Order with List#"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "LIDF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "LIDB", numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Partial Fill Order"), numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PFF", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "PFB", numberLabelWidth, fieldHeight));
			// As in the west pane, three blanks make a spacer row and the fourth is the empty
			// first cell of the header row.
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(new JLabel(""));
			configPanel.add(createLabel(Messages.getMessage("Properties", "id_grid"), numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "id_insets"), numberLabelWidth, fieldHeight));
			configPanel.add(createLabel(Messages.getMessage("Properties", "Table Border"), numberLabelWidth, fieldHeight));
			// The last row holds GridColor and Row Insets under the id_grid and id_insets headings
			// of the row above. updateGridColor also rewrites GridColor whenever PBB or PSB is
			// synced.
			configPanel.add(createSettingField(propertyTable, "GridColor", numberLabelWidth, fieldHeight));
			configPanel.add(createSettingField(propertyTable, "Row Insets", numberLabelWidth, fieldHeight));
			configPanel.setBorder(new EmptyBorder(10, 10, 10, 5));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - properties - build look east pane");
		}
		return configPanel;
	}

	// Creates "Advanced Pane" panel
	private JScrollPane createAdvancedScrollPane() {
		// Three 12-row GridLayout columns sit side by side. Each builder pads with blank cells to
		// exactly 12 rows so that rows align across the columns.
		JPanel advancedInnerPanel = new JPanel();
		advancedInnerPanel.setLayout(new BoxLayout(advancedInnerPanel, SwingConstants.HORIZONTAL));
		advancedInnerPanel.add(buildAdvancedWestPane());
		advancedInnerPanel.add(buildAdvancedCenterPane());
		advancedInnerPanel.add(buildAdvancedEastPane());

		JScrollPane advancedScrollPane = new JScrollPane(advancedInnerPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		advancedScrollPane.setBorder(BorderFactory.createEmptyBorder());

		// Caps the preferred size to the usable screen, leaving 100 pixels of width and the button
		// bar's height plus 150 of height. For example, on a 1280 × 800 screen with content 1300 ×
		// 700 and a 30-pixel bar, the width becomes 1180. Since 700 + 30 + 150 = 880 exceeds 800,
		// the height becomes 800 − 30 − 150 = 620.
		Rectangle screen = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
		Dimension dim = advancedInnerPanel.getPreferredSize();
		Dimension buttonBarDimension = buttonBar.getPreferredSize();
		if (dim.width + 100 > screen.width) dim.width = screen.width - 100;
		if (dim.height + buttonBarDimension.height + 150 > screen.height) dim.height = screen.height - buttonBarDimension.height - 150;
		advancedScrollPane.setPreferredSize(dim);
		setScrollIncrements(advancedScrollPane);
		return advancedScrollPane;
	}

	// Creates "Advanced" west panel.
	private JPanel buildAdvancedWestPane() {
		// Twelve stacked rows with 5-pixel gaps. GridLayout gives every row the same height, equal
		// to the tallest preferred height among them.
		JPanel representativeSwitchesPane = new JPanel();

		try {
			representativeSwitchesPane.setLayout(new GridLayout(12, 1, 0, 5));
			PropertyContainer propertyTable = monitorSettings.settings;
			int fieldHeight = fontMetrics.getHeight() + 6;
			// Six W widths plus 40, for example 100 with a 10-pixel W. createSettingField ignores
			// the width for check boxes and combo boxes and measures those itself.
			int comboWidth = fontMetrics.charWidth('W') * 6 + 40;

			JPanel currencyField = new JPanel();
			currencyField.setLayout(new BoxLayout(currencyField, SwingConstants.HORIZONTAL));
			// Horizontal glue between the caption and the field pushes the field to the right end
			// of the row.
			currencyField.add(createLabel(Messages.getMessage("Properties", "Default currency"), 90, fieldHeight));
			currencyField.add(Box.createHorizontalGlue());
			currencyField.add(createSettingField(propertyTable, "dc", comboWidth, fieldHeight));

			// Reset currency with account
			JPanel containerPanel = new JPanel();
			containerPanel.setLayout(new BoxLayout(containerPanel, SwingConstants.HORIZONTAL));
			containerPanel.add(createSettingField(propertyTable, "reset_currency_with_account", comboWidth, fieldHeight));
			containerPanel.add(Box.createHorizontalGlue());

			// Create string filter
			ComponentPanel stringFilterSwitchPanel = new ComponentPanel();
			stringFilterSwitchPanel.setLayout(new BoxLayout(stringFilterSwitchPanel, SwingConstants.HORIZONTAL));
			stringFilterSwitchPanel.add(createLabel(Messages.getMessage("Properties", "Filter Type"), 90, fieldHeight));
			stringFilterSwitchPanel.add(Box.createHorizontalGlue());
			stringFilterSwitchPanel.add(createSettingField(propertyTable, "String Filter", 160, fieldHeight));

			representativeSwitchesPane.add(new JLabel(""));
			representativeSwitchesPane.add(currencyField);
			representativeSwitchesPane.add(containerPanel);
			// For a BrokerWorkstationConfig, a blank cell takes the place of the Override Default
			// Account field, so the column still has 12 rows.
			if (!(monitorSettings instanceof BrokerWorkstationConfig))
				representativeSwitchesPane.add(createSettingField(propertyTable, "Override Default Account", 250, fieldHeight));
			else
				representativeSwitchesPane.add(new JLabel(""));

			representativeSwitchesPane.add(new JLabel(""));
			representativeSwitchesPane.add(stringFilterSwitchPanel);
			representativeSwitchesPane.add(createSettingField(propertyTable, "Totals only for displayed positions", 250, fieldHeight));
			representativeSwitchesPane.add(createSettingField(propertyTable, "Show Equities Profit/Loss", 250, fieldHeight));
			representativeSwitchesPane.add(createSettingField(propertyTable, "Show Order Buys/Sells", 250, fieldHeight));
			representativeSwitchesPane.add(createSettingField(propertyTable, "Show Total Buys/Sells", 250, fieldHeight));
			representativeSwitchesPane.add(new JLabel());
			representativeSwitchesPane.add(createSettingField(propertyTable, "Use separate column for grouping", 250, fieldHeight));

			representativeSwitchesPane.setBorder(new EmptyBorder(10, 5, 10, 10));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - properties - build advanced west pane");
		}
		return representativeSwitchesPane;
	}

	private JPanel buildAdvancedCenterPane() {
		// Twelve rows like the west column. Rows 1, 5 and 11 are blank spacers, and row 10 becomes
		// a blank when the provisioning feature is absent.
		JPanel customSwitchesPanel = new JPanel();
		try {
			customSwitchesPanel.setLayout(new GridLayout(12, 1, 0, 5));
			PropertyContainer switchTable = monitorSettings.settings;
			int fieldHeight = fontMetrics.getHeight() + 6;

			customSwitchesPanel.add(new JLabel());
			customSwitchesPanel.add(createSettingField(switchTable, "Show Contract Description tooltip", 250, fieldHeight));
			customSwitchesPanel.add(createSettingField(switchTable, "Show Bid/Ask tooltip", 250, fieldHeight));
			customSwitchesPanel.add(createSettingField(switchTable, "Show Special Instructions tooltip", 250, fieldHeight));
			customSwitchesPanel.add(new JLabel());
			customSwitchesPanel.add(createSettingField(switchTable, "Show fill date", 250, fieldHeight));
			customSwitchesPanel.add(createSettingField(switchTable, "Show Filled/Total Quantity", 250, fieldHeight));
			customSwitchesPanel.add(createSettingField(switchTable, "Show Timezone for time fields", 250, fieldHeight));
			customSwitchesPanel.add(createSettingField(switchTable, "Show date for current day order", 250, fieldHeight));
			// Checks the same provisioning feature as the Option Pricing Model tab, but without
			// the build check.
			if (Provisioning.getInstance().hasFeature(3458764513820606464L))
				customSwitchesPanel.add(createSettingField(switchTable, "Show Standard Deviations", 250, fieldHeight));
			else {
				customSwitchesPanel.add(new JLabel());
			}
			customSwitchesPanel.add(new JLabel());
			customSwitchesPanel.add(createSettingField(switchTable, "id_opm_show_expand_for_each_group", 250, fieldHeight));
			customSwitchesPanel.setBorder(new EmptyBorder(10, 5, 10, 10));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - properties - build advanced center pane");
		}

		return customSwitchesPanel;
	}

	// Creates "Advanced" east panel.
	private JPanel buildAdvancedEastPane() {
		// The 12 rows are: spacer, the font editor's style, size and family rows, spacer,
		// proximity icon switch, three legend rows, average price precision, spacer and the
		// linked-contract filter switch.
		JPanel orderHighlightingPanel = new JPanel();
		try {
			orderHighlightingPanel.setLayout(new GridLayout(12, 1, 0, 5));
			PropertyContainer highlightingTable = monitorSettings.settings;
			int fieldHeight = fontMetrics.getHeight() + 6;
			int fieldWidth = fontMetrics.charWidth('W') * 6 + 40;

			//Setting Label and Number field --------------------------------------

			ComponentPanel averagePriceHighlightingPanel = new ComponentPanel();
			averagePriceHighlightingPanel.setLayout(new BoxLayout(averagePriceHighlightingPanel, SwingConstants.HORIZONTAL));
			// The caption is at least 150 pixels wide and createLabel widens it if the text needs
			// more. The glue then pushes the precision field to the right.
			averagePriceHighlightingPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_average_price_precision"), 150, fieldHeight));
			averagePriceHighlightingPanel.add(Box.createHorizontalGlue());
			averagePriceHighlightingPanel.add(createSettingField(highlightingTable, "Average price precision", fieldWidth, fieldHeight));

			orderHighlightingPanel.add(new JLabel()); //spacer
			orderHighlightingPanel.add(averagePriceControls.getStyleRow());
			orderHighlightingPanel.add(averagePriceControls.getSizeRow());
			orderHighlightingPanel.add(averagePriceControls.getFamilyRow());
			orderHighlightingPanel.add(new JLabel()); //spacer
			orderHighlightingPanel.add(createSettingField(highlightingTable, "Show proximity icon", 250, fieldHeight));
			// Each legend id should be built once. Ids 1 and 3 add shared label fields, and a
			// Swing component added to a second panel is removed from the first.
			orderHighlightingPanel.add(createLegendPanel(1));
			orderHighlightingPanel.add(createLegendPanel(2));
			orderHighlightingPanel.add(createLegendPanel(3));
			orderHighlightingPanel.add(averagePriceHighlightingPanel);
			orderHighlightingPanel.add(new JLabel());
			orderHighlightingPanel.add(createSettingField(highlightingTable, "id_opm_filter_by_contract_when_linked", 250, fieldHeight));

			// Set border for all
			orderHighlightingPanel.setBorder(new EmptyBorder(10, 5, 10, 10));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - properties - build advanced east pane");
		}
		return orderHighlightingPanel;
	}

	// Creates legend panel for given order indicator
	private JPanel createLegendPanel(int id) {
		// Builds one legend row starting with a dot icon. For id 1 it adds the fixed from and to
		// labels, for id 2 the two limit spinners, and for id 3 the indicator label. Any id other
		// than 1 or 2 gets the green dot, but only id 3 adds a label.
		final PropertyContainer table = monitorSettings.settings;
		final JPanel legendPanel = new JPanel();
		legendPanel.setLayout(new BoxLayout(legendPanel, SwingConstants.HORIZONTAL));
		final JLabel imageLabel = new JLabel(" ");
		final String imageName;
		if (id == 1) imageName = "red_dot";
		else if (id == 2) imageName = "yellow_dot";
		else imageName = "green_dot";
		imageLabel.setIcon(IconLoader.loadIcon(imageName));

		legendPanel.add(imageLabel);

		if (id == 1) {
			JLabel label = new JLabel(" to ");
			label.setFont(font);

			limitFromLabel.setFont(font);
			limitToLabel.setFont(font);

			legendPanel.add(limitFromLabel);
			legendPanel.add(label);
			legendPanel.add(limitToLabel);

		} else if (id == 2) {
			JLabel label = new JLabel(" to ");
			label.setFont(font);

			firstLimitSpinner.setFont(font);
			secondLimitSpinner.setFont(font);

			// Seeds the spinners from the First limit and Second limit properties of the settings
			// copy. onCommand later writes the spinner values back into the same properties.
			firstLimitSpinner.setValue(table.getProperty("First limit").getValue());
			secondLimitSpinner.setValue(table.getProperty("Second limit").getValue());

			legendPanel.add(firstLimitSpinner);
			legendPanel.add(label);
			legendPanel.add(secondLimitSpinner);
		} else if (id == 3) {
			indicatorLabel.setFont(font);

			legendPanel.add(indicatorLabel);
		}
		return legendPanel;
	}

	/**
	 * Creates Option Pricing Model Pane
	 * @return the scrollable option pricing pane
	 */
	private JScrollPane createOptionPricingScrollPane() {
		// Stacks three titled groups vertically: rate of interest, volatility and deviation count.
		// Vertical glue at the bottom takes any spare height.
		JPanel pricingModelPane = new JPanel();
		Font morePlainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The field height is at least 20 pixels. A 12-pixel line gives max(18, 20) = 20, and a
		// 16-pixel line gives 22.
		int fieldHeight = Math.max(fontMetrics.getHeight() + 6, 20);
		// With a 10-pixel W, the rate and volatility value fields are 100 wide and the deviation
		// field is 70.
		int labelWidth = fontMetrics.charWidth('W') * 6 + 40;
		int deviationFieldWidth = fontMetrics.charWidth('W') * 3 + 40;
		Dimension fieldSize = new Dimension(labelWidth, fieldHeight);

		pricingModelPane.setLayout(new BoxLayout(pricingModelPane, SwingConstants.VERTICAL));

		// The radio buttons are created here, so they exist only when this tab was added. Both are
		// registered with the same getActionListener() as the button bar.
		defaultRateButton = new RadioButton("use_default", Messages.getMessage("Options", "id_roi_dlg_use_default"));
		valueRateButton = new RadioButton("use_value", Messages.getMessage("Options", "id_roi_dlg_use_value"));
        defaultRateButton.addListener(getActionListener());
        valueRateButton.addListener(getActionListener());

        RadioGroup rateGroup = new RadioGroup();
		rateGroup.addRadio(defaultRateButton);
		rateGroup.addRadio(valueRateButton);

		// The initial selection follows the Boolean in Default rate of interest. onCommand writes
		// the selection back to that property and enables the rate field only when the value
		// button is chosen.
		Boolean useDefault = (Boolean) monitorSettings.settings.getProperty("Default rate of interest").getValue();
		if (useDefault.booleanValue()) defaultRateButton.setSelected(true);
		else valueRateButton.setSelected(true);

		ComponentPanel defaultRatePanel = new ComponentPanel();
		defaultRatePanel.setLayout(new BoxLayout(defaultRatePanel, SwingConstants.HORIZONTAL));
		defaultRatePanel.add(defaultRateButton);
		defaultRatePanel.add(Box.createHorizontalGlue());

		AutoSizeLabel percentLabel = new AutoSizeLabel("%");

        // This is the property's own component, the same one onCommand enables or disables. It is
        // fixed to the labelWidth × fieldHeight box.
        JComponent rateField = monitorSettings.settings.getProperty("Rate of interest").getOrCreateComponent();
		rateField.setFont(morePlainFont);
		rateField.setPreferredSize(fieldSize);
		rateField.setMinimumSize(fieldSize);
		rateField.setMaximumSize(fieldSize);

		ComponentPanel valueRatePanel = new ComponentPanel();
		valueRatePanel.setLayout(new BoxLayout(valueRatePanel, SwingConstants.HORIZONTAL));
		valueRatePanel.add(valueRateButton);
		valueRatePanel.add(rateField);
		valueRatePanel.add(percentLabel);
		valueRatePanel.add(Box.createHorizontalGlue());

		ComponentPanel rateGrid = new ComponentPanel();
		rateGrid.setLayout(new GridLayout(2, 1));
		rateGrid.add(defaultRatePanel);
		rateGrid.add(valueRatePanel);

		ComponentPanel rateGroupPanel = new ComponentPanel();
		TitledBorder rateBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Rate of Interest"));
		rateBorder.setTitleFont(morePlainFont);
		rateGroupPanel.setBorder(rateBorder);
		rateGroupPanel.setLayout(new BoxLayout(rateGroupPanel, SwingConstants.VERTICAL));
		rateGroupPanel.add(rateGrid);

		pricingModelPane.add(rateGroupPanel);
		ComponentPanel volComboPanel = new ComponentPanel();
		volComboPanel.setLayout(new BoxLayout(volComboPanel, SwingConstants.HORIZONTAL));
		volComboPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_vol_increment_type"), 150, fieldHeight));
		// Fixed 28-pixel struts separate the caption, the increment type field and the value
		// field, and trailing glue keeps them left-aligned.
		volComboPanel.add(Box.createHorizontalStrut(28));
		volComboPanel.add(createSettingField(monitorSettings.settings, "Volatility increment type", 210, fieldHeight));
		volComboPanel.add(Box.createHorizontalStrut(28));
		volComboPanel.add(createSettingField(monitorSettings.settings, "Volatility increment value", labelWidth, fieldHeight));
		volComboPanel.add(Box.createHorizontalGlue());

		ComponentPanel volTextPanel = new ComponentPanel();
		volTextPanel.setLayout(new BoxLayout(volTextPanel, SwingConstants.HORIZONTAL));
		volTextPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_vol_increment_value"), 150, fieldHeight));
		volTextPanel.add(Box.createHorizontalStrut(28));
		volTextPanel.add(createSettingField(monitorSettings.settings, "Volatility increment value", labelWidth, fieldHeight));
		volTextPanel.add(Box.createHorizontalGlue());

		TitledBorder volTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Volatility"));
		volTitleBorder.setTitleFont(morePlainFont);
		ComponentPanel volPanel = new ComponentPanel();
		volPanel.setBorder(volTitleBorder);
		volPanel.setLayout(new BoxLayout(volPanel, SwingConstants.VERTICAL));
		volPanel.add(volComboPanel);
		volPanel.add(volTextPanel);
		pricingModelPane.add(volPanel);

		TitledBorder deviationPanelBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Deviation Computer"));
		deviationPanelBorder.setTitleFont(morePlainFont);
		ComponentPanel deviationPanel = new ComponentPanel();
		deviationPanel.setLayout(new BoxLayout(deviationPanel, SwingConstants.VERTICAL));
		deviationPanel.setBorder(deviationPanelBorder);

		ComponentPanel deviationFieldPanel = new ComponentPanel();
		deviationFieldPanel.setLayout(new BoxLayout(deviationFieldPanel, SwingConstants.HORIZONTAL));

		deviationFieldPanel.add(createLabel(Messages.getMessage("Properties", "id_opm_nr_deviations"), 150, fieldHeight));
		deviationFieldPanel.add(Box.createHorizontalStrut(5));
		deviationFieldPanel.add(createSettingField(monitorSettings.settings, "deviations_count", deviationFieldWidth, fieldHeight));
		deviationFieldPanel.add(Box.createHorizontalGlue());
		deviationPanel.add(deviationFieldPanel);
		pricingModelPane.add(deviationPanel);
		pricingModelPane.add(Box.createVerticalGlue());

		JScrollPane outputComponent = new JScrollPane(pricingModelPane);
		setScrollIncrements(outputComponent);
		return outputComponent;
	}

	/**
	 * Creates a scrollable tab
	 * 
	 * @return a JScrollPane holding the look panels
	 */
	private JScrollPane createLookScrollPane() {
		JPanel lookPane = new JPanel();
		lookPane.setLayout(new BoxLayout(lookPane, SwingConstants.HORIZONTAL));
		lookPane.add(buildLookWestPane());
		lookPane.add(buildLookEastPane());

		JScrollPane scroll = new JScrollPane(lookPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		
		Rectangle screen = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
		Dimension dim = lookPane.getPreferredSize();
		Dimension buttonBarDimension = buttonBar.getPreferredSize();
		if (dim.width + 100 > screen.width) dim.width = screen.width - 100;
		if (dim.height + buttonBarDimension.height + 150 > screen.height) dim.height = screen.height - buttonBarDimension.height - 150;
		scroll.setPreferredSize(dim);
		
		setScrollIncrements(scroll);
		return scroll;
	}

	/**
	 * Creates setting field for given key from given table.
	 */
	private JComponent createSettingField(PropertyContainer propertyTable, String name, int width, int height) {
		// Always returns a wrapper panel, which is empty when the table is null or has no property
		// by that name. A grid cell is therefore still filled and later rows keep their places.
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new BoxLayout(fieldPanel, SwingConstants.HORIZONTAL));

		JComponent field = null;
		if (propertyTable != null) {
			Property property = propertyTable.getProperty(name);
			if (property != null) {
				field = property.getOrCreateComponent();
				field.setFont(font);
				// Only the Show Bid/Ask tooltip check box gets a different caption text; its
				// property key stays the same.
				if ("Show Bid/Ask tooltip".equals(name) && field instanceof CVSCheckBox) {
					((CVSCheckBox) field).setText(Messages.getMessage("Properties", "Show Bid/Ask and Value Tooltip"));
				}
				Dimension dim;

				// Check boxes take their caption width plus 45, combo boxes take
				// measureComboWidth's result, and anything else takes the requested width. The
				// height argument is always used. For example, a check box caption 120 wide gives
				// 165 whatever width was passed.
				if (field instanceof JCheckBox) dim = new Dimension(fontMetrics.stringWidth(((JCheckBox) field).getText()) + 45, height);
				else if (field instanceof JComboBox) {
					int w = measureComboWidth((JComboBox) field);
					dim = new Dimension(w, height);
				} else dim = new Dimension(width, height);

				// Minimum, preferred and maximum are set alike so BoxLayout neither stretches nor
				// squeezes the field.
				field.setMinimumSize(dim);
				field.setPreferredSize(dim);
				field.setMaximumSize(dim);

				fieldPanel.add(field);
			}

		}
		return fieldPanel;
	}

	/**
	 * Calculates reasonable width for combobox from given font metrics
	 * and displayed strings.
	 */
	private int measureComboWidth(JComboBox field) {
		// Starts at two W widths, for example 20, and widens to the widest item's text plus WW
		// plus 20. An item 40 wide plus a 20-wide WW gives 80. A null or empty combo box keeps the
		// starting width, and null items are skipped.
		int comboboxWidth = fontMetrics.stringWidth("W") * 2;
		if (field != null) {
			for (int i = 0; i < field.getItemCount(); i++) {
				Object item = field.getItemAt(i);
				if (item != null) {
					String text = item.toString();
					int width = fontMetrics.stringWidth(text + "WW") + 20;
					if (width > comboboxWidth) comboboxWidth = width;
				}
			}
		}
		return comboboxWidth;
	}

	/**
	 * Walks the workspace's content panes and passes the settings copy to each
	 * OrdersPositionsFrame through onActiveEvent, skipping other pane types. Every matching frame
	 * receives the same settings object.
	 */
	private void applyToOpenFrames() {
		// apply new settings to all open orders and positions frames
		ObjectListView frameList = CVSModulesFactory.getInstance().getWorkspaceInfo();
		for (int i = 0; i < frameList.size(); i++) {
			AbstractContentPane contentPane = (AbstractContentPane) frameList.get(i);
			if (contentPane instanceof OrdersPositionsFrame) {
				OrdersPositionsFrame frame = (OrdersPositionsFrame) contentPane;
				frame.onActiveEvent(monitorSettings);
			}
		}
	}

	@Override
	protected void onCommand(String command) {

		// Before any command is handled, the spinner values and the rate radio choice are copied
		// into the settings copy. Each copy sits in its own try, so one failure does not stop the
		// rest, for example when the option tab was never built. This also runs for Cancel.
		try {
			monitorSettings.settings.getProperty("First limit").setValue(Integer.valueOf(((Integer) firstLimitSpinner.getValue()).intValue()));
		} catch (Throwable t) {}
		try {
			monitorSettings.settings.getProperty("Second limit").setValue(Integer.valueOf(((Integer) secondLimitSpinner.getValue()).intValue()));
		} catch (Throwable t) {}
		try {
			monitorSettings.settings.getProperty("Default rate of interest").setValue(Boolean.valueOf(defaultRateButton.isSelected()));
		} catch (Throwable t) {}
		try {
			// Enables the rate field only while the value button is selected, so the field follows
			// the radio choice after each command.
			monitorSettings.settings.getProperty("Rate of interest").getOrCreateComponent().setEnabled(!defaultRateButton.isSelected());
		} catch (Throwable t) {}

		// Apply only sets the flag and hides the popup. It does not copy the column or menu lists
		// into the settings; those remain readable through getLeftColumns and the other getters.
		if (command.equals("Apply")) {
			applied = true;
			hidePopup();
		} else if (command.equals("Default for New")) {
			// use color settings as default for new frames
			ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
			dialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
			if (dialog.wasConfirmed()) {
				monitorSettings.setDisplayedColumns(leftColumnTable.getDisplayedItems());
				monitorSettings.setHiddenColumns(leftColumnTable.getAvailableItems());
				monitorSettings.setDisplayedMenuItems(rightColumnTable.getDisplayedItems());
				monitorSettings.setHiddenMenuItems(rightColumnTable.getAvailableItems());
				monitorSettings.saveCurrentSettings();
			}
			dialog.destroy();
		} else if (command.equals("Apply to All")) {
			// This guard matches the button bar, which has no Apply to All button for a single
			// frame.
			if (!singleFrame) {
				// apply new settings to all other frames
				ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
				dialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
				// Copies the same four lists as Default for New, then pushes the copy to every
				// open frame instead of saving it.
				if (dialog.wasConfirmed()) {
					monitorSettings.setDisplayedColumns(leftColumnTable.getDisplayedItems());
					monitorSettings.setHiddenColumns(leftColumnTable.getAvailableItems());
					monitorSettings.setDisplayedMenuItems(rightColumnTable.getDisplayedItems());
					monitorSettings.setHiddenMenuItems(rightColumnTable.getAvailableItems());
					applyToOpenFrames();
				}
				dialog.destroy();
			}
		} else if (command.equals("Cancel")) {
			hidePopup();
		} else if (command.equals("Themes")) {
			chooseTheme();
		} else {
			// Any other command string is handled by PopupContent.
			super.onCommand(command);
		}
	}

	/**
	 * Opens the theme chooser with the current FBB colour as its default. A null result leaves the
	 * settings unchanged; otherwise the result is cast to ColorSettings and applied to the
	 * settings copy.
	 */
	private void chooseTheme() {
		ThemesManager tm = ThemesManager.getInstance();
		Color defaultColor = (Color) monitorSettings.getSettings().getProperty("FBB").getValue();
		ModuleConfig config = tm.showThemeChooser(this, "Orders and Positions", defaultColor);
		if (config != null) {
			ColorSettings settings = (ColorSettings) config;
			monitorSettings.applyTheme(settings);
		}
	}

	/**
	 * Returns true once Apply has been pressed. Cancel and the other commands never reset it.
	 */
	public boolean isApplied() {
		return applied;
	}

	/**
	 * Returns the settings copy's PropertyContainer, the same table the tab fields and the
	 * property adapter use.
	 */
	public PropertyContainer getPropertyTable() {
		return monitorSettings.settings;
	}

	/**
	 * Returns the left list panel's displayed items, which the commands store as displayed
	 * columns.
	 */
	public Vector getLeftColumns() {
		return leftColumnTable.getDisplayedItems();
	}

	/**
	 * Returns the left list panel's available items, the same list the commands store as hidden
	 * columns.
	 */
	public Vector getLeftWidths() {
		return leftColumnTable.getAvailableItems();
	}

	public Vector getRightColumns() {
		return rightColumnTable.getDisplayedItems();
	}

	/**
	 * Returns the right list panel's available items, the same list the commands store as hidden
	 * menu items.
	 */
	public Vector getRightWidths() {
		return rightColumnTable.getAvailableItems();
	}


	/**
	 * Given a changed property, finds the key paired with its name and recomputes that key's
	 * colour from it through syncForeground; names not listed are ignored. The PBB and PSB cases
	 * also call updateGridColor, which derives GridColor from those two values. This method is
	 * package-private, so classes in this package can call it.
	 */
	void syncColorPair(Property property) {
		if (property.getName().equals("GPB"))
			syncForeground(property, "GPF");
		else if (property.getName().equals("GCB"))
			syncForeground(property, "GCF");
		else if (property.getName().equals("GOB"))
			syncForeground(property, "GOF");
		else if (property.getName().equals("GOGIB"))
			syncForeground(property, "GOGIF");
		else if (property.getName().equals("FBB"))
			syncForeground(property, "FBF");
		else if (property.getName().equals("FSB"))
			syncForeground(property, "FSF");
		else if (property.getName().equals("PFBB"))
			syncForeground(property, "PFBF");
		else if (property.getName().equals("PFSB"))
			syncForeground(property, "PFSF");
		// Update the grid color, since it is dependent on the position row background colors
		else if (property.getName().equals("PBB")) {
			syncForeground(property, "PBF");
			updateGridColor();
		} else if (property.getName().equals("PSB")) {
			syncForeground(property, "PSF");
			updateGridColor();
		} else if (property.getName().equals("P1B"))
			syncForeground(property, "P1F");
		else if (property.getName().equals("P2B"))
			syncForeground(property, "P2F");
		else if (property.getName().equals("P3B"))
			syncForeground(property, "P3F");
		else if (property.getName().equals("CB"))
			syncForeground(property, "CF");
		else if (property.getName().equals("RB"))
			syncForeground(property, "RF");
		else if (property.getName().equals("UB"))
			syncForeground(property, "UF");
		else if (property.getName().equals("CRB"))
			syncForeground(property, "CRF");
		else if (property.getName().equals("EB"))
			syncForeground(property, "EF");
		else if (property.getName().equals("LIDB"))
			syncForeground(property, "LIDF");
		else if (property.getName().equals("PFB"))
			syncForeground(property, "PFF");
    }

	/**
	 * Creates a new adapter for this panel and adds it to every property in the settings copy.
	 * Failures are reported rather than thrown, so showing the popup continues.
	 */
	private void registerAdapter() {
		propertyAdapter = new PropertyAdapter(this);
		try {
			addPropertyListeners(getPropertyTable(), propertyAdapter);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "register properties adapter");
		}
	}

	/**
	 * Returns at once when no adapter is registered, for example a hide without a preceding show.
	 * It clears the field afterwards, so a repeated call does nothing.
	 */
	private void unregisterAdapter() {
		if (propertyAdapter == null) return;
		try {
			removePropertyListeners(getPropertyTable(), propertyAdapter);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "unregister properties adapter");
		}
		propertyAdapter = null;
	}

	/**
	 * Enumerates every name in the table and adds the adapter to each property found. Names whose
	 * lookup returns null are skipped.
	 */
	private void addPropertyListeners(PropertyContainer propertyTable, PropertyAdapter adapter) {
		Enumeration enu = propertyTable.propertyNames();
		while (enu.hasMoreElements()) {
			String key = ((String) enu.nextElement()).toString();
			Property property = propertyTable.getProperty(key);
			if (property != null) {
				property.addChangeListener(adapter);
			}
		}
	}

	/**
	 * The reverse of addPropertyListeners, with null guards on both the table and the adapter.
	 */
	private void removePropertyListeners(PropertyContainer propertyTable, PropertyAdapter adapter) {
		if (propertyTable == null || adapter == null) return;
		Enumeration enu = propertyTable.propertyNames();
		while (enu.hasMoreElements()) {
			String key = ((String) enu.nextElement()).toString();
			Property property = propertyTable.getProperty(key);
			if (property != null) {
				property.removeChangeListener(adapter);
			}
		}
	}

	/**
	 * Adds the listener to this component, then recurses into its children. A component that is
	 * not a Container throws ClassCastException on the cast, which the catch absorbs. Since every
	 * Swing JComponent is a Container, the recursion reaches the whole tree.
	 */
	private void addKeyListenerRecursively(Component parent, KeyApplyCancelListener listener) {
		parent.addKeyListener(listener);
		Component[] c = null;
		try {
			c = ((Container) parent).getComponents();
			for (int i = 0; i < c.length; i++) {
				addKeyListenerRecursively(c[i], listener);
			}
		} catch (Throwable t) {
			// is not a container
		}
	}

	/**
	 * Undoes addKeyListenerRecursively over the component tree as it stands when destroy runs.
	 */
	private void removeKeyListenerRecursively(Component parent, KeyApplyCancelListener listener) {
		parent.removeKeyListener(listener);
		Component[] c = null;
		try {
			c = ((Container) parent).getComponents();
			for (int i = 0; i < c.length; i++) {
				removeKeyListenerRecursively(c[i], listener);
			}
		} catch (Throwable t) {
			// is not a container
		}
	}

	/**
	 * Sets both scroll bars to move 20 pixels per unit step. A null scroll pane is ignored.
	 */
	private void setScrollIncrements(JScrollPane scroll) {
		if (scroll != null) {
			scroll.getVerticalScrollBar().setUnitIncrement(20);
			scroll.getHorizontalScrollBar().setUnitIncrement(20);
		}
	}

	@Override
	protected void beforeShow() {
		// The adapter is added before PopupContent's own beforeShow and fitToScreen run, and
		// beforeHide removes it before its super call, so it is attached only while the popup is
		// shown.
		registerAdapter();
		super.beforeShow();
		super.fitToScreen();
	}

	@Override
	protected void beforeHide() {
		unregisterAdapter();
		super.beforeHide();
	}

	/**
	 * Sets the foreground property matching the given background to an adjusted color.
	 * @param background background color property
	 * @param fgKey key of the foreground color property
	 */
	private void syncForeground(Property background, String fgKey) {
		// Passes the background colour, null and true to ColorUtils.getAdjustedColor and stores
		// the result in the paired property. fgKey must name an existing property, because the
		// lookup result is used directly.
		boolean updateUI = true;
		final PropertyContainer propertyTable = getPropertyTable();
		final Color foreground = ColorUtils.getAdjustedColor((Color) background.getValue(), null, updateUI);
		final Property fgProperty = propertyTable.getProperty(fgKey);
		fgProperty.setValue(foreground);
	}

	/**
	 * Update gridColor property 
	 */
	private void updateGridColor() {
		// Reads the PBB and PSB colours, has ThemeColors compute a grid colour against both, and
		// stores it in GridColor. If anything fails, such as a missing property or a value that is
		// not a Color, the error is reported and GridColor keeps its previous value.
		try {
			final PropertyContainer table = getPropertyTable();
			final Color longBg = (Color) table.getProperty("PBB").getValue();
			final Color shortBg = (Color) table.getProperty("PSB").getValue();
			final Color gridColor = ThemeColors.computeGridColorAgainst(longBg, shortBg);
			table.getProperty("GridColor").setValue(gridColor);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - update grid color");
		}
	}


}
