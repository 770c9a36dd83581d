package CVS.alarms;

import java.util.Objects;

/** Listens for alarm state changes to subscribe market data when enabled and unsubscribe it when disabled */
class OrderStateListener implements EmailNotificationListener {
	
	final InstrumentAlarms group;

	OrderStateListener(InstrumentAlarms group) {
		Objects.requireNonNull(group);
		this.group = group;
	}

	/**
	 * Only queue events act: an enabled alarm takes a subscription share, a disabled one gives its
	 * share back. All other events are ignored.
	 */
	@Override
	public void onQueued(EmailNotification notification) {
		if (notification.isEnabled())
			group.subscribe(); //subscribe market for the notification
		else
			group.unsubscribeIfIdle(); //unsubscribe market if no other alarms enabled for same instrument
	}

	@Override
	public void onSent(EmailNotification notification) {}

	@Override
	public void onRemoved(EmailNotification notification) {}

	@Override
	public void onFailed(EmailNotification notification) {}


	@Override
	public void onUpdated(EmailNotification eo) {}


	@Override
	public void onStarted(EmailNotification eo) {}


	@Override
	public void onFinished(EmailNotification eo) {}
	
}
