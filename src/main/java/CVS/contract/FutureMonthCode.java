/*
 * Converts between single-letter futures month codes and month numbers, where 1 to 12 are the
 * Calendar months plus one and 13 is the cash or index entry with code "Y". Each instance fixes
 * both forms at construction: the string constructor goes through codeToMonth, and both
 * constructors then derive the code with monthToCode. Display text comes from the month number
 * through localised "General" messages. Equality compares month numbers while hashing uses the
 * code, and equal instances hash alike because the code is always computed from the month number.
 */
package CVS.contract;

import CVS.i18n.Messages;

import java.io.Serializable;
import java.util.Calendar;

public class FutureMonthCode implements Serializable {
    /**
     * Unrecognised codes resolve to month 1, so the stored code becomes "F"; a null code throws
     * NullPointerException inside codeToMonth.
     */
    public FutureMonthCode(String shortCode) {
        monthNumber = codeToMonth(shortCode);
        code = monthToCode(monthNumber);
    }

    /**
     * The month is stored unchecked; a value outside 1 to 13 keeps its number but gets code "F"
     * from monthToCode, and its names come out as the "Unknown" message.
     */
    public FutureMonthCode(int monthNumber) {
        this.monthNumber = monthNumber;
        code = monthToCode(monthNumber);
    }

    /**
     * Matching is exact and case-sensitive, so "f" or "FZ" fall through to the default of 1.
     * Calendar month constants are zero-based, hence the + 1: "H" gives Calendar.MARCH + 1 = 3.
     */
    private int codeToMonth(String shortCode) {
        int result = 1;

        if (shortCode.equals("F"))
            result = Calendar.JANUARY + 1;
        else if (shortCode.equals("G"))
            result = Calendar.FEBRUARY + 1;
        else if (shortCode.equals("H"))
            result = Calendar.MARCH + 1;
        else if (shortCode.equals("J"))
            result = Calendar.APRIL + 1;
        else if (shortCode.equals("K"))
            result = Calendar.MAY + 1;
        else if (shortCode.equals("M"))
            result = Calendar.JUNE + 1;
        else if (shortCode.equals("N"))
            result = Calendar.JULY + 1;
        else if (shortCode.equals("Q"))
            result = Calendar.AUGUST + 1;
        else if (shortCode.equals("U"))
            result = Calendar.SEPTEMBER + 1;
        else if (shortCode.equals("V"))
            result = Calendar.OCTOBER + 1;
        else if (shortCode.equals("X"))
            result = Calendar.NOVEMBER + 1;
        else if (shortCode.equals("Z"))
            result = Calendar.DECEMBER + 1;
        else if (shortCode.equals("Y"))
            result = 13;

        return result;
    }

    /**
     * Inverse of codeToMonth for 1 to 13; any other value, such as 0 or 14, keeps the default "F".
     */
    private String monthToCode(int month) {
        String result = "F";

        switch (month) {
            case Calendar.JANUARY + 1:
                result = "F";
                break;
            case Calendar.FEBRUARY + 1:
                result = "G";
                break;
            case Calendar.MARCH + 1:
                result = "H";
                break;
            case Calendar.APRIL + 1:
                result = "J";
                break;
            case Calendar.MAY + 1:
                result = "K";
                break;
            case Calendar.JUNE + 1:
                result = "M";
                break;
            case Calendar.JULY + 1:
                result = "N";
                break;
            case Calendar.AUGUST + 1:
                result = "Q";
                break;
            case Calendar.SEPTEMBER + 1:
                result = "U";
                break;
            case Calendar.OCTOBER + 1:
                result = "V";
                break;
            case Calendar.NOVEMBER + 1:
                result = "X";
                break;
            case Calendar.DECEMBER + 1:
                result = "Z";
                break;
            case 13:
                result = "Y";
                break;
        }

        return result;
    }


    public String getCode() {
        return code;
    }

    public int getMonthNumber() {
        return monthNumber;
    }

