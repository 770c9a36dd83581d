/*
 * Paints the title of the table's single column and lets callers read and change that column's
 * width through TableModel2. updateLayout derives a baseline offset, a padding of insets plus 5
 * and a row height from the title font, and makes the panel two rows tall. paintComponent draws
 * the label of column 0 in the first row. setWidth writes a new max into the model's Quantity via
 * setData, which notifies each listener; this header's onChanged then passes that max, read back
 * as getRowCount, to setWidth2 and repaints.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.look.settings2.Alignment;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;
import CVS.look.settings2.TableSection;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class TableHeader extends DisposablePanel implements TableListener {

    private LookSettings style;
    private TableModel2 model;
    private int base;
    /**
     * Horizontal and vertical inset: the insets number plus 5 pixels.
     */
    private int padding;
    /**
     * Height of one title row; the panel is twice this tall.
     */
    private int height;

    /**
     * creates a new table header from the given settings
     */
    public TableHeader(TableModel2 model, LookSettings style){
        this.model = model;
        this.style = style;

        setBackground(style.getColor(ColorKey.HEADER_BACKGROUND));
        setWidth2(model.getRowCount());
        updateLayout();
        attachModel();
    }

    @Override
    public void dispose() {
        if(canClose()){
            return;
        }
        detachModel();

        model = null;
        style = null;

        super.dispose();
    }

    /**
     * applies new settings to this table header
     */
    public void updateLayout(){
        LookSettings style = this.style;
        if(style == null){
            return;
        }

        Font font = style.getFont(FontKey.TABLE_TITLE);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        base = fontMetrics.getAscent()-4;
        padding = style.getNumber(NumberKey.INSETS)+5;
        // Example: ascent 15 and insets 3 give base 11, padding 8 and height 11+12+16 = 39, so the
        // panel is 78 pixels tall.
        height = base+12+padding*2;
        setHeight2(2*height);
        revalidate();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);

        LookSettings style = this.style;
        if(style == null){
            return;
        }

        TableModel2 model = this.model;
        if(model == null){
            return;
        }

        Graphics2D g2d = (Graphics2D)g;
        RenderingHintsCache rhc = RenderingHintsCache.getInstance();
        Map oldHints = rhc.getHints(g2d);
        Map newHints = rhc.getDesktopHints();
        rhc.setHints(g2d, newHints);

        int x = 0;
        int y = 0;
        int width = getWidth();
        int rowHeight = height;
        int base = this.base;
        int padding = this.padding;

        // Only column 0 has a label: getLabel returns the Quantity's name for index 0 and "" for
        // any other index.
        String label = model.getLabel(0);
        Color color = style.getColor(ColorKey.HEADER_FOREGROUND);
        Font font = style.getFont(FontKey.TABLE_TITLE);
        Alignment align = style.getAlignment(TableSection.TABLE_HEADER);
        drawText(g2d, label, x, y, width, rowHeight, base, padding, color, font, align);

        // Put back the hints saved before drawing.
        rhc.setHints(g2d, oldHints);
    }

    private void drawText(Graphics g, String label, int x, int y, int width, int rowHeight, int base, int padding,
                          Color color, Font font, Alignment align) {
        g.setFont(font);
        int tx = x;
        // The baseline is centred in the first row only; for example, (39 + 11)/2 = 25.
        int ty = y+(rowHeight+base)/2;
        switch(align){
            case LEFT:{
                tx = x+padding;
                break;
            }

            case CENTERED:{
                FontMetrics fm = g.getFontMetrics();
                int textWidth = fm.stringWidth(label);
                int w = width-textWidth;
                tx = x+w/2;
                break;
            }

            case RIGHT:{
                FontMetrics fm = g.getFontMetrics();
                int textWidth = fm.stringWidth(label);
                // The text ends padding pixels from the right edge; for example, width 150,
                // padding 8 and text width 60 give tx = 82.
                tx = x+width-padding-textWidth;
                break;
            }
        }
        g.setColor(color);
        g.drawString(label, tx, ty);
    }

    /**
     * gets the width for the column labelled by this table header, or 0 if no model is available
     */
    public int getColumnWidth() {
        int width = 0;
        TableModel2 model = this.model;
        if(model != null) {
            // Column 0's width is the Quantity's value, not its max.
            width = model.getColumnWidth(0);
        }
        return width;
    }

    /**
     * stores the given width in the model's data if it differs from the current width of this header
     */
    public void setWidth(int width) {
        // Compares against the panel's current pixel width; when they are equal nothing is stored
        // and no listener fires.
        if(getWidth() != width){
            TableModel2 model = this.model;
            if(model != null) {
                Quantity data = model.getData();
                // setData stores the Quantity returned by withMax, not the earlier reference.
                data = data.withMax(width);
                // setData notifies every attached listener, such as this header, the footer, the
                // body and TablePanel2. Each of them then passes getRowCount, now this max, to
                // setWidth2.
                model.setData(data);
            }
        }
    }

    private void attachModel(){
        TableModel2 model = this.model;
        if(model != null){
            model.addListener(this);
        }
    }

    private void detachModel(){
        TableModel2 model = this.model;
        if(model != null){
            model.removeListener(this);
        }
    }

    @Override
    public void onChanged() {
        TableModel2 model = this.model;
        if(model != null) {
            setWidth2(model.getRowCount());
            revalidate();
            repaint();
        }
    }

    /**
     * applies the given style data to the given title panel
     */
    public void applyStyle(LookSettings style){
        setBackground(style.getColor(ColorKey.HEADER_BACKGROUND));
        setWidth2(model.getRowCount());
        updateLayout();
    }

}
