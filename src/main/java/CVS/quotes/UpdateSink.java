package CVS.quotes;

import CVS.xml.XmlNode;

/**
 * Receives XML updates handed on by an UpdateBuffer.
 */
public interface UpdateSink {

  /**
    * Receives an XML update.
   */
    void push(XmlNode req);

}
