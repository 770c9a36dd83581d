/*
 * One-method callback; HeadlinesTable2 implements it to re-sort headlines by flag.
 */
package CVS.news.ui;

public interface ItemListener2 {
    public void onItemsChanged();
}
