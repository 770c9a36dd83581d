/*
 * Holds the provider-source settings of a chart data source: a provider name, plus a descriptor
 * and subscription options kept in memory only. Only the provider name is written to and read from
 * XML, and only it takes part in equals and hashCode.
 */
package CVS.chart;

import CVS.chart.provider.ChartsDataSource;
import CVS.chart.provider.ContractSubscriptions;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class ProviderSource
{

	// ****************************   MEMBERS   ********************************

	private String provider;
	private ChartsDataSource descriptor;
	private ContractSubscriptions options;


	// ************************   CONSTRUCTOR   ********************************

	public ProviderSource()
	{
		// initial initializations
		provider    = "-";
		descriptor  = null;
		options     = null;
	}


	//************************   METHODS   **************************************

	public void 	setProvider(String provider)
	{
		this.provider = provider;
	}

	public ChartsDataSource 	getDescriptor()
	{
		return descriptor;
	}

	public void setDescriptor(ChartsDataSource descriptor)
	{
		this.descriptor = descriptor;
	}

	public ContractSubscriptions			getOptions()
	{
		return options;
	}

	public void setOptions(ContractSubscriptions options)
	{
		this.options = options;
	}

	/**
	 * Method loads itself from xml node
	 * @param xmlNode node to load from
	 */
	public void loadFromXml(XmlNode xmlNode)
	{
		try
		{
			String str = xmlNode.getAttribute("provider");
			// A missing attribute leaves the current name, which is "-" for a fresh object.
			if(str != null)
				setProvider(str);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"chart - load XML provider from xml");
		}
	}

	/**
	 * Method saves itself to xml
	 */
	public void saveToXml(XmlNode xmlNode)
	{
		// The attribute is added to the caller's node, alongside the owning descriptor's own
		// attributes.
		if(provider != null)
		{
			xmlNode.setAttribute("provider",provider);
		}
	}


	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;

		if(obj == this)
			return true;

		try
		{
			// An object of another class fails this cast and the catch returns false; two null
			// names count as equal.
			ProviderSource compObj = (ProviderSource)obj;
			if(provider != null && compObj.provider != null)
			{
				if(!provider.equals(compObj.provider))
					return false;
			}
			else if(provider != null || compObj.provider != null)
				return false;

			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		// Example: the default name "-" hashes to 45, giving 31 + 45 = 76; a null name gives 1.
		if(provider != null)
		{
			result = prime * result + provider.hashCode();
		}

		return result;
	}

}
