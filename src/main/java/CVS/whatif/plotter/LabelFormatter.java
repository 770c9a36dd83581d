/*
 * Turns plot values into display strings and maps the plotter's enums to their titles. When
 * contract details fit the kind, numeric formatting uses the contract's price symbol. Otherwise it
 * derives a decimal count from the value range with decimalPlaces and passes it through
 * PriceCodec.digitToChar to get the code that formatValue takes. For volatility, both the range
 * and the value are multiplied by 100. Each range-based formatter falls back to the derived code
 * when details are null or the kind has no special case.
 */
package CVS.whatif.plotter;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Money;
import CVS.contract.PriceCodec;

/**
 * Label formats
 */
class LabelFormatter {
    /**
     * Number of decimal places needed to tell values within the given range apart.
     */
    private static int decimalPlaces(double minimum, double maximum) {

        int result = 2;

        // NaN limits, equal limits or a reversed range give no usable width, so two places are
        // used.
        if (Double.isNaN(minimum) || Double.isNaN(maximum) || Double.compare(minimum, maximum) >= 0) {
            return result; // 0.01 as default step
        }

        // get difference
        double delta = maximum - minimum;

        // check if small enough
        double unit = 0.01;

        // Adds one place for each tenfold step the range falls below 0.01; a range of 0.003 ends
        // with unit 0.001 and 3 places.
        while (delta < unit) {
            unit /= 10d;
            result += 1;
        }

        // Adds one more place when the range spans fewer than five steps of the last place: 0.003
        // < 0.005 lifts 3 to 4, while a range of 1.0 stays at 2.
        double fives = 5d * unit;

        // check if little too small
        if (Double.compare(delta, fives) < 0) {
            result += 1;
        }

        return result;
    }

    public static String formatByValueKind(ContractDetails details, OutputMeasure type, double value, double minimum, double maximum) {
        String result = null;

        if (type == OutputMeasure.VOLATILITY) {

            // percent
            char code = PriceCodec.digitToChar(decimalPlaces(100d * minimum, 100d * maximum));
            result = PriceCodec.formatValue(code, 100d * value);
        } else if (type == OutputMeasure.PROFIT) {

            // PROFIT requires details to be a Contract. The value is multiplied by the amount of
            // the contract's currency Money, and the result is rebuilt as a Money in the same
            // currency.
            if (details != null) {
                Contract contract = (Contract) details;
                Money tick = contract.getCurrency();

                result = new Money(tick.getCurrency(), tick.getAmount() * value).toString();
            }
        } else if (type == OutputMeasure.FAIR_VALUE) {

            if (details != null) {
                Contract contract = (Contract) details;
                result = PriceCodec.formatValue(contract.getPriceSymbol(), value);
            }
        }

        // Reached when details are null or the measure has no case above, such as DELTA.
        if (result == null) {

            char code = PriceCodec.digitToChar(decimalPlaces(minimum, maximum));
            result = PriceCodec.formatValue(code, value);
        }
        return result;
    }

    public static String formatByTypeKind(ContractDetails details, InputVariable type, double value, double minimum, double maximum) {
        String result = null;

        if (type == InputVariable.VOLATILITY) {

            // percent
            char code = PriceCodec.digitToChar(decimalPlaces(100d * minimum, 100d * maximum));
            result = PriceCodec.formatValue(code, 100d * value);
        } else if (type == InputVariable.OPTIONS_PRICE) {

            if (details != null) {
                // Options price uses the contract's own price symbol, and underlying price uses
                // the underlying contract's symbol.
                result = PriceCodec.formatValue(((Contract) details).getPriceSymbol(), value);
            }
        } else if (type == InputVariable.UNDERLYING_PRICE) {

            if (details != null) {
                result = PriceCodec.formatValue(details.getUnderlying().getPriceSymbol(), value);
            }
        }

        if (result == null) {

            char code = PriceCodec.digitToChar(decimalPlaces(minimum, maximum));
            result = PriceCodec.formatValue(code, value);
        }
        return result;
    }

