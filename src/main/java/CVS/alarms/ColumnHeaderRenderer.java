/*
 * Renders the header of the fixed triggered-indicator column as a blank cell over a vertical
 * gradient. The text, foreground and background are taken from the header's focus colors from
 * UIManager when the cell is focused, and from the table header itself otherwise. The gradient and
 * fill rectangle are cached and reused between paints. Any failure while configuring or filling is
 * swallowed so the superclass painting still runs.
 */
package CVS.alarms;

import CVS.ComponentsV2.SortHeaderRenderer;
import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

class ColumnHeaderRenderer extends SortHeaderRenderer {
    final AlarmTableModel3 owner;
     private GradientPaint headerPaint = null;
    private Rectangle headerBounds = null;
    public ColumnHeaderRenderer(AlarmTableModel3 owner){
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        setHorizontalTextPosition(SwingConstants.LEADING);
        setHorizontalAlignment(SwingConstants.CENTER);
        // A bottom and right line only, separating this header from its neighbours.
        setBorder(BorderFactory.createMatteBorder(0,0,1,1, ThemeColors.BORDER_GRAY));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, 
    		Object value, 
    		boolean isSelected, boolean hasFocus, int row, int column) {
      try{
        if (table != null) {
          JTableHeader header = table.getTableHeader();
          if (header != null) {
        	  Color headerForeground = null,headerBackground = null;
            if (hasFocus) {
            	headerForeground = UIManager.getColor("TableHeader.focusCellForeground");
            	headerBackground = UIManager.getColor("TableHeader.focusCellBackground");
            }

            if (headerForeground == null) {
            	headerForeground = header.getForeground();
            }

            if (headerBackground == null) {
            	headerBackground = header.getBackground();
            }

            setForeground(headerForeground);
            setBackground(headerBackground);
            setFont(header.getFont());
          }

          setHorizontalTextPosition(SwingConstants.LEADING);
          setHorizontalAlignment(SwingConstants.CENTER);
        }
      }catch(Throwable t){}

      // The text is always cleared, so the header shows no title whatever value the table passes.
      setText("");
      return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        try {
            int width = getWidth();
            int height = getHeight();

            Graphics2D g2 = (Graphics2D)g;
            // The cached gradient is rebuilt only when its vertical span no longer equals the
            // current height, for example after the header is resized.
            if( headerPaint == null ||
                    Math.round( headerPaint.getPoint2().getY() -headerPaint.getPoint1().getY()) != getHeight() ) {
                headerPaint = new GradientPaint(0, 0, ThemeColors.LIGHT_GRAY_BG, 0, getHeight(), ThemeColors.HOVER_BG, false );
            }
            g2.setPaint(headerPaint);
            if( headerBounds == null ){
                headerBounds = new Rectangle(0,0,width, height);
            }else{
                headerBounds.setBounds(0,0,width, height);
            }
            g2.fill(headerBounds);
        }catch (Throwable th) {

        }
        // Called after the gradient fill and outside the try block, so the superclass draws on top
        // of the fill and still paints when the fill fails.
        super.paintComponent(g);
    }

}
