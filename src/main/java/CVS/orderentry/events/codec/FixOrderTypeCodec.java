/*
 * Maps the single-letter order feature codes i, R, G, q and S to OrderFeature values and back.
 * Each code the parser accepts is the one the formatter emits for that value.
 */
package CVS.orderentry.events.codec;

import CVS.fix.convert.FixEnumConverter;
import CVS.order.OrderFeature;

/**
 * Converter that parses and formats
 * the order feature codes.
 *
 */
public class FixOrderTypeCodec extends FixEnumConverter
{
    @Override
    public OrderFeature parseOrderType(String str) {
        if (str == null) {
            return null;
        }

        else if (str.equals("i")) {
            return OrderFeature.ICEBERG;
        }
        else if (str.equals("R")) {
            return OrderFeature.TRAILING;
        }
        else if (str.equals("G")) {
            return OrderFeature.AON;
        }
        else if (str.equals("q")) {
            return OrderFeature.QTS;
        }
        else if (str.equals("S")) {
            return OrderFeature.PARKED;
        }
        return null;
    }

    @Override
    public String formatOrderType(final OrderFeature feature) {
        if (feature == null) {
            return null;
        }

        switch (feature) {
            case ICEBERG:
                return "i";
            case TRAILING:
                return "R";
            case AON:
                return "G";
            case QTS:
                return "q";
            case PARKED:
                return "S";
        }

        // Reached for a feature with no code listed above.
        return null;
    }

}
