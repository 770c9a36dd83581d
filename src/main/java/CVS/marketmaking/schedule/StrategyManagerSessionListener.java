package CVS.marketmaking.schedule;

import CVS.ConnectionState;
import CVS.SessionStateListener;
import CVS.workspace.BooleanFilter;
import CVS.trading.logout.LogoutChecker;

import java.util.Objects;

/**
 * Strategy service listens to logout and relogin events
 * to set itself up
 */
/*unit*/ class StrategyManagerSessionListener implements BooleanFilter, SessionStateListener {
    /*unit*/ final StrategyService service;

    /**
     * Serves as both the session listener and the logout filter. filter asks LogoutChecker with
     * the current strategies.
     */
    StrategyManagerSessionListener(StrategyService service) {
        Objects.requireNonNull(service);
        this.service = service;
    }

    // BooleanFilter interface def
    @Override
    public boolean filter(boolean extendedCheck) {
        // check if can perform logout
        return LogoutChecker.getInstance().canPerformLogout(extendedCheck, service.getStrategies());
    }

    // SessionStateListener interface def
    @Override
    public void onStateChanged(ConnectionState state,
                                      ConnectionState update) {
        // destroyInstance leaves instance null, so the following resetInstance finds nothing to
        // recreate. The next getInstance call builds the new service. Every other listed state
        // only destroys it.
        if (update == ConnectionState.LOGGED_IN) {
            // destroy current instance, then reset
            StrategyService.destroyInstance();
            StrategyService.resetInstance();
        }
        else if (update == ConnectionState.LOGGING_OUT || update == ConnectionState.CLOSING) {
            // destroy current instance
            StrategyService.destroyInstance();
        }
        else if (update == ConnectionState.LOGGED_OUT || update == ConnectionState.CLOSED) {
            // destroy current instance
            StrategyService.destroyInstance();
        }
    }
}
