/*
 * Builds one leg row of a multi-leg order: a BUY/SELL side box, a quantity editor, a contract
 * field filtered by InstrumentRights, and a price editor stepped by a PriceStepper that uses this
 * panel as its PriceSource. Quantity and price actions, contract actions, contract focus loss,
 * onStart and putObject all end in LegPanelObservable.notifyObservers, which sets the changed flag
 * and informs the observer passed to the constructor. When a non-null contract is present,
 * contractModified gives the price editor that contract's symbol and tick size and keeps the
 * current value. release detaches the listeners and observers before the superclass release.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.order.Side;
import CVS.order.session.UnderlyingPriceEditor;
import CVS.orderentry5.LegConfig;
import CVS.priceselector.PriceSource;
import CVS.priceselector.PriceStepper;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;

class LegPanel extends ComponentPanel implements StringActionListener, ValueListener, StartStopListener,
		PriceSource, FocusListener {
	/**
	 * Change hub for this row; it always calls setChanged before notifying, so every call reaches
	 * the registered observer even when no value differs.
	 */
	private LegPanelObservable observable;
	private TextComboBox sideBox;
	private IntegerEditor qtyField;
	private ContractField contractField;
	private UnderlyingPriceEditor priceField;
	/**
	 * Steps priceField, and reads this panel as its PriceSource, whose getQuote returns the
	 * selected contract.
	 */
	private PriceStepper priceController;

	public LegPanel(Observer observer) {
		// The observable is created and the observer is attached before the child components, so
		// events raised while they are built can already be delivered.
		observable = new LegPanelObservable(this);
		observable.addObserver(observer);
		try {
			initFields();
			initLayout();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "LegPanel.LegPanel() - ");
		}
		// Repeats the font setup now that the children exist; the same call made from the
		// superclass constructor returned early on the null sideBox.
		setFont(getFont());
	}

	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		// Each child has its listeners removed before it is released, and the observers are
		// deleted last, so no later event calls back into this panel or its observer.
		try {
			sideBox.removeComboListener(this);
			sideBox.dispose();
			priceController.release();
			qtyField.removeListener(this);
			qtyField.release();
			priceField.release();
			contractField.removeActionListener(this);
			contractField.removeSelectionListener(this);
			contractField.removeFocusListener(this);
			contractField.release();
			observable.deleteObservers();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"LegPanel.release() - ");
		}
		super.release();
	}

	private void initFields() {
		// The names given to the components here ("qty", "contract", "price") are the action
		// strings that actionPerformed switches on; "side" has no case there, so a side change
		// notifies no one.
		sideBox = new TextComboBox("side");
		sideBox.addItem(Side.BUY);
		sideBox.addItem(Side.SELL);
		sideBox.addComboListener(this);
		// The quantity editor is built with the arguments 1, 1 and Integer.MAX_VALUE.
		qtyField = new IntegerEditor("qty", 1, 1, Integer.MAX_VALUE);
		qtyField.addListener(this);
		contractField = new ContractField("contract");
		contractField.setFilter(new InstrumentRights());
		contractField.addActionListener(this);
		contractField.addSelectionListener(this);
		contractField.addFocusListener(this);
		priceField = new UnderlyingPriceEditor("price");
		priceField.addListener(this);
		priceController = new PriceStepper(this, priceField);
		priceController.setEnabled(true);
	}

	private void initLayout() {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		add(sideBox);
		add(Box.createHorizontalStrut(5));
		add(qtyField);
		add(Box.createHorizontalStrut(5));
		add(contractField);
		add(Box.createHorizontalStrut(5));
		add(priceField);
		add(Box.createHorizontalStrut(5));
	}

	public Side getSide() {
		// The cast holds because initFields adds only Side values to this box.
		return ((Side) sideBox.getSelectedItem());
	}

	public Contract getContract() {
		return (contractField.getContract());
	}

	public void setSide(Side side) {
		sideBox.setSelectedItem(side);
	}

	public int getQty() {
		return (qtyField.getValue());
	}

	public void setQty(int qty) {
		qtyField.setValue(qty);
	}

	public double getPrice() {
		return (priceField.getValue());
	}

	public void setPrice(double price) {
		priceField.setValue(price);
	}

	public void setContract(Contract contract) {
		contractField.setContract(contract);
	}

	@Override
	public void actionPerformed(String action) {
		try {
			// Dispatches on the name of the child that fired; any string without a case, such as
			// "side", is ignored.
			switch (action) {
			case "contract":
				contractActionPerformed();
				break;
			case "qty":
				observable.notifyObservers();
				break;
			case "price":
				observable.notifyObservers();
				break;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"LegPanel.actionPerformed() - ");
		}
	}

	private void contractActionPerformed() {
		try {
			// Only a non-null contract reconfigures the price editor, but observers are notified
			// in both cases, so they also see a cleared contract.
			if (contractField.getContract() != null) {
				contractModified();
			}
			observable.notifyObservers();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"LegPanel.contractActionPerformed() - ");
		}
	}

	// Adapts the price editor's format and tick size to the selected contract.
	private void contractModified() {
		try {
			Contract contract = contractField.getContract();
			if (contract != null) {
				priceField.setContract(contract);
				// Passing the current value back with the new symbol and tick size makes the price
				// editor show that same value in the new contract's format.
				char priceSymbol = contract.getPriceSymbol();
				double tickSize = contract.getTickSize();
				double value = priceField.getValue();
				priceField.setPriceAndValue(priceSymbol, tickSize, value);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"LegPanel.contractModified() - ");
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStart() {
		// A start event re-runs the contract handling, which refreshes the price format and
		// notifies the observer.
		contractActionPerformed();
	}

	public boolean isPriceEnabled() {
		return (priceField.isEnabled());
	}

	public void setPriceEnabled(boolean enabled) {
		priceField.setEnabled(enabled);
	}

	public void setLegValues(LegConfig leg) {
		try {
			// The contract is set first and contractModified is called directly, so the price
			// editor has the contract's symbol and tick size before setPrice is applied; the side
			// comes from leg.getContract().
			setContract(leg.getInstrument());
			contractModified();
			setPrice(leg.getPrice());
			setQty(leg.getQuantity());
			setSide(leg.getContract());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"LegPanel.setLegValues() - ");
		}
	}

	@Override
	public void focusGained(FocusEvent evt) {
	}

	@Override
	public void focusLost(FocusEvent evt) {
		// Only the contract field registers this focus listener, so leaving it is handled like a
		// contract action.
		contractActionPerformed();
	}

	@Override
	public Font getFont() {
		// Always returns the plain default font, whatever was set; setFont therefore gives the
		// children this font rather than its argument.
		return (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Called by the superclass constructor before the fields exist.
		if (sideBox == null) {
			return;
		}
		try {
			sideBox.setFont(getFont());
			qtyField.setFont(getFont());
			qtyField.getFieldComponent().setFont(getFont());
			priceField.setFont(getFont());
			priceField.getField().setFont(getFont());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "LegPanel.setFont() - ");
		}
	}

	@Override
	public void putObject(String key, Object value) {
		if (observable != null) {
			// The key and the value are ignored; any put only notifies, and the null check skips
			// the notification while the observable does not yet exist.
			observable.notifyObservers();
		}
	}

	@Override
	public void putString(String key, String value) {
	}

	@Override
	public void putBoolean(String key, boolean value) {
	}

	@Override
	public Contract getQuote() {
		// The quote for the price stepper is the leg's selected contract, which may be null.
		return getContract();
	}
}
