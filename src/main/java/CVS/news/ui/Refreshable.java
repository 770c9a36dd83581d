/*
 * One-method contract for anything that can be told to refresh.
 */
package CVS.news.ui;

public interface Refreshable {
    public void refresh();
}
