/*
 * Two periods whose single-letter codes are returned by toString.
 */
package CVS.contract;

public enum Period {

    MONTHLY("M"), YEARLY("Y");

    private String code;

    Period(String code) {
        this.code = code;
    }

    public String toString() {
        return this.code;
    }

    /**
     * Uppercases the input before matching, so "m" gives MONTHLY; null or an unknown code gives
     * null.
     */
    public static Period fromCode(String code) {
        if (code == null) {
            return null;
        }
        code = code.toUpperCase();
        Period[] type = values();
        for (int i = 0; i < type.length; i++) {
            String value = type[i].toString();
            if (value != null && value.equals(code)) {
                return type[i];
            }
        }
        return null;
    }

}
