package CVS.r.i.order;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.r.order.MultiLegOrder;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Box for one leaf order of the tree; a click selects it through the panel.
 */
class NodeItem extends SizedSlot implements MouseListener
{
	private final OrderPanel owner;
	private TypedNode node;
	private String text;
	private boolean selected;
	private boolean hovered;
	public NodeItem(OrderPanel owner,TypedNode node,String text)
	{
		super(owner);
		this.owner=owner;
		this.node=node;
		this.text=text;
		MultiLegOrder order=node.getValue();
		if(order!=null)this.setToolTipText(order.toString());
		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		FontMetrics metrics=this.getFontMetrics(font);
		this.setFont(font);
		// Same floors as the type selector boxes, so both rows line up.
		this.moveBy(Math.max(metrics.stringWidth(text)+20,80),Math.max(metrics.getHeight()+10,25));
		this.addMouseListener(this);
	}
	@Override
	public void dispose()
	{
		if(this.canClose())return;
		this.removeMouseListener(this);
		node=null;
		super.dispose();
	}
	public TypedNode getNode()
	{
		return node;
	}
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		if(this.selected==selected)return;
		this.selected=selected;
		this.repaint();
	}
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int width=this.getWidth();
		int height=this.getHeight();
		g.setColor((hovered||selected)?Palette.activeFill:Palette.idleFill);
		g.fillRect(0,0,width-1,height-1);
		g.setColor(selected?Palette.accentColor:Palette.borderColor);
		g.drawRect(0,0,width-1,height-1);
		if(selected)g.drawRect(1,1,width-3,height-3);
		g.setColor((hovered||selected)?Palette.activeText:Palette.idleText);
		FontMetrics metrics=g.getFontMetrics();
		g.drawString(text,(width-metrics.stringWidth(text))/2,(height+metrics.getAscent())/2);
	}
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		if(node==null)return;
		owner.selectNode(this,true);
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
		this.hovered=true;
		this.repaint();
	}
	@Override
	public void mouseExited(MouseEvent evt)
	{
		this.hovered=false;
		this.repaint();
	}
}
