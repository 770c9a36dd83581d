/*
 * Declares findHeadline, taking headline text and a start row, returning an int.
 */
package CVS.news.ui;

public interface ColumnWidthLookup {
    public int findHeadline(String headline, int startRow);
}
