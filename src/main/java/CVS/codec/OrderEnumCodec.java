/*
 * Converts between the order-domain enums and their short text codes, with one parse/format pair
 * per enum, each method overriding a MessageTypeConverter method. Each parse method compares the
 * incoming string against fixed literals in turn and returns the first matching constant. It
 * returns null for null or unmatched input and never throws. Each format method switches on the
 * constant and returns one canonical code, or null. Several parse methods accept aliases or case
 * variants that format never emits, so format(parse(s)) can differ from s, while parse(format(e))
 * gives back e for every constant that has a case here. The class holds no fields, so calls share
 * no state and need no particular order.
 */
package CVS.codec;

import CVS.order.AccountField;
import CVS.order.AccountScope;
import CVS.order.ContingencyType;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.order.LotMatchingMethod;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderState;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.ReportType;
import CVS.order.SelectionMode;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradeableStatus;
import CVS.order.TradingMode;
import CVS.order.ValuationMethod;

/**
 * Each method's enum is set by its return or parameter type, not by its name; for example,
 * parseQuoteRequest yields a TimeInForce and parsePosition yields a ReportType. To find a
 * conversion, look it up by type. Codes are not unique across methods: "S" decodes as SUSPENDED,
 * SELL or SEQUENCE depending on which method reads it, so a raw code means nothing without the
 * field it came from.
 */
public class OrderEnumCodec implements MessageTypeConverter {
    
    /**
     * Matching ignores case but does not trim, so "gtc" and "Gtc" give GTC, while " GTC", "GTC "
     * or an empty string give null. Callers must treat null as "no usable value", because no parse
     * method raises an error for bad input.
     */
    @Override
    public TimeInForce parseQuoteRequest(String value) {
        // The null check must come first, because calling equalsIgnoreCase on a null receiver
        // would throw NullPointerException. Every parse method in this class opens the same way.
        if (value == null) return null;
        if (value.equalsIgnoreCase("DAY")) return TimeInForce.DAY;
        if (value.equalsIgnoreCase("GTC")) return TimeInForce.GTC;
        if (value.equalsIgnoreCase("GTD")) return TimeInForce.GTD;
        if (value.equalsIgnoreCase("FAK")) return TimeInForce.FAK;
        if (value.equalsIgnoreCase("FOK")) return TimeInForce.FOK;
        if (value.equalsIgnoreCase("OPG")) return TimeInForce.OPG;
        if (value.equalsIgnoreCase("CLS")) return TimeInForce.CLS;
        return null;
    }

    /**
     * Always writes the upper-case code, so a value parsed from "gtc" is written back as "GTC".
     */
    @Override
    public String formatQuoteRequest(TimeInForce timeInForce) {
        if (timeInForce == null) return null;
        switch (timeInForce) {
            case DAY: return "DAY";
            case GTC: return "GTC";
            case GTD: return "GTD";
            case FAK: return "FAK";
            case FOK: return "FOK";
            case OPG: return "OPG";
            case CLS: return "CLS";
            // Reached only by a TimeInForce constant with no case above. Returning null here
            // matches what parse does for an unknown code, so neither direction throws; every
            // format switch ends the same way.
            default: return null;
        }
    }

    /**
     * The full words match in any case ("open", "CLOSE"), but the one-letter codes match only in
     * upper case. So "O" gives OPEN, while "o" falls through every check and gives null.
     */
    @Override
    public OpenClose parseNewOrderSingle(String value) {
        if (value == null) return null;
        if (value.equalsIgnoreCase("Open")) return OpenClose.OPEN;
        if (value.equalsIgnoreCase("Close")) return OpenClose.CLOSE;
        if (value.equals("O")) return OpenClose.OPEN;
        if (value.equals("C")) return OpenClose.CLOSE;
        return null;
    }

    /**
     * Writes only the one-letter form, so input "Open" comes back out as "O".
     */
    @Override
    public String formatNewOrderSingle(OpenClose openClose) {
        if (openClose == null) return null;
        switch (openClose) {
            case OPEN: return "O";
            case CLOSE: return "C";
            default: return null;
        }
    }

    /**
     * Every comparison ignores case. Two inputs are aliases rather than canonical codes: "PT" for
     * PTS, and "QST FIX" with a space for QST_FIX.
     */
    @Override
    public FeedSource parseOrderCancel(String value) {
        if (value == null) return null;
        if (value.equalsIgnoreCase("TT")) return FeedSource.TT;
        if (value.equalsIgnoreCase("CQG")) return FeedSource.CQG;
        if (value.equalsIgnoreCase("OAK")) return FeedSource.OAK;
        if (value.equalsIgnoreCase("RTH")) return FeedSource.RTH;
        if (value.equalsIgnoreCase("PTS")) return FeedSource.PTS;
        // QST_FIX is accepted with either an underscore or a space, so "qst fix" matches too.
        // formatOrderCancel always writes the underscore form.
        if (value.equalsIgnoreCase("QST_FIX") || value.equalsIgnoreCase("QST FIX")) return FeedSource.QST_FIX;
        // "PT" and "PTS" are distinct strings, so placing this check after the "PTS" one changes
        // no result: "pt" and "PTS" both give PTS, and formatting PTS gives "PTS".
        if (value.equalsIgnoreCase("PT")) return FeedSource.PTS;
        if (value.equalsIgnoreCase("QOR")) return FeedSource.QOR;
        return null;
    }

