package CVS.M.undo;

/**
 * Window & Java state flags
 */
public enum WindowState {

    /** Window states */
    NORMAL(0, "NORMAL"),
    /**
     * Codes are the java.awt.Frame extended-state bits: horizontal 2, vertical 4, both 6 = 2 | 4.
     */
    MAXIMIZED_BOTH(6, "MAXIMIZED_BOTH"),
    MAXIMIZED_HORIZ(2, "MAXIMIZED_HORIZ"),
    MAXIMIZED_VERT(4, "MAXIMIZED_VERT");

    /** code */
    private int code;

    /** string representation */
    private String label;

    /** Constructor */
    private WindowState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /** @return code */
    public int getCode() {
        return code;
    }

    @Override
	public String toString() {
        return label;
    }

    /**
     * @param extendedState JDK extended state
     * @return valid WindowState
     */
    public static WindowState fromExtendedState(int extendedState) {

        // the combined state is checked first, as it contains both single flags
        WindowState maxBoth = WindowState.MAXIMIZED_BOTH;
        // Other bits are ignored. For example, 7 (iconified 1 plus 6) gives MAXIMIZED_BOTH, and 1
        // alone gives NORMAL.
        int code1 = WindowState.MAXIMIZED_BOTH.getCode();
        if ((maxBoth.getCode() & extendedState) == code1) {
            return WindowState.MAXIMIZED_BOTH;
        }

        WindowState maxVert = WindowState.MAXIMIZED_VERT;
        // Once both bits are ruled out, at most one of the two single flags can match.
        if ((maxVert.getCode() & extendedState) == maxVert.getCode()) {
            return WindowState.MAXIMIZED_VERT;
        }

        WindowState maxHoriz = WindowState.MAXIMIZED_HORIZ;
        if ((maxHoriz.getCode() & extendedState) == maxHoriz.getCode()) {
            return WindowState.MAXIMIZED_HORIZ;
        }

        return WindowState.NORMAL;
    }
}
