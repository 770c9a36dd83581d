/*
 * Carries one primitive's id, drawing type, group id and XML, captured by AddPrimitivesUndo for
 * replay through restorePrimitive.
 */
package chart.undo;

import CVS.xml.XmlNode;

import java.util.Objects;

class PrimitiveEntry {
	String primitiveId;
	String primitiveType;
	String groupId;
	XmlNode properties;
	
	PrimitiveEntry(AddPrimitivesUndo apu, String primitiveId, String primitiveType, String groupId, XmlNode properties) {
		// The owner must be non-null but is not stored.
		Objects.requireNonNull(apu);

		this.primitiveId = primitiveId;
		this.primitiveType = primitiveType;
		this.groupId = groupId;
		this.properties = properties;
	}
	
	
	/**
	 * Called from the owner's release to drop every reference.
	 */
	final void clear() {
		primitiveId = null;
		primitiveType = null;
		groupId = null;
		properties = null;
	}
}
