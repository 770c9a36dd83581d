/*
 * Copies objects, strings, RTF bytes and component snapshots to the system clipboard and reads
 * lists and strings back. Objects and strings are wrapped in ClipboardObjectTransferable, which
 * advertises the shared flavors array. RTF goes through ClipboardStreamTransferable and images
 * through ImageTransferable. Reads ask the current contents for one flavor and give null when
 * nothing suitable is there.
 */
package CVS.util;

import CVS.collections.ObjectList;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

/** 
 *  common clipboard operations.
 *
 */
public final class ClipboardHelper {
	// this flavors are created for working with system clipboard (copy/paste) operations;
	static final DataFlavor vectorFlavor = new DataFlavor(CVS.collections.ObjectList.class, "CVSVector");
	/**
	 * Without a representation class, DataFlavor uses InputStream, matching the stream that setRtf
	 * supplies.
	 */
	static final DataFlavor rtfFlavor = new DataFlavor("text/rtf", "Rich Formatted Text");
	static final DataFlavor objectFlavor = new DataFlavor(Object.class, "Object");
	static final DataFlavor stringFlavor = DataFlavor.stringFlavor;
	/**
	 * Shared with ClipboardObjectTransferable, which returns a copy of it as its supported list.
	 */
	static final DataFlavor[] flavors = { vectorFlavor, stringFlavor, objectFlavor };
	
	private ClipboardHelper() {}
	
	public static void setVector(ObjectList vector) {
		// Lists and strings both go through setObject, so the stored transferable offers all three
		// flavors.
		setObject(vector);
	}

	public static CVS.collections.ObjectList getVector() {
	    // Null when the clipboard is empty, lacks the flavor, or reading fails.
	    return (CVS.collections.ObjectList)getClipboardData(vectorFlavor);
	}
	
	public static void setString(String str) {
		setObject(str);
	}

	public static void setRtf(byte[] data) {
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    // Unlike setObject, failures here are not caught and reach the caller.
	    ClipboardStreamTransferable trf = new ClipboardStreamTransferable(new ByteArrayInputStream(data), rtfFlavor);
		clipboard.setContents(trf, trf);
	}
	
	public static String getString() {
	    return (String)getClipboardData(stringFlavor);
	}

	private static void setObject(Object obj) {
		try {
			ClipboardObjectTransferable trf = new ClipboardObjectTransferable(obj);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(trf, trf);
		}
		catch(Throwable exc) {
			ErrorReporter.report(exc, ClipboardHelper.class);
		}
	}
	
	private static Object getClipboardData(DataFlavor flavor) {
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable transfer = clipboard.getContents(null);
			if (transfer == null)
			    return null;
			boolean supported = transfer.isDataFlavorSupported(flavor);		
			return (supported)?transfer.getTransferData(flavor):null;
		}
		catch(Throwable exc) {
			ErrorReporter.report(exc, ClipboardHelper.class);
			return null;
		}		
	}
	/**
	 * paint the component into a new image;
	 */
	private static BufferedImage captureComponent(Component comp) {
	    // Image matches the component's current size. A zero width or height makes the
	    // BufferedImage constructor throw IllegalArgumentException.
	    BufferedImage image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
	    comp.paint(image.getGraphics());
		return image;
	}
	
	/**
	 * copy an image of the component to the system clipboard.
	 * @param comp - component to copy;
	 */
	public static void copyComponentImage(Component comp) {
		BufferedImage image = captureComponent(comp);
	    ImageTransferable trf = new ImageTransferable(image);		
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(trf, trf);
	}
}
