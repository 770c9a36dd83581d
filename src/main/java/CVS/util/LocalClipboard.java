/*
 * A process-wide Clipboard named 'Local', separate from the system clipboard. It is created on the
 * first getInstance call and reused after that.
 */
package CVS.util;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
* A Local Clipboard to Store and Exchange Objects between CVS Windows
*/

public class LocalClipboard extends Clipboard {

    private static LocalClipboard instance;

    private LocalClipboard () {
        super ("Local");
    }

    public static LocalClipboard getInstance() {
        if (instance == null) {
            instance = new LocalClipboard();
            return instance;
        } else {
            return instance;
        }

    }

    /**
     * Assumes the contents were set as a VectorTransferable; any other contents fail the cast. The
     * Vector is printed before it is returned.
     */
    public Vector getVectorContents(Object requestor) {
       Transferable contents = getContents(requestor);
       ConsoleLogger.println(((VectorTransferable)contents).getData());
       return ((VectorTransferable)contents).getData();
    }
}
