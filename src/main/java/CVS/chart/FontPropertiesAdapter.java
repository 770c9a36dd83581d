/*
 * Presents the callout's font settings as reads and writes of named properties in a
 * PropertyContainer, so font utilities can work from the annotation's properties. copy wraps the
 * current container in a new PropertyGroup for the dialog to edit, and setProperties switches to
 * the confirmed container. Property errors are reported and never thrown.
 */
package CVS.chart;

import CVS.ComponentsV2.font.FontSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.util.ErrorReporter;

import java.util.Objects;

class FontPropertiesAdapter implements FontSettings {

   /**
    * Replaced by setProperties, so every later read and write goes to the new container.
    */
   PropertyContainer properties;

   final CalloutAnnotation owner;

   FontPropertiesAdapter(CalloutAnnotation owner, PropertyContainer properties) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
      this.properties = properties;
   }

   public FontPropertiesAdapter copy() {
      // Backed by the new group's model rather than the live container, so dialog edits apply only
      // when hitTest passes them back.
      PropertyGroup pg = new PropertyGroup(properties);
      return new FontPropertiesAdapter(this.owner, pg.getModel());
   }

   public void setProperties(PropertyContainer properties) {
      this.properties = properties;
   }

   @Override
   public void setSize(int size) {
      setProperty("Font Size", size);
   }

   @Override
   public void setOverrideSize(boolean oversize) {
      setProperty("Override Font Size", oversize);
   }

   @Override
   public void setOverrideFamily(boolean overfam) {
      setProperty("Override Font Family", overfam);
   }

   @Override
   public int getSize() {
      // getProperty returns null for a missing property, so this getter and the boolean getters
      // throw NullPointerException on unboxing in that case.
      return ((Integer)getProperty("Font Size")).intValue();
   }

   @Override
   public void setFamily(String family) {
      setProperty("Font Family", family);
   }

   @Override
   public String getFamily() {
      return (String)getProperty("Font Family");
   }

   @Override
   public void setBold(boolean bold) {
      setProperty("Bold Font", bold);
   }

   @Override
   public boolean isBold() {
      return ((Boolean)getProperty("Bold Font")).booleanValue();
   }

   @Override
   public boolean isOverrideSize() {
      return ((Boolean)getProperty("Override Font Size")).booleanValue();
   }

   @Override
   public boolean isOverrideFamily() {
      return ((Boolean)getProperty("Override Font Family")).booleanValue();
   }

   private void setProperty(String name, Object value) {
      try {
         Property p = properties.getProperty(name);

         // A missing name is ignored without a report.
         if (p != null) {
            p.setValue(value);
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, this.getClass(), "Set property " + name + " value to " + value);
      }
   }

   private Object getProperty(String name) {
      Object value = null;
      try {
         Property p = properties.getProperty(name);

         if (p != null) {
            value = p.getValue();
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, this.getClass(), "Get value for property " + name);
      }

      // Null when the property is missing or the read failed.
      return value;
   }
}
