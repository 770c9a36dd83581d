/*
 * Upgrades a saved drawings file in place before it is read or merged. Missing paths and folders
 * are skipped, and a file over 10 MB is deleted. Otherwise the XML is loaded and its
 * all_resolutions section is handed to the patcher, with the file saved only when that patcher
 * reports a change. Errors are reported, not thrown.
 */
package CVS.charts.primitives;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

class PrimitivesPatcher extends LifecycleObject {
    private PrimitivePatcher store = new PrimitivePatcher();

    public PrimitivesPatcher() {}

    @Override
    public void release() {
        // A second release returns at once, so the inner patcher is released only once.
        if (this.isReleased2()) return;
        store.release();
        super.release();
    }

    public void patchFile(String fileName) {
        try {
            File file = new File(fileName);
            if (!file.exists()) return;
            if (file.isDirectory()) return;
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A larger file is deleted without
            // parsing, so all its drawings are lost.
            if (file.length() > 1024 * 1024 * 10) {
                file.delete();
                return;
            }
            XmlFile xmlDrawings = new XmlFile(fileName);
            XmlNode xNode = xmlDrawings.load();
            if (xNode == null) return;
            XmlNode allResolutionNode = xNode.getChild("all_resolutions");
            if (allResolutionNode != null) {
                boolean patched = store.patchXml(allResolutionNode);
                if (patched) xmlDrawings.saveWithRetry(xNode, true);
            }
            // The loaded tree is released once any save has finished.
            xNode.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - primitives history - patch file: " + fileName);
        }
    }
}
