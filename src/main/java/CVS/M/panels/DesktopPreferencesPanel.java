/*
 * Builds the desktop page of the preferences dialog and applies its edits. The constructor copies
 * the current logging state into local bool properties, creates the buttons and editors, then
 * calls buildLayout, which stacks four sections: a docking radio group beside a font panel, a
 * two-column block of controls, a log streams block, and three bar customization buttons. Edits to
 * the logging and extensions settings go through propertyChanged, which enables or disables the
 * controls that depend on them, and savePreferences pushes the edited values into LogManager2,
 * FilterSwitch and ProductConfig. The product-type and devel checks must agree across the
 * constructor, layout, saving and listener code, because several fields exist only inside that
 * branch.
 */
package CVS.M.panels;

import CVS.BoxRow;
import CVS.BuildType;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontSettingsPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.crypto2.FilterSwitch;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.quotes.ServerAPI;
import CVS.tabs.StatusBar;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.SwingUtils2;
import CVS.util.TextUtils;
import CVS.util.WorkerThread;
import CVS.workspace.MenuBuilder;
import CVS.workspace.ShortcutBar;
import CVS.workspace.UploadLogsDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Provides the GUI for editing the desktop parameters. This class represents a
 * page in the preferences.
 */
class DesktopPreferencesPanel extends ComponentPanel implements StringActionListener, PropertyListener
{
	/**
	 * Window, docking and dialog groups edited in place; docking is package-visible because
	 * DockingOptionListener writes the move/resize choice into it.
	 */
	private final PropertyContainer windowSettings;
	final PropertyContainer dockingSettings;
	private final PropertyContainer dialogSettings;

	// extensions api
	private final IntegerEditor apiPortField;
	/**
	 * Restores the port editor to its default when clicked; it fires the "reset" command handled
	 * by actionPerformed.
	 */
	private final IconButton resetPortButton;

	/**
	 * savePreferences rebuilds the shortcut bar only while this row reports isExpanded.
	 */
	private BoxRow frameListener;
	/**
	 * Font session taken from FontFactory, shown in the second grid cell next to the docking
	 * options and handed back to FontFactory in destroy.
	 */
	private FontSettingsPanel dockingPanel;

	/**
	 * Created only for Qt-based products; savePreferences reads it under the same check, otherwise
	 * it stays null.
	 */
	private CVSCheckBox splashScreenCheckBox;

	/**
	 * Created only for product types 1, 25 and 8; savePreferences reads it under the same three
	 * types.
	 */
	private CVSCheckBox futuresLineCheckBox;

	private final ShortcutBar shortcutBar;
	private final StatusBar statusBar;
	private final ToolsBar mainToolbar;

	// log streams
	private CVSCheckBox quotesMonitoringCheckBox;
	/**
	 * Both monitoring boxes exist only for product type 4 in devel or test; everywhere else they
	 * are null and must not be touched.
	 */
	private CVSCheckBox oeMonitoringCheckBox;

	private final ComponentButton uploadLogsButton;
	private final ComponentButton generateOeReportButton;
	private final ComponentButton generateQuotesReportButton;

	private ComponentButton customizeShortcutButton;
	private ComponentButton customizeStatusButton;
	private ComponentButton customizeToolbarButton;

	/**
	 * These are detached copies of the live logging state, so toggling them changes nothing until
	 * savePreferences applies them.
	 */
	private Property enableLogsSetting;
	private final Property enableQuotesLogsSetting;
	private final Property enableLogsEncryptionSetting;
	/**
	 * Exists only in the product type 4 devel/test branch, like the monitoring boxes.
	 */
	private Property readWriteLogsSetting;
	/**
	 * Taken from the docking group; this panel listens to it so the port editor follows the
	 * checkbox.
	 */
	private final Property extensionsApiSetting;