    /**
     * One code per constant. The aliases accepted by parseOrderCancel are never produced, so "PT"
     * read in is written out as "PTS".
     */
    @Override
    public String formatOrderCancel(FeedSource feedSource) {
        if (feedSource == null) return null;
        switch (feedSource) {
            case TT: return "TT";
            case CQG: return "CQG";
            case OAK: return "OAK";
            case RTH: return "RTH";
            case PTS: return "PTS";
            case QST_FIX: return "QST_FIX";
            case QOR: return "QOR";
            default: return null;
        }
    }

    /**
     * Mixes exact and case-insensitive comparisons. CXL, PCXL, PRJ, RJ, RJB, RCV and ST match in
     * any case; every other code matches only as written. So "st" gives STOPPED but "s" gives null
     * rather than SUSPENDED, and "rj" gives REJECTED while "r" gives null. No two literals are
     * equal even ignoring case, so any input matches at most one check and reordering them changes
     * no result.
     */
    @Override
    public OrderStatus parseExecutionReport(String value) {
        if (value == null) return null;
        if (value.equals("AA")) return OrderStatus.ADAPTER_ACCEPTED;
        if (value.equals("AB")) return OrderStatus.ACCEPTED_FOR_BIDDING;
        // A lone "C" means CALCULATED; CANCELED needs the full "CXL". The two never collide
        // because equals compares whole strings.
        if (value.equals("C")) return OrderStatus.CALCULATED;
        if (value.equalsIgnoreCase("CXL")) return OrderStatus.CANCELED;
        if (value.equals("DD")) return OrderStatus.DONE_FOR_DAY;
        if (value.equals("E")) return OrderStatus.EXPIRED;
        if (value.equals("F")) return OrderStatus.FILLED;
        if (value.equals("H")) return OrderStatus.HELD;
        if (value.equals("HR")) return OrderStatus.HELD_RECALLED;
        if (value.equals("N")) return OrderStatus.NEW_ORDER;
        // "Pk" is a second code for PARKED and is matched with exact case, so "PK" gives null.
        // formatExecutionReport writes only "P".
        if (value.equals("P") || value.equals("Pk")) return OrderStatus.PARKED;
        if (value.equals("PA")) return OrderStatus.PENDING_ACCEPT;
        if (value.equalsIgnoreCase("PCXL")) return OrderStatus.PENDING_CANCEL;
        if (value.equals("PF")) return OrderStatus.PARTIALLY_FILLED;
        if (value.equals("PN")) return OrderStatus.PENDING_NEW;
        if (value.equals("PR")) return OrderStatus.PENDING_REPLACING;
        if (value.equalsIgnoreCase("PRJ")) return OrderStatus.PENDING_REJECT;
        if (value.equals("R")) return OrderStatus.REPLACING;
        if (value.equalsIgnoreCase("RJ")) return OrderStatus.REJECTED;
        if (value.equalsIgnoreCase("RJB")) return OrderStatus.REJECTED_BY_BROKER;
        if (value.equalsIgnoreCase("RCV")) return OrderStatus.RECEIVED;
        if (value.equals("S")) return OrderStatus.SUSPENDED;
        if (value.equalsIgnoreCase("ST")) return OrderStatus.STOPPED;
        if (value.equals("SEG")) return OrderStatus.SENT_BY_THE_EXCHANGE;
        if (value.equals("U")) return OrderStatus.UNPLACED;
        if (value.equals("Q")) return OrderStatus.QUEUED;
        if (value.equals("OA")) return OrderStatus.OPPOSITE_ACCEPTED;
        if (value.equals("OD")) return OrderStatus.OPPOSITE_DECLINED;
        if (value.equals("V")) return OrderStatus.VERIFIED;
        if (value.equals("A")) return OrderStatus.APPROVED;
        return null;
    }

    /**
     * Inverse of the table above using the canonical spelling: upper-case codes, and "P" for
     * PARKED. Combined with the parse rules, "cxl" read in is written out as "CXL".
     */
    @Override
    public String formatExecutionReport(OrderStatus orderStatus) {
        if (orderStatus == null) return null;
        switch (orderStatus) {
            case ADAPTER_ACCEPTED: return "AA";
            case ACCEPTED_FOR_BIDDING: return "AB";
            case CALCULATED: return "C";
            case CANCELED: return "CXL";
            case DONE_FOR_DAY: return "DD";
            case EXPIRED: return "E";
            case FILLED: return "F";
            case HELD: return "H";
            case HELD_RECALLED: return "HR";
            case NEW_ORDER: return "N";
            case PARKED: return "P";
            case PENDING_ACCEPT: return "PA";
            case PENDING_CANCEL: return "PCXL";
            case PARTIALLY_FILLED: return "PF";
            case PENDING_NEW: return "PN";
            case PENDING_REPLACING: return "PR";
            case PENDING_REJECT: return "PRJ";
            case REPLACING: return "R";
            case REJECTED: return "RJ";
            case REJECTED_BY_BROKER: return "RJB";
            case RECEIVED: return "RCV";
            case SUSPENDED: return "S";
            case STOPPED: return "ST";
            case SENT_BY_THE_EXCHANGE: return "SEG";
            case UNPLACED: return "U";
            case QUEUED: return "Q";
            case OPPOSITE_ACCEPTED: return "OA";
            case OPPOSITE_DECLINED: return "OD";
            case VERIFIED: return "V";
            case APPROVED: return "A";
            default: return null;
        }
    }

