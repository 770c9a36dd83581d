/*
 * Collects OrderAction constants into named sets through a varargs constructor. getActions hands
 * back each set in the order it is listed. Sets overlap freely: one action can sit in several
 * groups, and some actions, such as ADD_TO_POSITION, DUPLICATE, TAKE and RECALL, belong to none.
 * Several groups pair a single-order action with its ALL_ counterpart, which shares its menu id.
 */
package CVS.order.entry2;

public enum OrderActionGroup {
	/**
	 * Nine actions, three commands times three forms. It therefore contains every member of
	 * CANCEL, REPLACE, REPLACE_AT_MARKET and INDIVIDUAL_CANCEL, including the individual and group
	 * forms despite the ALL_ name.
	 */
	ALL_CANCEL(OrderAction.ALL_CANCEL, OrderAction.ALL_CANCEL_REPLACE, OrderAction.ALL_CANCEL_REPLACE_MARKET, OrderAction.INDIVIDUAL_CANCEL, OrderAction.INDIVIDUAL_CANCEL_REPLACE, OrderAction.INDIVIDUAL_CANCEL_REPLACE_MARKET, OrderAction.GROUP_CANCEL, OrderAction.GROUP_CANCEL_REPLACE, OrderAction.GROUP_CANCEL_REPLACE_MARKET),
	CANCEL(OrderAction.ALL_CANCEL, OrderAction.INDIVIDUAL_CANCEL, OrderAction.GROUP_CANCEL),
	
	REPLACE(OrderAction.ALL_CANCEL_REPLACE, OrderAction.INDIVIDUAL_CANCEL_REPLACE, OrderAction.GROUP_CANCEL_REPLACE),
	INDIVIDUAL_CANCEL(OrderAction.INDIVIDUAL_CANCEL, OrderAction.INDIVIDUAL_CANCEL_REPLACE, OrderAction.INDIVIDUAL_CANCEL_REPLACE_MARKET), 
	
