/*
 * Builds twenty-five int tables, once, when the class is initialized. Each table turns an enum
 * constant's ordinal into a fixed case number, so a switch can branch on table[value.ordinal()]
 * instead of on the ordinal itself. Each table is sized by its enum's values().length at run time.
 * Each listed constant gets a number counting up from 1, in the order its try block runs, and any
 * slot left unwritten keeps the int default 0. The tables share no state and none reads another.
 * The only order the code needs is that a table is allocated before its slots are written, and the
 * static block does this one table at a time.
 */
package CVS.codec;

import CVS.order.AccountField;
import CVS.order.AccountScope;
import CVS.order.ContingencyType;
import CVS.order.EntitlementType;
import CVS.order.ExecutionMode;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.LotMatchingMethod;
import CVS.order.MinimumType;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderState;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.RejectReason;
import CVS.order.ReportType;
import CVS.order.SelectionMode;
import CVS.order.SettlementType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradeableStatus;
import CVS.order.TradingMode;
import CVS.order.ValuationMethod;

/**
 * Ordinal-to-case lookup tables used by switch statements over the model enums.
 * Constants missing at run time are skipped.
 */
class EnumSwitchMaps {
    /**
     * Every table except the last is a blank final, so the static block must assign each of them
     * exactly once. It does so in the reverse of this declaration order, which does no harm
     * because no table depends on another. A caller that indexes any table with a null enum value
     * fails inside ordinal() with a NullPointerException before the array is touched.
     */
    static final int[] $SwitchMap$CVS$trading$model$FillStatus;
    static final int[] $SwitchMap$CVS$trading$model$TimeInForce;
    static final int[] $SwitchMap$CVS$trading$model$OpenClose;
    /**
     * The table names do not always match the enums that key them; this one, for example, is keyed
     * by FeedSource ordinals. The allocation line in the static block is the place to check which
     * enum indexes which array.
     */
    static final int[] $SwitchMap$CVS$trading$model$GatewayType;
    static final int[] $SwitchMap$CVS$trading$model$OrderStatus;
    static final int[] $SwitchMap$CVS$trading$model$OrderType;
    static final int[] $SwitchMap$CVS$trading$model$TradeVenue;
    static final int[] $SwitchMap$CVS$trading$model$Side;
    static final int[] $SwitchMap$CVS$trading$model$OptionType;
    static final int[] $SwitchMap$CVS$trading$model$AlgoType;
    static final int[] $SwitchMap$CVS$trading$model$HandlingInstruction;
    static final int[] $SwitchMap$CVS$trading$model$SelectionMode;
    static final int[] $SwitchMap$CVS$trading$model$OffsetType;
    static final int[] $SwitchMap$CVS$trading$model$MarginRequirementType;
    static final int[] $SwitchMap$CVS$trading$model$ServiceType;
    static final int[] $SwitchMap$CVS$trading$model$TradingMode;
    static final int[] $SwitchMap$CVS$trading$model$AccountScope;
    static final int[] $SwitchMap$CVS$trading$model$AccountValueType;
    static final int[] $SwitchMap$CVS$trading$model$PositionMatchingMethod;
    static final int[] $SwitchMap$CVS$trading$model$PriceBasis;
    static final int[] $SwitchMap$CVS$trading$model$RejectReason;
    static final int[] $SwitchMap$CVS$trading$model$LinkedOrderType;
    static final int[] $SwitchMap$CVS$trading$model$ExecutionState;
    static final int[] $SwitchMap$CVS$trading$model$NotificationType;
    /**
     * Unlike the others, this table is allocated in its own field initializer. Java runs static
     * field initializers and static blocks in source order, so this array already exists when the
     * first try block below writes into it. The table is keyed by TradeableStatus ordinals, and
     * its length is the number of TradeableStatus constants present when the class is initialized.
     */
    static final int[] $SwitchMap$CVS$trading$model$QuoteTradeability = new int[TradeableStatus.values().length];

