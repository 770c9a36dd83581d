/*
 * Draws a price series for one contract as a line chart scaled to the panel. setInstrument
 * releases the previous series and starts a ChartDataListener on the shared "DS-Chart" context,
 * and the loaded series arrives through setSeries, which drops the listener and repaints. Painting
 * uses the series and theme colors cached in fields, which refresh reloads. When the product type
 * is 19, the panel skips loading and draws nothing but its background.
 */
package CVS.contractview;

import CVS.AppVersion;
import CVS.collections.DoubleSlice;
import CVS.contract.Contract;
import CVS.util.ContextRegistry;
import CVS.util.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

class PriceChartPanel extends ModelHolderPanel {
    private boolean enabled = AppVersion.getProductType() != 19;
    private Contract instrument;
    private Color gridColor;
    private Color dataColor;
    private Font labelFont;
    private Color lineColor;
    private Stroke lineStroke;
    /**
     * Reused for every paint and reset before each drawing, so it holds only the current series.
     */
    private GeneralPath path;
    private PriceSeries series;
    private ChartDataListener seriesListener;
    private ChartClickListener mouseListener;

    public PriceChartPanel( final ViewContext model ) {
        super( model );
        final LookSettings theme = model.getTheme();
        setBackground( theme.getColor( ThemeColor.VIEW_BG ));
        this.gridColor  = theme.getColor( ThemeColor.TABLE_GRID );
        this.path       = new GeneralPath( GeneralPath.WIND_EVEN_ODD );
        this.lineColor  = theme.getColor( ThemeColor.TABLE_DATA );
        this.lineStroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL );
        this.dataColor  = theme.getColor( ThemeColor.TABLE_DATA );
        this.labelFont  = theme.getFont( ThemeFont.VIEW_LABELS );
        this.mouseListener = new ChartClickListener( this );
        addMouseListener( mouseListener );
    }

    @Override
    public void dispose() {
        // Teardown runs only when canClose returns false; otherwise the method returns without
        // releasing anything.
        if( canClose() )
            return;

        removeMouseListener( mouseListener );
        mouseListener = null;

        if( this.seriesListener != null ) {
            seriesListener.cancel();
            seriesListener = null;
        }

        if( this.series != null ) {
            series.release();
            series = null;
        }

        this.instrument = null;
        super.dispose();
    }

    public void setInstrument( Contract c ) {
        if( ! enabled )
            return;
        // A repeat call with the same or an equal contract keeps the loaded series; a null
        // contract is accepted and still starts a listener.
        if( this.instrument == c )
            return;

        if( this.instrument != null && c != null ) {
            if( this.instrument.equals( c ))
                return;
        }

        if( this.series != null ) {
            series.release();
            this.series = null;
        }

        this.instrument = c;
        // The old listener is cancelled before a new one is queued, so the panel holds at most one
        // listener.
        if( seriesListener != null )
            seriesListener.cancel();

        this.path.reset();
        this.seriesListener = new ChartDataListener( this, c );
        ContextRegistry.getOrCreateInstance().getContext("DS-Chart").execute(seriesListener);
    }

    void setSeries( PriceSeries series ) {
        // Clearing seriesListener here means a later setInstrument finds nothing to cancel for
        // this load.
        this.series = series;
        if( seriesListener != null ) {
            seriesListener.cancel();
            seriesListener = null;
        }
        repaint();
    }

    @Override
    protected void paintComponent( final Graphics g ) {
        super.paintComponent( g );
        if( ! enabled )
            return;

        final int width  = getWidth();
        final int height = getHeight();

        g.setFont( labelFont );
        g.setColor( dataColor );
        drawSeries( g, this.series );

        g.setColor( gridColor );
        g.drawLine( 0, height - 1, width - 1, height - 1 );
    }

    private void drawSeries( final Graphics g, final PriceSeries source ) {
        if( source == null )
            return;

        DoubleSlice series = source.getValues();
        if( series == null )
            return;

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        Stroke initialStroke = g2.getStroke();
        g2.setPaint( lineColor );
        g2.setStroke( lineStroke );

        path.reset();
        double min = source.getLowest();
        double range = ( source.getHighest() - min );

        // A NaN or zero range leaves the path empty, so a flat series draws no line.
        if( ! Double.isNaN( range ) && Double.compare( range, 0.0 ) != 0 ) {
            final int width = getWidth();
            final int height = getHeight();
            int step = 2;
            int maxStep = 10;
            int border = 2;
            int start = series.size() - width / step;

            // widen the horizontal step until the series fills the panel width
            for( ; step < maxStep && start < 0; step++, start = series.size() - width / step ) {}

            // For a 100-pixel panel and 40 values, step 2 gives start 40 - 50 = -10 and step 3
            // gives 40 - 33 = 7, so the last 33 values are drawn from x 0. With 5 values the loop
            // stops at step 10 with start -5, so x begins at 50 and the line sits against the
            // right side.
            int x = Math.max( -start, 0 ) * step;
            int h = height - ( border << 1 );
            int i = Math.max( start, 0 );
            while( i < series.size() ) {
                // The lowest value maps to y = border + h and the highest to y = border; with
                // height 54, h is 50, and a midpoint value lands at 2 + 50 - 25 = 27.
                int y = border + h - (int) Math.round( h * ( series.get( i ) - source.getLowest()) / ( source.getHighest() - source.getLowest()));
                PathUtils.lineToSafe( path, x, y );
                i++;
                x += step;
            }
        }

        g2.draw( path );
        g2.setStroke( initialStroke );
        // The stroke is restored to its earlier value, while antialiasing is set to the default
        // hint rather than a saved one.
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );
    }

    final void applyInstrument() {
        ViewContext model = getModel();
        // Copies this panel's current contract, or null, into the view settings.
        model.getSettings().setInstrument( instrument );
    }

    @Override
    public void refresh() {
        // Rereads every theme value cached by the constructor; theme changes reach the cached
        // fields only through this call.
        final LookSettings look = getModel().getTheme();
        setBackground( look.getColor( ThemeColor.VIEW_BG ));
        this.gridColor = look.getColor( ThemeColor.TABLE_GRID );
        this.lineColor = look.getColor( ThemeColor.TABLE_DATA );
        this.dataColor = look.getColor( ThemeColor.TABLE_DATA );
        this.labelFont = look.getFont( ThemeFont.VIEW_LABELS );
        repaint();
    }
}