    /**
     * Every comparison is exact and case-sensitive, so "lmt" or "Mkt" gives null. Three constants
     * take two spellings each: "LMT" or "LIMIT" for LIMIT, "FUN" or "FUNARI" for FUNARI, and
     * "MLMT" or "MKTLMT" for MKTLMT.
     */
    @Override
    public OrderType parseOrderCancelReplace(String value) {
        if (value == null) return null;
        if (value.equals("LMT") || value.equals("LIMIT")) return OrderType.LIMIT;
        if (value.equals("MKT")) return OrderType.MKT;
        if (value.equals("STOP")) return OrderType.STOP;
        if (value.equals("STL")) return OrderType.STL;
        if (value.equals("STWL")) return OrderType.STWL;
        if (value.equals("OB")) return OrderType.OB;
        if (value.equals("MIT")) return OrderType.MIT;
        if (value.equals("MOO")) return OrderType.MOO;
        if (value.equals("MOC")) return OrderType.MOC;
        if (value.equals("SOO")) return OrderType.SOO;
        if (value.equals("SOC")) return OrderType.SOC;
        if (value.equals("SCO")) return OrderType.SCO;
        if (value.equals("SLCO")) return OrderType.SLCO;
        if (value.equals("SCOL")) return OrderType.SCOL;
        if (value.equals("OBOO")) return OrderType.OBOO;
        if (value.equals("OBOC")) return OrderType.OBOC;
        if (value.equals("CAB")) return OrderType.CAB;
        if (value.equals("EVEN")) return OrderType.EVEN;
        if (value.equals("TAS")) return OrderType.TAS;
        if (value.equals("FUN")) return OrderType.FUNARI;
        if (value.equals("MLMT")) return OrderType.MKTLMT;
        if (value.equals("LOD")) return OrderType.LOD;
        if (value.equals("HOD")) return OrderType.HOD;
        // The long forms of FUNARI and MKTLMT sit apart from their short forms. Either spelling
        // reaches the same constant, and neither string can match any other check.
        if (value.equals("FUNARI")) return OrderType.FUNARI;
        if (value.equals("MKTLMT")) return OrderType.MKTLMT;
        return null;
    }

    /**
     * For each aliased constant, writes the short spelling: LIMIT becomes "LMT", FUNARI becomes
     * "FUN", MKTLMT becomes "MLMT". A value parsed from "FUNARI" is therefore written back as
     * "FUN".
     */
    @Override
    public String formatOrderCancelReplace(OrderType orderType) {
        if (orderType == null) return null;
        switch (orderType) {
            case LIMIT: return "LMT";
            case MKT: return "MKT";
            case STOP: return "STOP";
            case STL: return "STL";
            case STWL: return "STWL";
            case OB: return "OB";
            case MIT: return "MIT";
            case MOO: return "MOO";
            case MOC: return "MOC";
            case SOO: return "SOO";
            case SOC: return "SOC";
            case SCO: return "SCO";
            case SLCO: return "SLCO";
            case SCOL: return "SCOL";
            case OBOO: return "OBOO";
            case OBOC: return "OBOC";
            case CAB: return "CAB";
            case EVEN: return "EVEN";
            case TAS: return "TAS";
            case FUNARI: return "FUN";
            case MKTLMT: return "MLMT";
            case LOD: return "LOD";
            case HOD: return "HOD";
            default: return null;
        }
    }

    /**
     * The words "Pit-Traded" and "Electronic" match in any case but need the exact hyphen; "Pit
     * Traded" gives null. The letters "P" and "E" match only in upper case. "EFP", "EFR" and
     * "eNLT" ignore case, so "ENLT" and "enlt" both give ENLT.
     */
    @Override
    public TradeType parseOrderStatusRequest(String value) {
        if (value == null) return null;
        if (value.equalsIgnoreCase("Pit-Traded")) return TradeType.PIT_TRADED;
        if (value.equalsIgnoreCase("Electronic")) return TradeType.ELECTRONIC;
        if (value.equals("P")) return TradeType.PIT_TRADED;
        if (value.equals("E")) return TradeType.ELECTRONIC;
        if (value.equalsIgnoreCase("EFP")) return TradeType.EFP;
        if (value.equalsIgnoreCase("EFR")) return TradeType.EFR;
        if (value.equalsIgnoreCase("eNLT")) return TradeType.ENLT;
        return null;
    }

    /**
     * ENLT is written with its lower-case leading "e" as "eNLT", and PIT_TRADED and ELECTRONIC are
     * written as their one-letter codes. A value parsed from "Electronic" therefore goes out as
     * "E".
     */
    @Override
    public String formatOrderStatusRequest(TradeType tradeType) {
        if (tradeType == null) return null;
        switch (tradeType) {
            case PIT_TRADED: return "P";
            case ELECTRONIC: return "E";
            case EFP: return "EFP";
            case EFR: return "EFR";
            case ENLT: return "eNLT";
            default: return null;
        }
    }

