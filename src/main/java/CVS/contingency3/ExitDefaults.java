/*
 * Builds ExitConfig instances filled with starting parameter values for each exit order type. For
 * a simple type, configure writes values under that type's own key. For an OCO type it calls
 * itself once for each component type, so the combined config holds a separate value table for
 * each part. For example, OCO_TIMED_BRACKET_EXIT gets tables for STOP_LOSS_EXIT, PROFITABLE_EXIT
 * and TIMED_EXIT, in that order in getTypeOrder, while getType still reports the OCO type. A type
 * that matches no branch gets a config with no values.
 */
package CVS.contingency3;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import java.util.concurrent.TimeUnit;

class ExitDefaults {

	/**
	 * One minute in milliseconds, 60000.
	 */
	private static long minuteMillis = TimeUnit.MINUTES.toMillis(1);

	public static ExitConfig create(OrderType ot) {
		ExitConfig eci = new ExitConfig(ot);
		configure(eci, ot);
		return eci;
	}

	/**
	 * ot serves both as the branch selector and as the key the values are stored under, which is
	 * what lets the OCO branches reuse the simple ones.
	 */
	private static void configure(ExitConfig eci, OrderType ot) {

		if (ot == OrderType.STOP_LOSS_EXIT) {
			// Values are boxed as Integer and Boolean because the editor panels cast them back to
			// exactly those types in setValue.
			eci.setValue(ot, OrderParameter.OFFSET, Integer.valueOf(2));
			eci.setValue(ot, OrderParameter.REVERSE_FLAG, Boolean.FALSE);
			eci.setValue(ot, OrderParameter.ORDER_TYPE, CVS.order.OrderType.STOP);
			eci.setValue(ot, OrderParameter.STOP_OFFSET, Integer.valueOf(1));
		} else if (ot == OrderType.TRAILING_STOP_EXIT) {
			eci.setValue(ot, OrderParameter.OFFSET, Integer.valueOf(2));
			eci.setValue(ot, OrderParameter.REVERSE_FLAG, Boolean.FALSE);
			eci.setValue(ot, OrderParameter.ORDER_TYPE, CVS.order.OrderType.STOP);
			eci.setValue(ot, OrderParameter.STOP_OFFSET, Integer.valueOf(1));
			eci.setValue(ot, OrderParameter.CHASE_ACTIVATION_TRIGGER, Integer.valueOf(0));
			eci.setValue(ot, OrderParameter.TRAILING_TRIGGER, Integer.valueOf(1));
			eci.setValue(ot, OrderParameter.BREAKEVEN_FLAG, Boolean.FALSE);
			eci.setValue(ot, OrderParameter.BREAKEVEN_VALUE, Integer.valueOf(0));
		} else if (ot == OrderType.PROFITABLE_EXIT) {
			eci.setValue(ot, OrderParameter.OFFSET, Integer.valueOf(2));
			eci.setValue(ot, OrderParameter.REVERSE_FLAG, Boolean.FALSE);
		} else if (ot == OrderType.TIMED_EXIT) {
			eci.setValue(ot, OrderParameter.OFFSET, Integer.valueOf(2));
			eci.setValue(ot, OrderParameter.ORDER_TYPE, CVS.order.OrderType.LIMIT);
			// 10 * 60000 = 600000, i.e. ten minutes, boxed as a Long because
			// TimedExitPanel.setValue casts this parameter to Long.
			eci.setValue(ot, OrderParameter.DATE_AND_TIME_OFFSET, Long.valueOf((10 * minuteMillis)));
		} else if (ot == OrderType.SYNTHETIC_MIT_EXIT || ot == OrderType.SYNTHETIC_STOP_EXIT) {
			eci.setValue(ot, OrderParameter.OFFSET, Integer.valueOf(2));
		} else if (ot == OrderType.SPLIT_PROFITABLE_EXIT) {
			eci.setValue(ot, OrderParameter.PERCENT_QUANTITY, Integer.valueOf(33));
			eci.setValue(ot, OrderParameter.OFFSET_1, Integer.valueOf(5));
			eci.setValue(ot, OrderParameter.OFFSET_2, Integer.valueOf(10));
			eci.setValue(ot, OrderParameter.REVERSE_FLAG, Boolean.FALSE);

		}

		// OCO exits take the defaults of each of their parts
		else if (ot == OrderType.OCO_SPLIT_BRACKET_EXIT) {
			configure(eci, OrderType.STOP_LOSS_EXIT);
			configure(eci, OrderType.SPLIT_PROFITABLE_EXIT);
		} else if (ot == OrderType.OCO_TIMED_BRACKET_EXIT) {
			configure(eci, OrderType.STOP_LOSS_EXIT);
			configure(eci, OrderType.PROFITABLE_EXIT);
			configure(eci, OrderType.TIMED_EXIT);
		} else if (ot == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT) {
			configure(eci, OrderType.TRAILING_STOP_EXIT);
			configure(eci, OrderType.PROFITABLE_EXIT);
		} else if (ot == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT) {
			configure(eci, OrderType.TRAILING_STOP_EXIT);
			configure(eci, OrderType.SPLIT_PROFITABLE_EXIT);
		} else if (ot == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT) {
			configure(eci, OrderType.STOP_LOSS_EXIT);
			configure(eci, OrderType.PROFITABLE_EXIT);
		}
	}
}
