/*
 * Wraps one call to PositionRiskModel.createPosition as an Executable. The constructor captures
 * the entry, market list, settings and listener, execute hands them to the factory, and the caller
 * reads the resulting product position manager through getModel once execute has run.
 */
package CVS.q.v.positions;

import CVS.collections.ObjectList;
import CVS.look.settings2.DataSettings;
import CVS.pricing.columns.PositionEntry;
import CVS.util.Executable;

import java.util.Objects;

class ModelBuildTask implements Executable {

	// event params
	private PositionEntry key;
	private ObjectList market;
	private DataSettings settings;
	private PricingListener listener;

	// output
	private ProductPositionManager model;

	final PositionRiskModel factory;

	public ModelBuildTask(final PositionRiskModel factory, final PositionEntry key, final ObjectList market, final DataSettings settings, final PricingListener listener) {
		// Only the factory is checked; the other arguments are passed to createPosition exactly as
		// given, null included.
		this.factory = Objects.requireNonNull(factory);
		this.key = key;
		this.market = market;
		this.settings = settings;
		this.listener = listener;
	}

	@Override
	public void execute() {
		model = this.factory.createPosition(key, market, settings, listener);
	}

	/**
	 * Null until execute has finished, or when the factory returned null.
	 */
	public ProductPositionManager getModel() {
		return model;
	}


}
