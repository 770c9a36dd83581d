/*
 * Holds the persistent state of the Mobile Data workspace as a single shared instance supplied by
 * MobileWorkspaceFactory. load reads the cached desktop.xml once per initialization and picks the
 * workspace node of type mobile. From that node it takes the internal flag, title and id, plus the
 * matching content frame nodes found in content.xml. reset releases the node and the frame list
 * and clears the initialized flag, so a later load reads everything again. Per-frame settings are
 * loaded and saved through the cached settings store under the frame id plus .xml.
 */
package CVS.workspace;

import CVS.GeneralSettings;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.quotes.ServerAPI;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Persistent state of the Mobile Data workspace.
 */
public class MobileWorkspace {
   private static final MobileWorkspaceFactory instanceHolder = new MobileWorkspaceFactory();

   private boolean initialized;
   /**
    * Defaults used until a workspace node is applied: the id is the text of Integer.MAX_VALUE and
    * the title is Mobile Data.
    */
   private String workspaceId = Integer.toString(Integer.MAX_VALUE);
   private String title = "Mobile Data";
   private boolean internal = true;
   private XmlNode workspaceXml;
   /**
    * Holds XmlNode entries from content.xml; reset sets it to null and load recreates it.
    */
   private Vector frames = new Vector();

   public static MobileWorkspace getInstance()
   {
      return (MobileWorkspace)instanceHolder.getOrCreate();
   }

   MobileWorkspace()
   {
   }

   final void reset()
   {
      // The node is released before its reference is dropped.
      if(workspaceXml != null)
      {
         workspaceXml.release();
         workspaceXml = null;
      }

      if (frames != null)
      {
         frames.removeAllElements();
         frames = null;
      }

      initialized = false;
   }

   /**
    * Loads the Mobile Data workspace from the desktop document and assigns it an id and title.
    */
   public void load()
   {
      // Nothing happens unless provisioning enables the feature, and a repeat call is ignored
      // until reset clears initialized.
      if (!isEnabled()) return;
      if (initialized) return;

      // The flag is set before reading, so a read that finds nothing or fails is not retried until
      // reset.
      initialized = true;
      if (frames == null) frames = new Vector();
      frames.removeAllElements();

      workspaceXml = findMobileWorkspace();
      if(workspaceXml != null) {
    	  applyWorkspace();
      } else if(!(Boolean)GeneralSettings.getInstance().getValue("Hide the Mobile Data")) {
    	  GeneralSettings.getInstance().setValue("Hide the Mobile Data", Boolean.TRUE);    	  
      }
   }

   /**
    * Loads desktop document and returns node corresponding to mobile workspace.
    */
  private XmlNode findMobileWorkspace()
   {
      try 
      {
         XmlNode desktop = ServerAPI.getInstance().getCachedSetting("desktop.xml", false);
         if (desktop == null) return null;

         XmlNode workspaces = desktop.getChild("workspaces");
         // If there is no workspaces child, the desktop node itself is returned and treated as the
         // workspace node.
         if (workspaces == null) return desktop;
         
         Vector children = workspaces.getChildren();
         for (Iterator iter = children.iterator(); iter.hasNext();)
         {
            XmlNode child = (XmlNode)iter.next();
            // The first workspace child whose type attribute is mobile wins; equals is called on
            // the literal, so a child without a type attribute does not throw.
            if (child.getCode().equals("workspace") && "mobile".equals(child.getAttribute("type")))
            {
               return child;
            }
         }

         return null;
      } catch (Exception ex)
      {
         // Any failure is reported and treated as no mobile workspace.
         ErrorReporter.report(ex, getClass());
         return null;
      }
   }

   /**
    * From workspace node, get workspaceId and title and get all associated frames.
    */
   private void applyWorkspace()
   {
      if (workspaceXml == null) return;
      readInternalFlag();
      // The title attribute is unescaped before use, while the id is taken as it stands.
      title = DoubleStrings.unescapePseudoAscii(workspaceXml.getAttribute("title"));
      workspaceId = workspaceXml.getAttribute("id");
      loadContentFrames();
   }

   private void readInternalFlag()
   {
      if (workspaceXml == null) return;
      String nodeValue =  workspaceXml.getAttribute("internal");
      if (nodeValue == null) return;
      // Only an attribute that does not parse as true lowers the flag; a missing attribute or true
      // leaves the current value, so this method never raises it.
      if(!Boolean.parseBoolean(nodeValue)){
    	  internal = false;
      }
   }
   
   /**
    * Adds the content frames whose ids are listed among the workspace's internal frames.
    */
   private void loadContentFrames()
   {
      if (workspaceXml == null) return;

      HashSet ids = collectInternalFrameIds();

      XmlNode contentBag = ServerAPI.getInstance().getCachedSetting("content.xml", false);            
      // Without content.xml the frame list stays empty, since load cleared it beforehand.
      if (contentBag == null) return;
      Vector frameInfos = contentBag.getChildren();
      for (Iterator iter = frameInfos.iterator(); iter.hasNext();)
      {
         XmlNode frame = (XmlNode)iter.next();
         String frameId = frame.getAttribute("id");
         // Keeps content.xml nodes whose id is listed under internalFrames, in content.xml order;
         // for example, ids {a, b} with content entries b, c, a add b and then a.
         if (!ids.contains(frameId)) continue;
         frames.addElement(frame);
      }
   }

   /**
    * Collects the ids of the workspace's internal frames.
    */
   private HashSet collectInternalFrameIds()
   {
      HashSet ids = new HashSet();
      XmlNode internalFrames = workspaceXml.getChild("internalFrames");
      // A missing internalFrames child yields an empty set, so no frames are loaded.
      if (internalFrames == null) return ids;
      Vector children = internalFrames.getChildren();
      for (Iterator iter = children.iterator(); iter.hasNext();)
      {
         XmlNode internalFrame = (XmlNode)iter.next();
         String frameId = internalFrame.getAttribute("id");
         ids.add(frameId);
      }

      return ids;
   }

   public boolean isEnabled() {
      Provisioning p = Provisioning.getInstance();
      // True when the first feature is present, or, for any product type other than 19, when
      // either of the other two features is present.
      boolean enabled = p.hasFeature(-8070450532247928830L) ||
                        (ProductConfig.getProductType() != 19 && 
                            (p.hasFeature(-8070450532247928828L) || p.hasFeature(-8070450532247928824L)));
      return enabled;
   }

   public String getWorkspaceId()
   {
      return workspaceId;
   }

   /**
    * Gets the workspace title read from the title attribute of the workspace node.
    */
   public String getTitle()
   {
      return title;
   }
   
   public boolean isInternal()
   {
      return internal;
   }
   
   public void setInternal(boolean internal)
   {
      this.internal = internal;
   }

   public XmlNode getWorkspaceXml()
   {
      return workspaceXml;
   }

   public void setWorkspaceXml(XmlNode body)
   {
      this.workspaceXml = body;
   }

   public Vector getFrames()
   {
      // Returns the field itself rather than a copy; it is null after reset until load runs again.
      return frames;
   }

   public XmlNode loadXml(String frameId)
   {
      // Per-frame settings live in the cached store under the frame id plus .xml, the same key
      // saveXml writes to.
      XmlNode xml = ServerAPI.getInstance().getCachedSetting(frameId + ".xml", false);
      return xml;
   }

   public void saveXml(String frameId, XmlNode content)
   {
      ServerAPI.getInstance().sendCachedRequest(frameId + ".xml", content);
   }
}
