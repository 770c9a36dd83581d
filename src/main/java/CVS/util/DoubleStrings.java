package CVS.util;

import CVS.codec.Base64Codec;

public class DoubleStrings {

    private DoubleStrings() {
        // Yeah, it's private.
    }

    /**
     * Formats the given double value to a string to the specified number
     * of decimal places (at most 20).
     * TODO this can be problematic, because it interferes with localization
     * of outputs (period vs comma for decimal places)
     */
    public static String formatDecimal(double value, int decimalCount) {

        final StringBuilder sb = StringBuilderPool.borrow();
        final StringBuilder tmp = StringBuilderPool.borrow();

        try {
            decimalCount = Math.min(decimalCount, 20);

            boolean negative = false;
            if (Double.compare(value, 0.0) < 0) {
                // Make sure we have a positive value.
                negative = true;
                value = Math.abs(value);
            }

            long wholePart = (long) value;
            if (Double.compare(value - wholePart, 1) > 0) {
                value = wholePart;
            }

            long multiplier = 1;
            for (int loop=0; loop<decimalCount; loop++) {
                multiplier *= 10;
            }

            double decimalPart = MathUtil.roundToDecimals(value - wholePart,
                    decimalCount);
            if (Double.compare(decimalPart, 1) >= 0) {
                decimalPart -= 1.0;
                wholePart++;
            }
            decimalPart = Math.max(0.0, decimalPart) * multiplier;
            long decimalComponent = Math.round(decimalPart);

            sb.append(wholePart);

            if (decimalCount > 0) {

                tmp.append(decimalComponent);
                while (tmp.length() > decimalCount) {
                    wholePart++;
                    decimalComponent = Math.max(0, decimalComponent - multiplier);
                    sb.delete(0, sb.length());
                    sb.append(wholePart);
                    tmp.delete(0, tmp.length());
                    tmp.append(decimalComponent);
                }
                for (int tries=tmp.length(); tries<decimalCount; tries++) {
                    tmp.insert(0, '0');
                }
                if (tmp.length() > 0) {
                    sb.append('.');
                    sb.append(tmp);
                }
            }

            if (negative) {
                sb.insert(0, '-');
            }

        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromDoubleToString(" + value + ", " + decimalCount + ")");
        }
        String result = sb.toString();
        StringBuilderPool.recycle(sb);
        StringBuilderPool.recycle(tmp);
        return result;
    }

