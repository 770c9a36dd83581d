/*
 * A runnable task, scheduled by setCounterparty, that selects the given firm in the editor's
 * counterparty combo when executed. The firm may be null, but a null editor is rejected at
 * construction.
 */
package CVS.order.session;

import CVS.clearing.firms.Firm;
import CVS.util.RunnableTask;

import java.util.Objects;

class SelectCounterpartyTask
  extends RunnableTask {

  final Firm counterparty;
  final OrderSessionEditor editor;

  SelectCounterpartyTask( OrderSessionEditor editor, Firm counterparty) {
    super();
    this.counterparty = counterparty;
    Objects.requireNonNull(editor);
    this.editor = editor;
  }

  @Override
  protected void execute() {
    editor.counterpartyCombo.setSelectedItem(counterparty);
  }

}
