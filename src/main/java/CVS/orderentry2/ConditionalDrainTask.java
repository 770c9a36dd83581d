package CVS.orderentry2;

import CVS.util.ScheduledTask;

import java.util.Objects;

// Scheduled task that lets the orders manager process its queued notifications

	class ConditionalDrainTask extends ScheduledTask {
		final OrdersManager owner;

		/**
		 * Owner is required; a null throws at construction.
		 */
		ConditionalDrainTask(OrdersManager owner) {
			super();
			this.owner = Objects.requireNonNull(owner);
		}
		@Override
		public void execute() {
			// Only process when notifications are pending
			if (owner.notificationQueue.pendingCount() > 0) owner.processNotifications();
		}
	}
