package chart.conditionalorders;

import CVS.chart.BalloonPlacement;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

/**
 * Remove button of an order widget, beside the edit icon: draws a cross and reports the order
 * through notifyRemoved when clicked.
 */
class OrderValueControl extends Hotspot
{
    final ConditionalOrderItem2 owner;
	private ConditionalOrderItem order;
    private GeneralPath crossShape;

	public OrderValueControl( ConditionalOrderItem2 owner, TooltipListener tl, ConditionalOrderItem order )
	{
		super(tl);

		Objects.requireNonNull(owner);

		this.owner = owner;
		this.order = order;
        this.crossShape = new GeneralPath();

        // Like the edit icon, enabled only while the item is selected.
        setEnabled(false);
	}

	@Override
	public void release()
	{
		if( isReleased() ) return;

		this.order = null;

		super.release();
	}

    @Override
    public void setLocation(int x, int y)
    {
        if( this.getX() == x && this.getY() == y ) return;

        super.setLocation(x,y);

        // A 7 px cross centred in the control, built from the size current at the move.
        int m = 7;
        int cx = x + (this.getWidth()  - m) / 2;
        int cy = y + (this.getHeight() - m) / 2;

        crossShape.reset();
        crossShape.moveTo( cx, cy );
        crossShape.lineTo( cx + m, cy + m );
        crossShape.moveTo( cx + m, cy );
        crossShape.lineTo( cx, cy + m );
    }

	@Override
	protected void paintContent( Graphics g, InteractionMode mode )
	{
		super.paintContent(g, mode);

        Graphics2D g2d = (Graphics2D) g;
		if( mode == InteractionMode.SELECTION ) g2d.setPaint(ChartColors.FOREGROUND );
		else g2d.setPaint( ConditionalOrderColors.outlineColor );
        g2d.draw( crossShape );
	}

	@Override
	protected void onClick()
	{
		final ConditionalOrderItem order = this.order;
		if( order == null ) return;

		owner.notifyRemoved( order );
	}

	@Override
	protected BalloonPlacement createTooltipStyle()
	{
		return BalloonPlacement.BELLOW_OWNER;
	}
}