    public static String formatByColumn(ContractDetails details, ParameterKind column, double value) {
        char code = 0;

        String result;

        // column must not be null, because a switch on a null enum throws NullPointerException.
        // Each case uses a fixed code or a contract's symbol and ignores any range.
        switch (column) {
            case VOLATILITY:
                code = '2';

                // multiply by 100
                result = PriceCodec.formatValue(code, 100d * value);
                break;
            case UNDERLYING_PRICE:
                // With no details, or no underlying, a space code is passed to formatValue.
                Contract option = (details == null) ? null : details.getUnderlying();

                if (option == null) {
                    code = ' ';
                } else {
                    code = option.getPriceSymbol();
                }

                // without multiplying
                result = PriceCodec.formatValue(code, value);
                break;
            case OPTION_PRICE:
                Contract details2 = (Contract) details;

                if (details2 == null) {
                    code = ' ';
                } else {
                    code = details2.getPriceSymbol();
                }

                // without multiplying
                result = PriceCodec.formatValue(code, value);
                break;
            default:
                result = PriceCodec.formatValue('4', value);
                break;
        }
        return result;
    }

    /**
     * The value is formatted as given, not multiplied by 100, and then gets a '%' appended.
     */
    public static String formatPercent(double f) {
        return PriceCodec.formatValue('4', f) + "%";
    }

    public static String intToString(int i) {
        return String.valueOf(i);
    }

    public static String columnTitle(ParameterKind column) {
        String result = null;

        // A null column throws NullPointerException from the switch; constants with no case give
        // '-'.
        switch (column) {
            case UNDERLYING_PRICE:
                result = "Underlying Price";
                break;
            case OPTION_PRICE:
                result = "Options Price";
                break;
            case VOLATILITY:
                result = "Volatility";
                break;
            default:
                result = "-";
                break;
        }

        return result;
    }

    public static String valueTitle(OutputMeasure type) {
        String result = null;

        switch (type) {
            case PROFIT:
                result = "Profit";
                break;
            case FAIR_VALUE:
                result = "Fair Value";
                break;
            case DELTA:
                result = "Delta";
                break;
            case GAMMA:
                result = "Gamma";
                break;
            case THETA:
                result = "Theta";
                break;
            case VEGA:
                result = "Vega";
                break;
            case RHO:
                result = "Rho";
                break;
            case VOLATILITY:
                result = "Volatility";
                break;
            default:
                result = "-";
                break;
        }
        return result;
    }

    public static String typeTitle(InputVariable type) {
        String result = null;

        // Gives shorter names than typeLabel ('Opt. Price' against 'Options Price'); null throws
        // and unlisted constants give '-'.
        switch (type) {
            case OPTIONS_PRICE:
                result = "Opt. Price";
                break;
            case UNDERLYING_PRICE:
                result = "Und. Price";
                break;
            case VOLATILITY:
                result = "Volatility";
                break;
            default:
                result = "-";
                break;
        }

        return result;
    }

    /**
     * Returns the description text of the Value type.
     */
    public static String valueLabel(OutputMeasure type) {

        String result = "";

        // Unlike valueTitle, null and unlisted constants both give an empty string instead of an
        // exception or '-'.
        if (type != null) {
            switch (type) {
                case PROFIT:
                    result = "Profit";
                    break;
                case FAIR_VALUE:
                    result = "Fair Value";
                    break;
                case DELTA:
                    result = "Delta";
                    break;
                case GAMMA:
                    result = "Gamma";
                    break;
                case THETA:
                    result = "Theta";
                    break;
                case VEGA:
                    result = "Vega";
                    break;
                case RHO:
                    result = "Rho";
                    break;
                case VOLATILITY:
                    result = "Volatility";
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Returns the description text of the Type.
     */
    public static String typeLabel(InputVariable type) {
        String result = "";

        // Null and unlisted constants give an empty string.
        if (type != null) {
            switch (type) {
                case OPTIONS_PRICE:
                    result = "Options Price";
                    break;
                case UNDERLYING_PRICE:
                    result = "Underlying Price";
                    break;
                case VOLATILITY:
                    result = "Volatility";
                    break;
                default:
                    break;
            }
        }

        return result;
    }
}
