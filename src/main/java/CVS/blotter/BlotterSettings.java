/*
 * Holds up to four XML fragments of a blotter's saved state and converts them to and from a single
 * "blotter" element. toXml adds the non-null fragments as children. fromXml sorts children back
 * into slots by element code. save, saveToFile and load move that XML through the ServiceLocator.
 * Failures are reported; load and fromXml then return null, and toXml returns whatever element it
 * had built so far.
 */
package CVS.blotter;

import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class BlotterSettings {

    private XmlNode contentNode;
    private XmlNode descriptorNode;
    private XmlNode extraNode;
    private XmlNode settingsNode;

    public BlotterSettings(XmlNode node) {

        // The single-node form fills only the content slot; descriptor and settings stay null.
        this(node,null,null);
    }

    public BlotterSettings(XmlNode content,XmlNode descriptor,XmlNode settings) {
        this.contentNode = content;
        this.descriptorNode = descriptor;
        this.settingsNode = settings;
    }

    /**
     * @return XmlNode
     */
    public XmlNode getContentNode() {
        return contentNode;
    }

    /**
     * @return XmlNode
     */
    public XmlNode getDescriptorNode() {
        return descriptorNode;
    }

    /**
     * @return XmlNode
     */
    public XmlNode getExtraNode() {
        return extraNode;
    }

    /**
     * @return XmlNode
     */
    public XmlNode getSettingsNode() {
        return settingsNode;
    }
    
    public void setContentNode(XmlNode contentNode) {
        this.contentNode = contentNode;
    }

    public static void save(BlotterSettings settings) {
        // saveToFile passes true as saveFile's second argument only for this default file name.
        saveToFile(settings,"Tabular_tarde_blotter_default.xml");
    }

    public static void saveToFile (BlotterSettings blotter_,String filename) {

        try {
            // A null filename throws here and is reported by the catch below rather than
            // propagating.
            ServiceLocator.getInstance().saveFile(filename, filename.equals("Tabular_tarde_blotter_default.xml"), toXml(blotter_));   
        } catch (Throwable t) {
            ErrorReporter.report (t, BlotterSettings.class, "save to file");
        }
    }

    public static XmlNode toXml(BlotterSettings settings) {

        // The order of the addChild calls fixes the child order: content, descriptor, extra,
        // settings. A null settings argument throws inside the try and yields an empty "blotter"
        // element.
        XmlNode blotter = new XmlNode("blotter");

        try {

            if (settings.contentNode != null) {
                blotter.addChild(settings.contentNode);
            }

            if (settings.descriptorNode != null) {
                blotter.addChild(settings.descriptorNode);
            }

            if (settings.extraNode != null) {
                blotter.addChild(settings.extraNode);
            }

            if (settings.settingsNode != null) {
                blotter.addChild(settings.settingsNode);
            }

        } catch (Throwable t) {
            ErrorReporter.report (t, BlotterSettings.class, "Save settings to XML");
        }

        return blotter;
    }

    /**
     * @param file java.lang.String
     */
    public static BlotterSettings load(String file) {

        try {
            // Returns null when the cached response is null or any step throws.
            return fromXml(ServiceLocator.getInstance().getCachedResponse(file));
        } catch (Throwable t) {
            ErrorReporter.report (t, BlotterSettings.class, "Load from file");
        }
        return null;
    }

    public static BlotterSettings fromXml(XmlNode blotter) {

        if (blotter == null) return null;

        BlotterSettings result = null;

        try {

            XmlNode contentNode = null;
            XmlNode descriptorNode = null;
            XmlNode extra = null;
            XmlNode settingsNode = null;

            // fromXml never fills the extra slot. Any child other than "descriptor" or "settings"
            // goes to content, and repeated matches overwrite earlier ones. Example: children [a,
            // descriptor, b] give content b.
            final Vector children = blotter.getChildren();

            for(int i = 0 ;i < children.size();i++) {

                XmlNode n = (XmlNode) children.elementAt(i);

                if (n.getCode().equals("descriptor")) {
                    descriptorNode = n;
                } else
                if (n.getCode().equals("settings")) {
                    settingsNode = n;
                } else {
                    contentNode = n;
                }
            }

            // An exception partway through leaves result null rather than returning a partial
            // object.
            result = new BlotterSettings(contentNode,descriptorNode,settingsNode);

        } catch (Throwable t) {
            ErrorReporter.report (t, BlotterSettings.class, "Load from XML node");
        }

        return result;
    }
}
