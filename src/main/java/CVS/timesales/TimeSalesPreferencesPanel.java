/*
 * Builds and runs a popup for editing time-and-sales display preferences on a private clone of the
 * preferences it is given. The constructor creates the listeners, the button bar and the alignment
 * icons. buildLayout then arranges the color, layout, alignment, streaming and highlight groups in
 * a two-column SpringLayout inside a scroll pane. While the popup is visible, a change listener is
 * attached to every property of the clone. handleAction reacts to the button bar: Apply keeps the
 * clone for getSettings, Cancel drops it, and the other actions persist the clone as the default
 * or push it to each open time-and-sales pane.
 */
package CVS.timesales;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Owns the working copy in settings. Apply makes savedSettings point at that same object, and
 * Cancel leaves savedSettings null; getSettings returns that value.
 */
class TimeSalesPreferencesPanel extends PopupContent {
	private PreferencesCheckListener checkBoxItemListener;
	private HighLowActionListener buttonActionListener;
	private PreviewTableListener previewTableListener;
	private PropertiesChangeListener propertiesListener;
	private ContainerChangeListener containerListener;

	private FramePrefsPane timeAndSalesTable;
	private LabeledControlPanel buttonPanel;
	private CVSCheckBox singleColumnCheckBox;
	private CVSCheckBox showNewTradesCheckBox;
	private CVSCheckBox enableStreamingCheckBox;

	/**
	 * Null until Apply is pressed, then the same object as settings; Cancel sets it back to null.
	 */
	private TimeSalesPreferences savedSettings;
	/**
	 * Working clone of the constructor argument. The property editors built in createColorRow come
	 * from its properties, so the caller's object is not edited directly.
	 */
	TimeSalesPreferences settings;
	/**
	 * Assigned in createAlignmentButtons during buildLayout; handleAction reads their selection
	 * when an alignment action arrives.
	 */
	RadioButton leftAlignButton;
	RadioButton centerAlignButton;
	RadioButton rightAlignButton;
	/**
	 * Created in the constructor before buildLayout, because createAlignmentButtons places these
	 * icon labels in the alignment row and sets their tooltips.
	 */
	final JLabel leftAlignLabel;
	final JLabel centerAlignLabel;
	final JLabel rightAlignLabel;
	private PrintOptionsPanel colorPanel;

	/**
	 * Plain default font shared by the labels, border titles and check boxes here; fontMetrics is
	 * measured from it to size the buttons and color editors.
	 */
	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	FontMetrics fontMetrics;
	TitledBorder titledBorder;
	private ComponentPanel contentPanel;
	private TradingSizePanel rowInsetsPanel;
	private final SelectionMouseListener alignmentMouseListener;

	public TimeSalesPreferencesPanel(TimeSalesPreferences preferences) {
		// Cloned so that edits stay off the caller's preferences until they are read back through
		// getSettings.
		settings = (TimeSalesPreferences) preferences.clone();
		savedSettings = null;
		// The metrics must exist before createPreviewTable below, which sizes the buttons from
		// them.
		fontMetrics = FallbackFont.getMetrics(font);

		// Created before createPreviewTable, which registers this listener on the button table.
		this.previewTableListener = new PreviewTableListener(this);
		checkBoxItemListener = new PreferencesCheckListener(this);
		buttonActionListener = new HighLowActionListener(this);
		// The print options start from the original preferences, not from the clone; getSettings
		// and the apply actions copy them back into the settings object.
		colorPanel = new PrintOptionsPanel(preferences.isPrintFilter(),
				preferences.isPrintPageNr(), preferences.isPrintDialog());
		titledBorder = BorderFactory.createTitledBorder(Messages
				.getMessage("Properties", "Print"));
		titledBorder.setTitleFont(font);
		colorPanel.setBorder(titledBorder);

		this.containerListener = new ContainerChangeListener(this);
		// Button bar with Apply, Default for New, Apply to All, Themes and Cancel. buttonPanel
		// wraps it and is added under the scroll pane at the end of buildLayout.
		this.timeAndSalesTable = createPreviewTable();
		this.buttonPanel = new LabeledControlPanel(this.timeAndSalesTable,
				"CVS.Modules.QuotesMonitor.PreferencesDialog", 0);
		// Must exist before buildLayout, which places it in the Layout group.
		this.rowInsetsPanel = new TradingSizePanel(settings);

		leftAlignLabel = new JLabel(IconLoader.loadIcon("Allign left small"));
		centerAlignLabel = new JLabel(IconLoader
				.loadIcon("Allign center small"));
		rightAlignLabel = new JLabel(IconLoader.loadIcon("Allign right small"));

		// One listener is shared by all three icon labels; dispose removes it from each of them.
		this.alignmentMouseListener = new SelectionMouseListener(this);

		leftAlignLabel.addMouseListener(alignmentMouseListener);
		centerAlignLabel.addMouseListener(alignmentMouseListener);
		rightAlignLabel.addMouseListener(alignmentMouseListener);
		// buildLayout assigns contentPanel, the check boxes and the alignment radio buttons, so
		// the key listener registration below and dispose both depend on it running here.
		buildLayout();
		SwingUtils2.addKeyListenerRecursively(contentPanel,
				this.containerListener);
	}

