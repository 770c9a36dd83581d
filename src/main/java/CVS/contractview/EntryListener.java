package CVS.contractview;

/**
 * Callback that is handed one Entry at a time.
 */
public interface EntryListener {

	/**
	 * Receives an entry.
	 * 
	 * @param entry The entry.
	 */
	public void accept(Entry entry);
}
