package CVS.whatif.plotter;

import CVS.contract.ContractDetails;
import CVS.orderentry.watermark.TooltipBuilder;
import CVS.orderentry.watermark.UiScale;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

/**
 * Button asking for a new chart
 */
class NewChartPanel extends RoundedHoverBorder
{
	/** Hook to signal refresh */
	private Refreshable listener;
	
	/** Stroke of the plus*/
	private Stroke stroke3;
	
	/** Scratch pad*/
	private GeneralPath plusPath;
	
	/**
	 * Constructs a clickable flag the user should click on
	 * to create a new chart.
	 * 
	 * @param container listener to fire when clicked on
	 * @param settings to be drawn with
	 * @param series series to set up tooltip for
	 */
	NewChartPanel(Refreshable container, PlotterSettings settings, ContractDetails series)
	{
		super(settings);
		this.listener = container;
		
		// Move ourselves into place
		int deltaY = UiScale.scaleDimension(20);
		// X is scaled by the font-size factor while Y is scaled by the dimension factor.
		int deltaX = UiScale.scaleFontSize(20);
		this.moveBy(deltaX, deltaY);
		
		// Prepare drawing of plus
		this.stroke3 = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		this.plusPath = new GeneralPath();
		
		// Prepare mouse over explanation
		this.setToolTipText(buildToolTip(series));
	}
	
	/** 
	 * Remove from memory 
	 */
	@Override
	public void dispose()
	{
		// Nothing is released when canClose() returns true.
		if (canClose())
			return;
		
		this.plusPath.reset();
		this.listener = null;
		super.dispose();
	}
	
	@Override
	protected void paintOverlay(Graphics g, int X, int Y)
    {
		// Skips painting once the panel reports it can close.
		if ( canClose() )
			return;

		PlotterSettings currentSettings = this.getModel();
		if (currentSettings == null)
			return;

		Graphics2D g2d = (Graphics2D)g;
		
		// Current size
		int width = this.getWidth();
		int height = this.getHeight();
		
		// Margin of the plus
		int MARGIN = 5;
		
         // The plus is centered, and both arms stop MARGIN px short of the edges. For example,
         // with width 30, height 30 and X = Y = 0, the vertical arm runs from (15,5) to (15,25).
         int aXShifted = width/2;
         int aYShifted = height/2; // Center it vertically
		
        // The stroke is saved and restored because g is shared with later painting. The paint is
        // left changed.
        Stroke old = g2d.getStroke();
		
		// Ok, draw the plus
		this.plusPath.reset();
		this.plusPath.moveTo(aXShifted+X, (MARGIN+Y));
		this.plusPath.lineTo(aXShifted+X, (height-MARGIN+Y));
		this.plusPath.moveTo((MARGIN+X), aYShifted+Y);
		this.plusPath.lineTo((width-MARGIN+X), aYShifted+Y);
		
		g2d.setStroke( this.stroke3 );
		g2d.setPaint(currentSettings.getColor(ColorKey.FOREGROUND));
		g2d.draw(this.plusPath);
		g2d.setStroke(old);	
    } 
	
	
	// =========================================================================
    // ===                         MouseInputListener                        ===
    // =========================================================================
    /**
     * Signals the listener about the need to add a new chart.
     * @param event the stimulus
     */
	@Override
    public void mouseClicked(MouseEvent event)
    {
		int button = event.getButton();
		if (button == MouseEvent.BUTTON1)
		{
            // Only the left button is consumed and triggers a refresh.
            event.consume();

			// Skip unfitted state
	        Refreshable listener = this.listener;
	        if (listener!=null )
	            listener.refresh();
		}
    }
	
    /**
     * Prepare tooltip pointing out the add function
     */
    private String buildToolTip(ContractDetails series)
    {
        String calculations = series.toString();
        String explanation = "Click to define a new chart";
		return TooltipBuilder.buildTooltip(calculations, new String[] { explanation });
    }
}