    public String getMonthName() {
        switch (monthNumber) {
            case Calendar.JANUARY + 1:
                return Messages.getMessage("General", "January");
            case Calendar.FEBRUARY + 1:
                return Messages.getMessage("General", "February");
            case Calendar.MARCH + 1:
                return Messages.getMessage("General", "March");
            case Calendar.APRIL + 1:
                return Messages.getMessage("General", "April");
            case Calendar.MAY + 1:
                return Messages.getMessage("General", "May");
            case Calendar.JUNE + 1:
                return Messages.getMessage("General", "June");
            case Calendar.JULY + 1:
                return Messages.getMessage("General", "July");
            case Calendar.AUGUST + 1:
                return Messages.getMessage("General", "August");
            case Calendar.SEPTEMBER + 1:
                return Messages.getMessage("General", "September");
            case Calendar.OCTOBER + 1:
                return Messages.getMessage("General", "October");
            case Calendar.NOVEMBER + 1:
                return Messages.getMessage("General", "November");
            case Calendar.DECEMBER + 1:
                return Messages.getMessage("General", "December");
            case 13:
                return Messages.getMessage("General", "Cash/Index");
        }

        return Messages.getMessage("General", "Unknown");
    }

    /**
     * With months false this is the full name from getMonthName; with true, months 1 to 12 use
     * three-letter message keys such as "MAR" for 3, while 13 and out-of-range values give the
     * same text as the full form.
     */
    public String getLabel(boolean months) {
        if (!months) return getMonthName();

        switch (monthNumber) {
            case Calendar.JANUARY + 1:
                return Messages.getMessage("General", "JAN");
            case Calendar.FEBRUARY + 1:
                return Messages.getMessage("General", "FEB");
            case Calendar.MARCH + 1:
                return Messages.getMessage("General", "MAR");
            case Calendar.APRIL + 1:
                return Messages.getMessage("General", "APR");
            case Calendar.MAY + 1:
                return Messages.getMessage("General", "MAY");
            case Calendar.JUNE + 1:
                return Messages.getMessage("General", "JUN");
            case Calendar.JULY + 1:
                return Messages.getMessage("General", "JUL");
            case Calendar.AUGUST + 1:
                return Messages.getMessage("General", "AUG");
            case Calendar.SEPTEMBER + 1:
                return Messages.getMessage("General", "SEP");
            case Calendar.OCTOBER + 1:
                return Messages.getMessage("General", "OCT");
            case Calendar.NOVEMBER + 1:
                return Messages.getMessage("General", "NOV");
            case Calendar.DECEMBER + 1:
                return Messages.getMessage("General", "DEC");
            case 13:
                return Messages.getMessage("General", "Cash/Index");
        }

        return Messages.getMessage("General", "Unknown");
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Example: month 9 gives "U - " followed by the localised September name.
        buffer.append(code).append(" - ").append(getMonthName());
        return buffer.toString();
    }

    @Override
    public boolean equals(Object object) {
        // A null argument fails with NullPointerException on the field access and any other type
        // with ClassCastException; both are caught and reported as not equal.
        try {
            FutureMonthCode other = (FutureMonthCode) object;
            return monthNumber == other.monthNumber;
        } catch (Throwable caught) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Distinct out-of-range months all share the hash of "F" without being equal, which the
        // hashCode contract allows.
        return code.hashCode();
    }


    /**
     * Only the exact string "Y", the code of month 13, counts; a null code throws
     * NullPointerException.
     */
    public static boolean isCashCode(String code) {
        return code.equals("Y");
    }

    /**
     * Accepts exactly the thirteen codes codeToMonth recognises, so a code passing this check
     * round-trips through the string constructor unchanged.
     */
    public static boolean isValidCode(String code) {
        return (code.equals("F") || code.equals("G") || code.equals("H") || code.equals("J") ||
                code.equals("K") || code.equals("M") || code.equals("N") || code.equals("Q") ||
                code.equals("U") || code.equals("V") || code.equals("X") || code.equals("Z") || code.equals("Y"));
    }

    private String code;
    /**
     * 1 to 12 for calendar months, 13 for cash or index; the int constructor can store any value.
     */
    private int monthNumber;
}
