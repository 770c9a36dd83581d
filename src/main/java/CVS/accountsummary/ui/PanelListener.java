/*
 * Two no-argument callbacks for add and remove requests.
 */
package CVS.accountsummary.ui;

public interface PanelListener 
{
	public void onAddRequested();
	public void onRemoveRequested();
}