    /**
     * "Buy", "Sell", "B" and "S" all match regardless of case, so "b", "BUY" and "sell" are
     * accepted. Anything else, including " B" with a space or "Bid", gives null.
     */
    @Override
    public Side parseOrderList(String value) {
        if (value == null) return null;
        if (value.equalsIgnoreCase("Buy")) return Side.BUY;
        if (value.equalsIgnoreCase("Sell")) return Side.SELL;
        if (value.equalsIgnoreCase("B")) return Side.BUY;
        if (value.equalsIgnoreCase("S")) return Side.SELL;
        if (value.equals("B")) return Side.BUY;
        if (value.equals("S")) return Side.SELL;
        return null;
    }

    /**
     * Writes only "B" or "S"; the full words are accepted on input but never produced.
     */
    @Override
    public String formatOrderList(Side side) {
        if (side == null) return null;
        switch (side) {
            case BUY: return "B";
            case SELL: return "S";
            default: return null;
        }
    }

    /**
     * The words "Put" and "Call" match in any case, but the letters "P" and "C" only in upper
     * case. So "call" gives CALL, while "c" gives null.
     */
    @Override
    public OptionRight parseSecurityList(String value) {
        if (value == null) return null;
        if (value.equalsIgnoreCase("Put")) return OptionRight.PUT;
        if (value.equalsIgnoreCase("Call")) return OptionRight.CALL;
        if (value.equals("P")) return OptionRight.PUT;
        if (value.equals("C")) return OptionRight.CALL;
        return null;
    }

    /**
     * Writes the one-letter codes, so "Put" read in goes out as "P".
     */
    @Override
    public String formatSecurityList(OptionRight optionRight) {
        if (optionRight == null) return null;
        switch (optionRight) {
            case PUT: return "P";
            case CALL: return "C";
            default: return null;
        }
    }

    /**
     * Exact, case-sensitive matches only. FORCE_ORDER's code is a lower-case "c", so an upper-case
     * "C" matches nothing and returns null, and "ibg" likewise gives null.
     */
    @Override
    public OrderFeature parseOrderType(String value) {
        if (value == null) return null;
        if (value.equals("IBG")) return OrderFeature.ICEBERG;
        if (value.equals("AIBG")) return OrderFeature.ADV_ICEBERG;
        if (value.equals("TLG")) return OrderFeature.TRAILING;
        if (value.equals("SYN")) return OrderFeature.SYNTHETIC;
        if (value.equals("TMD")) return OrderFeature.TIMED;
        if (value.equals("AON")) return OrderFeature.AON;
        if (value.equals("QTS")) return OrderFeature.QTS;
        if (value.equals("PRK")) return OrderFeature.PARKED;
        if (value.equals("VTI")) return OrderFeature.VTI;
        if (value.equals("c")) return OrderFeature.FORCE_ORDER;
        return null;
    }

    /**
     * Mirror of parseOrderType with one code per feature. FORCE_ORDER is written as lower-case
     * "c", the only lower-case code in this table.
     */
    @Override
    public String formatOrderType(OrderFeature orderFeature) {
        if (orderFeature == null) return null;
        switch (orderFeature) {
            case ICEBERG: return "IBG";
            case ADV_ICEBERG: return "AIBG";
            case TRAILING: return "TLG";
            case SYNTHETIC: return "SYN";
            case TIMED: return "TMD";
            case AON: return "AON";
            case QTS: return "QTS";
            case PARKED: return "PRK";
            case VTI: return "VTI";
            case FORCE_ORDER: return "c";
            default: return null;
        }
    }

    /**
     * One upper-case letter per SelectionMode, compared exactly, so "r" gives null.
     */
    @Override
    public SelectionMode parseTradeCapture(String value) {
        if (value == null) return null;
        if (value.equals("R")) return SelectionMode.RANDOM;
        if (value.equals("S")) return SelectionMode.SEQUENCE;
        if (value.equals("F")) return SelectionMode.FIXED;
        return null;
    }

    /**
     * Writes the same single letters that parseTradeCapture accepts, so every constant survives a
     * round trip unchanged.
     */
    @Override
    public String formatTradeCapture(SelectionMode selectionMode) {
        if (selectionMode == null) return null;
        switch (selectionMode) {
            case RANDOM: return "R";
            case SEQUENCE: return "S";
            case FIXED: return "F";
            default: return null;
        }
    }

    /**
     * Exact lower-case snake_case matches. QUOTES is keyed by "price", not "quotes", so "quotes"
     * returns null. The combined entitlement has its own string rather than being built from the
     * other two.
     */
    @Override
    public EntitlementType parseInstrument(String value) {
        if (value == null) return null;
        if (value.equals("price")) return EntitlementType.QUOTES;
        if (value.equals("order_entry")) return EntitlementType.ORDER_ENTRY;
        if (value.equals("quotes_and_order_entry")) return EntitlementType.QUOTES_AND_ORDER_ENTRY;
        return null;
    }

    /**
     * QUOTES goes out as "price", the same key parseInstrument reads, so a round trip is stable.
     */
    @Override
    public String formatInstrument(EntitlementType entitlementType) {
        if (entitlementType == null) return null;
        switch (entitlementType) {
            case QUOTES: return "price";
            case ORDER_ENTRY: return "order_entry";
            case QUOTES_AND_ORDER_ENTRY: return "quotes_and_order_entry";
            default: return null;
        }
    }

