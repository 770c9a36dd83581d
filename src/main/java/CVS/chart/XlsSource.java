/*
 * Holds the settings of a spreadsheet-file chart source: file name, description, resolution and a
 * header list of column names. They are stored as attributes of a node supplied by the owning
 * descriptor, with the header in a child node named header whose attributes _0, _1 and so on hold
 * the entries by position. equals and hashCode consider only the file name and the header, so two
 * sources differing only in description or resolution compare equal.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

public class XlsSource
{

	// *******************************   MEMBERS   ****************************

	// used XLS file name
	private String file;

	// file header
	private ObjectListView header;

	// description of the series
	private String description;

	// series resolution
	private String resolution;

	//********************************   CONSTRUCTOR   ***********************
	public XlsSource()
	{
		file 		= null;
		header 		= null;
		description = null;
		resolution  = null;
	}


	//*********************************   METHODS   ************************************

	// getters and setters

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setResolution(String resolution)
	{
		this.resolution = resolution;
	}

	public String getResolution()
	{
		return this.resolution;
	}

	public void setFile(String file)
	{
		this.file = file;
	}

	public String getFile()
	{
		return this.file;
	}

	public void setHeader(ObjectListView header)
	{
		this.header = header;
	}

	public ObjectListView getHeader()
	{

		return header;
	}

	/**
	 * Method loads itself from the passed xml node
	 * @param xmlNode node to load from
	 */
	public void loadFromXml(XmlNode xmlNode)
	{
		try
		{
			// loading description
			String str = xmlNode.getAttribute("description");
			// Each attribute overwrites its field only when present, so absent ones keep earlier
			// values.
			if(str != null)
				setDescription(str);

			// loading file
			str = xmlNode.getAttribute("file");
			if (str != null)
				setFile(str);

			// loading resolution
			str = xmlNode.getAttribute("resolution");
			if(str != null)
				setResolution(str);

			// loading header
			XmlNode _xmlNode = xmlNode.getChild("header");
			if(_xmlNode != null)
			{
				// Header positions must be 0 to 9; any other index throws inside the try, is
				// reported, and leaves the header unchanged while the attributes read above stay
				// set.
				String[] items = new String[10];

				XmlAttributes xmlAttrs = _xmlNode.getAttributes();

				// The attribute collection's monitor is held so its size and entries are read
				// within one lock.
				synchronized(xmlAttrs)
				{
					for(int i=0;i<xmlAttrs.size();i++)
					{
						XmlAttribute xmlAttr = xmlAttrs.getAttribute(i);
						// substring(1) drops the leading character, so "_3" stores its value in
						// slot 3; positions with no attribute stay null.
						items[Integer.parseInt(xmlAttr.getName().substring(1))] = xmlAttr.getValue();
					}
				}
				// The array always has ten slots, so the new header always has ten entries in
				// position order.
				if(items.length > 0)
				{
					ObjectList list = new ObjectList();
					list.addAll(items);
					setHeader(list.getView());
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"chart - load XML details from xml");
		}
	}

	/**
	 * Method saves itself into XML node
	 * @param xmlNode node to save into
	 */
	public void saveToXml(XmlNode xmlNode)
	{
		if(description != null)
		{
			xmlNode.setAttribute("description",description);
		}

		String str = this.getFile();
		if (str != null)
		{
			xmlNode.setAttribute("file", str);
		}

		if(resolution != null)
		{
			xmlNode.setAttribute("resolution",resolution);
		}

		XmlNode _xmlNode = new XmlNode("header");
		if (_xmlNode != null && header != null)
		{
			for(int i=0;i<header.size();i++)
			{
				// Names follow position, "_0" for the first entry, matching the parsing in
				// loadFromXml.
				_xmlNode.setAttribute("_"+String.valueOf(i), (String)header.get(i));
			}
			xmlNode.addChild(_xmlNode);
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
			XlsSource compObj = (XlsSource)obj;
			if(file != null && compObj.file != null)
			{
				if(!file.equals(compObj.file))
					return false;
			}
			else if(file != null || compObj.file != null)
				return false;

			if(header != null && compObj.header != null)
			{
				if(header.size() != compObj.header.size())
					return false;

				// Headers match only with equal sizes and equal strings at every position.
				for(int i = 0;i < header.size();i++)
				{
					if(!((String)header.get(i)).equals((String)compObj.header.get(i)))
						return false;
				}
			}
			else if(header != null || compObj.header != null)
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

		// Only the file name feeds the hash, which keeps it consistent with equals; a null file
		// gives 1.
		if(file != null)
		{
			result = prime * result + file.hashCode();
		}

		return result;
	}
}
