/*
 * Edit icon in the lower left of an order tile. It paints a small tilted shape, filled and
 * outlined from paths that are rebuilt on each move, in chart colours in selection mode and in the
 * order colours otherwise. It starts disabled, and a click reports through the owning tile's
 * notifyAdded; its tooltip is a localised message placed below it.
 */
package chart.conditionalorders;

import CVS.chart.BalloonPlacement;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.i18n.Messages;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

class OrderEditIcon extends Hotspot
{
    final ConditionalOrderItem2 owner;
	private ConditionalOrderItem order;
    private GeneralPath fillShape;
    private GeneralPath outlineShape;

	public OrderEditIcon( ConditionalOrderItem2 owner, TooltipListener tl, ConditionalOrderItem order )
	{
		super(tl);

		// Sanity checks
		Objects.requireNonNull(owner);

		this.owner = owner;
		this.order = order;

        this.fillShape = new GeneralPath();
        this.outlineShape = new GeneralPath();

        // The owning tile enables it only while the tile is selected.
        setEnabled(false);
	}

	@Override
	public void release()
	{
		if( isReleased() ) return;

		// With order cleared, onClick does nothing.
		this.order = null;

		super.release();
	}

    @Override
    public void setLocation(int x, int y)
    {
        // Paths are rebuilt only when the location actually changes, and they use the size at that
        // moment, so a setSize call alone leaves them unchanged.
        if( this.getX() == x && this.getY() == y ) return;

        super.setLocation(x,y);

        int m = 10;
        // For an icon at (0,42) sized 29x18: cy = 42 + 28/2 = 56, and cx = 9 + 1 = 10.
        int cy = y + (this.getHeight() + m) / 2;
        int cx = x + (this.getWidth()  - m) / 2;
        cx ++;

        int x0 = 0;
        int lh = 5;
        int lw = 2;

        // Build the fill shape
        fillShape.reset();
        // With those values, the filled quadrilateral runs through (10,51), (17,44), (22,49) and
        // (15,56).
        fillShape.moveTo( cx+x0, cy-x0-lh);
        fillShape.lineTo( cx+x0+lh+lw, cy-x0-lh-lh-lw);
        fillShape.lineTo( cx+x0+lh+lh+lw, cy-x0-lh-lw);
        fillShape.lineTo( cx+x0+lh, cy-x0);
        fillShape.closePath();

        // Build the outline
        outlineShape.reset();
        // Starts at (cx,cy), rises to the quadrilateral's first corner and goes around it; the
        // later strokes from (cx,cy) close the tip triangle and add a one-pixel mark.
        outlineShape.moveTo( cx, cy );
        outlineShape.lineTo( cx+x0, cy-x0-lh);
        outlineShape.lineTo( cx+x0+lh+lw, cy-x0-lh-lh-lw);
        outlineShape.lineTo( cx+x0+lh+lh+lw, cy-x0-lh-lw);
        outlineShape.lineTo( cx+x0+lh, cy-x0);
        outlineShape.lineTo( cx+x0, cy-x0-lh);

        outlineShape.moveTo( cx, cy );
        outlineShape.lineTo( cx+x0+lh, cy-x0);

        outlineShape.moveTo( cx, cy );
        outlineShape.lineTo( cx+1, cy-1);
    }

	@Override
	protected void paintContent( Graphics g, InteractionMode mode )
	{
		super.paintContent(g, mode);

        Graphics2D g2d = (Graphics2D) g;
		// Selection mode uses the chart foreground for the fill and the background for the
		// outline; otherwise the trigger fill colour and the outline colour apply.
		if( mode == InteractionMode.SELECTION ) g2d.setPaint(ChartColors.FOREGROUND );
		else g2d.setPaint( ConditionalOrderColors.triggerFillColor );
        g2d.fill(fillShape);

        if( mode == InteractionMode.SELECTION ) g2d.setPaint(ChartColors.BACKGROUND );
        else g2d.setPaint( ConditionalOrderColors.outlineColor );
        g2d.draw( outlineShape );
	}

	@Override
	protected void onClick()
	{
		final ConditionalOrderItem order = this.order;
		if( order == null ) return;

		owner.notifyAdded( order );
	}

	@Override
	protected String getTooltipText()
	{
		return Messages.getMessage("Charts", "id_co_edit_conditional_order" );
	}

	@Override
	protected BalloonPlacement createTooltipStyle()
	{
		return BalloonPlacement.BELLOW_OWNER;
	}
}