	/**
	 * Default constructor. Sets internal fields, create and initialize all
	 * components.
	 * 
	 * @param dockingProperties
	 *            the properties of docking group
	 * @param dialogProperties
	 *            the properties of dialog group
	 * @param windowProperties
	 *            the properties of window group
	 * @param shortcutBar
	 *            the shortcut bar
	 * @param statusBar
	 *            the status bar
	 * @param mainToolbar
	 *            the main toolbar
	 * @param actionListener
	 *            the action listener to inform about changes
	 */
	public DesktopPreferencesPanel(final PropertyContainer dockingProperties, final PropertyContainer dialogProperties,
			final PropertyContainer windowProperties, final ShortcutBar shortcutBar, final StatusBar statusBar,
			final ToolsBar mainToolbar, final StringActionListener actionListener)
	{
		super();

		// store settings and bars
		this.dockingSettings = dockingProperties;
		this.dialogSettings = dialogProperties;
		this.windowSettings = windowProperties;
		this.shortcutBar = shortcutBar;
		this.statusBar = statusBar;
		this.mainToolbar = mainToolbar;

		// Created before buildLayout so savePreferences can always query isExpanded.
		frameListener = new BoxRow();

		// state as before open the preferences dialog
		enableLogsSetting = PropertyFactory.getInstance().boolProperty("Enable Logs",
				LogManager2.getInstance().isEnabled(), false);

		enableQuotesLogsSetting = PropertyFactory.getInstance().boolProperty("Enable Quotes Logs",
				LogManager2.getInstance().isQuotesEnabled(), false);

		enableLogsEncryptionSetting = PropertyFactory.getInstance().boolProperty("Enable Logs Encryption",
				FilterSwitch.getInstance().isEnabled(), false);

		final Font font = this.getFont();

		uploadLogsButton = new ComponentButton("Upload Logs");
		uploadLogsButton.setText(Messages.getMessage("General", "Upload Logs"));
		uploadLogsButton.setFont(font);
		uploadLogsButton.addFireListener(actionListener);

		generateQuotesReportButton = new ComponentButton("Generate Quotes Report");
		generateQuotesReportButton.setText(Messages.getMessage("General", "Generate Quotes Report"));
		generateQuotesReportButton.setFont(font);
		generateQuotesReportButton.addFireListener(actionListener);
		// The quotes report needs a running quote handler, so the button starts disabled
		// otherwise.
		generateQuotesReportButton.setEnabled(
				ServerAPI.getInstance().getQuoteHandler().isStarted());

		// Must run before propertyChanged is first called below, because that call disables
		// readWriteLogsSetting in this same branch.
		if (ProductConfig.getProductType() == 4 && ProductConfig.isDevelOrTest())
		{
			readWriteLogsSetting = PropertyFactory.getInstance().boolProperty("Enable Read-Write Logs",
					LogManager2.getInstance().isReadWriteEnabled(), false);

			quotesMonitoringCheckBox = new CVSCheckBox("Enable Quotes Monitoring",
					Messages.getMessage("General", "Enable Quotes Monitoring"), false);
			quotesMonitoringCheckBox.setFont(font);
			quotesMonitoringCheckBox.setSelected(ProductConfig.isQuotesMonitoring());

			oeMonitoringCheckBox = new CVSCheckBox("Enable OE API Monitoring",
					Messages.getMessage("General", "Enable Order Entry Monitoring"), false);
			oeMonitoringCheckBox.setFont(font);
			oeMonitoringCheckBox.setSelected(ProductConfig.isOEApiMonitoring());
		}

		generateOeReportButton = new ComponentButton("Generate OE Report");
		generateOeReportButton.setText(Messages.getMessage("General", "Generate OE Report"));
		generateOeReportButton.setFont(font);
		generateOeReportButton.addFireListener(actionListener);
		// The OE report button starts disabled here.
		generateOeReportButton.setEnabled(false);

		// Font properties
		dockingPanel = FontFactory.createFontSession();

		// The component of this property must be an IntegerEditor, or the cast fails; it must
		// exist before buildLayout, which places and sizes it.
		apiPortField = (IntegerEditor) dockingProperties.getProperty("Extensions API port").getOrCreateComponent();
		enableLogsSetting.addChangeListener(this);
		// Calling the listener once by hand makes the quotes and read-write settings start
		// disabled when logging is off, since addChangeListener only reports later changes.
		propertyChanged(enableLogsSetting);
		extensionsApiSetting = dockingProperties.getProperty("Enable Extensions API");
		extensionsApiSetting.addChangeListener(this);

		//create reset Icon button
		final int iconSize = (int) SwingUtils2.linearScale(14.0, 40.0, font.getSize());
		final ImageIcon icon = IconLoader.loadIconWithSize("Refresh OE", iconSize);
		// button
		String title = Messages.getMessage("Properties", "id_reset_port");
		resetPortButton = new IconButton("reset", title, icon);
		resetPortButton.addFireListener(this);
		// The button is a fixed square 8 pixels wider than the icon; for a 16-pixel icon it is 24
		// by 24.
		final Dimension btnDim = new Dimension(iconSize + 8, iconSize + 8);
		resetPortButton.setPreferredSize(btnDim);
		resetPortButton.setMinimumSize(btnDim);
		resetPortButton.setMaximumSize(btnDim);
		// Created before buildLayout because createExtensionsApiPanel adds this button to its row.
		resetPortButton.setIcon(icon);

		// build layout
		buildLayout();
	}

