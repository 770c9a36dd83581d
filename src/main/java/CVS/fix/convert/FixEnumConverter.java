/*
 * Translates order-model enum constants to and from the short string codes carried in FIX fields,
 * with each enum handled by one parse method and one format method. A parse method that has codes
 * compares the whole string against them with case-sensitive equals, except for the feed-source
 * aliases. It returns the matching constant, or null for null or unknown input. A format method
 * switches over the constant and returns its code, or null when the constant is null or has no
 * case. The class keeps no fields, so each result depends only on the argument.
 */
package CVS.fix.convert;

import CVS.codec.MessageTypeConverter;
import CVS.order.AccountField;
import CVS.order.AccountScope;
import CVS.order.ContingencyType;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.order.LotMatchingMethod;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderState;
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
 *  Conversion routines for converting parser-agnostic enumeration values to  
 *  and from FIX message field values.
 * 
 */
public class FixEnumConverter implements MessageTypeConverter {
    
    @Override
    public TimeInForce parseQuoteRequest(String encoded) {
        // Null is checked first so the equals calls below never run on a null reference. Unknown
        // codes fall through to the final null, so callers must treat null as unrecognised input.
        if (encoded == null) {
            return null;
        }
        // Each code appears once and the codes are not in numeric order, so the order of the tests
        // carries no meaning: "6" yields GTD, while "5" matches no branch and returns null.
        if (encoded.equals("0")) {
            return TimeInForce.DAY;
        } else if (encoded.equals("1")) {
            return TimeInForce.GTC;
        } else if (encoded.equals("6")) {
            return TimeInForce.GTD;
        } else if (encoded.equals("3")) {
            return TimeInForce.FAK;
        } else if (encoded.equals("4")) {
            return TimeInForce.FOK;
        } else if (encoded.equals("2")) {
            return TimeInForce.OPG;
        } else if (encoded.equals("7")) {
            return TimeInForce.CLS;
        }
        return null;
    }
    
    @Override
    public String formatQuoteRequest(TimeInForce value) {
        // The guard matters here because a switch on a null enum throws NullPointerException.
        if (value == null) {
            return null;
        }
        // Mirrors parseQuoteRequest code for code, so formatting and then parsing returns the same
        // constant, for example GTD to "6" and back to GTD.
        switch (value) {
        case DAY:
            return "0";
        case GTC:
            return "1";
        case GTD:
            return "6";
        case FAK:
            return "3";
        case FOK:
            return "4";
        case OPG:
            return "2";
        case CLS:
            return "7";
        }
        // Reached only for a TimeInForce constant with no case above; Java also needs this return
        // because the switch statement does not cover every path.
        return null;
    }

    @Override
    public OpenClose parseNewOrderSingle(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Only the single uppercase letters match; "o" or "Open" returns null because equals is
        // case-sensitive.
        if (encoded.equals("O")) {
            return OpenClose.OPEN;
        } else if (encoded.equals("C")) {
            return OpenClose.CLOSE;
        }
        return null;
    }
    
    @Override
    public String formatNewOrderSingle(OpenClose value) {
        if (value == null) {
            return null;
        }
        // OPEN and CLOSE map back to the same letters that parseNewOrderSingle accepts.
        switch (value) {
        case OPEN:
            return "O";
        case CLOSE:
            return "C";
        }
        return null;
    }

    @Override
    public FeedSource parseOrderCancel(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Most source names must match exactly as written, so "tt" or "Cqg" returns null.
        if (encoded.equals("TT")) {
            return FeedSource.TT;
        } else if (encoded.equals("CQG")) {
            return FeedSource.CQG;
        } else if (encoded.equals("OAK")) {
            return FeedSource.OAK;
        } else if (encoded.equals("RTH")) {
            return FeedSource.RTH;
        } else if (encoded.equals("PTS")) {
            return FeedSource.PTS;
        } else if (encoded.equalsIgnoreCase("QST_FIX") || encoded.equalsIgnoreCase("QST FIX")) {
            return FeedSource.QST_FIX;
        } else if (encoded.equals("PT")) {
            return FeedSource.PTS;
        } else if (encoded.equals("QOR")) {
            return FeedSource.QOR;
        }
        return null;
    }
    
