/*
 * Models one label of a chart node with an optional remove handle beside it. Whether the handle
 * exists is decided once, in the constructor, by SeriesUtils.isUnique. Bounds track the label, and
 * the remove area spans the label plus the handle on the chosen side. Moves shift the label, area
 * and handle by one delta, and a press on the handle reaches the owner through notifyChange.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class Port extends LifecycleObject {
	final NodeLayout group;
	private PortLabel label;
	private RemoveHandle removeHandle;
	/**
	 * Set only by placeRemoveArea, so it stays null when there is no remove handle.
	 */
	private Side2 side;

	private Rectangle bounds;
	/**
	 * Both this field and removeHandle are null when hasRemove is false, which is why each use
	 * checks hasRemove first.
	 */
	private Rectangle removeArea;
	private boolean hasRemove;
	private ChartKey model;
	private NamedItem port;
	private ContinuationSettings decorator;

	public Port(
		NodeLayout group,
		OwnerAdapter adapter,
		ChartKey symbolId,
		NamedItem label,
		ColumnMode columnMode,
		Side2 side
	)
		{
		this(group, adapter, symbolId, label, columnMode, side, null);
	}

	public Port(
		NodeLayout group,
		OwnerAdapter adapter,
		ChartKey model,
		NamedItem port,
		ColumnMode columnMode,
		Side2 side,
		ContinuationSettings decorator
	)
		{
		super();

		Objects.requireNonNull(group);
		this.group=group;
		this.port=port;
		this.model=model;
		this.decorator=decorator;
		this.hasRemove=SeriesUtils.isUnique(port.getRange(), port.getName());
		this.label=new PortLabel(this, adapter, model, port, (side==Side2.LEFT_OF_OWNER)?LabelPosition.LEFT_OF_OWNER:LabelPosition.RIGHT_OF_OWNER, decorator);
		this.label.setVisible(true);
		// The bounds copy the label's rectangle once here; afterwards resize and moveTo keep the
		// two in step.
		this.bounds=new Rectangle(this.label.getX(), this.label.getY(), this.label.getWidth(), this.label.getHeight());

		if (this.hasRemove) {
			this.removeHandle=new RemoveHandle(this, adapter);
			// The size must be set before placeRemoveArea so that the handle's width enters the
			// area and the icon centring.
			this.removeHandle.setSize(20, 20);

			this.removeArea=new Rectangle();
			placeRemoveArea(side);
		}
	}

	public void placeRemoveArea(Side2 side) {
		if (!this.hasRemove)
			return;
		int RM_GAP=1;
		int areaX=0;
		int areaY=0;
		int handleX=0;
		int handleY=0;
		// On the left, the area starts the handle width plus 2 before the label and the handle
		// sits at its left end: label x=100 with a 20-wide handle gives areaX=78.
		if (side==Side2.LEFT_OF_OWNER) {
			areaX=this.label.getX()-this.removeHandle.getWidth()-RM_GAP-RM_GAP;
			areaY=this.label.getY();
			handleX=areaX;
			handleY=areaY;
		} else if (side==Side2.RIGHT_OF_OWNER) {
			handleX=this.label.getX()+this.label.getWidth()+RM_GAP+RM_GAP;
			handleY=this.label.getY();
			areaX=this.label.getX();
			areaY=this.label.getY();
		}
		this.removeHandle.setLocation(handleX, handleY);
		this.removeArea.x=areaX;
		this.removeArea.y=areaY;
		this.removeArea.height=this.label.getHeight();
		this.removeArea.width=this.label.getWidth()+this.removeHandle.getWidth()+RM_GAP+RM_GAP;
		this.side=side;
	}

	public void setAlignment(LabelPosition alignment) {
		this.label.setAlignment(alignment);
		if (this.hasRemove)
			this.removeHandle.setSide(alignment);
	}

	/**
	 * The delta comes from the bounds origin and is applied to the label, the area and the handle
	 * alike.
	 */
	public void moveTo(int x, int y) {
		int deltaX=x-this.bounds.x;
		int deltaY=y-this.bounds.y;
		this.bounds.setLocation(x, y);
		if (this.hasRemove) {
			this.removeArea.setLocation(this.removeArea.x+deltaX, this.removeArea.y+deltaY);
			this.removeHandle.setLocation(this.removeHandle.getX()+deltaX, this.removeHandle.getY()+deltaY);
		}
		this.label.setLocation(this.label.getX()+deltaX, this.label.getY()+deltaY);
	}

	public int getX() {
		return this.bounds.x;
	}

	public int getY() {
		return this.bounds.y;
	}

	public int getWidth() {
		return this.bounds.width;
	}

	public int getHeight() {
		return this.bounds.height;
	}

	/**
	 * The remove area is placed again so that the handle follows the new label width.
	 */
	public void resize(int width, int height) {
		this.label.setSize(width, height);
		this.bounds.width=width;
		this.bounds.height=height;
		if (this.hasRemove)
			placeRemoveArea(this.side);
	}

	public void paint(Graphics graph, InteractionMode mode) {
		this.label.paint(graph, mode);
		if (this.hasRemove)
			this.removeHandle.paint(graph, mode);
	}

	public void paintWithScale(Graphics graph, float factor) {
		this.label.setLabelFontSize(graph, factor);
	}

	public float measure(Graphics graph) {
		return this.label.getLabelFontSize(graph);
	}

	public boolean handlePress(int x, int y) {
		// This first result only sets the handle's visibility; the return value is recomputed
		// below from the label hover and, failing that, the handle hover or the area.
		boolean result=this.bounds.contains(x, y) || (this.hasRemove && this.removeArea.contains(x, y));
		if (this.hasRemove) {
			this.removeHandle.setVisible(result && this.hasRemove);
		}
		result=this.label.updateHover(x, y);
		if (!result && this.hasRemove) {
			result=this.removeHandle.updateHover(x, y) || this.removeArea.contains(x, y);
		}
		return result;
	}

	public boolean isEditing() {
		// The handle's clearHover is called only when the label's returned true, and the result is
		// true only when both calls, or the label alone without a handle, return true.
		boolean result=this.label.clearHover();
		if (result && this.hasRemove) {
			result=this.removeHandle.clearHover();
		}
		return result;
	}

	public boolean hasMissingLabel() {
		return this.label.isPressed();
	}

	public boolean hitTestLabel(int x, int y) {
		return this.label.releasePress(x, y);
	}

	public boolean hitTestPort(int x, int y) {
		return this.label.press(x, y);
	}

	public boolean hitTestArea(int x, int y) {
		return this.label.pressAt(x, y) || (this.hasRemove && this.removeHandle.pressAt(x, y));
	}

	// Anchors the tooltip to the label together with its remove handle.
	private void positionTooltip(ChartTooltip2 tooltip) {
		// Does nothing unless the label is hovered and a handle exists, and uses the same geometry
		// as placeRemoveArea for the current side.
		if (tooltip==null)
			return;
		if (this.label.isHovered() && this.hasRemove) {
			int RM_GAP=1;
			boolean onLeft=this.side==Side2.LEFT_OF_OWNER;
			int areaY=this.label.getY();
			int areaWidth=this.label.getWidth()+this.removeHandle.getWidth()+RM_GAP+RM_GAP;
			int areaHeight=this.label.getHeight();
			int areaX;
			if (onLeft) {
				areaX=this.label.getX()-this.removeHandle.getWidth()-RM_GAP-RM_GAP;
			} else {
				areaX=this.label.getX();
			}
			tooltip.setAnchorBounds(areaX, areaY, areaWidth, areaHeight);
		}
	}

	/*package*/ final void notifyChange() {
		// The owner is reached through the group's package-visible field.
		this.group.owner.bindPort(this.model, this.port);
	}

	/*package*/ final String getRemoveText() {
		SeriesDescriptor symbol=PrimitiveFactory.getInstance().createPrimitive(this.model, this.port, decorator);
		// Falls back to an empty string when the factory returns no descriptor.
		return (symbol!=null) ? symbol.getSymbol() : "";
	}

}
