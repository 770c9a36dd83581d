/*
 * Callback interface that is handed a name together with a list view of items.
 */
package CVS.tabs;

import CVS.collections.ObjectListView;

public interface ValueListener
{
	void valueChanged(String name, ObjectListView items);
}