    /**
     * Only lower-case "paper" and "live" match; "LIVE" or "Paper" give null.
     */
    @Override
    public TradingMode parseHeartbeat(String value) {
        if (value == null) return null;
        if (value.equals("paper")) return TradingMode.PAPER;
        if (value.equals("live")) return TradingMode.LIVE;
        return null;
    }

    /**
     * Writes the same lower-case words that parseHeartbeat requires.
     */
    @Override
    public String formatHeartbeat(TradingMode tradingMode) {
        if (tradingMode == null) return null;
        switch (tradingMode) {
            case PAPER: return "paper";
            case LIVE: return "live";
            default: return null;
        }
    }

    /**
     * Each scope accepts either a two-letter code in exact upper case or a word in any case. "SC",
     * "sales" and "Sales" all give SALES, while "sc" gives null. For CUSTOM the code is "GR" and
     * the word is "custom".
     */
    @Override
    public AccountScope parseReject(String value) {
        if (value == null) return null;
        if (value.equals("SC") || value.equalsIgnoreCase("sales")) return AccountScope.SALES;
        if (value.equals("OC") || value.equalsIgnoreCase("office")) return AccountScope.OFFICE;
        if (value.equals("FM") || value.equalsIgnoreCase("firm")) return AccountScope.FIRM;
        if (value.equals("RG") || value.equalsIgnoreCase("risk")) return AccountScope.RISK;
        if (value.equals("EB") || value.equalsIgnoreCase("entire")) return AccountScope.ENTIRE;
        if (value.equals("GR") || value.equalsIgnoreCase("custom")) return AccountScope.CUSTOM;
        return null;
    }

    /**
     * Always writes the two-letter code, never the word, so "firm" read in comes back out as "FM".
     */
    @Override
    public String formatReject(AccountScope accountScope) {
        if (accountScope == null) return null;
        switch (accountScope) {
            case SALES: return "SC";
            case OFFICE: return "OC";
            case FIRM: return "FM";
            case RISK: return "RG";
            case ENTIRE: return "EB";
            case CUSTOM: return "GR";
            default: return null;
        }
    }