	/**
	 * Returns at once when canClose() is true. Otherwise it disposes the row insets panel, drops
	 * the working settings, and detaches the listeners this class attached before disposing the
	 * button bar and table.
	 */
	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		// Removing listeners and clearing references

		if (this.rowInsetsPanel != null) {
			this.rowInsetsPanel.dispose();
		}
		// Drops the working copy; savedSettings, if Apply set it, still refers to the same object.
		settings = null;

		SwingUtils2.removeKeyListenerRecursively(contentPanel,
				this.containerListener);
		timeAndSalesTable.removeListener(this.previewTableListener);
		singleColumnCheckBox.removeCheckListener(checkBoxItemListener);
		showNewTradesCheckBox.removeCheckListener(checkBoxItemListener);
		leftAlignLabel.removeMouseListener(alignmentMouseListener);
		centerAlignLabel.removeMouseListener(alignmentMouseListener);
		rightAlignLabel.removeMouseListener(alignmentMouseListener);
		buttonPanel.dispose();
		timeAndSalesTable.removeListener(this.previewTableListener);
		timeAndSalesTable.dispose();
		super.dispose();
	}

	/**
	 * Walks the workspace content list. For each TimeAndSalesPane, it copies the current print
	 * options into that pane's toolbar and then copies the whole working settings into it;
	 * mixColors runs again for each matching pane before copyFrom.
	 */
	private void applyToOpenFrames() {
		ObjectListView contents = CVSModulesFactory.getInstance()
				.getWorkspaceInfo();
		for (int i = 0; i < contents.size(); i++) {
			AbstractContentPane abContentPane = (AbstractContentPane) contents
					.get(i);
			if (abContentPane instanceof TimeAndSalesPane) {
				TimeAndSalesPane timeAndSales = (TimeAndSalesPane) abContentPane;
				timeAndSales.findToolBar().setPrintFilter(
						colorPanel.isInvertColors());
				timeAndSales.findToolBar().setPrintPageNr(
						colorPanel.isPageNumber());
				timeAndSales.findToolBar().setPrintDialog(
						colorPanel.isPrintDialog());

				// These are the same three background/foreground pairs combined in handleAction
				// and getSettings, mixed before the settings are copied.
				settings.mixColors("odd row", "foreground color");
				settings.mixColors("even row", "even rows foreground color");
				settings.mixColors("new session bkcolor", "new session fgcolor");

				timeAndSales.findToolBar().copyFrom(this.settings);
			}
		}
	}

	/**
	 * Dispatches on the action command string. At most one of the first five branches matches; the
	 * alignment checks after them run separately, and an unknown command does nothing.
	 */
	void handleAction(String action) {
		final String DEFAULT_FOR_NEW = "Default for New";
		final String APPLY_TO_ALL = "Apply to All";
		final String APPLY = "Apply";
		final String CANCEL = "Cancel";
		final String THEMES = "Themes";

		if (action.equals(DEFAULT_FOR_NEW)) {
			// The print options and mixed colors are written into the working copy and persisted
			// only after confirmation; the dialog is disposed whether or not it was confirmed.
			ConfirmationDialog confirmDialog = new ConfirmationDialog(
					Messages.getMessage("General",
							"id_save_settings_as_default"));
			confirmDialog.show(this, Messages.getMessage("TimeSales",
					"Save As Default Confirmation"), true);
			if (confirmDialog.wasConfirmed()) {
				settings.setPrintFilter(this.colorPanel.isInvertColors());
				settings.setPrintPageNr(this.colorPanel.isPageNumber());
				settings.setPrintDialog(this.colorPanel.isPrintDialog());

				settings.mixColors("odd row", "foreground color");
				settings.mixColors("even row", "even rows foreground color");
				settings.mixColors("new session bkcolor", "new session fgcolor");

				settings.persist();
			}
			confirmDialog.dispose();
		} else if (action.equals(APPLY_TO_ALL)) {
			// Pushes the working settings to every open time-and-sales pane, but only after the
			// user confirms.
			ConfirmationDialog confirmDialog = new ConfirmationDialog(
					Messages.getMessage("General",
							"id_apply_settings_existing_frames"));
			confirmDialog.show(this, Messages.getMessage("TimeSales",
					"Apply to All Frames Confirmation"), true);
			if (confirmDialog.wasConfirmed()) {
				applyToOpenFrames();
			}
			confirmDialog.dispose();
		} else if (action.equals(APPLY)) {
			// Keeps a reference, not a copy, so later edits to settings are also visible through
			// savedSettings.
			savedSettings = settings;
			hidePopup();
		} else if (action.equals(CANCEL)) {
			// Null here makes getSettings return null, which marks the edits as discarded.
			savedSettings = null;
			hidePopup();
		} else if (action.equals(THEMES)) {
			showThemeDialog();
		}

		// Check radio buttons state
		if (action.equals("Left")) {
			// The value is written only when the matching button is now selected; otherwise the
			// stored alignment stays as it was.
			if (leftAlignButton.isSelected()) {
				settings.setValue("Text_Lines_Alignment", "Left");
			}
		} else if (action.equals("Center")) {
			if (centerAlignButton.isSelected()) {
				settings.setValue("Text_Lines_Alignment", "Center");
			}
		} else if (action.equals("Right")) {
			if (rightAlignButton.isSelected()) {
				settings.setValue("Text_Lines_Alignment", "Right");
			}
		}

	}

	/**
	 * Opens the theme chooser for the TimeAndSales module with the current odd row background as
	 * the reference color. A null result leaves the properties untouched; otherwise the chosen
	 * theme, cast to TimeAndSalesTheme, writes its values into the working properties.
	 */
	private void showThemeDialog() {
		ThemesManager tm = ThemesManager.getInstance();

		PropertyContainer props = settings.getSettings();
		ModuleConfig theme = tm.showThemeChooser(this, "TimeAndSales",
				(Color) props.getProperty("odd row").getValue());
		if (theme != null) {
			((TimeAndSalesTheme) theme).saveTo(props);
		}
	}

	/**
	 * Copies the current print options into the applied settings, mixes the three color pairs, and
	 * returns them. When savedSettings is null (after Cancel, or with no Apply yet), the first
	 * call throws NullPointerException, which is caught, and null is returned.
	 */
	public TimeSalesPreferences getSettings() {
		try {
			savedSettings.setPrintFilter(colorPanel.isInvertColors());
			savedSettings.setPrintPageNr(colorPanel.isPageNumber());
			savedSettings.setPrintDialog(colorPanel.isPrintDialog());
			savedSettings.mixColors("odd row", "foreground color");
			savedSettings.mixColors("even row", "even rows foreground color");
			savedSettings.mixColors("new session bkcolor", "new session fgcolor");
		} catch (NullPointerException npe) {

		}
		return savedSettings;
	}

	/**
	 * Folds Spring.max over each component's width constraint, starting from a zero spring, so the
	 * result tracks the widest panel as sizes change; an empty vector gives zero. Example: widths
	 * 120, 180 and 150 give 180.
	 */
	private Spring maxWidth(SpringLayout layout, Vector components) {
		Spring width = Spring.constant(0);
		for (int i = 0; i < components.size(); i++) {
			SpringLayout.Constraints constraints = layout
					.getConstraints((Component) components.elementAt(i));
			width = Spring.max(width, constraints.getWidth());
		}
		return width;
	}

	/**
	 * Gives every component the same width spring so the two columns line up; with the maxWidth
	 * example, each panel becomes 180 wide.
	 */
	private void setUniformWidth(SpringLayout layout, Vector components,
			Spring width) {
		for (int i = 0; i < components.size(); i++) {
			SpringLayout.Constraints constraints = layout
					.getConstraints((Component) components.elementAt(i));
			constraints.setWidth(width);
		}
	}

	/**
	 * Builds the titled groups and places them in a SpringLayout. The left column holds odd rows,
	 * even rows, table, new session, and high and low; the right column holds layout, alignment,
	 * streaming and highlight, all at one shared width. The scroll pane holding this grid goes
	 * above buttonPanel in the popup's own vertical BoxLayout.
	 */
	private void buildLayout() {
		Spring.constant(55, 55, 55);

		ComponentPanel root = new ComponentPanel();

		// Each group follows the same pattern: a titled border in the shared font, a vertical
		// BoxLayout, and 5-pixel struts above and below its rows.
		JPanel oddRowsPanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Odd rows colors"));
		titledBorder.setTitleFont(font);
		oddRowsPanel.setBorder(titledBorder);
		oddRowsPanel.setLayout(new BoxLayout(oddRowsPanel, BoxLayout.Y_AXIS));
		oddRowsPanel.add(Box.createVerticalStrut(5));
		oddRowsPanel.add(createColorRow(Messages.getMessage("Properties",
				"Background"), "odd row"));
		oddRowsPanel.add(createColorRow(Messages.getMessage("Properties",
				"Foreground"), "foreground color"));
		oddRowsPanel.add(Box.createVerticalStrut(5));

		JPanel evenRowsPanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Even rows colors"));
		titledBorder.setTitleFont(font);
		evenRowsPanel.setBorder(titledBorder);
		evenRowsPanel.setLayout(new BoxLayout(evenRowsPanel, BoxLayout.Y_AXIS));
		evenRowsPanel.add(Box.createVerticalStrut(5));
		evenRowsPanel.add(createColorRow(Messages.getMessage("Properties",
				"Background"), "even row"));
		evenRowsPanel.add(createColorRow(Messages.getMessage("Properties",
				"Foreground"), "even rows foreground color"));
		evenRowsPanel.add(Box.createVerticalStrut(5));

		JPanel tablePanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Table"));
		titledBorder.setTitleFont(font);
		tablePanel.setBorder(titledBorder);
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
		tablePanel.add(Box.createVerticalStrut(5));
		tablePanel.add(createColorRow(Messages.getMessage("Properties", "Grid"),
				"Table Grid Color"));
		tablePanel.add(createColorRow(Messages.getMessage("Properties",
				"id_insets"), "Row Insets"));
		tablePanel.add(Box.createVerticalStrut(5));

		JPanel newSessionPanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "New session"));
		titledBorder.setTitleFont(font);
		newSessionPanel.setBorder(titledBorder);
		newSessionPanel.setLayout(new BoxLayout(newSessionPanel,
				BoxLayout.Y_AXIS));
		newSessionPanel.add(Box.createVerticalStrut(5));
		newSessionPanel.add(createColorRow(Messages.getMessage("Properties",
				"Background"), "new session bkcolor"));
		newSessionPanel.add(createColorRow(Messages.getMessage("Properties",
				"Foreground"), "new session fgcolor"));
		newSessionPanel.add(Box.createVerticalStrut(5));

		JPanel highlightPanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Highlight colors"));
		titledBorder.setTitleFont(font);
		highlightPanel.setBorder(titledBorder);
		highlightPanel.setLayout(new BoxLayout(highlightPanel, BoxLayout.Y_AXIS));
		highlightPanel.add(Box.createVerticalStrut(5));

		// Number of highlight levels stored in the settings, read as an Integer and handed to
		// BackgroundLevelsPanel together with this panel.
		final int highlightLenvels = (Integer) settings.getSettings()
				.getProperty("highlightLevels").getValue();

		highlightPanel.add(new BackgroundLevelsPanel(this, highlightLenvels));

		JPanel highLowPanel = new JPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "High & Low colors"));
		titledBorder.setTitleFont(font);
		highLowPanel.setBorder(titledBorder);
		highLowPanel.setLayout(new BoxLayout(highLowPanel, BoxLayout.Y_AXIS));
		highLowPanel.add(Box.createVerticalStrut(5));
		highLowPanel.add(createColorRow(Messages.getMessage("Properties",
				"High"), "high bkcolor"));
		highLowPanel.add(createColorRow(Messages.getMessage("Properties", "Low"),
				"low bkcolor"));
		highLowPanel.add(Box.createVerticalStrut(5));

		// Read once here for the check box below; the radio selection re-reads the same property.
		boolean highLowState = ((Boolean) ((BoolProperty) settings
				.getSettings().getProperty("Session High Low Values"))
				.getValue()).booleanValue();

		// Both radio buttons send their action command to the shared HighLowActionListener, and
		// the RadioGroup keeps only one of them selected.
		RadioButton sessionButton = new RadioButton("session", Messages
				.getMessage("General", "Session"));
		sessionButton.setActionCommand("session");
		sessionButton.addActionListener(this.buttonActionListener);

		RadioButton displayedButton = new RadioButton("displayed", Messages
				.getMessage("General", "Displayed Trades"));
		displayedButton.setActionCommand("displayed");
		displayedButton.addActionListener(this.buttonActionListener);

		RadioGroup radioGroup = new RadioGroup();
		radioGroup.addRadio(sessionButton);
		radioGroup.addRadio(displayedButton);

		// True selects Session and false selects Displayed Trades, so exactly one button starts
		// selected.
		if (((Boolean) ((BoolProperty) settings.getSettings().getProperty(
				"Session High Low Values")).getValue()).booleanValue()) {
			sessionButton.setSelected(true);
		} else {
			displayedButton.setSelected(true);
		}

		CVSCheckBox sessionHighLowCheckBox = new CVSCheckBox(
				"Session High Low Values", Messages
						.getMessage("Properties", "Session High Low Values"));
		sessionHighLowCheckBox.setFont(font);
		sessionHighLowCheckBox.setSelected(highLowState);
		sessionHighLowCheckBox.addCheckListener(this.checkBoxItemListener);

		ComponentPanel radioRow = new ComponentPanel();
		radioRow.setLayout(new BoxLayout(radioRow, BoxLayout.X_AXIS));

		// Each radio button sits in its own wrapper with trailing glue, so the two wrappers share
		// the row width and each button stays at the left of its half.
		ComponentPanel sessionRadioWrap = new ComponentPanel();
		sessionRadioWrap.setLayout(new BoxLayout(sessionRadioWrap,
				BoxLayout.X_AXIS));
		sessionRadioWrap.add(sessionButton);
		sessionRadioWrap.add(Box.createHorizontalGlue());

		ComponentPanel displayedRadioWrap = new ComponentPanel();
		displayedRadioWrap.setLayout(new BoxLayout(displayedRadioWrap,
				BoxLayout.X_AXIS));
		displayedRadioWrap.add(displayedButton);
		displayedRadioWrap.add(Box.createHorizontalGlue());

		radioRow.add(sessionRadioWrap);
		radioRow.add(displayedRadioWrap);
		highLowPanel.add(radioRow);
		highLowPanel.add(Box.createVerticalStrut(3));

		boolean scrollMode = ((Boolean) ((BoolProperty) settings.getSettings()
				.getProperty("Vertical scroll")).getValue()).booleanValue();

		// As with the other check boxes, the name matches the property key it mirrors, and
		// PreferencesCheckListener receives its changes.
		singleColumnCheckBox = new CVSCheckBox("Vertical scroll",
				Messages.getMessage("Properties", "Single column"));
		singleColumnCheckBox.setFont(font);
		singleColumnCheckBox.setSelected(scrollMode);
		singleColumnCheckBox.addCheckListener(this.checkBoxItemListener);
		ComponentPanel singleColumnRow = new ComponentPanel();
		singleColumnRow.setLayout(new BoxLayout(singleColumnRow,
				BoxLayout.X_AXIS));
		singleColumnRow.add(Box.createHorizontalStrut(5));
		singleColumnRow.add(singleColumnCheckBox);
		singleColumnRow.add(Box.createHorizontalGlue());

		boolean newTradesSate = ((Boolean) ((BoolProperty) settings
				.getSettings().getProperty("Show New Trades on Top"))
				.getValue()).booleanValue();

		showNewTradesCheckBox = new CVSCheckBox("Show New Trades on Top",
				Messages.getMessage("Properties", "id_show_new_trades"));
		showNewTradesCheckBox.setFont(font);
		showNewTradesCheckBox.setSelected(newTradesSate);
		showNewTradesCheckBox
				.addCheckListener(this.checkBoxItemListener);
		ComponentPanel showNewTradesRow = new ComponentPanel();
		showNewTradesRow.setLayout(new BoxLayout(showNewTradesRow,
				BoxLayout.X_AXIS));
		showNewTradesRow.add(Box.createHorizontalStrut(5));
		showNewTradesRow.add(showNewTradesCheckBox);
		showNewTradesRow.add(Box.createHorizontalGlue());

		// rowInsetsPanel was built in the constructor from the same working settings.
		ComponentPanel rowInsetsRow = new ComponentPanel();
		rowInsetsRow.setLayout(new BoxLayout(rowInsetsRow, BoxLayout.X_AXIS));
		rowInsetsRow.add(Box.createHorizontalStrut(5));
		rowInsetsRow.add(this.rowInsetsPanel);
		rowInsetsRow.add(Box.createHorizontalGlue());

		// createAlignmentPanel also assigns the three alignment radio buttons that handleAction
		// reads.
		ComponentPanel alignmentPanel = createAlignmentPanel();
		ComponentPanel layoutPanel = new ComponentPanel();

		layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.Y_AXIS));
		layoutPanel.add(singleColumnRow);
		layoutPanel.add(rowInsetsRow);
		layoutPanel.add(showNewTradesRow);
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Layout"));
		titledBorder.setTitleFont(font);
		layoutPanel.setBorder(titledBorder);

		ComponentPanel streamingPanel = new ComponentPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Data Streaming"));
		titledBorder.setTitleFont(font);
		streamingPanel.setLayout(new BoxLayout(streamingPanel, BoxLayout.X_AXIS));
		// The streaming check box is kept in a field so setStreamingEnabled can enable or disable
		// it later.
		BoolProperty enableStreamProperty = (BoolProperty) settings
				.getSettings().getProperty("enable_streaming");
		streamingPanel.setBorder(titledBorder);
		boolean enableStreaming = ((Boolean) enableStreamProperty.getValue())
				.booleanValue();
		this.enableStreamingCheckBox = new CVSCheckBox("enable_streaming",
				Messages.getMessage("Properties", "Enable Data Streaming"));
		enableStreamingCheckBox.setFont(font);
		enableStreamingCheckBox.setSelected(enableStreaming);
		enableStreamingCheckBox.addCheckListener(this.checkBoxItemListener);
		streamingPanel.add(Box.createHorizontalStrut(5));
		streamingPanel.add(enableStreamingCheckBox);
		streamingPanel.add(Box.createHorizontalStrut(5));

		SpringLayout layout = new SpringLayout();
		root.setLayout(layout);
		root.add(oddRowsPanel);
		root.add(evenRowsPanel);
		root.add(tablePanel);
		root.add(newSessionPanel);
		root.add(highLowPanel);
		root.add(layoutPanel);
		root.add(alignmentPanel);
		root.add(streamingPanel);
		root.add(highlightPanel);

		SpringLayout.Constraints oddRowsConstraints = layout
				.getConstraints(oddRowsPanel);
		SpringLayout.Constraints evenRowsConstraints = layout
				.getConstraints(evenRowsPanel);
		SpringLayout.Constraints tableConstraints = layout
				.getConstraints(tablePanel);
		SpringLayout.Constraints newSessionConstraints = layout
				.getConstraints(newSessionPanel);
		SpringLayout.Constraints alignmentConstraints = layout
				.getConstraints(alignmentPanel);
		SpringLayout.Constraints streamingConstraints = layout
				.getConstraints(streamingPanel);
		SpringLayout.Constraints highLowConstraints = layout
				.getConstraints(highLowPanel);
		SpringLayout.Constraints layoutConstraints = layout
				.getConstraints(layoutPanel);

		Spring leftSpring = Spring.constant(5);
		Spring topSpring = Spring.constant(5);
		Spring.constant(0);

		Vector components = new Vector();
		components.addElement(oddRowsPanel);
		components.addElement(evenRowsPanel);
		components.addElement(tablePanel);
		components.addElement(newSessionPanel);
		components.addElement(highLowPanel);
		components.addElement(layoutPanel);
		components.addElement(alignmentPanel);
		components.addElement(streamingPanel);
		components.addElement(highlightPanel);

		// Must come before the x and y constraints below, because the right column's x depends on
		// the left column's EAST edge, which is its x plus this shared width.
		setUniformWidth(layout, components, maxWidth(layout, components));

		// Left column: x is 5, the first panel's y is 5, and each later panel's y is the previous
		// panel's SOUTH plus 5.
		oddRowsConstraints.setX(leftSpring);
		oddRowsConstraints.setY(topSpring);

		evenRowsConstraints.setX(leftSpring);
		evenRowsConstraints.setY(Spring.sum(topSpring, oddRowsConstraints
				.getConstraint(SpringLayout.SOUTH)));

		tableConstraints.setX(leftSpring);
		tableConstraints.setY(Spring.sum(topSpring, evenRowsConstraints
				.getConstraint(SpringLayout.SOUTH)));

		newSessionConstraints.setX(leftSpring);
		newSessionConstraints.setY(Spring.sum(topSpring, tableConstraints
				.getConstraint(SpringLayout.SOUTH)));

		highLowConstraints.setX(leftSpring);
		highLowConstraints.setY(Spring.sum(topSpring, newSessionConstraints
				.getConstraint(SpringLayout.SOUTH)));

		// The right column starts 5 pixels past the odd rows panel's EAST edge. Example: a shared
		// width of 200 gives x = 5 + 200 + 5 = 210.
		layoutConstraints.setX(Spring.sum(leftSpring, oddRowsConstraints
				.getConstraint(SpringLayout.EAST)));
		layoutConstraints.setY(topSpring);

		alignmentConstraints.setX(Spring.sum(leftSpring, oddRowsConstraints
				.getConstraint(SpringLayout.EAST)));
		alignmentConstraints.setY(Spring.sum(topSpring, layoutConstraints
				.getConstraint(SpringLayout.SOUTH)));

		streamingConstraints.setX(Spring.sum(leftSpring, oddRowsConstraints
				.getConstraint(SpringLayout.EAST)));
		streamingConstraints.setY(Spring.sum(topSpring, alignmentConstraints
				.getConstraint(SpringLayout.SOUTH)));
		SpringLayout.Constraints highlightConstraints = layout
				.getConstraints(highlightPanel);
		highlightConstraints
				.setX(Spring.sum(leftSpring, oddRowsConstraints
						.getConstraint(SpringLayout.EAST)));
		highlightConstraints.setY(Spring.sum(topSpring, streamingConstraints
				.getConstraint(SpringLayout.SOUTH)));
		// Fixing both y and SOUTH makes SpringLayout size the highlight panel so its bottom lines
		// up with the bottom of the high and low panel, evening out both columns.
		highlightConstraints.setConstraint(SpringLayout.SOUTH, highLowConstraints
				.getConstraint(SpringLayout.SOUTH));

		// The root's right and bottom edges sit 5 pixels beyond the highlight panel, the rightmost
		// and lowest panel. With width 200, the root is 210 + 200 + 5 = 415 wide.
		layout.putConstraint(SpringLayout.EAST, root, 5,
				SpringLayout.EAST, highlightPanel);
		layout.putConstraint(SpringLayout.SOUTH, root, 5,
				SpringLayout.SOUTH, highlightPanel);

		// Main panels' container
		ComponentPanel contentRow = new ComponentPanel();
		this.contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentRow.setLayout(new BoxLayout(contentRow, BoxLayout.X_AXIS));
		// Glue after root keeps the grid at its preferred width, pinned to the left, when the
		// viewport is wider.
		contentRow.add(root);
		contentRow.add(Box.createHorizontalGlue());
		contentPanel.add(contentRow);

		// Adding scroller
		JScrollPane scrollPane = new JScrollPane(this.contentPanel);
		configureScrollBars(scrollPane);

		// Collecting all together
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The scroll pane sits above the button bar, so the buttons stay visible while the groups
		// scroll.
		add(scrollPane);
		add(this.buttonPanel);

	}

	/**
	 * Builds the button bar and gives every button the same size: the widest of four label widths
	 * plus 25, by font height plus 10. Example: label widths 30, 60, 85 and 40 with a font height
	 * of 14 give 110 by 24. Themes also gets that size, though its own label is not measured.
	 */
	private FramePrefsPane createPreviewTable() {
		FramePrefsPane table = FramePrefsPane.createBuilder()
				.withApply().withDefaultForNew().withApplyToAll().withTheme(
						"TimeAndSales").withCancel().withColumns(10).build();

		// previewTableListener must already exist; the constructor creates it before calling this
		// method.
		table.addListener(previewTableListener);
		table.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		int buttonWidth = Math.max(fontMetrics.stringWidth(Messages.getMessage(
				"Properties", "Apply")), Math.max(fontMetrics.stringWidth(Messages
				.getMessage("Properties", "Apply to All")), Math.max(fontMetrics
				.stringWidth(Messages.getMessage("Properties", "Default for New")),
				fontMetrics.stringWidth(Messages.getMessage("Properties",
						"Cancel"))))) + 25;
		int buttonHeight = fontMetrics.getHeight() + 10;
		table.setButtonSize("Apply", buttonWidth, buttonHeight);
		table.setButtonSize("Default for New", buttonWidth, buttonHeight);
		table.setButtonSize("Apply to All", buttonWidth, buttonHeight);
		table.setButtonSize("Cancel", buttonWidth, buttonHeight);
		table.setButtonSize("Themes", buttonWidth, buttonHeight);
		return table;
	}

	/**
	 * Builds a row with the label on the left and the property's editor pushed to the right by
	 * glue. The editor size is six 'W' widths plus 40, by font height plus 6; for example, 10 and
	 * 15 give 100 by 21, so the editors line up. If the property yields no component, the row
	 * holds only the label.
	 */
	ComponentPanel createColorRow(String label, String colorName) {

		int width = fontMetrics.charWidth('W') * 6 + 40;
		int height = fontMetrics.getHeight() + 6;
		Dimension size = new Dimension(width, height);
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		JLabel rowLabel = new JLabel(label);
		rowLabel.setFont(font);
		row.add(rowLabel);
		row.add(Box.createHorizontalStrut(10));
		row.add(Box.createHorizontalGlue());
		JComponent component = settings.getSettings().getProperty(colorName)
				.getOrCreateComponent();
		if (component != null) {
			// Equal minimum, preferred and maximum sizes stop BoxLayout from stretching or
			// shrinking the editor.
			component.setMinimumSize(size);
			component.setPreferredSize(size);
			component.setMaximumSize(size);
			component.setFont(font);
			row.add(component);
		}
		return row;
	}

	/**
	 * Only toggles whether the check box can be used; the stored value is untouched. buildLayout
	 * sets the field, so this works once construction has finished.
	 */
	public void setStreamingEnabled(boolean state) {
		this.enableStreamingCheckBox.setEnabled(state);
	}

	/**
	 * Derives dependent colors from a changed background. odd row sets the odd foreground, an
	 * adjusted even row background, its foreground, and a grid color computed from both
	 * backgrounds. even row sets its foreground and recomputes the grid against the current odd
	 * row. new session bkcolor sets the new session foreground, and any other property name
	 * changes nothing.
	 */
	void updateRelatedColors(Property property) {
		final boolean USE_ADJUSTED_COLOR_LOGIC = true;

		PropertyContainer props = settings.getSettings();

		if (property.getName().equals("odd row")) {
			Color bkcolor = (Color) property.getValue();
			Color fgcolor = ColorUtils.getAdjustedColor(bkcolor, null,
					USE_ADJUSTED_COLOR_LOGIC);
			Color evenRowColor = ColorUtils.adjustForBackground(bkcolor);
			Color evenRowFgColor = ColorUtils.getAdjustedColor(evenRowColor,
					null, USE_ADJUSTED_COLOR_LOGIC);
			Color gridColor = ThemeColors.computeGridColorAgainst(bkcolor,
					evenRowColor);

			props.getProperty("foreground color").setValue(fgcolor);
			props.getProperty("even row").setValue(evenRowColor);
			props.getProperty("even rows foreground color").setValue(
					evenRowFgColor);
			props.getProperty("Table Grid Color").setValue(gridColor);
		} else if (property.getName().equals("even row")) {
			Color bkcolor = (Color) property.getValue();
			Color fgcolor = ColorUtils.getAdjustedColor(bkcolor, null,
					USE_ADJUSTED_COLOR_LOGIC);
			Color borderColor = ThemeColors.computeGridColorAgainst(bkcolor,
					settings.getColor("odd row"));
			props.getProperty("even rows foreground color").setValue(fgcolor);
			props.getProperty("Table Grid Color").setValue(borderColor);
		} else if (property.getName().equals("new session bkcolor")) {
			Color color = (Color) property.getValue();
			Color fgcolor = ColorUtils.getAdjustedColor(color, null,
					USE_ADJUSTED_COLOR_LOGIC);
			props
					.getProperty("new session fgcolor")
					.setValue(fgcolor);
		}
	}

	/**
	 * Creates a fresh listener each time and attaches it to every property of the working copy.
	 * Any error is reported rather than thrown, so showing the popup goes on.
	 */
	private void addPropertyListener() {
		propertiesListener = new PropertiesChangeListener(this);
		try {
			addListeners(settings.getSettings(), propertiesListener);
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(),
					"register properties adapter");
		}
	}

	/**
	 * Does nothing when no listener is registered; the field is cleared afterwards so a second
	 * hide does not detach it again.
	 */
	private void removePropertyListener() {
		if (propertiesListener == null) {
			return;
		}
		try {
			removeListeners(settings.getSettings(), propertiesListener);
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(),
					"unregister properties adapter");
		}
		propertiesListener = null;
	}

	/**
	 * Names whose property lookup returns null are skipped.
	 */
	private void addListeners(PropertyContainer container,
			PropertiesChangeListener listener) {
		Enumeration names = container.propertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement().toString();
			Property property = container.getProperty(name);
			if (property != null) {
				property.addChangeListener(listener);
			}
		}

	}

	/**
	 * Returns early on a null container or listener; otherwise it mirrors addListeners.
	 */
	private void removeListeners(PropertyContainer container,
			PropertiesChangeListener listener) {
		if (container == null || listener == null) {
			return;
		}
		Enumeration names = container.propertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement().toString();
			Property property = container.getProperty(name);
			if (property != null) {
				property.removeChangeListener(listener);
			}
		}
	}

	/**
	 * Listening starts just before the popup appears and stops in beforeHide, so property changes
	 * made while it is hidden reach no listener from this class.
	 */
	@Override
	protected void beforeShow() {
		addPropertyListener();
		super.beforeShow();
		super.fitToScreen();
	}

	@Override
	protected void beforeHide() {
		removePropertyListener();
		super.beforeHide();
	}

	/**
	 * Sets 20 pixels per unit scroll on both bars; a null pane is ignored.
	 */
	private void configureScrollBars(JScrollPane pane) {
		if (pane == null) {
			return;
		}
		pane.getVerticalScrollBar().setUnitIncrement(20);
		pane.getHorizontalScrollBar().setUnitIncrement(20);
	}

	/**
	 * Wraps the alignment row in a vertical panel with a titled Alignment border.
	 */
	private ComponentPanel createAlignmentPanel() {
		ComponentPanel row = createAlignmentButtons();

		TitledBorder border = BorderFactory.createTitledBorder(Messages
				.getMessage("Properties", "Alignment"));
		border.setTitleFont(font);
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(row);

		panel.setBorder(border);

		return panel;
	}

	/**
	 * Creates the three alignment radio buttons in a ButtonGroup and lays them out after a time
	 * label as button-and-icon pairs. It then selects the button that matches the stored
	 * Text_Lines_Alignment; each icon label shares its button's tooltip.
	 */
	private ComponentPanel createAlignmentButtons() {
		// Alignment buttons
		leftAlignButton = new RadioButton("Left", "");
		String leftToolTip = Messages.getMessage("TimeSales", "id_align_time_left");
		leftAlignButton.setToolTipText(leftToolTip);
		centerAlignButton = new RadioButton("Center", "");
		String centerToolTip = Messages.getMessage("TimeSales", "id_align_time_center");
		centerAlignButton.setToolTipText(centerToolTip);
		rightAlignButton = new RadioButton("Right", "");
		String rightToolTip = Messages.getMessage("TimeSales", "id_align_time_right");
		rightAlignButton.setToolTipText(rightToolTip);
		String timeText = Messages.getMessage("TimeSales", "id_time");
		JLabel timeLabel = new JLabel(timeText);
		// Add them to a group
		ButtonGroup group = new ButtonGroup();
		group.add(leftAlignButton);
		group.add(centerAlignButton);
		group.add(rightAlignButton);
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(Box.createHorizontalStrut(5));
		row.add(timeLabel);
		row.add(Box.createHorizontalGlue());
		row.add(leftAlignButton);

		leftAlignLabel.setToolTipText(leftToolTip);
		centerAlignLabel.setToolTipText(centerToolTip);
		rightAlignLabel.setToolTipText(rightToolTip);

		row.add(leftAlignLabel);
		row.add(centerAlignButton);
		row.add(centerAlignLabel);
		row.add(rightAlignButton);
		row.add(rightAlignLabel);
		timeLabel.setFont(font);
		leftAlignButton.setFont(font);
		rightAlignButton.setFont(font);
		centerAlignButton.setFont(font);
		// The stored value is compared with SwingConstants LEFT, CENTER and RIGHT; any other value
		// leaves all three buttons unselected.
		int selection = settings.getAlignment("Text_Lines_Alignment");
		leftAlignButton.setSelected(selection == SwingConstants.LEFT);
		centerAlignButton.setSelected(selection == SwingConstants.CENTER);
		rightAlignButton.setSelected(selection == SwingConstants.RIGHT);

		// Key input on the alignment buttons is routed to the preview table listener.
		leftAlignButton.addKeyHandler(previewTableListener);
		rightAlignButton.addKeyHandler(previewTableListener);
		centerAlignButton.addKeyHandler(previewTableListener);
		return row;
	}

}
