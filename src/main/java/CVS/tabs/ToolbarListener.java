package CVS.tabs;

/**
 * Every callback names toolbar items by string key, and a rename reports both the old and the new
 * key.
 */
public interface ToolbarListener
{
	/**
	 * ToolBar has had a new item added whose key is 'n'.
	 */
	void onItemAdded(String n);

	/**
	 * ToolBar has removed an item whose key is 'n'.
	 */
	void onItemRemoved(String n);

	/**
	 * ToolBar item with key 'n' was selected.
	 */
	void onItemSelected(String n);

	/**
	 * Toolbar item with key "oldKey" has been
	 * renamed now to key "newKey".
	 */
	void onItemRenamed(String oldKey, String newKey);

	/**
	 * The toolbar has been cleared.
	 */
	void onCleared();
}
