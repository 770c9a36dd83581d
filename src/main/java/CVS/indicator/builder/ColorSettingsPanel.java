package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TitledControlPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * The color settings dialog for the editor.
 */
class ColorSettingsPanel extends PopupContent {

	/**
	 * applyKey and cancelKey are package-visible so PanelKeyListener can send the same commands as
	 * the buttons. Each key is both a button id and a message key.
	 */
	static String applyKey = "Apply";
	static String cancelKey = "Cancel";
	private static String defaultKey = "Default for New";
	
	private PanelKeyListener keyListener;
	
	private boolean accepted = false;
	
	private TitledControlPanel buttonBar;
	
	/**
	 * Stays null until "Default for New" is confirmed. After that it holds the settings as they
	 * were at that moment.
	 */
	private PropertyContainer savedSettings;
	private PropertyContainer settings;
	
	private Font labelFont;
	
	private ComponentPanel mainPanel;

/********************************************************************/
	
	/**
	 * Constructor of an instance of ColorSettingsPanel.
	 */
	public ColorSettingsPanel(EditorColorSettings settings) {
		labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		// The editors are built on the container returned by copySettings, not on the one held by
		// the EditorColorSettings passed in.
		this.settings = copySettings(settings.getSettings());
		savedSettings = null;
		
		keyListener = new PanelKeyListener(this);

		buildUi();
		
		// This runs after buildUi so every component created there receives the listener.
		// Components added later do not get it.
		addKeyListenerRecursive(mainPanel, keyListener);
	}
	
/********************************************************************/
	
	/**
	 * Releases all related resources defined for this instance.
	 */
	
	@Override public void dispose() {
	
		if(canClose()) {
			return;
		}
		
		buttonBar.dispose();
		removeKeyListenerRecursive(mainPanel, keyListener);
		
		
		savedSettings = null;
		super.dispose();
	}

