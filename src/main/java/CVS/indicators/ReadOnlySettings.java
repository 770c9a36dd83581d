/*
 * Wraps a PropertyContainer as a view whose reads pass through, while writes, XML loads, copies
 * and listener registrations are ignored. FormulaField hands it out for every component except the
 * first, so those components show the candle settings without changing them.
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Objects;

class ReadOnlySettings implements PropertyContainer
{
	private PropertyContainer settings;

	/**
	 * s must be non-null; only settings is kept.
	 */
	public ReadOnlySettings(FormulaField s, PropertyContainer settings)
	{
		Objects.requireNonNull(s);
		this.settings = settings;
	}

	@Override
	public Enumeration propertyNames()
	{
		return settings.propertyNames();
	}

	@Override
	public Property getProperty(String name)
	{
		return settings.getProperty(name);
	}

	@Override
	public void setProperty(String name, Property prop)
	{
		// no changes
	}

	@Override
	public XmlNode getPropertyKind()
	{
		return settings.getPropertyKind();
	}

	@Override
	public void setPropertyKind(XmlNode source)
	{
		// no changes
	}

	@Override
	public void copyFrom(PropertyContainer source)
	{
		// no changes
	}

	@Override
	public void addChangeListener(PropertyListener listener)
	{
		// no listeners
	}

	@Override
	public void removeChangeListener(PropertyListener listener)
	{
		// no listeners
	}

	@Override
	public ObjectListView getModel()
	{
		return settings.getModel();
	}

}
