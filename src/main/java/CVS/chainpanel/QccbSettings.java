/*
 * Holds the QCCB options (the allow and active flags, the display mode, a width and height, and a
 * QccbConfig of filters) and moves them between objects and an XML node. saveTo writes a QCCB
 * child whose attributes loadFrom reads back, and the filters save and load inside that same
 * child. copyFrom and release pass on to the filters object, which this object keeps for its whole
 * life.
 */
package CVS.chainpanel;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class QccbSettings extends LifecycleObject {

  private boolean allowed;
  private boolean active;
  private DisplayMode2 display;
  private int width;
  private int height;
  private QccbConfig filters;


  /**
   * Defaults are not allowed, inactive, dropdown, 150 by 250, and a new filter config.
   */
  public QccbSettings() {
    this.allowed = false;
    this.active = false;
    this.display = DisplayMode2.DROPDOWN;
    this.width = 150;
    this.height = 250;
    this.filters = new QccbConfig();
  }


  @Override
  public void release() {
    if (isReleased2()) return;
    filters.release();
    super.release();
  }


  public void copyFrom(QccbSettings source) {
    try {
      // Null and self are ignored. The filters are copied into the existing config instead of
      // replacing the reference.
      if ((source != null) && (source != this)) {
        this.allowed = source.allowed;
        this.active = source.active;
        this.display = source.display;
        this.width = source.width;
        this.height = source.height;
        this.filters.copyFrom(source.filters);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "PL - update QCCB settings");
    }
  }


  public void saveTo(XmlNode base) {
    try {
      XmlNode branch = new XmlNode("QCCB");
      branch.setAttribute("allowed", String.valueOf(this.allowed));
      branch.setAttribute("active", String.valueOf(this.active));

      // A null display writes no display attribute, so loading keeps whatever display the target
      // already has.
      if (this.display == DisplayMode2.DOCKED) {
        branch.setAttribute("display", "docked");
      } else if (this.display == DisplayMode2.DROPDOWN) {
        branch.setAttribute("display", "dropdown");
      }

      branch.setAttribute("width", String.valueOf(this.width));
      branch.setAttribute("height", String.valueOf(this.height));

      this.filters.saveTo(branch);

      base.addChild(branch);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "PL - save QCCB settings");
    }
  }


  public void loadFrom(XmlNode base) {
    try {
      XmlNode branch = base.getChild("QCCB");
      // Without a QCCB child nothing changes; in the same way, each missing attribute leaves its
      // field as it was.
      if (branch == null) return;

      String allowedStr = branch.getAttribute("allowed");
      if (allowedStr != null) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
        // becomes false.
        this.allowed = Boolean.parseBoolean(allowedStr);
      }

      String activeStr = branch.getAttribute("active");
      if (activeStr != null) {
        this.active = Boolean.parseBoolean(activeStr);
      }

      String displayStr = branch.getAttribute("display");
      if (displayStr != null) {
        // An unrecognised display value is ignored and the current mode is kept.
        if (displayStr.equals("docked")) {
          this.display = DisplayMode2.DOCKED;
        } else if (displayStr.equals("dropdown")) {
          this.display = DisplayMode2.DROPDOWN;
        }
      }

      String widthStr = branch.getAttribute("width");
      if (widthStr != null) {
        // A non-numeric width throws here and the catch reports it. Height and filters then stay
        // unloaded, while earlier fields keep their new values.
        this.width = Integer.parseInt(widthStr);
      }

      String heightStr = branch.getAttribute("height");
      if (heightStr != null) {
        this.height = Integer.parseInt(heightStr);
      }

      this.filters.loadFrom(branch);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "PL - load QCCB settings");
    }
  }


  public boolean getAllowed() {
    return this.allowed;
  }


  public void setAllowed(boolean allowed) {
    this.allowed = allowed;
  }


  public boolean getActive() {
    return this.active;
  }


  public void setActive(boolean active) {
    this.active = active;
  }


  public void setDisplay(DisplayMode2 display) {
    this.display = display;
  }


  public DisplayMode2 getDisplay() {
    return this.display;
  }


  public int getWidth() {
    return this.width;
  }


  public int getHeight() {
    return this.height;
  }


  public void setWidth(int width) {
    this.width = width;
  }


  public void setHeight(int height) {
    this.height = height;
  }


  public QccbConfig getFilters() {
    return this.filters;
  }
}
