/*
 * Paints the row labels of a RowModel as fixed-height rows stacked from the top, with a grid line
 * on each row's bottom and right edges. updateLayout derives the baseline offset and row height
 * from the table-values font and the insets number, and sets the panel height to row count times
 * row height. The panel listens to the TableModel2 behind the RowModel: each change passes that
 * model's row count to setWidth2 and repaints. dispose detaches the listener and drops the model
 * and style, after which layout and painting return early.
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

class TableBody extends DisposablePanel implements TableListener {

    private RowModel model;
    private LookSettings style;
    /**
     * Baseline offset, the font ascent minus 4, used when centring text vertically in a row.
     */
    private int base;
    /**
     * Pixel height of every row; for example, ascent 16 and insets 3 give a base of 12 and a row
     * height of 12+12+6 = 30.
     */
    private int rowHeight;

    /**
     * creates a new table body from the given model
     */
    public TableBody(RowModel model, LookSettings style){
        this.model = model;
        this.style = style;

        setBackground(style.getColor(ColorKey.TABLE_BACKGROUND));
        // TableModel2.getRowCount returns the column data's max value, and that value is what is
        // passed here as the width.
        setWidth2(model.getModel().getRowCount());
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
     * recomputes the row height and the total height from the current settings
     */
    public void updateLayout(){
        RowModel model = this.model;
        if(model == null){
            return;
        }

        LookSettings style = this.style;
        if(style == null){
            return;
        }

        Font font = style.getFont(FontKey.TABLE_VALUES);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        base = fontMetrics.getAscent()-4;
        // Example: ascent 14 and insets 2 give base 10 and rowHeight 10+12+4 = 26, so 5 rows make
        // the panel 130 pixels tall.
        rowHeight = base+12+style.getNumber(NumberKey.INSETS)*2;
        setHeight2(model.getRowCount()*rowHeight);
        revalidate();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);

        RowModel model = this.model;
        if(model == null){
            return;
        }

        LookSettings style = this.style;
        if(style == null){
            return;
        }

        Graphics2D g2d = (Graphics2D)g;
        RenderingHintsCache rhc = RenderingHintsCache.getInstance();
        // Save the current hints so they can be put back after drawing, leaving this Graphics as
        // it was for later painting.
        Map oldHints = rhc.getHints(g2d);
        Map newHints = rhc.getDesktopHints();
        rhc.setHints(g2d, newHints);

        int x = 0;
        int y = 0;
        int width = getWidth();
        // Copy the layout fields into locals so every row in this pass uses the same height and
        // baseline.
        int rowHeight = this.rowHeight;
        int base = this.base;
        // Rows are drawn from y = 0 downward, each one rowHeight below the previous.
        for(int i = 0; i < model.getRowCount(); i++){
            String rowText = model.getRowText(i);
            drawRow(g, rowText, x, y, width, rowHeight, base, style);
            y += rowHeight;
        }

        rhc.setHints(g2d, oldHints);
    }

    private void drawRow(Graphics g, String label, int x, int y, int width, int rowHeight, int base, LookSettings style) {
        Color borderColor = style.getColor(ColorKey.TABLE_GRID);
        Color labelColor = style.getColor(ColorKey.TABLE_FOREGROUND);
        Font font = style.getFont(FontKey.TABLE_VALUES);
        Alignment align = style.getAlignment(TableSection.TABLE_INSTRUMENT);
        int padding = style.getNumber(NumberKey.INSETS);

        g.setColor(borderColor);
        // Only the bottom and right edges are drawn. Each row's top edge is the previous row's
        // bottom line, and TablePanel2's line border frames the outside.
        g.drawLine(x, y+rowHeight-1, x+width-1, y+rowHeight-1);
        g.drawLine(x+width-1, y, x+width-1, y+rowHeight-1);

        g.setFont(font);
        int tx = x;
        // Centres the baseline vertically; with rowHeight 26 and base 10 the text baseline sits at
        // y + 18.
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
                // Half the spare width goes on the left; for example, width 150 and text width 90
                // put the text at x + 30.
                tx = x+w/2;
                break;
            }

            case RIGHT:{
                // Keeps the insets padding between the end of the text and the right edge.
                tx = x+width-padding-g.getFontMetrics().stringWidth(label);
                break;
            }
        }
        g.setColor(labelColor);
        g.drawString(label, tx, ty);
    }

    private void attachModel(){
        RowModel model = this.model;
        if(model != null){
            // Registers on the TableModel2 behind the RowModel, not on the RowModel itself.
            model.getModel().addListener(this);
        }
    }

    private void detachModel(){
        RowModel model = this.model;
        if(model != null){
            model.getModel().removeListener(this);
        }
    }

    @Override
    public void onChanged() {
        RowModel model = this.model;
        if(model != null) {
            // Only the width and the painting are refreshed here; row height and panel height
            // change only when updateLayout runs.
            setWidth2(model.getModel().getRowCount());
            revalidate();
            repaint();
        }
    }

    /**
     * applies the given style data to this table
     */
    public void applyStyle(LookSettings style){
        // The new style must be stored before updateLayout, which reads this field for the font
        // and insets.
        this.style = style;
        setBackground(style.getColor(ColorKey.TABLE_BACKGROUND));
        setWidth2(model.getModel().getRowCount());
        updateLayout();
    }

}
