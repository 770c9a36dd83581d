/*
 * Callback run when the user asks to add a new tab.
 */
package CVS.news.tabs;

public interface AddTabAction {
	void onAdd();
}
