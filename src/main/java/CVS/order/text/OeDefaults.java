package CVS.order.text;

import CVS.order.codec.MessageTypeConverter;
import CVS.order.codec.OrderEnumCodec;
import CVS.order.codec.events.FixOrderTypeCodec;
import CVS.order.codec.fix.FixEnumConverter;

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
