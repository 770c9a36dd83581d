package CVS.order.text;

import CVS.codec.MessageTypeConverter;
import CVS.codec.OrderEnumCodec;
import CVS.orderentry.events.codec.FixOrderTypeCodec;
import CVS.fix.convert.FixEnumConverter;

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
}
