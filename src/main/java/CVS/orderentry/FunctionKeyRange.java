/*
 * Describes a range of function keys by the key code and display label of its first and last key.
 * The constructor is private, so only the two shared constants exist.
 */
package CVS.orderentry;

public class FunctionKeyRange {
    public static final FunctionKeyRange F1_TO_F4 = new FunctionKeyRange(112, "F1", 115, "F4");
    /**
     * The two ranges do not touch: code 116 lies between 115 and 117 and belongs to neither.
     */
    public static final FunctionKeyRange F6_TO_F8 = new FunctionKeyRange(117, "F6", 119, "F8");
    private int startCode;
    private String startLabel;
    private int endCode;
    private String endLabel;

    private FunctionKeyRange(int keyStartCode, String keyStartLabel, int keyEndCode, String keyEndLabel) {
        this.startCode = keyStartCode;
        this.startLabel = keyStartLabel;
        this.endCode = keyEndCode;
        this.endLabel = keyEndLabel;
    }

    public int getStartCode() {
        return this.startCode;
    }

    public String getStartLabel() {
        return this.startLabel;
    }

    public int getEndCode() {
        return this.endCode;
    }

    public String getEndLabel() {
        return this.endLabel;
    }
}
