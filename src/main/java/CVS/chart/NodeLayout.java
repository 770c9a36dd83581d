/*
 * Lays out a chart node: a one-row header of two child shapes, plus a Port for each pending label
 * and each incoming label, in one column, two columns, or not placed. The constructor sizes and
 * places everything, then fixes the node's bounds from its origin to the farthest header or port
 * edge. Afterwards, moves, painting, hover and hit tests are forwarded to the header and then to
 * every port in the ports list. Ports reach the owner through the shared adapter for tooltips and
 * through the package-visible owner field when a remove handle is pressed.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

public class NodeLayout extends LifecycleObject {
	/**
	 * Package-visible so that Port.notifyChange can call bindPort on the owner.
	 */
	NodeOwner owner;

	private OwnerAdapter adapter;
	private ColumnMode columnMode;
	private ChartGroupLayout header;
	private ObjectList children;
	/**
	 * Holds only the ports a column mode placed, so in OFF mode it stays empty and no port is
	 * painted, hovered or hit-tested.
	 */
	private ObjectList ports;
	private Rectangle bounds;
	private boolean hovered;

	public NodeLayout(
		NodeOwner owner,
		ChartKey symbolId,
		ColumnMode columnMode,
		SelectableShape child1,
		SelectableShape child2,
		ObjectListView pendings,
		ObjectListView incomingByFrom,
		ContinuationRegistry continuations
	)
		{
		super();
		this.owner=owner;
		this.columnMode=columnMode;
		// A single adapter is shared by every port and remove handle of this node, so all their
		// tooltip calls reach the same owner.
		this.adapter=new OwnerAdapter(this, owner);

		this.children=new ObjectList(2);
		this.children.add(child1);
		this.children.add(child2);

		ObjectList leftPorts=null;
		// A null list produces no left ports, and the same holds for incomingByFrom and the right
		// ports below.
		if (pendings!=null) {
			leftPorts=new ObjectList(pendings.size());
			for (int labelNo=0; labelNo<pendings.size(); labelNo++) {
				NamedItem label=(NamedItem) pendings.get(labelNo);
				leftPorts.add(new Port(this, this.adapter, symbolId, label, columnMode, Side2.LEFT_OF_OWNER));
			}
		}
		ObjectList rightPorts=null;
		if (incomingByFrom!=null) {
			rightPorts=new ObjectList(incomingByFrom.size());
			for (int labelNo=0; labelNo<incomingByFrom.size(); labelNo++) {
				NamedItem label=(NamedItem) incomingByFrom.get(labelNo);
				// Stays null when there is no registry or when lookup finds nothing for the
				// label's name.
				ContinuationSettings decorator=null;
				if (continuations!=null) {
					decorator=continuations.lookup(label.getName());
				}
				rightPorts.add(new Port(this, this.adapter, symbolId, label, columnMode, Side2.LEFT_OF_OWNER, decorator));
			}
		}

		this.ports=new ObjectList(1);

		// This temporary list is released as soon as the header has been built from its view.
		ObjectList headerItems=new ObjectList(2);
		headerItems.add(child1);
		headerItems.add(child2);
		this.header=new ChartGroupLayout(headerItems.getView(), ItemArrangement.ONE_ROW);
		headerItems.release();

		this.bounds=new Rectangle();
		// Together the two gaps make every row advance by the port's height plus 2.
		int LABEL_Y_GAP=1;
		int LABEL_GAP_Y=1;
		if (columnMode==ColumnMode.ONE_COLUMN) {
			// Prepare the label sizes.
			int columnWidth=this.header.getWidth();
			if (leftPorts!=null) {
				for (int labelNo=0; labelNo<leftPorts.size(); labelNo++) {
					Port port=(Port) leftPorts.get(labelNo);
					port.resize(columnWidth, port.getHeight());
				}
			}
			if (rightPorts!=null) {
				for (int labelNo=0; labelNo<rightPorts.size(); labelNo++) {
					Port port=(Port) rightPorts.get(labelNo);
					port.resize(columnWidth, port.getHeight());
				}
			}
			// Place the labels.
			int xLoc=this.header.getX();
			int yLoc=this.header.getY()+this.header.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
			// When both lists exist they are merged, so the right ports continue the same column
			// below the left ones.
			if (leftPorts!=null && rightPorts!=null) {
				ObjectList ports=new ObjectList(leftPorts.size()+rightPorts.size());
				ports.addAll(leftPorts.getView());
				ports.addAll(rightPorts.getView());
				for (int labelNo=0; labelNo<ports.size(); labelNo++) {
					Port port=(Port) ports.get(labelNo);
					port.moveTo(xLoc, yLoc);
					yLoc+=port.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
				}
				this.ports.addAll(ports.getView());
			} else if (leftPorts!=null) {
				for (int labelNo=0; labelNo<leftPorts.size(); labelNo++) {
					Port port=(Port) leftPorts.get(labelNo);
					port.moveTo(xLoc, yLoc);
					yLoc+=port.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
					this.ports.add(port);
				}
			} else if (rightPorts!=null) {
				for (int labelNo=0; labelNo<rightPorts.size(); labelNo++) {
					Port port=(Port) rightPorts.get(labelNo);
					port.moveTo(xLoc, yLoc);
					yLoc+=port.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
					this.ports.add(port);
				}
			}
		} else if (columnMode==ColumnMode.TWO_COLUMNS) {
			// Both columns start at the same y below the header, and the right column begins 2
			// pixels past the widest left port: a left width of 50 gives rightX = header x + 52.
			int LABEL_X_GAP=1;
			int xLoc=this.header.getX();
			int yLoc=this.header.getY()+this.header.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
			// Left column: pending labels.
			int leftY=yLoc;
			int leftWidth=0;
			if (leftPorts!=null) {
				for (int labelNo=0; labelNo<leftPorts.size(); labelNo++) {
					Port port=(Port) leftPorts.get(labelNo);
					port.moveTo(xLoc, leftY);
					port.placeRemoveArea(Side2.LEFT_OF_OWNER);
					port.setAlignment(LabelPosition.LEFT_OF_OWNER);
					leftWidth=Math.max(leftWidth, port.getWidth());
					leftY+=port.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
					this.ports.add(port);
				}
			}
			// Right column: incoming labels, placed beside the widest left label.
			int rightY=yLoc;
			int rightX=xLoc+(leftWidth+LABEL_X_GAP+LABEL_X_GAP);
			if (rightPorts!=null) {
				for (int labelNo=0; labelNo<rightPorts.size(); labelNo++) {
					Port port=(Port) rightPorts.get(labelNo);
					// The remove area is placed before the move, and moveTo then shifts the area
					// and the handle by the same delta as the label.
					port.placeRemoveArea(Side2.RIGHT_OF_OWNER);
					port.setAlignment(LabelPosition.RIGHT_OF_OWNER);
					port.moveTo(rightX, rightY);
					rightY+=port.getHeight()+LABEL_Y_GAP+LABEL_GAP_Y;
					this.ports.add(port);
				}
			}
		}
			{
				// The bounds start at a new Rectangle's origin (0,0), so the width and height
				// reach from there to the farthest right and bottom edge of the header or of any
				// placed port.
				int minX=this.bounds.x;
				int minY=this.bounds.y;
				int maxX=Math.max(minX, this.header.getX()+this.header.getWidth());
				int maxY=Math.max(minY, this.header.getY()+this.header.getHeight());
				for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
					Port port=(Port) this.ports.get(labelNo);
					maxX=Math.max(maxX, port.getX()+port.getWidth());
					maxY=Math.max(maxY, port.getY()+port.getHeight());
				}
				this.bounds.width=maxX-minX;
				this.bounds.height=maxY-minY;
			}
	}

	@Override public void release() {
		if (this.isReleased())
			return;
		if (this.header!=null)
			this.header.release();
		this.children.release();
		super.release();
	}

	public ObjectListView getChildren() {
		return this.children.getView();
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
	 * The header and every port are shifted by the difference between the new and old origin,
	 * which keeps their offsets inside the node.
	 */
	public void moveTo(int x, int y) {
		int deltaX=x-this.bounds.x;
		int deltaY=y-this.bounds.y;
		this.bounds.setLocation(x, y);
		this.header.setPosition(this.header.getX()+deltaX, this.header.getY()+deltaY);
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			port.moveTo(port.getX()+deltaX, port.getY()+deltaY);
		}
			// Arrange label sides to point away from the owner.
		if (this.columnMode!=ColumnMode.TWO_COLUMNS)
			updateSide();
	}

	/**
	 * Labels face left when the owner's x lies right of the header's x, and face right otherwise:
	 * an owner at x=100 with the header at x=40 gives LEFT_OF_OWNER.
	 */
	private void updateSide() {
		Rectangle bounds=this.owner.getBounds();
		LabelPosition align=LabelPosition.RIGHT_OF_OWNER;
		Side2 side=Side2.RIGHT_OF_OWNER;
		if (bounds.x>this.header.getX()) {
			align=LabelPosition.LEFT_OF_OWNER;
			side=Side2.LEFT_OF_OWNER;
		}
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			port.setAlignment(align);
			port.placeRemoveArea(side);
		}
	}

	/**
	 * Returns the smallest non-NaN value among the header's minimum and each port's measure; the
	 * first value is taken as it is, so the result is NaN only when every value is NaN.
	 */
	public float measureMinHeight(Graphics graph) {
		float result=Float.NaN;
		float height=this.header.measureMinimum(graph);
		if (Float.isNaN(result)) {
			result=height;
		} else if (!Float.isNaN(height)) {
			result=Math.min(result, height);
		}
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			height=port.measure(graph);
			if (Float.isNaN(result)) {
				result=height;
			} else if (!Float.isNaN(height)) {
				result=Math.min(result, height);
			}
		}
		return result;
	}

	public void paintWithScale(Graphics graph, float factor) {
		this.header.applyScale(graph, factor);
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			port.paintWithScale(graph, factor);
		}
	}

	public void paint(Graphics graph, InteractionMode mode) {
		this.header.paint(graph, mode);
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			port.paint(graph, mode);
		}
	}

	public boolean isSelected() {
		return this.hovered;
	}

	/**
	 * Every port is visited without stopping early, so each one updates its handle's visibility.
	 */
	public boolean updateHover(int x, int y) {
		boolean inside=this.bounds.contains(x, y);
		boolean replaced=this.hovered;
		boolean result=inside;
		this.header.updateHover(x, y);
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			if (port.handlePress(x, y))
				result=true;
		}
		// The return value is also true when the node was hovered before, so a caller sees a
		// change when the pointer leaves as well.
		this.hovered=inside || result;
		return this.hovered
			|| replaced;
	}

	/**
	 * Ports are asked first and the first true answer stops the loop; the header is asked only
	 * when no port answered true.
	 */
	public boolean hasPendingChanges() {
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			if (port.isEditing())
				return true;
		}
		return this.header.isAnyItemActive();
	}

	/**
	 * Ports are tested in list order before the header, and the first hit wins.
	 */
	public boolean hitTest(int x, int y) {
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			if (port.hitTestArea(x, y))
				return true;
		}
		return this.header.hitTest(x, y);
	}

	public boolean hasMissingLabel() {
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port label=(Port) this.ports.get(labelNo);
			if (label.hasMissingLabel())
				return true;
		}
		return this.header.isAnyExpanded();
	}

	public boolean hitTestLabel(int x, int y) {
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			if (port.hitTestPort(x, y))
				return true;
		}
		return this.header.isPressAt(x, y);
	}

	/**
	 * Nothing counts as a hit unless hasMissingLabel reports true first.
	 */
	public boolean hitTestRemove(int x, int y) {
		if (!hasMissingLabel())
			return false;
		for (int labelNo=0; labelNo<this.ports.size(); labelNo++) {
			Port port=(Port) this.ports.get(labelNo);
			if (port.hitTestLabel(x, y))
				return true;
		}
		return this.header.canDragAt(x, y);
	}

}
