/*
 * Serves one fixed payload on the clipboard under a single flavor, matched by MIME type.
 */
package CVS.util;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * used for storing raw data into clipboard;
 *
 */
class ClipboardStreamTransferable implements ClipboardOwner, Transferable {
	private Object data = null;
	private DataFlavor flavor;
	
	public ClipboardStreamTransferable(Object data, DataFlavor flavor) {
		this.data = data;
		this.flavor = flavor;
	}
	
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// A null flavor returns the data. A flavor with a different MIME type is rejected, e.g.
		// text/plain against text/rtf.
		if (flavor != null && !this.flavor.isMimeTypeEqual(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		} else {
			return data;
		}
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return this.flavor.isMimeTypeEqual(flavor);
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		// A new array each call, holding only the flavor given at construction.
		return new DataFlavor[] { flavor };
	}
	
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
