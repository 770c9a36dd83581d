package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSlider;

/**
	Panel with a slider that controls a transparency percentage.
*/

public class TransparencySlider 	extends ComponentPanel
{
	private boolean disposed6;
	
	/** Slider that controls the transparency percentage.
	 * By default it is shown in an horizontal arrangement. */
	 
	private JSlider slider;
	
	/** Command id sent to the listeners of this panel. */
	 
	private String command;
	
	/** Objects implementing the StringActionListener interface and addressed with the command string
	 * when they are notified. */
	 
	private ObjectList listeners;
	
	/** Small panel shown next to the slider. */
	
	FadingCirclePanel swatch;
	
	private OwnerChangeListener changeHandler;
	
	/** Constructs a transparency slider, using a horizontal orientation, with the given command string
	 * and initial transparency, ranging from 0 to 100. */
	 
	public TransparencySlider(String command, int transparency)
	{this(command, JSlider.HORIZONTAL, transparency);}
	
	public TransparencySlider(String command, int orientation, int transparency)
	{
		this.command = command;
		disposed6 = false;
		// The slider shows opacity: a transparency of 30 puts the slider at 70.
		slider = new JSlider(orientation, 0, 100, 100 - transparency);
		// The swatch receives the transparency value directly, not the slider value.
		swatch = new FadingCirclePanel(this, transparency);
		swatch.setBorder(BorderFactory.createLoweredBevelBorder());
		changeHandler = new OwnerChangeListener(this);
		layoutComponents();
		listeners = new ObjectList(1);
		slider.addChangeListener(changeHandler);
	}
	
	@Override
	public void dispose()
	{
		// Disposing twice does nothing.
		if (disposed6)
			return;
		disposed6 = true;
		slider.removeChangeListener(changeHandler);
		listeners.release();
	}
	
	
	/** Returns the transparency percentage, that is 100 minus the slider value. */
	 
	public int getTransparency()
	{return 100 - slider.getValue();}
	
	private void layoutComponents()
	{
		// Horizontal places the slider before the swatch, and vertical places the swatch above it.
		// Glue spreads any extra space around both.
		if (slider.getOrientation() == JSlider.HORIZONTAL)
		{
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			this.add(Box.createHorizontalGlue());
			this.add(slider);
			this.add(Box.createHorizontalGlue());
			this.add(swatch);
			this.add(Box.createHorizontalGlue());
		}
		else
		{
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.add(Box.createVerticalGlue());
			this.add(swatch);
			this.add(Box.createVerticalGlue());
			this.add(slider);
			this.add(Box.createVerticalGlue());
		}
	}
	
	/** The upper bound of the slider's range. */
	public void setMaximum(int max)
	{slider.setMaximum(max);}
	
	public void setMaxValue(int max)
	{setMaximum(max);}
	
	/** The names under which callers fix the size: the same as moveBy and setWidth2. */
	public void setPreferredDimensions(int width, int height)
	{moveBy(width, height);}
	
	public void setWidth(int width)
	{setWidth2(width);}
	
	public void setSliderWidth(int width)
	{setWidth2(width);}
	
	public void addActionListener(StringActionListener listener)
	{listeners.add(listener);}
	
	public void removeActionListener(StringActionListener listener)
	{listeners.removeIdentity(listener);}
	
	final void fireActions()
	{
		// Each listener runs in its own try, so one failure does not stop the rest.
		for (int i = 0; i < listeners.size(); i++)
		{
			StringActionListener listener = (StringActionListener) listeners.get(i);
			try {listener.actionPerformed(command);}
			catch (Throwable t) 
			{ErrorReporter.report(t, this.getClass(), "transparency slider notification");}
		}
	}
	
	@Override
	public void setOpaque(boolean opaque)
	{
		super.setOpaque(opaque);
		// Guards calls made before slider is assigned, such as from a superclass constructor.
		if (slider != null)
			slider.setOpaque(opaque);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		this.slider.setEnabled(enabled);
		this.swatch.setEnabled(enabled);
	}
}
