/*
 * Cancel check that reports cancellation whenever the wrapped TimedFlag is enabled; the server API
 * argument is ignored.
 */
package CVS.quotes;

import CVS.util.CancelCheck;

class ApiReadyCheck
        implements CancelCheck {
    private TimedFlag status;

    public ApiReadyCheck(ServerAPI paramServerAPI, TimedFlag paramTimedFlag) {
        this.status = paramTimedFlag;
    }

    @Override
    public boolean isCancelled() {
        return this.status.isEnabled();
    }
}
