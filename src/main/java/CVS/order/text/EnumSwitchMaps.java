/*
 * Builds one lookup table per order enum that turns a constant's ordinal into a fixed case number,
 * so code that branches on these enums does not depend on the order in which the constants are
 * declared. The static initializer fills all the tables once, when the class is initialized. Each
 * table is sized from the enum's values() at run time. The listed constants get consecutive
 * numbers starting at 1, and any slot left unset stays 0. Each store is guarded on its own, so a
 * constant missing from the loaded enum skips only that store and leaves the rest of its table
 * intact.
 */
package CVS.order.text;

import CVS.order.AccountField;
import CVS.order.ConnectionState;
import CVS.order.ContingencyType;
import CVS.order.EntitlementType;
import CVS.order.EventType;
import CVS.order.ExecutionMode;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.LotMatchingMethod;
import CVS.fix.codes.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderLocation;
import CVS.order.OrderOrigin;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.SelectionMode;
import CVS.order.SettlementType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradeableStatus;
import CVS.order.ValuationMethod;

// Ordinal-to-case lookup tables used by switch statements over the order enums.
class EnumSwitchMaps
{
	/**
	 * Indexed by OrderType ordinal: LIMIT holds 1 and the listed types count up to HOD at 23. A
	 * constant the static block does not list keeps the default 0, which no listed constant uses,
	 * so 0 matches no numbered case.
	 */
	static final int[] orderTypeMap;
	static final int[] sideMap;
	static final int[] executionStatusMap;
	static final int[] timeInForceMap;
	/**
	 * Unlike the other tables, this one covers an enum from the CVS.fix.codes package rather than
	 * CVS.order. Only OPEN and CLOSE are numbered, as 1 and 2.
	 */
	static final int[] openCloseMap;
	static final int[] feedSourceMap;
	static final int[] orderStatusMap;
	static final int[] tradeTypeMap;
	static final int[] optionRightMap;
	static final int[] connectionStateMap;
	static final int[] orderFeatureMap;
	static final int[] orderOriginMap;
	static final int[] executionModeMap;
	static final int[] settlementTypeMap;
	static final int[] selectionModeMap;
	static final int[] entitlementTypeMap;
	/**
	 * The largest table: 52 AccountField constants get numbers 1 to 52 in the order they are
	 * stored in the static block, which need not be the order AccountField declares them in.
	 */
	static final int[] accountFieldMap;
	static final int[] lotMatchingMethodMap;
	static final int[] valuationMethodMap;
	static final int[] orderLocationMap;
	static final int[] contingencyTypeMap;
	static final int[] tradeableStatusMap;
	/**
	 * Declared last but assigned first: the static block fills the tables in exactly the reverse
	 * of this declaration order. That order does no harm, because no table is read while another
	 * is being built.
	 */
	static final int[] eventTypeMap;


