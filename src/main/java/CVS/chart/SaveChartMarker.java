/*
 * Draws a small upward arrow marker, hidden at first, that saves the owner's current chart
 * selection when pressed. Pressing hands the owning slot's parent selection to the save slot and
 * then removes the owner's attachment; the tooltip sits to the left and names that selection.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;

class SaveChartMarker
	extends SelectableShape
{
    /**
     * Requires a non-null owner; saveAction may be null, which makes presses do nothing.
     */
    public SaveChartMarker(Slot owner, HostHolder hostHolder, ChartSlot saveAction)
	{
		super(hostHolder);
		
		if (owner == null)
			throw new NullPointerException();
		
        this.owner = owner;
        this.saveAction = saveAction;
        
		this.arrow = new GeneralPath();
		
		setSize(21, 20);
		setVisible(false);
	}
	
	@Override
	public void release()
	{
		if (isReleased2())
			return;

        saveAction = null;
        
        super.release();
	}
	
	/**
	 * The arrow is rebuilt only when the location changes. At (0, 0) with the 21 by 20 size, x
	 * becomes 0 + 10 + 1 = 11 and y becomes (20 - 10) / 2 = 5, giving a 10-pixel-wide,
	 * 10-pixel-high arrow with its tip at (11, 5) and a 4-pixel stem down to y 15.
	 */
	@Override
	public void setLocation(int x, int y)
	{
		if (getX() == x && getY() == y)
			return;
		
		super.setLocation(x, y);
		
		y += (getHeight() - 10) / 2;
		x += getWidth() / 2;
		x++;
		
		arrow.reset();
		
		arrow.moveTo(x, y);
		arrow.lineTo(x + 5, y + 5);
		arrow.lineTo(x + 2, y + 5);
		arrow.lineTo(x + 2, y + 10);
		arrow.lineTo(x - 2, y + 10);
		arrow.lineTo(x - 2, y + 5);
		arrow.lineTo(x - 5, y + 5);
		arrow.lineTo(x, y);
		arrow.closePath();
	}
	
	@Override
	protected void paintContent(Graphics graphics, InteractionMode hostMode)
	{
        super.paintContent(graphics, hostMode);
		
		Graphics2D graphics2d = (Graphics2D)graphics;
		
		// In selection mode, fill and outline both use the background colour, so the arrow blends
		// in.
		if (hostMode == InteractionMode.SELECTION)
			graphics2d.setPaint(ChartColors.BACKGROUND);
		else
			graphics2d.setPaint(Color.RED);
		graphics2d.fill(arrow);
		
		if (hostMode == InteractionMode.SELECTION)
			graphics2d.setPaint(ChartColors.BACKGROUND);
		else
			graphics2d.setPaint(Color.BLACK);
		graphics2d.draw(arrow);
	}
	
    @Override
    protected void onPressed()
	{
        if (saveAction == null)
            return;
        
        if (getHost() == null)
            return;
        
        saveAction.setContent(owner.parent.getSelection());
        owner.removeAttachment();
	}
	
    @Override
    protected ChartTooltip2 createTooltip(String tooltipText)
    {
        ChartTooltip2 tooltip = super.createTooltip(tooltipText);
        
        tooltip.setPlacement(LabelPosition.LEFT_OF_OWNER);
        
        return tooltip;
    }
    
    @Override
    protected String createTooltipText()
    {
		HashMap paramMap = new HashMap(1);
		paramMap.put("chart", owner.parent.getSelection().toString());
        String tooltip = Messages.getMessage("Charts", "id_save_chart", paramMap);
        
        return tooltip;
    }
	
	final Slot owner;
    private ChartSlot saveAction;
	private GeneralPath arrow;
}
