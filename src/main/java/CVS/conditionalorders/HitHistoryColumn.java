/*
 * Describes one hit history column by title and preferred width; equality compares titles only.
 */
package CVS.conditionalorders;

class HitHistoryColumn {

    private String title;
    private int width;

    public HitHistoryColumn(HitHistoryDialog owner, String title, int width) {
        this.title = title;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public String toString() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    /**
     * An object of another class gives false through the caught ClassCastException; two columns
     * with the same title are equal whatever their widths.
     */
    public boolean equals(Object o) {
        try {
            HitHistoryColumn hcc = (HitHistoryColumn) o;

            if (!title.equals(hcc.title)) return false;
        } catch (ClassCastException e) {
            return false;
        }

        return true;
    }

}
