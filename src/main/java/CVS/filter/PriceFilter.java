package CVS.filter;

import CVS.contract.Money;

import java.text.NumberFormat;

/**
 * Filters against price values. This is slightly different than
 * ParsedNumberFilter in that it can filter postive/negative amounts. <br>
 */
public class PriceFilter extends NumericCondition {
    private Money amount;
    private static final NumberFormat currencyFormat =
            NumberFormat.getCurrencyInstance();

    /**
     * The zero passed to super is replaced at once by the amount.
     */
    public PriceFilter(FilterField field, Operator op, Money amount) {
        super(field, op, 0L);
        this.amount = amount;
        setThreshold(amount.getAmount());
    }

    @Override
    public String toString() {
        return "[" + getField().toString() + "] " +
            getOperator() + " " + amount.toString();
    }

    @Override
    public boolean matches(Object value) {
        try {
            // if this is a price value
            if (value instanceof Money) {
                Double dv = ((Money) value).getAmount();
                // The sign is taken before formatting because the minus sign or parentheses that
                // the format may add are stripped below.
                Integer sign = 1;
                if (dv < 0)
                    sign = -1;

                // format the value as we do for most anything
                if (Double.isNaN(dv))
                    dv = 0.00;
                // Grouping commas are removed so that parseDouble accepts the text.
                String number =
                        currencyFormat.format(dv).replaceAll(",", "");

                // remove all the characters it's likely to include
                if (number.indexOf('+') >= 0)
                    number = removeChar(number, '+');
                if (number.indexOf('(') >= 0)
                    number = removeChar(number, '(');
                if (number.indexOf(')') >= 0)
                    number = removeChar(number, ')');
                if (number.indexOf('-') >= 0)
                    number = removeChar(number, '-');

                // try to parse remaining value
                double fv = Double.parseDouble(
                        number.substring(1, number.length()));
                fv *= sign.intValue();

                return super.matches(fv);
            }
            return super.matches(value);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Removes every occurrence of c, not just the first.
     */
    public static String removeChar(String number, char c) {
        StringBuffer newVal = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            if (number.charAt(i) != c)
                newVal.append(number.charAt(i));
        }
        return newVal.toString();
    }

}