	REPLACE_AT_MARKET(OrderAction.ALL_CANCEL_REPLACE_MARKET, OrderAction.INDIVIDUAL_CANCEL_REPLACE_MARKET, OrderAction.GROUP_CANCEL_REPLACE_MARKET),
	NEW_CONTINGENCY(OrderAction.NEW_ICEBERG, OrderAction.NEW_SCALE_IN, OrderAction.NEW_TIMED_ENTRY, 
					OrderAction.NEW_TRAILING_LIMIT, OrderAction.NEW_TRAILING_STOP,
					OrderAction.NEW_SPREAD_LEGGER,
					OrderAction.NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT,
					OrderAction.NEW_TIME_WEIGHTED_AVERAGE_PRICE,
					OrderAction.NEW_VOLUME_WEIGHTED_AVERAGE_PRICE,
					OrderAction.NEW_AUTO_BEST_BID,
					OrderAction.NEW_AUTO_BEST_ASK),
	/**
	 * A superset of NEW_CONTINGENCY: 16 actions against 11, adding NEW_VARIABLE_ICEBERG,
	 * NEW_RANDOM_ICEBERG, NEW_LIMIT, NEW_SYNTHETIC_MIT and NEW_SYNTHETIC_STOP.
	 */
	NEW_CONTINGENCY_ECLIPSE(OrderAction.NEW_ICEBERG, OrderAction.NEW_VARIABLE_ICEBERG , OrderAction.NEW_RANDOM_ICEBERG , OrderAction.NEW_LIMIT, OrderAction.NEW_SCALE_IN, OrderAction.NEW_SYNTHETIC_MIT, OrderAction.NEW_SYNTHETIC_STOP, OrderAction.NEW_TIMED_ENTRY,
							OrderAction.NEW_TRAILING_LIMIT, OrderAction.NEW_TRAILING_STOP,
							OrderAction.NEW_SPREAD_LEGGER,
							OrderAction.NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT,
							OrderAction.NEW_TIME_WEIGHTED_AVERAGE_PRICE,
							OrderAction.NEW_VOLUME_WEIGHTED_AVERAGE_PRICE,
							OrderAction.NEW_AUTO_BEST_BID,
							OrderAction.NEW_AUTO_BEST_ASK),
	ATTACH_CONTINGENCY(OrderAction.ATTACH_OCO_SPLIT_BRACKET_EXIT, OrderAction.ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT,
					   OrderAction.ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT, 				  
					   OrderAction.ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT, OrderAction.ATTACH_PROFITABLE_EXIT, 
					   OrderAction.ATTACH_STOP_LOSS, OrderAction.ATTACH_TIMED_EXIT, OrderAction.ATTACH_TRAILING_STOP,
					   OrderAction.ATTACH_SCALE_OUT),
	/**
	 * A superset of ATTACH_CONTINGENCY: 12 actions against 9, adding ATTACH_BRACKET_EXIT,
	 * ATTACH_SYNTHETIC_MIT_EXIT and ATTACH_SYNTHETIC_STOP_EXIT.
	 */
	ATTACH_CONTINGENCY_ECLIPSE(OrderAction.ATTACH_BRACKET_EXIT, OrderAction.ATTACH_OCO_SPLIT_BRACKET_EXIT,
							OrderAction.ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT,
							OrderAction.ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT, 
							OrderAction.ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT, OrderAction.ATTACH_PROFITABLE_EXIT, 
							OrderAction.ATTACH_STOP_LOSS, OrderAction.ATTACH_SYNTHETIC_MIT_EXIT, OrderAction.ATTACH_SYNTHETIC_STOP_EXIT, 
							OrderAction.ATTACH_TIMED_EXIT, OrderAction.ATTACH_TRAILING_STOP,
							OrderAction.ATTACH_SCALE_OUT),
	/**
	 * Holds only the single forms of offset and reverse, while the OFFSET and REVERSE groups below
	 * pair each with its ALL_ form.
	 */
	FLAT_AND_REVERSE(OrderAction.OFFSET, OrderAction.REVERSE, OrderAction.EXERCISE_OPTION),
	OFFSET(OrderAction.OFFSET, OrderAction.ALL_OFFSET),
	REVERSE(OrderAction.REVERSE, OrderAction.ALL_REVERSE),
	ROLLOVER_MENU(OrderAction.ROLLOVER_MENU, OrderAction.ALL_ROLLOVER),
	MARK_AS_REPORTED(OrderAction.MARK_AS_REPORTED, OrderAction.ALL_MARK_AS_REPORTED),
	MARK_AS_UNREPORTED(OrderAction.MARK_AS_UNREPORTED, OrderAction.ALL_MARK_AS_UNREPORTED),
	BROKER_WORKSTATION(OrderAction.BW_CROSS, OrderAction.BW_TAKE, OrderAction.BW_REJECT, OrderAction.BW_SEND_TO_EXCHANGE, OrderAction.BW_RECALL_FROM_EXCHANGE),
	ACTIVATE(OrderAction.ALL_ACTIVATE, OrderAction.INDIVIDUAL_ACTIVATE, OrderAction.GROUP_ACTIVATE),
	PARK_ORDER(OrderAction.ALL_PARK, OrderAction.INDIVIDUAL_PARK, OrderAction.GROUP_PARK),
	/**
	 * Holds CROSS alone; BW_CROSS is grouped separately under BROKER_WORKSTATION.
	 */
	CROSS_ORDERS(OrderAction.CROSS)
	;


	private OrderAction[] actions;
	private OrderActionGroup(OrderAction... actions) {
		this.actions = actions;
	}
	
	/**
	 * Returns the array the varargs constructor received, the same instance on every call, in
	 * declaration order.
	 */
	public OrderAction[] getActions(){
		return actions;
	}
}
