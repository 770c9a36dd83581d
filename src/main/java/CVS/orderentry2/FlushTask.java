package CVS.orderentry2;

import CVS.util.ScheduledTask;

import java.util.Objects;

// Scheduled task that lets the orders manager process its contingency templates
	class FlushTask extends ScheduledTask {
		final OrdersManager owner;

		/**
		 * Owner is required; a null throws at construction rather than when the task runs.
		 */
		FlushTask(OrdersManager owner) {
			super();
			this.owner = Objects.requireNonNull(owner);
		}
		@Override
		public void execute() {
			owner.processContingencyTemplates();
		}
	}
