/*
 * Draws a master or slave group badge in a fill color by delegating to a MasterIcon or SlaveIcon
 * painter, and keeps the result as the ImageIcon's image. setMode swaps painters and setColor
 * changes only the fill. Both re-render through renderImage, which paints via paintIcon into a new
 * ARGB buffer sized to the painter held. Small and large variants differ only in the painter
 * scale.
 */
package frame.groups;

import CVS.util.ErrorReporter;
import CVS.workspace.LinkRole;
import CVS.M.frame.group.MasterIcon;
import CVS.M.frame.group.SlaveIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Keeps the information of an icon that is used on a toolbar
 * for external frame. This is for the group icons.
 */
public class GroupIcon
extends ImageIcon
{
	private boolean disposed;
	
	/** Name of the group */
	private String groupName;
	
	/** Color to be filled in */
	private Color color;
	
	/** Icon master/slave mode */
	private LinkRole mode;
	
	/** Whether the icon is painted at the smaller scale */
	private boolean small;
	private MasterIcon masterPainter;
	private SlaveIcon slavePainter;
	
	/** Internal image */
	private BufferedImage image;
	
	
	public GroupIcon(String key, Color color, LinkRole mode, boolean small)
	{
		this.groupName = key;
		this.color = color;
		this.small = small;
		
		// mode is still null here, so any non-null mode passes the unchanged check in setMode and
		// renders the first image.
		setMode(mode);
	}
	
	
	public void dispose()
	{
		if(!disposed)
		{
			disposed = true;
			
			this.groupName = null;
			this.color = null;
			this.mode = null;
			this.image = null;
			
			if(masterPainter != null)
			{
				masterPainter.release();
				masterPainter = null;
			}
			
			if(slavePainter != null)
			{
				slavePainter.release();
				slavePainter = null;
			}
		}
	}
	
	
	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D) g;
		
		// c, x and y are not used; the painter draws at its own coordinates. In NEUTRAL mode
		// nothing is painted.
		if(mode == LinkRole.MASTER)
		{
			masterPainter.setFillColor(color);
			masterPainter.paint(g2);
		}
		else if(mode == LinkRole.SLAVE)
		{
			slavePainter.setFillColor(color);
			slavePainter.paint(g2);
		}
	}
	
	
	public void setColor(Color color)
	{
		this.color = color;
		
		renderImage();
	}
	
	
	public void setMode(LinkRole mode)
	{
		// Returning early on an unchanged mode keeps the existing painter and image.
		if (this.mode == mode)
			return;
		
		this.mode = mode;
		
		// The large variant is drawn at 1.6 times the small one's scale.
		float scale = (small) ? 1.0f : 1.60f;
		
		if(this.mode == LinkRole.MASTER)
		{
			masterPainter = new MasterIcon(scale);
			masterPainter.setOutlineColor(new Color(2, 54, 79));
			
			// Only one painter is kept and the other is released on a switch. A switch to NEUTRAL
			// creates and releases neither.
			if(slavePainter != null)
			{
				slavePainter.release();
				slavePainter = null;
			}
		}
		else if(this.mode == LinkRole.SLAVE)
		{
			slavePainter = new SlaveIcon(scale);
			slavePainter.setOutlineColor(new Color(2, 54, 79));
			
			if(masterPainter != null)
			{
				masterPainter.release();
				masterPainter = null;
			}
		}
		
		renderImage();
	}
	
	
	private void renderImage()
	{
		try
		{
			// The size comes from whichever painter is held. In NEUTRAL mode an old painter may
			// still be held, which gives a fully transparent image of that size, since paintIcon
			// draws nothing.
			if(slavePainter != null)
			{
				image = new BufferedImage(slavePainter.getWidth(), slavePainter.getHeight(), BufferedImage.TYPE_INT_ARGB);
			}
			else if(masterPainter != null)
			{
				image = new BufferedImage(masterPainter.getWidth(), masterPainter.getHeight(), BufferedImage.TYPE_INT_ARGB);
			}
			
			if(image != null)
			{
				// The icon paints itself into the buffer, which then becomes the ImageIcon's
				// image. If no painter was ever created, image stays null and no image is set.
				paintIcon(null, image.createGraphics(), 0, 0);
				super.setImage(image);
			}
		}
		catch(Exception e)
		{
			// Failures are reported, not thrown.
			ErrorReporter.report(e, getClass(), "External framme - Getting group image");
		}
	}
}
