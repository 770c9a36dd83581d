/*
 * Callbacks that NewCardButton fires when pressed inside a column or a new-column panel.
 */
package CVS.q.s.b.card;

public interface ButtonClickListener {
    void onSettingsSelected(CardColumn column);
    void onColumnSelected();
}
