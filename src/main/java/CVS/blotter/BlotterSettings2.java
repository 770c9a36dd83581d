/*
 * Holds the tabular blotter's display settings in a PropertyContainer seeded with defaults for row
 * colors, value-change colors, bold and font size, alignment and row insets. Callers read and
 * write values by key through the typed getters and setValue, and attach listeners to every
 * property. The settings are saved as a "properties" XML node tagged V2, and load upgrades older
 * nodes by recomputing the grid color from the loaded backgrounds. The nine color settings can
 * also be copied to or from a TradeBlotterTheme, whose key names differ from the ones used here.
 */
package CVS.blotter;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingConstants;

class BlotterSettings2 {
  /**
   * Container that owns every setting; the field is assigned only in the constructor, and later
   * changes go into this same container through copyFrom, setPropertyKind and setValue.
   */
  private PropertyContainer settings;
  /**
   * Maps the alignment choice names Left, Center and Right to SwingConstants values; it is filled
   * while the defaults are built and read by getAlignment.
   */
  private Hashtable alignments;

  /** Creates new BlotterSettings */
  public BlotterSettings2() {
    InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
    // Must exist before createDefaultSettings runs, because that method fills it and offers its
    // keys as the alignment choices; in the reverse order the puts would throw a
    // NullPointerException.
    alignments = new Hashtable();
    settings = createDefaultSettings();
  }

  public void clear() {
    // Empties only the alignment map and leaves the settings as they are; after this call
    // getAlignment returns 0 for every key.
    alignments.clear();
  }