	@Override
	public void destroy()
	{
		if (canClose())
		{
			return;
		}

		// remove listeners
		if (enableLogsSetting != null)
		{
			enableLogsSetting.removeChangeListener(this);
			enableLogsSetting = null;
		}

		// properties font
		if (dockingPanel != null)
		{
			FontFactory.disposeFontSession(dockingPanel);
			dockingPanel = null;
		}

		// log streams
		if (quotesMonitoringCheckBox != null)
		{
			quotesMonitoringCheckBox.dispose();
			quotesMonitoringCheckBox = null;
		}

		if (oeMonitoringCheckBox != null)
		{
			oeMonitoringCheckBox.dispose();
			oeMonitoringCheckBox = null;
		}

		if (frameListener != null)
		{
			frameListener.destroy();
			frameListener = null;
		}

		//release buttons
		generateQuotesReportButton.dispose();
		generateOeReportButton.dispose();
		uploadLogsButton.dispose();
		if (customizeShortcutButton != null)
			customizeShortcutButton.dispose();
		if (customizeStatusButton != null)
			customizeStatusButton.dispose();
		if (customizeToolbarButton != null)
			customizeToolbarButton.dispose();

		//remove listeners
		extensionsApiSetting.removeChangeListener(this);

		//release port reset button
		resetPortButton.dispose();

		super.destroy();
	}

	// ************************* layout ********************************

