/*
 * Draws the small remove button next to a port label. The button starts hidden, and
 * Port.handlePress shows it. The icon is an 8 by 4 rectangle centred in the handle. A press calls
 * the port's notifyChange, and its tooltip reads "Remove " followed by the port's symbol, placed
 * on the current side.
 */
package CVS.chart;

import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

class RemoveHandle extends SelectableShape {
	final Port port;
	private GeneralPath path;
	private LabelPosition side;

	public RemoveHandle(Port port, OwnerAdapter adapter) {
		super(adapter);
		this.path=new GeneralPath();
		this.side=LabelPosition.RIGHT_OF_OWNER;
		Objects.requireNonNull(port);
		this.port=port;
		setVisible(false);
	}

	@Override public void setLocation(int x, int y) {
		// Returning early on an unchanged position means the path is rebuilt only on a real move.
		if (getX()==x && getY()==y)
			return;
		super.setLocation(x, y);

		int RM_SIZE1=8;
		int RM_SIZE2=4;
		// Centring needs the handle's size to be set already: at (0,0) with a 20x20 size the icon
		// starts at (6,8).
		int iconY=y+(getHeight()-RM_SIZE2)/2;
		int iconX=x+(getWidth()-RM_SIZE1)/2;
		// Adjust the icon positions.
		this.path.reset();
		this.path.moveTo(iconX, iconY);
		this.path.lineTo(iconX+RM_SIZE1, iconY);
		this.path.lineTo(iconX+RM_SIZE1, iconY+RM_SIZE2);
		this.path.lineTo(iconX, iconY+RM_SIZE2);
		this.path.lineTo(iconX, iconY);
		this.path.closePath();
	}

	@Override protected void paintContent(Graphics graph, InteractionMode mode) {
		super.paintContent(graph, mode);
		Graphics2D g2m=(Graphics2D) graph;
		// In SELECTION mode the fill and the outline both use ChartColors.FOREGROUND; otherwise
		// the fill is red and the outline black.
		if (mode==InteractionMode.SELECTION) {
			g2m.setPaint(ChartColors.FOREGROUND);
		} else {
			g2m.setPaint(Color.RED);
		}
		g2m.fill(this.path);
		if (mode==InteractionMode.SELECTION) {
			g2m.setPaint(ChartColors.FOREGROUND);
		} else {
			g2m.setPaint(Color.BLACK);
		}
		g2m.draw(this.path);
	}

	public void setSide(LabelPosition side) {
		this.side=side;
	}

	@Override protected void onPressed() {
		this.port.notifyChange();
	}

	@Override protected ChartTooltip2 createTooltip(String text) {
		// The current side becomes the tooltip's placement.
		LabelPosition align=this.side;
		ChartTooltip2 tooltip=super.createTooltip(text);
		tooltip.setPlacement(align);
		return tooltip;
	}

	@Override protected String createTooltipText() {
		return "Remove "+this.port.getRemoveText();
	}
}
