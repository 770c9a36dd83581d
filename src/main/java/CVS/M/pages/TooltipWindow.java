/*
 * Provides the popup content for PopunderTooltip. It keeps the anchor coordinates, which the
 * tooltip updates when reusing it, and reports its preferred size as its size. closePopup runs the
 * superclass close only once, after which disposed makes canClose true and later calls return
 * early.
 */
package CVS.M.pages;

import CVS.ComponentsV2.PopupContent;

import java.awt.Dimension;

class TooltipWindow extends PopupContent
	{
	int anchorX;
	int anchorY;
	private boolean disposed=false;
	final PopunderTooltip owner;

	public TooltipWindow(final PopunderTooltip owner,final int anchorX,final int anchorY)
		{
    	super();
    	this.owner=java.util.Objects.requireNonNull(owner);
    	this.anchorX=anchorX;
    	this.anchorY=anchorY;
		}

	@Override
	public void closePopup()
		{
		if (canClose()) return;
		super.closePopup();
		this.disposed=true;
		}
	
	@Override
    public Dimension getSize()
    	{
    	// PopunderTooltip positions the popup with this size, so placement uses the laid-out
    	// preferred dimensions rather than the current bounds.
    	return this.getPreferredSize();
    	}
    
	@Override
    public boolean canClose()
    	{
    	return this.disposed;
    	}

	}