    @Override
    public String formatOrderCancel(FeedSource value) {
        if (value == null) {
            return null;
        }
        // Output is always the one canonical spelling, so a value parsed from "PT" or "qst fix"
        // formats back as "PTS" or "QST_FIX", not as the text that came in.
        switch (value) {
        case TT:
            return "TT";
        case CQG:
            return "CQG";
        case OAK:
            return "OAK";
        case RTH:
            return "RTH";
        case PTS:
            return "PTS";
        case QST_FIX:
            return "QST_FIX";
        case QOR:
            return "QOR";
        }
        return null;
    }

    @Override
    public OrderStatus parseExecutionReport(String encoded) {
        if (encoded == null) {
            return null;
        }
        // The chain stops at the first match. The digit codes skip "3" and "7", so those two
        // digits parse to null.
        if (encoded.equals("0")) {
            return OrderStatus.NEW_ORDER;
        } else if (encoded.equals("1")) {
            return OrderStatus.PARTIALLY_FILLED;
        } else if (encoded.equals("2")) {
            return OrderStatus.FILLED;
        } else if (encoded.equals("4")) {
            return OrderStatus.CANCELED;
        } else if (encoded.equals("5")) {
            return OrderStatus.REPLACING;
        } else if (encoded.equals("6")) {
            return OrderStatus.PENDING_CANCEL;
        } else if (encoded.equals("8")) {
            return OrderStatus.REJECTED;
        } else if (encoded.equals("9")) {
            return OrderStatus.SUSPENDED;
        } else if (encoded.equals("A")) {
            // Both "A" and "T" yield PENDING_NEW, so two different inputs collapse to one
            // constant.
            return OrderStatus.PENDING_NEW;
        } else if (encoded.equals("T")) {
            return OrderStatus.PENDING_NEW;
        } else if (encoded.equals("C")) {
            return OrderStatus.EXPIRED;
        } else if (encoded.equals("E")) {
            return OrderStatus.PENDING_REPLACING;
        } else if (encoded.equals("U")) {
            return OrderStatus.UNPLACED;
        } else if (encoded.equals("Q")) {
            return OrderStatus.QUEUED;
        } else if (encoded.equals("OA")) {
            return OrderStatus.OPPOSITE_ACCEPTED;
        } else if (encoded.equals("OD")) {
            return OrderStatus.OPPOSITE_DECLINED;
        } else if (encoded.equals("V")) {
            return OrderStatus.VERIFIED;
        } else if (encoded.equals("A")) {
            return OrderStatus.APPROVED;
        }
        return null;
    }
    
    @Override
    public String formatExecutionReport(OrderStatus value) {
        if (value == null) {
            return null;
        }
        // PENDING_NEW is always written as "A", never as "T", so a status parsed from "T" goes out
        // as "A".
        switch (value) {
        case NEW_ORDER:
            return "0";
        case PARTIALLY_FILLED:
            return "1";
        case FILLED:
            return "2";
        case CANCELED:
            return "4";
        case REPLACING:
            return "5";
        case PENDING_CANCEL:
            return "6";
        case REJECTED:
            return "8";
        case SUSPENDED:
            return "9";
        case PENDING_NEW:
            return "A";
        case EXPIRED:
            return "C";
        case PENDING_REPLACING:
            return "E";
        case UNPLACED:
            return "U";
        case QUEUED:
            return "Q";
        case OPPOSITE_ACCEPTED:
            return "OA";
        case OPPOSITE_DECLINED:
            return "OD";
        case VERIFIED:
            return "V";
        case APPROVED:
            return "A";
        }
        return null;
    }

