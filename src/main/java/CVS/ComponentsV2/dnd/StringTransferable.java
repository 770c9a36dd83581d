package CVS.ComponentsV2.dnd;

import CVS.collections.ArrayWrapper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * This class is the default transferable object for plain text. It offers the
 * text as String, Reader and InputStream flavors.
 * <p>
 * 
 */
public class StringTransferable implements Transferable {

	/**
	 * the supported flavors
	 */
	protected static final ArrayWrapper flavorList;

	static {
		// The order matters: ContractDropHandler tries String, then Reader, then InputStream after
		// the contract flavor.
		DataFlavor[] flavors = new DataFlavor[3];
		try {
			flavors[0] = new DataFlavor("text/plain;class=java.lang.String");
			flavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
			flavors[2] = new DataFlavor(
					"text/plain;charset=unicode;class=java.io.InputStream");
		} catch (ClassNotFoundException ex) {
			System.err.println("error initializing CVSStringTransferable");
		}
		flavorList = new ArrayWrapper(flavors);
	}

	/**
	 * the String
	 */
	protected String text;

	/**
	 * Constructor takes a text string of info.
	 * 
	 * @param s
	 *            the text data.
	 */
	public StringTransferable(String s) {
		this.text = s;
	}

	/**
	 * Get the data Objects supported.
	 * 
	 * @param flavor
	 *            the type of object to return
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		// Only the flavors in the list are accepted.
		if (!this.isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}

		// The Reader and InputStream flavors get a stream over the text; otherwise the String.
		if (flavor.isRepresentationClassReader()) {
			return new StringReader(text);
		}
		if (flavor.isRepresentationClassInputStream()) {
			return new ByteArrayInputStream(text.getBytes(Charset
					.forName(flavor.getParameter("charset"))));
		}
		return (Object) text;
	}

	/**
	 * Get the supported data flavors.
	 * 
	 * @return the flavors
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return (DataFlavor[]) flavorList.copyElements();
	}

	/**
	 * is data flavor supported?
	 * 
	 * @param flavor
	 *            a DataFlavor
	 * @return <code>true</code> if yes
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Compares against the shared list, so every instance supports the same flavors.
		for (int i = 0; i < flavorList.size(); i++) {
			if (((DataFlavor) flavorList.get(i)).equals(flavor)) {
				return true;
			}
		}

		return false;
	}
}
