package CVS.codec;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.core.orderentry.account.Account;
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
        public void onTradingModeChanged(final TradingMode mode) {

			// The count follows the book of the new trading mode; no book counts as zero, which
			// can turn logging back on.
			Account account = OrderEntryAPI.getInstance().getBookForMode(mode);
			if (account != null) {
				controller.ignoredSobCount = account.getSobState().getSobCount();
			} else {
				controller.ignoredSobCount = 0;
			}

			controller.updateLogging();
		}
    }
