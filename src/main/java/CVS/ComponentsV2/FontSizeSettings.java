package CVS.ComponentsV2;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.DefaultFontSizeSaver;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Saver for changes in font-size
 * @see XmlFile
 */
public class FontSizeSettings {
    /**
     * Name for the modification file
     */
    private static String TEMP_FILE_NAME = "tmp_font_modif.xml";

    /**
     * Name for the root XML node element name
     */
    private static String ROOT_ELEMENT = "font_modif";

    /**
     * Name for the children XML node element name
     */
    private static String MODIF_ELEMENT = "fontSizeModif";

    /**
     * Prohibit the creation of instances hence the constructor is private
     */
    private FontSizeSettings() {
        super();
    }

    /**
     * Retrieve the file holder in which the modifications need to be stored
     * @return file to write
     */
    private static XmlFile modifFile() {
        // This is the same path that hasPendingModif checks, so saving, checking and clearing all
        // target one file.
        return new XmlFile(CVSApplication.getSettingsFolder()+TEMP_FILE_NAME);
    }

    /**
     * Apply a font-size modification to all currently visible panels
     * @param oldFontSize (previous value of) font-size
     * @param newFontSize (next value of) font-size
     * @see ObjectListView
     * @see CVSModulesFactory
     * @see AbstractContentPane
     */
    static void applyFontSize(int oldFontSize, int newFontSize) {
        // An unchanged size would only produce a zero delta for the saver, so nothing is done.
        if (oldFontSize==newFontSize)
            return;

        // Off the Swing thread, the work is re-queued with the same sizes and this call returns
        // without acting.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(new RangeTask(oldFontSize, newFontSize));
            return;
        }

        ObjectListView list = CVSModulesFactory.getInstance().getWorkspaceInfo();
        int size = list.size();

        if (size==0)
            return;

        // Panes that are null or have actions disabled are skipped. A failing pane is reported and
        // the loop goes on to the next one.
        for (int i=0; i<size; i++)
            try {
                AbstractContentPane pane = (AbstractContentPane)list.get(i);

                if (pane==null || !pane.isActionsEnabled())
                    continue;

                pane.refreshMenuFonts(oldFontSize, newFontSize);
            } catch (Throwable t) {
                ErrorReporter.report(t, FontSizeSettings.class, "Update font size");
            }

        // The saver receives the delta, e.g. 12 to 14 gives +2.
        SwingUtils.runLargeOperation(new DefaultFontSizeSaver(newFontSize-oldFontSize));
    }

    /**
     * Check if there is a file with modifications waiting to be applied
     * @return true if a file containing new font-sizes exists
     */
    public static boolean hasPendingModif() {
        XmlFile f = new XmlFile(CVSApplication.getSettingsFolder()+TEMP_FILE_NAME);

        return f.exists();
    }

    /**
     * Apply a set of modifications contained in the file
     */
    public static void applyPendingModif() {
        XmlFile f = modifFile();
        // The file is not removed here; clearPendingModif does that separately.
        if (!f.exists())
            return;

        // load up the result file
        XmlNode root = f.load();
        XmlNode ml = (root==null) ? null : root.getChild(MODIF_ELEMENT);

        if (ml==null)
            return;

        // Unparsable attributes are reported and nothing is applied.
        try {
            int oldFontSize = Integer.parseInt(ml.getAttribute("oldFontSize"));
            int newFontSize = Integer.parseInt(ml.getAttribute("newFontSize"));

            applyFontSize(oldFontSize, newFontSize);
        } catch (Throwable t) {
            ErrorReporter.report(t, FontSizeSettings.class, "Call apply font modifications");
        }

    }

    /**
     * Clear the file containing the pending modifications
     */
    public static void clearPendingModif() {
        XmlFile tmpXmlFile = modifFile();
        if (tmpXmlFile.exists())
            tmpXmlFile.delete();
    }

    /**
     * Store a font-size modification in the modification file,
     * keeping the original old size of a modification already stored
     * @param oldFontSize ancient font size
     * @param newFontSize new font size
     */
    public static void saveFontModif(int oldFontSize, int newFontSize) {
        if (oldFontSize==newFontSize)
            return;

        XmlFile f = modifFile();
        // Successive changes are merged to keep the size that was first replaced. After 12 to 14
        // is stored, a change from 14 to 16 is saved as 12 to 16.
        if (f.exists()) {
            // load up the result file
            XmlNode root = f.load();
            XmlNode ml = (root==null) ? null : root.getChild(MODIF_ELEMENT);

            if (ml!=null)
                try {
                    // If the stored value cannot be parsed, the caller's oldFontSize is kept.
                    oldFontSize = Integer.parseInt(ml.getAttribute("oldFontSize"));
                } catch (Throwable t) {
                    // do nothing
                }

            // A chain that returns to its start, such as 12 to 14 and then back to 12, leaves
            // nothing pending, so the file is deleted.
            if (newFontSize==oldFontSize) {
                f.delete();
                return;
            }
        }

        // create the item list
        XmlNode root = new XmlNode(ROOT_ELEMENT);

        XmlNode modifnode = new XmlNode(MODIF_ELEMENT);

        modifnode.setAttribute("oldFontSize", String.valueOf(oldFontSize));
        modifnode.setAttribute("newFontSize", String.valueOf(newFontSize));
        root.addChild(modifnode);

        f.save(root);
    }

}
