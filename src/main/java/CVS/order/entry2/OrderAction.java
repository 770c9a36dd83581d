/*
 * Defines the fixed set of order commands as an enum, each tying a label, a resource key and a
 * menu id from CVS.orderentry.OrderAction together. The label is what toString and getLabel
 * return. The key is only resolved when getDescription calls Messages against the "OrderEntry"
 * bundle. OrderActionGroup bundles these constants into sets, and OrderMenu uses the same label,
 * key and menu id pattern for submenus.
 */
package CVS.order.entry2;

import CVS.i18n.Messages;

/**
 * Each action carries a label, a resource key and the menu id it maps to. The menu id is not
 * unique. The single, group and all-orders forms of one command share a CVS.orderentry.OrderAction value, and so
 * do the cross, take, recall and rollover pairs. A lookup from menu id back to an action can
 * therefore find more than one match.
 */
public enum OrderAction {
	/**
	 * Arguments run label, bundle key, menu id: for OFFSET, getLabel gives "offset" while
	 * getDescription looks up "Offset".
	 */
	OFFSET("offset","Offset", CVS.orderentry.OrderAction.OFFSET),
	REVERSE("reverse","Reverse", CVS.orderentry.OrderAction.REVERSE),
	/**
	 * Here label and bundle key are the same text, so the bundle entry is keyed by the display
	 * text itself rather than by an id-style key.
	 */
	EXERCISE_OPTION("Exercise Option", "Exercise Option", CVS.orderentry.OrderAction.EXERCISE_OPTION),
	EXERCISE_OPTION_AND_OFFSET("Exercise and Offset Against", "Exercise and Offset Against", CVS.orderentry.OrderAction.EXERCISE_OPTION_AND_OFFSET),
	MARK_AS_REPORTED("Mark Fill as Reported", "Mark Fill as Reported", CVS.orderentry.OrderAction.MARK_FILL_AS_REPORTED),
	MARK_AS_UNREPORTED("Mark Fill as Unreported", "Mark Fill as Unreported", CVS.orderentry.OrderAction.MARK_FILL_AS_UNREPORTED),
	ADD_TO_POSITION("add_to_position","id_add_to_position", CVS.orderentry.OrderAction.ADD_TO_POSITION),
	REFRESH_THIS_ORDER("Refresh this order","Refresh this order", CVS.orderentry.OrderAction.REFRESH_THIS_ORDER),
	
	/**
	 * ALL_OFFSET reuses OFFSET's bundle key and menu id, so both give the same description; only
	 * the label ("all_offset" versus "offset") and the constant tell them apart.
	 */
	ALL_OFFSET("all_offset","Offset", CVS.orderentry.OrderAction.OFFSET),
	ALL_REVERSE("all_reverse","Reverse", CVS.orderentry.OrderAction.REVERSE),
	/**
	 * ALL_ROLLOVER and ROLLOVER_MENU share both key "id_rollover" and menu id ROLLOVER_MENU, which
	 * OrderMenu.ROLLOVER also uses.
	 */
	ALL_ROLLOVER("all_rollover","id_rollover", CVS.orderentry.OrderAction.ROLLOVER_MENU),
	ALL_MARK_AS_REPORTED("all_mark_fill_as_reported","id_mark_fill_as_reported", CVS.orderentry.OrderAction.MARK_FILL_AS_REPORTED),
	ALL_MARK_AS_UNREPORTED("all_mark_fill_as_unreported","id_mark_fill_as_unreported", CVS.orderentry.OrderAction.MARK_FILL_AS_UNREPORTED),
	NET_SUMMARY("net_summary","net_summary", CVS.orderentry.OrderAction.NET_SUMMARY),
	
	/**
	 * The menu ids CANCEL, CANCEL_REPLACE and CANCEL_REPLACE_AT_MKT are each used by three
	 * constants here (INDIVIDUAL_, GROUP_ and ALL_ forms) with identical bundle keys;
	 * OrderActionGroup collects these triples.
	 */
	INDIVIDUAL_CANCEL("individual_cxl","Cancel", CVS.orderentry.OrderAction.CANCEL),
	INDIVIDUAL_CANCEL_REPLACE("individual_cxlr","Cancel / Replace", CVS.orderentry.OrderAction.CANCEL_REPLACE),
	INDIVIDUAL_CANCEL_REPLACE_MARKET("individual_cxlr_mkt","Cancel / Replace Market", CVS.orderentry.OrderAction.CANCEL_REPLACE_AT_MKT),

