/*
 * Describes where a chart takes its data: the server, an external spreadsheet file or a provider.
 * The type decides which detail object exists: setType creates an XlsSource only for XLS_FILE and
 * a ProviderSource only for PROVIDER and drops the other, so at most one is non-null and it
 * matches the type. loadFromXml and toXml keep the type in a sourceType attribute and let the
 * detail object read and write its own attributes on the same node; equals and hashCode cover the
 * type and both detail objects.
 */
package CVS.chart;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Класс - описатель источника данных для построения графика.
 *
 */
public class DataSource2
{
    // **********************   MEMBERS   **********************************************

    // data source type
    // default - server
    private DataSourceType type;

    // external file
    private XlsSource xlsSource;

    // provider
    private ProviderSource providerSource;


    // **********************   CONSTRUCTOR   ******************************************
    public DataSource2()
    {
        // A new descriptor is a server source with no detail objects.
        type 		   = DataSourceType.SERVER;
        xlsSource      = null;
        providerSource = null;
    }


    //*********************   METHODS   **********************************************

    // getters and setters
    public void setType(DataSourceType type)
    {
        // Null is ignored, and setting the current type again keeps the existing detail object and
        // its settings instead of recreating it.
        if (type == this.type || type == null)
            return;

        this.type = type;

        // according to type, create needed fields
        if (this.type == DataSourceType.XLS_FILE)
        {
            xlsSource = new XlsSource();
        }
        else
        {
            xlsSource = null;
        }

        if (this.type == DataSourceType.PROVIDER)
        {
            providerSource = new ProviderSource();
        }
        else
        {
            providerSource = null;
        }
    }

    public DataSourceType getType()
    {
        return type;
    }


    //*************************   METHODS   ********************************************

    /**
     * Method loads itself from XML node
     * @param xmlNode node to load from
     */
    public void loadFromXml(XmlNode xmlNode)
    {
        try
        {
            // getting source type from node
            String xType = xmlNode.getAttribute("sourceType");
            // A value matching none of the three names leaves the type unchanged; the detail
            // object matching the resulting type then reads its attributes from the same node.
            if (xType.equals("SERVER"))
                setType(DataSourceType.SERVER);

            if (xType.equals("XLS_FILE"))
                setType(DataSourceType.XLS_FILE);

            if (xType.equals("PROVIDER"))
                setType(DataSourceType.PROVIDER);

            // if created, load xls source from node
            if (xlsSource != null)
                xlsSource.loadFromXml(xmlNode);

            // if created, load provider source from node
            if (providerSource != null)
                providerSource.loadFromXml(xmlNode);
        }
        catch(Throwable t)
        {
            // Any failure is reported, not thrown; type and detail changes made before it stay in
            // place.
            ErrorReporter.report(t, getClass(), "chart - load data source descriptor from xml");
        }
    }

    /**
     * Method saves itself into XML node
     * @return XML node
     */
    public XmlNode toXml()
    {
        XmlNode resTag = new XmlNode("dataSource");

        // The type is written under the same names loadFromXml accepts, so saving and loading
        // round-trip.
        if (type == DataSourceType.SERVER)
        {
            resTag.setAttribute("sourceType", "SERVER");
        }

        if (type == DataSourceType.XLS_FILE)
        {
            resTag.setAttribute("sourceType", "XLS_FILE");
        }

        if (type == DataSourceType.PROVIDER)
        {
            resTag.setAttribute("sourceType", "PROVIDER");
        }

        // Detail attributes go onto this same node, so the result holds the type and the active
        // source's settings together.
        if (xlsSource != null)
            xlsSource.saveToXml(resTag);

        if (providerSource != null)
            providerSource.saveToXml(resTag);

        return resTag;
    }

    /**
     * Method returns xls source
     * @return xls source object
     */
    public XlsSource getXlsSource()
    {
        return xlsSource;
    }

    /**
     * Method returns provider source object
     * @return provider source object
     */
    public ProviderSource getProviderSource()
    {
        return providerSource;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;

        if (o == this)
            return true;

        if (!(o instanceof DataSource2))
            return false;

        // Two descriptors are equal when their types match and each detail object is either null
        // on both sides or equal by its own equals; any exception while comparing yields false.
        try
        {
            DataSource2 compObj = (DataSource2)o;
            if (type != compObj.type)
                return false;

            if (xlsSource != null && compObj.xlsSource != null)
            {
                if (!xlsSource.equals(compObj.xlsSource))
                    return false;
            }
            else if (xlsSource == null && compObj.xlsSource != null)
                return false;
            else if (xlsSource != null && compObj.xlsSource == null)
                return false;

            if (providerSource != null && compObj.providerSource != null)
            {
                if (!providerSource.equals(compObj.providerSource))
                    return false;
            }
            else if (providerSource == null && compObj.providerSource != null)
                return false;
            else if (providerSource != null && compObj.providerSource == null)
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

        // A null detail object adds no factor at all; for a server source both are null and the
        // result is 31 + type.hashCode().
        if (xlsSource != null)
            result = prime * result + xlsSource.hashCode();

        if (providerSource != null)
            result = prime * result + providerSource.hashCode();

        return prime * result + ((type == null) ? 0 : type.hashCode());
    }
}
