package CVS.timesales;

import CVS.cache.BorderLayoutStyle;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;

/**
 * Contract field that reports whether it has been
 * modified since last data recorded
 *
 */
class ValueInputField extends ContractField {
	
	boolean dirty;
	private ValueKeyListener keyHandler;
	private FocusDirtyListener focusHandler2;

	public ValueInputField(String label) {
		super(label);
		
		setLayout(new BorderLayoutStyle());
		/**
		 * dirty is false if it has been explicitly cleared or this field was never used
		 */
		dirty = false;
		
		// Key releases set dirty and focus gains clear it; the handlers are kept in fields so
		// dispose can remove these same instances.
		keyHandler = new ValueKeyListener(this);
		addKeyListener(keyHandler);
		
		focusHandler2 = new FocusDirtyListener(this);
		addFocusListener(focusHandler2);
	}

	@Override
	public void dispose() {
		// detach own listeners before releasing the field
		removeKeyListener(keyHandler);
		removeFocusListener(focusHandler2);
		super.dispose();
	}
	
	@Override
	public Contract getContract() {
		
		// Reads and writes both pass through simplifyFormula, so callers only see the simplified
		// contract.
		Contract c = super.getContract();
		ContractFactory f = ContractFactory.getInstance();
		return f.simplifyFormula(c);
	}
	
	@Override
	public void setContract(Contract contract) {
		ContractFactory f = ContractFactory.getInstance();
		Contract simpleContract = f.simplifyFormula(contract);
		super.setContract(simpleContract);
	}
	
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The contract named by the text, simplified as getContract does; null when none matches.
	 */
	static Contract parseContract(String text) {
		Contract c = findContract(text);
		return (c == null) ? null : ContractFactory.getInstance().simplifyFormula(c);
	}
}
