/*
 * Task queued through SwingUtils.invokeLater when the symbol text box loses focus; doWork makes
 * the owning field refresh its display text.
 */
package CVS.contract;

import CVS.util.WorkerThread;

import java.util.Objects;

class FocusLostTask extends WorkerThread {
    final SymbolFieldFocusAdapter adapter;

    FocusLostTask(SymbolFieldFocusAdapter adapter, String string) {
        super(string);
        Objects.requireNonNull(adapter);
        this.adapter = adapter;
    }


    @Override
    public void doWork() {
        adapter.owner.refreshDisplay();
    }
}
