package CVS.chart;

import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.cache.InstrumentRights;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JPanel;

/** Contract selector
 */
class ContractSelector
	extends JPanel {

	/** Enabled */
	private boolean enabled;

	/** Contract comboBox */
	private TextComboBox contractCombo;
	
	/** Use combo box */
	private boolean useComboBox;

	/** Field text */
	private ContractField contractField;

	/** Creates a new instance of ContractSelector */
	public ContractSelector() {
		// This always builds the combo-box variant.
		this(true);
	}
	
	/**
	 * @param use_combo_box - not used; the combo box is always used
	 */
	public ContractSelector(boolean use_combo_box) {
		// The argument is ignored and the combo box is always used.
		this(true,true);
	}

	/**
	 * @param use_combo_box - if true will use a TextComboBox instance for contract entry
	 * @param allow_combo_3_legs - not used
	 */
	public ContractSelector(boolean use_combo_box, boolean allow_combo_3_legs) {
		// Both editors are always built. Only the one picked here is added to the panel, and every
		// method dispatches on this flag.
		useComboBox   = use_combo_box;
		enabled       = true;
		contractCombo = new TextComboBox("combo");
		contractField = new ContractField("Contract Field");
		contractField.setFilter(new InstrumentRights());
		layoutComponents();
	}

	/**
	 * Returns the selected contract
	 * @return the selected contract
	 */
	public Contract getContract() {
		Contract selectedContract = null;
		ContractFactory instrFactory = ContractFactory.getInstance();
		// In combo mode the selected text is resolved through ContractFactory. The result is null
		// when nothing is selected.
		if (useComboBox) {
			Object selectedObj = contractCombo.getSelectedItem();
			if (selectedObj != null) {
				selectedContract = instrFactory.findContract(selectedObj.toString());
			}
		} else {
			selectedContract = contractField.getContract();
		}
		return selectedContract;
	}

	/**
	 * @param contract contract to be set
	 */
	public void setContract(Contract contract) {
		// In combo mode contract must be non-null, since its string form is selected.
		if (useComboBox)
			contractCombo.setSelectedItem(contract.toString());
		else
			contractField.setContract(contract);
	}

	/**
	 * @return name of the contract
	 */
	public String getContractName() {
		if (useComboBox) {
			Object objSelected = contractCombo.getSelectedItem();
			if (objSelected != null) {
				return objSelected.toString();
			} else {
				return null;
			}
		} else {
			// This throws if the field holds no contract.
			String ret = contractField.getContract().toString();
			return ret;
		}
	}

	/**
	 * Sets name of the contract
	 * @param contractName name of the contract
	 */
	public void setContractName(String contractName) {
		if (useComboBox) {
			// An existing item whose text matches is selected, so the list's own object is used.
			// Otherwise the raw name is placed in the editable combo.
			int noOfItems = contractCombo.getItemCount();
			Object next;
			for (int k=0; k<noOfItems; k++) {
				next = contractCombo.getItemAt(k);
				if (next.toString().equals(contractName)) {
					contractCombo.setSelectedItem(next);
					return;
				}
			}
			contractCombo.setSelectedItem(contractName);
		} else {
			contractField.setContract( ContractField.findContract(contractName) );
		}
	}

	/** Set enabled state.
	 * @param forWhat true or false
	 */
	@Override
	public void setEnabled(boolean forWhat) {
		// The flag is kept here and returned by isEnabled, independent of the panel's own state.
		enabled = forWhat;
		contractCombo.setEnabled(forWhat);
		contractField.setEnabled(forWhat);
	}

	/** Get enabled state.
	 * @return true or false
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/** Layout components.
	 */
	private void layoutComponents() {
		setLayout(new BorderLayout());
		// The combo is editable, so names missing from the recent list can be typed. Recent
		// symbols are loaded even in field mode.
		contractCombo.setEditable(true);
		// recent symbols
		Enumeration e = RecentSymbols.getInstance().getRecent();
		String symbol;
		while (e.hasMoreElements()) {
			symbol = (String) e.nextElement();
			contractCombo.addItem(symbol);
		}
		if (useComboBox) {
			add(contractCombo, BorderLayout.CENTER);
		} else {
			add(contractField, BorderLayout.EAST);
		}
	}
	
	public void addActionListener(StringActionListener listener) {
		// Listeners are attached only to the contract field, not to the combo box.
		contractField.addActionListener(listener);

	}

	// FOCUS


	@Override
	public boolean isFocusable() {
		// The focus methods delegate to the active editor, so focus goes to it rather than to the
		// panel.
		if (useComboBox) {
			return contractCombo.isFocusable();
		} else {
			return contractField.isFocusable();
		}
	}

	@Override
	public void requestFocus() {
		if (useComboBox) {
			contractCombo.requestFocus();
		} else {
			contractField.requestFocus();
		}
	}

	@Override
	public boolean hasFocus() {
		if (useComboBox) {
			return contractCombo.hasFocus();
		} else {
			return contractField.hasFocus();
		}
	}

	@Override
	public boolean isFocusOwner() {
		if (useComboBox) {
			return contractCombo.isFocusOwner();
		} else {
			return contractField.isFocusOwner();
		}
	}

	@Override
	public boolean requestFocusInWindow() {
		if (useComboBox) {
			return contractCombo.requestFocusInWindow();
		} else {
			return contractField.requestFocusInWindow();
		}
	}

	@Override
	public boolean requestFocus(boolean temporary) {
		if (useComboBox) {
			return contractCombo.requestFocus(temporary);
		} else {
			return contractField.requestFocus(temporary);
		}
	}
	
}
