package CVS.alarms;

import CVS.ComponentsV2.SortOrder3;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Orders alarm rows by up to three column keys. The keys must be the localized header texts from
 * Messages, because each column is matched against them.
 */
public class AlarmRowComparator implements ObjectComparator
{
	/** Sorting keys (names of the columns that are to be used for sorting */
	private String primaryKey = null;
	private String secondaryKey = null;
	private String tertiaryKey = null;

	/** Sorting orders */
	private SortOrder3 primarySort = SortOrder3.UNSORTED;
	private SortOrder3 secondarySort = SortOrder3.UNSORTED;
	private SortOrder3 tertiarySort = SortOrder3.UNSORTED;

	public AlarmRowComparator(String primaryKey, String secondaryKey,
			String tertiaryKey, SortOrder3 primarySort,
			SortOrder3 secondarySort, SortOrder3 tertiarySort)
	{
		this.primarySort = primarySort;
		this.secondarySort = secondarySort;
		this.tertiarySort = tertiarySort;
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		this.tertiaryKey = tertiaryKey;
	}

	/**
	 * With no primary key, every pair compares equal. The secondary key is consulted only on a
	 * primary tie when its order is not UNSORTED, and the tertiary key only on a secondary tie
	 * under the same rule. Any exception is reported and treated as equal.
	 */
	public int compareAlarms(EmailNotification o1, EmailNotification o2)
	{
		try
		{
			int comparison;

			if (primaryKey == null)
				return 0;

			comparison = compareByColumn(o1, o2, primaryKey, primarySort);

			// If primary sort strategy says they're equal and there is a
			// secondary sort order - sort according to it
			if (comparison == 0 && secondaryKey != null
					&& !secondarySort.equals(SortOrder3.UNSORTED))
			{
				comparison = compareByColumn(o1, o2, secondaryKey,
						secondarySort);

				// If there is a third sort key then perform the final
				// sort if needed
				if (comparison == 0 && tertiaryKey != null
						&& !tertiarySort.equals(SortOrder3.UNSORTED))
				{
					comparison = compareByColumn(o1, o2, tertiaryKey,
							tertiarySort);

					if (tertiarySort.equals(SortOrder3.DESCENDING))
						comparison *= -1;
				}
				else if (secondarySort.equals(SortOrder3.DESCENDING))
					comparison *= -1;
			}
			else if (primarySort.equals(SortOrder3.DESCENDING))
				comparison *= -1;

			// The sign has now been flipped for DESCENDING by the order of the key that produced
			// the result. A primary key that is UNSORTED is still compared but never flipped.
			return comparison;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(),
					"Exception in BT's sorting strategy");
		}
		return 0;
	}

	/**
	 * Does the comparison between two rows.
	 * 
	 * @param o1
	 *            The first row.
	 * @param o2
	 *            The second row.
	 * @param column
	 *            Is used to check which column of the table is being sorted
	 *            (some comparisons depend on the column).
	 * @param sortOrder
	 *            Is used to indicate the sort order (descending/ascending).
	 * @return 0 if the two elements are equal, a negative or positive value
	 *         otherwise.
	 */
	private int compareByColumn(EmailNotification o1, EmailNotification o2,
			String column, SortOrder3 sortOrder)
	{
		// Only the empty-versus-filled and mixed time-zone branches apply direction. That cancels
		// the caller's flip, so those rows stay in place in both orders.
		if (column == null)
			return 0;

		int direction = 1;

		// Change the sign if sorting is descending
		if (sortOrder.equals(SortOrder3.DESCENDING))
			direction = -1;

		/***************************************************************
		 * ENABLED COLUMN***********************************************
		 **************************************************************/

		if (column.equals(Messages.getMessage("TableHeaders", "id_enabled")))
		{
			// Enabled rows come first in ascending order. The box, mute and trigger-once columns
			// do the opposite and put true after false.
			if (o1.isEnabled() && !o2.isEnabled())
				return -1;
			else if (!o1.isEnabled() && o2.isEnabled())
				return 1;
			else
				return 0;
		}

		/***************************************************************
		 * CONTRACT COLUMN***********************************************
		 **************************************************************/

		if (column.equals(Messages.getMessage("TableHeaders", "id_contract")))
		{
			if (o1.getRecipient().equals("") && o2.getRecipient().equals(""))
				return 0;

			// Comparing a filled value with an empty one is negated and scaled by direction, so
			// empty sorts last in both directions. Ascending: "".compareTo("X") < 0, negated to >
			// 0, so the empty row goes after. Descending gives < 0, which the caller flips back to
			// > 0.
			if (!o1.getRecipient().equals("") && !o2.getRecipient().equals(""))
				return o1.getRecipient().compareTo(o2.getRecipient());
			else
				// ensures that empty comes last on first sort
				return o1.getRecipient().compareTo(o2.getRecipient()) * -1 *
						direction;
		}

		/***************************************************************
		 * TIME COLUMN***************************************************
		 **************************************************************/

		if (column.equals(Messages.getMessage("TableHeaders", "id_time")))
		{
			if (o1.getSubject().equals("") && o2.getSubject().equals(""))
				return 0;

			if (!o1.getSubject().equals("") && !o2.getSubject().equals(""))
				return o1.getSubject().compareTo(o2.getSubject());
			else
				// ensures that empty comes last on first sort
				return o1.getSubject().compareTo(o2.getSubject()) * -1 * direction;
		}

		/***************************************************************
		 * TIME ZONE COLUMN**********************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "id_time_zone")))
		{
			// Time alarms always sort before other alarms, whichever the direction.
			if (o1 instanceof TimeAlarm)
			{
				if (o2 instanceof TimeAlarm)
				{
					// These are raw offsets, which ignore daylight saving. Equal offsets fall back
					// to the time column with the same order.
					int offset1 = ((TimeAlarm) o1).getTimeZone().getRawOffset();
					int offset2 = ((TimeAlarm) o2).getTimeZone().getRawOffset();

					if (offset1 < offset2)
						return -1;
					else if (offset1 > offset2)
						return 1;
					else
						return compareByColumn(o1, o2, Messages.getMessage(
								"TableHeaders", "id_time"), sortOrder);
				}
				else
					return -1 * direction;
			}
			else
			{
				if (o2 instanceof TimeAlarm)
					return 1 * direction;
				else
					return 0;
			}
		}

		/***************************************************************
		 * VALUE COLUMN***************************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "id_value")))
		{
			double value1 = toNumericValue(o1);
			double value2 = toNumericValue(o2);

			// Rows without a numeric value (NaN) sort before numbers in ascending order. No
			// direction is applied here, so they move to the end when the order is descending.
			if (!Double.isNaN(value1) && !Double.isNaN(value2))
				return Double.compare(value1, value2);
			else if (Double.isNaN(value1) && !Double.isNaN(value2))
				return -1;
			else if (!Double.isNaN(value1) && Double.isNaN(value2))
				return 1;
			else
				return 0;
		}

		/***************************************************************
		 * MESSAGE COLUMN*************************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "id_message")))
			return o1.getBody().compareTo(o2.getBody());

		/***************************************************************
		 * BOX COLUMN***************************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "id_box")))
		{
			if (o1.isSent() && !o2.isSent())
				return 1;
			else if (!o1.isSent() && o2.isSent())
				return -1;
			else
				return 0;
		}

		/***************************************************************
		 * MUTE COLUMN***************************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "id_mute")))
		{
			if (o1.isFailed() && !o2.isFailed())
				return 1;
			else if (!o1.isFailed() && o2.isFailed())
				return -1;
			else
				return 0;
		}
		/***************************************************************
		 * CONDITION COLUMN**********************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "id_condition")))
		{
			if (o1.getLabel().equals("") && o2.getLabel().equals(""))
				return 0;

			if (!o1.getLabel().equals("") && !o2.getLabel().equals(""))
				return o1.getLabel().compareTo(o2.getLabel());
			else
				// ensures that empty comes last on first sort
				return o1.getLabel().compareTo(o2.getLabel()) * -1 *
						direction;
		}

		/***************************************************************
		 * TRIGGER ONCE COLUMN*******************************************
		 **************************************************************/
		if (column.equals(Messages.getMessage("TableHeaders", "Trigger Once")))
		{
			if (o1.isActive() && !o2.isActive())
				return 1;
			else if (!o1.isActive() && o2.isActive())
				return -1;
			else
				return 0;
		}

		// Any column not listed above leaves rows equal.
		return 0;
	}

	/**
	 * Returns the alarm's value as a number, or NaN when it has none.
	 */
	private double toNumericValue(EmailNotification o)
	{
		double value1;

		value1 = Double.NaN;
		try
		{
			// Price alarms are parsed in their own price format, volume and trade-size alarms as
			// plain numbers, and every other type stays NaN. Any parse failure also gives NaN.
			if (o instanceof PriceAlarm)
			{
				char formatChar = PriceConverter.getPriceFormatChar(((PriceAlarm) o).getInstrument());
				value1 = PriceConverter.parsePrice(o.getSender(), formatChar);
			}
			else
			{
				if (o instanceof VolumeAlarm || o instanceof TradeSizeAlarm)
					value1 = Double.parseDouble(o.getSender());
			}
		}
		catch (Throwable e)
		{
			value1 = Double.NaN;
		}
		return value1;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Both arguments must be EmailNotification. The cast happens outside compareAlarms' try,
		// so a wrong type throws to the caller.
		return compareAlarms((EmailNotification) o1, (EmailNotification) o2);
	}
}
