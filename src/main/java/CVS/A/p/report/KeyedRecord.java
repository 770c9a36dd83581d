/*
 * Parses an XML element, optionally prefixed by one '%', taking the identifier from its symbol
 * attribute and the qualifier from the first character of basecode, and keeps the node for
 * getRecord.
 */
package CVS.A.p.report;

import app.util.XmlNode;

public class KeyedRecord extends Observation {

  public XmlNode getRecord() {
    return record;
  }

  protected static KeyedRecord parse(String record) {
    KeyedRecord o = new KeyedRecord();

    if (record.charAt(0) == '%') {
      record = record.substring(1);
    }
    XmlNode node = XmlNode.parse(record);

    o.version = 'X';
    o.identifier = node.getAttribute("symbol");
    String basecode = node.getAttribute("basecode");
    o.setQualifier(basecode.charAt(0));
    o.record = node;

    return o;
  }

  private XmlNode record = null;
}
