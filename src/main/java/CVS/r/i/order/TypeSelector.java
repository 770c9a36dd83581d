/*
 * Button showing the current order type of one tree node. When the tree is unlocked, clicking it
 * toggles a type menu below it. Choosing a different type updates the label and tooltip and asks
 * the tree to wrap the node with the new type, which rebuilds the whole view.
 */
package CVS.r.i.order;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class TypeSelector extends SizedSlot implements MouseListener
{
	private OrderTree tree;
	private TypedNode node;
	private OrderType type;
	private boolean hovered;
	private OrderTypeNames labels;
	private TypeMenu menu;
	
	public TypeSelector(OrderPanel owner,OrderTree tree,TypedNode node)
	{
		super(owner);
		this.tree=tree;
		this.node=node;
		this.type=node.getType();
		this.labels=new OrderTypeNames(this);
		this.setToolTipText(labels.getTooltip(type));
		
		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		FontMetrics metrics=this.getFontMetrics(font);
		this.setFont(font);
		
		// Example: if "OCO" measures 24 pixels, the width is max(48, 80) = 80, and a 15 pixel font
		// height gives max(25, 25) = 25.
		int width=Math.max(metrics.stringWidth("OCO")*2,80);
		int height=Math.max(metrics.getHeight()+10,25);
		this.moveBy(width,height);
		this.addMouseListener(this);
	}
	@Override
	public void dispose()
	{
		if(this.canClose())return;
		
		if(menu!=null)
		{
			menu.dispose();
			menu=null;
		}
		
		this.removeMouseListener(this);
		tree=null;
		node=null;
		super.dispose();
	}
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int width=this.getWidth();
		int height=this.getHeight();
		
		// After dispose the tree is null, and the button then paints as locked.
		boolean locked=(tree==null)?true:tree.isLocked();
		// A 15 pixel arrow area on the right is used only when unlocked, and locked buttons get
		// the full width for text.
		int aw=15;
		if(locked)
		{
			aw=0;
			g.setColor(hovered?Palette.activeFill:Palette.idleFill);
			g.fillRect(0,0,width-1,height-1);
			g.setColor(Palette.borderColor);
			g.drawRect(0,0,width-1,height-1);
		}
		else
		{
			int bx=width-aw;
			g.setColor(hovered?Palette.activeFill:Palette.idleFill);
			g.fillRect(0,0,bx,height-1);
			g.setColor(Palette.borderColor);
			g.drawRect(0,0,width-1,height-1);
			g.drawLine(bx,0,bx,height-1);
			
			if(hovered)g.setColor(Palette.activeFill);
			// With a width of 80, the divider is at 65 and the arrow column at 72. The arrow is
			// drawn in the border color unless hovered.
			int ax=width-(aw/2)-1;
			int ay=height/2;
			g.drawLine(ax,ay-2,ax,ay+2);
			g.drawLine(ax-4,ay-2,ax+4,ay-2);
			g.drawLine(ax-3,ay-1,ax+3,ay-1);
			g.drawLine(ax-2,ay,ax+2,ay);
			g.drawLine(ax-1,ay+1,ax+1,ay+1);
		}
		
		g.setColor(hovered?Palette.activeText:Palette.idleText);
		String typeName=labels.getDisplayName(type);
		FontMetrics metrics=g.getFontMetrics();
		int textWidth=metrics.stringWidth(typeName);
		int ty=(height+metrics.getAscent())/2;
		// The text is centered in the width left of the arrow area, and the baseline at (height +
		// ascent) / 2 centers it vertically.
		int tx=(width-aw-textWidth)/2;
		g.drawString(typeName,tx,ty);
	}
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		if(tree.isLocked())return;
		if(menu!=null)
		{
			menu.dispose();
			menu=null;
		}
		else
		{
			// The menu opens at the button's screen position, shifted down by its height.
			Point pt=this.getLocationOnScreen();
			menu=new TypeMenu(this,labels);
			menu.showAtXY(this,pt.x,pt.y+this.getHeight());
		}
	}
	@Override
	public void mousePressed(MouseEvent evt)
	{
		
	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
		
	}

	@Override
	public void mouseEntered(MouseEvent evt)
	{
		if(tree.isLocked())return;
		this.hovered=true;
		this.repaint();
	}

	@Override
	public void mouseExited(MouseEvent evt)
	{
		if(tree.isLocked())return;
		this.hovered=false;
		this.repaint();
	}
	public void setType(OrderType type)
	{
		// The menu is closed even when the type is unchanged.
		if(menu!=null)
		{
			menu.dispose();
			menu=null;
		}
		if(this.type==type)return;
		this.type=type;
		this.setToolTipText(labels.getTooltip(type));
		this.repaint();
		
		// This call runs last because wrapping rebuilds the view, which replaces this node.
		tree.wrapNode(node,type);
	}
}
