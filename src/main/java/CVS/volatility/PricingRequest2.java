package CVS.volatility;

import CVS.contract.ContractDetails;
import CVS.order.Side;

/**
 * Represents a request for pricing an option contract by
 * {@link PricingEngine}.
 *
 * <ul>
 *   <li><b>gridSize</b>: the number of ticks on each side of the
 *       underlying's current price; the result holds
 *       <code>2N + 1</code> grid positions.</li>
 *   <li><b>side</b>: the trading side determining which bid or ask
 *       price is resolved for the option and underlying.</li>
 *   <li><b>quantity</b>: the number of units of the option.</li>
 *   <li><b>option</b>: the {@link ContractDetails} to price.</li>
 *   <li><b>bump</b>: a {@link VolatilityValue} added to and subtracted
 *       from the volatility for the UPWARD and DOWNWARD legs.</li>
 *   <li><b>barrier</b>: the {@link TrendDirection} leg to compute; when
 *       <code>null</code>, all legs are computed.</li>
 * </ul>
 *
 * @see PricingEngine
 * @see PriceSide
 * @see TestOptions
 */
public class PricingRequest2 {

	/** The number of ticks for which values are computed. */
	private int gridSize;

	/** Represents the trading side of the option position, BUY or SELL. */
	private Side side;

	/** Represents the number of units of the option. */
	private int quantity;

	/** The contract to price. */
	private ContractDetails option;

	/** An {@link VolatilityValue} to be added to or subtracted from estimated volatility. */
	private VolatilityValue bump;

	/** The leg to compute, or <code>null</code> for all legs. */
	private TrendDirection barrier;

	/**
	 * Constructor.
	 * 
	 * @param gridSize
	 *            The number of ticks for which values are computed.
	 * @param side
	 *            Represents the trading side of the option position, BUY or SELL.
	 * @param quantity
	 *            Represents the number of units of the option.
	 * @param option
	 *            The contract to price.
	 * @param bump
	 *            An {@link VolatilityValue} to be added to or subtracted
	 *            from estimated volatility.
	 * @param barrier
	 *            The leg to compute, or <code>null</code> for all legs.
	 */
	public PricingRequest2(int gridSize, Side side, int quantity,
			ContractDetails option, VolatilityValue bump, TrendDirection barrier) {

		// Not checked: a negative grid size makes PricingResult clamp its columns at 0, e.g. -3
		// gives 2 times -3 plus 1, which is -5, so 0 columns.
		this.gridSize = gridSize;
		// The side picks both the option price field and the underlying column; with a null side
		// the underlying column follows the SELL branch.
		this.side = side;
		this.quantity = quantity;
		this.option = option;
		// Must be non-null whenever a volatility is found, since compute reads it without a check;
		// its value is in hundredths.
		this.bump = bump;
		// Null fills all three rows of the result; NONE, UPWARD or DOWNWARD fills only that row.
		this.barrier = barrier;
	}

	/**
	 * Returns the number of ticks for which values are computed.
	 */
	public int getGridSize() {
		return gridSize;
	}

	/**
	 * Gets the trading side of the option position, BUY or SELL.
	 */
	public Side getSide() {
		return side;
	}

	/**
	 * Returns the contract to price. 
	 */
	public ContractDetails getOption() {
		return option;
	}

	/**
	 * Returns the {@link VolatilityValue} to be added to or subtracted from estimated volatility. 
	 */
	public VolatilityValue getBump() {
		return bump;
	}

	/**
	 * Returns the leg to compute: NONE, UPWARD, DOWNWARD, or <code>null</code> for all.
	 */
	public TrendDirection getBarrier() {
		return barrier;
	}

	/**
	 * Returns a string representation of this object.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();

		builder.append("params[");
		// quantity has no getter, so this is its only use; the grid size is not part of the
		// string.
		builder.append(side);
		builder.append(", ");
		builder.append(quantity);
		builder.append(", ");
		builder.append(option);
		builder.append(", ");
		builder.append(bump);
		builder.append(", ");
		builder.append(barrier);
		builder.append(']');
		return builder.toString();
	}
}
