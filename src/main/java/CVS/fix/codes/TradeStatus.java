/*
 * Decodes trade status code strings and translates them into the order model's OrderStatus.
 * toOrderStatus goes from a raw code to TradeStatus through fromCode, then uses a switch to pick
 * the OrderStatus. Unknown codes, and any failure during the translation, end in null.
 */
package CVS.fix.codes;

import CVS.order.OrderStatus;
import CVS.util.ErrorReporter;

public enum TradeStatus {
    PENDING_NEW("1"),
    REJECTED("2"),
    UNMATCHED("3"),
    PENDING_REPLACE("4"),
    REPLACED("5"),
    PENDING_CANCEL("6"),
    CANCELED("7"),
    MATCHED("8"),
    QUEUED("9"),
    OPPOSITE_ACCEPTED("10"),
    OPPOSITE_DECLINED("11"),
    VERIFIED("12"),
    APPROVED("13");

    private String code;

    TradeStatus(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }

    /**
     * Exact, case-sensitive scan of the constants. Null and unlisted codes give null.
     */
    public static TradeStatus fromCode(String code) {
        if (code == null) {
            return null;
        } else {
            for (TradeStatus tradeStatus : values()) {
                if (code.equals(tradeStatus.code)) {
                    return tradeStatus;
                }
            }
            return null;
        }
    }

    /**
     * Accepts the raw code string, not a TradeStatus. For example "8" decodes to MATCHED and
     * returns OrderStatus.FILLED.
     */
    public static OrderStatus toOrderStatus(String tradeStatus) {
        try{
            TradeStatus qstTradeStatus = fromCode(tradeStatus);
            if (qstTradeStatus == null) {
                return null;
            } else {
                // Most names carry over directly. The exceptions are UNMATCHED, which becomes
                // NEW_ORDER, MATCHED, which becomes FILLED, and PENDING_REPLACE and REPLACED,
                // which become PENDING_REPLACING and REPLACING.
                switch (qstTradeStatus) {
                    case PENDING_NEW:
                        return OrderStatus.PENDING_NEW;
                    case REJECTED:
                        return OrderStatus.REJECTED;
                    case UNMATCHED:
                        return OrderStatus.NEW_ORDER;
                    case PENDING_REPLACE:
                        return OrderStatus.PENDING_REPLACING;
                    case REPLACED:
                        return OrderStatus.REPLACING;
                    case PENDING_CANCEL:
                        return OrderStatus.PENDING_CANCEL;
                    case CANCELED:
                        return OrderStatus.CANCELED;
                    case MATCHED:
                        return OrderStatus.FILLED;
                    case QUEUED:
                        return OrderStatus.QUEUED;
                    case OPPOSITE_ACCEPTED:
                        return OrderStatus.OPPOSITE_ACCEPTED;
                    case OPPOSITE_DECLINED:
                        return OrderStatus.OPPOSITE_DECLINED;
                    case VERIFIED:
                        return OrderStatus.VERIFIED;
                    case APPROVED:
                        return OrderStatus.APPROVED;
                    // Every current constant has a case, so this only applies to a constant added
                    // later without a mapping.
                    default:
                        return null;
                }
            }
        } catch (Throwable e) {
            // Any throwable is reported with the input code and then swallowed. Callers get null,
            // the same result as for an unknown code.
            ErrorReporter.report(e, FixDateParser.class, "exception getting corresponding OrderStatus from QSTTradeStatus=" + tradeStatus);
            return null;
        }
    }
}
