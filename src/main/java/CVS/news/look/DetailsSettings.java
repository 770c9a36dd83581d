/*
 * Holds two detail-pane view settings, whether the details are visible and the splitter position
 * (defaulting to true and 70), and copies, clones and persists them as attributes of a "details"
 * child element. loadFromXml and saveToXml are each other's reverse.
 */
package CVS.news.look;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class DetailsSettings extends LifecycleObject {

    private boolean detailsVisible = true;
    private int splitterPos = 70;

    @Override
    public void release() {

        if(isReleased2()) return;

        super.release();
    }

    public boolean getDetailsVisible() {
        return detailsVisible;
    }

    public void setDetailsVisible(boolean detailsVisible) {
        this.detailsVisible = detailsVisible;
    }

    public int getSplitterPos() {
        return splitterPos;
    }

    public void setSplitterPos(int splitterPos) {
        this.splitterPos = splitterPos;
    }

    public void copyFrom(DetailsSettings source) {
        if(source == null || source == this) return;

        // The field is read directly, which works because both objects are the same class.
        detailsVisible = source.detailsVisible;
        splitterPos = source.getSplitterPos();
    }

    @Override
    public Object clone() {
        DetailsSettings settings = new DetailsSettings();
        settings.copyFrom(this);
        return settings;
    }

    public void loadFromXml(XmlNode node) {
        try{
            XmlNode detailsNode = node.getChild("details");

            // Without a "details" child the current values are kept.
            if(detailsNode == null) return;

            // Visibility is applied before the splitter position is parsed, so a missing or
            // non-numeric "splitterPos" throws after detailsVisible has already changed; a missing
            // "detailsVisible" parses as false.
            setDetailsVisible(Boolean.parseBoolean(detailsNode.getAttribute("detailsVisible")));
            setSplitterPos(Integer.parseInt(detailsNode.getAttribute("splitterPos")));

        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "News V2 - load the settings from XML");
        }
    }

    public void saveToXml(XmlNode node) {
        try{
            XmlNode detailsNode = new XmlNode("details");

            detailsNode.setAttribute("detailsVisible", Boolean.toString(detailsVisible));
            detailsNode.setAttribute("splitterPos", Integer.toString(splitterPos));

            node.addChild(detailsNode);
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "News V2 - save the settings to XML");
        }
    }
}
