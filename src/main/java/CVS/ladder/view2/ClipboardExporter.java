/*
 * Copies the price ladder to the system clipboard. The quote session, table model and column title
 * provider kept here go into a TableClipboardContent, which the clipboard receives both as its
 * contents and as its owner; release drops all three references.
 */
package CVS.ladder.view2;

import CVS.Provisioning;
import CVS.LifecycleObject;
import CVS.ladder.view.ColumnTitleProvider;
import CVS.quotes.QuoteModel;

import java.awt.Toolkit;

class ClipboardExporter  extends LifecycleObject {
	
	private QuoteModel session;
	private PriceLadderTableModel exporter;
	private ColumnTitleProvider ladder;
	
	public ClipboardExporter(QuoteModel session,PriceLadderTableModel exporter,ColumnTitleProvider ladder) {
		this.session = session;
		this.exporter = exporter;
		this.ladder = ladder;
	}
	
	/** Frees the content */
	@Override
	public void release() {
		// Repeated calls return here, so the fields are cleared and the base release runs only
		// once.
		if (isReleased2())
			return;
		
		this.session = null;
		this.exporter = null;
		this.ladder = null;
		
		super.release();
	}
	
	public void copyToClipboard() {
		// Nothing is copied unless provisioning grants this feature.
		if (!Provisioning.getInstance().hasFeature(4611686018427387905L))
			return;
		
		TableClipboardContent clipboardContent = new TableClipboardContent(this,this.session,this.exporter,this.ladder);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipboardContent,clipboardContent);
	}

}
