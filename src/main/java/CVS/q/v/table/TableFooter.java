/*
 * Paints a one-row footer band under the table, using the footer font and colours. updateLayout
 * sizes the band from the footer font's ascent and the insets number, and paintComponent draws a
 * single string in it, aligned by the table-values section. Like the header and body, it listens
 * to TableModel2: each change passes the model's row count to setWidth2 and repaints. dispose
 * detaches the listener and clears its references, so later layout and painting return early.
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

class TableFooter extends DisposablePanel implements TableListener {

    private LookSettings style;
    private TableModel2 model;
    /**
     * Footer font ascent minus 4, used to place the text baseline.
     */
    private int base;
    /**
     * Footer height, base + 12 + twice the insets; for example, base 9 and insets 2 give 25.
     */
    private int height;

    /**
     * creates a new table footer from the given settings
     */
    public TableFooter(TableModel2 model, LookSettings style){
        this.model = model;
        this.style = style;

        setBackground(style.getColor(ColorKey.FOOTER_BACKGROUND));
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
     * applies new settings to this table footer
     */
    public void updateLayout(){
        LookSettings style = this.style;
        if(style == null){
            return;
        }

        Font font = style.getFont(FontKey.TABLE_FOOTER);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        base = fontMetrics.getAscent()-4;
        height = base+12+style.getNumber(NumberKey.INSETS)*2;
        // Unlike the body, the height does not depend on any row count: the footer is always one
        // row tall.
        setHeight2(height);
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
        // The saved hints are restored after drawing so the Graphics is handed back unchanged.
        Map oldHints = rhc.getHints(g2d);
        Map newHints = rhc.getDesktopHints();
        rhc.setHints(g2d, newHints);

        int x = 0;
        int y = 0;
        int width = getWidth();
        int rowHeight = height;
        int base = this.base;

        drawText(g2d, "", x, y, width, rowHeight, base, style.getColor(ColorKey.FOOTER_FOREGROUND),
            style.getFont(FontKey.TABLE_FOOTER), style.getAlignment(TableSection.TABLE_VALUES));

        rhc.setHints(g2d, oldHints);
    }

    private void drawText(Graphics g, String text, int x, int y, int width, int rowHeight, int base, Color color,
                          Font font, Alignment align) {
        g.setFont(font);
        int tx = x;
        // Centres the baseline vertically; for example, (25 + 9)/2 = 17 pixels below the top.
        int ty = y+(rowHeight+base)/2;
        switch(align){
            case LEFT:{
                // Left alignment here adds no insets padding, unlike the body and header.
                tx = x;
                break;
            }

            case CENTERED:{
                FontMetrics fm = g.getFontMetrics();
                int textWidth = fm.stringWidth(text);
                int w = width-textWidth;
                // The spare width is split evenly, and integer division drops any odd pixel.
                tx = x+w/2;
                break;
            }

            case RIGHT:{
                tx = x+width;
                break;
            }
        }
        g.setColor(color);
        g.drawString(text, tx, ty);
    }

    private void attachModel(){
        TableModel2 model = this.model;
        if(model != null){
            // Registered with TableModel2 here; dispose removes it again through detachModel.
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
     * applies the given style data to this table
     */
    public void applyStyle(LookSettings style){
        setBackground(style.getColor(ColorKey.FOOTER_BACKGROUND));
        setWidth2(model.getRowCount());
        // The height is recomputed from the stored style after the background and width are reset.
        updateLayout();
    }

}
