/*
 * Background worker that loads an option chain into the owner pane through loadContractNow, using
 * the given clear, force and keep-position flags. The task owns the descriptor: after the load it
 * releases the descriptor and drops the reference, so the descriptor cannot be used again after
 * doWork.
 */
package CVS.ui.options;

import CVS.util.WorkerThread;

import java.util.Objects;

class LoadOptionsTask extends WorkerThread {

        private OptionChainDescriptor contract;
        private boolean clearFirst;
        private boolean forceLoad;
        private boolean keepPosition;
        final OptionsContentPane owner;

        public LoadOptionsTask(OptionsContentPane owner, OptionChainDescriptor contract, boolean clearFirst, boolean forceLoad,
                boolean keepPosition) {
            super("AO - loading options contract :" + contract);
            Objects.requireNonNull(owner);
            this.owner = owner;
            this.contract = contract;
            this.clearFirst = clearFirst;
            this.forceLoad = forceLoad;
            this.keepPosition = keepPosition;
        }

        @Override
        public void doWork() {
            owner.loadContractNow(contract, clearFirst, forceLoad, keepPosition);
            contract.release();
            contract = null;
        }
    }
