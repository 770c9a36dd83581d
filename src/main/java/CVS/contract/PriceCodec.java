/*
 * Converts between numeric values and fixed-width price strings whose first character is a format
 * code, the second a space, then zero-padded digits and a trailing sign marker, "+T" or "-T".
 * parsePrice reads the code with readCode, strips the prefix and the sign marker, and passes the
 * digits to decodeValue. formatPrice builds such a string from a value, and for several codes it
 * takes its digits from formatValue's display text. formatValue and parseValue convert between
 * values and display text for each code through DoubleStrings, while getUnit, getDigitCount and
 * getMaskedExample report per-code facts. All methods are static and keep no state between calls.
 */
package CVS.contract;

import CVS.ProductConfig;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

/**
 * Groups static conversions only; the private constructor keeps it from being instantiated.
 */
public class PriceCodec {
    
    private PriceCodec() {}
    
    
    /**
     * Returns the first character as the code only when the string has at least two characters and
     * its second is a space; otherwise returns a space, which parsePrice reads as a plain decimal
     * number. For example "2 0012345+T" gives '2', while "12.5" gives ' ' because its second
     * character is '2'.
     */
    public static char readCode(String price) {
        char   c;
        final int MIN_LEN = 2;
        
        c = ' ';
        if(price != null && price.length() >= MIN_LEN) {
            if(price.charAt(MIN_LEN - 1) == ' ') c = price.charAt(0);
        }
        return c;
    }
    
    
    /**
     * Searches for 'F' from index 2 on, so the code character at index 0 is never counted, and "F
     * 0012345+T" gives false. indexOf with a start of 2 returns -1 or a value of at least 2, so
     * the test against 0 works as a found check.
     */
    public static boolean hasFractionMark(String price) {
        final int MIN_LEN = 2;
        boolean   fractDetected;
        
        fractDetected = false;
        if(price != null && price.length() >= MIN_LEN) {
            fractDetected = (price.indexOf('F', MIN_LEN) > 0);
        }
        return fractDetected;
    }
    
    
    /**
     * Splits off the sign so decodeValue always gets unsigned digits and reapplies it itself;
     * valueFromLong('2', -12345) decodes "12345" as 123.45 and returns -123.45.
     */
    public static double valueFromLong(char pfi, long val) {
        boolean   isNeg;
        double    value;
        
        isNeg = false;
        if(val < 0) {
            isNeg = true;
            val = 0L - val;
        }
        value = decodeValue(pfi, isNeg, (new Long(val)).toString());
        return value;
    }
    
    
    /**
     * Returns NaN for null or empty input and for any failure, and failures are also sent to
     * ErrorReporter.
     */
    public static double parsePrice(String price) {
        char    pfi;
        String  body;
        boolean isNegative;
        double  value;
        
        try {
            value = Double.NaN;
            if(price != null && !price.isEmpty()) {
                pfi = readCode(price);
                // A blank code means the whole string is an ordinary decimal; if it does not
                // parse, the error is reported and the result stays NaN.
                if(pfi == ' ') {   // plain decimal number
                    try {
                        value = (new Double(price)).doubleValue();
                    } catch(Throwable t) {
                        ErrorReporter.report(t, PriceCodec.class,
                            "Price - from price to value: " + price);
                    }
                } else {
                    // Drops the code and its space so only the digits and the sign marker remain.
                    body = price.substring(2);
                    isNegative = false;
                    // A '-' anywhere marks the value negative; otherwise a '+' is looked for, and
                    // the body is cut at whichever was found. For "2 0012345+T" the body becomes
                    // "0012345", decoded as 123.45; with neither marker the whole rest is decoded.
                    int i = body.indexOf('-');
                    if(i >= 0) isNegative = true;
                    else i = body.indexOf('+');
                    if(i >= 0) body = body.substring(0, i);
                    value = decodeValue(pfi, isNegative, body);
                }
            }
        } catch(Throwable t) {
            String mess;
            
            mess = "from price to value:" + t + "\n" + "price = " + price + "\n";
            ErrorReporter.report(t, PriceCodec.class, mess);
            value = Double.NaN;
        }
        return value;
    }
    
    
    /**
     * Builds the code, a space, the zero-padded digit field and then "-T" or "+T". If a step
     * throws, the error is reported and the text built so far is returned, which then has no sign
     * marker.
     */
    public static String formatPrice(char pfi, double value) {
        StringBuffer      out;
    
        out = new StringBuffer();
        // A blank code is written out as '2', so the value is stored with two decimals and not as
        // a bare decimal string.
        if(pfi == ' ') pfi = '2';
        // Double.compare ranks -0.0 below 0.0, so negative zero gets "-T"; NaN ranks above zero
        // and gets "+T".
        boolean isNegative = (Double.compare(value, 0.0) < 0);
        double v = Math.abs(value);
        try {
            out.append(pfi);
            out.append(" ");
            switch(pfi) {
                // Codes with one fixed denominator split the value into whole units and a rounded
                // count of fractions. For 'T' and 101.5 that gives 00101 and 16, written
                // "0010116", which decodeValue reads back as 101 + 16/32.
                case 'F' : appendScaled(out, v, 256.0D, 3, 7); break;
                // These codes take formatValue's text and lay it out through appendFormatted as
                // whole digits, two sub-unit digits and one trailing digit.
                case 'G' : appendFormatted(out, formatValue(pfi, v), 2, 1, 7); break;
                case 'U' : appendFormatted(out, formatValue(pfi, v), 2, 1, 7); break;
                case 'V' : appendFormatted(out, formatValue(pfi, v), 2, 1, 7); break;
                case 'Y' : appendFormatted(out, formatValue(pfi, v), 2, 1, 7); break;
                case 'M' : appendFormatted(out, formatValue(pfi, v), 2, 1, 7); break;
                case 'O' : appendScaled(out, v, 128.0D, 3, 7); break;
                case 'T' : appendScaled(out, v, 32.0D, 2, 7); break;
                case 'X' : appendScaled(out, v, 64.0D, 2, 7); break;
                case 'S' : appendScaled(out, v, 16.0D, 2, 7); break;
                case 'H' : appendScaled(out, v, 2.0D, 1, 7); break;
                case 'E' : appendScaled(out, v, 8.0D, 1, 7); break;
                case 'Q' : appendScaled(out, v, 4.0D, 1, 7); break;
                // Decimal codes multiply by ten to the power of the code digit and round, so '2'
                // with 123.45 gives 12345, written "0012345"; 'A' divides by ten instead.
                case '9' : appendLong(out, Math.round(v * 1E9), 7); break;
                case '8' : appendLong(out, Math.round(v * 1E8), 7); break;
                case '7' : appendLong(out, Math.round(v * 1E7), 7); break;
                case '6' : appendLong(out, Math.round(v * 1E6), 7); break;
                case '5' : appendLong(out, Math.round(v * 1E5), 7); break;
                case '4' : appendLong(out, Math.round(v * 1E4), 7); break;
                case '3' : appendLong(out, Math.round(v * 1E3), 7); break;
                case '2' : appendLong(out, Math.round(v * 1E2), 7); break;
                case '1' : appendLong(out, Math.round(v * 1E+1), 7); break;
                case '0' : appendLong(out, Math.round(v), 7); break;
                case 'A' : appendLong(out, Math.round(v / 1E+1), 7); break;
                // The last two characters of the C text are dropped. If the digit left at the end
                // is above 4 it is lowered by one. The rest is scaled by 1000 and rounded.
                case 'C' : String s = formatValue(pfi, v);
                           s = s.substring(0, s.length() - 2);
                           // parseInt throws if the character now at the end is not a digit; the
                           // catch below then reports the error and returns the partial output.
                           int ord = Integer.parseInt(s.substring(s.length() - 1));
                           if(ord > 4) {
                               s = s.substring(0, s.length() - 1)
                                 + String.valueOf(--ord);
                           }
                           v = 1.0E+3 * Double.parseDouble(s);
                           appendWhole(out, v, 7); break;
                case 'J' :
                // Here and for 'W', the last character of formatValue's text is dropped and the
                // rest is scaled, by 1000 for 'J' and 'R' and by 100000 for 'W', then rounded to a
                // whole number.
                case 'R' : s = formatValue(pfi, v);
                           v = 1000.0D * Double.parseDouble(s.substring(0, s.length() - 1));
                           appendWhole(out, v, 7);
                           break;
                case 'W' : s = formatValue(pfi, v);
                           v = 1.0E5 * Double.parseDouble(s.substring(0, s.length() - 1));
                           appendWhole(out, v, 7);
                           break;
                case 'Z' : appendLong(out, Math.round(v * 1E5), 7); break;
                case ' ' : appendLong(out, Math.round(v), 7); break;
                default  : break;
            }
            // The sign appears only in this marker; the digit fields above were all built from the
            // absolute value.
            if(isNegative) out.append("-T");
            else out.append("+T");        
        } catch(Throwable t) {
            String mess = "from value to price:" + t + "\n" + "PFI = '" + pfi + "'; value = " + v
                        + "; price = " + out + "\n";
            ErrorReporter.report(t, PriceCodec.class, mess);
        }
        return out.toString();
    }

