/*
 * Tracks one contract with a side and level for the ladder. It is set once by initialize and then
 * updated by updateSide and contractChanged, which act only after ready is set.
 */
package CVS.ladder.view2;

import java.util.Objects;

import CVS.contract.Contract;

/**
 * This class holds the contract, side and level tracked by the ladder.
 */
class ContractTracker 
{
	private Contract contract;
	private boolean buySide;
	private int level;
	boolean ready;

	/**
	 * Constructor.
	 */
	ContractTracker(PriceLadderPane ladder) {
		super();

		Objects.requireNonNull(ladder);

		this.contract = null;
		this.buySide = false;
		this.level = -1;
		this.ready = false;
	}

	/**
	 * Returns unchanged when a contract is already set, the value is null or rows is not positive;
	 * only success sets ready.
	 */
	final void initialize(Contract value, boolean side, int level, int rows)
	{
		if (this.contract != null || value == null || rows <= 0)
		{
			return;
		}

		this.contract = value;
		this.buySide = side;
		this.level = level;
	
		this.ready = true;	
	}
	
	final void updateSide(boolean side, int price) 
	{
		if (!this.ready) 
		{
			return;
		}

		boolean updated = false;
		if ((side ^ this.buySide)) 
		{
			this.buySide = side;
			updated = true;
		}

		if (price != this.level) 
		{
			this.level = price;
			if (!updated){ 
				updated = true;
			}
		}		
	}
	
	final boolean contractChanged(Contract value) 
	{
		if (!this.ready) 
		{
			return false;
		}

		// Once ready, the stored contract is non-null, so a null value returns true without
		// storing; an unequal value replaces it and returns true.
		if (value == null && this.contract == null) 
		{
			return false;
		}
		else if (value != null && this.contract != null) 
		{
			if (value.equals(this.contract)) 
			{
				return false;
			}
			else 
			{
				this.contract = value;
				return true;
			}
		}	
		else 
		{
			return true;
		}
	}
}
