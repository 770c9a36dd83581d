package CVS.util;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Vector;

/**
 * A collection filter. The accept(Object object) method
 * determines whether an object will be added to the filtered collection.
 *
 */

public class CollectionFilter {

	/**
	 * Returns a new list of the entries filter accepts, in input order. The input is left
	 * unchanged.
	 */
	public static ObjectList filter(ObjectListView in, ObjectFilter filter) {

		ObjectList out = new ObjectList();
		for (int i = 0; i < in.size(); i++) {
			Object o = in.get(i);
			if (filter.accept(o)) {
				out.add(o);
			}
		}

		return out;
	}

	/**
	 * Same as filter, but for a Vector.
	 */
	public static Vector filterVector(Vector in, ObjectFilter filter) {

		Vector out = new Vector();
		for (int i = 0; i < in.size(); i++) {
			Object o = in.get(i);
			if (filter.accept(o)) {
				out.add(o);
			}
		}

		return out;
	}
}
