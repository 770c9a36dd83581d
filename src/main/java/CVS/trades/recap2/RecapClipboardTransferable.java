/*
 * Holds the clipboard content for one recap copy. The HTML and tab-separated texts are both built
 * once in the constructor, so later changes to the recap do not affect what is pasted. It offers
 * three flavors: a Java string, a plain-text Unicode stream and an HTML string. It drops its text
 * when other content takes the clipboard.
 */
package CVS.trades.recap2;

import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

class RecapClipboardTransferable implements ClipboardOwner, Transferable {

	private DataFlavor stringFlavor;
	private DataFlavor plainTextFlavor;
	private DataFlavor htmlFlavor;

	private String tabText;
	private String htmlText; 

	final RecapClipboardCopier owner;

	RecapClipboardTransferable(RecapClipboardCopier owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;

		stringFlavor = DataFlavor.stringFlavor;
		plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
		// The HTML flavor carries the whole document as a String.
		htmlFlavor =  new DataFlavor("text/html;class=java.lang.String", "HTML");

		htmlText = buildHtml();
		tabText = buildTabText();
	}


	private String buildTabText() {

		return owner.model.toCsv('\t');
	}


	/**
	 * Wraps the recap's HTML in a minimal document with a bordered table style; on an exception,
	 * whatever was appended so far is returned.
	 */
	private String buildHtml() {

		StringBuffer html = new StringBuffer();

		try {

			html.append("<html>\n");
			html.append("<head>\n<style> table, th, td {border: 1px solid black; border-collapse: collapse;}</style>\n</head>\n");
			html.append("<body>\n");

			html.append(owner.model.toHtml());

			html.append("</body>\n");
			html.append("</html>");

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "create html clipboard content");
		}

		return html.toString();
	}


	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { stringFlavor, plainTextFlavor, htmlFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(stringFlavor))
			return tabText;
		if (flavor.equals(plainTextFlavor))
			return new ByteArrayInputStream(tabText.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
		if (flavor.equals(htmlFlavor))
			return htmlText;

		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Frees the cached text once this content is replaced; after that the string flavors return
	 * null.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {

		if (contents == this) {
			tabText = null;
			htmlText = null;
		}
	}
}
