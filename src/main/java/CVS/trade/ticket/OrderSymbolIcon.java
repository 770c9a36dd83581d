/*
 * Draws a filled diamond in a given color, centered in a transparent panel, and acts as a
 * clickable button. The OrderSymbolMouseListener registered in the constructor calls fireAction on
 * each click, and fireAction sends the icon's action command string to every registered
 * StringActionListener. destroy releases the listener list and unregisters the mouse listener.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

class OrderSymbolIcon extends ComponentPanel {

    private Color color;
    private String actionCommand;
    private OrderSymbolMouseListener mouseListener;

    private ObjectList actionListeners;

    public OrderSymbolIcon(String actionCommand, Color color) {
        super();

        this.actionCommand = actionCommand;
        this.color = color;

        mouseListener = new OrderSymbolMouseListener(this);
        addMouseListener(mouseListener);

        actionListeners = new ObjectList(1);

        setOpaque(false);
        moveBy(16, 16);
    }

    // *** cleaning
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        actionListeners.release();
        removeMouseListener(mouseListener);

        super.destroy();
    }

    @Override
    // *** drawing
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        try {
            // Center of the component: for a 32 by 32 panel this is (16, 16), so the diamond spans
            // 8 to 24 on each axis.
            int x = getWidth() >> 1;
            int y = getHeight() >> 1;
            
            drawSymbol(g, x, y, color);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TT - paint order symbol");
        }
    }

    // *** drawing order symbol
    private void drawSymbol(Graphics g, int x, int y, Color color) {
        // Distance from the center to each corner, so the diamond is 16 pixels across.
        final int size = 8;

        // draw diamond
        GeneralPath symbol = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        symbol.moveTo(x, y - size);
        symbol.lineTo(x + size, y);
        symbol.lineTo(x, y + size);
        symbol.lineTo(x - size, y);
        symbol.lineTo(x, y - size);
        symbol.closePath();

        // fill the diamond
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(color);
        g2.setStroke(stroke);
        g2.fill(symbol);
    }

    // * action listener management
    public void addActionListener(StringActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(StringActionListener listener) {
        actionListeners.removeIdentity(listener);
    }

    final void fireAction() {
        try {
            // Listeners are called in the order they were added. The catch is outside the loop, so
            // when one listener throws, the error is reported and the listeners after it are not
            // called.
            for (int i = 0; i < actionListeners.size(); i++) {
                StringActionListener listener = (StringActionListener)actionListeners.get(i);
                listener.actionPerformed(actionCommand);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TT - order symbol - notify listeners");
        }
    }
}