    /**
     * Appends nothing when n is zero or negative, so callers may pass a width smaller than the
     * text.
     */
    private static void appendZeros(StringBuffer buf, int n) {
        for(int i = 0; i < n; i++) buf.append('0');
    }

    /**
     * Cuts s to at most len characters; null, a negative len or shorter text comes back unchanged.
     */
    private static String truncate(String s, int len) {
        if(s != null && len >= 0 && s.length() > len) s = s.substring(0, len);
        return s;
    }

    private static void appendLong(StringBuffer out, long n, int padLeng) {
        appendText(out, String.valueOf(n), padLeng);
    }

    /**
     * Left-pads with zeros to leng characters; longer text is appended whole and never cut, so a
     * number that is too large widens the field.
     */
    private static void appendText(StringBuffer out, String text, int leng) {
        appendZeros(out, leng - text.length());
        out.append(text);
    }

    /**
     * Writes the floor of the value in padLeng - partLeng digits, then the fractional remainder
     * times units, rounded, in partLeng digits. With 101.5, units 32, partLeng 2 and padLeng 7
     * that is "00101" then "16". The absolute value is taken, so no sign is ever written.
     */
    private static void appendScaled(StringBuffer out, double value, double units, int partLeng, int padLeng) {
        double v = Math.abs(value);
        long wholePart = Math.round(Math.floor(v));
        long scaledFract = Math.round((v - (double)wholePart) * units);

        appendLong(out, wholePart, padLeng - partLeng);
        appendLong(out, scaledFract, partLeng);
    }


