/*
 * Holds a single object on the clipboard and serves it under the list, string or generic object
 * flavor, depending on its runtime type.
 */
package CVS.util;

import CVS.collections.ObjectList;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * used for storing objects in clipboard.
 *
 */
class ClipboardObjectTransferable implements ClipboardOwner, Transferable {
	private Object data;
	
	/**
	 * as 'data' in constructor can be provides 'ObjectList', 'String' and 'Object';
	 */
	public ClipboardObjectTransferable(Object data) {
		this.data = data;
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		// Returns a fresh copy so callers cannot alter ClipboardHelper.flavors.
		DataFlavor[] foo = new DataFlavor[ClipboardHelper.flavors.length];
		for (int i = 0; i < ClipboardHelper.flavors.length; i++) {
		    foo[i] = ClipboardHelper.flavors[i];
        }
		return foo;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Support is claimed for all three flavors regardless of data type, so getTransferData can
		// still give null.
		return (flavor.equals(ClipboardHelper.vectorFlavor) || 
				flavor.equals(ClipboardHelper.stringFlavor) ||
				flavor.equals(ClipboardHelper.objectFlavor));
	}
	
	public Object getTransferData(DataFlavor flavor) {
		if (flavor.equals(ClipboardHelper.vectorFlavor) && (data instanceof ObjectList))
		    return data;
		if (flavor.equals(ClipboardHelper.stringFlavor) && (data instanceof String))
		    return data;
		// Any non-null data passes the instanceof check, so only null data fails this flavor.
		if (flavor.equals(ClipboardHelper.objectFlavor) && (data instanceof Object))
		    return data;
		return null;
	}
	
    /**
     * Losing ownership needs no cleanup.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