    static {
        try {
            // Worked example: suppose INDICATIVE is the third constant declared in
            // TradeableStatus, so its ordinal is 2. Then slot 2 receives 1, and a switch that
            // reads this table at index 2 takes the case numbered 1. The number stays tied to the
            // constant: moving INDICATIVE elsewhere in the enum changes the slot it occupies, not
            // the number stored there.
            $SwitchMap$CVS$trading$model$QuoteTradeability[TradeableStatus.INDICATIVE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$QuoteTradeability[TradeableStatus.TRADEABLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$QuoteTradeability[TradeableStatus.RESTRICTED_TRADEABLE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$QuoteTradeability[TradeableStatus.COUNTER_TRADEABLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            // After this write, and with all five constants present, the table holds the numbers 1
            // through 5 once each. A sixth TradeableStatus constant not listed here keeps 0 in its
            // slot. No case number uses 0, so a switch over this table sends that constant to its
            // default branch, or skips the switch if there is none.
            $SwitchMap$CVS$trading$model$QuoteTradeability[TradeableStatus.INITIALLY_TRADEABLE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by ReportType ordinals, not by anything named NotificationType.
        // Because its length comes from ReportType.values().length, every ordinal of a ReportType
        // value that can exist at run time is a valid index, and no write below can go out of
        // bounds.
        $SwitchMap$CVS$trading$model$NotificationType = new int[ReportType.values().length];
        try {
            // Numbers are local to each table. ALERT is 6 here but 5 in ExecutionState, TIMED is 3
            // here but 5 in AlgoType, and ALL_DONE is 5 here but 6 in OrderState. A number
            // from one table means nothing in another.
            $SwitchMap$CVS$trading$model$NotificationType[ReportType.ACKNOWLEDGE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$NotificationType[ReportType.RESPONSE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$NotificationType[ReportType.TIMED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$NotificationType[ReportType.EXECUTION_STARTED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$NotificationType[ReportType.ALL_DONE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // ALERT is the last of six numbers, so valid case numbers in this table run from 1 to 6,
        // and 0 means a ReportType constant that is not listed here.
        try {
            $SwitchMap$CVS$trading$model$NotificationType[ReportType.ALERT.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by OrderState ordinals. It gives seven constants the numbers 1 to 7,
        // starting with IN_BIDDING_PROCESS and ending with REJECT.
        $SwitchMap$CVS$trading$model$ExecutionState = new int[OrderState.values().length];
        try {
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.IN_BIDDING_PROCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.RECEIVED_FOR_EXECUTION.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.EXECUTING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            // CANCELING gets 4 only because it is the fourth write in this table; swapping two try
            // blocks here would swap the numbers those two constants map to.
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.CANCELING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.ALERT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.ALL_DONE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ExecutionState[OrderState.REJECT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by ContingencyType ordinals and numbers four constants from 1 to 4.
        // The two OUO constants get separate numbers, 3 and 4, so a switch over this table can
        // tell them apart.
        $SwitchMap$CVS$trading$model$LinkedOrderType = new int[ContingencyType.values().length];
        try {
            $SwitchMap$CVS$trading$model$LinkedOrderType[ContingencyType.OCO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$LinkedOrderType[ContingencyType.OPO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$LinkedOrderType[ContingencyType.OUO_ABSOLUTE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$LinkedOrderType[ContingencyType.OUO_PROPORTIONAL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by RejectReason, the one enum here whose name matches its table's
        // name. Twelve constants get 1 to 12, with OTHER taking 1 because its try block comes
        // first, not because of where it sits in the enum.
        $SwitchMap$CVS$trading$model$RejectReason = new int[RejectReason.values().length];
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.OTHER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.UNKNOWN_ID.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.UNKNOWN_SECURITY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.UNSUPPORTED_MESSAGE_TYPE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.APPLICATION_NOT_AVAILABLE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.CONDITIONALLY_REQUIRED_FIELD_MISSING.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.NOT_AUTHORIZED.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.DELIVER_TO_FIRM_NOT_AVAILABLE_AT_THIS_TIME.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.THROTTLE_LIMIT_EXCEEDED.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            // This constant and THROTTLE_LIMIT_EXCEEDED each get their own number, 10 and 9. A
            // switch that reads this table sees them as separate cases even though their names
            // share a prefix.
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.THROTTLE_LIMIT_EXCEEDED_SESSION_DISCONNECTED.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.THROTTLED_MESSAGES_REJECTED_ON_REQUEST.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        // INVALID_PRICE_INCREMENT takes 12, the highest number here. A RejectReason constant added
        // to the enum but not listed in this block would keep slot value 0.
        try {
            $SwitchMap$CVS$trading$model$RejectReason[RejectReason.INVALID_PRICE_INCREMENT.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by ValuationMethod ordinals and numbers three constants: BID_ASK 1,
        // LAST_TRADE 2, MARKED_TO_MARKET 3.
        $SwitchMap$CVS$trading$model$PriceBasis = new int[ValuationMethod.values().length];
        try {
            $SwitchMap$CVS$trading$model$PriceBasis[ValuationMethod.BID_ASK.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$PriceBasis[ValuationMethod.LAST_TRADE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$PriceBasis[ValuationMethod.MARKED_TO_MARKET.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by LotMatchingMethod ordinals. The two INTRADAY_FIRST constants get
        // 1 and 2, and plain FIFO and LIFO get 3 and 4, so each of the four constants has a
        // separate case number.
        $SwitchMap$CVS$trading$model$PositionMatchingMethod = new int[LotMatchingMethod.values().length];
        try {
            $SwitchMap$CVS$trading$model$PositionMatchingMethod[LotMatchingMethod.INTRADAY_FIRST_FIFO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$PositionMatchingMethod[LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$PositionMatchingMethod[LotMatchingMethod.FIFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$PositionMatchingMethod[LotMatchingMethod.LIFO.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by AccountField ordinals and is the largest here, with fifty-four
        // writes numbered 1 to 54. The numbers come from the order of the try blocks, not from
        // AccountField's declaration order. For instance, SOD_ENDING_BALANCE maps to 10 wherever
        // it is declared, because its block is the tenth one in this table.
        $SwitchMap$CVS$trading$model$AccountValueType = new int[AccountField.values().length];
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.CURRENT_INITIAL_MARGIN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.CURRENT_MAINTENANCE_MARGIN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.UNFILLED_INITIAL_MARGIN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.UNFILLED_MAINTENANCE_MARGIN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.LONG_OPTION_VALUE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SHORT_OPTION_VALUE.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.NET_OPTION_VALUE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        // The SOD rows take 10 to 12 and the MTM rows take 14 to 16, with SECURITIES_ON_DEPOSIT at
        // 13 between them. Nearby numbers do not mark related constants; each number is simply the
        // position of its block.
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SOD_ENDING_BALANCE.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SOD_TOTAL_ACCOUNT_EQUITY.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SECURITIES_ON_DEPOSIT.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.MTM_ENDING_BALANCE.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.MTM_TOTAL_ACCOUNT_EQUITY.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.NET_LIQUIDATION_VALUE.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.EXCESS_FUNDS.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.NON_APPLIED_COMMISIONS.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.PURCHASING_POWER.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.TOTAL_MARGIN_REQS.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}
        try {
            // The fourteen rows that begin with OAK take the run 22 to 35 minus one: they hold 22
            // through 34, and INTRADAY_COMMISSIONS_APPLIED follows at 35.
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_OPEN_TRADE_EQUITY_REALTIME.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_OPEN_TRADE_EQUITY_SETTLE.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_LONG_OPTION_VALUE_REALTIME.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_LONG_OPTION_VALUE_SETTLE.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_SHORT_OPTION_VALUE_REALTIME.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_SHORT_OPTION_VALUE_SETTLE.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_BALANCE_REALTIME.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_BALANCE_SETTLE.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_LIQUIDATION_VALUE_REALTIME.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_LIQUIDATION_VALUE_SETTLE.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_MARGIN_EXCESS_REALTIME.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_MARGIN_EXCESS_SETTLE.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.OAK_WORKING_ORDER_MARGIN.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.INTRADAY_COMMISSIONS_APPLIED.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.INTRADAY_FEES_APPLIED.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.NET_CASH_OPERATIONS.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.GROSS_FUTURES_PROFIT_LOSS.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.LONG_OPTION_PREMIUM.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SHORT_OPTION_PREMIUM.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.NET_OPTION_PREMIUM.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SOD_NET_LIQUIDATION.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.MARGIN_CREDIT.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.EQUITIES_PURCHASE.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.EQUITIES_SALE.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.EQUITIES_PURCHASE_SALE.ordinal()] = 46;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.EQUITIES_MARKET_VALUE.ordinal()] = 47;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.INITIAL_MARGIN_NOMINAL.ordinal()] = 48;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.MAINTENANCE_MARGIN_NOMINAL.ordinal()] = 49;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SOD_INITIAL_MARGIN.ordinal()] = 50;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.SOD_MAINTENANCE_MARGIN.ordinal()] = 51;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE.ordinal()] = 52;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.POTENTIAL_EQUITY_PURCHASE.ordinal()] = 53;
        } catch (NoSuchFieldError ignored) {}
        try {
            // EQUITIES_PURCHASING_POWER closes the table at 54. Valid case numbers therefore run
            // from 1 to 54, and 0 marks any AccountField constant that is not listed.
            $SwitchMap$CVS$trading$model$AccountValueType[AccountField.EQUITIES_PURCHASING_POWER.ordinal()] = 54;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by AccountScope ordinals and numbers six constants from SALES at 1
        // to CUSTOM at 6.
        $SwitchMap$CVS$trading$model$AccountScope = new int[AccountScope.values().length];
        try {
            $SwitchMap$CVS$trading$model$AccountScope[AccountScope.SALES.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountScope[AccountScope.OFFICE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountScope[AccountScope.FIRM.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountScope[AccountScope.RISK.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountScope[AccountScope.ENTIRE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AccountScope[AccountScope.CUSTOM.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by TradingMode ordinals. Worked example: if PAPER has ordinal 0 and
        // LIVE ordinal 1, the finished table is {1, 2}. If the enum declared LIVE first, the table
        // would become {2, 1}, and each constant would still reach the same case number.
        $SwitchMap$CVS$trading$model$TradingMode = new int[TradingMode.values().length];
        try {
            $SwitchMap$CVS$trading$model$TradingMode[TradingMode.PAPER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TradingMode[TradingMode.LIVE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by EntitlementType ordinals. The combined constant
        // QUOTES_AND_ORDER_ENTRY gets its own number, 3, and is not built from the numbers of the
        // two single constants, 1 and 2.
        $SwitchMap$CVS$trading$model$ServiceType = new int[EntitlementType.values().length];
        try {
            $SwitchMap$CVS$trading$model$ServiceType[EntitlementType.QUOTES.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ServiceType[EntitlementType.ORDER_ENTRY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$ServiceType[EntitlementType.QUOTES_AND_ORDER_ENTRY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by MinimumType ordinals and has just two numbered constants, so any
        // MinimumType ordinal other than these two reads 0.
        $SwitchMap$CVS$trading$model$MarginRequirementType = new int[MinimumType.values().length];
        try {
            $SwitchMap$CVS$trading$model$MarginRequirementType[MinimumType.EXCHANGE_MINIMUM.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$MarginRequirementType[MinimumType.FCM_SPECIFIC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by SettlementType ordinals. NONE is a listed constant and gets 3,
        // which is separate from the 0 that an unlisted constant would read, so a switch can treat
        // NONE as a case of its own.
        $SwitchMap$CVS$trading$model$OffsetType = new int[SettlementType.values().length];
        try {
            $SwitchMap$CVS$trading$model$OffsetType[SettlementType.EXERCISED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OffsetType[SettlementType.OFFSETTED_AGAINST.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OffsetType[SettlementType.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by SelectionMode ordinals and numbers RANDOM, SEQUENCE and FIXED as
        // 1, 2 and 3.
        $SwitchMap$CVS$trading$model$SelectionMode = new int[SelectionMode.values().length];
        try {
            $SwitchMap$CVS$trading$model$SelectionMode[SelectionMode.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$SelectionMode[SelectionMode.SEQUENCE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$SelectionMode[SelectionMode.FIXED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by ExecutionMode ordinals. The two AUTOMATED_EXECUTION constants get
        // 1 and 2, and MANUAL_ORDER gets 3.
        $SwitchMap$CVS$trading$model$HandlingInstruction = new int[ExecutionMode.values().length];
        try {
            $SwitchMap$CVS$trading$model$HandlingInstruction[ExecutionMode.AUTOMATED_EXECUTION_NO_INTERVENTION.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$HandlingInstruction[ExecutionMode.AUTOMATED_EXECUTION_INTERVENTION_ALLOWED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$HandlingInstruction[ExecutionMode.MANUAL_ORDER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by OrderFeature ordinals and numbers ten constants from 1 to 10.
        // OrderFeature.PARKED gets 8 here, while OrderStatus.PARKED gets 11 in its own table. They
        // are constants of different enums in different arrays, so the two numbers are unrelated.
        $SwitchMap$CVS$trading$model$AlgoType = new int[OrderFeature.values().length];
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.ICEBERG.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.ADV_ICEBERG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.TRAILING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.SYNTHETIC.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.TIMED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.AON.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.QTS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.PARKED.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.VTI.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$AlgoType[OrderFeature.FORCE_ORDER.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by OptionRight ordinals. PUT is written first and so gets 1, and
        // CALL gets 2, whatever order the enum declares them in.
        $SwitchMap$CVS$trading$model$OptionType = new int[OptionRight.values().length];
        try {
            $SwitchMap$CVS$trading$model$OptionType[OptionRight.PUT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OptionType[OptionRight.CALL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by Side ordinals. BUY is 1 and SELL is 2; any further Side constant
        // keeps 0.
        $SwitchMap$CVS$trading$model$Side = new int[Side.values().length];
        try {
            $SwitchMap$CVS$trading$model$Side[Side.BUY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$Side[Side.SELL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by TradeType ordinals and numbers five constants from PIT_TRADED at
        // 1 to ENLT at 5.
        $SwitchMap$CVS$trading$model$TradeVenue = new int[TradeType.values().length];
        try {
            $SwitchMap$CVS$trading$model$TradeVenue[TradeType.PIT_TRADED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TradeVenue[TradeType.ELECTRONIC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TradeVenue[TradeType.EFP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TradeVenue[TradeType.EFR.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TradeVenue[TradeType.ENLT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by OrderType ordinals and numbers twenty-three constants from LIMIT
        // at 1 to HOD at 23. An OrderType constant not named in these blocks reads 0 and so
        // matches no case.
        $SwitchMap$CVS$trading$model$OrderType = new int[OrderType.values().length];
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.LIMIT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.MKT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.STOP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.STL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.STWL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.OB.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.MIT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.MOO.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.MOC.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.SOO.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.SOC.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.SCO.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.SLCO.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.SCOL.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.OBOO.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.OBOC.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.CAB.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.EVEN.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.TAS.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}
        try {
            // FUNARI is used as the enum spells it. Its number, 20, comes only from where this
            // block sits between TAS and MKTLMT.
            $SwitchMap$CVS$trading$model$OrderType[OrderType.FUNARI.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.MKTLMT.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.LOD.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderType[OrderType.HOD.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by OrderStatus ordinals and numbers thirty constants from
        // ADAPTER_ACCEPTED at 1 to APPROVED at 30. It is the second largest table after the
        // AccountField one.
        $SwitchMap$CVS$trading$model$OrderStatus = new int[OrderStatus.values().length];
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.ADAPTER_ACCEPTED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.ACCEPTED_FOR_BIDDING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.CALCULATED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.CANCELED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.DONE_FOR_DAY.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.EXPIRED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.FILLED.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.HELD.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.HELD_RECALLED.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.NEW_ORDER.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PARKED.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PENDING_ACCEPT.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PENDING_CANCEL.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            // PARTIALLY_FILLED sits at 14, between the PENDING_CANCEL and PENDING_NEW rows. The
            // numbers follow block order only, so constants with similar names are not grouped by
            // number.
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PARTIALLY_FILLED.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PENDING_NEW.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PENDING_REPLACING.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.PENDING_REJECT.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.REPLACING.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.REJECTED.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.REJECTED_BY_BROKER.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.RECEIVED.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.SUSPENDED.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.STOPPED.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.SENT_BY_THE_EXCHANGE.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.UNPLACED.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.QUEUED.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.OPPOSITE_ACCEPTED.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.OPPOSITE_DECLINED.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.VERIFIED.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OrderStatus[OrderStatus.APPROVED.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by FeedSource ordinals and numbers seven constants from 1 to 7, in
        // the order of the blocks below.
        $SwitchMap$CVS$trading$model$GatewayType = new int[FeedSource.values().length];
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.TT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.CQG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.OAK.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.RTH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.PTS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.QST_FIX.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$GatewayType[FeedSource.QOR.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by OpenClose ordinals. OPEN is 1 and CLOSE is 2.
        $SwitchMap$CVS$trading$model$OpenClose = new int[OpenClose.values().length];
        try {
            $SwitchMap$CVS$trading$model$OpenClose[OpenClose.OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$OpenClose[OpenClose.CLOSE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by TimeInForce ordinals and numbers seven constants from DAY at 1 to
        // CLS at 7.
        $SwitchMap$CVS$trading$model$TimeInForce = new int[TimeInForce.values().length];
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.DAY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.GTC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.GTD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.FAK.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.FOK.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.OPG.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$TimeInForce[TimeInForce.CLS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by ExecutionStatus ordinals and numbers five constants from NEW at 1
        // to TAKEN at 5. It is the last table written, so once its final try block has run, the
        // class has finished initializing and every table is ready to read.
        $SwitchMap$CVS$trading$model$FillStatus = new int[ExecutionStatus.values().length];
        try {
            $SwitchMap$CVS$trading$model$FillStatus[ExecutionStatus.NEW.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$FillStatus[ExecutionStatus.REPORTED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$FillStatus[ExecutionStatus.UNREPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$FillStatus[ExecutionStatus.BUSTED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$CVS$trading$model$FillStatus[ExecutionStatus.TAKEN.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
    }
}
