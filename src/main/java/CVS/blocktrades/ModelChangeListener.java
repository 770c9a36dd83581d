package CVS.blocktrades;

import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Tells the table model that its source has new rows; the table is updated on the Swing event
 * thread.
 */
class ModelChangeListener implements ModelObserver, Runnable {

    final ContractTableModel model;

    ModelChangeListener(ContractTableModel model) {
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public void onModelChanged(ContractSource source) {
        SwingUtils.invokeLater(this);
    }

    @Override
    public void run() {
        // Ignored once the model has moved to another source or was disposed.
        if (model.getSource() != null) {
            model.refresh(false);
        }
    }
}
