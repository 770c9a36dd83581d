package CVS.mdp.wizard;

import CVS.quotes.Adapter;
import CVS.quotes.AdapterType;
import CVS.quotes.ConfigType;
import CVS.quotes.ConnectionPoints;
import CVS.quotes.GatewayRoute;
import CVS.quotes.MdpConfig;
import CVS.quotes.Network;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;

/**
 * Creates connection settings steps.
 */
public class WizardStepFactory {
	
    /**
     * Singleton instance.
     */
    private static WizardStepFactory instance;
    
    private WizardStepFactory() {
    }
    
    /**
     * Accessor.
     */
    public synchronized static WizardStepFactory getInstance() {
        // Created lazily. The method is synchronized so concurrent first calls share one instance.
        if (instance == null)
            instance = new WizardStepFactory();
        return instance;
    }
    
	private final int preferredHeight = 450;

	/**
	 * Create a Connection Step, pre-set based on argument values.
	 * <p>
	 * If stepSettings is null, a new MdpConfig is created.
	 */
	public WizardStep createStep(AdapterType adapter, AccountSettings argument, MdpConfig stepSettings) {
		// specify a different default profile name
		String key = SourceUtils.getSourceKey(adapter);

		// use wire type to set default for system and scope
		Network network = Network.fromName(adapter.getName());
		// adapter must be non-null. Its name selects the Network.
		ConnectionPoints points = network.getEndpoints();
		Adapter server = points.getLastPoint();

		// create model if needed
		MdpConfig model = stepSettings;
		// A passed-in stepSettings is changed in place: its name and endpoint are overwritten.
		if (model == null)
			model = new MdpConfig();
		model.setName(key);

		GatewayRoute login;
		// Without an account, the application login credentials are used. With one, the account's
		// order entry credentials are used, and CQG or RTH accounts select a specific connection
		// point.
		if (argument == null) {
			String user = SourceUtils.getCurrentKey();
			String pass = SourceUtils.getCurrentName();
			// use application login if existing connection
			login = new GatewayRoute(network, ConfigType.APPLICATION, user, pass, server);
		} else {
			AccountSettings as = argument;
			String user = SourceUtils.getPrimaryKey(as);
			String pass = SourceUtils.getSecondaryKey(as);
			// use order entry login if re-entering credentials
			if (FeedSource.CQG == as.getMode()) {
				String oeIndex = "live";
				if (as.getBoolean(AccountSettings.demoKey))
                	oeIndex = "demo";
				server = points.findPoint(oeIndex);
			} else if (FeedSource.RTH == as.getMode()) {
				server = points.findPoint(as.getString(AccountSettings.connectionPointKey));
			}
			login = new GatewayRoute(network, ConfigType.ORDER_ENTRY, user, pass,
					server);
		}
		model.setEndpoint(login);
		// The account is passed on so save() can read the order entry credentials again.
		return new ConnectionSettingsStep(this, model, argument);
	}

}
