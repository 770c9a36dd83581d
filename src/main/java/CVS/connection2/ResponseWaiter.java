package CVS.connection2;

import CVS.xml.XmlNode;

/**
 * Listens for the response to a single request, matched by the request id.
 */

class ResponseWaiter implements MessageListener
{
  /**
   * Only an id equal to this one is kept; any other message leaves the stored response unchanged.
   */
  private String requestId;
  private XmlNode response;

  public ResponseWaiter(String requestId)
  {
    this.requestId = requestId;
  }

  public XmlNode getResponse()
  {
    return response;
  }

  public void onMessage(XmlNode message)
  {
    // check for request at the root level
    String id = message.getAttribute("id");
    if (id == null || id.equals(""))
    {
      return;
    }
    
    if (id.equals(requestId))
    {
      // Keeps only the first child of the matching message, and a later message with the same id
      // replaces it.
      response = (XmlNode)message.getChildren().firstElement();
    }
    
  }

  public void onConnected()
  {
  }

  public void onDisconnected()
  {
  }
  
}
