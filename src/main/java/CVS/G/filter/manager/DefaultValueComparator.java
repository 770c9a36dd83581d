/*
 * Orders two filter values by the first rule whose types both match. It uses each value type's own
 * ordering and falls back to case-insensitive text, and a null on either side counts as equal.
 */
package CVS.G.filter.manager;

import CVS.util.ObjectComparator;
import CVS.util.filter.common.values.CurrencyAmount;
import CVS.pricing.DateTimeValue;
import CVS.pricing.PriceValue;

class DefaultValueComparator implements ObjectComparator {
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 != null && o2 != null) {
            if (o1 instanceof Double && o2 instanceof Double) {
                return ((Double)o1).compareTo((Double)o2);
            } else if (o1 instanceof Integer && o2 instanceof Integer) {
                return ((Integer)o1).compareTo((Integer)o2);
            } else if (o1 instanceof Number && o2 instanceof Number) {
                Double d1 = ((Number)o1).doubleValue();
                Double d2 = ((Number)o2).doubleValue();
                return d1.compareTo(d2);
            } else if (o1 instanceof DateTimeValue && o2 instanceof DateTimeValue) {
                return ((DateTimeValue)o1).compare((DateTimeValue)o2);
            } else if (o1 instanceof PriceValue && o2 instanceof PriceValue) {
                return ((PriceValue)o1).compare((PriceValue)o2);
            } else if (o1 instanceof CurrencyAmount && o2 instanceof CurrencyAmount) {
                return ((CurrencyAmount)o1).compare((CurrencyAmount)o2);
            } else if (o1 instanceof String && o2 instanceof String) {
                return ((String)o1).compareToIgnoreCase((String)o2);
            } else {
                // Any other pair, such as a Number against a String, compares their toString texts
                // ignoring case.
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        } else {
            return 0;
        }
    }
}
