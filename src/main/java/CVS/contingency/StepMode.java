/*
 * Two step modes, each carrying the label that toString returns; fromLabel maps a label back by
 * exact, case-sensitive match and returns null for null or unrecognised text.
 */
package CVS.contingency;

public enum StepMode {
    LEVEL("Level"), INCREMENT("Increment");

    private String label;

    StepMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static StepMode fromLabel(String label) {
        if (label == null) {
            return null;
        }
        else if (label.equals(LEVEL.label)) {
            return LEVEL;
        }
        else if (label.equals(INCREMENT.label)) {
            return INCREMENT;
        }
        return null;
    }
}
