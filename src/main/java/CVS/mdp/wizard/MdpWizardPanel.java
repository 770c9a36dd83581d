/*
 * Market data wizard that builds a three-step list — settings page, download step and loading page
 * — around one fresh MdpConfig. The route is preset from an existing connection, an order entry
 * account or neither, in that order of precedence. It also supplies the localized title, success
 * text and failure text that the base panel shows once the steps finish.
 */
package CVS.mdp.wizard;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.Adapter;
import CVS.quotes.AdapterType;
import CVS.quotes.ConfigType;
import CVS.quotes.ConnectionPoints;
import CVS.quotes.GatewayRoute;
import CVS.quotes.MdpConfig;
import CVS.quotes.Network;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;

import java.util.HashMap;

/**
 * A self-contained wizard UI panel.
 */
public class MdpWizardPanel extends WizardPanel {

    /**
     * Assigned inside the superclass constructor through buildSteps; giving this field an
     * initializer would overwrite that value once the superclass constructor returns.
     */
    private MdpConfig    settings;

    private AdapterType  model;

    public MdpWizardPanel(boolean loginOnFinish) {
        super(new WizardArgs(loginOnFinish));
        setTitle(Messages.getMessage("General", "mdp_wizard_title"));
    }

    public MdpWizardPanel(AccountSettings settings, boolean loginOnFinish, boolean skipIntro) {
        super(new WizardArgs(settings, loginOnFinish, skipIntro));
        setTitle(Messages.getMessage("General", "mdp_wizard_title"));
    }

    /**
     * Builds the steps from an existing connection, an order entry account, or
     * neither.
     */
    @Override
    public ObjectListView buildSteps(Object arg) {
        // Each branch creates one MdpConfig route, and the same config object is shared by all
        // three steps.
        WizardArgs args = (WizardArgs) arg;
        settings = new MdpConfig();
        ObjectList steps = new ObjectList();
        // An existing connection uses the application login's current key and name, the
        // connection's source key as profile name, and the network's last connection point.
        if (args.connection != null) {
            // specify a different default profile name
            String key = SourceUtils.getSourceKey(args.connection);
            String user = SourceUtils.getCurrentKey();
            String pass = SourceUtils.getCurrentName();
            settings.setName(key);

            // use wire type to set default for system and scope
            Network network = Network.fromName(args.connection.getName());
            ConnectionPoints points = network.getEndpoints();
            Adapter server = points.getLastPoint();

            // use application login if existing connection
            GatewayRoute login = new GatewayRoute(network,
            		ConfigType.APPLICATION, user, pass, server);
            settings.setEndpoint(login);

            // add the wizard steps
            steps.add(new MdpSettingsPage(settings, args.connection, null, this));
            steps.add(new DownloadStep(settings, this));
            steps.add(new MdpLoadingPage(settings, args.showLogin, this));

            // Unless skipIntro is set, the wizard starts at index 1, the DownloadStep, skipping
            // the settings page.
            if (!args.skipIntro)
                setCurrentStep(1);
        }
        else if (args.order != null) {
            AccountSettings as = args.order;
            // The network follows the account's feed source mode, and the account's primary and
            // secondary keys become the order entry credentials.
            Network network = SourceUtils.toWireType(as.getMode());
            
            // specify a different default profile name
            String user = SourceUtils.getPrimaryKey(as);
            String pass = SourceUtils.getSecondaryKey(as);
            settings.setName(SourceUtils.getTypeKey(network));

            // use wire type to set default for system and scope
            ConnectionPoints points = network.getEndpoints();
            Adapter server = points.getLastPoint();
            // The server depends on the account's feed source mode: one mode picks the "demo" or
            // "live" point from the demo flag, another picks the point named by the connection
            // point setting, and any other mode keeps the last point.
            if (FeedSource.CQG == as.getMode()) {
                String oeIndex = "live";
                if (as.getBoolean(AccountSettings.demoKey))
                	oeIndex = "demo";
                server = points.findPoint(oeIndex);
            } else if (FeedSource.RTH == as.getMode()) {
                server = points.findPoint(as.getString(AccountSettings.connectionPointKey));
            }

            // use order entry login if re-entering credentials
            GatewayRoute login = new GatewayRoute(network,
            		ConfigType.ORDER_ENTRY, user, pass, server);
            settings.setEndpoint(login);

            // add the wizard steps
            steps.add(new MdpSettingsPage(settings, args.connection, as, this));
            steps.add(new DownloadStep(settings, this));
            steps.add(new MdpLoadingPage(settings, args.showLogin, this));

            if (!args.skipIntro)
                setCurrentStep(1);
        }
        else {
            // With neither source, the route uses the CXX network, its last point and APPLICATION
            // scope with no user name or password.
            Network network = Network.CXX;
            ConnectionPoints points = network.getEndpoints();
            Adapter server = points.getLastPoint();
            GatewayRoute login = new GatewayRoute(network,
            		ConfigType.APPLICATION, null, null, server);
            settings.setEndpoint(login);

            // add the wizard steps
            steps.add(new MdpSettingsPage(settings, args.connection, null, this));
            steps.add(new DownloadStep(settings, this));
            steps.add(new MdpLoadingPage(settings, args.showLogin, this));
        }
        return steps.getView();
    }

    /**
     * A short message describing what went wrong.
     */
    @Override
    public String getFailureMessage(WizardStep2 failedStep) {
        // The step's own error text wins; otherwise the localized template gets the step name,
        // e.g. a step named "Download" gives bindings {step_name=Download}.
        String html = failedStep.getErrorMessage();
        if (html != null)
            return html;
        String name = failedStep.getName();
        HashMap bindings = new HashMap(1);
        bindings.put("step_name", name);
        return Messages.getMessage("General", "mdp_wizard_fail", bindings);
    }

    @Override
    public String getSuccessMessage() {
        return Messages.getMessage("General", "mdp_wizard_success");
    }

    AdapterType getModel() {
        return model;
    }

    void setModel(AdapterType model) {
        this.model = model;
    }

}
