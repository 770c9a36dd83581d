/*
 * Paints the risk matrix body: a grid of cell texts from RiskMatrixModel, with column widths from
 * GridModel and a row height derived from the table font. It sets its own size through setWidth2
 * and setHeight2, listens to the GridModel for changes, and redraws every cell in paintComponent.
 * Cell colour follows each value's sign and text placement follows the theme's alignment. destroy
 * unregisters from the grid and drops model and theme, after which painting and row sizing return
 * early.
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
import CVS.pricing.columns.PositionType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class TablePanel extends DisposablePanel implements GridListener
{
    private RiskMatrixModel model;
    private LookSettings theme;
    /**
     * ascent and rowHeight come from updateRowHeight; paintComponent reads them, so it must run
     * again after a font or inset change.
     */
    private int ascent;
    private int rowHeight;

    public TablePanel(RiskMatrixModel model, LookSettings theme)
    {
        this.model = model;
        this.theme = theme;

        setBackground( theme.getColor(ColorKey.TABLE_BACKGROUND) );

        setWidth2( computeTotalWidth() );

        updateRowHeight();

        registerListener();
    }

    // ----------------------------------------------------------------

    public void destroy()
    {
        // Returns without teardown when canClose() is true; otherwise unregisters first, while
        // model is still set, since unregisterListener reads it.
        if ( canClose() )
            return;

        unregisterListener();

                   model = null;
                   theme = null;

        super.destroy();
    }

    // ----------------------------------------------------------------

    public void updateRowHeight()
    {
        RiskMatrixModel model = this.model; if ( model == null ) return;
        LookSettings   theme  = this.theme; if ( theme == null ) return;

        // Example: font ascent 14 and INSETS 2 give ascent 10 and rowHeight 10 + 12 + 4 = 26, so
        // 20 rows make the panel 520 high.
        this.ascent = FallbackFont.getMetrics( theme.getFont(FontKey.TABLE_VALUES) ).getAscent() - 4;
        this.rowHeight = ascent + 12 + (theme.getNumber(NumberKey.INSETS) * 2);

        setHeight2( model.getRowCount() * rowHeight);
        revalidate();
        repaint();
    }

    // ----------------------------------------------------------------

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // After destroy, model and theme are null and nothing is painted.
        RiskMatrixModel model = this.model; if ( model == null ) return;
        LookSettings   theme  = this.theme; if ( theme == null ) return;

        GridModel    grid = model.getPositions();
        if ( grid == null ) return;

        Graphics2D graphics = (Graphics2D)g;

        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        // The current hints are saved, desktop hints applied for the table, and the saved hints
        // restored at the end.
        Map           oldHints = hintsCache.getHints(graphics);

        hintsCache.setHints(graphics, hintsCache.getDesktopHints());

        // ----------------------------------------------------------------

        int       x = 0;
        int       y = 0;
        int rowStep = rowHeight;
        int ascent0 = ascent;

        // Rows go top to bottom and cells left to right; x advances by each column's width and y
        // by the row height.
        for (int row=0; row<model.getRowCount(); row++)
        {
            x = 0;

            for (int col=0; col<model.getColumnCount(); col++)
            {
                String     text = model.getCellText(row, col);
                ValueSign  sign = model.getCellSign(row, col);
                int         dx0 = grid.getColumnWidth(col);

                drawCell(g, text, x, y, dx0, rowStep, ascent0, sign, theme);
                x += dx0;
            }

            y += rowStep;
        }

        // Draws a two-pixel separator at each multiple of the grid's total width, one per
        // PositionType constant; with total width 300 and two constants, lines fall at 299/300 and
        // 599/600.
        g.setColor( theme.getColor(ColorKey.TABLE_GRID) );

        // vertical separators between the position kind blocks start at the left edge
        x = 0;

        int i=0;
        int dx = PositionType.values().length;

        for(; i<dx; i++)
        {
            x += grid.getTotalWidth();
            g.drawLine(x-1, 0, x-1, getHeight());
            g.drawLine(x  , 0, x  , getHeight());
        }

        hintsCache.setHints(graphics, oldHints);
    }

    // ----------------------------------------------------------------

    private void drawCell(Graphics g, String text, int x, int y, int dx, int dy, int ascent, ValueSign sign, LookSettings theme)
    {
        Color gridColor  = theme.getColor(ColorKey.TABLE_GRID);
        Color normal     = theme.getColor(ColorKey.TABLE_FOREGROUND);
        Color fontColor  = normal;
              Font font  = theme.getFont(FontKey.TABLE_VALUES);
         Alignment align = theme.getAlignment(TableSection.TABLE_VALUES);
               // Inset is INSETS plus 5, the same INSETS that pads the row height.
               int inset = theme.getNumber(NumberKey.INSETS) + 5;

        // POSITIVE and NEGATIVE values get their own colours; any other sign keeps
        // TABLE_FOREGROUND.
        if (sign == ValueSign.POSITIVE)
            fontColor = theme.getColor(ColorKey.TABLE_POSITIVE);
        else
        if (sign == ValueSign.NEGATIVE)
            fontColor = theme.getColor(ColorKey.TABLE_NEGATIVE);

        g.setColor(gridColor);

        // The cell's bottom line is drawn before the null check, so empty cells still show the
        // grid.
        g.drawLine(x, y+dy-1, x+dx-1, y+dy-1);

        if (text == null)
            return;

        g.setFont(font);

        int textX = x;
        // Centres the baseline: dy 26 and ascent 10 put it at y + 18.
        int textY = y + ((dy + ascent)/2);

        // RIGHT with dx 80, inset 7 and text width 30 gives textX = x + 43; CENTERED gives x + 25;
        // any other alignment keeps textX = x.
        switch(align)
        {
            case LEFT:
                textX = x + inset;
                break;

            case RIGHT:
                int textWidth = g.getFontMetrics().stringWidth(text);
                int width2    = dx - inset - textWidth;
                textX = x + width2;
                break;

            case CENTERED:
                textWidth = g.getFontMetrics().stringWidth(text);
                textX = x + (dx - textWidth) / 2;
                break;
        }

        g.setColor(fontColor);
        g.drawString(text, textX, textY);
    }

    // ----------------------------------------------------------------

    private int computeTotalWidth()
    {
        // Width is kind count times total width, e.g. 3 × 300 = 900, and 0 with no model.
        int width = 0;

        RiskMatrixModel model = this.model;
        if ( model != null )
        {
            GridModel grid = model.getPositions();

            int rowCount        = grid.getKindCount();
            int positionWidth   = grid.getTotalWidth();
                width = rowCount*positionWidth;
        }

        return width;
    }

    // ----------------------------------------------------------------

    private void registerListener()
    {
        RiskMatrixModel model = this.model;
        if ( model != null )
        {
            GridModel   grid = model.getPositions();
            grid.addListener(this);
        }
    }

    // ----------------------------------------------------------------

    private void unregisterListener()
    {
        RiskMatrixModel model = this.model;
        if ( model != null )
        {
            GridModel   grid = model.getPositions();
            grid.removeListener(this);
        }
    }

    // ----------------------------------------------------------------

    public void onDataChanged()
    {
        RiskMatrixModel model = this.model;
        if ( model != null )
        {
            GridModel  grid = model.getPositions();
            // On a grid change the width comes from grid.getSize(), not from computeTotalWidth.
            setWidth2( grid.getSize() );

            revalidate();
            repaint();
        }
    }

    // ----------------------------------------------------------------

    public void applyStyle(LookSettings theme)
    {
        // Only the background reads the passed theme; row height still uses the theme held since
        // construction.
        setBackground( theme.getColor(ColorKey.TABLE_BACKGROUND) );
        setWidth2( computeTotalWidth() );
        updateRowHeight();
    }
}