	/**
	 * Builds the user interface for this panel.
	 */
	private void buildUi() {
		
		// ---- create main panel
		mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		// ---- main editor design group
		
		ComponentPanel designPanel = new ComponentPanel();
		// A 2 x 2 grid, filled row by row with the text, selection, line number and autocomplete
		// groups.
		designPanel.setLayout(new GridLayout(2, 2));
		
		designPanel.add(createColorGroup(Messages.getMessage("Properties", "Text"), "fg color", "bg color"));
		designPanel.add(createColorGroup(Messages.getMessage("Properties", "id_selection"), "sel fg color", "sel bg color"));
		designPanel.add(createColorGroup(Messages.getMessage("Properties", "id_line_number"), "line nr fg color", "line nr bg color"));
		designPanel.add(createAutocompleteGroup());
		
		mainPanel.add(designPanel);
		
		// ---- option group
		
		ComponentPanel syntaxPanel = new ComponentPanel();
		// Six cells: four single-color groups, the font row and the two assistant checkboxes.
		syntaxPanel.setLayout(new GridLayout(3, 2));
		
		syntaxPanel.add(createColorGroup(Messages.getMessage("Properties", "id_operator"), "operator color", null));
		syntaxPanel.add(createColorGroup(Messages.getMessage("Properties", "id_reserved"), "reserved color", null));
		syntaxPanel.add(createColorGroup(Messages.getMessage("Properties", "id_comment"), "comment color", null));
		syntaxPanel.add(createColorGroup(Messages.getMessage("Properties", "id_caret"), "caret color", null));
		
		ComponentPanel fontPanel = new ComponentPanel();
		fontPanel.setLayout(new GridLayout(2, 1));
		// createColorRow adds whatever component the "font size" property supplies, so the row is
		// not limited to color editors.
		fontPanel.add(createColorRow(Messages.getMessage("Properties", "Font"), "font size"));
		
		syntaxPanel.add(fontPanel);
	
		// add option: indicator assistent

		ComponentPanel indicatorAssistentPanel = new ComponentPanel();
		indicatorAssistentPanel.setLayout(new GridLayout(2, 1));
		
		indicatorAssistentPanel.add(createCheckRow("Show Indicator Assistant"));
		indicatorAssistentPanel.add(createCheckRow("Show Function Assistant"));
		
		syntaxPanel.add(indicatorAssistentPanel);
		
		
		mainPanel.add(syntaxPanel);
		
		// ---- create button panel
		
		FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		
		String applyString = Messages.getMessage("Properties", applyKey);
		String defaultString = Messages.getMessage("Properties", defaultKey);
		String cancelString = Messages.getMessage("Properties", cancelKey);
		
		buttonBar = new TitledControlPanel(BoxLayout.X_AXIS, getClass().getName());
		
		buttonBar.addTextButton(applyKey, applyString);
		buttonBar.addTextButton(defaultKey, defaultString);
		buttonBar.addTextButton(cancelKey, cancelString);
		
		buttonBar.setControlUI(applyKey, StyledButtonUI.createConfirmation());
		buttonBar.setControlUI(defaultKey, StyledButtonUI.createRegular());
		buttonBar.setControlUI(cancelKey, StyledButtonUI.createRegular());
		
		// All three buttons get the widest label width plus 30 pixels and the font height plus 10.
		// For example, label widths 40, 95 and 52 make each button 125 wide.
		int maxStringLen = MathUtil.maxOf(
				new int[] {fm.stringWidth(applyString), fm.stringWidth(defaultString), fm.stringWidth(cancelString)
		});
		
		int fontSizeW = maxStringLen + 30;
		int fontSizeH = fm.getHeight() + 10;
		
		buttonBar.setControlSize(applyKey, fontSizeW, fontSizeH);
		buttonBar.setControlSize(cancelKey, fontSizeW, fontSizeH);
		buttonBar.setControlSize(defaultKey, fontSizeW, fontSizeH);
		
		buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonBar.addListener(getActionListener());
		
		buttonBar.requestFocusInWindow();
		
		// lay out
		setLayout(new BorderLayout());
		
		add(mainPanel, BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
	}
	
	/**
	 * Creates the color options for foreground and background.
	 * 
	 * @param mainTitle the title of the whole options group
	 * @param fgKey the key for the foreground color
	 * @param bgKey the key for the background color
	 * @return a new color option panel
	 */
	private ComponentPanel createColorGroup(String mainTitle, String fgKey, String bgKey) {
	
		// create the item panel
		ComponentPanel colorPanel = new ComponentPanel();
		
		TitledBorder border = BorderFactory.createTitledBorder(mainTitle);
		border.setTitleFont(labelFont);
		colorPanel.setBorder(border);
		
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
		
		// create the foreground and background color editor
		
		if (fgKey != null) {
			ComponentPanel fgPanel = createColorEditor(fgKey, Messages.getMessage("Properties", "Foreground"));
			colorPanel.add(fgPanel);
		}
		
		colorPanel.add(Box.createVerticalStrut(5));
		
		if (bgKey != null) {
			ComponentPanel bgPanel = createColorEditor(bgKey, Messages.getMessage("Properties", "Background"));
			colorPanel.add(bgPanel);
		}
		
		colorPanel.add(Box.createVerticalStrut(5));
		colorPanel.add(Box.createVerticalGlue());
		
		return colorPanel;
	}
	
	/**
	 * Creates the autocomplete options group with foreground and background
	 * color and the show-as-you-type toggle.
	 * 
	 * @return a new autocomplete option panel
	 */
	private ComponentPanel createAutocompleteGroup() {
	
		String mainTitle = Messages.getMessage("Properties", "id_autocomplete");
		String fgKey = "autocomplete fg color";
		String bgKey = "autocomplete bg color";
		String showToggleKey = "Show as you type";
		
		// create the item panel
		ComponentPanel autoPanel = new ComponentPanel();
		
		TitledBorder border = BorderFactory.createTitledBorder(mainTitle);
		border.setTitleFont(labelFont);
		autoPanel.setBorder(border);
		
		autoPanel.setLayout(new BoxLayout(autoPanel, BoxLayout.Y_AXIS));
		
		// create the foreground and background color editor
		
		if (fgKey != null) {
			ComponentPanel fgPanel = createColorEditor(fgKey, Messages.getMessage("Properties", "Foreground"));
			autoPanel.add(fgPanel);
		}
		
		autoPanel.add(Box.createVerticalStrut(5));
		
		if (bgKey != null) {
			ComponentPanel bgPanel = createColorEditor(bgKey, Messages.getMessage("Properties", "Background"));
			autoPanel.add(bgPanel);
		}
		
		autoPanel.add(Box.createVerticalStrut(5));
		
		if (showToggleKey != null) {
			ComponentPanel showToggle = new ComponentPanel();
			showToggle.setLayout(new BoxLayout(showToggle, BoxLayout.X_AXIS));
			
			// This checkbox also gets the assistant tooltip, because createCheckRow sets it on
			// every checkbox it makes.
			CVSCheckBox results = createCheckRow(showToggleKey);

			showToggle.add(results);
			showToggle.add(Box.createHorizontalGlue());
			
			showToggle.add(Box.createHorizontalStrut(10));
			
			autoPanel.add(showToggle);
		}
		
		autoPanel.add(Box.createVerticalStrut(5));
		autoPanel.add(Box.createVerticalGlue());
		
		return autoPanel;
	}
	
	/**
	 * Creates a row consisting of one labelled property editor.
	 * 
	 * @param text the text of the row's left part
	 * @param key the key of the property edited by the row's right element
	 */
	private ComponentPanel createColorRow(String text, String key) {
		ComponentPanel rowPanel = new ComponentPanel();
		rowPanel.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.Y_AXIS));
		
