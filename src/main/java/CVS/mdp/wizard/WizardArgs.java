package CVS.mdp.wizard;

import CVS.quotes.AdapterType;
import CVS.r.order.AccountSettings;

public class WizardArgs {

    /**
     * Specify an existing Order Entry account to pre-set settings from.
     */
    AccountSettings order;

    /**
     * Specify an existing connection to pre-set settings from.
     */
    AdapterType     connection;

    /**
     * Flag handed on to the loading step.
     */
    boolean showLogin;

    /**
     * When false, the wizard starts on the second step.
     */
    boolean skipIntro;

    /**
     * Neither order nor connection is set, so buildSteps uses defaults.
     */
    public WizardArgs(boolean showLogin) {
        this.showLogin = showLogin;
    }

    /**
     * connection stays null, so a non-null settings sends buildSteps into the order entry branch.
     */
    public WizardArgs(AccountSettings settings, boolean showLogin, boolean skipIntro) {
        this.order = settings;
        this.showLogin = showLogin;
        this.skipIntro = skipIntro;
    }

}
