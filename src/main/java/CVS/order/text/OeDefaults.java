package CVS.order.text;

import CVS.codec.MessageTypeConverter;
import CVS.codec.OrderEnumCodec;
import CVS.orderentry.events.codec.FixOrderTypeCodec;
import CVS.fix.convert.FixEnumConverter;
import CVS.order.text.codec.BuySellCodec;

/**
 * Shared default instances
 */
public class OeDefaults {

    /**
     * Default OrderEnumCodec instance
     */
    public static final MessageTypeConverter plainRenderer = new OrderEnumCodec();

    /**
     * Default FixEnumConverter instance
     */
    public static final MessageTypeConverter boldRenderer = new FixEnumConverter();

    /**
     * Default FixOrderTypeCodec instance
     */
    public static final MessageTypeConverter accountRenderer = new FixOrderTypeCodec();

    /**
     * Default AccountConverter instance
     */
    public static final AccountConverter styles = new AccountConverter();

    /**
     * Default BuySellCodec instance
     */
    public static final BuySellCodec BuySellCodec = CVS.order.text.codec.BuySellCodec.INSTANCE;
}