    /**
     * Rounds the absolute value to the nearest whole number and pads it to padLeng digits.
     */
    private static void appendWhole(StringBuffer out, double value, int padLeng) {
        appendLong(out, Math.round(Math.abs(value)), padLeng);
    }


    /**
     * Reads text shaped as whole^sub.digit. The part before '^' is padded to max(padLeng -
     * wholePartMax - fractPartMax, its own length), the part up to '.' is cut or zero-padded to
     * wholePartMax digits, and the rest to fractPartMax. With "101^16.5" and 2, 1, 7 it writes
     * "0101", "16", "5", giving "0101165"; text without '^' is all whole part, so "101" becomes
     * "0101000".
     */
    private static void appendFormatted(StringBuffer out, String s, int wholePartMax, int fractPartMax, int padLeng) {
        String wholePart = "0", whole = "", fract = "";
        int idx = s.indexOf('^');
        if(idx == -1) {
            wholePart = s;
        } else {
            wholePart = s.substring(0, idx);
            s = s.substring(idx + 1);
            idx = s.indexOf('.');
            if(idx == -1) whole = s;
            else {
                whole = s.substring(0, idx);
                fract = s.substring(idx + 1);
            }
        }
        int pl = Math.max(padLeng - wholePartMax - fractPartMax, wholePart.length());
        whole = truncate(whole, wholePartMax);
        fract = truncate(fract, fractPartMax);
        appendText(out, wholePart, pl);
        appendText(out, whole, wholePartMax);
        appendText(out, fract, fractPartMax);
    }

    
    /**
     * Turns the digit body that follows the code into a value; an exception or an unknown code
     * leaves NaN, and the sign is applied only to a real number.
     */
    public static double decodeValue(char pfi, boolean isNegative, String body) {
        double  value;
        
        value = Double.NaN;
        try {
            switch(pfi) {
                // Most fractional codes pad to seven digits first so the fixed-width tail slices
                // never start before index 0. For 'C' the last digit counts in 800ths (digit × 125
                // / 100000) and the rest in hundredths: "0012345" gives 12.34 + 0.00625 =
                // 12.34625.
                case 'C' : body = padCode(body);
                           String denomC = body.substring(body.length() - 1);
                           String numerC = body.substring(0, body.length() - 1);
                           value = Double.parseDouble(numerC) / 1.0E2D
                           + Double.parseDouble(denomC) * 125.0D / 1.0E5D ;
                           break;
                // 'U' reads the last digit as tenths of a 32nd and the two digits before it as
                // 32nds: "0101165" gives 101 + (16 + 0.5) / 32 = 101.515625.
                case 'U' : body = padCode(body);
                           String denomU = body.substring(body.length() - 1);
                           String fract64U = body.substring(body.length() - 3, body.length() - 1);
                           String whole64U = body.substring(0, body.length() - 3);
                           value = Long.parseLong(whole64U) + (Double.parseDouble(fract64U) + Double.parseDouble(denomU) / 10.0D) / 32.0D;
                           break;    
                case 'V' : body = padCode(body);
                           String denomV = body.substring(body.length() - 1);
                           // a last digit of 2 or 7 stands for a trailing 25 or 75
                           if(!denomV.equals("2") && !denomV.equals("7")) denomV += "0";
                           else denomV += "5";
                           // The widened tail is divided by 100, so "0101075" gives 101 + (7 +
                           // 0.5) / 32, while a final 2 or 7 adds a quarter or three quarters of a
                           // 32nd.
                           String fract64V = body.substring(body.length() - 3, body.length() - 1);
                           String whole64V = body.substring(0, body.length() - 3);
                           value = Long.parseLong(whole64V) + (Double.parseDouble(fract64V) + Double.parseDouble(denomV) / 100.0D) / 32.0D;
                           break;
                // 'Y' has the same layout as 'U', with 64ths where 'U' has 32nds.
                case 'Y' : body = padCode(body);
                           String denomY = body.substring(body.length() - 1);
                           String fract64Y = body.substring(body.length() - 3, body.length() - 1);
                           String whole64Y = body.substring(0, body.length() - 3);
                           value = Long.parseLong(whole64Y) + (Double.parseDouble(fract64Y) + Double.parseDouble(denomY) / 10.0D) / 64.0D;
                           break;
                // 'G' applies the two-or-seven rule of 'V' to 64ths: "0101162" gives 101 + 16.25 /
                // 64 = 101.25390625.
                case 'G' : body = padCode(body);
                           String denomG = body.substring(body.length() - 1);
                           if(!denomG.equals("2") && !denomG.equals("7")) denomG += "0";
                           else denomG += "5";
                           String fract256G = body.substring(body.length() - 3, body.length() - 1);
                           String whole256G = body.substring(0, body.length() - 3);
                           value = Long.parseLong(whole256G) + (Double.parseDouble(fract256G) + Double.parseDouble(denomG) / 100.0D) / 64.0D;
                           break;
                // 'M' reads the last digit as eighths of a 32nd: "0101163" gives 101 + (16 + 3/8)
                // / 32 = 101.51171875.
                case 'M' : body = padCode(body);
                           String denom256M = body.substring(body.length() - 1);
                           String fract256M = body.substring(body.length() - 3, body.length() - 1);
                           String whole256M = body.substring(0, body.length() - 3);
                           value = Long.parseLong(whole256M) + (Double.parseDouble(fract256M) + Double.parseDouble(denom256M) / 8.0D) / 32.0D;
                           break;     
                // 'F' takes the last three digits as 256ths: "0101128" gives 101 + 128/256 =
                // 101.5.
                case 'F' : body = padCode(body);
                           String denomF = body.substring(body.length() - 3);
                           String wholeF = body.substring(0, body.length() - 3);
                           value = Long.parseLong(wholeF) + Double.parseDouble(denomF) / 256.0D;
                           break;
                // 'W', 'J' and 'R' lengthen the body by one digit, 5 after a final 2 or 7 and 0
                // otherwise, then divide by a power of ten. For 'J', "0012347" becomes "00123475"
                // and 12.3475, matching getUnit's 1/400; for 'W' the step is 25 millionths, or
                // 1/40000.
                case 'W' : body = padCode(body);
                           String denomW = body.substring(body.length() - 1);
                           if(!denomW.equals("2") && !denomW.equals("7")) body += "0";
                           else body += "5";
                           value = Double.parseDouble(body) / 1.0E+6D;
                           break;
                // 'Z' and the decimal codes parse the body without padding, so an empty body
                // throws and gives NaN.
                case 'Z' : value = Double.parseDouble(body) / 1.0E+5D;
                           break;
                case 'J' :
                case 'R' : body = padCode(body);
                           String denomJ = body.substring(body.length() - 1);
                           if(!denomJ.equals("2") && !denomJ.equals("7")) body += "0";
                           else body += "5";
                           value = Double.parseDouble(body) / 1.0E+4D;
                           break;
                // The one-, two- and three-digit tails from here on count the code's fraction:
                // eighths, quarters and halves, then 64ths, 16ths, 32nds and 128ths.
                case 'E' : body = padCode(body);
                           String denom8 = body.substring(body.length() - 1);
                           String whole8 = body.substring(0, body.length() - 1);
                           value = Long.parseLong(whole8) + Double.parseDouble(denom8) / 8.0D;
                           break;
                case 'Q' : body = padCode(body);
                           String denom4 = body.substring(body.length() - 1);
                           String whole4 = body.substring(0, body.length() - 1);
                           value = Long.parseLong(whole4) + Double.parseDouble(denom4) / 4.0D;
                           break;
                case 'H' : body = padCode(body);
                           String denom2 = body.substring(body.length() - 1);
                           String whole2 = body.substring(0, body.length() - 1);
                           value = Long.parseLong(whole2) + Double.parseDouble(denom2) / 2.0D;
                           break;
                case 'X' : body = padCode(body);
                           String denom64 = body.substring(body.length() - 2);
                           String whole64 = body.substring(0, body.length() - 2);
                           value = Long.parseLong(whole64) + Double.parseDouble(denom64) / 64.0D; 
                           break;
                case 'S' : body = padCode(body);    
                           String denom16 = body.substring(body.length() - 2);
                           String whole16 = body.substring(0, body.length() - 2);
                           value = Long.parseLong(whole16) + Double.parseDouble(denom16) / 16.0D;
                           break;
                case 'T' : body = padCode(body);
                           String denom32 = body.substring(body.length() - 2);
                           String whole32 = body.substring(0, body.length() - 2);
                           value = Long.parseLong(whole32) + Double.parseDouble(denom32) / 32.0D;
                           break;
                case 'O' : body = padCode(body);
                           String denom128 = body.substring(body.length() - 3);
                           String whole128 = body.substring(0, body.length() - 3);
                           value = Long.parseLong(whole128) + Double.parseDouble(denom128) / 128.0D;
                           break;
                case '9' : value = Double.parseDouble(body) / 1.0E+9D;
                           break;
                case '8' : value = Double.parseDouble(body) / 1.0E+8D;
                           break;
                case '7' : value = Double.parseDouble(body) / 1.0E+7D;
                           break;
                case '6' : value = Double.parseDouble(body) / 1.0E+6D;
                           break;
                case '5' : value = Double.parseDouble(body) / 1.0E+5D;
                           break;
                case '4' : value = Double.parseDouble(body) / 1.0E+4D;
                           break;
                case '3' : value = Double.parseDouble(body) / 1.0E+3D;
                           break;
                case '2' : value = Double.parseDouble(body) / 1.0E+2D;
                           break;
                case '1' : value = Double.parseDouble(body) / 1.0E+1D;
                           break;
                case '0' : value = Double.parseDouble(body);
                           break;
                case 'A' : value = Double.parseDouble(body) * 1.0E+1D;
                           break;
                default  : break;
            }
        } catch(Throwable t) {
            value = Double.NaN;
        }
        if(!Double.isNaN(value) && isNegative) value = -value;
        return value;
    }
    
    
    // left-pads the digits with zeros to at least 7 characters
    private static String padCode(String numer) {
        int leng;
        int i;
        
        leng = numer.length();
        // Bodies of seven or more characters are returned unchanged, so wider inputs keep all
        // their leading digits.
        if(leng < 7) {
            StringBuffer buf = new StringBuffer(7);
            for(i = leng ; i < 7; i++) buf.append('0');
            buf.append(numer);
            numer = buf.toString();
        }
        return numer;
    }
    
    
    /**
     * Maps 0 through 9 to their digit characters; any other int, negative or above nine, gives a
     * space.
     */
    public static char digitToChar(int digit) {
        char ch;
        
        ch = ' ';
        switch(digit) {
            case 0 : ch = '0'; break;
            case 1 : ch = '1'; break;
            case 2 : ch = '2'; break;
            case 3 : ch = '3'; break;
            case 4 : ch = '4'; break;
            case 5 : ch = '5'; break;
            case 6 : ch = '6'; break;
            case 7 : ch = '7'; break;
            case 8 : ch = '8'; break;
            case 9 : ch = '9'; break;
            default: break;
        }
        return ch;
    }
    
    
    /**
     * Returns a fixed count for each code; an unknown code gives 0, the same as '0' and 'A', so
     * this value alone cannot tell them apart.
     */
    public static int getDigitCount(char pfi) {
        int cnt;
        
        cnt = 0;
        switch (pfi) {
            case 'M' :
            case 'G' :
            case 'F' : cnt = 8; break;
            case 'U' : cnt = 6; break;
            case 'V' : cnt = 7; break;
            case 'Y' : cnt = 7; break;
            case 'W' : cnt = 6; break;
            case 'J' :
            case 'R' : cnt = 4; break;
            case 'Z' : cnt = 5; break;
            case 'O' : cnt = 7; break;
            case 'T' : cnt = 5; break;
            case 'X' : cnt = 6; break;
            case 'S' : cnt = 4; break;
            case 'C' : cnt = 5; break;
            case 'Q' : cnt = 2; break;
            case 'H' : cnt = 1; break;
            case 'E' : cnt = 3; break;
            case '9' : cnt = 9; break;
            case '8' : cnt = 8; break;
            case '7' : cnt = 7; break;
            case '6' : cnt = 6; break;
            case '5' : cnt = 5; break;
            case '4' : cnt = 4; break;
            case '3' : cnt = 3; break;
            case '2' : cnt = 2; break;
            case '1' : cnt = 1; break;
            case '0' : 
            case 'A' : cnt = 0; break;
            default  : break;
        }
        return cnt;
    }
    
    
    /**
     * Returns the smallest step each code represents, in line with decodeValue: 'C' at 1/800 is
     * one in its last digit, and 'Z' at 1/4000 is the 25 in the fifth decimal that formatValue
     * rounds to. An unknown code gives NaN.
     */
    public static double getUnit(char pfi) {
        double unit;
        
        unit = Double.NaN;
        switch(pfi) {
            case 'F' : unit = 1.0D / 256.0D; break;
            case 'G' : unit = 1.0D / 256.0D; break;
            case 'U' : unit = 1.0D / 64.0D; break;
            case 'V' : unit = 1.0D / 128.0D; break;
            case 'Y' : unit = 1.0D / 128.0D; break;
            case 'M' : unit = 1.0D / 256.0D; break;
            case 'O' : unit = 1.0D / 128.0D; break;
            case 'T' : unit = 1.0D / 32.0D; break;
            case 'X' : unit = 1.0D / 64.0D; break;
            case 'S' : unit = 1.0D / 16.0D; break;
            case 'J' : unit = 1.0D / 400.0D; break;
            case 'W' : unit = 1.0D / 40000.0D; break;
            case 'R' : unit = 1.0D / 400.0D; break;
            case 'Z' : unit = 1.0D / 4000.0D; break;
            case 'H' : unit = 1.0D / 2.0D; break;
            case 'E' : unit = 1.0D / 8.0D; break;
            case 'Q' : unit = 1.0D / 4.0D; break;
            case 'C' : unit = 1.0D / 800.0D; break;
            case '9' : unit = 1.0E-9D; break;
            case '8' : unit = 1.0E-8D; break;
            case '7' : unit = 1.0E-7D; break;
            case '6' : unit = 1.0E-6D; break;
            case '5' : unit = 1.0E-5D; break;
            case '4' : unit = 1.0E-4D; break;
            case '3' : unit = 1.0E-3D; break;
            case '2' : unit = 1.0E-2D; break;
            case '1' : unit = 1.0E-1D; break;
            case '0' : unit = 1.0D; break;
            case 'A' : unit = 10.0D; break;             
            default  : break;
        }
        return unit;
    }
    
    
    /**
     * Produces display text for a value under a code. NaN, infinities, ±MAX_VALUE and ±MIN_VALUE
     * become tokens that parseValue reads back, infinity returning as MAX_VALUE. Other values are
     * formatted from their absolute value, with '-' added afterwards, and if a helper throws, the
     * error is reported and the text built so far is returned.
     */
    public static String formatValue(char pfi, double value) {
        String  numer;
        int n;
        
        if(Double.isNaN(value)) return "N/A";
        double abs = Math.abs(value);
        if(Double.isInfinite(abs) || Double.compare(abs, Double.MAX_VALUE) == 0) {
            return (value > 0.0) ? "MAX" : "-MAX";
        }
        if(Double.compare(abs, Double.MIN_VALUE) == 0) {
            return (value > 0.0) ? "MIN" : "-MIN";
        }
        numer = "";
        try {
            boolean isNegative = false;
            if(value < 0) {
                isNegative = true;
                value = 0.0 - value;
            }   
            switch(pfi) {
                case 'F' : numer = DoubleStrings.formatFraction(value, 256);
                           break;
                case 'G' : numer = DoubleStrings.formatDoubleFraction(value, 64, 256);
                           break;
                case 'M' : numer = DoubleStrings.formatRegularDoubleFraction(value, 32, 8);
                           break;
                case 'U' : numer = DoubleStrings.formatDoubleFraction(value, 32, 64);
                           break;
                case 'V' : numer = DoubleStrings.formatDoubleFraction(value, 32, 128);
                           break;
                case 'Y' : numer = DoubleStrings.formatDoubleFraction(value, 64, 128);
                           break;
                case 'O' : numer = DoubleStrings.formatFraction(value, 128);
                           break;
                case 'X' : numer = DoubleStrings.formatFraction(value, 64);
                           break;
                case 'T' : numer = DoubleStrings.formatFraction(value, 32);
                           break;
                case 'S' : numer = DoubleStrings.formatFraction(value, 16);
                           break;
                case 'C' : /*1/800*/
                           numer = DoubleStrings.roundToFraction(value, 2, 8);
                           break;
                case 'E' : numer = DoubleStrings.formatFraction(value, 8);
                           break;
                case 'Q' : numer = DoubleStrings.formatFraction(value, 4);
                           break;
                case 'H' : numer = DoubleStrings.formatFraction(value, 2);
                           break;
                case 'W' : numer = DoubleStrings.roundToFraction(value, 4, 4);
                           break;
                case 'J' :
                case 'R' :
                           numer = DoubleStrings.roundToFraction(value, 2, 4);
                           break;
                case 'Z' : /* round to the nearest 25 in the fifth decimal place */
                           // Example: 1.23457 becomes 123457, divided by 25 gives 4938.28, rounded
                           // to 4938, times 25 gives 123450, and dividing by 100000 gives 1.2345.
                           value *= 1.0E+5D;
                           value = Math.round(value / 25.0D) * 25L / 1.0E+5D; 
                           numer = DoubleStrings.formatDecimal(value, 5);
                           break;
                case ' ' : 
                           // A blank code uses the value's significant decimals, capped at nine,
                           // then strips trailing zeros and a bare point, so "12.500" becomes
                           // "12.5" and "12.000" becomes "12". The check for '.' keeps the zeros
                           // of a whole number such as "1200".
                           n = MathUtil.significantDecimals(value);
                           if(n > 9) n = 9;
                           numer = DoubleStrings.formatDecimal(value, n);
                           if(numer.indexOf('.') >= 0) {
                               while(numer.charAt(numer.length() - 1) == '0') {
                                   numer = numer.substring(0, numer.length() - 1);
                               }
                               if(numer.charAt(numer.length() - 1) == '.') 
                                   numer = numer.substring(0, numer.length() - 1);
                           }
                           break;
                case '9' : numer = DoubleStrings.formatDecimal(value, 9);
                           break;
                case '8' : numer = DoubleStrings.formatDecimal(value, 8);
                           break;
                case '7' : numer = DoubleStrings.formatDecimal(value, 7);
                           break;
                case '6' : numer = DoubleStrings.formatDecimal(value, 6);
                           break;
                case '5' : numer = DoubleStrings.formatDecimal(value, 5);
                           break;
                case '4' : numer = DoubleStrings.formatDecimal(value, 4);
                           break;
                case '3' : numer = DoubleStrings.formatDecimal(value, 3);
                           break;
                case '2' : numer = DoubleStrings.formatDecimal(value, 2);
                           break;
                case '1' : numer = DoubleStrings.formatDecimal(value, 1);
                           break;
                case '0' : numer = DoubleStrings.formatDecimal(value, 0);
                           break;
                case 'A' : numer = DoubleStrings.formatDecimal(value, 0);
                           break;
                default  : break;
            }
            if(isNegative) numer = "-" + numer;
        } catch(Throwable t) {
            String mess = "from value to string:" + t + "\n" + "PFI = '" + pfi + "'; value = " + value
                        + "; string = " + numer + "\n";
            ErrorReporter.report(t, PriceCodec.class, mess);
	}
        return numer;
    }

    
    /**
     * Reverses formatValue: the special tokens are matched first, then empty text gives NaN. A
     * leading '-' is removed and reapplied after the code-specific parse. Any exception is
     * reported and gives NaN, as does an unknown code.
     */
    public static double parseValue(char pfi, String numer) {
        boolean isMinus;
        double  value;
        char    c;
        
        if(numer == null) return Double.NaN;
        if(numer.equals("N/A")) return Double.NaN;
        if(numer.equals("MAX")) return Double.MAX_VALUE;
        if(numer.equals("MIN")) return Double.MIN_VALUE;
        if(numer.equals("-MAX")) return 0.0 - Double.MAX_VALUE;
        if(numer.equals("-MIN")) return 0.0 - Double.MIN_VALUE;  
        if(numer.length() == 0) return Double.NaN;
        value = Double.NaN;
        try {
            isMinus = false;
            c = numer.charAt(0);
            if(c == '-') {
                isMinus = true;
                numer = numer.substring(1);
            }
            
            switch(pfi) {
                case 'F' : value = DoubleStrings.parseFraction(numer, 256);
                           break;
                case 'G' : value = DoubleStrings.parseDoubleFraction(numer, 64, 256);
                           break;
                case 'M' : value = DoubleStrings.parseDoubleFractionSafe(numer, 32, 8);
                           break;
                case 'U' : value = DoubleStrings.parseDoubleFraction(numer, 32, 64);
                           break;
                case 'V' : value = DoubleStrings.parseDoubleFraction(numer, 32, 128);
                           break;
                case 'Y' : value = DoubleStrings.parseDoubleFraction(numer, 64, 128);
                           break;
                case 'O' : value = DoubleStrings.parseFraction(numer, 128);
                           break;
                case 'X' : value = DoubleStrings.parseFraction(numer, 64);
                           break;
                case 'Q' : value = DoubleStrings.parseFraction(numer, 4);
                           break;
                case 'E' : value = DoubleStrings.parseFraction(numer, 8);
                           break;
                case 'T' : value = DoubleStrings.parseFraction(numer, 32);
                           break;
                case 'S' : value = DoubleStrings.parseFraction(numer, 16);
                           break;
                case 'H' : value = DoubleStrings.parseFraction(numer, 2);
                           break;
                case 'C' : /*1/800*/
                case 'W' :
                case 'J' :
                case 'R' :
                case 'Z' : 
                           // These codes are read as plain decimals, with no snapping to their
                           // unit.
                           value = Double.parseDouble(numer);
                           break;
                case ' ' : value = Double.parseDouble(numer);
                           break;
                case '9' : 
                case '8' : 
                case '7' : 
                case '6' : 
                case '5' : 
                case '4' : 
                case '3' : 
                case '2' : 
                case '1' : 
                case '0' : 
                case 'A' : 
                           // Empty text or a lone point counts as zero, so a bare "-" gives -0.0
                           // for these codes.
                           if(numer.length() == 0) {
                               value = 0.0D;
                               break;
                           } else if(numer.length() == 1 && numer.charAt(0) == '.') {
                               value = 0.0D;
                               break;
                           }
                           // cut off decimals beyond the precision of the code
                           int index = numer.indexOf('.');
                           if(index >= 0) {
                               int k = 0;
                               // The allowed decimals are the code's digit, or 10 for 'A', and
                               // extra digits are cut, not rounded: '2' with "12.3456" keeps
                               // "12.34" and gives 12.34.
                               int max = (pfi == 'A') ? 10 : pfi - '0';
                               if(numer.length() > index + max + 1) numer = numer.substring(0, index + 1 + max);
                           }
                           value = Double.parseDouble(numer);
                           break;
                default  : break;
            }
            if(isMinus) value = -value;     
        } catch(Throwable t) {
            String mess = "from string to value:" + t + "\n" + "PFI = '" + pfi + "'; string = " + numer 
                        + "\n";
            ErrorReporter.report(t, PriceCodec.class, mess);
            return Double.NaN;
	}
        return value;
    }

    /**
     * Formats 1 - unit, the largest value below one on the code's grid, such as 31/32 for 'T',
     * then replaces each digit with 'x', or with '0' when the product type is 7, 12 or 30. For '0'
     * and 'A' the unit is not below one and is formatted itself. An unknown code has a NaN unit,
     * formats as "N/A" and is returned as is.
     */
    public static String getMaskedExample(char pfi) {
        double unit;
        String s;

        unit = getUnit(pfi);
        if(Double.compare(unit, 1.0) < 0) unit = 1.0 - unit;

        s = formatValue(pfi, unit).replaceAll("[0-9]",
            (ProductConfig.getProductType() != 7 && ProductConfig.getProductType() != 12 && ProductConfig.getProductType() != 30) ? "x" : "0");

        return s;
    }
}