	/**
	 * Sets the layout of this panel. All components have to be initialized
	 * before this.
	 */
	private void buildLayout()
	{
		// Any failure while building is reported and the panel is left with whatever was added so
		// far.
		try
		{
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			final JPanel rowPanel = new JPanel();
			// One row, two equal columns: the docking options on the left, the font panel on the
			// right.
			rowPanel.setLayout(new GridLayout(1, 2, 5, 5));

			final JPanel rightPanel = createDockingPanel();
			final JPanel leftPanel = createFramesPanel();
			// Creates the three customize buttons as a side effect; getToolbarWidths and
			// setToolbarSize depend on this having run.
			final JPanel shortcutBarPanel = createShortcutBarPanel();
			final ComponentPanel logStreamsPanel = createLogStreamsPanel();

			// place the right panel
			rowPanel.add(rightPanel);

			// and the dockingPanel
			rowPanel.add(dockingPanel);

			// Sections are stacked top to bottom with 5-pixel struts: docking/font row, controls,
			// log streams, customize buttons.
			this.add(rowPanel);
			this.add(Box.createVerticalStrut(5));
			this.add(leftPanel);
			this.add(Box.createVerticalStrut(5));
			this.add(logStreamsPanel);
			this.add(Box.createVerticalStrut(5));
			this.add(shortcutBarPanel);

			this.setBorder(BorderFactory.createEtchedBorder());
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "DesktopPanel - buildDesktopPanel() - ");
		}
	}

	/**
	 * Creates the panel for the docking options.
	 * 
	 * @return the panel
	 */
	private JPanel createDockingPanel()
	{
		final JPanel frame = new JPanel();

		// set layout
		frame.setLayout(new BoxLayout(frame, BoxLayout.X_AXIS));

		// add glue
		frame.add(Box.createVerticalGlue());

		final TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("General",
				"id_docking"));
		final Font font = this.getFont();
		titledBorder.setTitleFont(font);

		frame.setBorder(titledBorder);

		// get property
		final Property property = dockingSettings.getProperty("Move frames on resize");

		// check property
		if (property != null)
		{
			final RadioButton move = new RadioButton("docking_move",
					Messages.getMessage("General", "id_docking_move"));

			final RadioButton resize = new RadioButton("docking_resize",
					Messages.getMessage("General", "id_docking_resize"));

			move.setFont(font);
			resize.setFont(font);

			// add to the group
			final RadioGroup group = new RadioGroup();
			group.addRadio(move);
			group.addRadio(resize);

			// The value must be a non-null Boolean; true selects the move button, false the resize
			// button.
			Boolean selected = (Boolean) property.getValue();

			if (selected.booleanValue())
			{
				// move
				move.setSelected(true);
			}
			else
			{
				// resize selected
				resize.setSelected(true);
			}

			// One listener serves both buttons and always stores the move button's selected state,
			// so picking resize records false.
			final DockingOptionListener listener = new DockingOptionListener(this, move);

			move.addActionListener(listener);
			resize.addActionListener(listener);

			final ComponentPanel radioGroup = new ComponentPanel();
			radioGroup.setLayout(new BoxLayout(radioGroup, BoxLayout.Y_AXIS));

			radioGroup.add(Box.createVerticalStrut(5));
			// add buttons
			radioGroup.add(move);
			radioGroup.add(Box.createVerticalStrut(5));
			radioGroup.add(resize);
			radioGroup.add(Box.createVerticalStrut(5));

			// add the radio group
			frame.add(Box.createHorizontalStrut(10));
			frame.add(radioGroup);
			frame.add(Box.createHorizontalGlue());
		}

		return frame;
	}

	/**
	 * Creates the panel for the options of the three groups dialog, window, docking.
	 * 
	 * @return the created panel.
	 */
	private JPanel createFramesPanel()
	{
		final Font font = this.getFont();
		final ObjectList properties = new ObjectList();

		// show dialog for workspace templates
		Property p = dialogSettings.getProperty("Show templates dialog for a new workspace");
		JPanel row = PanelUtils.createRow(p, Messages.getMessage("General",
				"Show templates dialog for a new workspace"), font);
		properties.add(row);

		// Licensed builds force the templates dialog off and lock the checkbox, overriding the
		// stored value.
		if (ProductConfig.isLicensedFeature())
		{
			p.setValue(Boolean.FALSE);
			p.setDisabled(true);
		}

		// show a warning if frame gets closed
		row = PanelUtils.createRow(dialogSettings.getProperty("Show warning when closing internal frame"), Messages.getMessage(
				"General", "Show warning when closing internal frame"), font);
		properties.add(row);

		// bring persistent frames to front
		row = PanelUtils.createRow(dialogSettings.getProperty("Bring persistent frames to front"), Messages.getMessage(
				"General", "Bring persistent frames to front"), font);
		properties.add(row);

		// sort frames in the 'New Frame' dialog
		row = PanelUtils.createRow(dockingSettings.getProperty("Sort frames in the 'New Frame' dialog"), Messages.getMessage(
				"General", "Sort frames in the 'New Frame' dialog"), font);
		properties.add(row);

		// show titlebar in windows
		p = windowSettings.getProperty("Show the titlebar");

		// The titlebar option is optional in the window group and gets no row when missing.
		if (p != null)
		{
			// add row
			properties.add(PanelUtils.createRow(p, Messages.getMessage(Messages.getMessage(
					"General", "Show the titlebar")), font));
		}

		// show splash screen at startup (QT)
		if (ProductConfig.isQtBased())
		{
			splashScreenCheckBox = new CVSCheckBox("Splash Screen", Messages.getMessage(
					"General", "Launch splash screen at startup"));
			splashScreenCheckBox.setSelected(ProductConfig.isSplashScreenAtStartup());

			properties.add(PanelUtils.createRow(splashScreenCheckBox, font));
		}

		// futuresline
		if (ProductConfig.getProductType() == 1
				|| ProductConfig.getProductType() == 25
				|| ProductConfig.getProductType() == 8)
		{
			String str = "Launch Futuresline at startup";

			if (ProductConfig.isQtBased())
			{
				str = "Launch System Audio at startup";
			}

			futuresLineCheckBox = new CVSCheckBox("Futures Line Screen", Messages.getMessage(
					"General", str), false);
			futuresLineCheckBox.setSelected(ProductConfig.isFutureslineAtStartup());

			properties.add(PanelUtils.createRow(futuresLineCheckBox, font));
		}

		// property for trimming serial months
		row = PanelUtils.createRow(dockingSettings.getProperty("Trim Serial Months"), Messages.getMessage(
				"General", "id_trim_serial_months"), font);
		properties.add(row);

		// property for using the local timestamp
		row = PanelUtils.createRow(dockingSettings.getProperty("Use Local Timestamp"), Messages.getMessage(
				"General", "id_use_local_timestamp"), font);
		properties.add(row);

		// properties for extensions api
		if (FeatureGate.isExtensionsApiAvailable())
		{
			properties.add(createExtensionsApiPanel());
		}

		// add empty row
		ComponentPanel leftfPanel = new ComponentPanel();
		leftfPanel.setLayout(new BoxLayout(leftfPanel, BoxLayout.Y_AXIS));
		leftfPanel.add(Box.createVerticalStrut(5));

		// add empty row
		ComponentPanel rightPanel = new ComponentPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.add(Box.createVerticalStrut(5));

		// Rounds up so the left column gets the extra row: 9 rows give 5 on the left and 4 on the
		// right, 8 rows give 4 and 4.
		int centerIndex = (properties.size() + 1) / 2;

		// add all rows
		for (int i = 0; i < properties.size(); i++)
		{
			JComponent component = (JComponent) properties.get(i);

			ComponentPanel i_panel = i < centerIndex ? leftfPanel : rightPanel;

			i_panel.add(component);
			i_panel.add(Box.createVerticalStrut(5));
		}

		// Safe to release the list here because each row has already been added to a column panel.
		properties.release();

		// add component to get North location
		ComponentPanel northLeftPanel = new ComponentPanel();
		northLeftPanel.setLayout(new BorderLayout());
		northLeftPanel.add(leftfPanel, BorderLayout.NORTH);

		ComponentPanel northRightPanel = new ComponentPanel();
		northRightPanel.setLayout(new BorderLayout());
		northRightPanel.add(rightPanel, BorderLayout.NORTH);

		// set same width
		int maxWidth = Math.max(northLeftPanel.getPreferredSize().width, northRightPanel.getPreferredSize().width);
		northLeftPanel.setWidth2(maxWidth);
		northRightPanel.setWidth2(maxWidth);

		// create panel
		final ComponentPanel frame = new ComponentPanel();
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("General",
				"id_controls"));
		titledBorder.setTitleFont(font);

		frame.setBorder(titledBorder);
		frame.setLayout(new BoxLayout(frame, BoxLayout.X_AXIS));

		frame.add(northLeftPanel);
		frame.add(Box.createHorizontalGlue());
		frame.add(new ToolsBarSeparator(Orientation.VERTICAL));
		frame.add(northRightPanel);
		frame.add(Box.createHorizontalGlue());

		return frame;
	}

	/**
	 * Builds extensions api settings panel.
	 *
	 * @return the panel
	 */
	private JPanel createExtensionsApiPanel()
	{
		// get font
		final Font font = this.getFont();

		// create row panels
		final String enableTitle = Messages.getMessage("General", "id_enable_extensions_api");
		final Property enableSettings = dockingSettings.getProperty("Enable Extensions API");
		// Reuses the property's own checkbox, so checking it updates the property and through
		// propertyChanged the port editor.
		final CVSCheckBox cbox = (CVSCheckBox) enableSettings.getOrCreateComponent();

		cbox.setText(enableTitle);
		cbox.setFont(font);

		// init port editor
		apiPortField.setEnabled((Boolean) enableSettings.getValue());
		apiPortField.setFont(font);

		final FontMetrics fm = apiPortField.getFieldComponent().getFontMetrics(font);
		final Insets insets = apiPortField.getFieldComponent().getInsets();

		// Field height is one line of the font plus the field's top and bottom insets.
		final int height = fm.getHeight() + insets.top + insets.bottom;

		// Field width follows the font size through SwingUtils2.linearScale.
		final int minimumSize = (int) SwingUtils2.linearScale(50.0, 120.0, font.getSize());

		apiPortField.setFieldSize(minimumSize, height);

		// create rows
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(Box.createHorizontalStrut(5));
		panel.add(cbox);
		panel.add(Box.createHorizontalStrut(2));
		panel.add(apiPortField);
		panel.add(Box.createHorizontalStrut(2));
		panel.add(resetPortButton);
		panel.add(Box.createHorizontalGlue());

		return panel;
	}

	/**
	 * Creates the panel for the options of the shortcut bar.
	 * 
	 * @return the panel
	 */
	private JPanel createShortcutBarPanel()
	{
		final Font font = this.getFont();
		final JPanel frame = new JPanel();

		frame.setLayout(new BoxLayout(frame, BoxLayout.X_AXIS));
		frame.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		customizeShortcutButton = new ComponentButton("Customize Shortcut Bar");
		customizeStatusButton = new ComponentButton("Customize Status Bar");
		customizeToolbarButton = new ComponentButton("Customize Main Toolbar");

		customizeShortcutButton.setText(Messages.getMessage("General", "Customize Shortcut Bar"));
		customizeShortcutButton.setFont(font);
		customizeShortcutButton.setIcon(IconLoader.loadIcon("Customize shortcut bar large"));
		customizeShortcutButton.setIconTextGap(20);
		customizeShortcutButton.setAlignmentX(Component.CENTER_ALIGNMENT);

		// The status bar label gets three trailing spaces appended after localization.
		customizeStatusButton.setText(Messages.getMessage("General", "Customize Status Bar") + "   ");
		customizeStatusButton.setFont(font);
		customizeStatusButton.setIcon(IconLoader.loadIcon("Customize status bar large"));
		customizeStatusButton.setIconTextGap(20);
		customizeStatusButton.setAlignmentX(Component.CENTER_ALIGNMENT);

		customizeToolbarButton.setText(Messages.getMessage("General", "Customize Main Toolbar"));
		customizeToolbarButton.setFont(font);
		customizeToolbarButton.setIcon(IconLoader.loadIcon("Customize main bar large"));
		customizeToolbarButton.setIconTextGap(20);
		customizeToolbarButton.setAlignmentX(Component.CENTER_ALIGNMENT);

		// Each button opens its bar's editor directly with this panel as the parent.
		customizeShortcutButton.addFireListener(evt -> shortcutBar.customize(this));

		customizeStatusButton.addFireListener(evt -> statusBar.showPreferences(this));

		customizeToolbarButton.addFireListener(evt -> mainToolbar.customize((Component) this));

		frame.add(customizeShortcutButton);
		frame.add(Box.createHorizontalGlue());
		frame.add(customizeStatusButton);
		frame.add(Box.createHorizontalGlue());
		frame.add(customizeToolbarButton);

		return frame;
	}

	/**
	 * Creates the panel for the  log and  monitoring controls.
	 * 
	 * @return the panel
	 */
	private ComponentPanel createLogStreamsPanel()
	{
		final Font font = this.getFont();

		// container
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("General",
				"Log Streams"));
		titledBorder.setTitleFont(font);

		//create row Panels
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.setBorder(titledBorder);

		// vertical component 1
		ComponentPanel column1 = new ComponentPanel();
		column1.setLayout(new BoxLayout(column1, BoxLayout.Y_AXIS));
		column1.add(Box.createVerticalStrut(5));

		// vertical column 2
		ComponentPanel column2 = new ComponentPanel();
		column2.setLayout(new BoxLayout(column2, BoxLayout.Y_AXIS));
		column2.add(Box.createVerticalStrut(5));

		// upload logs row
		final ComponentPanel uploadPanel = new ComponentPanel();
		uploadPanel.setLayout(new BoxLayout(uploadPanel, BoxLayout.X_AXIS));
		uploadPanel.add(Box.createHorizontalStrut(10));
		uploadPanel.add(uploadLogsButton);
		uploadPanel.add(Box.createHorizontalGlue());

		// logging streams mode
		if (ProductConfig.getProductType() == 4 && ProductConfig.isDevelOrTest())
		{
			column1.add(
					(PanelUtils.createRow(enableLogsSetting, Messages.getMessage("General",
							"Enable Logs"), font)));
			column1.add(Box.createVerticalStrut(5));
			column1.add(
					(PanelUtils.createRow(enableQuotesLogsSetting, Messages.getMessage("General",
							"Enable Quotes Logs"), font)));
			column1.add(Box.createVerticalStrut(5));
			column1.add(uploadPanel);
			column1.add(Box.createVerticalStrut(5));

			column2.add((PanelUtils.createRow(quotesMonitoringCheckBox, font)));
			column2.add(Box.createVerticalStrut(5));
			column2.add((PanelUtils.createRow(readWriteLogsSetting, Messages.getMessage(
					"General", "Enable Read-Write Logs"), font)));
			column2.add(Box.createVerticalStrut(5));
			column2.add((PanelUtils.createRow(oeMonitoringCheckBox, font)));
			column2.add(Box.createVerticalStrut(5));
			column2.add((PanelUtils.createRow(enableLogsEncryptionSetting, Messages.getMessage(
					"Properties", "id_enable_logs_encryption"), font)));
			column2.add(Box.createVerticalStrut(5));
		}
		else
		{
			column1.add(
					(PanelUtils.createRow(enableLogsSetting, Messages.getMessage("General",
							"Enable Logs"), font)));
			column1.add(Box.createVerticalStrut(5));
			column1.add(
					(PanelUtils.createRow(enableQuotesLogsSetting, Messages.getMessage("General",
							"Enable Quotes Logs"), font)));
			column1.add(Box.createVerticalStrut(5));
			column1.add(uploadPanel);
			column1.add(Box.createVerticalStrut(5));

			// Outside that branch, log encryption is offered only on the Eclipse build type, with
			// a fixed English label.
			if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
			{
				column2.add((PanelUtils.createRow(enableLogsEncryptionSetting, "Enable logs encryption", font)));
				column2.add(Box.createVerticalStrut(5));
			}
		}

		//generate report
		int editionMode = ProductConfig.getEditionMode();
		// The report buttons are shown only when the edition mode is -1.
		if (editionMode == -1)
		{
			column1.add((generateQuotesReportButton));
			column1.add(Box.createVerticalStrut(5));

			column2.add((generateOeReportButton));
			column2.add(Box.createVerticalStrut(5));
		}

		// set same width
		column1.setWidth2(120);
		column2.setWidth2(120);

		// add component to get North location
		ComponentPanel northColumn1Panel = new ComponentPanel();
		northColumn1Panel.setLayout(new BorderLayout());
		northColumn1Panel.add(column1, BorderLayout.NORTH);

		ComponentPanel northColumn2Panel = new ComponentPanel();
		northColumn2Panel.setLayout(new BorderLayout());
		northColumn2Panel.add(column2, BorderLayout.NORTH);

		// add columns to a horizontal ComponentPanel
		row.add(northColumn1Panel);
		row.add(new ToolsBarSeparator(Orientation.VERTICAL));
		row.add(northColumn2Panel);

		return row;
	}

	/**
	 * Applies the edited settings.
	 */
	public void savePreferences()
	{
		// log properties
		Boolean bool = (Boolean) enableQuotesLogsSetting.getValue();
		LogManager2.getInstance().setQuotesEnabled(bool.booleanValue());

		bool = (Boolean) enableLogsSetting.getValue();

		if (bool.booleanValue())
		{
			LogManager2.getInstance().enableAll();
		}
		else
		{
			LogManager2.getInstance().disableAll();
		}

		// Guarded by the same check as its creation in createFramesPanel, since the box is null
		// otherwise.
		if (ProductConfig.isQtBased())
		{
			ProductConfig.setSplashScreenAtStartup(splashScreenCheckBox.isSelected());
		}

		// Same three product types as in createFramesPanel, listed in another order.
		if (ProductConfig.getProductType() == 8
				|| ProductConfig.getProductType() == 25
				|| ProductConfig.getProductType() == 1)
		{
			ProductConfig.setFutureslineAtStartup(futuresLineCheckBox.isSelected());
		}

		// Mirrors the constructor branch, so readWriteLogsSetting and both monitoring boxes are
		// non-null here.
		if (ProductConfig.getProductType() == 4 && ProductConfig.isDevelOrTest())
		{
			bool = (Boolean) readWriteLogsSetting.getValue();
			LogManager2.getInstance().setReadWriteEnabled(bool.booleanValue());

			bool = (Boolean) enableLogsEncryptionSetting.getValue();

			if (bool.booleanValue())
			{
				FilterSwitch.getInstance().enableLogging();
			}
			else
			{
				FilterSwitch.getInstance().disableLogging();
			}

			ProductConfig.setQuotesMonitoring(quotesMonitoringCheckBox.isSelected());
			ProductConfig.setOEApiMonitoring(oeMonitoringCheckBox.isSelected());
		}
		else
		{
			if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
			{
				bool = (Boolean) enableLogsEncryptionSetting.getValue();

				if (bool.booleanValue())
				{
					FilterSwitch.getInstance().enableLogging();
				}
				else
				{
					FilterSwitch.getInstance().disableLogging();
				}
			}

			// Outside the devel/test branch, read-write logging and both monitoring modes are
			// always forced off, whatever was stored before.
			LogManager2.getInstance().setReadWriteEnabled(false);
			ProductConfig.setQuotesMonitoring(false);
			ProductConfig.setOEApiMonitoring(false);
		}

		// apply the default fonts to the bars
		statusBar.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		shortcutBar.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		// reload the shortcut bar items
		if (frameListener.isExpanded())
		{
			try
			{
				// clear the items
				shortcutBar.clearItems();

				// create and run the menu builder
				final MenuBuilder mb = new MenuBuilder(shortcutBar);

				mb.populateMenu();
				mb.release();

				// update the shortcut bar
				shortcutBar.refresh();

				mainToolbar.requireUpdate();
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, getClass(), "GUI - reload shortcuts bar");
			}
		}
	}

	/**
	 * Returns the docking panel.
	 * 
	 * @return the docking panel
	 */
	public FontSettingsPanel getDockingPanel()
	{
		return dockingPanel;
	}

	@Override
	public Font getFont()
	{
		// Uses the application's default plain font and falls back to the inherited font only when
		// FontFactory has none.
		final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		if (font == null)
		{
			return super.getFont();
		}

		return font;
	}

	@Override
	public void propertyChanged(final Property property)
	{
		final String name = property.getName();

		// When logging is turned off, the quotes setting and, in the devel/test branch, the
		// read-write setting are disabled.
		if (name.equals("Enable Logs"))
		{
			final boolean disabled = !((Boolean) property.getValue()).booleanValue();

			enableQuotesLogsSetting.setDisabled(disabled);

			if (ProductConfig.getProductType() == 4 && ProductConfig.isDevelOrTest())
			{
				readWriteLogsSetting.setDisabled(disabled);
			}
		}
		else if (TextUtils.isEqual(name, "Enable Extensions API"))
		{
			// Keeps the port editor enabled only while the extensions API checkbox is checked.
			apiPortField.setEnabled((Boolean) property.getValue());
		}
	}

	/**
	 * Opens the editing dialog of the shortcuts bar.
	 */
	public void openShortcutsEditor()
	{
		shortcutBar.customize(this);
	}

	/**
	 * Uploads the logs.
	 */
	public void uploadLogs()
	{
		// start worker
		final WorkerThread thread = new GenerateQuotesReportTask(this,
				"Workspaces.PreferencesDialog.window_actionPerformed_upload_logs");
		// The worker logs contracts on its own thread while the upload dialog is shown; the dialog
		// is destroyed once showDialog returns.
		thread.start();

		final UploadLogsDialog back = new UploadLogsDialog(this);
		back.showDialog(this, true);

		back.destroy();
	}

	/**
	 * Generates the quotes report.
	 */
	public void generateQuotesReport()
	{
		// Runs on a new thread so the report and its message window do not block the caller.
		new QuotesReportThread(this).start();
	}

	/**
	 * Generates the OE report.
	 */
	public void generateOeReport()
	{
		// Starts a separate thread that logs contracts and shows the report message.
		new QuotesReportNotifyThread(this).start();
	}

	/**
	 * Returns toolbars width size.
	 * 
	 * @return widths array
	 */
	public int[] getToolbarWidths()
	{
		// Order is main toolbar, shortcut bar, status bar, which differs from their left-to-right
		// layout order; getToolbarHeights uses the same order.
		int[] widths = {
				customizeToolbarButton.getPreferredSize().width,
				customizeShortcutButton.getPreferredSize().width,
				customizeStatusButton.getPreferredSize().width
		};

		return widths;
	}

	/**
	 * Returns toolbars height size array.
	 * 
	 * @return heights array
	 */
	public int[] getToolbarHeights()
	{
		int[] heights = {
				customizeToolbarButton.getPreferredSize().height,
				customizeShortcutButton.getPreferredSize().height,
				customizeStatusButton.getPreferredSize().height
		};

		return heights;
	}

	/**
	 * Sets toolbar width and height.
	 *
	 * @param width  the width
	 * @param height the height
	 */
	public void setToolbarSize(final int width, final int height)
	{
		// All three customize buttons get the same fixed size so they line up evenly.
		customizeShortcutButton.setFixedSize(width, height);
		customizeStatusButton.setFixedSize(width, height);
		customizeToolbarButton.setFixedSize(width, height);
	}

	@Override
	public void actionPerformed(String command)
	{
		//check command
		if (command.equals("reset"))
		{
			// Only the "reset" command from resetPortButton is handled; it puts 8888 back into the
			// port editor, and other commands are ignored.
			apiPortField.setValue(8888);
		}
	}
}
