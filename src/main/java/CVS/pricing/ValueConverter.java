package CVS.pricing;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.filter.manager.expression.ValueType;
import CVS.util.DateTime;

/**
 * Conversions of arbitrary objects into typed values.
 */
public class ValueConverter {
    

    /**
     * Convert an object to a number
     * 
     * @param o object
     * @return number
     */
    public static Object toNumber(Object o) {
        // Null or unparsable input becomes 0.0. Any Number is returned as is, not converted to
        // Double.
        if (o == null) {
            return new Double(0);
        } else if (o instanceof Number) {
            return o;
        } else {
            try {
                return Double.parseDouble(o.toString());
            } catch (Exception e) {
                return new Double(0);
            }
        }
    }

    /**
     * Convert an object to text
     * 
     * @param o object
     * @return text
     */
    public static Object toText(Object o) {
        // Null becomes the empty string, never "null".
        if (o == null) {
            return "";
        } else if (o instanceof String) {
            return o;
        } else {
            return o.toString();
        }
    }

    /**
     * Convert an object to a date time
     * 
     * @param o object
     * @return date time
     */
    public static Object toDateTime(Object o) {
        // Null or unparsable input gives null here, unlike toDate and toTime.
        if (o == null) {
            return null;
        } else if (o instanceof DateTime) {
            return new DateTimeValue((DateTime) o);
        } else if (o instanceof DateTimeValue || o instanceof DateTime) {
            return o;
        } else {
            try {
                String text = o.toString();

                return new DateTimeValue(text, DateKind.DATE_TIME);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Convert an object to a date
     * 
     * @param o object
     * @return date time
     */
    public static Object toDate(Object o) {
        // With no null check, null fails in toString and falls back to the fixed "99:99:99" value.
        if (o instanceof DateTimeValue) {
            return o;
        } else if (o instanceof DateTime) {
            return new DateTimeValue((DateTime) o, DateKind.DATE);
        } else {
            try {
                String text = o.toString();
                return new DateTimeValue(text, DateKind.DATE);
            } catch (Exception e) {
                return new DateTimeValue("99:99:99");
            }
        }
    }

    /**
     * Convert an object to a time
     * 
     * @param o object
     * @return date time
     */
    public static Object toTime(Object o) {
        // Same fallback as toDate: failures return "99:99:99", never null.
        if (o instanceof DateTimeValue) {
            return o;
        } else if (o instanceof DateTime) {
            return new DateTimeValue((DateTime) o, DateKind.TIME);
        } else {
            try {
                String text = o.toString();
                return new DateTimeValue(text, DateKind.TIME);
            } catch (Exception e) {
                return new DateTimeValue("99:99:99");
            }
        }
    }

    
    /**
     * Convert an object to a price
     * 
     * @param o object to be converted
     * @param conversion conversion code applied to the price.
     * 
     * @return price value
     */
    public static Object toPrice(Object o, char conversion) {        
        // Null, a NaN Double, an empty string or "NaN" in any case all map to the shared
        // NOT_A_NUMBER.
        if (o == null) {
            return PriceValue.NOT_A_NUMBER;
        } else if (o instanceof Double && Double.isNaN(((Double) o).doubleValue())) {
            return PriceValue.NOT_A_NUMBER;
        } else if (o instanceof String && (((String) o).length() == 0 || ((String) o).equalsIgnoreCase("NaN"))) {
            return PriceValue.NOT_A_NUMBER;
        } else if (o instanceof PriceValue) {
            // An existing PriceValue is returned without applying the given conversion.
            return o;
        }

        try {
            String text = o.toString();
            PriceValue price = new PriceValue(text);
            price.setConversion(conversion);
            return price;
        } catch (Exception e) {
            return PriceValue.NOT_A_NUMBER;
        }
    }
    
    
    /**
     * Convert an object containing a string into a lookup
     * 
     * @param o object
     * @return lookup (contract)
     */
    public static Contract toLookup(Object o) {
        // The cast means a non-String argument throws ClassCastException.
        return ContractFactory.getInstance().findContract((String) o);
    }
    
    /**
     * Convert an object to a string; date times are formatted according to the given type
     * 
     * @param o object
     * @param type
     * @return string
     */
    public static String formatValue(Object o, ValueType type) {
        // Only DATE and TIME get special formatting. Everything else uses String.valueOf, so null
        // gives "null".
        if (o instanceof DateTime) {
            DateTime dt = (DateTime) o;
            if (type == ValueType.TIME) {
                return dt.getTimeString();
            } else if (type == ValueType.DATE) {
                return dt.getDateString();
            }
        }
        
        return String.valueOf(o);
    }

}