    @Override
    public OrderType parseOrderCancelReplace(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Digits cover the basic types and letters cover the rest. Lowercase and uppercase letters
        // are different codes, for example "k" yields EVEN while "K" yields MKTLMT.
        if (encoded.equals("1")) {
            return OrderType.MKT;
        } else if (encoded.equals("2")) {
            return OrderType.LIMIT;
        } else if (encoded.equals("3")) {
            return OrderType.STOP;
        } else if (encoded.equals("4")) {
            // Code "4" parses only to STWL; formatOrderCancelReplace gives STL the same code.
            return OrderType.STWL;
        } else if (encoded.equals("5")) {
            return OrderType.MOC;
        } else if (encoded.equals("J")) {
            return OrderType.MIT;
        } else if (encoded.equals("a")) {
            return OrderType.OB;
        } else if (encoded.equals("b")) {
            return OrderType.MOO;
        } else if (encoded.equals("c")) {
            return OrderType.SOO;
        } else if (encoded.equals("d")) {
            return OrderType.SOC;
        } else if (encoded.equals("e")) {
            return OrderType.SCO;
        } else if (encoded.equals("f")) {
            return OrderType.SLCO;
        } else if (encoded.equals("g")) {
            return OrderType.SCOL;
        } else if (encoded.equals("h")) {
            return OrderType.OBOO;
        } else if (encoded.equals("i")) {
            return OrderType.OBOC;
        } else if (encoded.equals("j")) {
            return OrderType.CAB;
        } else if (encoded.equals("k")) {
            return OrderType.EVEN;
        } else if (encoded.equals("l")) {
            return OrderType.TAS;
        } else if (encoded.equals("K")) {
            return OrderType.MKTLMT;
        } else if (encoded.equals("I")) {
            return OrderType.FUNARI;
        }
        return null;
    }
    
    @Override
    public String formatOrderCancelReplace(OrderType value) {
        if (value == null) {
            return null;
        }
        switch (value) {
        case MKT:
            return "1";
        case LIMIT:
            return "2";
        case STOP:
            return "3";
        // STL and STWL both write "4", and parseOrderCancelReplace turns "4" into STWL, so STL
        // sent out through this converter reads back as STWL.
        case STL:
            return "4";
        case STWL:
            return "4";
        case MOC:
            return "5";
        case MIT:
            return "J";
        case OB:
            return "a";
        case MOO:
            return "b";
        case SOO:
            return "c";
        case SOC:
            return "d";
        case SCO:
            return "e";
        case SLCO:
            return "f";
        case SCOL:
            return "g";
        case OBOO:
            return "h";
        case OBOC:
            return "i";
        case CAB:
            return "j";
        case EVEN:
            return "k";
        case TAS:
            return "l";
        case MKTLMT:
            return "K";
        case FUNARI:
            return "I";
        }
        return null;
    }

    @Override
    public TradeType parseOrderStatusRequest(String encoded) {
        if (encoded == null) {
            return null;
        }
        return null;
    }
    
    @Override
    public String formatOrderStatusRequest(TradeType value) {
        if (value == null) {
            return null;
        }
        switch (value) {
        }
        return null;
    }

    @Override
    public Side parseOrderList(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Only "1" and "2" are recognised; any other side code returns null.
        if (encoded.equals("1")) {
            return Side.BUY;
        } else if (encoded.equals("2")) {
            return Side.SELL;
        }
        return null;
    }
    
    @Override
    public String formatOrderList(Side value) {
        if (value == null) {
            return null;
        }
        // The reverse of parseOrderList, BUY to "1" and SELL to "2"; any other Side constant falls
        // through to null.
        switch (value) {
        case BUY:
            return "1";
        case SELL:
            return "2";
        }
        return null;
    }

    @Override
    public OptionRight parseSecurityList(String encoded) {
        if (encoded == null) {
            return null;
        }
        // PUT is "0" and CALL is "1", so "1" yields CALL and anything else returns null.
        if (encoded.equals("0")) {
            return OptionRight.PUT;
        } else if (encoded.equals("1")) {
            return OptionRight.CALL;
        }
        return null;
    }
    
    @Override
    public String formatSecurityList(OptionRight value) {
        if (value == null) {
            return null;
        }
        // Uses the same 0/1 assignment as parseSecurityList, so the pair round-trips.
        switch (value) {
        case PUT:
            return "0";
        case CALL:
            return "1";
        }
        return null;
    }

