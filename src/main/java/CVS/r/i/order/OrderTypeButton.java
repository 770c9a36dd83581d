/*
 * A bold, centred text button for one OrderType inside a TypeMenu. Its label and tooltip come from
 * OrderTypeNames. It listens to its own mouse events. Entering and exiting toggle hovered, which
 * paints a filled, bordered background behind the text. A click passes its orderType to the owner
 * of its menu.
 */
package CVS.r.i.order;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class OrderTypeButton extends ComponentPanel implements MouseListener {
	final TypeMenu owner;
	public OrderTypeButton(TypeMenu owner,OrderType type,OrderTypeNames names){
		this.owner = owner;
		this.orderType = type;
		text = names.getDisplayName(type);
        setToolTipText(names.getTooltip(type));
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        FontMetrics fm = getFontMetrics(f);
        setFont(f);
        // The width is at least twice the width of "OCO" in the bold font and never under 64. For
        // example, if "OCO" measures 20px, the width is max(40, 64) = 64. The height is at least
        // 25.
        moveBy(
        	Math.max(fm.stringWidth("OCO")*2,64),
        	Math.max(fm.getHeight(),25)
        );
        addMouseListener(this);
	}
	@Override
	public void dispose(){
		if(canClose()) return;
		// The listener is removed before super.dispose so that clicks after disposal no longer
		// reach the owner.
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
            g.setColor(Palette.activeText);
        }
        
        FontMetrics fm = g.getFontMetrics();
        int tw = fm.stringWidth(text);
        int asc = fm.getAscent();
        int x = (w - tw) / 2;
        // The text is centred horizontally, with its baseline half the ascent below the middle.
        // For example, with h=25 and ascent 12, y=(25+12)/2=18.
        int y = (h + asc) / 2;
        g.drawString(text, x, y);
    }
    private String text;
    private OrderType orderType;
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Delegates the selection to owner.owner, the field of the TypeMenu that holds its own
		// owner.
		owner.owner.setType(orderType);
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
    private boolean hovered;
    @Override
    public void mouseExited(MouseEvent mouseEvent) {
        hovered =false;
        repaint();
    }

}
