package CVS.orderentry5;

import CVS.xml.XmlNode;

/**
 * Interface for components that provide legs
 *
 */
interface LegsSource {
    /**
     * Adds a single leg to the legs source
     */
    void addLeg(LabelledText leg);

    /**
     * Removes a single leg from the legs source
     */
    void removeLeg(LabelledText leg);

    /**
     * Returns the current selected leg
     */
    LabelledText getSelectedLeg();

    /**
     * Returns the name of the file the templates are stored in
     */
    String getTemplateFileName();

    /**
     * Converts a key to the corresponding leg
     */
    LabelledText toLeg(XmlNode key);

    /**
     * Converts a leg to a key for that leg
     * @param leg The leg to deal with
     */
    XmlNode toKey(LabelledText leg);
}
