/*
 * Popup list that paints one 100-by-20 cell per FontStyle value inside a one-pixel frame,
 * highlighting the cell under the mouse. A StyleListMouseHandler given this popup is registered
 * for clicks and motion; highlight, clearHover and select update the hovered or chosen row, found
 * by dividing the pointer's y by the cell height. A pick differing from the current style is
 * stored and sent to the selection listener, and destroy removes the handler and drops the
 * listener.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class StyleListPopup extends PopupContent {
    private StyleSelectionListener listener;
    private int cellWidth;
    private int cellHeight;
    private FontStyle style;
    private FontStyle hoverStyle;
    private StyleListMouseHandler mouseHandler;

    
    public StyleListPopup(FontStyle style, StyleSelectionListener listener){
        this.style =style;
        this.listener= listener;
        this.cellWidth =100;
        this.cellHeight =20;
        
        
        FontStyle[] style2 = FontStyle.values();

        // One pixel of frame on each side: with two styles the popup is 102 by 42.
        int w = cellWidth + 2;
        int h = style2.length * cellHeight + 2;

        this.moveBy(w, h);

        
        // Labels are drawn in the default bold font.
        Font font = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_BOLD);
        this.setFont(font);


        mouseHandler = new StyleListMouseHandler(this);
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);
    }
    
    
    @Override
    public void destroy() {
         
        if(canClose()){
            return;
        }  
        
        if(mouseHandler!=null){
            this.removeMouseListener (mouseHandler);
            this. removeMouseMotionListener(mouseHandler);
            
            mouseHandler = null;
        }

     
        this.listener = null;

        super.destroy();
    }
    
   

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

       

        // Read once so every cell in this paint compares against the same hover value.
        FontStyle shoverStyle = this.hoverStyle;

        FontStyle[] styles2 = FontStyle.values();

        // Cells start one pixel in, inside the frame drawn last.
        int x = 1;
        int y = 1;
        for (int i = 0; i < styles2.length; i++) {

            String name = styleLabel(styles2[i]);

            if (styles2[i] == shoverStyle) {
                drawCell(g, name, x, y, cellWidth, cellHeight,true);
            } else {
                drawCell(g, name, x, y,cellWidth, cellHeight,false);
            }
            y += cellHeight;
        }

       

        // drawRect covers width + 1 by height + 1 pixels, so 101 by 41 here outlines the full 102
        // by 42 area for two styles.
        g.drawRect(0, 0, cellWidth + 2 - 1, cellHeight * styles2.length + 2 - 1);
    }

 
    private void drawCell(Graphics g, String label, int x, int y, int width, int height,boolean isHover) {
        Color bgColor =Color.WHITE;
        Color fColor = Color.BLACK;

        if(isHover){
            bgColor = ThemeColors.SELECTION_BG;
            fColor = ThemeColors.TEXT_COLOR;
        }

        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
       

        int fh = g.getFontMetrics().getAscent();
        // Centers the text baseline by ascent: a cell at y = 21, height 20, ascent 12 gives 21 +
        // (20 + 12) / 2 = 37.
        int yy = y + (height + fh) / 2;

        g.setColor(fColor);
        // Text starts 2 pixels in from the cell's left edge.
        g.drawString(label, x + 2, yy);
    }

    private String styleLabel(FontStyle style) {
        if (style == FontStyle.BOLD) {
            return "Bold";
        } else if (style == FontStyle.PLAIN) {
            return "Plain";
        } else {
            // Reached only for null, since both styles are handled above.
            return "-";
        }
    }
   

    private void updateHover(MouseEvent e) {
        FontStyle oldStyle = hoverStyle;
        hoverStyle = styleAt(e);

        // Repaints only when the hovered row changes, so motion within one cell causes no repaint.
        if (oldStyle != hoverStyle) {
            this.repaint();
        }
    }
    
      final void clearHover(MouseEvent e) {
        FontStyle oldStyle = hoverStyle;
        hoverStyle = null;
        // Repaints only if a row was highlighted before.
        if (oldStyle != hoverStyle) {
            this.repaint();
        }
    }

      
   final void highlight(MouseEvent e) {
         FontStyle oldStyle = hoverStyle;
        hoverStyle = styleAt(e);

        if (oldStyle != hoverStyle) {
            this.repaint();
        }
    }

    final void select(MouseEvent e) {
        FontStyle selected = styleAt(e);

        // A repeat click on the current style sends nothing to the listener.
        if (this.style != selected) {
            style = selected;
            if (listener != null) {
                listener.onStyleSelected(selected);
            }
        }

       
    }
    
    private FontStyle styleAt(MouseEvent e){
        Point p = e.getPoint();

        // Integer division picks the row: y = 25 gives 1 (BOLD), and y = 45 gives 2, past the two
        // styles, so null.
        int idx = p.y / cellHeight;
        FontStyle[] styles2 = FontStyle.values();

        if (idx < 0 || idx >= styles2.length) {
            return null;
        } else {
            return styles2[idx];
        }
    }

}
