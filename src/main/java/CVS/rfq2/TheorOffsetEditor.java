/*
 * Compound editor that pairs an integer spinner with a price-unit combo box; together they give an
 * offset amount and unit. Both controls report through one OffsetEditorListener, which calls
 * onEditorChanged. That method compares the controls against the cached amount and unit, and
 * notifies every registered OffsetChangeListener only when either differs. The getters and setters
 * go straight to the controls, so they can differ from the cached pair until onEditorChanged next
 * runs.
 */
package CVS.rfq2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.collections.ObjectList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

class TheorOffsetEditor extends ComponentPanel {

	/**
	 * Registered OffsetChangeListeners, notified in the order added; removal is by identity.
	 */
	private ObjectList spinner;
	private OffsetEditorListener listener;
	/**
	 * Last amount and unit announced, kept only so onEditorChanged can drop repeated
	 * notifications.
	 */
	private int spinValue;
	private PriceUnit mode;
	private IntegerEditor spinnerField;
	private TextComboBox modeCombo;

	public TheorOffsetEditor() {
		super();

		Font baseFont = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fontMetrics = FallbackFont.getMetrics(baseFont);

		// Spinner width is five W widths plus 15, with a minimum of 65: a W width of 8 gives 55,
		// raised to 65, while 12 gives 75. Edit height is the font height plus 6, with a minimum
		// of 20.
		int iSpinnerWidth = Math.max(fontMetrics.charWidth('W') * 5 + 15, 65);
		int iEditHeight = Math.max(fontMetrics.getHeight() + 6, 20);

		PriceUnit units[] = PriceUnit.values();

		this.spinnerField = new IntegerEditor("", 1, 1, 100);
		this.spinnerField.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
		this.spinnerField.setFont(baseFont);		
		this.spinnerField.setFieldSize(iSpinnerWidth, iEditHeight);

		int iWidth = 0;
		// The combo width fits the widest unit name plus 25 px; for example, names 40 and 55 px
		// wide give 80.
		for (int k = 0; k < units.length; k++) {
			iWidth = Math.max(iWidth, fontMetrics
					.stringWidth(units[k].toString()) + 25);
		}

		this.modeCombo = new TextComboBox("");
		this.modeCombo.setFont(baseFont);
		this.modeCombo.setModel(new DefaultComboBoxModel<PriceUnit>(units));
		this.modeCombo.applySize(iWidth, iEditHeight);
		this.modeCombo.setMaximumSize(new Dimension(iWidth, iEditHeight));

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(this.spinnerField);
		this.add(this.modeCombo);

		this.spinner = new ObjectList(1);
		this.listener = new OffsetEditorListener(this);
		this.spinnerField.addListener(this.listener);
		// One listener object serves both controls; the cast selects its ValueListener role for
		// the combo.
		this.modeCombo.addComboListener((ValueListener) this.listener);

		// Seeds the cache from the controls' starting state, so the first onEditorChanged fires
		// only on a real change.
		this.spinValue = this.spinnerField.getValue();
		this.mode = (PriceUnit) this.modeCombo.getSelectedItem();
	}

	/**
	 * Unhooks the shared listener from both controls before releasing the listener list.
	 */
	@Override
	public void destroy() {

		if (this.canClose())
			return;

		this.spinnerField.removeListener(this.listener);
		this.modeCombo.removeComboListener((ValueListener) this.listener);
		this.listener = null;
		this.spinner.release();

		super.destroy();
	}

	public int getSpinValue() {
		return this.spinnerField.getValue();
	}

	/**
	 * Sets the control only. Listeners hear of it only if the control's own callback reaches
	 * onEditorChanged.
	 */
	public void setSpinValue(int value) {
		this.spinnerField.setValue(value);
	}

	public PriceUnit getMode() {
		return (PriceUnit) this.modeCombo.getSelectedItem();
	}

	public void setMode(PriceUnit unit) {
		this.modeCombo.setSelectedItem(unit);
	}

	/**
	 * Invoked from listener.
	 */
	final void onEditorChanged() {
		int spinValue = this.spinnerField.getValue();
		PriceUnit mode = (PriceUnit) this.modeCombo.getSelectedItem();

		// Dropped when neither value changed, for example when a combo event reselects the current
		// unit.
		if (this.spinValue == spinValue && this.mode == mode)
			return;

		this.spinValue = spinValue;
		this.mode = mode;

		this.fireChanged();
	}

	public void addListener(OffsetChangeListener l) {
		this.spinner.add(l);
	}

	public void removeListener(OffsetChangeListener l) {
		this.spinner.removeIdentity(l);
	}

	/**
	 * Each listener receives the cached pair that was just stored.
	 */
	private void fireChanged() {
		for (int k = 0; k < this.spinner.size(); k++)
			((OffsetChangeListener) this.spinner.get(k)).onValueChanged(
					this.spinValue, this.mode);
	}
}
