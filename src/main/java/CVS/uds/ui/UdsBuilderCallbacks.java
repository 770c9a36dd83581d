/*
 * The operations the builder pane calls on its host: submit and cancel, forwarded events and
 * actions, font size, and refreshes.
 */
package CVS.uds.ui;

import CVS.contract.Contract;

public interface UdsBuilderCallbacks {
	boolean hasCancel();
	void submit();
	void cancel();
	void onEvent(Contract contract);
	void setFontSize(int fontSize);
	void setEntryAction(int index, Contract contract);
	void refreshList();
	void refreshSummary();
	void onAction(TemplateItem item);
	void refreshSelectionView();
}