    /**
     * Exact, case-sensitive camelCase keys, one per AccountField constant. Most keys follow their
     * constant's name, but "sodAccountBalance" gives SOD_ENDING_BALANCE and
     * "mtmEndingAccountBalance" gives MTM_ENDING_BALANCE. The Oak keys ending in "Current" give
     * the _REALTIME constants, and those ending in "Prev" give the _SETTLE constants.
     */
    @Override
    public AccountField parseLogon(String value) {
        if (value == null) return null;
        if (value.equals("currentInitialMargin")) return AccountField.CURRENT_INITIAL_MARGIN;
        if (value.equals("currentMaintenanceMargin")) return AccountField.CURRENT_MAINTENANCE_MARGIN;
        if (value.equals("unfilledInitialMargin")) return AccountField.UNFILLED_INITIAL_MARGIN;
        if (value.equals("unfilledMaintenanceMargin")) return AccountField.UNFILLED_MAINTENANCE_MARGIN;
        if (value.equals("currentInitialMarginInclOrders")) return AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS;
        if (value.equals("currentMaintenanceMarginInclOrders")) return AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS;
        if (value.equals("longOptionValue")) return AccountField.LONG_OPTION_VALUE;
        if (value.equals("shortOptionValue")) return AccountField.SHORT_OPTION_VALUE;
        if (value.equals("netOptionValue")) return AccountField.NET_OPTION_VALUE;
        if (value.equals("sodAccountBalance")) return AccountField.SOD_ENDING_BALANCE;
        if (value.equals("sodTotalOpenTradeEquity")) return AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY;
        if (value.equals("sodTotalAccountEquity")) return AccountField.SOD_TOTAL_ACCOUNT_EQUITY;
        if (value.equals("securitiesOnDeposit")) return AccountField.SECURITIES_ON_DEPOSIT;
        if (value.equals("mtmEndingAccountBalance")) return AccountField.MTM_ENDING_BALANCE;
        if (value.equals("mtmTotalOpenTradeEquity")) return AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY;
        if (value.equals("mtmTotalAccountEquity")) return AccountField.MTM_TOTAL_ACCOUNT_EQUITY;
        if (value.equals("netLiquidationValue")) return AccountField.NET_LIQUIDATION_VALUE;
        if (value.equals("excessFunds")) return AccountField.EXCESS_FUNDS;
        if (value.equals("nonAppliedCommissions")) return AccountField.NON_APPLIED_COMMISIONS;
        if (value.equals("purchasingPower")) return AccountField.PURCHASING_POWER;
        if (value.equals("totalMarginReqs")) return AccountField.TOTAL_MARGIN_REQS;
        // From here the Oak keys come in Current/Prev pairs. "OakOTECurrent" gives
        // OAK_OPEN_TRADE_EQUITY_REALTIME, "OakOTEPrev" gives OAK_OPEN_TRADE_EQUITY_SETTLE, and the
        // next four pairs follow the same rule. "OakWorkingMargin" stands alone with no Prev
        // counterpart.
        if (value.equals("OakOTECurrent")) return AccountField.OAK_OPEN_TRADE_EQUITY_REALTIME;
        if (value.equals("OakOTEPrev")) return AccountField.OAK_OPEN_TRADE_EQUITY_SETTLE;
        if (value.equals("OakLOVCurrent")) return AccountField.OAK_LONG_OPTION_VALUE_REALTIME;
        if (value.equals("OakLOVPrev")) return AccountField.OAK_LONG_OPTION_VALUE_SETTLE;
        if (value.equals("OakSOVCurrent")) return AccountField.OAK_SHORT_OPTION_VALUE_REALTIME;
        if (value.equals("OakSOVPrev")) return AccountField.OAK_SHORT_OPTION_VALUE_SETTLE;
        if (value.equals("OakBALCurrent")) return AccountField.OAK_BALANCE_REALTIME;
        if (value.equals("OakBALPrev")) return AccountField.OAK_BALANCE_SETTLE;
        if (value.equals("OakLQVALCurrent")) return AccountField.OAK_LIQUIDATION_VALUE_REALTIME;
        if (value.equals("OakLQVALPrev")) return AccountField.OAK_LIQUIDATION_VALUE_SETTLE;
        if (value.equals("OakMMECurrent")) return AccountField.OAK_MARGIN_EXCESS_REALTIME;
        if (value.equals("OakMMEPrev")) return AccountField.OAK_MARGIN_EXCESS_SETTLE;
        if (value.equals("OakWorkingMargin")) return AccountField.OAK_WORKING_ORDER_MARGIN;
        if (value.equals("intradayCommissionsApplied")) return AccountField.INTRADAY_COMMISSIONS_APPLIED;
        if (value.equals("intradayFeesApplied")) return AccountField.INTRADAY_FEES_APPLIED;
        if (value.equals("netCashOperations")) return AccountField.NET_CASH_OPERATIONS;
        if (value.equals("grossFuturesProfitLoss")) return AccountField.GROSS_FUTURES_PROFIT_LOSS;
        if (value.equals("longOptionPremium")) return AccountField.LONG_OPTION_PREMIUM;
        if (value.equals("shortOptionPremium")) return AccountField.SHORT_OPTION_PREMIUM;
        if (value.equals("netOptionPremium")) return AccountField.NET_OPTION_PREMIUM;
        if (value.equals("sodNetLiquidation")) return AccountField.SOD_NET_LIQUIDATION;
        if (value.equals("marginCredit")) return AccountField.MARGIN_CREDIT;
        if (value.equals("equitiesPurchase")) return AccountField.EQUITIES_PURCHASE;
        if (value.equals("equitiesSale")) return AccountField.EQUITIES_SALE;
        if (value.equals("equitiesPurchaseSale")) return AccountField.EQUITIES_PURCHASE_SALE;
        if (value.equals("equitiesMarketValue")) return AccountField.EQUITIES_MARKET_VALUE;
        if (value.equals("initialMarginNominal")) return AccountField.INITIAL_MARGIN_NOMINAL;
        if (value.equals("maintenanceMarginNominal")) return AccountField.MAINTENANCE_MARGIN_NOMINAL;
        if (value.equals("sodInitialMargin")) return AccountField.SOD_INITIAL_MARGIN;
        if (value.equals("sodMaintenanceMargin")) return AccountField.SOD_MAINTENANCE_MARGIN;
        if (value.equals("potentialOptionPremiumPurchase")) return AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE;
        if (value.equals("potentialEquityPurchase")) return AccountField.POTENTIAL_EQUITY_PURCHASE;
        if (value.equals("equitiesPurchasingPower")) return AccountField.EQUITIES_PURCHASING_POWER;
        return null;
    }

