/*
 * Paints a fading highlight over a component while the mouse is over it. The listener from
 * getMouseListener calls fadeIn and fadeOut; these create, on first use, an ARGB overlay twice the
 * component's preferred size, hand it to a HighlightEffect as its source, start the animation and
 * repaint. The component's own painting must call paintOverlay to show the current highlight
 * image. The constructor does not add the listener to the component; callers do. resizeIfNeeded
 * recreates the overlay after the preferred size changes, and release resets and drops the fader.
 */
package CVS.ComponentsV2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.effects.HighlightEffect;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class HoverEffect 	extends 	LifecycleObject
{	
	    /** The mouse hovering color. */
	        
    	private static final Color hoverColor = new Color(190, 190, 190);
    	
    	/** Fader controlling the fade in/out animations over this custom component's display. */
    	
    	private HighlightEffect		fader;
    	
    	/** Buffered image used as the overlay on this component. */
    	
    	private BufferedImage		overlay;
    	
    	/** Component on which the hover effect is displayed. */
    	
    	private JComponent			component;
    	
    	/** Mouse listener used to control the state of the fader effect over this component. */
    	
    	private HoverListener		listener;
    	
    	/** Constructs a hover effect for the given component. */
    	
    	public HoverEffect(JComponent component)
    	{
    		// Assigned before init, which uses this.component both for the fader and for the
    		// opacity walk.
    		this.component = component;
    		init(component);
    	}
    	
    	@Override
    	public void release()
    	{
    		// Makes release safe to call more than once.
    		if (this.isReleased2())
    			return;
    		super.release();
    		if (fader != null)
    		{
    			fader.reset();
    			fader = null;
    		}
    		overlay = null;
    	}
    	 
		/** Initializes the mouse effect listener and the fader for the component. */
		
		private void init(JComponent component)
		{
			try
			{
				listener = new HoverListener(this);
				// Clears opacity on every JComponent descendant, while the component itself is
				// left as it is.
				this.setOpaqueRecursive(component, false);
				fader = new HighlightEffect(this.component);
				fader.setHighlightColor(hoverColor);
				this.resizeIfNeeded();
			}
			catch (Throwable t)
			{ErrorReporter.report(t, this.getClass(), "HoverEffect.HoverEffect() - ");}
		}
		
		/** Paints the fader's current image over the component. */
		
		public void paintOverlay(Graphics g0)
		{
			Graphics2D g = (Graphics2D) g0;
			if (fader == null)
				return;
	    	Image img = fader.getHighlightImage();
			// Nothing is drawn until a fade has created the overlay.
			if (img == null || this.overlay == null)
				return;
	    	// The highlight image is scaled to the overlay's size.
	    	g.drawImage(img, -5, -5, overlay.getWidth(), overlay.getHeight(), null);
		}
		
		/** Starts the fade in animation. */
		
		void fadeIn()
		{
			// Fades are ignored after release.
			if (this.isReleased2() || fader == null)
				return;
			try
			{
				ensureOverlay();
				fader.show();
				component.repaint();
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "HoverEffect.fadeIn() - ");
				if (fader != null)
					fader.reset();
			}
		}
		
		
		/** Starts the fade out animation. */
		
		void fadeOut()
		{
			if (this.isReleased2() || fader == null)
				return;
			try
			{
				ensureOverlay();
				fader.hide();
				component.repaint();
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "HoverEffect.fadeOut() - ");
				if (fader != null)
					fader.reset();
			}
		}
		
		  
	    /**
	     * Recurses through the whole child tree; non-JComponent children are skipped since
	     * setOpaque belongs to JComponent.
	     */
	    private void setOpaqueRecursive(JComponent parent, boolean repaint)
	    {
	        if(parent != component)
	            parent.setOpaque(repaint);
	        Component components[] = parent.getComponents();
	        for(int i = 0; i < components.length; i++)
	        {
	            Component component = components[i];
	            if(!(component instanceof JComponent))
	            	continue;
	            setOpaqueRecursive((JComponent)component, repaint);
	        }
	
	    }
		
	    public MouseListener getMouseListener()
	    {return listener;}
	    
	    /**
	     * A preferred size of 80 by 24 gives an overlay of 160 by 48.
	     */
	    private int getTargetWidth()
	    {return 2*component.getPreferredSize().width;}
	    	
	    private int getTargetHeight()
	    {return 2*component.getPreferredSize().height;}
		
	    /**
	     * Returns early when no overlay exists yet or its size already matches the target.
	     */
	    public void resizeIfNeeded()
	    {    
	        if(this.overlay == null)
	        	return;
	        int 	neww = getTargetWidth();
	        int 	newh = getTargetHeight();
	        int 	oldw = overlay.getWidth();
	        int 	oldh = overlay.getHeight();
			if (neww == oldw && newh == oldh)
	        	return;
	        this.recreateOverlay(neww, newh);
	    }

	    private void ensureOverlay()
	    {
			if (overlay == null)
				this.recreateOverlay(getTargetWidth(), getTargetHeight());
	    }

	    private void recreateOverlay(int neww, int newh)
	    {
			// Each new overlay goes straight to the fader, so the two always share the same size.
			overlay = newBufferedImage(neww, newh);
	     	this.applyImage(overlay);
	    }

	    private BufferedImage newBufferedImage(int w, int h)
	    {
	    	BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    		this.fillBackground(img);
    		return img;
	    }
    	
    	private void fillBackground(BufferedImage img)
    	{
    		// Fills the whole image with the new graphics' default color.
    		try
    		{img.createGraphics().fillRect(0, 0, img.getWidth(), img.getHeight());}
    		catch (Throwable t)
    		{ErrorReporter.report(t, this.getClass(), "HoverEffect.createBufferedImage() - ");}
    	}

    	private void applyImage(BufferedImage img)
    	{
    		int w = img.getWidth();
    		int h = img.getHeight();
	        fader.setSource(img);
	        fader.setHeight(h);
	        fader.setWidth(w);
    	}    
}
