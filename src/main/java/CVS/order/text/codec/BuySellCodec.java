package CVS.order.text.codec;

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
import CVS.order.TradingMode;
import CVS.order.ValuationMethod;

/**
 * Turns order enums into the text kept in settings, templates and messages, and back. The code of
 * a constant is its name; parsing ignores case and surrounding blanks, and gives null for null or
 * unknown text. Labels are the constants' display text.
 */
public class BuySellCodec {

    /**
     * Shared instances, for callers that hold the codec as an object.
     */
    public static final BuySellCodec INSTANCE = new BuySellCodec();
    public static final BuySellCodec codec = INSTANCE;

    /**
     * The enums that decode searches. No two of them share a constant name, so a code names one
     * constant only.
     */
    private static final Class<?>[] KNOWN_TYPES = {
        Side.class, OrderType.class, TimeInForce.class, OpenClose.class, OptionRight.class,
        FeedSource.class, AccountScope.class, AccountField.class, TradingMode.class, TradeType.class,
        LotMatchingMethod.class, OrderStatus.class, ValuationMethod.class, ContingencyType.class,
        EntitlementType.class, SelectionMode.class
    };

    // generic conversions

    public static String encode(Enum<?> value) {
        return value == null ? null : value.name();
    }

    /**
     * The constant of any known order enum whose code this is; the caller's type must match it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T decode(String code) {
        if (code == null) {
            return null;
        }
        for (Class<?> type : KNOWN_TYPES) {
            Enum<?> found = parse((Class) type, code);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    public static String toCode(Enum<?> value) {
        return encode(value);
    }

    public static <T extends Enum<T>> T fromCode(String code) {
        return decode(code);
    }

    public static String toName(Enum<?> value) {
        return encode(value);
    }

    public static <T extends Enum<T>> T fromName(String code) {
        return decode(code);
    }

    public static String format(Enum<?> value) {
        return encode(value);
    }

    public static String toLabel(Enum<?> value) {
        return value == null ? null : value.toString();
    }

    public static String describe(Enum<?> value) {
        return toLabel(value);
    }

    /**
     * The label of the known constant whose code this is, else the text itself.
     */
    public static String describe(String code) {
        Enum<?> value = decode(code);
        return value != null ? toLabel(value) : code;
    }

    // sides

    public static Side parseSide(String code) {
        return parse(Side.class, code);
    }

    public static Side parseBuySell(String code) {
        return parseSide(code);
    }

    public static Side decodeSide(String code) {
        return parseSide(code);
    }

    public static String encodeSide(Enum<?> side) {
        return encode(side);
    }

    public static Side decodeBuySell(String code) {
        return parseSide(code);
    }

    public static String formatSide(Enum<?> side) {
        return encode(side);
    }

    public static String formatBuySell(Enum<?> side) {
        return encode(side);
    }

    // order types, sessions and lifetimes

    public static OrderType parseOrderType(String code) {
        return parse(OrderType.class, code);
    }

    public static OrderType decodeOrderType(String code) {
        return parseOrderType(code);
    }

    public static OrderType toOrderType(String code) {
        return parseOrderType(code);
    }

    public static String describeType(OrderType orderType) {
        return toLabel(orderType);
    }

    public static String encodeOrderType(Enum<?> orderType) {
        return encode(orderType);
    }

    public static String formatOrderType(Enum<?> orderType) {
        return encode(orderType);
    }

    public static String encodeSession(Enum<?> session) {
        return encode(session);
    }

    public static TradeType parseTradeType(String code) {
        return parse(TradeType.class, code);
    }

    public static TradeType decodeTradeType(String code) {
        return parseTradeType(code);
    }

    public static String encodeTradeType(TradeType session) {
        return encode(session);
    }

    public static String formatTradeType(TradeType session) {
        return encode(session);
    }

    public static TimeInForce parseTimeInForce(String code) {
        return parse(TimeInForce.class, code);
    }

    public static TimeInForce decodeTimeInForce(String code) {
        return parseTimeInForce(code);
    }

    public static String encodeTimeInForce(TimeInForce timeInForce) {
        return encode(timeInForce);
    }

    public static String formatTimeInForce(Enum<?> timeInForce) {
        return encode(timeInForce);
    }

