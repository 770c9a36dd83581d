/*
 * Picks and shows a market-maker panel for an RFQ or a contract. Both trigger methods return early
 * on null input or when the feature is off. If called off the Swing event thread, they re-post
 * themselves there. Otherwise they wrap the input in an order model and pass it to dispatch, which
 * chooses a panel by instrument kind. Each panel is destroyed right after showAtComponent returns,
 * and then the model is released. release() releases the shared Account and drops the parent
 * component.
 */
package CVS.rfq2;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.Rfq;
import CVS.util.DebugLogger;
import CVS.util.SwingUtils;

import java.awt.Component;

/**
 * Opens the market-maker dialog for an RFQ or a contract. All dialogs share one Account, so
 * offset settings carry over from one dialog to the next.
 */
public class RfqMarketMaker extends LifecycleObject {

	private Component component;
	private Account listeners;

	public RfqMarketMaker(Component source) {
		this.component = source;
		this.listeners = new Account();
	}

	@Override
	public void release() {
		// A second release is a no-op, so the shared Account is released only once.
		if (isReleased2())
			return;
		this.listeners.release();
		this.component = null;
		super.release();
	}

	public boolean isEnabled() {

		// Enabled in development or test builds; otherwise only when provisioning grants the given
		// feature flag.
		return ProductConfig.isDevelOrTest()
				|| Provisioning.getInstance().hasFeature(
						6917533425687592960L);
	}

	public void addListener(Account listener) {
		// Attaches the given Account to the shared one held here; removeListener detaches it
		// again.
		this.listeners.attach(listener);
	}

	/**
	 * Detaches the given source from the shared one.
	 */
	public void removeListener(Account listener) {
		this.listeners.detach(listener);
	}

	public void bindTo(Account newListener) {
		// The reverse direction of addListener: the shared Account is attached to the given one,
		// not the given one to the shared one.
		newListener.attach(this.listeners);
	}

	public void triggerQuote(Rfq rfq) {
		if (rfq == null) {
			return;
		}

		if (!this.isEnabled()) {
			return;
		}

		// Off the event thread, the work is handed to SwingUtils.invokeLater and this call returns
		// at once, so the panel is only ever built further down, on the event thread.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new QuoteTriggerTask(this, rfq));
			return;
		}

		// Panels are opened with a false TakerFlag. The model is released only after dispatch
		// returns, which is after the panel has been destroyed.
		TakerFlag flag = new TakerFlag(false);
		RfqOrderModel model = new RfqOrderModel(rfq);
		this.dispatch(flag, model);
		model.release();
	}

	public void triggerMarket(Contract contract) {

		if (contract == null) {
			return;
		}

		if (!this.isEnabled()) {
			return;
		}

		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new ContractTriggerTask(this, contract));
			return;
		}

		TakerFlag flag = new TakerFlag(false);
		ContractOrderModel model = new ContractOrderModel(contract);
		this.dispatch(flag, model);
		model.release();
	}

	/**
	 * Checks the instrument as a future, then an option, then a strategy, in that order. An
	 * instrument that is none of these is still logged but opens nothing.
	 */
	private void dispatch(TakerFlag takerFlag, OrderEntryModel model) {

		DebugLogger.logDetail("[RFQ] trigger MM for: "
				+ model.getInstrument());

		ContractFactory factory = ContractFactory.getInstance();

		if (factory.isFuture(model.getInstrument())) {

			RfqSimplePanel panel = new RfqSimplePanel(takerFlag, model,
					this.listeners);
			panel.showAtComponent(this.component, true);
			panel.destroy();

		} else if (factory.isOption(model.getInstrument())) {

			RfqPanelBasic panel = new RfqPanelBasic(takerFlag, model,
					this.listeners);
			panel.showAtComponent(this.component, true);
			panel.destroy();

		} else if (factory.isStrategy(model.getInstrument())) {

			// A strategy gets the extended panel if any leg is an option; the scan stops at the
			// first option leg. A strategy with no legs, or only non-option legs, uses the plain
			// RfqPanel.
			boolean containsOptions = false;
			ObjectListView legs = factory.asStrategy(model.getInstrument()).getLegs();
			for (int i = 0; i < legs.size(); i++) {
				if (factory.isOption((Contract) legs.get(i))) {
					containsOptions = true;
					break;
				}
			}

			if (containsOptions) {

				RfqPanelExtended panel = new RfqPanelExtended(takerFlag,
						model, this.listeners);
				panel.showAtComponent(this.component, true);
				panel.destroy();
			} else {

				RfqPanel panel = new RfqPanel(takerFlag, model,
						this.listeners);
				panel.showAtComponent(this.component, true);
				panel.destroy();
			}
		}
	}
}
