/*
 * Holds the option screen's seven settings groups and moves them to and from one XML page. Each
 * group is written as a child node tagged with an id attribute, and load dispatches on the same
 * ids, so the id strings in toXml and load must stay in step. Copying and cloning go through that
 * XML round trip rather than copying fields. Files are read through ServiceLocator's cached
 * responses and written through its saveXml.
 */
package CVS.ui.options;

import CVS.quotes.ServiceLocator;
import CVS.xml.XmlNode;
import CVS.chart2.ChartSettings;
import CVS.volskew.VolSkewSettings;
import CVS.q.j.orderentry.OrderEntrySettings;
import CVS.whatif.WhatIfSettings;

import java.util.Vector;

public class OptionsSettings extends CVS.LifecycleObject {

   private TableProperties generalSettings;
   private VolSkewSettings volatilitySettings;
   private OrderEntrySettings orderEntrySettings;
   private WhatIfSettings whatIfSettings;
   private GreeksSettings greeksSettings;
   private ChartSettings chartSettings;
   private PutCallRatioConfig putCallRatioSettings;

   /**
    * Every group starts as its own default instance, so groups that a later load does not find
    * keep these defaults.
    */
   public OptionsSettings() {
      this.generalSettings = new TableProperties();
      this.volatilitySettings = new VolSkewSettings();
      this.orderEntrySettings = new OrderEntrySettings();
      this.whatIfSettings = new WhatIfSettings();
      this.greeksSettings = new GreeksSettings();
      this.chartSettings = new ChartSettings();
      this.putCallRatioSettings = new PutCallRatioConfig();
   }

   /**
    * Returns early when already released, so a second call does nothing; the put/call ratio group
    * is also set to null after its release.
    */
   @Override
	public void release() {
      if (this.isReleased2()) {
         return;
      }

      this.chartSettings.release();
      this.greeksSettings.release();
      this.generalSettings.release();
      this.volatilitySettings.release();
      this.whatIfSettings.release();
      if (this.putCallRatioSettings != null) {
         this.putCallRatioSettings.release();
         this.putCallRatioSettings = null;
      }

      super.release();
   }

   /**
    * Children with no id or an unrecognised id are skipped, and a page with no children changes
    * nothing. Groups absent from the page keep their current values.
    */
   public void load(XmlNode page) {
      Vector children = page.getChildren();
      if (children == null) {
         return;
      }
      for (int i = 0; i < children.size(); i++) {
         XmlNode node = (XmlNode) children.elementAt(i);
         String id = node.getAttribute("id");
         if (id == null) {
            continue;
         }
         if (id.equals("tableproperties")) {
            // The table group reads a nested Tables_Properties child, not the tagged node itself.
            this.generalSettings.load(node.getChild("Tables_Properties"));
         } else if (id.equals("Volatility_Settings")) {
            if (this.volatilitySettings != null) {
               // The volatility group keeps the node itself as its store instead of parsing it
               // here.
               this.volatilitySettings.setStore(node);
            }
         } else if (id.equals("what-if")) {
            this.whatIfSettings.loadFromXml(node);
         } else if (id.equals("OrderEntry")) {
            this.orderEntrySettings.fromXml(node);
         } else if (id.equals("greeks")) {
            this.greeksSettings.loadFromXml(node);
         } else if (id.equals("charts")) {
            this.chartSettings.loadSettings(node);
         } else if (id.equals("PutCallRatio")) {
            this.putCallRatioSettings.loadXml(node);
         }
      }
   }

   /**
    * Each child's id must match the string load compares it with; a mismatch means that group is
    * skipped on the next load.
    */
   public XmlNode toXml() {
      XmlNode page = new XmlNode("Options_Settings");
      String type = "id";

      XmlNode table = this.generalSettings.toXmlElement();
      table.setAttribute(type, "tableproperties");
      page.addChild(table);

      XmlNode volatility = this.volatilitySettings.getStore();
      volatility.setAttribute(type, "Volatility_Settings");
      page.addChild(volatility);

      XmlNode whatIf = this.whatIfSettings.saveToXml();
      whatIf.setAttribute(type, "what-if");
      page.addChild(whatIf);

      XmlNode orderEntry = this.orderEntrySettings.toXml();
      orderEntry.setAttribute(type, "OrderEntry");
      page.addChild(orderEntry);

      XmlNode greeks = this.greeksSettings.toXml();
      greeks.setAttribute("id", "greeks");
      page.addChild(greeks);

      XmlNode charts = this.chartSettings.saveSettings();
      charts.setAttribute("id", "charts");
      page.addChild(charts);

      XmlNode putCallRatio = this.putCallRatioSettings.toXml();
      putCallRatio.setAttribute(type, "PutCallRatio");
      page.addChild(putCallRatio);

      return page;
   }

   /**
    * Serialises the source and loads the result into this object, so any group the output lacks
    * keeps this object's values.
    */
   public void copyFrom(OptionsSettings copy) {
      this.load(copy.toXml());
   }

   /**
    * Builds a new instance with default groups and fills it from this one through copyFrom.
    */
   @Override
	public Object clone() {
      OptionsSettings copy = new OptionsSettings();
      copy.copyFrom(this);
      return copy;
   }

   /**
    * A filename with no cached response leaves the settings unchanged.
    */
   public void loadFile(String filename) {
      XmlNode node = ServiceLocator.getInstance().getCachedResponse(filename);
      if (node != null) {
         this.load(node);
      }
   }

   public void save() {
      this.saveFile("Options.xml");
   }

   /**
    * The second argument to saveXml is true only when the filename is exactly Options.xml, the
    * name save uses.
    */
   public void saveFile(String filename) {
      XmlNode xml = this.toXml();
      ServiceLocator.getInstance().saveXml(filename, filename.equals("Options.xml"), xml);
   }

   public TableProperties getGeneralSettings() {
      return this.generalSettings;
   }

   /**
    * Replaces the group instance as given; toXml and load then act on the new instance.
    */
   public void setGeneralSettings(TableProperties settings) {
      this.generalSettings = settings;
   }

   public VolSkewSettings getVolatilitySettings() {
      return this.volatilitySettings;
   }

   public void setVolatilitySettings(VolSkewSettings settings) {
      this.volatilitySettings = settings;
   }

   public WhatIfSettings getWhatIfSettings() {
      return this.whatIfSettings;
   }

   public OrderEntrySettings getOrderEntrySettings() {
      return this.orderEntrySettings;
   }

   public GreeksSettings getGreeksSettings() {
      return this.greeksSettings;
   }

   public ChartSettings getChartSettings() {
      return this.chartSettings;
   }

   public PutCallRatioConfig getPutCallRatioSettings() {
      return this.putCallRatioSettings;
   }

   public void setPutCallRatioSettings(PutCallRatioConfig settings) {
      this.putCallRatioSettings = settings;
   }
}
