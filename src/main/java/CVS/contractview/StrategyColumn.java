/*
 * Fixed columns of the strategy quote table. Each constant pairs a column index with its header
 * text, and fromIndex maps a table column number back to its constant.
 */
package CVS.contractview;

import CVS.i18n.Messages;

enum StrategyColumn {
	/**
	 * Only this header comes from the message bundle; the others are fixed English text.
	 */
	CONTRACT(0, Messages.getMessage("General", "Contract")),
	LAST(1, "Last"),
	NET_CHANGE(2, "Net Change"),
	BID_SIZE(3, "Bid Size"),
	BID_PRICE(4, "Bid Price"),
	ASK_PRICE(5, "Ask Price"),
	ASK_SIZE(6, "Ask Size"),
	HIGH(7, "High"),
	LOW(8, "Low"),
	VOLUME(9, "Volume");

	private int index;
	private String label;

	StrategyColumn (int theIndex, String theLabel) {
		index = theIndex;
		label = theLabel;
	}

	public int getIndex () {
		return index;
	}
	
	@Override
	public String toString () {
		return label;
	}
	
	static StrategyColumn fromIndex (int theIndex)
	{
		StrategyColumn[] items = values();

		for (int i=0;i<items.length;i++)
		{
			StrategyColumn column = items[i];

			if (column.getIndex()==theIndex)
			{
				return column;
			}
		}

		// Indexes with no column, such as 10 or -1, give null.
		return null;
	}
}