    /**
     * The exact inverse of parseLogon, using the same strings. To add a field, add a line with the
     * identical key to both methods; otherwise one direction returns null for it.
     */
    @Override
    public String formatLogon(AccountField accountField) {
        if (accountField == null) return null;
        switch (accountField) {
            case CURRENT_INITIAL_MARGIN: return "currentInitialMargin";
            case CURRENT_MAINTENANCE_MARGIN: return "currentMaintenanceMargin";
            case UNFILLED_INITIAL_MARGIN: return "unfilledInitialMargin";
            case UNFILLED_MAINTENANCE_MARGIN: return "unfilledMaintenanceMargin";
            case CURRENT_INITIAL_MARGIN_INCL_ORDERS: return "currentInitialMarginInclOrders";
            case CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS: return "currentMaintenanceMarginInclOrders";
            case LONG_OPTION_VALUE: return "longOptionValue";
            case SHORT_OPTION_VALUE: return "shortOptionValue";
            case NET_OPTION_VALUE: return "netOptionValue";
            case SOD_ENDING_BALANCE: return "sodAccountBalance";
            case SOD_TOTAL_OPEN_TRADE_EQUITY: return "sodTotalOpenTradeEquity";
            case SOD_TOTAL_ACCOUNT_EQUITY: return "sodTotalAccountEquity";
            case SECURITIES_ON_DEPOSIT: return "securitiesOnDeposit";
            case MTM_ENDING_BALANCE: return "mtmEndingAccountBalance";
            case MTM_TOTAL_OPEN_TRADE_EQUITY: return "mtmTotalOpenTradeEquity";
            case MTM_TOTAL_ACCOUNT_EQUITY: return "mtmTotalAccountEquity";
            case NET_LIQUIDATION_VALUE: return "netLiquidationValue";
            case EXCESS_FUNDS: return "excessFunds";
            case NON_APPLIED_COMMISIONS: return "nonAppliedCommissions";
            case PURCHASING_POWER: return "purchasingPower";
            case TOTAL_MARGIN_REQS: return "totalMarginReqs";
            case OAK_OPEN_TRADE_EQUITY_REALTIME: return "OakOTECurrent";
            case OAK_OPEN_TRADE_EQUITY_SETTLE: return "OakOTEPrev";
            case OAK_LONG_OPTION_VALUE_REALTIME: return "OakLOVCurrent";
            case OAK_LONG_OPTION_VALUE_SETTLE: return "OakLOVPrev";
            case OAK_SHORT_OPTION_VALUE_REALTIME: return "OakSOVCurrent";
            case OAK_SHORT_OPTION_VALUE_SETTLE: return "OakSOVPrev";
            case OAK_BALANCE_REALTIME: return "OakBALCurrent";
            case OAK_BALANCE_SETTLE: return "OakBALPrev";
            case OAK_LIQUIDATION_VALUE_REALTIME: return "OakLQVALCurrent";
            case OAK_LIQUIDATION_VALUE_SETTLE: return "OakLQVALPrev";
            case OAK_MARGIN_EXCESS_REALTIME: return "OakMMECurrent";
            case OAK_MARGIN_EXCESS_SETTLE: return "OakMMEPrev";
            case OAK_WORKING_ORDER_MARGIN: return "OakWorkingMargin";
            case INTRADAY_COMMISSIONS_APPLIED: return "intradayCommissionsApplied";
            case INTRADAY_FEES_APPLIED: return "intradayFeesApplied";
            case NET_CASH_OPERATIONS: return "netCashOperations";
            case GROSS_FUTURES_PROFIT_LOSS: return "grossFuturesProfitLoss";
            case LONG_OPTION_PREMIUM: return "longOptionPremium";
            case SHORT_OPTION_PREMIUM: return "shortOptionPremium";
            case NET_OPTION_PREMIUM: return "netOptionPremium";
            case SOD_NET_LIQUIDATION: return "sodNetLiquidation";
            case MARGIN_CREDIT: return "marginCredit";
            case EQUITIES_PURCHASE: return "equitiesPurchase";
            case EQUITIES_SALE: return "equitiesSale";
            case EQUITIES_PURCHASE_SALE: return "equitiesPurchaseSale";
            case EQUITIES_MARKET_VALUE: return "equitiesMarketValue";
            case INITIAL_MARGIN_NOMINAL: return "initialMarginNominal";
            case MAINTENANCE_MARGIN_NOMINAL: return "maintenanceMarginNominal";
            case SOD_INITIAL_MARGIN: return "sodInitialMargin";
            case SOD_MAINTENANCE_MARGIN: return "sodMaintenanceMargin";
            case POTENTIAL_OPTION_PREMIUM_PURCHASE: return "potentialOptionPremiumPurchase";
            case POTENTIAL_EQUITY_PURCHASE: return "potentialEquityPurchase";
            case EQUITIES_PURCHASING_POWER: return "equitiesPurchasingPower";
            default: return null;
        }
    }

    /**
     * Exact matches, including spaces and commas. Two constants each take two spellings: "Intraday
     * First, FIFO" or "FIFO Intraday First" for INTRADAY_FIRST_FIFO, and "Price Ordered, Intraday
     * First, FIFO" or "FIFO Price Ordered" for INTRADAY_FIRST_PRICE_ORDERED_FIFO. Plain "FIFO" is
     * its own check, and since equals compares whole strings, the longer labels containing "FIFO"
     * never reach it.
     */
    @Override
    public LotMatchingMethod parseAllocation(String value) {
        if (value == null) return null;
        if (value.equals("Intraday First, FIFO")) return LotMatchingMethod.INTRADAY_FIRST_FIFO;
        if (value.equals("Price Ordered, Intraday First, FIFO")) return LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO;
        if (value.equals("FIFO")) return LotMatchingMethod.FIFO;
        if (value.equals("LIFO")) return LotMatchingMethod.LIFO;
        if (value.equals("FIFO Intraday First")) return LotMatchingMethod.INTRADAY_FIRST_FIFO;
        if (value.equals("FIFO Price Ordered")) return LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO;
        return null;
    }

    /**
     * Writes the comma-separated labels, so "FIFO Price Ordered" read in becomes "Price Ordered,
     * Intraday First, FIFO" going out. The alternate spellings are never produced.
     */
    @Override
    public String formatAllocation(LotMatchingMethod lotMatchingMethod) {
        if (lotMatchingMethod == null) return null;
        switch (lotMatchingMethod) {
            case INTRADAY_FIRST_FIFO: return "Intraday First, FIFO";
            case INTRADAY_FIRST_PRICE_ORDERED_FIFO: return "Price Ordered, Intraday First, FIFO";
            case FIFO: return "FIFO";
            case LIFO: return "LIFO";
            default: return null;
        }
    }

    /**
     * Exact display labels, including the spaces and the slash, so "bid/ask" or "Bid / Ask" gives
     * null.
     */
    @Override
    public ValuationMethod parseConfirmation(String value) {
        if (value == null) return null;
        if (value.equals("Bid/Ask")) return ValuationMethod.BID_ASK;
        if (value.equals("Last Trade")) return ValuationMethod.LAST_TRADE;
        if (value.equals("Marked to Market")) return ValuationMethod.MARKED_TO_MARKET;
        return null;
    }

