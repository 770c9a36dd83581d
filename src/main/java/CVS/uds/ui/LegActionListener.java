/*
 * Callbacks for NewLegPane's buttons: onAdd for the add button and onRecall for the recall button.
 */
package CVS.uds.ui;

public interface LegActionListener {
    
    public void onAdd();
    
    public void onRecall();
}
