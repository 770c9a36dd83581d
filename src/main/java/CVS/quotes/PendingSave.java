/*
 * One queued server save: the file name and the XML content to send; content is set to null once
 * the save has been attempted.
 */
package CVS.quotes;

import CVS.xml.XmlNode;

class PendingSave
{
    String fileName;
    XmlNode content;
}
