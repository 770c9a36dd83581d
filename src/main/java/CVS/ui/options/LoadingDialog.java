/*
 * Waiting-thread form of the contract load. It is built with the General loading_contract_message
 * text, and its doWork calls the owner's loadContractNow with the stored flags.
 */
package CVS.ui.options;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class LoadingDialog extends WaitingThread {

        private OptionChainDescriptor contract;
        private boolean clearFirst;
        private boolean forceLoad;
        private boolean keepPosition;
        final OptionsContentPane owner;

        public LoadingDialog(OptionsContentPane owner, OptionChainDescriptor contract, boolean clearFirst, boolean forceLoad,
                boolean keepPosition) {
            super(owner, Messages.getMessage("General", "loading_contract_message") + "...");
            Objects.requireNonNull(owner);
            this.owner = owner;
            this.contract = contract;
            this.clearFirst = clearFirst;
            this.forceLoad = forceLoad;
            this.keepPosition = keepPosition;
        }

        @Override
        public void release() {
            // The descriptor is freed here, not after the load as in LoadOptionsTask. The
            // isReleased check makes a second call do nothing, so the descriptor is released at
            // most once.
            if (isReleased()) {
                return;
            }

            contract.release();
            contract = null;

            super.release();
        }

        @Override
        public void doWork() {
            owner.loadContractNow(contract, clearFirst, forceLoad, keepPosition);
        }
    }
