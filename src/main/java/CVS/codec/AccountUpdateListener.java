package CVS.codec;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

    class AccountUpdateListener extends NoOpParkCareListener {

		final SobLogController controller;
                    
        AccountUpdateListener(SobLogController controller) {
            super();
            Objects.requireNonNull(controller);
            this.controller = controller;
        }

        @Override
        public void fireAccountListChanged(final TradingMode mode) {

			// The count follows the account list of the mode's book; no book counts as zero, which
			// can turn logging back on.
			Account account = OrderEntryAPI.getInstance().getBookForMode(mode);
			if (account != null) {
				controller.ignoredSobCount = account.getAccountList().size();
			} else {
				controller.ignoredSobCount = 0;
			}

			controller.updateLogging();
		}
    }