	/**
	 * Every field is static final, so Java requires each one to be assigned exactly once in this
	 * block. Each table is created and filled before the next one is created. An uncaught error
	 * here would fail class initialization, and later uses of the class would then throw
	 * NoClassDefFoundError.
	 */
	static
	{
		// The size comes from values() of EventType as loaded at run time, so a constant added
		// later still gets a slot. An ordinal is always below values().length for the same enum
		// class, so no store can overrun the array. Example: with 25 constants at run time the
		// array has 25 slots, and the two constants not listed below stay 0.
		eventTypeMap = new int[ EventType.values().length ];

		// Naming EventType.INFO resolves a static field of the enum. If the loaded EventType has
		// no such constant, the JVM throws NoSuchFieldError at that reference, and catching it
		// here skips only this slot instead of failing the whole class.
		try {
			// Worked example: if INFO is declared first, its ordinal is 0 and eventTypeMap[0]
			// becomes 1. If INFO moved to third place, eventTypeMap[2] would become 1 instead, so
			// a lookup through the table still yields 1 for INFO.
			eventTypeMap[EventType.INFO.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.WARNING.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ERROR.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.NEW_FILL.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.NEW_FILL_WITH_ERROR.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.PARTIAL_FILL.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.PARTIAL_FILL_WITH_ERROR.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.BUSTED_FILL.ordinal()] = 8;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.FILL_CHANGED.ordinal()] = 9;
		} catch( final NoSuchFieldError e ) {}
		try {
			// The numbers follow the listing order in this block, not the enum's: ORDER_STATUS
			// gets 10 because it is the tenth store, whatever its ordinal.
			eventTypeMap[EventType.ORDER_STATUS.ordinal()] = 10;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ORDER_PLACED.ordinal()] = 11;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.PENDING_CARE_ORDER.ordinal()] = 12;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ORDER_REPLACED.ordinal()] = 13;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ORDER_REJECTED.ordinal()] = 14;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ORDER_OPPOSITE_DECLINED.ordinal()] = 15;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.UNSOLICITED_CANCEL.ordinal()] = 16;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.CANCEL_ORDER_REJECT.ordinal()] = 17;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ORDER_SUSPENDED.ordinal()] = 18;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.ACCOUNT.ordinal()] = 19;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.SYSTEM.ordinal()] = 20;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.CONNECTED.ordinal()] = 21;
		} catch( final NoSuchFieldError e ) {}
		try {
			eventTypeMap[EventType.DISCONNECTED.ordinal()] = 22;
		} catch( final NoSuchFieldError e ) {}
		// Last EventType store. When all 23 listed constants exist, the values 1 through 23 each
		// appear once, so a nonzero value identifies exactly one listed constant.
		try {
			eventTypeMap[EventType.TIMEOUT.ordinal()] = 23;
		} catch( final NoSuchFieldError e ) {}
		// Numbering restarts at 1 for each table. A 2 means TRADEABLE here but OPO in
		// contingencyTypeMap, so values from different tables must not be compared with each
		// other.
		tradeableStatusMap = new int[ TradeableStatus.values().length ];

		try {
			tradeableStatusMap[TradeableStatus.INDICATIVE.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeableStatusMap[TradeableStatus.TRADEABLE.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeableStatusMap[TradeableStatus.RESTRICTED_TRADEABLE.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeableStatusMap[TradeableStatus.COUNTER_TRADEABLE.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeableStatusMap[TradeableStatus.INITIALLY_TRADEABLE.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		// If ContingencyType at run time lacked OUO_PROPORTIONAL, that reference would throw
		// NoSuchFieldError and the catch would discard it. The table would then hold only 1 to 3,
		// and case number 4 would never be produced.
		contingencyTypeMap = new int[ ContingencyType.values().length ];

		try {
			contingencyTypeMap[ContingencyType.OCO.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			contingencyTypeMap[ContingencyType.OPO.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			contingencyTypeMap[ContingencyType.OUO_ABSOLUTE.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			contingencyTypeMap[ContingencyType.OUO_PROPORTIONAL.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		// Six locations, numbered 1 to 6. The catch blocks are empty, so a constant missing at run
		// time produces no log or other signal; the only trace is a table with fewer nonzero
		// entries.
		orderLocationMap = new int[ OrderLocation.values().length ];

		try {
			orderLocationMap[OrderLocation.IN_WORKSTATION.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderLocationMap[OrderLocation.AT_EXCHANGE.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderLocationMap[OrderLocation.PURGED.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderLocationMap[OrderLocation.RECALL_SUBMITTED.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderLocationMap[OrderLocation.RECALL_PENDING_WITH_EXCHANGE.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderLocationMap[OrderLocation.SEND_TO_EXCHANGE_SUBMITTED.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		// Three valuation methods, numbered 1 to 3. A fourth constant added to ValuationMethod
		// would get a slot through values().length but would stay 0 until a store for it is added
		// here.
		valuationMethodMap = new int[ ValuationMethod.values().length ];

		try {
			valuationMethodMap[ValuationMethod.BID_ASK.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			valuationMethodMap[ValuationMethod.LAST_TRADE.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			valuationMethodMap[ValuationMethod.MARKED_TO_MARKET.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		// Four lot matching methods, numbered 1 to 4 in the order listed below; FIFO gets 3 even
		// if it is declared first in the enum.
		lotMatchingMethodMap = new int[ LotMatchingMethod.values().length ];

		try {
			lotMatchingMethodMap[LotMatchingMethod.INTRADAY_FIRST_FIFO.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			lotMatchingMethodMap[LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			lotMatchingMethodMap[LotMatchingMethod.FIFO.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			lotMatchingMethodMap[LotMatchingMethod.LIFO.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		// Each of the 52 stores below is guarded separately. If HAIRCUT_VALUE were absent at run
		// time, the numbers 1 to 51 would be unchanged and 52 would simply never appear.
		accountFieldMap = new int[ AccountField.values().length ];

		try {
			accountFieldMap[AccountField.UNFILLED_INITIAL_MARGIN.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.UNFILLED_MAINTENANCE_MARGIN.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.CURRENT_INITIAL_MARGIN.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.CURRENT_MAINTENANCE_MARGIN.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.MTM_TOTAL_ACCOUNT_EQUITY.ordinal()] = 8;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.MTM_ENDING_BALANCE.ordinal()] = 9;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.PURCHASING_POWER.ordinal()] = 10;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.LONG_OPTION_VALUE.ordinal()] = 11;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SHORT_OPTION_VALUE.ordinal()] = 12;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.NET_OPTION_VALUE.ordinal()] = 13;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SOD_ENDING_BALANCE.ordinal()] = 14;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY.ordinal()] = 15;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SOD_TOTAL_ACCOUNT_EQUITY.ordinal()] = 16;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SECURITIES_ON_DEPOSIT.ordinal()] = 17;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.NET_LIQUIDATION_VALUE.ordinal()] = 18;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.EXCESS_FUNDS.ordinal()] = 19;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.NON_APPLIED_COMMISIONS.ordinal()] = 20;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.TOTAL_MARGIN_REQS.ordinal()] = 21;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_OPEN_TRADE_EQUITY_REALTIME.ordinal()] = 22;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_OPEN_TRADE_EQUITY_SETTLE.ordinal()] = 23;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_LONG_OPTION_VALUE_REALTIME.ordinal()] = 24;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_LONG_OPTION_VALUE_SETTLE.ordinal()] = 25;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_SHORT_OPTION_VALUE_REALTIME.ordinal()] = 26;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_SHORT_OPTION_VALUE_SETTLE.ordinal()] = 27;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_BALANCE_REALTIME.ordinal()] = 28;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_BALANCE_SETTLE.ordinal()] = 29;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_LIQUIDATION_VALUE_REALTIME.ordinal()] = 30;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_LIQUIDATION_VALUE_SETTLE.ordinal()] = 31;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_MARGIN_EXCESS_REALTIME.ordinal()] = 32;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_MARGIN_EXCESS_SETTLE.ordinal()] = 33;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.OAK_WORKING_ORDER_MARGIN.ordinal()] = 34;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.INTRADAY_COMMISSIONS_APPLIED.ordinal()] = 35;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.INTRADAY_FEES_APPLIED.ordinal()] = 36;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.NET_CASH_OPERATIONS.ordinal()] = 37;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.GROSS_FUTURES_PROFIT_LOSS.ordinal()] = 38;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.LONG_OPTION_PREMIUM.ordinal()] = 39;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SHORT_OPTION_PREMIUM.ordinal()] = 40;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.NET_OPTION_PREMIUM.ordinal()] = 41;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.SOD_NET_LIQUIDATION.ordinal()] = 42;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.MARGIN_CREDIT.ordinal()] = 43;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.EQUITIES_PURCHASE.ordinal()] = 44;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.EQUITIES_SALE.ordinal()] = 45;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.EQUITIES_PURCHASE_SALE.ordinal()] = 46;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.EQUITIES_MARKET_VALUE.ordinal()] = 47;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE.ordinal()] = 48;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.POTENTIAL_EQUITY_PURCHASE.ordinal()] = 49;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.EQUITIES_PURCHASING_POWER.ordinal()] = 50;
		} catch( final NoSuchFieldError e ) {}
		try {
			accountFieldMap[AccountField.PENDING_CASH.ordinal()] = 51;
		} catch( final NoSuchFieldError e ) {}
		try {
			// Last AccountField store. When every listed constant exists, the table's nonzero
			// values run from 1 to 52 with no gaps.
			accountFieldMap[AccountField.HAIRCUT_VALUE.ordinal()] = 52;
		} catch( final NoSuchFieldError e ) {}
		// Three entitlement kinds, numbered 1 to 3. QUOTES_AND_ORDER_ENTRY is its own constant
		// with its own number, not a combination of the other two values.
		entitlementTypeMap = new int[ EntitlementType.values().length ];

		try {
			entitlementTypeMap[EntitlementType.QUOTES.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			entitlementTypeMap[EntitlementType.ORDER_ENTRY.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			entitlementTypeMap[EntitlementType.QUOTES_AND_ORDER_ENTRY.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		// Three selection modes, numbered 1 to 3; unlisted constants of SelectionMode read as 0.
		selectionModeMap = new int[ SelectionMode.values().length ];

		try {
			selectionModeMap[SelectionMode.FIXED.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			selectionModeMap[SelectionMode.SEQUENCE.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			selectionModeMap[SelectionMode.RANDOM.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		// Three settlement types, numbered 1 to 3. NONE is an ordinary constant here and gets 3,
		// which is distinct from the unset value 0 that marks unlisted constants.
		settlementTypeMap = new int[ SettlementType.values().length ];

		try {
			settlementTypeMap[SettlementType.EXERCISED.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			settlementTypeMap[SettlementType.OFFSETTED_AGAINST.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			settlementTypeMap[SettlementType.NONE.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		// Three execution modes, numbered 1 to 3 in the order stored below.
		executionModeMap = new int[ ExecutionMode.values().length ];

		try {
			executionModeMap[ExecutionMode.AUTOMATED_EXECUTION_NO_INTERVENTION.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			executionModeMap[ExecutionMode.AUTOMATED_EXECUTION_INTERVENTION_ALLOWED.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			executionModeMap[ExecutionMode.MANUAL_ORDER.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		// Three order origins: CLIENT 1, SERVER 2, EXCHANGE 3, each guarded against being absent
		// at run time.
		orderOriginMap = new int[ OrderOrigin.values().length ];

		try {
			orderOriginMap[OrderOrigin.CLIENT.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderOriginMap[OrderOrigin.SERVER.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderOriginMap[OrderOrigin.EXCHANGE.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		// Fourteen order features, numbered 1 to 14. EFP, EFR and ENLT here belong to OrderFeature
		// and have their own ordinals, separate from the same-named TradeType constants.
		orderFeatureMap = new int[ OrderFeature.values().length ];

		try {
			orderFeatureMap[OrderFeature.ICEBERG.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.ADV_ICEBERG.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.TRAILING.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.SYNTHETIC.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.TIMED.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.AON.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.QTS.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.PARKED.ordinal()] = 8;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.EFP.ordinal()] = 9;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.EFR.ordinal()] = 10;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.ENLT.ordinal()] = 11;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.GIVE_UP.ordinal()] = 12;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.VTI.ordinal()] = 13;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderFeatureMap[OrderFeature.FORCE_ORDER.ordinal()] = 14;
		} catch( final NoSuchFieldError e ) {}
		// Four connection states, numbered 1 to 4. The number comes from the listing order, so it
		// carries no meaning about which state follows which.
		connectionStateMap = new int[ ConnectionState.values().length ];

		try {
			connectionStateMap[ConnectionState.CONNECTING.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			connectionStateMap[ConnectionState.CONNECTED.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			connectionStateMap[ConnectionState.DISCONNECTING.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			connectionStateMap[ConnectionState.DISCONNECTED.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		// Two-entry table. With PUT at ordinal 0 and CALL at ordinal 1 the array reads {1, 2};
		// with the declaration order swapped it reads {2, 1}, yet PUT still maps to 1.
		optionRightMap = new int[ OptionRight.values().length ];

		try {
			optionRightMap[OptionRight.PUT.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			optionRightMap[OptionRight.CALL.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		// Five trade types, numbered 1 to 5. EFP, EFR and ENLT get 3, 4 and 5 here, but 9, 10 and
		// 11 in orderFeatureMap, because they are constants of different enums.
		tradeTypeMap = new int[ TradeType.values().length ];

		try {
			tradeTypeMap[TradeType.PIT_TRADED.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeTypeMap[TradeType.ELECTRONIC.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeTypeMap[TradeType.EFP.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeTypeMap[TradeType.EFR.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			tradeTypeMap[TradeType.ENLT.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		// Thirty order statuses, numbered 1 to 30, the longest table after accountFieldMap.
		orderStatusMap = new int[ OrderStatus.values().length ];

		try {
			orderStatusMap[OrderStatus.ACCEPTED_FOR_BIDDING.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.DONE_FOR_DAY.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.STOPPED.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.SUSPENDED.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.CALCULATED.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.EXPIRED.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.PENDING_ACCEPT.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.ADAPTER_ACCEPTED.ordinal()] = 8;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.PARTIALLY_FILLED.ordinal()] = 9;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.FILLED.ordinal()] = 10;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.PENDING_NEW.ordinal()] = 11;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.NEW_ORDER.ordinal()] = 12;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.PENDING_REPLACING.ordinal()] = 13;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.REPLACING.ordinal()] = 14;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.PENDING_CANCEL.ordinal()] = 15;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.CANCELED.ordinal()] = 16;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.PENDING_REJECT.ordinal()] = 17;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.REJECTED.ordinal()] = 18;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.UNPLACED.ordinal()] = 19;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.SENT_BY_THE_EXCHANGE.ordinal()] = 20;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.REJECTED_BY_BROKER.ordinal()] = 21;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.HELD.ordinal()] = 22;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.HELD_RECALLED.ordinal()] = 23;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.RECEIVED.ordinal()] = 24;
		} catch( final NoSuchFieldError e ) {}
		// OrderStatus.PARKED gets 25 here, while OrderFeature.PARKED gets 8 in orderFeatureMap.
		// The two constants share a name but belong to different enums.
		try {
			orderStatusMap[OrderStatus.PARKED.ordinal()] = 25;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.QUEUED.ordinal()] = 26;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.OPPOSITE_ACCEPTED.ordinal()] = 27;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.OPPOSITE_DECLINED.ordinal()] = 28;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.VERIFIED.ordinal()] = 29;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderStatusMap[OrderStatus.APPROVED.ordinal()] = 30;
		} catch( final NoSuchFieldError e ) {}
		// Seven feed sources, numbered 1 to 7 in the order stored below.
		feedSourceMap = new int[ FeedSource.values().length ];

		try {
			feedSourceMap[FeedSource.TT.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			feedSourceMap[FeedSource.CQG.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			feedSourceMap[FeedSource.OAK.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			feedSourceMap[FeedSource.RTH.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			feedSourceMap[FeedSource.PTS.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			feedSourceMap[FeedSource.QST_FIX.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			feedSourceMap[FeedSource.QOR.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		// OpenClose is sized and indexed like the others, even though it comes from a different
		// package. OPEN maps to 1 and CLOSE to 2.
		openCloseMap = new int[ OpenClose.values().length ];

		try {
			openCloseMap[OpenClose.OPEN.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			openCloseMap[OpenClose.CLOSE.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		// Seven time-in-force values, numbered 1 to 7. GTC gets 2 whatever its position in
		// TimeInForce.
		timeInForceMap = new int[ TimeInForce.values().length ];

		try {
			timeInForceMap[TimeInForce.DAY.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			timeInForceMap[TimeInForce.GTC.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			timeInForceMap[TimeInForce.GTD.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			timeInForceMap[TimeInForce.FAK.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			timeInForceMap[TimeInForce.FOK.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			timeInForceMap[TimeInForce.OPG.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			timeInForceMap[TimeInForce.CLS.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		// Five execution statuses, numbered 1 to 5. A status added to ExecutionStatus later would
		// stay 0 until it is listed here.
		executionStatusMap = new int[ ExecutionStatus.values().length ];

		try {
			executionStatusMap[ExecutionStatus.NEW.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			executionStatusMap[ExecutionStatus.REPORTED.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			executionStatusMap[ExecutionStatus.UNREPORTED.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			executionStatusMap[ExecutionStatus.BUSTED.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			executionStatusMap[ExecutionStatus.TAKEN.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		// Two sides: BUY maps to 1 and SELL to 2. If SELL were absent at run time, the array would
		// have one slot and hold only BUY's 1.
		sideMap = new int[ Side.values().length ];

		try {
			sideMap[Side.BUY.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			sideMap[Side.SELL.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		// Built last of all the tables: 23 order types, numbered 1 to 23. Once this table is
		// filled, every final field of the class has been assigned.
		orderTypeMap = new int[ OrderType.values().length ];

		try {
			orderTypeMap[OrderType.LIMIT.ordinal()] = 1;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.MKT.ordinal()] = 2;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.STOP.ordinal()] = 3;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.STL.ordinal()] = 4;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.STWL.ordinal()] = 5;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.OB.ordinal()] = 6;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.MIT.ordinal()] = 7;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.MOO.ordinal()] = 8;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.MOC.ordinal()] = 9;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.SOO.ordinal()] = 10;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.SOC.ordinal()] = 11;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.SCO.ordinal()] = 12;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.SLCO.ordinal()] = 13;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.SCOL.ordinal()] = 14;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.OBOO.ordinal()] = 15;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.OBOC.ordinal()] = 16;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.CAB.ordinal()] = 17;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.EVEN.ordinal()] = 18;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.TAS.ordinal()] = 19;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.FUNARI.ordinal()] = 20;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.MKTLMT.ordinal()] = 21;
		} catch( final NoSuchFieldError e ) {}
		try {
			orderTypeMap[OrderType.LOD.ordinal()] = 22;
		} catch( final NoSuchFieldError e ) {}
		try {
			// Final store of the block. HOD gets 23, the highest value in orderTypeMap when every
			// listed order type exists at run time.
			orderTypeMap[OrderType.HOD.ordinal()] = 23;
		} catch( final NoSuchFieldError e ) {}
	}
}
