/*
 * Holds the on/off flags, colors, transparency and scale side for the volume and trade display,
 * and stores them as XML attributes. Each effective change calls restart() from the parent type.
 * Copying, the copy constructor and loading all go through the same fields, so one instance can be
 * kept and refreshed from another.
 */
package CVS.chart.vtc;

import CVS.TimedObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

public class VolumeTradeSettings
  extends TimedObject
{
  private boolean volumesEnabled;
  private boolean tradesEnabled;
  private int transparency;
  private ScaleSide alignment;
  private Color volumesColor;
  private Color tradesColor;
  
  public VolumeTradeSettings()
  {
    this.volumesEnabled = false;
    this.tradesEnabled = false;
    // Defaults: both displays off, transparency 60, right of the scale, and fixed volume and trade
    // colors.
    this.transparency = 60;
    this.alignment = ScaleSide.RIGHT_OF_SCALE;
    this.volumesColor = new Color(179, 179, 217);
    this.tradesColor = new Color(141, 241, 116);
  }
  
  public VolumeTradeSettings(VolumeTradeSettings other)
  {
    this();
    // Starts from the defaults, so a null source leaves a default instance.
    copySettingsFrom(other);
  }
  
  @Override
  public void release()
  {
    if (isReleased()) {
      return;
    }
    super.release();
  }
  
  public void copySettingsFrom(VolumeTradeSettings other)
  {
    // Null or self copies are ignored and do not call restart().
    if ((other == null) || (other == this)) {
      return;
    }
    this.volumesEnabled = other.volumesEnabled;
    this.tradesEnabled = other.tradesEnabled;
    this.transparency = other.transparency;
    this.alignment = other.alignment;
    this.volumesColor = other.volumesColor;
    this.tradesColor = other.tradesColor;
    
    restart();
  }
  
  public boolean getVolumesEnabled()
  {
    return this.volumesEnabled;
  }
  
  public void setVolumesEnabled(boolean value)
  {
    if (this.volumesEnabled == value) {
      return;
    }
    this.volumesEnabled = value;
    
    restart();
  }
  
  public boolean getTradesEnabled()
  {
    return this.tradesEnabled;
  }
  
  public void setTradesEnabled(boolean value)
  {
    if (this.tradesEnabled == value) {
      return;
    }
    this.tradesEnabled = value;
    
    restart();
  }
  
  public int getTransparency()
  {
    return this.transparency;
  }
  
  public void setTransparency(int value)
  {
    if (this.transparency == value) {
      return;
    }
    this.transparency = value;
    
    restart();
  }
  
  public ScaleSide getAlignment()
  {
    return this.alignment;
  }
  
  public void setAlignment(ScaleSide value)
  {
    if (this.alignment == value) {
      return;
    }
    this.alignment = value;
    
    restart();
  }
  
  public Color getVolumesColor()
  {
    return this.volumesColor;
  }
  
  /**
   * Unlike the other setters, the color setters call restart() even when the value is unchanged.
   */
  public void setVolumesColor(Color value)
  {
    this.volumesColor = value;
    restart();
  }
  
  public Color getTradesColor()
  {
    return this.tradesColor;
  }
  
  public void setTradesColor(Color value)
  {
    this.tradesColor = value;
    restart();
  }
  
  public void saveSettings(XmlNode settings)
  {
    settings.setAttribute("volumes_enabled", String.valueOf(this.volumesEnabled));
    settings.setAttribute("trades_enabled", String.valueOf(this.tradesEnabled));
    settings.setAttribute("transparency", String.valueOf(this.transparency));
    
    String s = null;
    // Any alignment other than RIGHT_OF_SCALE is written as "left".
    if (this.alignment == ScaleSide.RIGHT_OF_SCALE) {
      s = "right";
    } else { 
      s = "left";
    }
    settings.setAttribute("alignment", s);
    
    // getRGB includes the alpha byte, so an opaque color is stored as a negative integer, which
    // parseInt reads back.
    settings.setAttribute("volumes_rgb", String.valueOf(this.volumesColor.getRGB()));
    settings.setAttribute("trades_rgb", String.valueOf(this.tradesColor.getRGB()));
  }
  
  public void loadSettings(XmlNode settings)
  {
    try
    {
      // Missing attributes keep their current values; parseBoolean yields false for anything but
      // "true" in any case.
      String s = settings.getAttribute("volumes_enabled");
      if (s != null) {
        this.volumesEnabled = Boolean.parseBoolean(s);
      }
      s = settings.getAttribute("trades_enabled");
      if (s != null) {
        this.tradesEnabled = Boolean.parseBoolean(s);
      }
      s = settings.getAttribute("transparency");
      if (s != null)
      {
        int t = Integer.parseInt(s);
        // Transparency is stored as read, with no range check.
        this.transparency = t;
      }
      s = settings.getAttribute("alignment");
      if (s != null) {
        if (s.equals("right")) {
          this.alignment = ScaleSide.RIGHT_OF_SCALE;
        } else if (s.equals("left")) {
          this.alignment = ScaleSide.LEFT_OF_SCALE;
        }
      }
      s = settings.getAttribute("volumes_rgb");
      if (s != null)
      {
        int rgb = Integer.parseInt(s);
        // new Color(int) takes only the RGB bits, so a loaded color is always fully opaque.
        this.volumesColor = new Color(rgb);
      }
      s = settings.getAttribute("trades_rgb");
      if (s != null)
      {
        int rgb = Integer.parseInt(s);
        this.tradesColor = new Color(rgb);
      }
    }
    catch (Throwable th)
    {
      // A parse error stops loading at that attribute: earlier fields keep their new values and
      // later ones their old values.
      ErrorReporter.report(th, getClass(), "load settings from xml");
    }
    // restart() runs whether or not loading succeeded.
    restart();
  }
}
