/*
 * Shows an editor for a clone of an EqvSettings instance: colour editors grouped under titled
 * borders, a font editor and a button bar. Every edit goes to the clone made in the constructor.
 * Apply marks the dialog accepted for isAccepted to report, Apply to All hands the clone to each
 * open EqvPane, and Default for New saves it as defaults. While the dialog is shown, an observer
 * is attached to every property and then removed on hide, and updateDerivedColor recomputes
 * foreground colours from changed backgrounds. Enter and Escape pressed in any content component
 * map to Apply and Cancel.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class EqvSettingsDialog extends PopupContent {
	/**
	 * Non-null only between beforeShow and beforeHide; a new observer is made on each show.
	 */
	private PropertyObserver observer;
	private EqvSettingsKeyListener keyListener;
	EqvSettings settings;
	private FramePrefsPane buttonBar;
	private LabeledControlPanel moduleSlot;
	/**
	 * Set true only by the Apply action and never reset in this code, so once applied it stays
	 * true for this dialog.
	 */
	boolean accepted;
	private Font font;
	private FontMetrics fontMetrics;
	private ComponentPanel contentPanel;
	EqvSettingsActions actionListener;
	private FontEditor fontChooser;

	public EqvSettingsDialog(EqvSettings data) {
		// Cloning first means every editor built below is bound to the copy, so Cancel leaves the
		// caller's settings untouched.
		settings = (EqvSettings) data.clone();
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The font and its metrics must exist before createButtonBar and buildLayout, which size
		// buttons and rows from them.
		fontMetrics = FallbackFont.getMetrics(font);
		keyListener = new EqvSettingsKeyListener(this);
		// The action listener is created before the button bar because createButtonBar registers
		// it; reversing the two would register null.
		actionListener = new EqvSettingsActions(this);
		buttonBar = createButtonBar();
		moduleSlot = new LabeledControlPanel(buttonBar, "CVS.Modules.EQVModule", 0);
		fontChooser = FontUtils.createEditor(settings.getFontSettings(), true);
		// buildLayout creates contentPanel and places fontChooser, so the editor must be built
		// before it and the key listener attached only after it.
		buildLayout();
		SwingUtils2.addKeyListenerRecursively(contentPanel, keyListener);
	}

	@Override
	public void destroy() {
		if (canClose()) return;
		// Detaches the key listener from the same component tree it was attached to, then disposes
		// the settings copy, which releases its property group.
		SwingUtils2.removeKeyListenerRecursively(contentPanel, keyListener);
		settings.dispose();
		moduleSlot.destroy();
		buttonBar.removeListener(actionListener);
		buttonBar.destroy();
		super.destroy();
	}

	public PropertyContainer getProperties() {
		return settings.getProperties();
	}

	public boolean isAccepted() {
		return accepted;
	}

	private void buildLayout() {
		// Lays out two columns in a horizontal row: header, odd row and even row groups on the
		// left, and contract, quantity and rate groups plus the font editor on the right. Each
		// group is a vertical box with 5-pixel struts around its rows.
		JPanel contentRow = new JPanel();
		contentRow.setLayout(new BoxLayout(contentRow, BoxLayout.X_AXIS));
		ComponentPanel tableHeaderBgPanel = createColorRow(Messages.getMessage("Properties", "Background") + " ", "Table Header Background Color");
		ComponentPanel tableHeaderFgPanel = createColorRow(Messages.getMessage("Properties", "Foreground") + " ", "Table Header Foreground Color");
		ComponentPanel lastTwoDigitsPanel = createColorRow(Messages.getMessage("Properties", "Last Two Price Digits") + " ", "Last Two Digits Color");
		JPanel headerPropsPanel = new JPanel();
		headerPropsPanel.setLayout(new BoxLayout(headerPropsPanel, BoxLayout.Y_AXIS));
		TitledBorder futuresTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Futures Table Colors"));
		futuresTitle.setTitleFont(font);
		headerPropsPanel.setBorder(futuresTitle);
		headerPropsPanel.add(Box.createVerticalStrut(5));
		headerPropsPanel.add(tableHeaderBgPanel);
		headerPropsPanel.add(Box.createVerticalStrut(5));
		headerPropsPanel.add(tableHeaderFgPanel);
		headerPropsPanel.add(Box.createVerticalStrut(5));
		headerPropsPanel.add(lastTwoDigitsPanel);
		headerPropsPanel.add(Box.createVerticalStrut(5));
		ComponentPanel evenRowBgPanel = createColorRow(Messages.getMessage("Properties", "Background") + " ", "Even Row Color");
		ComponentPanel evenRowFgPanel = createColorRow(Messages.getMessage("Properties", "Foreground"), "Even Row Foreground");
		JPanel evenRowPanel = new JPanel();
		evenRowPanel.setLayout(new BoxLayout(evenRowPanel, BoxLayout.Y_AXIS));
		TitledBorder evenRowTitled = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Row Colors"));
		evenRowTitled.setTitleFont(font);
		evenRowPanel.setBorder(evenRowTitled);
		evenRowPanel.add(Box.createVerticalStrut(5));
		evenRowPanel.add(evenRowBgPanel);
		evenRowPanel.add(Box.createVerticalStrut(5));
		evenRowPanel.add(evenRowFgPanel);
		evenRowPanel.add(Box.createVerticalStrut(5));
		ComponentPanel oddRowBgPanel = createColorRow(Messages.getMessage("Properties", "Background") + " ", "Odd Row Color");
		ComponentPanel oddRowFgPanel = createColorRow(Messages.getMessage("Properties", "Foreground"), "Odd Row Foreground");
		JPanel oddRowPanel = new JPanel();
		oddRowPanel.setLayout(new BoxLayout(oddRowPanel, BoxLayout.Y_AXIS));
		TitledBorder oddRowTitled = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Row Colors"));
		oddRowTitled.setTitleFont(font);
		oddRowPanel.setBorder(oddRowTitled);
		oddRowPanel.add(Box.createVerticalStrut(5));
		oddRowPanel.add(oddRowBgPanel);
		oddRowPanel.add(Box.createVerticalStrut(5));
		oddRowPanel.add(oddRowFgPanel);
		oddRowPanel.add(Box.createVerticalStrut(5));
		ComponentPanel leftColumn = new ComponentPanel();
		leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
		leftColumn.add(headerPropsPanel);
		leftColumn.add(Box.createVerticalStrut(5));
		leftColumn.add(oddRowPanel);
		leftColumn.add(Box.createVerticalStrut(5));
		leftColumn.add(evenRowPanel);
		leftColumn.add(Box.createVerticalStrut(5));
		// Vertical glue takes the spare height, so the left groups stay at the top when the right
		// column is taller.
		leftColumn.add(Box.createVerticalGlue());
		ComponentPanel contractBgPanel = createColorRow(Messages.getMessage("Properties", "Background") + " ", "Contract and Forward Points Panels Color");
		ComponentPanel contractFgPanel = createColorRow(Messages.getMessage("Properties", "Foreground") + " ", "Contract and Forward Points Foreground");
		JPanel contractPropsPanel = new JPanel();
		contractPropsPanel.setLayout(new BoxLayout(contractPropsPanel, BoxLayout.Y_AXIS));
		TitledBorder contractTitled = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Contract and Forward Point Colors"));
		contractTitled.setTitleFont(font);
		contractPropsPanel.setBorder(contractTitled);
		contractPropsPanel.add(Box.createVerticalStrut(5));
		contractPropsPanel.add(contractBgPanel);
		contractPropsPanel.add(Box.createVerticalStrut(5));
		contractPropsPanel.add(contractFgPanel);
		contractPropsPanel.add(Box.createVerticalStrut(5));
		ComponentPanel eqvQuantityBgPanel = createColorRow(Messages.getMessage("Properties", "Background") + " ", "Equivalent Quantity Background");
		ComponentPanel eqvQuantityFgPanel = createColorRow(Messages.getMessage("Properties", "Foreground") + " ", "Equivalent Quantity Foreground");
		JPanel eqvQuantityPanel = new JPanel();
		eqvQuantityPanel.setLayout(new BoxLayout(eqvQuantityPanel, BoxLayout.Y_AXIS));
		TitledBorder eqvQuantityTitled = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Equivalent Quantity Colors"));
		eqvQuantityTitled.setTitleFont(font);
		eqvQuantityPanel.setBorder(eqvQuantityTitled);
		eqvQuantityPanel.add(Box.createVerticalStrut(5));
		eqvQuantityPanel.add(eqvQuantityBgPanel);
		eqvQuantityPanel.add(Box.createVerticalStrut(5));
		eqvQuantityPanel.add(eqvQuantityFgPanel);
		eqvQuantityPanel.add(Box.createVerticalStrut(5));
		ComponentPanel eqvRateBgPanel = createColorRow(Messages.getMessage("Properties", "Background") + " ", "Equivalent Rate Background");
		ComponentPanel eqvRateFgPanel = createColorRow(Messages.getMessage("Properties", "Foreground") + " ", "Equivalent Rate Foreground");
		JPanel eqvRatePanel = new JPanel();
		eqvRatePanel.setLayout(new BoxLayout(eqvRatePanel, BoxLayout.Y_AXIS));
		TitledBorder eqvRateTitled = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Equivalent Rate Colors"));
		eqvRateTitled.setTitleFont(font);
		eqvRatePanel.setBorder(eqvRateTitled);
		eqvRatePanel.add(Box.createVerticalStrut(5));
		eqvRatePanel.add(eqvRateBgPanel);
		eqvRatePanel.add(Box.createVerticalStrut(5));
		eqvRatePanel.add(eqvRateFgPanel);
		eqvRatePanel.add(Box.createVerticalStrut(5));
		ComponentPanel rightColumn = new ComponentPanel();
		rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
		rightColumn.add(contractPropsPanel);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(eqvQuantityPanel);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(eqvRatePanel);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(fontChooser);
		contentRow.add(Box.createHorizontalStrut(5));
		contentRow.add(leftColumn);
		contentRow.add(Box.createHorizontalStrut(5));
		contentRow.add(rightColumn);
		contentRow.add(Box.createHorizontalStrut(5));
		JPanel verticalLayout = new JPanel();
		verticalLayout.setLayout(new BoxLayout(verticalLayout, BoxLayout.Y_AXIS));
		ComponentPanel panelNumberPanel = new ComponentPanel();
		panelNumberPanel.setLayout(new BoxLayout(panelNumberPanel, BoxLayout.X_AXIS));
		TitledBorder panelNumberTitled = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Panel number settings"));
		panelNumberTitled.setTitleFont(font);
		panelNumberPanel.setBorder(panelNumberTitled);
		// createColorRow places whatever editor the property supplies, here the integer panel
		// count; the group is hidden, so the row is built but not shown.
		panelNumberPanel.add(createColorRow("Number of boards", "Number of Panels"));
		panelNumberPanel.setVisible(false);
		verticalLayout.add(panelNumberPanel);
		contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		contentPanel.add(contentRow);
		contentPanel.add(verticalLayout);
		// Only the settings content scrolls; the module slot holding the button bar sits below the
		// scroll pane.
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		ComponentPanel rootPanel = new ComponentPanel();
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
		rootPanel.add(scrollPane);
		rootPanel.add(moduleSlot);
		setLayout(new BorderLayout());
		add(rootPanel);
	}

	private FramePrefsPane createButtonBar() {
		FramePrefsPane pane = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().withApplyToAll().withTheme("E-quivalents").withColumns(10).build();
		pane.addListener(actionListener);
		pane.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		// Every button gets the same size: the height is the font's line height plus 10, and the
		// width is the widest of four localized labels plus 25. For example, a 15-pixel line
		// height and a widest label of 90 pixels give buttons 115 by 25. Themes gets this size
		// too, though its label is not measured.
		int buttonHeight = fontMetrics.getHeight() + 10;
		int buttonWidth = Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")), Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")), Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")), fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))) + 25;
		pane.setControlSize("Apply", buttonWidth, buttonHeight);
		pane.setControlSize("Default for New", buttonWidth, buttonHeight);
		pane.setControlSize("Cancel", buttonWidth, buttonHeight);
		pane.setControlSize("Apply to All", buttonWidth, buttonHeight);
		pane.setControlSize("Themes", buttonWidth, buttonHeight);
		return pane;
	}

	private ComponentPanel createColorRow(String label, String key) {
		// Each editor gets a fixed box six 'W' widths plus 30 wide and the line height plus 6
		// tall, and setting minimum, preferred and maximum to the same size stops BoxLayout from
		// stretching it. With an 11-pixel W and a 15-pixel line height, this is 96 by 21.
		int width = fontMetrics.charWidth('W') * 6 + 30;
		int height = fontMetrics.getHeight() + 6;
		Dimension dim = new Dimension(width, height);
		// A key missing from the container gives null here, and getOrCreateComponent then throws
		// NullPointerException.
		Property p = settings.getProperties().getProperty(key);
		JLabel jlabel = new JLabel(label);
		jlabel.setFont(font);
		JComponent component = p.getOrCreateComponent();
		ComponentPanel comp = new ComponentPanel();
		comp.setLayout(new BoxLayout(comp, BoxLayout.X_AXIS));
		comp.add(Box.createHorizontalStrut(5));
		comp.add(jlabel);
		// The glue between label and editor pushes the editor to the right edge, so the editors
		// line up across the rows of a group.
		comp.add(Box.createHorizontalGlue());
		comp.add(Box.createHorizontalStrut(5));
		// A property without a component yields a row holding only its label.
		if (component != null) {
			component.setFont(font);
			component.setMinimumSize(dim);
			component.setPreferredSize(dim);
			component.setMaximumSize(dim);
			comp.add(component);
		}
		return comp;
	}

	final void pushSettingsToModules() {
		// Only panes that are EqvPane instances receive settings, and every one of them gets this
		// dialog's copy, the same object for all.
		ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();
		for (int i = 0; i < frames.size(); i++) {
			AbstractContentPane pane = (AbstractContentPane) frames.get(i);
			if (pane instanceof EqvPane) {
				EqvPane cvsPane = (EqvPane) pane;
				cvsPane.applySettings(settings);
			}
		}
	}

	// Derives the dependent colours from a changed background colour.
	final void updateDerivedColor(Property property) {
		// Every getAdjustedColor call in this method passes null as the second argument and this
		// flag, which is true.
		boolean isEqvSettings = true;
		String fgName;
		Color fgValue;
		Color bgValue;
		PropertyContainer props = settings.getProperties();
		// Changing the odd row background sets three values: its foreground, an even row
		// background derived from it by adjustForBackground, and that background's own foreground,
		// so the two row colours stay paired. Any name other than these six backgrounds, including
		// every foreground, falls through with no change.
		if (property.getName().equals("Odd Row Color")) {
			bgValue = (Color) property.getValue();
			fgValue = ColorUtils.getAdjustedColor(bgValue, null, isEqvSettings);
			Color evenBgValue = ColorUtils.adjustForBackground(bgValue);
			Color evenFgValue = ColorUtils.getAdjustedColor(evenBgValue, null, isEqvSettings);
			props.getProperty("Odd Row Foreground").setValue(fgValue);
			props.getProperty("Even Row Color").setValue(evenBgValue);
			props.getProperty("Even Row Foreground").setValue(evenFgValue);
		} else if (property.getName().equals("Even Row Color")) {
			fgValue = ColorUtils.getAdjustedColor((Color) property.getValue(), null, isEqvSettings);
			fgName = "Even Row Foreground";
			props.getProperty(fgName).setValue(fgValue);
		} else if (property.getName().equals("Contract and Forward Points Panels Color")) {
			fgValue = ColorUtils.getAdjustedColor((Color) property.getValue(), null, isEqvSettings);
			fgName = "Contract and Forward Points Foreground";
			props.getProperty(fgName).setValue(fgValue);
		} else if (property.getName().equals("Equivalent Quantity Background")) {
			fgValue = ColorUtils.getAdjustedColor((Color) property.getValue(), null, isEqvSettings);
			fgName = "Equivalent Quantity Foreground";
			props.getProperty(fgName).setValue(fgValue);
		} else if (property.getName().equals("Equivalent Rate Background")) {
			fgValue = ColorUtils.getAdjustedColor((Color) property.getValue(), null, isEqvSettings);
			fgName = "Equivalent Rate Foreground";
			props.getProperty(fgName).setValue(fgValue);
		} else if (property.getName().equals("Table Header Background Color")) {
			fgValue = ColorUtils.getAdjustedColor((Color) property.getValue(), null, isEqvSettings);
			fgName = "Table Header Foreground Color";
			props.getProperty(fgName).setValue(fgValue);
		}
	}

	private void registerObserver() {
		// A fresh observer is made on every show and must be removed by unregisterObserver before
		// the next show; otherwise the earlier one stays attached to every property, with no field
		// left referring to it.
		observer = new PropertyObserver(this);
		try {
			// A failure part way through leaves some properties observed; it is reported, not
			// thrown, so the dialog still opens.
			addObserver(settings.getProperties(), observer);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "register properties observer");
		}
	}

	private void unregisterObserver() {
		// Does nothing when no observer is registered, so a second hide has no effect.
		if (observer == null) return;
		try {
			removeObserver(settings.getProperties(), observer);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "register properties observer");
		}
		// The field is cleared even when removal failed, so a later call does not retry.
		observer = null;
	}

	private void addObserver(PropertyContainer props, PropertyObserver observer) {
		// Walks every name the container reports and attaches the observer to each property found;
		// names with no property are skipped.
		Enumeration<String> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String property = e.nextElement().toString();
			Property prop = props.getProperty(property);
			if (prop != null) {
				prop.addChangeListener(observer);
			}
		}
	}

	private void removeObserver(PropertyContainer props, PropertyObserver observer) {
		// A null container or observer leaves every listener as it is.
		if (props == null || observer == null) return;
		Enumeration<String> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String property = e.nextElement().toString();
			Property prop = props.getProperty(property);
			if (prop != null) {
				prop.removeChangeListener(observer);
			}
		}
	}

	@Override
	protected void beforeShow() {
		// Registration comes before the parent's show steps and the screen fit, so changes made
		// once the dialog is visible are observed.
		registerObserver();
		super.beforeShow();
		super.fitToScreen();
	}

	@Override
	protected void beforeHide() {
		// Pairs with the registration in beforeShow, so each show and hide cycle adds and removes
		// one observer.
		unregisterObserver();
		super.beforeHide();
	}

	final void openThemeChooser() {
		ThemesManager mgr = ThemesManager.getInstance();
		PropertyContainer props = settings.getProperties();
		// The current odd row colour is passed to the chooser, and a null result leaves the
		// properties unchanged. A non-null result is cast to FuturesTableTheme, so any other
		// ModuleConfig type throws ClassCastException; otherwise the theme is written into the
		// copy's properties.
		ModuleConfig cfg = mgr.showThemeChooser(this, "E-quivalents", (Color) props.getProperty("Odd Row Color").getValue());
		if (cfg != null) {
			FuturesTableTheme theme = (FuturesTableTheme) cfg;
			theme.saveTo(props);
		}
	}
}
