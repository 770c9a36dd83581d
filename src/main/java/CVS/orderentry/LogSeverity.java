package CVS.orderentry;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.order.entry.ExchangeRouter;
import CVS.orderentry.notifications.OrderEntryProperties;

import java.util.Objects;

/**
 * Takes the settings edited in the order entry settings dialog when it is confirmed: the edited
 * properties, price scale clicks, override accounts and default accounts replace the current ones,
 * and the settings are then saved.
 */
class LogSeverity implements StringActionListener {

	final OrderEntrySettings owner;

	LogSeverity(OrderEntrySettings owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String command) {
		OrderEntrySettings settings = owner;
		// The edited copies exist only while the dialog is shown.
		if (settings.settingsView == null) {
			return;
		}
		settings.logFatFingerChanges(settings.settings, settings.settingsView.getModel());
		settings.settings.copyFrom(settings.settingsView.getModel());
		if (settings.priceScaleHandler != null) {
			ExchangeRouter previous = settings.priceScaleClicks;
			settings.priceScaleClicks = new ExchangeRouter(settings.priceScaleHandler);
			previous.release();
		}
		OrderEntryProperties dialog = settings.orderPreview;
		if (dialog != null) {
			if (dialog.getTemplates() != null) {
				settings.overrideAccounts = dialog.getTemplates();
			}
			settings.defaultPaperAccount = dialog.getPaperAccountNumber();
			settings.defaultLiveAccount = dialog.getLiveAccountNumber();
		}
		settings.refresh();
	}
}