  private PropertyContainer createDefaultSettings() {
    final PropertyGroup the = new PropertyGroup();
    final PropertyVisitor changeListener = the.getChangeListener();
    final PropertyFactory factory = PropertyFactory.getInstance();

    // Each property is handed to the group's change-listener visitor, and the group's model
    // becomes the container returned at the end.
    changeListener.visit(factory.colorProperty("Even Background", new Color(242, 242, 242)));
    changeListener.visit(factory.colorProperty("Odd Background", Color.WHITE));

    changeListener.visit(factory.colorProperty("Even Foreground", Color.BLACK));
    changeListener.visit(factory.colorProperty("Odd Foreground", Color.BLACK));

    changeListener.visit(factory.colorProperty("Text Background", Color.BLACK));
    changeListener.visit(factory.colorProperty("Text Foreground", Color.WHITE));
    changeListener.visit(factory.boolProperty("Bold", false));
    changeListener.visit(factory.intProperty("Font Size", 12));
    changeListener.visit(factory.colorProperty("Lower value", new Color(255,0,0)));
    changeListener.visit(factory.colorProperty("Higher value", new Color(50,205,50)));
    // The default grid color is derived from the default odd (white) and even (242 grey)
    // backgrounds, the same pair that upgradeSettings recomputes from after an old node is loaded.
    changeListener.visit(factory.colorProperty("Table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242))));
    changeListener.visit(factory.boolProperty("NC color for values", false));
    changeListener.visit(factory.boolProperty("Prev color for values", true));
    changeListener.visit(factory.boolProperty("Inter cell spacing", true));
    changeListener.visit(factory.intProperty("Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
    alignments.put("Left", SwingConstants.LEFT);
    alignments.put("Center", SwingConstants.CENTER);
    alignments.put("Right", SwingConstants.RIGHT);
    // The key set of alignments supplies the allowed choices, so the three puts above must come
    // first; "Center" is the default.
    changeListener.visit(factory.stringProperty("Lines_Alignment", "Center", alignments.keys()));
    // Row Insets defaults to 0 within the bounds 0 and 15, and getRowInsets doubles it.
    changeListener.visit(factory.intProperty("Row Insets", 0, 0, 15));
    return the.getModel();
  }

  @Override
  public Object clone() {
    // Builds a fresh instance with its own default container, then copies this instance's values
    // into it.
    BlotterSettings2 copy = new BlotterSettings2();
    copy.copyFrom(this);
    return copy;
  }

  public Color getColor(String propertyKey) {
    try {
      // A missing key (NullPointerException) or a value that is not a Color (ClassCastException)
      // is printed to stderr, and the method returns null.
      return (Color) settings.getProperty(propertyKey).getValue();
    } catch (Throwable e) {
      System.err.println(e.getLocalizedMessage());
    }
    return null;
  }


  public XmlNode toElement() {
    XmlNode element = new XmlNode("properties");
    // V2 is the tag that needsUpgrade compares against, so a node written here is not upgraded
    // when it is loaded again.
    element.setAttribute("version", "V2");
    element.addChild(settings.getPropertyKind());
    return element;
  }

  public void saveDefaults() {
    // Writes the container's XML to the defaults file that loadDefaults reads back through the
    // service locator's cache.
    ServiceLocator.getInstance().saveFile("Tabular_tarde_blotter_default.xml", true, settings.getPropertyKind());
  }

  public void loadDefaults() {
    try {
      XmlNode element = ServiceLocator.getInstance().getCachedResponse("Tabular_tarde_blotter_default.xml");
      // A missing cached response leaves the current values as they are, and any exception is
      // swallowed in the same way.
      if (element != null) {
        settings.setPropertyKind(element);
      }
    } catch (Exception e) {
    }
  }


  public void setValue(String key, Object value) {
    final Property property = settings.getProperty(key);
    // An unknown key is ignored without error.
    if (property == null)
      return;
    try {
      // An equal value returns early, so setValue is not called when nothing changes; a current
      // value of null throws inside the try, and the new value is then dropped.
      if (property.getValue().equals(value))
        return;
      property.setValue(value);
    } catch (Throwable e) {
    }
  }

  public PropertyContainer getSettings() {
    return settings;
  }

  public void setSettings(PropertyContainer params) {
    // Copies the values of params into the existing container instead of replacing it.
    getSettings().copyFrom(params);
  }

  public Object getValue(String key) {
    try {
      return settings.getProperty(key).getValue();
    } catch (Throwable e) {
      System.err.println(e.getLocalizedMessage());
    }
    return null;
  }

  public int getRowInsets() {
    try {
      final Integer o = (Integer) settings.getProperty("Row Insets").getValue();
      // The stored value is doubled, so Row Insets 5 gives 10; a missing property or a value that
      // is not an Integer is reported and yields 0.
      return 2* o.intValue();
    } catch (Exception e) {
      ErrorReporter.report(e, this.getClass(), "Get Insets Value");
      return 0;
    }
  }


  public void applyFrom(TradeBlotterTheme source) {
    final PropertyContainer target = getSettings();
    // Only the nine colors are taken from the theme, under its own key names (e.g. "Even cell
    // background" into "Even Background"); a missing key on either side throws out of this method
    // after the earlier colors are already set.
    target.getProperty("Even Background").setValue(source.getSetting("Even cell background").getValue());
    target.getProperty("Odd Background").setValue(source.getSetting("Odd cell background").getValue());
    target.getProperty("Even Foreground").setValue(source.getSetting("Even cell foreground").getValue());
    target.getProperty("Odd Foreground").setValue(source.getSetting("Odd cell foreground").getValue());
    target.getProperty("Text Background").setValue(source.getSetting("Text Background").getValue());
    target.getProperty("Text Foreground").setValue(source.getSetting("Text Foreground").getValue());
    target.getProperty("Lower value").setValue(source.getSetting("Lower value").getValue());
    target.getProperty("Higher value").setValue(source.getSetting("Higher value").getValue());
    target.getProperty("Table grid color").setValue(source.getSetting("Table grid color").getValue());
  }

  public void copyTo(TradeBlotterTheme source) {
    // Mirrors applyFrom in the other direction and writes the same nine colors into the theme.
    source.getSetting("Odd cell background").setValue(settings.getProperty("Odd Background").getValue());
    source.getSetting("Odd cell foreground").setValue(settings.getProperty("Odd Foreground").getValue());
    source.getSetting("Even cell background").setValue(settings.getProperty("Even Background").getValue());
    source.getSetting("Even cell foreground").setValue(settings.getProperty("Even Foreground").getValue());
    source.getSetting("Text Background").setValue(settings.getProperty("Text Background").getValue());
    source.getSetting("Text Foreground").setValue(settings.getProperty("Text Foreground").getValue());
    source.getSetting("Lower value").setValue(settings.getProperty("Lower value").getValue());
    source.getSetting("Higher value").setValue(settings.getProperty("Higher value").getValue());
    source.getSetting("Table grid color").setValue(settings.getProperty("Table grid color").getValue());
  }


  public void copyFrom(BlotterSettings2 settings) {
    this.settings.copyFrom(settings.getSettings());
  }

  public void load(XmlNode element) {
    // The container child is optional; without it the current values stay and only the upgrade
    // check runs.
    final XmlNode container = element.getChild("container");
    if (container != null) {
      settings.setPropertyKind(container);
    }

    // The check runs after the restore, so the upgrade works on the loaded backgrounds.
    if (needsUpgrade(element.getAttribute("version"))) {
      upgradeSettings();
    }
}

  public boolean isNcColorForValues() {
    try {
      // A missing property yields false; a value that is not a Boolean still throws
      // ClassCastException.
      return ((Boolean) settings.getProperty("NC color for values").getValue()).booleanValue();
    } catch (NullPointerException e) {
      return false;
    }
  }

  public boolean isPrevColorForValues() {
    try {
      return ((Boolean) settings.getProperty("Prev color for values").getValue()).booleanValue();
    } catch (NullPointerException e) {
      return false;
    }

  }

  public int getAlignment(String key_alignment) {
    if (key_alignment != null) {
      try {
        Object value = settings.getProperty(key_alignment).getValue();
        // The key names a property whose string value is looked up in alignments, e.g.
        // "Lines_Alignment" = "Right" gives SwingConstants.RIGHT; a missing property or an
        // unmapped value returns 0, which equals SwingConstants.CENTER.
        return ((Integer) (alignments.get(value))).intValue();
      } catch (NullPointerException ex) {
        return 0;
      }
    }
    return 0;
  }

  public void setStringValue(String key, String value) {
    if (key != null) {
      try {
        // Unlike setValue there is no equality check, and a missing key is silently ignored.
        settings.getProperty(key).setValue(value);
      } catch (NullPointerException ex) {
      }
    }
  }

  public void addListener(PropertyListener l) {
    // The listener is attached only to the properties that exist at call time.
    for (Enumeration enumeration = settings.propertyNames(); enumeration.hasMoreElements();) {
      String key = (String) enumeration.nextElement();
      settings.getProperty(key).addChangeListener(l);
    }
  }

  public void removeListener(PropertyListener l) {
    for (Enumeration enumeration = settings.propertyNames(); enumeration.hasMoreElements();) {
      String key = (String) enumeration.nextElement();
      settings.getProperty(key).removeChangeListener(l);
    }
  }

  private boolean needsUpgrade(final String attribute) {
    // A missing attribute counts as old, as does any tag not starting with V; for example "2"
    // upgrades, "V1" upgrades and "V2" does not.
    if (attribute == null)return true;
    try {
      if (!attribute.startsWith("V"))return true;
      else {
        int version = Integer.parseInt(attribute.substring(1));
        // The target is parsed from the same V2 tag that toElement writes, giving 2.
        int target = Integer.parseInt("V2".substring(1));
        if (version >= target)return false;
        else return true;
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Charts - verify if the settings can be patched");
    }
    // Reached only after a parse failure such as "Vx", which is reported; such nodes are treated
    // as current.
    return false;
  }

  private void upgradeSettings() {
    try {
      // Recomputes the grid color from the current odd and even backgrounds, and goes through
      // setValue so an unchanged color is not set again.
      setValue("Table grid color", ThemeColors.computeGridColorAgainst(getColor("Odd Background"),getColor("Even Background")));
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Charts - patch the settings");
    }
  }
}
