/*
 * Horizontal strip that centers a type selector between two glues and paints a connector rule
 * across the recorded tick positions, with an arrow at each tick. When the tree was unlocked at
 * construction, it also paints a round plus handle past the last tick and forwards mouse input to
 * it.
 */
package CVS.r.i.order;

import CVS.collections.IntList;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

class HandleRuler extends IndexedSlot implements MouseListener,MouseMotionListener
{
	private IntList ticks=new IntList(2);
	private TreeHandle handle;
	private boolean locked;
	public HandleRuler(OrderPanel owner,OrderTree tree,TypedNode node,TypeSelector selector)
	{
		super(owner);
		this.handle=new TreeHandle(owner,tree,node);
		// The lock state is read only once, here, and painting and mouse handling use this copy.
		this.locked=tree.isLocked();
		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		this.add(Box.createHorizontalGlue());
		this.add(selector);
		this.add(Box.createHorizontalGlue());
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}
	@Override
	public void dispose()
	{
		if(this.canClose())return;
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
		handle.release();
		ticks.close();
		super.dispose();
	}
	public void addTick(int x)
	{
		ticks.add(x);
	}
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(Palette.borderColor);
		int start=ticks.first();
		int end=ticks.last();
		// Example: a height of 30 gives midY 15, so ticks at 20 and 100 draw the rule from x 20 to
		// x 100 at y 15.
		int midY=this.getHeight()>>1;
		g.drawLine(start,midY,end,midY);
		for(int i=0;i<ticks.size();++i)
		{
			int tick=ticks.get(i);
			// Each tick is a 7 pixel stem with rows 7, 5 and 3 pixels wide below it, which form a
			// downward arrowhead.
			g.drawLine(tick,midY,tick,midY+7);
			g.drawLine(tick-3,midY+4,tick+3,midY+4);
			g.drawLine(tick-2,midY+5,tick+2,midY+5);
			g.drawLine(tick-1,midY+6,tick+1,midY+6);
		}
		if(locked==false)
		{
			// The 20 pixel handle box starts 10 right of the last tick and 10 above the middle, so
			// end 100 and midY 15 center its circle at (120,15).
			handle.setPosition(end+10,midY-10);
			handle.paint(g);
		}
	}
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		if(locked)return;
		handle.handleClick(evt);
	}
	@Override
	public void mousePressed(MouseEvent evt)
	{
		if(locked)return;
		if(handle.handlePress(evt))this.repaint();
	}
	@Override
	public void mouseReleased(MouseEvent evt)
	{
		if(locked)return;
		if(handle.handleRelease(evt))this.repaint();
	}
	@Override
	public void mouseEntered(MouseEvent evt)
	{
		
	}
	@Override
	public void mouseExited(MouseEvent evt)
	{
		
	}

	@Override
	public void mouseDragged(MouseEvent evt)
	{
		
	}
	@Override
	public void mouseMoved(MouseEvent evt)
	{
		if(locked)return;
		if(handle.handleHover(evt)) this.repaint();
	}
}
