/*
 * Edits a private copy of forward curve settings through seven color swatches, a transparency
 * slider and a font size editor, laid out in three titled groups above a preview canvas and a
 * button footer. Every editor reports to the panel's action listener, which ends in onCommand;
 * ordinary edits are saved straight into the copy, and the canvas, which shares that copy,
 * repaints as a preview. Apply saves and closes, Cancel closes, Apply to All pushes the copy to
 * every forward curve pane, and Default for New stores it as the default, both after confirmation.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/** Dialog for editing the forward curve settings.
 **/
class ForwardCurvePropertiesDialog extends PopupContent
implements CVS.ComponentsV2.listener.StartStopListener {

	// State: -------------------------------------------------------------------------------------
	/** The dialog key listener. */
	private DialogKeyListener keyListener;
	/** The settings. */
	private ForwardCurveSettings settings;
	/** Whether the user pressed apply. */
	private boolean applied;
	
	/* Fields: ------------------------------------------------------------------------------------ */
	/** Button bar. */
	private CVS.ComponentsV2.panes.FramePrefsPane buttonBar;
	/** The footer. */
	private CVS.ComponentsV2.LabeledControlPanel footer;

	/** The fields. */
	private CVS.ComponentsV2.editors.ColorSwatch
		boxField, textField, backgroundField, valuesField, scaleField, scrollField, gridField;
	/** The fields. */
	private TransparencySlider transparencySlider;
	/** The fields. */
	private CVS.ComponentsV2.editors.IntegerEditor fontSizeSpinner;
	/** The canvas. */
	private PriceScalePanel canvas;
	/** The top panel. */
	private ComponentPanel topPanel;
	
	// Constructor: -------------------------------------------------------------------------------
	/** Creates new ForwardCurvePropertiesDialog.
	 * @param settings the settings to show. */
	public ForwardCurvePropertiesDialog(ForwardCurveSettings settings) {
		// The dialog works on its own copy, so edits never reach the caller's object; the caller
		// reads the result through getSettings.
		this.settings = new ForwardCurveSettings();
		this.settings.copyFrom(settings);
		
		buttonBar = createButtonBar();
		footer = new LabeledControlPanel(buttonBar, "CVS.Modules.ForwardCurve.PreferrencesDialog", 0);
		
		// Every editor must exist before buildLayout places it in a row and before loadSettings
		// fills in its color.
		boxField = createField();
		textField = createField();
		// The slider shows the inverse of the stored value: a stored 30 gives a slider value of
		// 70, and saveSettings turns 70 back into 100 - 70 = 30.
		transparencySlider = createSlider(100-settings.getInt(IntKey.TRANSPARENCY));
		// This swatch gets the name "bg", the command onCommand tests to recompute the grid color
		// from the background.
		backgroundField = createNamedField("bg");
		valuesField = createField();
		scaleField = createField();
		scrollField = createField();
		gridField = createField();
		// The font size editor starts at the stored size and is limited to the range 12 to 36.
		fontSizeSpinner = createSpinner(settings.getInt(IntKey.FONT_SIZE), 12, 36);
		// The canvas gets the same copy the dialog edits, so a saveSettings followed by a repaint
		// shows the change without any copying.
		canvas = new PriceScalePanel(this.settings);
		
		// topPanel is only created inside buildLayout, so the key listener can be attached to it
		// just after that call; DialogKeyListener turns Enter and Escape into Apply and Cancel.
		this.keyListener = new DialogKeyListener(this);
		buildLayout();
		// Only colors are loaded here; transparency and font size already went in through the
		// slider and spinner constructors.
		loadSettings();
		backgroundField.addListener(this.getActionListener());	
		SwingUtils2.addKeyListenerRecursively(topPanel,keyListener);	
	}
	// Super: -------------------------------------------------------------------------------------
	/** Releases this dialog and its components. */
	@Override
	public void destroy() {
		if (canClose()) return;
		backgroundField.removeListener(this.getActionListener());
		canvas.destroy();
		// addField detaches the action listener and then destroys the swatch; addSpinner and
		// addSlider do the same for their editors.
		addField(backgroundField);
		addField(valuesField);
		addField(scaleField);
		addField(scrollField);
		addField(gridField);
		addSpinner(fontSizeSpinner);
		addField(boxField);
		addField(textField);
		addSlider(transparencySlider);
		SwingUtils2.removeKeyListenerRecursively(topPanel,keyListener);
		footer.destroy();
		buttonBar.removeListener(this.getActionListener());
		buttonBar.destroy();
		// Releases the private copy, so any caller that needs getSettings must read it before
		// destroy.
		settings.release();
		super.destroy();
	}
	
	// Private: -----------------------------------------------------------------------------------
	/** @return the control bar. */
	private CVS.ComponentsV2.panes.FramePrefsPane createButtonBar() {
		// The same four names used to size the buttons are the command strings onCommand compares
		// against.
		CVS.ComponentsV2.panes.FramePrefsPane buttonBar = CVS.ComponentsV2.panes.FramePrefsPane.createBuilder().withApply()
			.withApplyToAll().withDefaultForNew().withCancel().build();
		buttonBar.addListener(this.getActionListener());
		// Set buttons preferred size:
		FontMetrics fontMetrics = 
			FallbackFont.getMetrics(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// All four buttons share one size: the widest translated label plus 25 px, by the font
		// height plus 10. Label widths of 38, 44, 90 and 76 give 115 px wide, and a 15 px font
		// gives 25 px high.
		int buttonWidth = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply"));
		buttonWidth = Math.max(buttonWidth, 
			fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel")));
		buttonWidth = Math.max(buttonWidth, 
			fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")));
		buttonWidth = Math.max(buttonWidth, 
			fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All"))) + 25;
		int buttonHeight = fontMetrics.getHeight() + 10;
		buttonBar.setControlSize("Apply", buttonWidth,buttonHeight);
		buttonBar.setControlSize("Apply to All", buttonWidth,buttonHeight);
		buttonBar.setControlSize("Default for New", buttonWidth,buttonHeight);
		buttonBar.setControlSize("Cancel", buttonWidth,buttonHeight);
		return buttonBar;
	}
	/** @return a label at specified text */
	private AutoSizeLabel createLabel(String text) {
	  return new AutoSizeLabel(text);
	}
	/** @return the new ColorSwatch. */
	private CVS.ComponentsV2.editors.ColorSwatch createField() {
		return createNamedField("");
	}
	/** @return the new ColorSwatch. */
	private CVS.ComponentsV2.editors.ColorSwatch createNamedField(String name) {
		FontMetrics fontMetrics = 
			FallbackFont.getMetrics(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// Size comes from the default font: six 'W' widths plus 30, by the line height plus 6; an
		// 11 px 'W' and a 14 px line give 96 by 20. The slider and the spinner use the same
		// formula, so the editors in all rows match.
		int fieldWidth = 
			fontMetrics.charWidth('W')*6 + 30;
		int fieldHeight = fontMetrics.getHeight() + 6;
		CVS.ComponentsV2.editors.ColorSwatch field = new CVS.ComponentsV2.editors.ColorSwatch(name);
		field.moveBy(fieldWidth, fieldHeight);
		field.addListener(getActionListener());
		return field;
	}
	/** Removes the specified field. @param field the field. */
	private void addField(CVS.ComponentsV2.editors.ColorSwatch field) {
		field.removeListener(getActionListener());
		field.destroy();
	}
	/** @return the new TransparencySlider. */
	private TransparencySlider createSlider(int value) {
		FontMetrics fontMetrics = 
			FallbackFont.getMetrics(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		int sliderWidth = 
			fontMetrics.charWidth('W')*6 + 30;
		int sliderHeight = fontMetrics.getHeight() + 6;
		TransparencySlider slider = new TransparencySlider("", value);
		slider.moveBy(sliderWidth, sliderHeight);
		slider.addActionListener(getActionListener());
		return slider;
	}
	/** Removes the specified slider. @param slider the slider. */
	private void addSlider(TransparencySlider slider) {
		slider.removeActionListener(getActionListener());
		slider.destroy();
	}
	/** @return the new spinner. */
	private CVS.ComponentsV2.editors.IntegerEditor createSpinner(int value, int min, int max) {
		FontMetrics fontMetrics = 
			FallbackFont.getMetrics(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		int spinnerWidth = 
			fontMetrics.charWidth('W')*6 + 30;
		int spinnerHeight = fontMetrics.getHeight() + 6;
		
		CVS.ComponentsV2.editors.IntegerEditor spinner = new CVS.ComponentsV2.editors.IntegerEditor("", value, min, max);
		spinner.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		spinner.moveBy(spinnerWidth, spinnerHeight);
		spinner.addListener(getActionListener());
		// Registering the dialog as the spinner's start/stop listener routes Enter and Escape
		// typed in it to onStart and onStop.
		spinner.addEnterEscapeListener(this);
		return spinner;
	}
	/** Removes the specified spinner. @param spinner the spinner. */
	private void addSpinner(CVS.ComponentsV2.editors.IntegerEditor spinner) {
		// Both listeners are removed before the spinner is destroyed, mirroring the two
		// registrations in createSpinner.
		spinner.removeEnterEscapeListener(this);
		spinner.removeListener(getActionListener());
		spinner.destroy();
	}
	/** @return the row. 
	 * @param key the label key. 
	 * @param component the component. */
	private ComponentPanel createRow(String key, JComponent component) {
		ComponentPanel row = new ComponentPanel();
		// Label at the left, a 5 px strut, then glue that pushes the editor to the right edge, so
		// the editors line up within one group.
		row.setLayout(new BoxLayout(row, 
			BoxLayout.X_AXIS));
		row.add(createLabel(key));
		row.add(Box.createHorizontalStrut(5));
		row.add(Box.createHorizontalGlue());
		row.add(component);
		return row;
	}
	/** @return the tooltip appearance panel. */
	private ComponentPanel createAppearancePanel() {
	  ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, 
			BoxLayout.Y_AXIS));
		panel.add(createRow(Messages.getMessage("Properties", "Box"), boxField));
		panel.add(Box.createVerticalStrut(3));
		panel.add(createRow(Messages.getMessage("Properties", "Text"), textField));
		panel.add(Box.createVerticalStrut(3));
		panel.add(createRow(Messages.getMessage("Properties", "Transparency"), transparencySlider));
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Tooltip"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel.setBorder(titledBorder);
		return panel;
	}
	/** @return the general panel. */
	private ComponentPanel createGeneralPanel() {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, 
			BoxLayout.Y_AXIS));
		panel.add(createRow(Messages.getMessage("Properties", "Background"), backgroundField));
		panel.add(Box.createVerticalStrut(3));
		panel.add(createRow(Messages.getMessage("Properties", "Grid"), gridField));
		panel.add(Box.createVerticalStrut(3));
		panel.add(createRow(Messages.getMessage("Properties", "Scroll"), scrollField));
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "General"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel.setBorder(titledBorder);
		return panel;
	}
	/** @return the scales panel. */
	private ComponentPanel createScalesPanel() {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, 
			BoxLayout.Y_AXIS));
		panel.add(createRow(Messages.getMessage("Properties", "Values"), valuesField));
		panel.add(Box.createVerticalStrut(3));
		panel.add(createRow(Messages.getMessage("Properties", "Scale"), scaleField));
		panel.add(Box.createVerticalStrut(3));
		panel.add(createRow(Messages.getMessage("Properties", "Font"), fontSizeSpinner));
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Scales"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel.setBorder(titledBorder);
		return panel;
	}
	/** Add the components. */
	private void buildLayout() {
		topPanel = new ComponentPanel();
		topPanel.setLayout(new BoxLayout(topPanel, 
			BoxLayout.X_AXIS));
		// Glue before, between and after the three groups shares out any extra width evenly.
		topPanel.add(Box.createHorizontalGlue());
		topPanel.add(createGeneralPanel());
		topPanel.add(Box.createHorizontalGlue());
		topPanel.add(createScalesPanel());
		topPanel.add(Box.createHorizontalGlue());
		topPanel.add(createAppearancePanel());
		topPanel.add(Box.createHorizontalGlue());
		
		ComponentPanel canvasPanel = new ComponentPanel();
		canvasPanel.setLayout(new BorderLayout());
		canvasPanel.add(canvas, 
			BorderLayout.CENTER);
		canvasPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// BorderLayout with 10 px gaps: the groups sit at the top, the preview canvas takes the
		// remaining space, and the buttons sit at the bottom.
		setLayout(new BorderLayout(10,10));
		add(topPanel,
			BorderLayout.NORTH);
		add(canvasPanel,
			BorderLayout.CENTER);
		add(footer,
			BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	}
	/** Loads the settings into the dialog. */
	private void loadSettings() {
		// This swatch-to-key mapping must match saveSettings exactly: box is the tooltip
		// background, text the tooltip foreground, values the foreground.
		boxField.setColor(settings.getColor(ColorKey.TOOLTIP_BACKGROUND));
		textField.setColor(settings.getColor(ColorKey.TOOLTIP_FOREGROUND));
		backgroundField.setColor(settings.getColor(ColorKey.BACKGROUND));
		valuesField.setColor(settings.getColor(ColorKey.FOREGROUND));
		gridField.setColor(settings.getColor(ColorKey.GRID));
		scaleField.setColor(settings.getColor(ColorKey.SCALE));
		scrollField.setColor(settings.getColor(ColorKey.SCROLL));
	}
	/** Saves the dialog values into the settings. */
	private void saveSettings() {
		settings.setColor(ColorKey.TOOLTIP_BACKGROUND, boxField.getColor());
		settings.setColor(ColorKey.TOOLTIP_FOREGROUND, textField.getColor());
		settings.setColor(ColorKey.BACKGROUND, backgroundField.getColor());
		settings.setColor(ColorKey.FOREGROUND, valuesField.getColor());
		settings.setColor(ColorKey.GRID, gridField.getColor());
		settings.setColor(ColorKey.SCALE, scaleField.getColor());
		settings.setColor(ColorKey.SCROLL, scrollField.getColor());
		
		// Undoes the inversion made in the constructor, so an unchanged slider stores the same
		// transparency back.
		settings.setInt(IntKey.TRANSPARENCY, 100-transparencySlider.getTransparency());
		settings.setInt(IntKey.FONT_SIZE, fontSizeSpinner.getValue());
	}
	
	// Accessing: ---------------------------------------------------------------------------------
	public ForwardCurveSettings getSettings() {
		return settings;
	}
	/** @return whether the user pressed apply. */
	public boolean isApplied() {
		return applied;
	}
	
	/** Handles the specified command. */
	@Override
	protected void onCommand(String command) {	
		// A new background recolors the grid swatch from it through ThemeColors, replacing
		// whatever grid color was chosen; this branch itself neither saves nor repaints.
		if (command.equals("bg")) {
			Color c = ThemeColors.computeGridColor(backgroundField.getColor());
			gridField.setColor(c);
		}
		else if (command.equals("Apply")) {
			// applied is set before requestClose, so code that checks isApplied after the close
			// sees true; Cancel resets it to false.
			applied = true;
			saveSettings();
			requestClose();
		}
		else if (command.equals("Cancel")) {
			applied = false;
			requestClose();
		}
		else if (command.equals("Apply to All")) {
			// Warn if applying settings for all forward curve frames
			HashMap mTags = new HashMap(1);
			// Fills the frame type into the translated warning text.
			mTags.put("frame_type", "Forward Curve");
			String underlyingWarning = Messages.getMessage("General", "id_apply_settings_to_all_X_frames",mTags);
			String confirmLabel1 = Messages.getMessage("General", "Acknowledge");
			CVS.ComponentsV2.dialogs.ConfirmationDialog warn = new CVS.ComponentsV2.dialogs.ConfirmationDialog(underlyingWarning);
			warn.setButtonLabels("Ok", confirmLabel1);
			warn.showPopupOnTop(this, true);
			// The values are saved first, so every pane receives what the editors currently show;
			// the dialog itself stays open.
			if (warn.wasConfirmed()) {
				saveSettings();
				CVS.collections.ObjectListView oltReadable = 
					CVS.contentpanes.CVSModulesFactory.getInstance().getWorkspaceInfo();
				// Walks all workspace content panes; only ForwardCurvePane instances get the
				// settings, and any other pane is skipped.
				for (int ii = 0; ii < oltReadable.size(); ii++) {
					CVS.workspace.AbstractContentPane acpReadable = (CVS.workspace.AbstractContentPane) oltReadable.get(ii);
					if (acpReadable instanceof ForwardCurvePane) {
						((ForwardCurvePane) acpReadable).applySettings(settings);
					}
				}
			}
			// The confirmation popup is destroyed whether or not the user confirmed.
			warn.destroy();
		}
		else if (command.equals("Default for New")) {
			// Warn user if saving default forward curve settings
			String underlyingWarning = Messages.getMessage("General", "id_save_settings_as_default");
			String confirmLabel2 = Messages.getMessage("General", "Acknowledge");
			CVS.ComponentsV2.dialogs.ConfirmationDialog warn = new CVS.ComponentsV2.dialogs.ConfirmationDialog(underlyingWarning);
			warn.setButtonLabels("Ok", confirmLabel2);
			warn.showPopupOnTop(this, true);
			if (warn.wasConfirmed()) {
				saveSettings();
				// The default is stored only after confirmation; open panes are not changed and
				// the dialog stays open.
				ForwardCurveSettings.saveDefault(settings);
			}
			warn.destroy();
		}
		else {
			// Any other command, such as one from a swatch, the slider or the font editor, saves
			// every editor into the copy and repaints the preview; the caller's settings stay
			// untouched.
			saveSettings();
			canvas.repaint();
		}
	}
	
	/** @see CVS.ComponentsV2.listener.StartStopListener. */
	@Override
	public void onStart() {
		// Enter in the font editor acts like the Apply button: it saves, sets applied and closes.
		onCommand("Apply");
	}
	/** @see CVS.ComponentsV2.listener.StartStopListener. */
	@Override
	public void onStop() {
		// Escape in the font editor acts like the Cancel button and closes without saving.
		onCommand("Cancel");
	}
}
