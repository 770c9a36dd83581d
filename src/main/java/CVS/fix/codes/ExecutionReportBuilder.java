package CVS.fix.codes;

import CVS.Language;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft;
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderRecord;
import CVS.r.order.Security;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.util.DateFormatter;
import CVS.util.StringBuilderPool;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ExecutionReportBuilder {
    /**
     * The local formatters keep the JVM default time zone, unlike the utc formatters, which the
     * static block pins to GMT.
     */
    private static final DateFormatter localMillisFormat = new DateFormatter( new SimpleDateFormat( "yyyyMMdd-HH:mm:ss.SSS" ) );
    private static final DateFormatter localSecondsFormat = new DateFormatter( new SimpleDateFormat( "yyyyMMdd-HH:mm:ss" ) );
    private static final DateFormatter localDateFormat = new DateFormatter( new SimpleDateFormat( "yyyyMMdd" ) );
    public static final DateFormatter utcMillisFormat = new DateFormatter( new SimpleDateFormat( "yyyyMMdd-HH:mm:ss.SSS" ) );
    public static final DateFormatter utcSecondsFormat = new DateFormatter( new SimpleDateFormat( "yyyyMMdd-HH:mm:ss" ) );
    public static final DateFormatter utcDateFormat = new DateFormatter( new SimpleDateFormat( "yyyyMMdd" ) );

    private static int initialized = 0;

    static {
        // Runs once at class load, before any builder can format a time, so every utc formatter
        // renders GMT wall-clock time rather than the host's zone.
        TimeZone utc = TimeZone.getTimeZone( "GMT" );
        utcMillisFormat.setTimeZone( utc );
        utcSecondsFormat.setTimeZone( utc );
        utcDateFormat.setTimeZone( utc );
        initialized = 1;
    }

    /**
     * Produces a status report for one order: header fields, identifiers, quantities, a
     * status-to-ExecType mapping, prices and times, then extra tags for OrderDraft features and
     * multi-leg orders.
     */
    public static FixMessageBase buildOrderReport( Order order, MsgType type, Language language, int version ) {
        if( type == null ) {
            type = MsgType.EXECUTION_REPORT;
        }

        FixMessageBase report = new FixMessageBase( FixVersion.FIX_4_4 );
        report.setField( FixTag.TAG_MSG_TYPE, type.toString() );
        report.setField( FixTag.TAG_SENDER_COMPID, "QSTOrder" );
        // SendingTime is the moment the report is built; the order's own update time goes into
        // TransactTime further down.
        String timestamp = formatTimestamp( utcMillisFormat, System.currentTimeMillis() );
        report.setField( FixTag.TAG_SEND_TIME, timestamp );

        // Only hidden orders get a manual-order indicator, set to "N"; other orders leave the tag
        // unset.
        if( order.isHidden() ) {
            report.setField( FixTag.TAG_MANUAL_ORDER_INDICATOR, "N" );
        }

        Security security = order.getSecurity();
        if( security != null ) {
            report.setField( FixTag.TAG_ACCOUNT, security.getDescription() );
        }

        report.setField( FixTag.TAG_CLIENT_ORDERID, order.getId() );
        report.setField( FixTag.TAG_ORIG_CL_ORD_ID, order.getFullKey() );
        report.setField( FixTag.PTS_TAG_REPLACED_BY_ORDER, order.getCancelReplaceNewId() );
        report.setField( FixTag.PTS_TAG_REPLACED_ORDER, order.getCancelReplaceOldId() );
        report.setField( FixTag.TAG_EXEC_ID, order.getExecId() );

        // Version 3 and above render the order type with the cancel-replace formatter; versions up
        // to 2 use BuySellCodec.
        if( version > 2 ) {
            report.setField( FixTag.TAG_ORD_TYPE, OeDefaults.boldRenderer.formatOrderCancelReplace( order.getOrderType() ) );
        } else {
            report.setField( FixTag.TAG_ORD_TYPE, OeDefaults.BuySellCodec.encode( order.getOrderType() ) );
        }

        Contract contract = order.getContract();
        report.setField( FixTag.TAG_ORDER_QTY, String.valueOf( order.getOrderQty() ) );
        report.setField( FixTag.TAG_CUM_QTY, String.valueOf( order.getCumQty() ) );
        report.setField( FixTag.TAG_LEAVES_QTY, String.valueOf( order.getOpenSize() ) );
        report.setField( FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList( order.getSide() ) );
        // Order reports always carry an average price of "0".
        report.setField( FixTag.TAG_AVG_PX, "0" );

        // Without a contract, the order's message text stands in as the symbol.
        if( contract != null ) {
            report.setField( FixTag.TAG_SYMBOL, contract.getName() );
        } else {
            report.setField( FixTag.TAG_SYMBOL, String.valueOf( order.getMessage() ) );
        }

        // A zero or negative security id is left out entirely.
        if( order.getSecurityId() > 0 ) {
            report.setField( FixTag.TAG_SECURITY_ID, order.getSecurityId() );
        }

        report.setField( FixTag.TAG_ORDER_ID, order.getExchange() );
        report.setField( FixTag.TAG_DELIVER_TO_SUB_ID, order.getEnteredBy() );

        // A null status sets neither OrdStatus nor ExecType.
        if( order.getOrderStatus() != null ) {
            if( order.getOrderStatus() == OrderStatus.EXPIRED ) {
                report.setField( FixTag.TAG_ORDER_STATUS, OeDefaults.boldRenderer.formatExecutionReport( OrderStatus.EXPIRED ) );
                report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_EXPIRED );
            } else if( order.getOrderStatus() == OrderStatus.UNPLACED_DELETED ) {
                report.setField( FixTag.TAG_ORDER_STATUS, OeDefaults.boldRenderer.formatExecutionReport( OrderStatus.UNPLACED ) );
                report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_CANCELLED );
            } else {
                report.setField( FixTag.TAG_ORDER_STATUS, OeDefaults.boldRenderer.formatExecutionReport( order.getOrderStatus() ) );

                // UNPLACED is split by whether a cancel-replace predecessor exists: without one it
                // reads as a new order, with one as a replacement.
                boolean pendingNew = ( order.getOrderStatus() == OrderStatus.UNPLACED ) && ( order.getCancelReplaceOldId() == null );
                boolean updating = ( order.getOrderStatus() == OrderStatus.UNPLACED ) && ( order.getCancelReplaceOldId() != null );

                // Statuses not matched by any branch below still get OrdStatus but leave ExecType
                // unset.
                if( ( order.getOrderStatus() == OrderStatus.NEW_ORDER ) || pendingNew ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_NEW );
                } else if( order.getOrderStatus() == OrderStatus.CANCELED ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_CANCELLED );
                } else if( ( order.getOrderStatus() == OrderStatus.REPLACING ) || updating ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_REPLACED );
                } else if( order.getOrderStatus() == OrderStatus.REJECTED ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_REJECTED );
                } else if( ( order.getOrderStatus() == OrderStatus.FILLED ) || ( order.getOrderStatus() == OrderStatus.PARTIALLY_FILLED ) ) {
                    boolean replace = order.getCancelReplaceOldId() != null;
                    report.setField( FixTag.TAG_EXEC_TYPE, replace ? ExecType.EXEC_TYPE_REPLACED : ExecType.EXEC_TYPE_NEW );
                } else if( ( order.getOrderStatus() == OrderStatus.PENDING_ACCEPT ) || ( order.getOrderStatus() == OrderStatus.PENDING_NEW ) ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_NEW );
                } else if( order.getOrderStatus() == OrderStatus.PENDING_REPLACING ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_PENDING_REPLACE );
                } else if( order.getOrderStatus() == OrderStatus.PENDING_CANCEL ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_PENDING_CANCEL );
                } else if( order.getOrderStatus() == OrderStatus.SUSPENDED ) {
                    report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_SUSPENDED );
                }
            }
        }

        report.setField( FixTag.TAG_TIME_IN_FORCE, OeDefaults.boldRenderer.formatQuoteRequest( order.getTimeInForce() ) );
        // ExpireDate is sent only for GTD orders, as a UTC date-only value; an expiration of 0
        // formats to null.
        if( order.getTimeInForce() == TimeInForce.GTD ) {
            report.setField( FixTag.TAG_EXPIRE_DATE, formatTimestamp( utcDateFormat, order.getExpirationDate() ) );
        }

        OrderType orderType = order.getOrderType();
        // Outside stop types, TAG_PRICE receives the limit price and TAG_STOP_PX the stop price.
        double stop = order.getLimitPrice();
        double limit = order.getStopPrice();
        // stop types carry the two prices the other way round
        if( OrderEntryUtilities.isStopType( orderType ) ) {
            limit = order.getLimitPrice();
            stop = order.getStopPrice();
        }
        // A blank symbol is passed when there is no contract, leaving the rounding choice to
        // roundToPrecision.
        char digits = ' ';
        if( contract != null ) {
            digits = contract.getPriceSymbol();
        }
        // A NaN price means the order has no such price, so its tag is omitted.
        if( !Double.isNaN( limit ) ) {
            report.setField( FixTag.TAG_STOP_PX, formatPrice( digits, limit ) );
        }
        if( !Double.isNaN( stop ) ) {
            report.setField( FixTag.TAG_PRICE, formatPrice( digits, stop ) );
        }

        // TransactTime and the placement-time tag both come from the order's last update time, so
        // they always match.
        report.setField( FixTag.TAG_TRANSACT_TIME, formatTimestamp( utcMillisFormat, order.getUpdatedAt() ) );
        report.setField( FixTag.CVS_TAG_ORDER_PLACEMENT_TIME, formatTimestamp( utcMillisFormat, order.getUpdatedAt() ) );
        report.setField( FixTag.TAG_LIST_ID, order.getListId() );

        OpenClose openClose = order.getOpenClose();
        if( openClose != null ) {
            report.setField( FixTag.TAG_OPEN_CLOSE, OeDefaults.boldRenderer.formatNewOrderSingle( openClose ) );
        }

        report.setField( FixTag.TAG_TEXT, order.getMessage() );

        // Draft orders add execution instructions and feature-specific tags, driven by the
        // OrderFeature values returned from getLegs().
        if( order instanceof OrderDraft ) {
            OrderDraft oid = ( OrderDraft ) order;
            // The builder comes from a shared pool and is returned below only after its text has
            // been copied out by toString.
            StringBuilder orderInstructions = StringBuilderPool.borrow();

            // Feature codes are joined by single spaces; for example two features give "A B" for
            // their rendered codes, and no features means no ExecInst tag.
            for( OrderFeature feature : ( Iterable<OrderFeature> ) oid.getLegs() ) {
                if( orderInstructions.length() > 0 ) {
                    orderInstructions.append( ' ' );
                }
                orderInstructions.append( OeDefaults.boldRenderer.formatOrderType( feature ) );
            }

            if( orderInstructions.length() > 0 ) {
                report.setField( FixTag.TAG_EXEC_INST, orderInstructions.toString() );
            }
            StringBuilderPool.recycle( orderInstructions );

            // Fetched once because ICEBERG uses only its first element while ADV_ICEBERG writes
            // every element.
            ObjectListView triggerPrice = oid.getTriggerPrice();
            for( OrderFeature detail : ( Iterable<OrderFeature> ) oid.getLegs() ) {
                // Features not named in this switch add nothing beyond their ExecInst code.
                switch( detail ) {
                    case TRAILING:
                        report.setField( FixTag.CVS_TAG_CONTINGENCY_CHASE_ACTIVATION_STEP, oid.getPriority2() );
                        report.setField( FixTag.CVS_TAG_CONTINGENCY_CHASE_STEP, oid.getCount() );
                        if( !Double.isNaN( oid.getLimitPrice() ) ) {
                            report.setField( FixTag.CVS_TAG_BREAKEVEN, oid.getLimitPrice() );
                        }
                        break;
                    case ICEBERG:
                        report.setField( FixTag.TAG_MAX_SHOW, triggerPrice.first() );
                        break;
                    case ADV_ICEBERG:
                        report.setField( FixTag.CVS_TAG_ICEBERG_INCREMENT_TYPE, OeDefaults.boldRenderer.formatTradeCapture( oid.getStopDetails() ) );

                        StringBuilder tmpBuilder = StringBuilderPool.borrow();
                        // Values are space-joined; for example entries 5 and 10 give "5 10".
                        for( int i = 0; i < triggerPrice.size(); i++ ) {
                            if( i > 0 ) {
                                tmpBuilder.append( ' ' );
                            }
                            tmpBuilder.append( triggerPrice.get( i ) );
                        }

                        report.setField( FixTag.CVS_TAG_ICEBERG_INCREMENT_VALUE, tmpBuilder.toString() );
                        // The builder is cleared before reuse so the delay values do not start
                        // with the increment values.
                        tmpBuilder.setLength( 0 );

                        report.setField( FixTag.CVS_TAG_ICEBERG_DELAY_TYPE, OeDefaults.boldRenderer.formatTradeCapture( oid.getTakeProfitDetails() ) );
                        ObjectListView takeProfitPrice = oid.getTakeProfitPrice();
                        for( int i = 0; i < takeProfitPrice.size(); i++ ) {
                            if( i > 0 ) {
                                tmpBuilder.append( ' ' );
                            }
                            tmpBuilder.append( takeProfitPrice.get( i ) );
                        }

                        report.setField( FixTag.CVS_TAG_ICEBERG_DELAY_VALUE, tmpBuilder.toString() );

                        // Recycled only after both lists have been copied out, since one builder
                        // serves both.
                        StringBuilderPool.recycle( tmpBuilder );
                        break;
                    case VTI:
                        report.setField( FixTag.CVS_TAG_VOLUME_PERCENT, oid.getTrailingAmount() );
                        break;
                    case TIMED:
                        report.setField( FixTag.TAG_EFFECTIVE_TIME, oid.getQuantity() );
                        break;
                }
            }
        }

        // An order counts as a spread if it has more than one leg or if its contract is a
        // Strategy.
        boolean spread = false;
        if( order instanceof MultiLegOrder2 ) {
            MultiLegOrder2 mlo = ( MultiLegOrder2 ) order;
            spread = mlo.getLegCount() > 1;
        }

        // A Strategy contract marks the report multi-leg even for a one-leg order, which then gets
        // MultiLegReportingType but no leg group below.
        if( order.getContract() instanceof Strategy ) {
            spread = true;
        }

        if( spread ) {
            report.setField( FixTag.TAG_MULTILEG_REPORTING_TYPE, SecurityType.MULTI_LEG_SECURITY );
        }

        if( order instanceof MultiLegOrder2 ) {
            MultiLegOrder2 mlo = ( MultiLegOrder2 ) order;
            int legCount = mlo.getLegCount();
            // The NoLegs count is written first, then each leg's symbol, optional security id,
            // side and open quantity in leg order.
            if( legCount > 1 ) {
                report.setField( FixTag.TAG_NO_LEGS, legCount );
                for( int i = 0; i < legCount; i++ ) {
                    report.setField( FixTag.TAG_LEG_SYMBOL, mlo.getSymbol( i ) );
                    if( mlo.getLegSecurityId( i ) > 0 ) {
                        report.setField( FixTag.TAG_LEG_SECURITY_ID, mlo.getLegSecurityId( i ) );
                    }
                    report.setField( FixTag.TAG_LEG_SIDE, OeDefaults.boldRenderer.formatOrderList( mlo.getLegSide( i ) ) );
                    report.setField( FixTag.TAG_LEG_QTY, mlo.getOpenQuantity( i ) );
                }
            }
        }

        return report;
    }

    /**
     * Passes null legs, so the report gets neither the leg group nor MultiLegReportingType.
     */
    public static FixMessageBase buildTradeReport( OrderRecord trade, Order order, MsgType type, Language language, int version ) {
        return buildTradeReportWithLegs( trade, order, null, type, language, version );
    }

    /**
     * Produces a fill report for one trade record. The optional order adds status and cumulative
     * quantities, and the optional legs list adds one leg entry per OrderRecord.
     */
    public static FixMessageBase buildTradeReportWithLegs( OrderRecord trade, Order order, ObjectListView legs,
                                                          MsgType type, Language language, int version ) {
        if( type == null ) {
            type = MsgType.EXECUTION_REPORT;
        }

        FixMessageBase report = new FixMessageBase( FixVersion.FIX_4_4 );
        report.setField( FixTag.TAG_MSG_TYPE, type.toString() );
        report.setField( FixTag.TAG_SENDER_COMPID, "QSTOrder" );
        String timestamp = formatTimestamp( utcMillisFormat, System.currentTimeMillis() );
        report.setField( FixTag.TAG_SEND_TIME, timestamp );

        Security security = trade.getAccount();
        if( security != null ) {
            report.setField( FixTag.TAG_ACCOUNT, security.getDescription() );
        }

        // The trade's price-source contract sets both the price precision and the symbol; when it
        // is null, a blank symbol and the pricing-mode text are used.
        Contract contract = trade.getPriceSource();
        char digits = ' ';
        if( contract != null ) {
            digits = contract.getPriceSymbol();
        }

        report.setField( FixTag.TAG_EXEC_ID, trade.getSessionId() );
        report.setField( FixTag.TAG_LAST_PX, formatPrice( digits, trade.getPrice() ) );
        report.setField( FixTag.TAG_LAST_SHARES, String.valueOf( trade.getQuantity() ) );
        report.setField( FixTag.TAG_ORDER_ID, trade.getNote() );
        report.setField( FixTag.TAG_LIST_ID, trade.getErrorMessage() );
        report.setField( FixTag.TAG_CLIENT_ORDERID, trade.getName() );
        report.setField( FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList( trade.getSide() ) );
        if( contract != null ) {
            report.setField( FixTag.TAG_SYMBOL, contract.getName() );
        } else {
            report.setField( FixTag.TAG_SYMBOL, trade.getPricingMode() );
        }
        // As in order reports, a security id of zero or less is omitted.
        if( trade.getVersion() > 0 ) {
            report.setField( FixTag.TAG_SECURITY_ID, trade.getVersion() );
        }
        report.setField( FixTag.TAG_TEXT, trade.getRemark() );
        // Version 4 and above send TransactTime with milliseconds; lower versions send whole
        // seconds.
        if( version > 3 ) {
            report.setField( FixTag.TAG_TRANSACT_TIME, formatTimestamp( utcMillisFormat, trade.getModifiedAt() ) );
        } else {
            report.setField( FixTag.TAG_TRANSACT_TIME, formatTimestamp( utcSecondsFormat, trade.getModifiedAt() ) );
        }
        // TradeDate and placement time use the full millisecond pattern from the creation time,
        // whatever the version.
        report.setField( FixTag.TAG_TRADE_DATE, formatTimestamp( utcMillisFormat, trade.getCreatedAt() ) );
        report.setField( FixTag.CVS_TAG_ORDER_PLACEMENT_TIME, formatTimestamp( utcMillisFormat, trade.getCreatedAt() ) );
        report.setField( FixTag.TAG_DELIVER_TO_SUB_ID, trade.getReference() );

        // Without an order there is no ExecType, OrdStatus or quantity, though AvgPx "0" is still
        // set.
        if( order != null ) {
            OrderStatus state = order.getOrderStatus();

            // Any state other than FILLED, including null, is reported as a partial fill.
            report.setField( FixTag.TAG_EXEC_TYPE, state == OrderStatus.FILLED ? ExecType.EXEC_TYPE_FILLED : ExecType.EXEC_TYPE_PARTIALLY_FILLED );
            report.setField( FixTag.TAG_ORDER_STATUS, OeDefaults.boldRenderer.formatExecutionReport( state ) );

            report.setField( FixTag.TAG_ORDER_QTY, String.valueOf( order.getOrderQty() ) );
            report.setField( FixTag.TAG_CUM_QTY, String.valueOf( order.getCumQty() ) );
            report.setField( FixTag.TAG_LEAVES_QTY, String.valueOf( order.getOpenSize() ) );
        }
        report.setField( FixTag.TAG_AVG_PX, "0" );

        // Every element must be an OrderRecord or the cast throws ClassCastException; an empty
        // list still writes the multi-leg type and NoLegs 0.
        if( legs != null ) {
            report.setField( FixTag.TAG_MULTILEG_REPORTING_TYPE, SecurityType.MULTI_LEG_SECURITY );
            report.setField( FixTag.TAG_NO_LEGS, legs.size() );
            for( int i = 0; i < legs.size(); i++ ) {
                OrderRecord leg = ( OrderRecord ) legs.get( i );

                Contract legContract = leg.getPriceSource();
                // Each leg rounds its price by its own contract's symbol, not the parent trade's.
                char legDigits = ' ';
                if( legContract != null ) {
                    legDigits = legContract.getPriceSymbol();
                }
                report.setField( FixTag.TAG_LEG_SYMBOL, leg.getPricingMode() );
                if( leg.getVersion() > 0 ) {
                    report.setField( FixTag.TAG_LEG_SECURITY_ID, leg.getVersion() );
                }
                report.setField( FixTag.TAG_LEG_SIDE, OeDefaults.boldRenderer.formatOrderList( leg.getSide() ) );
                report.setField( FixTag.TAG_LEG_LAST_PX, formatPrice( legDigits, leg.getPrice() ) );
                report.setField( FixTag.TAG_LEG_QTY, leg.getQuantity() );
            }
        }

        return report;
    }

    /**
     * Produces a clearing report whose ExecType is always Filled, with no order ids or cumulative
     * quantities.
     */
    public static FixMessageBase buildClearingReport( OrderDraft2 order, MsgType type, int version ) {
        if( type == null ) {
            type = MsgType.EXECUTION_REPORT;
        }

        FixMessageBase report = new FixMessageBase( FixVersion.FIX_4_4 );
        report.setField( FixTag.TAG_MSG_TYPE, type.toString() );
        report.setField( FixTag.TAG_SENDER_COMPID, "QSTOrder" );
        String timestamp = formatTimestamp( utcMillisFormat, System.currentTimeMillis() );
        report.setField( FixTag.TAG_SEND_TIME, timestamp );

        Security security = order.getContract();
        if( security != null ) {
            report.setField( FixTag.TAG_ACCOUNT, security.getDescription() );
        }

        // AvgPx is the limit price rounded with a blank symbol, independent of any contract
        // precision.
        report.setField( FixTag.TAG_AVG_PX, formatPrice( ' ', order.getLimitPrice() ) );
        report.setField( FixTag.TAG_LAST_SHARES, String.valueOf( order.getQuantity() ) );
        report.setField( FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList( order.getSide() ) );

        Contract contract = order.getInstrument();
        if( contract != null ) {
            report.setField( FixTag.TAG_SYMBOL, contract.getName() );
        } else {
            report.setField( FixTag.TAG_SYMBOL, order.getCommodity() );
        }

        if( order.getRatio() > 0 ) {
            report.setField( FixTag.TAG_SECURITY_ID, order.getRatio() );
        }

        // Both clearing business date tags carry the same expiry time, with milliseconds from
        // version 4 and whole seconds below.
        if( version > 3 ) {
            report.setField( FixTag.TAG_CLEARING_BUSSINESS_DATE, formatTimestamp( utcMillisFormat, order.getExpiry() ) );
            report.setField( FixTag.CQG_TAG_CLEARING_BUSSINESS_DATE, formatTimestamp( utcMillisFormat, order.getExpiry() ) );
        } else {
            report.setField( FixTag.TAG_CLEARING_BUSSINESS_DATE, formatTimestamp( utcSecondsFormat, order.getExpiry() ) );
            report.setField( FixTag.CQG_TAG_CLEARING_BUSSINESS_DATE, formatTimestamp( utcSecondsFormat, order.getExpiry() ) );
        }

        report.setField( FixTag.TAG_EXEC_TYPE, ExecType.EXEC_TYPE_FILLED );

        return report;
    }

    /**
     * Rounds through OrderEntryUtilities.roundToPrecision and returns null whenever that yields
     * null.
     */
    public static String formatPrice( char digits, double value ) {
        BigDecimal scaledPrice = OrderEntryUtilities.roundToPrecision( digits, value );
        if( scaledPrice == null ) {
            return null;
        }
        // toPlainString avoids exponent notation: a value of 0.0000001 prints as "0.0000001", not
        // "1E-7".
        return scaledPrice.toPlainString();
    }

    private static String formatTimestamp( DateFormatter formatter, long timestamp ) {
        // A time of 0 is treated as unset and gives null instead of the formatted epoch.
        if( timestamp == 0 ) {
            return null;
        }

        return formatter.formatMillis( timestamp );
    }
}
