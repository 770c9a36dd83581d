/*
 * Holds one quote page's display name and its loaded XML content; QuotePagesLoader creates one for
 * each page listed in an index file.
 */
package CVS.quotes.ui;

import CVS.xml.XmlNode;

class QuotePageEntry
{
    private String name;
    private XmlNode file;

    public QuotePageEntry (String name, XmlNode file)
    {
        this.name = name;
        this.file = file;
    }

    public String getName ()
    {
        return this.name;
    }

    public XmlNode getFile ()
    {
        return this.file;
    }
}
