package CVS.order.entry4;

import CVS.i18n.Messages;

/**
 * This panel allows the user to specify an offset in ticks that can be applied
 * to the price on a bid or ask side.
 */
class SideOffsetPanel extends OffsetSpinnerPanel
{
	private PriceSide side;

	/**
	 * Creates a new spinner editor panel.
	 * 
	 * @param name a short name that identifies this component
	 * @param side the price side that will be affected
	 * @param value the value to assign to the editor
	 */
	public SideOffsetPanel(String name, PriceSide side, int value)
	{
		super(name, "", value);

		// make sure the current values are cleared when the editor is disabled
		setClearOnDisable(true);

		this.side = side;
		// This repeats the store after side is set, so a bid value is kept negated. Inside the
		// super constructor side is still null, so the raw value is stored there.
		setValue(value);

		if (side == PriceSide.ASK_PRICE)
			setLabelText(Messages.getMessage("OrderEntry", "id_offset_ask"));
		else
			setLabelText(Messages.getMessage("OrderEntry", "id_offset_bid"));
	}

	/**
	 * Assigns the given value to the editor. On the bid side the value stored
	 * in the editor is negated.
	 * 
	 * @param value the offset in ticks
	 */
	@Override
	public void setValue(int value)
	{
		if (side == PriceSide.BID_PRICE)
			super.setValue(-value);
		else
			super.setValue(value);
	}

	/**
	 * Returns the current value assigned to the editor. The value takes into account
	 * the current price side (bid or ask). 
	 * 
	 * @return the offset in ticks
	 */
	@Override
	public int getValue()
	{
		// return the negated value if this is a bid/buy order
		if (side == PriceSide.BID_PRICE)
			return -super.getValue();
		else
			return super.getValue();
	}

	/**
	 * Set the order side. When the side changes, the value stored in the editor
	 * is negated.
	 * 
	 * @param side the desired price side
	 */
	public void setSide(PriceSide side)
	{
		// Without this early return, calling again with the same side would flip the stored sign
		// once more.
		if (this.side == side)
			return;

		this.side = side;
		// This negates the raw stored value and bypasses the overridden setValue. getValue then
		// returns the same offset as before the side change.
		super.setValue(-super.getValue());

		if (side == PriceSide.ASK_PRICE)
			setLabelText(Messages.getMessage("OrderEntry", "id_offset_ask"));
		else
			setLabelText(Messages.getMessage("OrderEntry", "id_offset_bid"));
	}
}