    public static OpenClose parseOpenClose(String code) {
        return parse(OpenClose.class, code);
    }

    public static OpenClose decodeOpenClose(String code) {
        return parseOpenClose(code);
    }

    /**
     * An option leg's position is kept as its open/close code.
     */
    public static OpenClose decodeOptionPosition(String code) {
        return parseOpenClose(code);
    }

    public static String formatOpenClose(Enum<?> openClose) {
        return encode(openClose);
    }

    public static OptionRight parsePutCall(String code) {
        return parse(OptionRight.class, code);
    }

    public static OptionRight decodePutCall(String code) {
        return parsePutCall(code);
    }

    public static String formatPutCall(Enum<?> right) {
        return encode(right);
    }

    public static OrderStatus parseOrderStatus(String code) {
        return parse(OrderStatus.class, code);
    }

    public static OrderStatus decodeOrderStatus(String code) {
        return parseOrderStatus(code);
    }

    public static String describeStatus(OrderStatus status) {
        return toLabel(status);
    }

    public static OrderState decodeOrderState(String code) {
        return parse(OrderState.class, code);
    }

    public static ReportType decodeReportType(String code) {
        return parse(ReportType.class, code);
    }

    public static ContingencyType decodeContingencyType(String code) {
        return parse(ContingencyType.class, code);
    }

    public static OrderFeature decodeFeature(String code) {
        return parse(OrderFeature.class, code);
    }

    /**
     * Iceberg quantity and delay increments are kept as the code of their selection mode.
     */
    public static SelectionMode decodeIncrementType(String code) {
        return parse(SelectionMode.class, code);
    }

    public static LotMatchingMethod parseLotMatchingMethod(String code) {
        return parse(LotMatchingMethod.class, code);
    }

    public static ValuationMethod parseMarkMethod(String code) {
        return parse(ValuationMethod.class, code);
    }

    public static AccountField parseAccountField(String code) {
        return parse(AccountField.class, code);
    }

    // providers, scopes and modes

    public static FeedSource providerFromString(String code) {
        return parse(FeedSource.class, code);
    }

    public static FeedSource decodeFeedSource(String code) {
        return providerFromString(code);
    }

    public static FeedSource parseFeedSource(String code) {
        return providerFromString(code);
    }

    public static FeedSource toFeedSource(String code) {
        return providerFromString(code);
    }

    public static FeedSource getFeedSource(String code) {
        return providerFromString(code);
    }

    public static FeedSource decodeProvider(String code) {
        return providerFromString(code);
    }

    public static String providerToString(FeedSource provider) {
        return encode(provider);
    }

    public static String encodeProvider(FeedSource provider) {
        return encode(provider);
    }

    public static String formatSource(FeedSource provider) {
        return encode(provider);
    }

    public static String encodeFeedSource(FeedSource provider) {
        return encode(provider);
    }

    public static String encodeText(FeedSource provider) {
        return encode(provider);
    }

    public static String getCode(FeedSource provider) {
        return encode(provider);
    }

    /**
     * The provider's logo is kept under its code.
     */
    public static String toLogoName(FeedSource provider) {
        return encode(provider);
    }

    /**
     * The provider's suffix in the market data add-on's update address.
     */
    public static String getMdpSuffix(FeedSource provider) {
        return encode(provider);
    }

    public String describeProvider(FeedSource provider) {
        return toLabel(provider);
    }

    public static String providerLabel(FeedSource provider) {
        return toLabel(provider);
    }

    public static EntitlementType toEntitlementType(String code) {
        return parse(EntitlementType.class, code);
    }

    public static String encodeEntitlement(EntitlementType type) {
        return encode(type);
    }

    public static AccountScope scopeFromString(String code) {
        return parse(AccountScope.class, code);
    }

    public static AccountScope toScope(String code) {
        return scopeFromString(code);
    }

    public static String scopeToString(AccountScope scope) {
        return encode(scope);
    }

    public static String describeMode(TradingMode mode) {
        return toLabel(mode);
    }

    private static <T extends Enum<T>> T parse(Class<T> type, String code) {
        if (code == null) {
            return null;
        }
        String text = code.trim();
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        return null;
    }
}
