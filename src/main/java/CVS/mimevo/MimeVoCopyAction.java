/*
 * Keeps the two contract legs, the arithmetical and exchange-traded flags, the matrix settings and
 * the selected row and column indices given at construction, and copyToClipboard hands them all,
 * with this action, to a ClipboardTransferable placed on the system clipboard; nothing is copied
 * when the provisioning feature check fails.
 */
package CVS.mimevo;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.contract.ContractField;
import mimevo.loader.SpreadMatrixData;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

class MimeVoCopyAction extends LifecycleObject {

	ContractField		leg1;
	ContractField		leg2;

	boolean				arithmetical;
	boolean				exchangeTraded;
	private SpreadMatrixData		 matrixSettings;
	/**
	 * The selection arrays are stored as passed, so later changes to the caller's arrays show up
	 * in the next copy.
	 */
	private int[]				  selectedRows;
	private int[]				  selectedColumns;

	public MimeVoCopyAction(ContractField leg1, ContractField leg2, boolean arithmetical, boolean exchangeTraded,
								  SpreadMatrixData settings, int[] selectedRows, int[] selectedColumns) {

		this.leg1 = leg1;
		this.leg2 = leg2;
		this.arithmetical = arithmetical;
		this.exchangeTraded = exchangeTraded;
		this.matrixSettings = settings;
		this.selectedRows = selectedRows;
		this.selectedColumns = selectedColumns;
	}

	@Override
	public void release() {
		// Skips super.release when isReleased2 already reports true.
		if (isReleased2()) {
			return;
		}
		super.release();
	}

	public void copyToClipboard() {

		// copying needs this provisioned feature
		if (!Provisioning.getInstance().hasFeature(4611686018427387905L))
			return;

		ClipboardTransferable transferable = new ClipboardTransferable(this, leg1, leg2, arithmetical, exchangeTraded, matrixSettings, selectedRows, selectedColumns);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		
		// The transferable is passed as both contents and ClipboardOwner, so AWT calls its
		// lostOwnership once another owner replaces it on the clipboard.
		clipboard.setContents(transferable, transferable);
	}
}