    @Override
    public OrderFeature parseOrderType(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Most codes are "U" followed by three or four uppercase letters. "c" for FORCE_ORDER is
        // the only single-character, lowercase code, and it is compared case-sensitively like the
        // rest.
        if (encoded.equals("UIBG")) {
            return OrderFeature.ICEBERG;
        } else if (encoded.equals("UAIBG")) {
            return OrderFeature.ADV_ICEBERG;
        } else if (encoded.equals("UTLG")) {
            return OrderFeature.TRAILING;
        } else if (encoded.equals("USYN")) {
            return OrderFeature.SYNTHETIC;
        } else if (encoded.equals("UTMD")) {
            return OrderFeature.TIMED;
        } else if (encoded.equals("UAON")) {
            return OrderFeature.AON;
        } else if (encoded.equals("UQTS")) {
            return OrderFeature.QTS;
        } else if (encoded.equals("UPRK")) {
            return OrderFeature.PARKED;
        } else if (encoded.equals("UVTI")) {
            return OrderFeature.VTI;
        } else if (encoded.equals("c")) {
            return OrderFeature.FORCE_ORDER;
        }
        return null;
    }
    
    @Override
    public String formatOrderType(OrderFeature value) {
        if (value == null) {
            return null;
        }
        // Each feature formats to the exact string parseOrderType matches, for example ADV_ICEBERG
        // to "UAIBG" and FORCE_ORDER to "c".
        switch (value) {
        case ICEBERG:
            return "UIBG";
        case ADV_ICEBERG:
            return "UAIBG";
        case TRAILING:
            return "UTLG";
        case SYNTHETIC:
            return "USYN";
        case TIMED:
            return "UTMD";
        case AON:
            return "UAON";
        case QTS:
            return "UQTS";
        case PARKED:
            return "UPRK";
        case VTI:
            return "UVTI";
        case FORCE_ORDER:
            return "c";
        }
        return null;
    }

    @Override
    public SelectionMode parseTradeCapture(String encoded) {
        if (encoded == null) {
            return null;
        }
        // The codes are the initial letters of the constants, R, S and F; lowercase input returns
        // null.
        if (encoded.equals("R")) {
            return SelectionMode.RANDOM;
        } else if (encoded.equals("S")) {
            return SelectionMode.SEQUENCE;
        } else if (encoded.equals("F")) {
            return SelectionMode.FIXED;
        }
        return null;
    }
    
    @Override
    public String formatTradeCapture(SelectionMode value) {
        if (value == null) {
            return null;
        }
        // Writes the same initials parseTradeCapture reads, so SEQUENCE becomes "S" and parses
        // back to SEQUENCE.
        switch (value) {
        case RANDOM:
            return "R";
        case SEQUENCE:
            return "S";
        case FIXED:
            return "F";
        }
        return null;
    }

    @Override
    public EntitlementType parseInstrument(String encoded) {
        return null;
    }
    
    @Override
    public String formatInstrument(EntitlementType value) {
        return null;
    }

    @Override
    public TradingMode parseHeartbeat(String encoded) {
        return null;
    }
    
    @Override
    public String formatHeartbeat(TradingMode value) {
        return null;
    }

    @Override
    public AccountScope parseReject(String encoded) {
        return null;
    }
    
    @Override
    public String formatReject(AccountScope value) {
        return null;
    }

    @Override
    public AccountField parseLogon(String encoded) {
        return null;
    }
    
    @Override
    public String formatLogon(AccountField value) {
        return null;
    }

    @Override
    public LotMatchingMethod parseAllocation(String encoded) {
        return null;
    }
    
    @Override
    public String formatAllocation(LotMatchingMethod value) {
        return null;
    }

    @Override
    public ValuationMethod parseConfirmation(String encoded) {
        return null;
    }
    
    @Override
    public String formatConfirmation(ValuationMethod value) {
        return null;
    }

    @Override
    public ContingencyType parseQuoteMessage(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Codes run from "1" to "4", for example "3" yields OUO_ABSOLUTE; "0" and every other
        // string return null.
        if (encoded.equals("1")) {
            return ContingencyType.OCO;
        } else if (encoded.equals("2")) {
            return ContingencyType.OPO;
        } else if (encoded.equals("3")) {
            return ContingencyType.OUO_ABSOLUTE;
        } else if (encoded.equals("4")) {
            return ContingencyType.OUO_PROPORTIONAL;
        }
        return null;
    }
    
    @Override
    public String formatQuoteMessage(ContingencyType value) {
        if (value == null) {
            return null;
        }
        // Inverse of parseQuoteMessage, for example OUO_PROPORTIONAL becomes "4".
        switch (value) {
        case OCO:
            return "1";
        case OPO:
            return "2";
        case OUO_ABSOLUTE:
            return "3";
        case OUO_PROPORTIONAL:
            return "4";
        }
        return null;
    }

