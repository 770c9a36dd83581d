package CVS.order;

import CVS.order.event.FillEvent;
import CVS.order.event.OrderEvent;

/**
 * What type of report action this is.
 *
 */

public enum ReportAction
{
  /**
   * Modify special instruction
   */
  SPECIAL_INSTRUCTION,
  /**
   * Mark the fill as reported.
   */
  MARK_AS_REPORTED,
  /**
   * Mark the fill as unreported.
   */
  MARK_AS_UNREPORTED;
	
	/**
	 * Returns the report action of a fill event.
	 *
	 * @param orderEvent the event
	 * @return the report action, null if the event is not a fill event
	 */
	public static ReportAction fromEvent(OrderEvent orderEvent)
	{
		// Every other OrderEvent subtype gives null, and so does null itself, since instanceof is
		// false for null.
		if ( orderEvent instanceof FillEvent )
			return ( (FillEvent)orderEvent ).getDetail();

		return null;
	}
}
