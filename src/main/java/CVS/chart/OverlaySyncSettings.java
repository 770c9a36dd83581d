/*
 * Holds an overlay's synchronization choice, a mode name plus a point offset, in a
 * PropertyContainer that is also its XML form. fromElement accepts the property XML written by
 * toElement, wrapped or bare, and also an attribute form of boolean flags, which it maps to one
 * mode before loading. copy and copyFrom round-trip through that XML. A listener stays registered
 * on the properties until release(), and one external PropertyListener can be notified through
 * fireChange.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.xml.XmlNode;

import java.util.Vector;

public class OverlaySyncSettings extends LifecycleObject {
   /**
    * Bounds for the "offset" property, -1000 to 1000, used at creation and when loading the
    * attribute form.
    */
   private static int maxOffset = 1000;
   private static int minOffset = -1000;
   private PropertyContainer properties;
   private OverlaySyncListener listener;
   private PropertyListener changeListener;

   /**
    * The listener is added after the properties exist and is removed again by release().
    */
   public OverlaySyncSettings() {
      this.properties = this.createProperties();
      this.listener = new OverlaySyncListener(this);
      this.properties.addChangeListener(this.listener);
   }

   @Override
   public void release() {
      this.properties.removeChangeListener(this.listener);
   }

   /**
    * Returns the raw mode name; fromString turns it into an OverlaySyncProperty.
    */
   public String getSynchronization() {
      Property property = this.properties.getProperty("synchronization");
      String value = (String) property.getValue();
      return value;
   }

   /**
    * Unboxes the stored value, so it must be a non-null Integer.
    */
   public int getOffset() {
      int offset = (Integer) this.properties.getProperty("offset").getValue();
      return offset;
   }

   public PropertyContainer getProperties() {
      return this.properties;
   }

   /**
    * Offers all seven mode names as options, with timestamp sync and offset 0 as defaults; the
    * Vector's initial capacity of 2 grows as names are added.
    */
   private PropertyContainer createProperties() {
      PropertyFactory factory = PropertyFactory.getInstance();
      PropertyGroup group = new PropertyGroup();
      PropertyVisitor visitor = group.getChangeListener();
      StringConstraints constraints = new StringConstraints();
      constraints.options = new Vector(2);
      constraints.options.add(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString());
      constraints.options.add(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString());
      constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString());
      constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
      constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
      constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString());
      constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());
      Property property = factory.stringProperty("synchronization", this.getDefaultSync().toString(), constraints);
      visitor.visit(property);
      property = factory.intProperty("offset", 0, minOffset, maxOffset);
      visitor.visit(property);
      return group.getModel();
   }

   /**
    * An unrecognised name maps to null and so reads as false.
    */
   public boolean isOffsetSync() {
      Property property = this.properties.getProperty("synchronization");
      String value = (String) property.getValue();
      OverlaySyncProperty sync = fromString(value);
      return sync == OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET;
   }

   private OverlaySyncProperty getDefaultSync() {
      return OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS;
   }

   /**
    * Returns null for a name that matches no mode; a null name throws NullPointerException.
    */
   public static OverlaySyncProperty fromString(String name) {
      if (name.equals(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString())) {
         return OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS;
      } else if (name.equals(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString())) {
         return OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET;
      } else if (name.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString())) {
         return OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR;
      } else if (name.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString())) {
         return OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS;
      } else if (name.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString())) {
         return OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK;
      } else if (name.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString())) {
         return OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED;
      } else {
         return name.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString()) ? OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED : null;
      }
   }

   /**
    * Wraps the property XML in a "synchronization" node, which is the form fromElement unwraps.
    */
   public XmlNode toElement() {
      XmlNode element = new XmlNode("synchronization");
      XmlNode child = this.properties.getPropertyKind();
      element.addChild(child);
      return element;
   }

   /**
    * Chooses the XML to load. The attribute form builds a fresh property group from the flags; a
    * node coded "synchronization" is replaced by its first child, which must exist; any other node
    * is loaded as is. Only then are the values written into the existing properties.
    */
   public void fromElement(XmlNode element) {
      PropertyFactory factory;
      PropertyGroup group;
      PropertyVisitor visitor;
      StringConstraints constraints;
      // Attribute form: map the boolean flags onto a synchronization mode
      if (element.getAttribute("areTimestampsSynchronized") != null) {
         // Boolean.valueOf treats a missing attribute as false.
         boolean timestampsSynchronized = Boolean.valueOf(element.getAttribute("areTimestampsSynchronized"));
         boolean dateMatch = Boolean.valueOf(element.getAttribute("dataMatchSyncronization"));
         boolean weeksMatch = Boolean.valueOf(element.getAttribute("weeksMatchSyncronization"));
         boolean useInterpolation = Boolean.valueOf(element.getAttribute("useInterpolation"));
         boolean useDayOfWeek = Boolean.valueOf(element.getAttribute("useDayOfWeek"));
         OverlaySyncProperty defaultSync = OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS;
         int offset = 0;
         OverlaySyncProperty sync;
         // Flags are checked in priority order. Example: timestamps false, date match true, and
         // interpolation and day-of-week both true give PROP_DATE_MATCH_BY_YEAR_INTERPOLATED,
         // because interpolation is checked before day of week.
         if (timestampsSynchronized) {
            sync = OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS;
         } else if (dateMatch) {
            sync = OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR;
            if (useInterpolation) {
               sync = OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED;
            } else if (useDayOfWeek) {
               sync = OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK;
            }
         } else if (weeksMatch) {
            sync = OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS;
            if (useInterpolation) {
               sync = OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED;
            }
         } else {
            // Offset mode needs a numeric pointOffset attribute; Integer.parseInt throws
            // NumberFormatException when it is absent or not a number.
            String pointOffset = element.getAttribute("pointOffset");
            offset = Integer.parseInt(pointOffset);
            sync = OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET;
         }

         // Rebuilds the same property layout as createProperties, but with the derived mode and
         // offset.
         factory = PropertyFactory.getInstance();
         group = new PropertyGroup();
         visitor = group.getChangeListener();
         constraints = new StringConstraints();
         constraints.options = new Vector(2);
         constraints.options.add(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString());
         constraints.options.add(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString());
         constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString());
         constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
         constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
         constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString());
         constraints.options.add(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());
         Property property = factory.stringProperty("synchronization", sync.toString(), constraints);
         visitor.visit(property);
         property = factory.intProperty("offset", offset, minOffset, maxOffset);
         visitor.visit(property);
         PropertyContainer container = group.getModel();
         element = container.getPropertyKind();
      } else if (element.getCode().equals("synchronization")) {
         Vector children = element.getChildren();
         XmlNode child = (XmlNode) children.firstElement();
         element = child;
      }

      this.properties.setPropertyKind(element);
   }

   /**
    * Only one listener is held, and a new one replaces the old.
    */
   public void setChangeListener(PropertyListener listener) {
      this.changeListener = listener;
   }

   public void clearChangeListener() {
      this.changeListener = null;
   }

   /**
    * Does nothing when no listener is set.
    */
   void fireChange(Property property) {
      if (this.changeListener == null) {
         return;
      } else {
         this.changeListener.propertyChanged(property);
      }
   }

   /**
    * Copies through XML, so the other instance's current values replace this one's.
    */
   public void copyFrom(OverlaySyncSettings other) {
      XmlNode element = other.toElement();
      this.fromElement(element);
   }

   /**
    * The copy has its own properties and listener; only the values are carried over.
    */
   public OverlaySyncSettings copy() {
      OverlaySyncSettings copy = new OverlaySyncSettings();
      copy.copyFrom(this);
      return copy;
   }
}
