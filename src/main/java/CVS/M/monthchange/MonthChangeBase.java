package CVS.M.monthchange;

/**
 * A change of contract month: the tree path it was chosen under, and the old and new month and
 * year codes. Subclasses say what it applies to and describe it.
 */
public abstract class MonthChangeBase {
    private final String path;
    private final String oldMonth;
    private final String oldYear;
    private final String newMonth;
    private final String newYear;

    protected MonthChangeBase(String path, String oldMonth, String oldYear, String newMonth, String newYear) {
        this.path = path;
        this.oldMonth = oldMonth;
        this.oldYear = oldYear;
        this.newMonth = newMonth;
        this.newYear = newYear;
    }

    public String getPath() {
        return path;
    }

    public String getOldMonth() {
        return oldMonth;
    }

    public String getOldYear() {
        return oldYear;
    }

    public String getNewMonth() {
        return newMonth;
    }

    public String getNewYear() {
        return newYear;
    }

    /**
     * The text shown for the change.
     */
    public abstract String describe();
}