    @Override
    public OrderState parseMarketData(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Codes "1" to "7" each pick one state, for example "6" yields ALL_DONE; "0" and "8"
        // return null.
        if (encoded.equals("1")) {
            return OrderState.IN_BIDDING_PROCESS;
        } else if (encoded.equals("2")) {
            return OrderState.RECEIVED_FOR_EXECUTION;
        } else if (encoded.equals("3")) {
            return OrderState.EXECUTING;
        } else if (encoded.equals("4")) {
            return OrderState.CANCELING;
        } else if (encoded.equals("5")) {
            return OrderState.ALERT;
        } else if (encoded.equals("6")) {
            return OrderState.ALL_DONE;
        } else if (encoded.equals("7")) {
            return OrderState.REJECT;
        }
        return null;
    }
    
    @Override
    public String formatMarketData(OrderState value) {
        if (value == null) {
            return null;
        }
        // Writes the same digits parseMarketData reads, so a state round-trips unchanged.
        switch (value) {
        case IN_BIDDING_PROCESS:
            return "1";
        case RECEIVED_FOR_EXECUTION:
            return "2";
        case EXECUTING:
            return "3";
        case CANCELING:
            return "4";
        case ALERT:
            return "5";
        case ALL_DONE:
            return "6";
        case REJECT:
            return "7";
        }
        return null;
    }

    @Override
    public ReportType parsePosition(String encoded) {
        if (encoded == null) {
            return null;
        }
        // This method uses the same digit style as parseMarketData but stops at "6", and the
        // meanings differ. Here "5" is ALL_DONE and "6" is ALERT, while in parseMarketData "5" is
        // ALERT and "6" is ALL_DONE, so codes cannot be shared between the two methods.
        if (encoded.equals("1")) {
            return ReportType.ACKNOWLEDGE;
        } else if (encoded.equals("2")) {
            return ReportType.RESPONSE;
        } else if (encoded.equals("3")) {
            return ReportType.TIMED;
        } else if (encoded.equals("4")) {
            return ReportType.EXECUTION_STARTED;
        } else if (encoded.equals("5")) {
            return ReportType.ALL_DONE;
        } else if (encoded.equals("6")) {
            return ReportType.ALERT;
        }
        return null;
    }
    
    @Override
    public String formatPosition(ReportType value) {
        if (value == null) {
            return null;
        }
        // Returns the codes parsePosition reads, for example ALERT becomes "6".
        switch (value) {
        case ACKNOWLEDGE:
            return "1";
        case RESPONSE:
            return "2";
        case TIMED:
            return "3";
        case EXECUTION_STARTED:
            return "4";
        case ALL_DONE:
            return "5";
        case ALERT:
            return "6";
        }
        return null;
    }

    @Override
    public TradeableStatus parseSecurityStatus(String encoded) {
        if (encoded == null) {
            return null;
        }
        // These codes start at "0", unlike the ContingencyType, OrderState and ReportType codes,
        // which start at "1"; for example "2" yields RESTRICTED_TRADEABLE.
        if (encoded.equals("0")) {
            return TradeableStatus.INDICATIVE;
        } else if (encoded.equals("1")) {
            return TradeableStatus.TRADEABLE;
        } else if (encoded.equals("2")) {
            return TradeableStatus.RESTRICTED_TRADEABLE;
        } else if (encoded.equals("3")) {
            return TradeableStatus.COUNTER_TRADEABLE;
        } else if (encoded.equals("4")) {
            return TradeableStatus.INITIALLY_TRADEABLE;
        }
        return null;
    }
    
    @Override
    public String formatSecurityStatus(TradeableStatus value) {
        if (value == null) {
            return null;
        }
        // Inverse of parseSecurityStatus, so INDICATIVE becomes "0".
        switch (value) {
        case INDICATIVE:
            return "0";
        case TRADEABLE:
            return "1";
        case RESTRICTED_TRADEABLE:
            return "2";
        case COUNTER_TRADEABLE:
            return "3";
        case INITIALLY_TRADEABLE:
            return "4";
        }
        // Reached only for a TradeableStatus constant that has no case above.
        return null;
    }

    
}
