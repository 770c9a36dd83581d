package CVS.account.tree;

import CVS.IconLoader;

import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

//###################################################################
// TriStateCheckBox Class
// A TriStateCheckBox that can be either selected, unselected or 
// filled. Draw style icon always overwrides the look and feel supplied
// icons.
//###################################################################

public class TriStateCheckBox extends JCheckBox 
{
	/**
	 * 1 means filled, 2 selected, and any other value unchecked.
	 */
	int state;

	//allocate TriState icons.
	Icon selectedIcon = IconLoader.loadIconPixels("checkbox selected", 19, 19);
	Icon filledIcon = IconLoader.loadIconPixels("checkbox filled", 19, 19);
	Icon uncheckedIcon = IconLoader.loadIconPixels("checkbox unchecked", 19, 19);

	public TriStateCheckBox(String text, Icon icon, int initialState) 
	{
		// Field initializers have run by the time the body continues, so the icons are loaded. The
		// icon argument is always replaced right after by setIcon and setState.
		super(text, icon);
		setSelectedIcon(selectedIcon);
		setIcon(uncheckedIcon);
		setState(initialState);
	}

	public TriStateCheckBox(String text, int initialState) 
	{
		this(text, null, initialState);
	}

	public TriStateCheckBox(String text) 
	{
		// With no state given, the box starts filled (1).
		this(text, 1);
	}

	public TriStateCheckBox() 
	{
		this(null);
	}

	@Override
	public void paint(Graphics g) 
	{
		super.paint(g);
	}

	//ignores listeners so clicks do not change the state through the super class
	@Override
	public void addMouseListener(MouseListener l) 
	{
	}

	//sets the state: 1 filled, 2 selected, otherwise unchecked
	public void setState(int s) 
	{
		state = s;
		if (state == 1) 
		{
			setIcon(filledIcon);
                } else if (state == 2) 
		{
			setIcon(selectedIcon);
		}
                else
                {
			setIcon(uncheckedIcon);
		}
	}
}
