/*
 * Holds the sources and position XML captured for one overlay by AddOverlaysUndo.
 */
package chart.undo;

import CVS.xml.XmlNode;

import java.util.Objects;

class OverlayEntry {
	XmlNode start = null;
	XmlNode end = null;

	OverlayEntry(AddOverlaysUndo aou, XmlNode start, XmlNode end) {
		// The owner must be non-null but is not kept.
		Objects.requireNonNull(aou);

		this.start = start;
		this.end = end;
	}
	
	public void clear() {
		start = null;
		end = null;
	}
}
