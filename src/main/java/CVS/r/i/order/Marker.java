/*
 * Thin strip that can show a two pixel accent-colored vertical line at a chosen x, or hide it.
 */
package CVS.r.i.order;

import java.awt.Graphics;

class Marker extends SizedSlot
{
	private boolean visible;
	private int x;
	public Marker(OrderPanel owner,int width)
	{
		super(owner);
		this.moveBy(width,10);
	}
	public void showAt(int x)
	{
		this.x=x;
		this.visible=true;
		this.repaint();
	}
	public void hideMarker()
	{
		this.visible=false;
		this.repaint();
	}
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(visible==false)return;
		g.setColor(Palette.accentColor);
		// The line covers columns x-1 and x over the full height of the strip.
		g.drawLine(x-1,0,x-1,this.getHeight()-1);
		g.drawLine(x,0,x,this.getHeight()-1);
	}
}
