package CVS.workspace;

import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

/**
 * Where the splash page shown at startup is published: a file of the server's settings storage,
 * chosen by product and language. The page is HTML, held as the node's CDATA or text.
 */
abstract class RemoteStorage
{
    protected final WorkspacesFrame owner;

    RemoteStorage(WorkspacesFrame owner)
    {
        this.owner = owner;
    }

    /** Name of the published file in the server's settings storage. */
    abstract String getFileName();

    /**
     * @return the published page, or null when the server holds none or it is empty.
     */
    String loadPage()
    {
        XmlNode node = ServerAPI.getInstance().getCachedSetting(getFileName(), true);
        if (node == null)
        {
            return null;
        }
        String html = node.getValue();
        if (html == null || html.trim().length() == 0)
        {
            html = node.getText();
        }
        return html == null || html.trim().length() == 0 ? null : html;
    }
}
