/*
 * Abstract named parameter with a fixed InputType that serves its value as a SourceProvider.
 * getSource prefers the data source of a linked ParamLink and otherwise falls back to the value
 * stored locally. The link defaults to ParamLink.NONE, and setSource maps null back to NONE, so
 * the link is never null. Subclasses read their own XML content in loadXml.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public abstract class Param2 extends LifecycleObject implements SourceProvider
{	
	private String name;
	private String label;
	private InputType dataType;
	
	private Value2 value;
	
	private ParamLink source;
	
	public Param2(String name, InputType dataType) {
		this.name = name;
		this.dataType = dataType;
		this.source = ParamLink.NONE;
	}
	
	@Override
	public void release()
	{
		if(isReleased2())
			return;

		super.release();
	}
	
	public String getName() {
		return name;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public InputType getDataType() {
		return dataType;
	}
	
	@Override
	public Value2 getSource()
	{
		// NONE is compared by identity; a link whose provider is null, or whose lookup throws,
		// also falls back to the stored value.
		if(source != ParamLink.NONE) {
			try {
				SourceProvider provider = source.getDataSource();
				if(provider != null)
					return provider.getSource();
			}
			catch(Throwable ex) {
				ErrorReporter.report(ex, getClass(), "ALGO - get data from param");
			}
		}
		
		return value;
	}
	
	public void setValue(Value2 value)
	{
		// check the data type
		if(value != null)
			if(value.getType() != dataType)
				return;
		
		// Reached only for null or for a value whose type equals dataType; a value of another type
		// is dropped silently and the old value is kept.
		this.value = value;
	}
	
	public ParamLink getSourceLink() {
		return source;
	}
	
	public void setSource(ParamLink source) {
		if(source == null)
			source = ParamLink.NONE;
		
		this.source = source;
	}
	
	//==================
	// load from xml
	//==================
	
	public abstract void loadXml(XmlNode node);
	
}
