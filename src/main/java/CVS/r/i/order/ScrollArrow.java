package CVS.r.i.order;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Arrow at one end of a ScrollArrowsPanel. A click scrolls the view one step towards its side;
 * it is filled while hovered.
 */
class ScrollArrow extends ComponentPanel implements MouseListener {
	final ScrollArrowsPanel owner;
	private final Side side;
	private boolean hovered;

	public ScrollArrow(ScrollArrowsPanel owner,Side side){
		this.owner = owner;
		this.side = side;
		moveBy(14,14);
		addMouseListener(this);
	}
	@Override
	public void dispose(){
		if(canClose()) return;
		removeMouseListener(this);
		super.dispose();
	}
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth();
		int h = getHeight();
		if(hovered){
			g.setColor(Palette.activeFill);
			g.fillRect(0,0,w-1,h-1);
			g.setColor(Palette.borderColor);
			g.drawRect(0,0,w-1,h-1);
		}
		// A triangle of half the width, centred, pointing to this arrow's side.
		int size = Math.max(Math.min(w,h)/2,4);
		int cx = w/2;
		int cy = h/2;
		int tip = side==Side.LEFT ? cx-size/2 : cx+size/2;
		int base = side==Side.LEFT ? cx+size/2 : cx-size/2;
		g.setColor(hovered ? Palette.activeText : Palette.idleText);
		g.fillPolygon(new int[]{tip,base,base},new int[]{cy,cy-size/2,cy+size/2},3);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		owner.scrollBy(side);
	}
	@Override
	public void mousePressed(MouseEvent mouseEvent) {}
	@Override
	public void mouseReleased(MouseEvent mouseEvent) {}
	@Override
	public void mouseEntered(MouseEvent mouseEvent) {
		hovered = true;
		repaint();
	}
	@Override
	public void mouseExited(MouseEvent mouseEvent) {
		hovered = false;
		repaint();
	}
}
