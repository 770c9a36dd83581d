/*
 * Five asset classes, each tied to a code string equal to its name. fromCode scans them linearly
 * and returns null for a null or unmatched code, and toString gives the code back.
 */
package CVS.contract;

public enum AssetClass {
    COM("COM"), STOCKS("STOCKS"), FX("FX"), CFD("CFD"), EQT("EQT");

    public static AssetClass fromCode(String code) {
        AssetClass result = null;
        if (code != null) {
            AssetClass[] values = AssetClass.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].code.equals(code)) {
                    return values[i];
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return code;
    }

    private String code;

    private AssetClass(String code) {
        this.code = code;
    }
}