		rowPanel.add(createColorEditor(key, text));
		return rowPanel;
	}
	
	/**
	 * Creates the tool tip describing the show assistant option.
	 * 
	 */
	private String createAssistantTooltip() {
		
		HashMap parms = new HashMap();
		parms.put("newLine", "<br>");
		
		StringBuilder tooltipBuilder = new StringBuilder();
		
		tooltipBuilder.append("<html>");
		tooltipBuilder.append(Messages.getMessage("Properties", "id_show_assistant", parms));
		tooltipBuilder.append("<html>");
		
		return tooltipBuilder.toString();
	}
	
	/**
	 * Creates a color dropbox for a color setting.
	 * 
	 * @param key the color key
	 */	
	private ComponentPanel createColorEditor(String key, String text) {
		
		FontMetrics fm = FallbackFont.getMetrics(labelFont);
		// The width is six 'W' widths plus 40. The height is the font height plus 6, but at least
		// 20. For example, a 'W' 11 wide and a height of 15 give 106 x 21.
		int xSize = fm.charWidth('W') * 6 + 40;
		int ySize = Math.max(fm.getHeight() + 6, 20);
		
		Dimension actualSize = new Dimension(xSize, ySize);
		
		Property property = settings.getProperty(key);
		
		ComponentPanel cPanel = new ComponentPanel();
		cPanel.setLayout(new BoxLayout(cPanel, BoxLayout.X_AXIS));
		
		JLabel label = new JLabel(text);
		label.setFont(labelFont);
		
		JComponent editor = property.getOrCreateComponent();
		editor.setFont(labelFont);
		// Preferred, minimum and maximum are the same, so BoxLayout neither stretches nor shrinks
		// the editor. The glue before it takes up any spare width.
		editor.setPreferredSize(actualSize);
		editor.setMinimumSize(actualSize);
		editor.setMaximumSize(actualSize);
		
		// add the label and the drop box
		
		cPanel.add(label);
		cPanel.add(Box.createHorizontalGlue());
		
		cPanel.add(Box.createHorizontalStrut(10));
		
		cPanel.add(editor);
		
		return cPanel;
	}
	
	/**
	 * Creates a CVSCheckBox for a boolean setting.
	 * 
	 * @param key the Property key
	 */	
	private CVSCheckBox createCheckRow(String key) {
		
		FontMetrics fm = FallbackFont.getMetrics(labelFont);
		// The width uses 120 instead of 40 extra pixels. For example, a 'W' 11 wide gives 186.
		int xSize = fm.charWidth('W') * 6 + 120;
		int ySize = Math.max(fm.getHeight() + 6, 20);  
		
		Dimension actualSize = new Dimension(xSize, ySize);
		
		Property property = settings.getProperty(key);
		// The property must supply a CVSCheckBox; any other component type throws
		// ClassCastException here.
		CVSCheckBox editor = (CVSCheckBox)property.getOrCreateComponent();
		editor.setToolTipText(createAssistantTooltip());
		
		editor.setFont(labelFont);
		editor.setPreferredSize(actualSize);
		editor.setMinimumSize(actualSize);
		editor.setMaximumSize(actualSize);
		
		return editor;
	}
	
	/**
	 * Getter for the state of the whole dialog.
	 * 
	 * @return {@code true} if the dialog was ended by apply, 
	 * 			{@code false} otherwise
	 */
	public boolean isAccepted() {
		return accepted;
	}
	
	/**
	 * Manages the actions from the layer elements.
	 * 
	 * @param cmd the the command of the action
	 */
	@Override
	protected void onCommand(String cmd) {
		if (cmd.equals(applyKey)) {
			// accepted is set before requestClose, so code reacting to the close already sees it.
			accepted = true;
			requestClose();
		}
		
		else if (cmd.equals(defaultKey)) {
			// This command does not close the panel. When confirmed, it copies the current edits
			// into savedSettings, replacing any earlier copy.
			ConfirmationDialog confDialog = new ConfirmationDialog(
				Messages.getMessage("General", "id_save_settings_as_default"));
			confDialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
			if (confDialog.wasConfirmed()) {
				savedSettings = copySettings(settings);
			}
		}
		
		else if (cmd.equals(cancelKey)) {
			requestClose();
		}
		
		else {
			// Commands not handled here are passed to PopupContent.
			super.onCommand(cmd);
		}
	}
	
	/**
	 * Getter for the current setting.
	 * 
	 * @return the current settings
	 */
	public PropertyContainer getSettings() {
		return settings;
	}
	
	/**
	 * Getter for the saved setting if color settings was saved
	 * as default.
	 * 
	 * @return the saved settings
	 */
	public PropertyContainer getSavedSettings() {
		return savedSettings;
	}
	
	/**
	 * Makes a full copy of the property container.
	 * 
	 * @param model the model to be copied
	 * @return a copy of the model
	 */
	private PropertyContainer copySettings(PropertyContainer model) {
		PropertyGroup group = new PropertyGroup(model);
		return group.getModel();
	}
	
	/**
	 * Adds a key listener to a certain component and recursivly 
	 * to all child components of this one.
	 * 
	 * @param component the component to handle
	 * @param listener the listener to add
	 */
	private void addKeyListenerRecursive(Component component, PanelKeyListener listener) {
		component.addKeyListener(listener);
		try {
			// A component that is not a Container fails the cast, and the catch ends the descent
			// there. The catch also ignores any other error, so one failure stops the walk through
			// the rest of that subtree.
			Component[] children = ((Container)component).getComponents();
			for (int i=0; i<children.length; i++) {
				addKeyListenerRecursive(children[i], listener);
			}
		}
		catch (Throwable t) {}
		
	}

	/**
	 * Removes a key listener from a certain component and recursivly 
	 * from all child components of this one.
	 * 
	 * @param component the component to release the listener from
	 * @param listener the listener to remove
	 */
	private void removeKeyListenerRecursive(Component component, PanelKeyListener listener) {
		component.removeKeyListener(listener);
		try {
			// Walks the same tree as addKeyListenerRecursive, with the same catch.
			Component[] children = ((Container)component).getComponents();
			for (int i=0; i<children.length; i++) {
				removeKeyListenerRecursive(children[i], listener);
			}
		}
		catch (Throwable t) {}
		
	}

/********************************************************************/
	
}
