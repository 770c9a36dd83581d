/*
 * Declares pairs of methods, each turning a string code into one order entry enum value and
 * turning that value back into a code. The codes themselves are left to implementations. In each
 * pair the method name and the enum type differ, so pairs are best matched by their enum type.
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
 *
 * Parses and formats the string codes of the
 * order entry enumerations.
 *
 */
public interface MessageTypeConverter
{
    /**
     * For example, parseQuoteRequest yields a TimeInForce and formatQuoteRequest takes one back to
     * its code.
     */
    TimeInForce parseQuoteRequest(String code);

    String formatQuoteRequest(TimeInForce code);

    OpenClose parseNewOrderSingle(String code);

    String formatNewOrderSingle(OpenClose code);

    FeedSource parseOrderCancel(String code);

    String formatOrderCancel(FeedSource code);

    OrderStatus parseExecutionReport(String code);

    String formatExecutionReport(OrderStatus code);

    OrderType parseOrderCancelReplace(String code);

    String formatOrderCancelReplace(OrderType code);

    TradeType parseOrderStatusRequest(String code);

    String formatOrderStatusRequest(TradeType code);

    /**
     * OrderMessageParser calls a method of this name on the side tag, and one named
     * parseSecurityStatus on the quote type tag; changing those codes changes how legs are read.
     */
    Side parseOrderList(String code);

    String formatOrderList(Side code);

    OptionRight parseSecurityList(String code);

    String formatSecurityList(OptionRight code);

    /**
     * FixOrderTypeCodec defines methods with these two signatures, mapping i, R, G, q and S to
     * OrderFeature values.
     */
    OrderFeature parseOrderType(String code);

    String formatOrderType(OrderFeature code);

    SelectionMode parseTradeCapture(String code);

    String formatTradeCapture(SelectionMode code);

    EntitlementType parseInstrument(String code);

    String formatInstrument(EntitlementType code);

    TradingMode parseHeartbeat(String code);

    String formatHeartbeat(TradingMode code);

    AccountScope parseReject(String code);

    String formatReject(AccountScope code);

    AccountField parseLogon(String code);

    String formatLogon(AccountField code);

    LotMatchingMethod parseAllocation(String code);

    String formatAllocation(LotMatchingMethod code);

    ValuationMethod parseConfirmation(String code);

    String formatConfirmation(ValuationMethod code);

    ContingencyType parseQuoteMessage(String code);

    String formatQuoteMessage(ContingencyType code);

    OrderState parseMarketData(String code);

    String formatMarketData(OrderState code);

    ReportType parsePosition(String code);

    String formatPosition(ReportType code);

    TradeableStatus parseSecurityStatus(String code);

    String formatSecurityStatus(TradeableStatus code);
}
