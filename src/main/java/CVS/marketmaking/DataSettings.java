package CVS.marketmaking;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Encapsulates the data representation properties (filter and strategies order).
 */
public class DataSettings
	extends LifecycleObject
{
	//the string used for filtering
	private String filter = null;
	//strategies order list
	private ObjectList strategiesOrder;

	/**
	 * Constructor.
	 */
	public DataSettings()
	{
		super();
		strategiesOrder = new ObjectList();
	}

	/**
	 * Releases the object unless it has already been released.
	 */
	@Override
	public void release()
	{
		// A second release call is ignored.
		if (isReleased2())
			return;

		super.release();
	}

	/**
	 * Copies the settings from an instance of this class to another.
	 */
	public void copyFrom(DataSettings pSource)
	{
		try
		{
			//if the source is not null
			if ((pSource !=null) && (pSource != this))
			{
				//change the filter
				filter = pSource.filter;
				//copy the strategies order into a list of its own
				ObjectList order = new ObjectList();
				if (pSource.strategiesOrder != null)
				{
					Iterator itr = pSource.strategiesOrder.iterator();
					while (itr.hasNext())
						order.add(itr.next());
				}
				strategiesOrder = order;
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - update the data settings");
		}
	}

	/**
	 * Returns a clone of this object. Does not perform deep cloning.
	 */
	@Override
	public Object clone()
	{
		DataSettings settings = new DataSettings();
		settings.copyFrom(this);
		return settings;
	}

	/**
	 * Load the data settings from <i>xml</i>
	 * @param element xml node
	 */
	public void load(XmlNode element)
	{
		try
		{
			//load the filter
			XmlNode filterNode = element.getChild("filter");
			// A missing filter node keeps the current filter.
			if (filterNode != null)
				filter=filterNode.getValue();

			//load strategies map
			XmlNode strategiesNode = element.getChild("strategiesOrder");
			if (strategiesNode != null)
			{
				// The text of every child is taken, whatever its tag name. Keys are appended
				// without clearing the list, so loading twice keeps duplicates.
				Vector children = strategiesNode.getChildren();
				Iterator iter = children.iterator();

				XmlNode strategyNode;
				while (iter.hasNext())
				{
					strategyNode = (XmlNode)iter.next();
					String strategyKey = strategyNode.getText();
					strategiesOrder.add(strategyKey);
				}
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - load the data settings from XML");
		}
	}

	/**
	 * Saves the data settings to <i>xml</i>
	 * @param element xml node
	 */
	public void save(XmlNode element)
	{
		try
		{
			//filter string
			String filterString = filter;

			// A null filter writes no node. A null or empty order list writes none either, so the
			// next load keeps the current values.
			if (filterString != null )
			{
				XmlNode cData = new XmlNode("filter");
				cData.setCdata(filterString);
				element.addChild(cData);
			}
			//strategies order
			if (strategiesOrder!=null && strategiesOrder.size() > 0)
			{
				XmlNode strategiesMapNode = new XmlNode("strategiesOrder");
				Iterator itr = strategiesOrder.iterator();
				while(itr.hasNext())
				{
					String strategyKey = (String)itr.next();

					XmlNode map = new XmlNode("order");
					map.setText(strategyKey);
					strategiesMapNode.addChild(map);
				}
				element.addChild(strategiesMapNode);
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - save the data settings to XML");
		}
	}

	/**
	 * Returns the live list, so changes to it alter what save writes.
	 */
	public ObjectList getStrategiesOrder() {
		return strategiesOrder;
	}

	public void setStrategiesOrder(ObjectList strategiesOrder) {
		this.strategiesOrder = strategiesOrder;
	}
}
