/*
 * Holds a server address, port and compression flag, read from the attributes of an XmlNode or
 * given directly, and writes them back as a "server" node; reading and writing use the same three
 * attribute names, so a saved node loads again.
 */
package app.config;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class ServerConfig {

  private String address;

  private int port;

  /**
   * Stays true when the XML has no compression attribute or when the constructor gets a null
   * address.
   */
  private Boolean compression = true;

  protected ServerConfig(XmlNode xml) {
    fromElement(xml);
  }

  public ServerConfig(String address, int port, Boolean compression) {
    // With a null address nothing is stored, so address stays null, port stays 0 and compression
    // stays true.
    if (address != null) {
      this.address = address;
      this.port = port;
      this.compression = compression;
    }
  }

  /*
   * @return the compression
   */
  public Boolean getCompression() {
    return compression;
  }

  /*
   * @param compression
   * the compression to set
   */
  public void setCompression(Boolean compression) {
    this.compression = compression;
  }
  
  public void setServer(String address, int port) {
    this.address = address;
    this.port = port;
  }

  public String getAddress() {
    return address;
  }

  public int getPort() {
    return port;
  }

  protected XmlNode toElement() {
    try {
      XmlNode node = new XmlNode("server");
      node.setAttribute("address", address);
      node.setAttribute("port", String.valueOf(port));
      node.setAttribute("compression", String.valueOf(compression));
      return node;
    } catch (Exception ex) {
      ErrorReporter.report(ex, getClass());
    }
    return null;
  }

  private void fromElement(XmlNode e) {
    if (e == null) {
      return;
    }
    
    try {
      if (e.getAttribute("address") != null) {
        address = e.getAttribute("address");
      }
      if (e.getAttribute("port") != null) {
        // A non-numeric port throws here; the catch reports it, and the compression attribute is
        // then never read.
        port = Integer.parseInt(e.getAttribute("port"));
      }
      if (e.getAttribute("compression") != null) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text gives
        // false.
        compression = Boolean.parseBoolean(e.getAttribute("compression"));
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass());
    }
  }
}
