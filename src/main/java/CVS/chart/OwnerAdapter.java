/*
 * Presents a NodeOwner as a TooltipHost2: zoom is forwarded, and adding or removing a tooltip
 * calls applyStyle or applyDecoration. The group is only null-checked and is not stored.
 */
package CVS.chart;

import java.util.Objects;

class OwnerAdapter implements TooltipHost2 {

	private NodeOwner owner;

	public OwnerAdapter(NodeLayout group, NodeOwner owner) {
		super();

		Objects.requireNonNull(group);
		this.owner=owner;
	}

	@Override public float getZoom() {
		return this.owner.getZoom();
	}

	@Override public void addTooltip(ChartTooltip2 tooltip) {
		this.owner.applyStyle(tooltip);
	}

	@Override public void removeTooltip(ChartTooltip2 tooltip) {
		this.owner.applyDecoration(tooltip);
	}
}