	GROUP_CANCEL("group_cxl","Cancel", CVS.orderentry.OrderAction.CANCEL),
	GROUP_CANCEL_REPLACE("group_cxlr","Cancel / Replace", CVS.orderentry.OrderAction.CANCEL_REPLACE),
	GROUP_CANCEL_REPLACE_MARKET("group_cxlr_mkt","Cancel / Replace Market", CVS.orderentry.OrderAction.CANCEL_REPLACE_AT_MKT),

	ALL_CANCEL("all_cxl","Cancel", CVS.orderentry.OrderAction.CANCEL),
	ALL_CANCEL_REPLACE("all_cxlr","Cancel / Replace", CVS.orderentry.OrderAction.CANCEL_REPLACE),
	ALL_CANCEL_REPLACE_MARKET("all_cxlr_mkt","Cancel / Replace Market", CVS.orderentry.OrderAction.CANCEL_REPLACE_AT_MKT),
	RESUBMIT_ORDER("resubmit_order", "Resubmit Order", CVS.orderentry.OrderAction.RESUBMIT_ORDER),
	DUPLICATE("duplicate", "id_duplicate", CVS.orderentry.OrderAction.DUPLICATE),
	ROLLOVER_MENU("rollover", "id_rollover", CVS.orderentry.OrderAction.ROLLOVER_MENU),
	BW_CROSS("bw_cross", "Cross", CVS.orderentry.OrderAction.CROSS),
	BW_TAKE("bw_take", "Take", CVS.orderentry.OrderAction.TAKE),
	BW_REJECT("bw_reject", "Reject", CVS.orderentry.OrderAction.REJECT),
	BW_SEND_TO_EXCHANGE("bw_send_to_exchange", "Send to Xchg", CVS.orderentry.OrderAction.SEND_TO_EXCHANGE),
	BW_RECALL_FROM_EXCHANGE("bw_recall_from_exchange", "Recall from Xchg", CVS.orderentry.OrderAction.RECALL_FROM_EXCHANGE),
	/**
	 * CROSS and TAKE repeat the menu ids of BW_CROSS and BW_TAKE with the same keys. RECALL shares
	 * RECALL_FROM_EXCHANGE with BW_RECALL_FROM_EXCHANGE but uses key "Recall", so its description
	 * differs.
	 */
	CROSS("cross", "Cross", CVS.orderentry.OrderAction.CROSS),
	TAKE("take", "Take", CVS.orderentry.OrderAction.TAKE),
	RECALL("recall", "Recall", CVS.orderentry.OrderAction.RECALL_FROM_EXCHANGE),
	NEW_LIMIT("New Limit", "New Limit", CVS.orderentry.OrderAction.NEW_LIMIT_CONTINGENCY),
	/**
	 * Label "Synthetic Stop" differs from key "New Synthetic Stop", so getLabel and getDescription
	 * are looked up from different strings; NEW_SYNTHETIC_MIT does the same.
	 */
	NEW_SYNTHETIC_STOP("Synthetic Stop", "New Synthetic Stop", CVS.orderentry.OrderAction.NEW_SYNTHETIC_STOP_CONTINGENCY),
	NEW_SYNTHETIC_MIT("Synthetic MIT", "New Synthetic MIT", CVS.orderentry.OrderAction.NEW_SYNTHETIC_MIT_CONTINGENCY),
	NEW_SCALE_IN("New Scale-In", "New Scale-In", CVS.orderentry.OrderAction.NEW_SCALE_IN_CONTINGENCY),
	NEW_TRAILING_LIMIT("New Trailing Limit (Chase The Market)", "New Trailing Limit (Chase The Market)", CVS.orderentry.OrderAction.NEW_TRAILING_LIMIT_CONTINGENCY),
	NEW_TRAILING_STOP("New Trailing Stop (Chase The Market)", "New Trailing Stop (Chase The Market)", CVS.orderentry.OrderAction.NEW_TRAILING_STOP_CONTINGENCY),
	NEW_ICEBERG("New Iceberg", "New Iceberg", CVS.orderentry.OrderAction.NEW_ICEBERG_CONTINGENCY),
	NEW_VARIABLE_ICEBERG("New Variable Iceberg", "New Variable Iceberg", CVS.orderentry.OrderAction.NEW_VARIABLE_ICEBERG_CONTINGENCY),
	NEW_RANDOM_ICEBERG("New Random Iceberg", "New Random Iceberg", CVS.orderentry.OrderAction.NEW_RANDOM_ICEBERG_CONTINGENCY),
	NEW_TIMED_ENTRY("New Timed Entry", "New Timed Entry", CVS.orderentry.OrderAction.NEW_TIMED_ENTRY_CONTINGENCY),
	NEW_SPREAD_LEGGER("New Spread Legger", "New Spread Legger", CVS.orderentry.OrderAction.NEW_SPREAD_LEGGER_CONTINGENCY),
	NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT("New Synthetic OCO Stop Loss or Profitable", 
										"New Synthetic OCO Stop Loss or Profitable", CVS.orderentry.OrderAction.NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT_CONTINGENCY),
	NEW_TIME_WEIGHTED_AVERAGE_PRICE("New TWAP", "New TWAP", CVS.orderentry.OrderAction.NEW_TIME_WEIGHTED_AVERAGE_PRICE_CONTINGENCY),
	NEW_VOLUME_WEIGHTED_AVERAGE_PRICE("New VWAP", "New VWAP", CVS.orderentry.OrderAction.NEW_VOLUME_WEIGHTED_AVERAGE_PRICE_CONTINGENCY),	
	NEW_AUTO_BEST_BID("New Automated Best Bid", "New Automated Best Bid", CVS.orderentry.OrderAction.NEW_AUTO_BEST_BID_CONTINGENCY),	
	NEW_AUTO_BEST_ASK("New Automated Best Ask", "New Automated Best Ask", CVS.orderentry.OrderAction.NEW_AUTO_BEST_ASK_CONTINGENCY),	
	ATTACH_STOP_LOSS("Attach Stop Loss Exit", "Attach Stop Loss Exit", CVS.orderentry.OrderAction.ATTACH_STOP_LOSS_EXIT_CONTINGENCY),
	ATTACH_TRAILING_STOP("Attach Trailing Stop Exit", "Attach Trailing Stop Exit", CVS.orderentry.OrderAction.ATTACH_TRAILING_STOP_EXIT_CONTINGENCY),
	ATTACH_PROFITABLE_EXIT("Attach Profitable Exit", "Attach Profitable Exit", CVS.orderentry.OrderAction.ATTACH_PROFITABLE_EXIT_CONTINGENCY),
	ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT("Attach Synthetic OCO Stop Loss or Profitable Exit", 
											"Attach Synthetic OCO Stop Loss or Profitable Exit", CVS.orderentry.OrderAction.ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT_CONTINGENCY),
	ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT("Attach Synthetic OCO Trailing Stop or Profitable Exit", 
												"Attach Synthetic OCO Trailing Stop or Profitable Exit", CVS.orderentry.OrderAction.ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT_CONTINGENCY),
	ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT("Attach Synthetic OCO Trailing Stop or Split Profitable Exit", 
														"Attach Synthetic OCO Trailing Stop or Split Profitable Exit", CVS.orderentry.OrderAction.ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT_CONTINGENCY),
	ATTACH_TIMED_EXIT("Attach Timed Exit", "Attach Timed Exit", CVS.orderentry.OrderAction.ATTACH_TIMED_EXIT_CONTINGENCY),
	ATTACH_BRACKET_EXIT("Attach Timed Bracket Exit", "Attach Timed Bracket Exit", CVS.orderentry.OrderAction.ATTACH_BRACKET_EXIT_CONTINGENCY),
	ATTACH_SYNTHETIC_STOP_EXIT("Attach Synthetic STOP Exit", "Attach Synthetic STOP Exit", CVS.orderentry.OrderAction.ATTACH_SYNTHETIC_STOP_EXIT_CONTINGENCY),
	ATTACH_SYNTHETIC_MIT_EXIT("Attach Synthetic MIT Exit", "Attach Synthetic MIT Exit", CVS.orderentry.OrderAction.ATTACH_SYNTHETIC_MIT_EXIT_CONTINGENCY),
	ATTACH_OCO_SPLIT_BRACKET_EXIT("Attach Synthetic OCO Split Bracket Exit", "Attach Synthetic OCO Split Bracket Exit", CVS.orderentry.OrderAction.ATTACH_OCO_SPLIT_BRACKET_EXIT_CONTINGENCY),
	ATTACH_SCALE_OUT("Attach Scale-Out", "Attach Scale-Out", CVS.orderentry.OrderAction.ATTACH_SCALE_OUT_CONTINGENCY),
	SYNTHESIZE_OCO("Synthesize OCO", "Synthesize OCO", CVS.orderentry.OrderAction.SYNTHESIZE_OCO),
	CONTINGENCY_DETAILS("Contingency Details", "Contingency Details", CVS.orderentry.OrderAction.CONTINGENCY_DETAILS),
	EDIT_CONTINGENCY("Edit Contingency", "Edit Contingency", CVS.orderentry.OrderAction.EDIT_CONTINGENCY),
	DELETE_CONTINGENCY("Delete Contingency", "Delete Contingency", CVS.orderentry.OrderAction.DELETE_CONTINGENCY),
	/**
	 * SHOW_ALL_CONTINGENCIES maps to CONTINGENCIES_MENU, the same menu id as
	 * OrderMenu.CONTINGENCY.
	 */
	SHOW_ALL_CONTINGENCIES("Show All Contingencies", "Show All Contingencies", CVS.orderentry.OrderAction.CONTINGENCIES_MENU),
	/**
	 * This key is computed once, when the enum is initialised, from the "Options" bundle. So
	 * Messages must be usable the first time OrderAction is touched, and getDescription then looks
	 * that result up again in "OrderEntry".
	 */
	CONTRACT_DETAILS("contract_details", Messages.getMessage("Options", "Contract Details"), CVS.orderentry.OrderAction.CONTRACT_DETAILS),
	ALL_ACTIVATE("Activate All","Activate All", CVS.orderentry.OrderAction.ACTIVATE),
	INDIVIDUAL_ACTIVATE("Activate Order","Activate Order", CVS.orderentry.OrderAction.ACTIVATE),
	GROUP_ACTIVATE("group_activate","Group Activate", CVS.orderentry.OrderAction.GROUP_ACTIVATE),
	/**
	 * INDIVIDUAL_PARK and GROUP_PARK share key "park_order" while ALL_PARK uses "Park Orders"; all
	 * three map to PARK_ORDER.
	 */
	INDIVIDUAL_PARK("park_order", "park_order", CVS.orderentry.OrderAction.PARK_ORDER),
	GROUP_PARK("group_park_order", "park_order", CVS.orderentry.OrderAction.PARK_ORDER),
	ALL_PARK("park_all", "Park Orders", CVS.orderentry.OrderAction.PARK_ORDER),
	ADD_EXECUTION_ORDER("add_execution_order","Add Execution Order", CVS.orderentry.OrderAction.ADD_EXECUTION_ORDER),
	ACCEPT_CARE_ORDER("accept_care_order","Accept Care Order", CVS.orderentry.OrderAction.ACCEPT_CARE_ORDER),
	REJECT_CARE_ORDER("reject_care_order","Reject Care Order", CVS.orderentry.OrderAction.REJECT_CARE_ORDER);
	



	/**
	 * The three fields are set only by the constructor below and never reassigned in this enum.
	 */
	private String label;
	private CVS.orderentry.OrderAction menuId;
	private String bundleKey;
	
	/**
	 * Parameter order is label, bundleKey, menuId, which differs from the field declaration order
	 * above.
	 */
	private OrderAction(String label, String bundleKey, CVS.orderentry.OrderAction menuId){
		this.label = label;
		this.bundleKey = bundleKey;
		this.menuId = menuId;
	}

	/**
	 * Returns the label, not the constant name, so valueOf does not accept it back.
	 * OrderAction.valueOf("ALL_OFFSET") works, but valueOf("all_offset") throws
	 * IllegalArgumentException.
	 */
	@Override
	public String toString() {
		return label;
	}
	
	public String getLabel(){
		return label;
	}
	
	/**
	 * Several constants return the same menu id here, so this is many-to-one and cannot identify
	 * the constant alone.
	 */
	public CVS.orderentry.OrderAction getMenuId() {
		return menuId;
	}

	/**
	 * Resolves the key on each call rather than caching it, so the text returned is whatever
	 * Messages gives at call time.
	 */
	public String getDescription(){
		return Messages.getMessage("OrderEntry", bundleKey);
	}
}
