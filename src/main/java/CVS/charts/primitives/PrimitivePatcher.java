/*
 * Removes repeated elements from a chart XML tree: first the root's instrument children with a
 * repeated ID, then, inside each remaining child, primitive children with a repeated id. patchXml
 * stores the two removal counts for the getters and returns whether anything was removed.
 */
package CVS.charts.primitives;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.HashSet;
import java.util.Vector;

public class PrimitivePatcher extends LifecycleObject {
	private int instrumentCount = 0;
	private int primitiveCount = 0;

	@Override
	public void release () {
		if (isReleased2 ())
			return;
		super.release ();
	}

	public boolean patchXml (XmlNode node) {
		// Locals shadow the fields, which are assigned after the try, so they hold whatever was
		// counted even if an error cut the work short; a null node records 0 and 0.
		int primitiveCount = 0;
		int instrumentCount = 0;

		try {
			if (node != null) {
				instrumentCount = removeDuplicates (node, "instrument", "ID");

				Vector<XmlNode> children = node.getChildren ();
				for (XmlNode child : children) {
					int removed = removeDuplicates (child, "primitive", "id");
					primitiveCount += removed;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report (t, getClass (), "Charts - primitives - patch XML");
		}

		this.instrumentCount = instrumentCount;
		this.primitiveCount = primitiveCount;
		return (instrumentCount > 0 || primitiveCount > 0);
	}

	// removes children named nodeName whose key attribute repeats an earlier one
	private int removeDuplicates (XmlNode parentNode, String nodeName, String key) {
		// The first element with a given key is kept and later ones are removed, while elements
		// lacking the key are ignored. Removal waits until the scan ends so the children are not
		// changed while being iterated.
		int removed = 0;
		try {
			HashSet ids = new HashSet (parentNode.getChildCount ());
			ObjectList duplicates = new ObjectList (parentNode.getChildCount ());

			Vector<XmlNode> children = parentNode.getChildren ();
			for (XmlNode child : children) {
				String code = child.getCode ();
				if (!code.equals (nodeName))
					continue;
				String id = child.getAttribute (key);
				if (id == null)
					continue;
				if (ids.contains (id)) {
					duplicates.add (child);
				} else {
					ids.add (id);
				}
			}

			for (XmlNode del : (Iterable<XmlNode>) duplicates) {
				parentNode.removeChild (del);
				removed++;
			}
			duplicates.release ();
			ids.clear ();
		} catch (Throwable t) {
			ErrorReporter.report (t, getClass (), "Charts - primitives - remove duplicates from " + parentNode.getCode () + " of name " + nodeName + " and id " + key);
		}

		return removed;
	}

	public int getInstrumentCount () {
		return instrumentCount;
	}

	public int getPrimitiveCount () {
		return primitiveCount;
	}
}
