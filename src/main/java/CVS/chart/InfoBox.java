/*
 * Persistent settings for a chart info box: visibility, position and a list of unit ids. Every
 * setter and the XML loader call restart on the timed base object after changing state. toXml and
 * loadFromXml write and read the same attributes, and copying or cloning goes through that XML
 * form.
 */
package CVS.chart;

import CVS.TimedObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class InfoBox extends TimedObject {
  private boolean visible;
  private int positionX;
  private int positionY;
  private ObjectList units;

  public InfoBox() {
    visible = false;
    positionX = 0;
    positionY = 0;
    units = new ObjectList(0);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    units.release();
    super.release();
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    restart();
  }

  public int getPositionX() {
    return positionX;
  }

  public int getPositionY() {
    return positionY;
  }

  public void setPositionX(int x) {
    positionX = x;
    restart();
  }

  public void setPositionY(int y) {
    positionY = y;
    restart();
  }

  /**
   * Duplicate ids are ignored without a restart; an equality lookup, not identity, finds them.
   */
  public void addUnit(String id) {
    if (units.indexOfEqual(id) >= 0) {
      return;
    }
    units.add(id);
    restart();
  }

  public void clearUnits() {
    units.clear();
    restart();
  }

  public ObjectList getUnits() {
    return units;
  }

  /**
   * A missing or malformed x or y attribute throws and is reported; fields set before the failure
   * keep their new values, the units stay uncleared if it fails that early, and restart still
   * runs.
   */
  public void loadFromXml(XmlNode xml) {
    try {
      visible = Boolean.valueOf(xml.getAttribute("visible"));
      positionX = Integer.parseInt(xml.getAttribute("x"));
      positionY = Integer.parseInt(xml.getAttribute("y"));
      units.clear();
      Vector nodes = xml.getChildren();
      for (int i = 0; i < nodes.size(); ++i) {
        XmlNode node = (XmlNode)nodes.elementAt(i);
        String id = node.getAttribute("id");
        // Children without an id attribute are skipped.
        if (id != null) {
          units.add(id);
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "load from XML");
    }
    restart();
  }

  public XmlNode toXml() {
    XmlNode xml = new XmlNode("infoBox");
    xml.setAttribute("visible", String.valueOf(visible));
    xml.setAttribute("x", String.valueOf(positionX));
    xml.setAttribute("y", String.valueOf(positionY));
    for (int i = 0; i < units.size(); ++i) {
      String id = (String)units.get(i);
      XmlNode node = new XmlNode("unit");
      node.setAttribute("id", id);
      xml.addChild(node);
    }
    return xml;
  }

  /**
   * Copies by serializing the source and reloading it, so only state written by toXml is copied.
   */
  public void copyFrom(InfoBox source) {
    loadFromXml(source.toXml());
  }

  @Override
  public Object clone() {
    InfoBox r = new InfoBox();
    r.copyFrom(this);
    return r;
  }
}
