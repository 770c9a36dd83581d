/*
 * ListenableComboBox calls selectionChanged with itself and its currently selected item.
 */
package CVS.tabs;

public interface SelectionListener
{
	public void selectionChanged(ListenableComboBox source, Object selection);
}
