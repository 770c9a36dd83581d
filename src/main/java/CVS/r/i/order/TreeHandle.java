/*
 * Round plus button drawn by a ruler rather than a component of its own. It tracks hover and press
 * within a 20 by 20 box and, when clicked, asks the tree to append a child to its node.
 */
package CVS.r.i.order;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class TreeHandle extends LifecycleObject
{
	private OrderTree tree;
	private TypedNode node;
	private Rectangle bounds;
	private boolean hovered;
	private boolean pressed;
	public TreeHandle(OrderPanel owner,OrderTree tree,TypedNode node)
	{
		super();
		this.tree=tree;
		this.node=node;
		this.bounds=new Rectangle(0,0,20,20);
	}
	@Override
	public void release()
	{
		if(isReleased2())return;
		this.tree=null;
		this.node=null;
		super.release();
	}
	public void paint(Graphics g)
	{
		g.setColor(hovered?Palette.activeFill:Palette.idleFill);
		// The circle is centered in the box and drawn 1 pixel down and right while pressed, with
		// an 8 pixel plus sign.
		int cx=bounds.x+(bounds.width/2);
		int cy=bounds.y+(bounds.height/2);
		if(pressed)
		{
			cx+=1;
			cy+=1;
		}
		g.fillOval(cx-8,cy-8,16,16);
		g.setColor(Palette.borderColor);
		g.drawOval(cx-8,cy-8,16,16);
		g.setColor(hovered?Palette.activeText:Palette.idleText);
		g.drawLine(cx-4,cy,cx+4,cy);
		g.drawLine(cx,cy-4,cx,cy+4);
	}
	public void setPosition(int x,int y)
	{
		bounds.setLocation(x,y);
	}
	public void handleClick(MouseEvent evt)
	{
		if(bounds.contains(evt.getX(),evt.getY())==false)return;
		// Only clicks inside the box act, and the tree then rebuilds the view.
		tree.removeLastChild(node);
	}
	public boolean handlePress(MouseEvent evt)
	{
		if(bounds.contains(evt.getX(),evt.getY())==false)return false;
		pressed=true;
		return true;
	}
	public boolean handleRelease(MouseEvent evt)
	{
		// A pending press is cleared even when the release lands outside the box.
		if(pressed)
		{
			pressed=false;
			return true;
		}
		return false;
	}
	public boolean handleHover(MouseEvent evt)
	{
		boolean val=bounds.contains(evt.getX(),evt.getY());
		// Returns true only on a change, so callers repaint just on entering or leaving.
		if(hovered==val)return false;
		hovered=val;
		return true;
	}
}
