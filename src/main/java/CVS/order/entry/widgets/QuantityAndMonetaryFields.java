/*
 * Pairs an order quantity editor with a monetary amount, with two grouped radio buttons choosing
 * which one is editable. A single FieldChangeListener receives edits: quantity changes notify
 * listeners, monetary edits divide the amount by the exchange rate to set a new quantity, and
 * radio toggles enable only the selected editor. setExchangeRate pushes quantity × rate into the
 * monetary field and label. Non-buy sides get no radios, and a read-only MonetaryValueLabel
 * replaces the editable field.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.CurrencyField;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Instrument2;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;

import java.awt.Font;

import javax.swing.JComponent;

class QuantityAndMonetaryFields extends LifecycleObject {

	private String name;
	private Side side;
	/**
	 * Stays NaN until setExchangeRate; while it is NaN or zero, monetary edits leave the quantity
	 * unchanged.
	 */
	private double monetaryRatio;
	private OrderEditorPanel quantityField;
	private RadioButton quantityRadio;
	private MonetaryValueLabel monetaryLabel;
	private CurrencyField monetaryField;
	private RadioButton monetaryRadio;
	private FieldChangeListener listener;
	/**
	 * Action listeners told of quantity changes, each receiving this object's name.
	 */
	private ObjectList listeners;

	public QuantityAndMonetaryFields(String name, Instrument2 instr,
									 Side side,
									 int minimumQty, int quantum, EntryMode mode) {
		super();
		this.name = name;
		this.side = side;
		this.monetaryRatio=Double.NaN;
		OrderMode placeOrReplaceMode = mode == EntryMode.PLACE_ORDER ? OrderMode.PLACE_ORDER : OrderMode.REPLACE_ORDER;
		// Built with the given minimum and quantum and an upper bound of Integer.MAX_VALUE, and
		// starts non-editable.
		quantityField = new OrderEditorPanel("Quantity Field", minimumQty, quantum,
				Integer.MAX_VALUE, quantum, instr, placeOrReplaceMode);
		quantityField.setEditable(false);
		CurrencyCode monetaryType = resolveMonetaryCurrency(instr);
		monetaryField = new CurrencyField("Monetary Field", monetaryType);
		monetaryLabel = new MonetaryValueLabel(instr);
		quantityRadio = new RadioButton("Quantity Radio", "");
		monetaryRadio = new RadioButton("Monetary Radio", "");
		RadioGroup radios = new RadioGroup();
		radios.addRadio(quantityRadio);
		radios.addRadio(monetaryRadio);
		// Quantity mode is the default, so updateEnabledState below enables the quantity editor
		// and disables the monetary one.
		quantityRadio.setSelected(true);
		this.listener = new FieldChangeListener(this);

		// The ids given to the widgets are the literals FieldChangeListener compares by reference.
		quantityField.addActionListener(listener);
		monetaryField.addListener(listener);
		quantityRadio.addActionListener(listener);
		monetaryRadio.addActionListener(listener);

		listeners = new ObjectList(1);
		// Must run after the radios exist and the default is selected.
		updateEnabledState();
	}


	@Override
	public void release() {
		// Later calls return at once once isReleased2 reports true.
		if (isReleased2()) {
			return;
		}
		listeners.release();
		// The shared listener is detached before the widgets are destroyed.
		quantityField.removeActionListener(listener);
		monetaryField.removeListener(listener);
		quantityRadio.removeActionListener(listener);
		monetaryRadio.removeActionListener(listener);
		monetaryLabel.destroy();
		monetaryField.destroy();
		quantityField.destroy();
		monetaryRadio.dispose();
		quantityRadio.dispose();
		super.release();
	}

	public void addActionListener(StringActionListener l) {
		listeners.add(l);
	}

	public void removeActionListener(StringActionListener l) {
		listeners.removeIdentity(l);
	}

	private void notifyListeners() {
		try {
			// A Throwable ends the whole loop, so later listeners miss that change.
			for (int i= 0; i< listeners.size(); i++) {
				((StringActionListener)listeners.get(i)).actionPerformed(name);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - EQT - quantity field - notify");
		}
	}

	public void addQuantityListener(StartStopListener l) {
		quantityField.addStartStopListener(l);
	}

	public void removeQuantityListener(StartStopListener l) {
		quantityField.removeStartStopListener(l);
	}

	public RadioButton getQuantityRadio() {
		// Returns null for any side other than BUY, so callers add radios only when buying.
		return side == Side.BUY ? quantityRadio : null;
	}

	public JComponent getQuantityComponent() {
		return quantityField;
	}

	public RadioButton getMonetaryRadio() {
		return side == Side.BUY ? monetaryRadio : null;
	}

	public JComponent getMonetaryComponent() {
		// BUY gets the editable field; other sides get the read-only label.
		return side == Side.BUY ? (JComponent) monetaryField : monetaryLabel;
	}

	public int getQuantity() {
		// Quantity is kept in the editor's row-height property; setQuantity, setExchangeRate and
		// recalculateQuantity use the same property.
		return quantityField.getRowHeight();
	}

	public void setQuantity(int qty) {
		quantityField.setRowHeight(qty);
	}

	public int getQuantityValue() {
		// Reads the indent property, which setQuantityMinimum sets to the minimum.
		return quantityField.getIndent();
	}

	public void setQuantityMinimum(int qty) {
		quantityField.setPadding(qty, Integer.MAX_VALUE);
		quantityField.setIndent(qty);
	}

	public void setFieldColumns(int columns) {
		quantityField.setFieldWidth(columns);
		monetaryField.setFixedHeight(columns);
		monetaryLabel.setFixedHeight(columns);
	}

	public int getQuantityLength() {
		return quantityField.getPreferredHeight();
	}

	public void setFieldSize(int length) {
		quantityField.setLabelWidth(length);
		monetaryField.setFixedWidth(length);
		monetaryLabel.setFixedWidth(length);
	}

	public int getQuantityDigits() {
		return quantityField.getPreferredWidth();
	}

	public void setFieldFont(Font font) {
		quantityField.setFont(font);
		monetaryField.setFont(font);
		monetaryLabel.setFont(font);
	}

	public void addQuantityValidator(String name, LogManager logger, String groupName) {
		quantityField.setValue(name, logger, groupName);
	}

	/**
	 * For example, quantity 100 at ratio 2.5 puts 250.0 in the field. The field is not overwritten
	 * while it has focus, so an amount being typed stays; the label is always updated.
	 */
	public void setExchangeRate(double ratio) {
		this.monetaryRatio = ratio;
		try {
			int quantity = quantityField.getRowHeight();
			if (!monetaryField.hasFocus()) {
				monetaryField.setAmount(ratio*quantity);
			}
			monetaryLabel.setValue(quantity, ratio);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - EQT - quantity fields - update");
		}
	}

	private CurrencyCode resolveMonetaryCurrency(Instrument2 instr) {
		CurrencyCode monetaryType=null;
		try {
			monetaryType = instr.getCurrency().getCurrency();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - EQT - quantity fields - monetary type");
		}
		return monetaryType;
	}

	final void onQuantityChanged() {
		notifyListeners();
	}

	final void recalculateQuantity() {
		try {
			if ( !Double.isNaN(monetaryRatio) && Double.compare(monetaryRatio, 0.0)!=0) {
				// For example, amount 1000 at ratio 3 gives 333.33, which rounds to 333; listeners
				// hear only of an actual change.
				int newQuantity = (int) Math.round(monetaryField.getAmount() / monetaryRatio);
				if (newQuantity != quantityField.getRowHeight()) {
					quantityField.setRowHeight(newQuantity);
					notifyListeners();
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - EQT - quantity fields - monetary changed");
		}
	}

	/**
	 * Each editor is enabled exactly when its radio is selected.
	 */
	final void updateEnabledState() {
		try {
			if (quantityRadio.isSelected()) {
				quantityField.setEnabled(true);
			} else {
				quantityField.setEnabled(false);
			}
			if (monetaryRadio.isSelected()) {
				monetaryField.setEnabled(true);
			} else {
				monetaryField.setEnabled(false);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - EQT - quantity fields - selection");
		}
	}
}
