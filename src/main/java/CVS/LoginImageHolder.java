/*
 * A lazily created singleton that hands out the login image and its size, 300 by 160. The image is
 * loaded once from the icon loader, or replaced by a plain white 300 by 160 icon when that load
 * returns null. reset restores these defaults.
 */
package CVS;

import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

public class LoginImageHolder 
{
	/**
	 * Initialised once when the class loads, before any instance exists, and reused by every
	 * reset.
	 */
	private static final Image defaultImage = loadDefaultImage();
	private static volatile LoginImageHolder instance = null;
	
	private Image image = defaultImage;
	private int width = 300;
	private int height = 160;
	
	private static Image loadDefaultImage()
	{
		ImageIcon icon = IconLoader.loadIcon("login_v1");		
		if (icon == null) 
			icon = ImageTools.createIcon(300, 160, Color.WHITE);
		return icon.getImage();
	}

	public static LoginImageHolder getInstance()
	{
		if(instance == null)		
			synchronized(LoginImageHolder.class)
			{
				if(instance == null)		
					instance =  new LoginImageHolder();
			}		
		return instance;
	}
		
	private LoginImageHolder()
	{
		super();
	}
			
	public Image getImage()
	{
		return this.image;
	}
	
	public int getWidth()
	{
		// Width and height report 0 only while image is null.
		if (image == null) return 0;
		
		return this.width;
	}
	
	public int getHeight()
	{
		if (image == null) return 0;
		
		return this.height;
	}
	
	public void reset()
	{
		this.image = defaultImage;
		this.width = 300;
		this.height = 160;
	}	
}
