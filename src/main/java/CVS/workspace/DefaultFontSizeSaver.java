/*
 * A large operation that applies one size to content panes. The constructor takes the factory's
 * names minus the preferred names and maps the open workspace panes by frame type. doWork creates
 * settings panes for names with no open pane and calls initSize on the open and the created panes.
 * It then destroys the created panes, leaving only the open ones alive. prepare and complete do
 * nothing.
 */
package CVS.workspace;

import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DefaultFontSizeSaver extends LargeOperation {

    private int size;
    private CVSModulesFactory fontSettings;
    private Vector fontNames;
    /**
     * Keyed by frame type, so a later pane with the same type replaces an earlier one.
     */
    private HashMap fontMap;
    /**
     * Holds the panes created for unmatched names. It is null until doWork runs, so
     * runWorkOnThread must not be called before doWork.
     */
    private HashMap savedFonts;

    public DefaultFontSizeSaver(int newSize) {

        super();
        this.size = newSize;

        fontSettings = CVSModulesFactory.getInstance();
        // fontSettings must be assigned first because loadFontNames reads it.
        fontNames = loadFontNames();

        fontMap = new HashMap();
        Iterator it = fontSettings.getWorkspaceInfo().iterator();
        while (it.hasNext()) {
            AbstractContentPane nextFrameSet = (AbstractContentPane) it.next();
            fontMap.put(nextFrameSet.getFrameType(), nextFrameSet);
        }
    }

    @Override
    public void doWork() {

        try {

            // Collected before the initSize calls so the newly created panes also get the size
            // before they are destroyed.
            savedFonts = collectMissingFonts();
            fontMap.values().forEach(item -> ((AbstractContentPane) item).initSize(size));
            savedFonts.values().forEach(item -> ((AbstractContentPane) item).initSize(size));

            runWorkOnThread();

        } catch (Throwable e) {

            ErrorReporter.report(e, getClass(), "DefaultFontSizeSaver.runLargeOp() - ");
        }
    }

    /**
     * Returns a map from each name that no open pane's frame type equals to the settings pane
     * found under its registered name. For example, names {A, B} with open types {A} give {B ->
     * pane for B}. The scan compares against every key and sets found on any match.
     */
    private HashMap collectMissingFonts() {

        HashMap newFonts = new HashMap();

        String frame;
        Iterator it = fontNames.iterator();
        while (it.hasNext()) {

            frame = (String) it.next();
            boolean found = false;

            Iterator it2 = fontMap.keySet().iterator();
            while (it2.hasNext()) {

                String iframe = (String) it2.next();
                if (frame.equals(iframe)) {

                    found = true;
                }
            }
            if (!found) {

                // The name returned by registerName, not the raw name, is used to look up the
                // settings, while the map key stays the raw name.
                String registeredName = fontSettings.registerName(frame, false);
                newFonts.put(frame, fontSettings.getFrameSettings(registeredName));
            }
        }
        return newFonts;
    }

    /**
     * Destroys each created pane on the calling thread, which is the thread running doWork.
     */
    public void runWorkOnThread() {

        Iterator deleteIt = savedFonts.values().iterator();
        while (deleteIt.hasNext()) {

            AbstractContentPane fontToRemove = (AbstractContentPane) deleteIt.next();
            fontToRemove.destroy();
        }
    }

    /**
     * Vector.remove drops only the first occurrence, so a name listed twice by getNames keeps one
     * copy after a single preferred match.
     */
    public Vector loadFontNames() {

        Vector newFonts = fontSettings.getNames();

        Enumeration enumeration = fontSettings.getPreferredNames();

        while (enumeration.hasMoreElements()) {
            newFonts.remove((String) enumeration.nextElement());
        }
        return newFonts;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void complete() {
    }
}
