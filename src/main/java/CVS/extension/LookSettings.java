/*
 * Holds the extension's two look colors, "bg" and "fg", as properties in a PropertyGroup, with
 * white and black as defaults. Values are read through getColor, edited through the components
 * from getEditor, and copied between instances through the group's model. They are saved as a
 * "look" element with version "1.0" around the model's property node.
 */
package CVS.extension;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

import javax.swing.JComponent;

class LookSettings extends LifecycleObject {
  // Fields --------------------------------------------------------

  private PropertyGroup lookSettings;

  // Init / release ------------------------------------------------------

  public LookSettings() {
    super();
    lookSettings = new PropertyGroup();
    // Each new property is handed to the group's change-listener visitor; getColor and getEditor
    // later look them up by id in the group's model.
    fillProperties(lookSettings.getChangeListener());
  }

  @Override
  public void release() {
    if (isReleased2()) return;
    lookSettings.release();
    super.release();
  }

  private void fillProperties(final PropertyVisitor visitor) {
    try {
      PropertyFactory factory = PropertyFactory.getInstance();
      Property property;

      // Background property
      property = factory.colorProperty("bg", Color.WHITE);
      visitor.visit(property);

      // Foreground property
      property = factory.colorProperty("fg", Color.BLACK);
      visitor.visit(property);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - build the properties set");
    }
  }


  // Public -----------------------------------------------------------

  public void copyFrom(final LookSettings source) {
    // A null source or a copy from itself is ignored.
    if (source == null || source == this) return;

    try {
      lookSettings.getModel().copyFrom(source.lookSettings.getModel());

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - update the look settings");
    }
  }

  @Override
  public Object clone() {
    // The clone starts with the default colors and then takes this instance's values.
    LookSettings ls = new LookSettings();
    ls.copyFrom(this);
    return ls;
  }

  public void loadFromXml(final XmlNode rootNode) {
    try {
      XmlNode lookNode = rootNode.getChild("look");
      // Without a "look" element the current values stay as they are.
      if (lookNode == null) return;

      String version = lookNode.getAttribute("version");
      // A missing version is accepted; any version other than "1.0" is skipped.
      if (version != null && !version.equals("1.0"))    return;

      XmlNode groupNode = lookNode.getChild("properties");
      // When there is no "properties" child, a "container" child is read instead and handed to the
      // model's setPropertyKind; with neither, nothing changes.
      if (groupNode == null) {
        groupNode = lookNode.getChild("container");
        if (groupNode == null) return;
        PropertyContainer group = lookSettings.getModel();
        if (group != null) group.setPropertyKind(groupNode);
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - load the look settings from XML");
    }
  }

  public void saveToXml(final XmlNode rootNode) {
    try {
      // Saved shape: a "look" element with version "1.0" holding the model's property node,
      // appended to rootNode.
      XmlNode groupNode = lookSettings.getModel().getPropertyKind();
      XmlNode dataNode = new XmlNode("look");
      dataNode.setAttribute("version", "1.0");

      dataNode.addChild(groupNode);
      rootNode.addChild(dataNode);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - save the look settings to XML");
    }
  }

  public Color getColor(final String id) {
    Color result = null;

    try {
      Property property = lookSettings.getModel().getProperty(id);
      if (property != null) {
        // The result stays null for an unknown id; the cast expects the property to hold a Color.
        result = (Color)property.getValue();
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - get color for: " + id);
    }

    return result;
  }

  public JComponent getEditor(final String id) {
    JComponent component = null;
    try {
      Property property = lookSettings.getModel().getProperty(id);
      if (property != null) {
        // The result stays null for an unknown id or when lookup fails.
        component = property.getOrCreateComponent();
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - get editor for: " + id);
    }

    return component;
  }
}
