/*
 * Fluent holder of constructor arguments, read by the LongEditor(String, LongEditorBuilder)
 * constructor. The defaults are value 0, the full long range, step 1 and right alignment; step and
 * alignment have no setters, so they keep those values.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;

public class LongEditorBuilder
{
	private long value = 0;
	private long minimum = Long.MIN_VALUE;
	private long maximum = Long.MAX_VALUE;
	private long step = 1;
	private Alignment2 alignment = Alignment2.RIGHT;
	private ButtonStyle factory = null;
	
	public long getValue()
	{
		return value;
	}

	public LongEditorBuilder setValue(long value)
	{
		this.value = value;
		return this;
	}

	public long getMinimum()
	{
		return minimum;
	}

	public LongEditorBuilder setMinimum(long minimum)
	{
		this.minimum = minimum;
		return this;
	}

	public long getMaximum()
	{
		return maximum;
	}

	public LongEditorBuilder setMaximum(long maximum)
	{
		this.maximum = maximum;
		return this;
	}

	public long getStep()
	{
		return step;
	}

	public Alignment2 getAlignment()
	{
		return alignment;
	}

	public ButtonStyle getFactory()
	{
		// A DefaultButtonStyle is created on first use and kept, so repeated calls return the same
		// instance.
		if(factory == null) factory = new DefaultButtonStyle();
		return factory;
	}

	public LongEditorBuilder setFactory(ButtonStyle factory){
		this.factory = factory;
		return this;
	}

	
}
