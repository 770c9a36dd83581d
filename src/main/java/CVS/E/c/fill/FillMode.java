/*
 * Two fill modes, each holding a display label that toString returns and from which the keyword,
 * constant name and reverse lookup are derived.
 */
package CVS.E.c.fill;

public enum FillMode {
    FILL("Fill"),
    OPEN("Open");
    public String label;

    private FillMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getKeyword() {
        return this.label.equals(FILL.toString()) ? "fill" : "open";
    }

    public String getConstant() {
        return this.label.equals(FILL.toString()) ? "FILL" : "OPEN";
    }

    /**
     * Exact, case-sensitive match: "Open" gives OPEN, while "open", null or any unknown label
     * gives null.
     */
    public static FillMode fromLabel(String label) {
        if(label == null) {
            return null;
        }
        for (FillMode trigger : FillMode.values()) {
            if (label.equals(trigger.label)) {
                return trigger;
            }
        }
        return null;
    }
}
