/*
 * A clipboard Transferable that carries one Vector under a single flavor; LocalClipboard reads it
 * through getData.
 */
package CVS.util;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

class VectorTransferable implements ClipboardOwner,Transferable
{
    public DataFlavor flavor;
    private DataFlavor[] flavors;
    private Vector data;

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // The Vector itself is returned only for a flavor equal to the flavor field. Any other
        // flavor throws UnsupportedFlavorException naming the supported one.
        if (flavor.equals(this.flavor))
            return data;
        else
            throw  new UnsupportedFlavorException(this.flavor);
    }

    public DataFlavor [] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(this.flavor);
    }

    /**
     * Only logs the loss; the data stays in this object.
     */
    public void lostOwnership(Clipboard clip, Transferable cont) {
        ConsoleLogger.println("Lost ownership");
    }

    public Vector getData () {
        return data;
    }
}
