package CVS.equivalents;

import CVS.collections.ObjectList;

/**
 * Receives the value tables the quote model builds from each book update.
 */
public interface BookListener {

	void onBook(ValueTable firstTable, ObjectList allTables);
}
