/*
 * Edits one forward curve's settings with a symbol field, two linked color controls, a thickness
 * editor, a date-spec editor and an enable switch. setCurve loads a CurveDescriptor into the
 * controls, and getCurve builds a new one from them, or null while the symbol field holds no
 * security. Toggling the switch enables or greys out the editors and then tells the
 * CurveEnabledListener. The color listeners added in layoutControls are removed in dispose, which
 * also disposes each child control.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.contract.Security;
import CVS.contract.SymbolField;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.text.Document;

class CurveSettingsPanel extends ComponentPanel {
	private final CurveEnabledListener owner;
	private ColorButton colorEditor;
	private ColorSwatch colorChooser;
	private IntegerEditor thicknessEditor;
	private StartDatePanel styleEditor;
	private SymbolField valueField;
	private final SwitchButton enableBox;
	private EventBridge eventBridge;
	private final AutoSizeLabel rootLabel;
	private final AutoSizeLabel lineLabel;
	// Constructor to initialize components and layout
	public CurveSettingsPanel(final CurveEnabledListener owner) {
		this.owner = owner;
		valueField = new SymbolField("");
		colorEditor = new ColorButton("COLOR_EDITOR_ID");
		colorChooser = new ColorSwatch("COLOR_CHOOSER_ID");
		thicknessEditor = new IntegerEditor("THICKNESS_EDITOR_ID", 1, 2, 15);
		styleEditor = new StartDatePanel();
		eventBridge = new EventBridge(this);
		this.enableBox = new SwitchButton("enable curve", "");
		// The switch starts on, so a new panel edits an enabled curve.
		this.enableBox.setSelected(true);
		// Switch changes go to onEnabledChanged, which checks the switch's id before acting.
		this.enableBox.addCheckListener(this::onEnabledChanged);

		// IF the root and line string do not have the same size adjust the color
		// button
		FontMetrics fontMetrics = FallbackFont
				.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		String rootText = Messages.getMessage("General", "Root");
		String lineText = Messages.getMessage("Charts", "Line");
		int rootWidth = fontMetrics.stringWidth(rootText);
		int lineWidth = fontMetrics.stringWidth(lineText);
		int alignPixel = 0;
		if (rootWidth > lineWidth) {
			alignPixel = rootWidth - lineWidth;
		}

		rootLabel = new AutoSizeLabel(rootText);
		lineLabel = new AutoSizeLabel(lineText);
		layoutControls(alignPixel);
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		styleEditor.destroy();
		// Each color control drops eventBridge before it is disposed, matching the two additions
		// in layoutControls.
		colorEditor.removeColorListener(eventBridge);
		colorEditor.dispose();
		colorChooser.removeListener(eventBridge);
		colorChooser.destroy();
		thicknessEditor.dispose();
		valueField.destroy();

		// The bridge is cleared only after both color controls no longer hold it.
		eventBridge = null;
		enableBox.dispose();

		super.dispose();
	}

	private void layoutControls(int alignPixel) {
		Font uiFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(uiFont);
		// Base offset of five 'W' widths in the UI font; with a 10-pixel 'W' it is 50.
		int xPosition = fm.charWidth('W') * 5;
		// Try to get the largest control height
		int controlHeight = Math.max(fm.getHeight() + 6, 20);
		int colorEditorWidth = colorEditor.getPreferredSize().width;
		// Half the date editor's preferred width less one 'W' width; with a 200-pixel editor and a
		// 10-pixel 'W' this is 90.
		int dateIncrement = styleEditor.getPreferredSize().width / 2 - fm.charWidth('W');

		// The offset is reduced by the color button width, since that button sits before the
		// symbol field in the value row; 50 minus a 30-pixel button gives 20.
		valueField.moveBy(xPosition - colorEditorWidth, controlHeight);
		valueField.setFont(uiFont);

		ComponentPanel checkboxPanel = new TransparentPanel();
		checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.X_AXIS));
		checkboxPanel.add(Box.createHorizontalGlue());
		checkboxPanel.add(enableBox);

		ComponentPanel valuePanel = new ComponentPanel();
		valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
		valuePanel.add(rootLabel);
		valuePanel.add(colorEditor);
		valuePanel.add(valueField);
		valuePanel.add(Box.createHorizontalGlue());

		thicknessEditor.setFont(uiFont);
		thicknessEditor.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
		// Fonts below 12 points use a fixed 67-pixel offset instead of the width-derived
		// dateIncrement.
		if (uiFont.getSize() < 12) {
			thicknessEditor.moveBy(67, controlHeight);
			colorChooser.moveBy(67, controlHeight);
		}
		else {
			thicknessEditor.moveBy(dateIncrement, controlHeight);
			colorChooser.moveBy(dateIncrement, controlHeight);
		}

		ComponentPanel widthPanel = new ComponentPanel();
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));
		widthPanel.add(lineLabel);
		// Line label plus alignPixel equals the root label width, and adding the color button
		// width starts the color chooser where the symbol field starts in the row above.
		widthPanel.add(Box.createHorizontalStrut(alignPixel + colorEditorWidth));
		widthPanel.add(colorChooser);
		// Add the width editor to the panel
		widthPanel.add(thicknessEditor);
		widthPanel.add(Box.createHorizontalGlue());
		// These listeners are removed in dispose, and the two places must stay paired.
		colorChooser.addListener(eventBridge);
		colorEditor.addColorListener(eventBridge);

		// The switch, value row, width row and date editor are stacked vertically, with glue at
		// the top and bottom to share any spare height.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalGlue());
		add(checkboxPanel);
		add(Box.createVerticalStrut(3));
		add(Box.createVerticalGlue());
		add(valuePanel);
		add(Box.createVerticalStrut(3));
		add(widthPanel);
		add(Box.createVerticalStrut(10));
		add(styleEditor);
		add(Box.createVerticalStrut(5));
		add(Box.createVerticalGlue());
	}

	// Build a curve from the current editor values
	public CurveDescriptor getCurve() {
		Security contract = valueField.getSecurity();
		if (contract == null) {
			// Null is a valid return. Caller must handle this case properly
			return null;
		}

		int iThickness = thicknessEditor.getValue();
		// The enabled flag comes from the switch, not from the editors' enabled state.
		CurveDescriptor theCurve = new CurveDescriptor(contract, styleEditor.getValue(),
				colorEditor.getColor(), iThickness, enableBox.isSelected());
		return theCurve;
	}

	// Set current curve
	public void setCurve(final CurveDescriptor curve) {

		// Both color controls get the curve color so they start in sync.
		colorEditor.setColor(curve.getColor());
		colorChooser.setColor(curve.getColor());
		thicknessEditor.setValue(curve.getThickness());
		valueField.setSecurity(curve.getSecurity());
		styleEditor.setValue(curve.getDateSpec());
		// Goes through setCurveEnabled so the switch and the editors' enabled state both follow
		// the curve.
		setCurveEnabled(curve.isEnabled());
	}

	// Set current curve color
	public void setColor(Color color) {
		colorEditor.setColor(color);
		colorChooser.setColor(color);
	}

	public void addValueListener(StartStopListener listener) {
		valueField.addWatcher(listener);
	}

	public void removeValueListener(StartStopListener listener) {
		valueField.removeWatcher(listener);
	}

	final void onComponentAction(String componentId) {
		// Copies the color from whichever control raised the action to the other; ids are compared
		// ignoring case, and any other id changes nothing.
		if (componentId.equalsIgnoreCase("COLOR_EDITOR_ID")) {
			colorChooser.setColor(colorEditor.getColor());
		}
		else if (componentId.equalsIgnoreCase("COLOR_CHOOSER_ID")) {
			colorEditor.setColor(colorChooser.getColor());
		}
	}

	public Security getSecurity() {
		// Null when the symbol field is null, otherwise whatever the field reports.
		return valueField == null ? null : valueField.getSecurity();
	}

	/**
	 * Document of the symbol field's text box, or null when the field or its text box is missing,
	 * in which case the add and remove methods below do nothing.
	 */
	private Document getTextDocument() {
		if (valueField == null) {
			return null;
		}

		JTextField theControl = valueField.getTextField();
		if (theControl == null) {
			return null;
		}

		return theControl.getDocument();
	}

	public void addDocumentListener(final ForwardCurveDocumentListener listener) {
		Document theDocument = getTextDocument();
		if (theDocument != null) {
			theDocument.addDocumentListener(listener);
		}
	}

	public void removeDocumentListener(final ForwardCurveDocumentListener listener) {
		Document theDocument = getTextDocument();
		if (theDocument != null) {
			theDocument.removeDocumentListener(listener);
		}
	}

	private void onEnabledChanged(final String id, final boolean enabled) {
		// Only events from the enable switch are handled; the editors are updated before the owner
		// is notified.
		if ("enable curve".equals(id) == true) {
			setEnabled(enabled);
			owner.onCurveToggled(enabled);
		}
	}


	@Override
	public void setEnabled(boolean enable) {
		// Only the editors and the two labels change; the enable switch is left untouched so the
		// curve can be switched back on.
		valueField.setEnabled(enable);
		colorEditor.setEnabled(enable);
		colorChooser.setEnabled(enable);
		thicknessEditor.setEnabled(enable);
		styleEditor.setEnabled(enable);
		rootLabel.setEnabled(enable);
		lineLabel.setEnabled(enable);
	}

	public void setCurveEnabled(final boolean enabled) {
		// Updates the switch and the editors together; the owner is not called from here.
		enableBox.setSelected(enabled);
		setEnabled(enabled);
	}

	public void setLineWidth(final int width) {
		// The value is passed on to the date-spec editor's setDays.
		styleEditor.setDays(width);
	}

	public void setLineStyle(DateTime style) {
		styleEditor.setDate(style);
	}

	public boolean isCurveEnabled() {
		// Reads the same switch that getCurve uses for the descriptor's enabled flag.
		return enableBox.isSelected();
	}
}
