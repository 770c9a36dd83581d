/*
 * Immutable record of a primitive's group id, id and label; the owning manager must be non-null
 * but is not stored.
 */
package CVS.chart;

import java.util.Objects;

/**
 * Holds information about a primitive: id, label & group
 */
public class PrimitiveInfo {

	private String groupId;
	private String id;
	private String label;

	public PrimitiveInfo(ChartPrimitivesManager owner, String groupId, String id, String label) {
		super();
		Objects.requireNonNull(owner);
		this.groupId = groupId;
		this.id = id;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String getId() {
		return id;
	}

	public String getGroupId() {
		return groupId;
	}
}