    /**
     * Writes the same three labels that parseConfirmation accepts, so each value survives a round
     * trip.
     */
    @Override
    public String formatConfirmation(ValuationMethod valuationMethod) {
        if (valuationMethod == null) return null;
        switch (valuationMethod) {
            case BID_ASK: return "Bid/Ask";
            case LAST_TRADE: return "Last Trade";
            case MARKED_TO_MARKET: return "Marked to Market";
            default: return null;
        }
    }

    /**
     * Decimal digits "1" to "4" are compared as text, with no number parsing, so "01", " 1" or
     * "1.0" gives null.
     */
    @Override
    public ContingencyType parseQuoteMessage(String value) {
        if (value == null) return null;
        if (value.equals("1")) return ContingencyType.OCO;
        if (value.equals("2")) return ContingencyType.OPO;
        if (value.equals("3")) return ContingencyType.OUO_ABSOLUTE;
        if (value.equals("4")) return ContingencyType.OUO_PROPORTIONAL;
        return null;
    }

    /**
     * Writes the single digit for each contingency, matching the strings parseQuoteMessage
     * expects.
     */
    @Override
    public String formatQuoteMessage(ContingencyType contingencyType) {
        if (contingencyType == null) return null;
        switch (contingencyType) {
            case OCO: return "1";
            case OPO: return "2";
            case OUO_ABSOLUTE: return "3";
            case OUO_PROPORTIONAL: return "4";
            default: return null;
        }
    }

    /**
     * Digits "1" to "7" compared as text. The same digit means different constants in different
     * methods: ALL_DONE is "6" here but "5" in parsePosition, and ALERT is "5" here but "6" there.
     * A digit must therefore be decoded by the method that matches its field.
     */
    @Override
    public OrderState parseMarketData(String value) {
        if (value == null) return null;
        if (value.equals("1")) return OrderState.IN_BIDDING_PROCESS;
        if (value.equals("2")) return OrderState.RECEIVED_FOR_EXECUTION;
        if (value.equals("3")) return OrderState.EXECUTING;
        if (value.equals("4")) return OrderState.CANCELING;
        if (value.equals("5")) return OrderState.ALERT;
        if (value.equals("6")) return OrderState.ALL_DONE;
        if (value.equals("7")) return OrderState.REJECT;
        return null;
    }

    /**
     * Writes the digit for each state using this method's own numbering, not the one in
     * formatPosition.
     */
    @Override
    public String formatMarketData(OrderState orderState) {
        if (orderState == null) return null;
        switch (orderState) {
            case IN_BIDDING_PROCESS: return "1";
            case RECEIVED_FOR_EXECUTION: return "2";
            case EXECUTING: return "3";
            case CANCELING: return "4";
            case ALERT: return "5";
            case ALL_DONE: return "6";
            case REJECT: return "7";
            default: return null;
        }
    }

    /**
     * Digits "1" to "6" compared as text. ALL_DONE and ALERT take the digits in the reverse order
     * from parseMarketData, so the two tables cannot be shared.
     */
    @Override
    public ReportType parsePosition(String value) {
        if (value == null) return null;
        if (value.equals("1")) return ReportType.ACKNOWLEDGE;
        if (value.equals("2")) return ReportType.RESPONSE;
        if (value.equals("3")) return ReportType.TIMED;
        if (value.equals("4")) return ReportType.EXECUTION_STARTED;
        if (value.equals("5")) return ReportType.ALL_DONE;
        if (value.equals("6")) return ReportType.ALERT;
        return null;
    }

    /**
     * Writes this table's digits: ALL_DONE goes out as "5" and ALERT as "6".
     */
    @Override
    public String formatPosition(ReportType reportType) {
        if (reportType == null) return null;
        switch (reportType) {
            case ACKNOWLEDGE: return "1";
            case RESPONSE: return "2";
            case TIMED: return "3";
            case EXECUTION_STARTED: return "4";
            case ALL_DONE: return "5";
            case ALERT: return "6";
            default: return null;
        }
    }

    /**
     * Unlike the other digit tables, this one starts at "0" for INDICATIVE and runs to "4". Any
     * other string, including "5" or "-1", gives null.
     */
    @Override
    public TradeableStatus parseSecurityStatus(String value) {
        if (value == null) return null;
        if (value.equals("0")) return TradeableStatus.INDICATIVE;
        if (value.equals("1")) return TradeableStatus.TRADEABLE;
        if (value.equals("2")) return TradeableStatus.RESTRICTED_TRADEABLE;
        if (value.equals("3")) return TradeableStatus.COUNTER_TRADEABLE;
        if (value.equals("4")) return TradeableStatus.INITIALLY_TRADEABLE;
        return null;
    }

    /**
     * Writes "0" to "4", the same strings parseSecurityStatus accepts, so each status survives a
     * round trip.
     */
    @Override
    public String formatSecurityStatus(TradeableStatus tradeableStatus) {
        if (tradeableStatus == null) return null;
        switch (tradeableStatus) {
            case INDICATIVE: return "0";
            case TRADEABLE: return "1";
            case RESTRICTED_TRADEABLE: return "2";
            case COUNTER_TRADEABLE: return "3";
            case INITIALLY_TRADEABLE: return "4";
            default: return null;
        }
    }
}