    public static String formatFraction(double value, int denominator) {
        final StringBuilder buffer = StringBuilderPool.borrow();
        try {
            long wholeNumber = (long) value;
            if (Double.compare(value - wholeNumber, 1.0) > 0) {
                value = wholeNumber;
            }
            int numerator = MathUtil.nearestStep(value - wholeNumber, denominator);
            if (numerator == denominator) {
                numerator = 0;
                ++wholeNumber;
            }
            buffer.append(wholeNumber);
            if (numerator >= 0) {
                buffer.append('^');
                buffer.append(numerator);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromDoubleToFractionalString(" + value + ", " + denominator + ")");
        }
        String string = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return string;
    }

    /**
     * If the parse fails, or the numerator is not smaller than the denominator,
     * this method will return a NaN.
     */
    public static double parseFraction(String string, int denominator) {

        final String stringWholePart;
        final String stringFractionalPart;

        // Divide the string into whole and fractional parts.
        int index = string.indexOf('^');
        if (index == 0) {
            stringWholePart = "0";
        } else if (index > 0) {
            stringWholePart = string.substring(0, index);
        } else {
            stringWholePart = string;
        }

        if ((index >= 0) && (index < (string.length() - 1))) {
            stringFractionalPart = string.substring(index + 1,
                    string.length());
        } else {
            stringFractionalPart = "0";
        }

        // Try parsing the string.
        int wholePart;
        int decimalPart;
        double result;
        try {
            // Convert strings to numbers.
            wholePart = Integer.parseInt(stringWholePart);
            decimalPart = Integer.parseInt(stringFractionalPart);
            if (decimalPart >= denominator) {
                return Double.NaN;
            }
            // Calculate result.
            result = (double) wholePart + (((double) decimalPart) / denominator);
        } catch (Throwable error) {
            return Double.NaN;
        }
        return result;
    }

    /**
     * Same as {@link #formatDoubleFractionWide(double, int, int, boolean)}
     * without the wide interval.
     * TODO this can be problematic, because it interferes with localization
     * of outputs (period vs comma for decimal places)
     */
    public static String formatDoubleFraction(double value,
            int requiredWholeDigits,
            int fractionalPartStep) {
        return formatDoubleFractionWide(
                value, requiredWholeDigits,
                fractionalPartStep, false);
    }

    /**
     * Formats the given double value to a string of the form
     * "whole^step.rest", for example "3^05.50".
     * @param value The value to format.
     * @param requiredWholeDigits Number of steps one unit is divided into.
     * The step is padded with zeros to the digit count of the largest step.
     * @param fractionalPartStep Denominator of the finer fraction; the
     * remainder of a step is shown in tenths, hundredths or thousandths
     * of a step.
     * @param wideInterval Whether a thousandths representation is allowed.
     * @return Fraction string.
     */
    public static String formatDoubleFractionWide(
            double value,
            int requiredWholeDigits,
            int fractionalPartStep,
            boolean wideInterval) {

        final StringBuilder buffer = StringBuilderPool.borrow();

        try {
            long wholeNumber = (long) value;
            if (Double.compare(value - wholeNumber, 1.0) > 0) {
                value = wholeNumber;
            }
            double decimalPart = value - wholeNumber;
            int decimalPartTruncated = MathUtil.truncateToStep(decimalPart,
                    requiredWholeDigits);
            int relativeDecimalPart = MathUtil.nearestStep(
                    decimalPart - (double) decimalPartTruncated /
                            (double) requiredWholeDigits,
                    fractionalPartStep);
            if (fractionalPartStep == relativeDecimalPart * requiredWholeDigits) {
                decimalPartTruncated++;
                relativeDecimalPart = 0;
            }
            if (decimalPartTruncated == requiredWholeDigits) {
                wholeNumber++;
                decimalPartTruncated = 0;
            }
            buffer.append(wholeNumber);
            if (decimalPartTruncated >= 0) {
                buffer.append('^');
                final String expectedDigits = String.valueOf(requiredWholeDigits - 1);
                final String actualDigits = String.valueOf(decimalPartTruncated);
                for (int i = actualDigits.length(), n = expectedDigits.length(); i < n; i++) {
                    buffer.append('0');
                }
                buffer.append(actualDigits);
            }
            if ((relativeDecimalPart >= 0) && (fractionalPartStep != 0)) {
                buffer.append('.');
                final int r; // Rounding parameter
                if (wideInterval) {
                    if (fractionalPartStep == (requiredWholeDigits << 1)) {
                        r = 10;
                    } else if (fractionalPartStep == (requiredWholeDigits << 2)) {
                        r = 100;
                    } else {
                        r = 1000;
                    }
                } else {
                    if (fractionalPartStep == (requiredWholeDigits << 1)) {
                        r = 10;
                    } else {
                        r = 100;
                    }
                }
                final String expectedDigits = String.valueOf(r - 1);
                final String actualDigits = String.valueOf(r * relativeDecimalPart
                        * requiredWholeDigits / fractionalPartStep);
                for (int i = actualDigits.length(), n = expectedDigits.length(); i < n; i++) {
                    buffer.append('0');
                }
                buffer.append(actualDigits);
            }

        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromDoubleToDoubleFractionalString(" + value + ", " +
                            requiredWholeDigits + ", " +
                            fractionalPartStep + ")");
        }

        String string = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return string;
    }

    /**
     * Opposed to formatDoubleFraction,
     * the shown fraction is based on the
     * denominator and shown that way as is.
     * If the fraction is 16/100, it will be
     * shown as such, not rounded to 1/10 or
     * 1/5.
     */
    public static String formatRegularDoubleFraction(
            double value,
            int requiredWholeDigits,
            int fractionalPartStep) {

        final StringBuilder buffer = StringBuilderPool.borrow();

        try {

            long wholeNumber = (long) value;
            if (Double.compare(value - wholeNumber, 1.0) > 0) {
                value = wholeNumber;
            }
            double decimalPart = value - wholeNumber;
            int decimalPartTruncated = MathUtil.truncateToStep(decimalPart,
                    requiredWholeDigits);
            int relativeDecimalPart = MathUtil.nearestStep(
                    (decimalPart - (double) decimalPartTruncated /
                            (double) requiredWholeDigits)
                            * requiredWholeDigits,
                    fractionalPartStep);
            if (relativeDecimalPart == fractionalPartStep) {
                decimalPartTruncated++;
                relativeDecimalPart = 0;
            }
            if (decimalPartTruncated == requiredWholeDigits) {
                wholeNumber++;
                decimalPartTruncated = 0;
            }

            buffer.append(wholeNumber);
            if (decimalPartTruncated >= 0) {
                buffer.append('^');
                final String expectedDigits = String.valueOf(requiredWholeDigits - 1);
                final String actualDigits = String.valueOf(decimalPartTruncated);
                for (int i = actualDigits.length(), n = expectedDigits.length(); i < n; i++) {
                    buffer.append('0');
                }
                buffer.append(actualDigits);
            }
            if ((relativeDecimalPart >= 0) && (fractionalPartStep != 0)) {
                buffer.append('.');
                final String expectedDigits = String.valueOf(fractionalPartStep - 1);
                final String actualDigits = String.valueOf(relativeDecimalPart);
                // Pad with zeros to the digit count of the largest numerator.
                for (int i = actualDigits.length(), n = expectedDigits.length(); i < n; i++) {
                    buffer.append('0');
                }
                buffer.append(actualDigits);
            }

        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromDoubleToRegularDoubleFractionalString(" + value + ", " +
                            requiredWholeDigits + ", " +
                            fractionalPartStep + ")");
        }

        final String string = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return string;
    }

    /**
     * If the parse fails, or a part is out of range,
     * this method will return a NaN.
     */
    public static double parseDoubleFraction(String string,
            int requiredWholeDigits,
            int fractionalPartStep) {

        final String stringWholePart;
        final String stringDecimalPart;
        final String stringFractionalPart;
        final double result;

        // Divide the string into whole and fractional parts.
        int circunflexIndex = string.indexOf('^');
        int fullStopIndex = string.indexOf('.');

        if (circunflexIndex == 0) {
            stringWholePart = "0";
        } else if (circunflexIndex > 0) {
            stringWholePart = string.substring(0,
                    circunflexIndex);
        } else if (fullStopIndex == 0) {
            stringWholePart = "0";
        } else if (fullStopIndex > 0) {
            stringWholePart = string.substring(0,
                    fullStopIndex);
        } else {
            stringWholePart = string;
        }

        if (circunflexIndex < 0) {
            if ((fullStopIndex >= 0) &&
                    ((fullStopIndex + 1) < string.length())) {
                // A '.' with no '^' is not this notation: NaN, so a caller can read it as a decimal.
                return Double.NaN;
            } else {
                stringDecimalPart = "0";
            }
        } else if (fullStopIndex < 0) {
            if ((circunflexIndex + 1) < string.length()) {
                stringDecimalPart = string.substring(circunflexIndex + 1);
            } else {
                stringDecimalPart = "0";
            }
        } else if ((circunflexIndex + 1) < fullStopIndex) {
            stringDecimalPart = string.substring(circunflexIndex + 1,
                    fullStopIndex);
        } else {
            stringDecimalPart = "0";
        }

        if ((fullStopIndex >= 0) && (fullStopIndex < (string.length() - 1))) {
            stringFractionalPart = string.substring(fullStopIndex + 1,
                    string.length());
        } else {
            stringFractionalPart = "0";
        }

        // Try parsing the string.
        int wholePart;
        int decimalPart;
        int fractionalPart;
        try {
            // Convert strings to numbers.
            wholePart = Integer.parseInt(stringWholePart);
            decimalPart = Integer.parseInt(stringDecimalPart);
            if (decimalPart >= requiredWholeDigits) {
                return Double.NaN;
            }
            fractionalPart = Integer.parseInt(stringFractionalPart);
            if (stringFractionalPart.length() < 2) {
                switch (fractionalPart) {
                    case 5:
                        fractionalPart *= 10;
                        break;
                    case 2:
                    case 7:
                        fractionalPart *= 10;
                        fractionalPart += 5;
                        break;
                }
            }
            final int fractionalSteps = fractionalPart *
                    fractionalPartStep /
                    requiredWholeDigits / 100;

            // Reject values that are not a whole number of steps.
            if ((fractionalSteps * 100 * requiredWholeDigits) / fractionalPartStep
                    != fractionalPart) {
                return Double.NaN;
            }
            // Calculate result.
            result = ((double) wholePart) +
                    (((double) decimalPart) / requiredWholeDigits) +
                    (((double) fractionalSteps) / fractionalPartStep);
        } catch (Throwable error) {
            return Double.NaN;
        }
        return result;
    }

    /**
     * If the parse fails, or a part is out of range,
     * this method will return a NaN.
     */
    public static double parseDoubleFractionSafe(String string,
            int requiredWholeDigits,
            int fractionalPartStep) {

        double result = Double.NaN;
        try {
            final String stringWholePart;
            final String stringDecimalPart;
            final String stringFractionalPart;

            // Divide the string into whole and fractional parts.
            int circunflexIndex = string.indexOf('^');
            int fullStopIndex = string.indexOf('.');

            if (circunflexIndex == 0) {
                stringWholePart = "0";
            } else if (circunflexIndex > 0) {
                stringWholePart = string.substring(0,
                        circunflexIndex);
            } else if (fullStopIndex == 0) {
                stringWholePart = "0";
            } else if (fullStopIndex > 0) {
                stringWholePart = string.substring(0,
                        fullStopIndex);
            } else {
                stringWholePart = string;
            }

            if (circunflexIndex < 0) {
                if ((fullStopIndex >= 0) &&
                        ((fullStopIndex + 1) < string.length())) {
                    return result;
                } else {
                    stringDecimalPart = "0";
                }
            } else if (fullStopIndex < 0) {
                if ((circunflexIndex + 1) < string.length()) {
                    stringDecimalPart = string.substring(circunflexIndex + 1);
                } else {
                    stringDecimalPart = "0";
                }
            } else if ((circunflexIndex + 1) < fullStopIndex) {
                stringDecimalPart = string.substring(circunflexIndex + 1,
                        fullStopIndex);
            } else {
                stringDecimalPart = "0";
            }

            if ((fullStopIndex >= 0) && (fullStopIndex < (string.length() - 1))) {
                stringFractionalPart = string.substring(fullStopIndex + 1,
                        string.length());
            } else {
                stringFractionalPart = "0";
            }

            // Try parsing the string.
            int wholePart;
            int decimalPart;
            int fractionalPart;

            try {
                // Convert strings to numbers.
                wholePart = Integer.parseInt(stringWholePart);
                decimalPart = Integer.parseInt(stringDecimalPart);
                if (decimalPart >= requiredWholeDigits) {
                    return result;
                }
                fractionalPart = Integer.parseInt(stringFractionalPart);
                if (fractionalPart >= fractionalPartStep) {
                    return result;
                }
                // Calculate result.
                result = ((double) wholePart) +
                        (((double) decimalPart) / requiredWholeDigits) +
                        (((double) fractionalPart) / fractionalPartStep / requiredWholeDigits);
            } catch (Throwable error) {
                // Do nothing.
            }
        } catch (Throwable error) {
            // Do nothing.
        }
        return result;
    }

    /**
     * Rounds the given double to the selected fraction denominator.
     * @param value Value to convert.
     * @param precision Precision in decimal places.
     * Can be positive or negative, whereas negative value means
     * rounding to tens, hundreds, throusands etc.
     * @param denominator NOTE: must be power of 2.
     * @return String representation of the number. It is formatted for
     * human readable output.
     */
    public static String roundToFraction(double value, int precision, int denominator) {

        boolean positive = true;
        if (precision < 0) {
            positive = false;
            precision = -precision;
        }

        long pow = 1;
        for (int loop=0; loop<precision; loop++) {
            pow *= 10;
        }
        if (positive) {
            value *= (double) pow;
        } else {
            value /= (double) pow;
        }
        final int fractionDecimals = MathUtil.floorLog2(denominator);
        long wholePart = (long) value;
        if (Double.compare(value - wholePart, 1.0) > 0) {
            value = wholePart;
        }
        final int rounded = MathUtil.nearestStep(MathUtil.roundToDecimals(
                value - wholePart, fractionDecimals), denominator);
        final double result;
        if (rounded == denominator) {
           result = (double) (wholePart + 1);
        } else {
            if (rounded > 0) {
                result = MathUtil.roundToDecimals((double) rounded / denominator,
                        fractionDecimals) + wholePart;
            } else {
                result = (double) wholePart;
            }
        }
        if (positive) {
            return formatDecimal(result / pow, fractionDecimals + precision);
        }
        return formatDecimal(result * pow, fractionDecimals - precision);
    }

    /**
     * This is to parse numbers such as 1 2/3 and return this
     * in the decimal value of 1.666. If the parsing fails, the
     * method will return NaN.
     */
    public static double parseMixedNumber(String string) {

        try {
            final boolean positive;
            double result;
            String text = string.trim();
            String num;

            if (text.charAt(0) == '-') {
                positive = false;
                text = text.substring(1).trim();
            } else {
                positive = true;
                if (text.charAt(0) == '+') {
                    text = text.substring(1).trim();
                }
            }

            if (text.indexOf('.') >= 0) {
                // Decimal number.
                result = Double.parseDouble(text);
                return positive ? result : -result;
            }

            result = 0;

            while (text.length() > 0) {
                final double tmp;
                int spacePosition = text.indexOf(' ');
                if (spacePosition >= 0) {
                    num = text.substring(0, spacePosition);
                    text = text.substring(spacePosition + 1);
                } else {
                    num = text;
                    text = "";
                }
                int slashPosition = num.indexOf('/');
                if (slashPosition >= 0) {
                    // This is a fraction.
                    String numerator = num.substring(0, slashPosition);
                    String denominator = num.substring(slashPosition + 1);
                    tmp = (double) Integer.parseInt(numerator) /
                            Integer.parseInt(denominator);
                } else {
                    tmp = (double) Integer.parseInt(num);
                }
                result += tmp;
            }

            return positive ? result : -result;

        } catch (Throwable error) {
            return Double.NaN;
        }
    }

    /**
     * Writes every character of the given string as an escape of
     * a backslash, 'u' and four hexadecimal digits.
     * This method will produce an ASCII string representation
     * of the given string.
     */
    public static String escapeUnicode(String string) {

        if (string == null) {
            return null;
        }
        final StringBuilder sb = StringBuilderPool.borrow();
        final String Udigits = "\\u";

        try {

            int position = 0;
            while (position < string.length()) {
                sb.append(Udigits);
                String hex = Integer.toHexString(string.charAt(position));
                switch (hex.length()) {
                    case 1:
                        sb.append("000");
                        break;
                    case 2:
                        sb.append("00");
                        break;
                    case 3:
                        sb.append('0');
                        break;
                }
                sb.append(hex);
                position++;
            }

        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromUnicodeToAscii(" + string + ")");
        }
        String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /**
     * Reverses escapeUnicode: every hexadecimal escape is
     * turned back into its character, other characters are kept.
     */
    public static String unescapeUnicode(String string) {

        if (string == null) {
            return null;
        }
        if (string.length() == 0) {
            return "";
        }
        final StringBuilder sb = StringBuilderPool.borrow();
        final String Udigits = "\\u";
        final int digitsCountForEachChar = 6;

        try {

            int position = 0;
            while (position < string.length()) {
                boolean isUnicode = string.startsWith(Udigits, position);
                if (isUnicode) {
                    // The next four characters are the character code
                    // in hexadecimal.
                    sb.append((char) Integer.parseInt(string.substring(position +
                            Udigits.length(),
                            position + digitsCountForEachChar), 16));
                } else {
                    sb.append(string.charAt(position));
                }
                position += isUnicode ? digitsCountForEachChar : 1;
            }
        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromAsciiToUnicode(" + string + ")");
        }
        final String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /**
     * Based on Unicode table (hex) for Ascii character type.
     * The source string will be Latin, displaying local characters
     * as a form of for example \u3338
     */
    public static String unescapePseudoAscii(String string) {
        if (string == null) {
            return null;
        }
        if (string.length() == 0) {
            return "";
        }
        final StringBuilder sb = StringBuilderPool.borrow();
        sb.ensureCapacity(string.length());
        final String Udigits = "\\u";
        final int digitsCountForEachChar = 6;
        try {
            int position = 0;
            while (position < string.length()) {
                boolean isUnicode = string.startsWith(Udigits, position);
                if (isUnicode) {
                    sb.append((char) Integer.parseInt(string.substring(position +
                                    Udigits.length(),
                            position + digitsCountForEachChar), 16));
                } else {
                    sb.append(string.charAt(position));
                }
                position += isUnicode ? digitsCountForEachChar : 1;
            }
        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromPseudoAsciiToUnicode(" + string + ")");
        }
        final String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /**
     * Based on Unicode table (hex) for Ascii character type.
     * The Local string will be UTF16, displaying local characters
     * as a form of \u3338
     */
    public static String escapePseudoAscii(String string) {

        if (string == null) {
            return null;
        }
        final StringBuilder sb = StringBuilderPool.borrow();

        try {

            for (int pos=0; pos<=string.length()-1; pos++) {
                char ch = string.charAt(pos);
                if (('\u0000' < ch) && (ch <= '\u007F')) {
                    sb.append(ch);
                } else {
                    // Character outside the US-ASCII table.
                    final String hex = Integer.toString(ch, 16);
                    sb.append("\\u");
                    switch (hex.length()) {
                        case 1:
                            sb.append("000");
                            break;
                        case 2:
                            sb.append("00");
                            break;
                        case 3:
                            sb.append('0');
                            break;
                    }
                    sb.append(hex);
                }
            }

        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromUnicodeToPseudoAscii(" + string + ")");
        }
        final String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /**
     * The Html expectation is for the output to have the necessary
     * <html></html> tags and looks like:
     * <html>BODY</html>
     */
    public static String toHtml(String string) {
        if (string == null) {
            return null;
        }
        final StringBuilder sb = StringBuilderPool.borrow();

        try {

            sb.append("<html>");
            for (int pos = 0; pos <= string.length() - 1; pos++) {
                final char ch = string.charAt(pos);
                if (ch == '\n') {
                    sb.append("<br>");
                } else if ((ch == '"') || (ch == '<') || (ch == '>') || (ch == '&')) {
                    sb.append("&#");
                    sb.append((int) ch);
                    sb.append(";");
                } else if (('\u0000' < ch) && (ch <= '\u007F')) {
                    // ascii items as is
                    sb.append(ch);
                } else {
                    // Character outside the US-ASCII table.
                    final String hex = Integer.toString(ch, 16);
                    sb.append("&#x");
                    switch (hex.length()) {
                        case 1:
                            sb.append("000");
                            break;
                        case 2:
                            sb.append("00");
                            break;
                        case 3:
                            sb.append('0');
                            break;
                    }
                    sb.append(hex);
                    sb.append(';');
                }
            }
            sb.append("</html>");

        } catch (Throwable error) {
            ErrorReporter.report(error,
                    DoubleStrings.class,
                    "fromUnicodeToHTML(" + string + ")");
        }

        final String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    public static long parseTimestamp(String string) {
        long result = 0;
        final StringBuilder sb = StringBuilderPool.borrow();
        // Only the digits of the string are kept.
        try {
            for (int i = 0; i < string.length(); i++) {
                final char ch = string.charAt(i);
                if (Character.isDigit(ch)) {
                    sb.append(ch);
                }
            }
            result = Long.parseLong(sb.toString());
        } catch (Throwable error) {
            ErrorReporter.report(error, DoubleStrings.class,
                    "assureCorrectTimestampFromString(" + string + ")");
        }
        StringBuilderPool.recycle(sb);
        return result;
    }

    public static String decodeText(String content) {

        if (content == null) {
            return null;
        }
        try {
            return new String(Base64Codec.getInstance().decode(content), "unicode");
        } catch (Throwable error) {
            return null;
        }

    }
}
