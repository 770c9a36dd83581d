/*
 * Swing panel that collects one expected strategy: a contract chosen in the strategy_id field, a
 * buy or sell side, a quantity and a price. Choosing a contract, or leaving the contract field
 * with one set, copies that contract's price symbol and tick size into the price editor and keeps
 * the price already typed. The owner fills the inputs through the setters and reads them through
 * the getters once isInputValid is true. The listener passed to the constructor receives only the
 * autocomplete button's events, and setAutocompleteEnabled turns that button on.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.cache.InstrumentRights;
import CVS.order.session.UnderlyingPriceEditor;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.Strategy;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class StrategyPanel extends ComponentPanel implements StringActionListener, FocusListener {
	
	/**
	 * Contract chooser limited by an InstrumentRights filter. Its key "strategy_id" is the one
	 * actionPerformed matches, so renaming it would stop the price sync.
	 */
	private ContractField strategyId = new ContractField("strategy_id");
	private IntegerEditor quantityField;
	private TextComboBox sideField;
	private UnderlyingPriceEditor priceField;
	
	private ComponentButton autocompleteField;
	
	/**
	 * The panel listens to the contract field itself. Layout failures are reported rather than
	 * thrown, so the constructor can return a partly built panel.
	 */
	StrategyPanel(StringActionListener eventListener) {
		strategyId.setFilter(new InstrumentRights());
		strategyId.addActionListener(this);
		strategyId.addFocusListener(this);
		
		this.autocompleteField = new ComponentButton("autocomplete_id");
		this.autocompleteField.addFireListener(eventListener);
		this.autocompleteField.setText("Autocomplete");
		// Stays disabled until the owner calls setAutocompleteEnabled(true).
		this.autocompleteField.setEnabled(false);
		
		try {
			this.buildLayout();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "StrategyPanel.StrategyPanel() - ");
		}
	}
	
	@Override
	public void cleanup() {
		if (this.canClose()) return;
		try {
			this.strategyId.removeActionListener(this);
			this.strategyId.removeFocusListener(this);
			this.strategyId.cleanup();
			
			this.priceField.cleanup();
			this.quantityField.cleanup();
			
			this.sideField.dispose();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "StrategyPanel.release() - ");
		}
		super.cleanup();
	}
	
	/**
	 * Row 0 holds the title and the autocomplete button across four columns. Row 1 holds side,
	 * quantity, contract and price, in that order, in RELATIVE columns. Only the contract field
	 * has horizontal weight, so it takes up any extra width.
	 */
	private void buildLayout() {
		this.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridwidth = 4;
		c.insets = new Insets(0, 5, 5, 0);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(createStrategyRow(), c);
		
		// Resets the weight and span left from row 0; without this every row 1 cell would span
		// four columns and stretch.
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 1;
		c.insets = new Insets(0, 5, 0, 0);
		this.add(this.createSideField(), c);
		this.add(this.createQuantityField(), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		this.add(strategyId, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		this.add(this.createPriceField(), c);
	}
	
	private Component createStrategyRow() {
		JLabel titleField = new JLabel("Expected Strategy");
		// getFont is overridden to return the default plain font, so the label gets that font
		// whatever setFont was given.
		titleField.setFont(this.getFont());
		
		JPanel rowContent = new JPanel();
		rowContent.setLayout(new BoxLayout(rowContent, BoxLayout.LINE_AXIS));
		rowContent.add(titleField);
		// The glue pushes the autocomplete button to the right edge of the row.
		rowContent.add(Box.createHorizontalGlue());
		rowContent.add(this.autocompleteField);
		
		return rowContent;
	}
	
	/**
	 * Does nothing while no contract is chosen. Otherwise it binds the editor to the contract,
	 * then sets the contract's price symbol and tick size again and passes back the editor's
	 * current value, so the entered price survives the change.
	 */
	private void syncPriceFromStrategy() {
		Contract contract = this.strategyId.getContract();
		if (contract != null) {
			priceField.setContract(contract);
			
			char priceSymbol = contract.getPriceSymbol();
			double tickSize = contract.getTickSize();
			double price = this.priceField.getValue();
			this.priceField.setPriceAndValue(priceSymbol, tickSize, price);
		}
	}
	
	private Component createPriceField() {
		this.priceField = new UnderlyingPriceEditor("strategy_price");
		return this.priceField;
	}
	
	private Component createQuantityField() {
		this.quantityField = new IntegerEditor("strategy_qty", 1, 1, Integer.MAX_VALUE);
		return this.quantityField;
	}
	
	private Component createSideField() {
		this.sideField = new TextComboBox("side");
		this.sideField.addItem(Side.BUY);
		this.sideField.addItem(Side.SELL);
		return this.sideField;
	}
	
	public Contract getStrategy() {
		return strategyId.getContract();
	}
	
	/**
	 * Needs a chosen contract and a price that is not NaN; side and quantity are not checked here.
	 */
	public boolean isInputValid() {
		if (this.strategyId.getContract() == null) return false;
		if (Double.isNaN(this.priceField.getValue())) return false;
		
		return true;
	}
	
	public double getPrice() {
		return this.priceField.getValue();
	}
	
	public int getQuantity() {
		return this.quantityField.getValue();
	}
	
	public Side getSide() {
		// The cast holds because only Side.BUY and Side.SELL are added to the combo box.
		return (Side)this.sideField.getSelectedItem();
	}
	
	@Override
	public void actionPerformed(String key) {
		// Only the contract field's key is handled; any other key is ignored.
		switch (key) {
			case "strategy_id":
				this.syncPriceFromStrategy();
				break;
		}
	}

	public void setStrategy(Strategy s) {
		this.strategyId.setContract(s);
		// Syncs explicitly, so the price editor matches the new strategy whether or not
		// setContract fires an action event.
		this.syncPriceFromStrategy();
	}
	
	public void setPrice(double price) {
		this.priceField.setValue(price);
	}
	
	public void setSide(Side side) {
		this.sideField.setSelectedItem(side);
	}
	
	public void setQuantity(int quantity) {
		this.quantityField.setValue(quantity);
	}
	
	@Override
	public Font getFont() {
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		// setFont can be called before buildLayout has created the fields; sideField is null until
		// then, so only the panel itself gets the font.
		if (sideField == null) return;
		
		try {
			this.sideField.setFont(font);
			this.quantityField.setFont(font);
			this.quantityField.getFieldComponent().setFont(font);
			
			this.priceField.setFont(font);
			this.priceField.getField().setFont(font);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "StrategyPanel.setFont() - ");
		}
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		// Syncs the price editor with the chosen contract when the contract field loses focus;
		// syncPriceFromStrategy repeats this null check itself.
		if (strategyId.getContract() != null) syncPriceFromStrategy();
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	public void setAutocompleteEnabled(boolean b) {
		autocompleteField.setEnabled(b);
	}
	
}
