/*
 * Watches user inactivity after login and walks a state through ACTIVE, WARNING, EXPIRED and
 * DISABLED. Activity reports move lastActivityTime only while ACTIVE; each onNoActivity call runs
 * checkState, which compares the seconds since that time with the configured timeout: one minute
 * before it a warning dialog counts down, at the timeout the warning closes, and on the next check
 * the user is logged out or, with a live or paper contingency active, shown a reason dialog that
 * restarts monitoring. Dialog methods called off the Swing event thread re-post themselves as
 * small task objects, and the logout runs on a separate worker thread.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contingency4.ContingencyUtils;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.quotes.InactivityTimeout;
import CVS.workspace.WorkspacesFrame;

import java.util.HashMap;

public class InactivityMonitor extends LifecycleObject implements ActivityListener {

    /**
     * Built at login from the warning offset in milliseconds; only exposed through
     * getActivityRecord.
     */
    private ActivityRecord timer;
    private InactivityTimeout settings;
    /**
     * Wall-clock milliseconds of the last reported activity or reset; elapsed time is measured
     * from it in whole seconds.
     */
    private long lastActivityTime;
    /**
     * Kept while the warning is shown so dismissWarning, from a timeout or release, can close it;
     * null otherwise.
     */
    private InactivityWarningDialog warningDialog;
    /**
     * Kept while the reason dialog is shown so release can close it; null otherwise.
     */
    private PopupContent reasonDialog;

    /**
     * DISABLED is the resting state that checkState ignores; only onLogin, a confirmed warning or
     * the reason dialog set ACTIVE again.
     */
    private ComponentStatus state = ComponentStatus.DISABLED;

    @Override
    public void release() {
        // An already released monitor returns here, so dialogs are closed and the listener removed
        // only once.
        if (isReleased2()) {
            return;
        }

        dismissWarning();
        dismissReasonDialog();

        ActivityEventsListener.getInstance().removeListener(this);
        settings = null;
        super.release();
    }

    /**
     * Starts monitoring; timeouts shorter than the 60 second warning period are ignored.
     */
    public void onLogin(InactivityTimeout settings) {
        // Settings are stored even when monitoring does not start, and checkState and
        // showReasonDialog read them later.
        this.settings = settings;

        if (settings != null) {
            if (settings.getTimeout() < 60) {
                return;
            }

            try {
                // Timeouts are in seconds: 300 gives an offset of 240000 ms, matching the warning
                // at 240 seconds of silence.
                timer = new ActivityRecord((settings.getTimeout() - 60) * 1000L, 1000L);
                ActivityEventsListener.getInstance().addListener(this);
                // Monitoring counts from login, not from any activity before it.
                lastActivityTime = System.currentTimeMillis();
                state = ComponentStatus.ACTIVE;
            }
            catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Inactivity Monitor - logged in");
            }
        }
    }

    public void onLogout() {
        try {
            state = ComponentStatus.DISABLED;
            ActivityEventsListener.getInstance().removeListener(this);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - logged out");
        }
    }

    @Override
    public void onActivityReported(long time) {
        // Activity during the warning does not reset the clock; the user has to confirm the
        // dialog.
        if (state == ComponentStatus.ACTIVE) {
            lastActivityTime = time;
        }
    }

    @Override
    public void onNoActivity(long eventTime) {
        checkState(eventTime);
    }

    @Override
    public ActivityRecord getActivityRecord() {
        return timer;
    }

    private void checkState(long eventTime) {
        InactivityTimeout settings = this.settings;
        if (settings == null) {
            return;
        }

        try {
            // Whole seconds since lastActivityTime, truncated by the integer division.
            long elapsed = (System.currentTimeMillis() - lastActivityTime) / 1000L;

            if (state == ComponentStatus.ACTIVE) {
                // Within the last minute before the timeout: warn the user
                if (elapsed >= (settings.getTimeout() - 60)) {
                    state = ComponentStatus.WARNING;
                    // Example: timeout 300 and last activity 245 seconds ago switch the state to
                    // WARNING and the dialog counts down from 55 seconds.
                    showWarning(settings.getTimeout() - elapsed);
                }
            }
            else if (state == ComponentStatus.WARNING) {
                // Reaching the full timeout while warned only closes the dialog; the logout
                // decision falls to the next check, which sees EXPIRED.
                if (elapsed >= settings.getTimeout()) {
                    state = ComponentStatus.EXPIRED;
                    log("Inactivity - timeout expired");
                    dismissWarning();
                }
            }
            else if (state == ComponentStatus.EXPIRED) {
                // DISABLED is set first so later checks do nothing until the reason dialog or a
                // new login reactivates monitoring.
                state = ComponentStatus.DISABLED;

                if (canForceLogout()) {
                    scheduleLogout();
                }
                else {
                    showReasonDialog();
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - perform check");
        }
    }

    /**
     * The dialog result is read as soon as showPopupOnTop returns: confirmation restarts the clock
     * and state, anything else marks EXPIRED so the next check acts on it.
     */
    final void showWarning(long remainingTime) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ShowWarningTask(this, remainingTime));
            return;
        }

        log("Inactivity - show warning for: " + remainingTime + " seconds");

        try {
            WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
            InactivityWarningDialog dialog = new InactivityWarningDialog(remainingTime);
            warningDialog = dialog;
            dialog.showPopupOnTop(frame, true);

            if (dialog.isConfirmed()) {
                lastActivityTime = System.currentTimeMillis();
                state = ComponentStatus.ACTIVE;
                log("Inactivity - reset");
            }
            else {
                state = ComponentStatus.EXPIRED;
            }

            dialog.closeWindow();
            warningDialog = null;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - show the warning dialog");
        }
    }

    final void dismissWarning() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new DismissWarningTask(this));
            return;
        }

        if (warningDialog != null) {
            warningDialog.closeWindow();
            warningDialog = null;
        }
    }

    /**
     * Posts a ScheduleLogoutTask, which then starts a LogoutThread that calls forcedLogout, so the
     * logout action does not run on the event thread.
     */
    private void scheduleLogout() {
        log("Inactivity - schedule logout");
        SwingUtils.invokeLater(new ScheduleLogoutTask(this));
    }

    /**
     * Asks the workspace frame to execute the action named Scheduled log off; a failure is
     * reported, not thrown.
     */
    final void forcedLogout() {
        log("Inactivity - forced logout - start");

        try {
            CVSApplication.getInstance().getWorkspacesFrame().executeAction("Scheduled log off");
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - perform forced logout");
        }

        log("Inactivity - forced logout - completed");
    }

    private void log(String text) {
        EventReporter.report(text, getClass(), LogDestination.LOCAL);
    }

    /**
     * The forced logout is skipped while a live or paper contingency is active.
     */
    private boolean canForceLogout() {
        // Starts true, so a missing order API or an error before the first check allows the
        // logout; the paper check runs only when live has no active contingency.
        boolean canLogout = true;

        try {
            OrderEntryAPI orderApi = OrderEntryAPI.getInstance();

            if (orderApi != null) {
                canLogout = !ContingencyUtils.hasActiveContingency(orderApi.getContingencies(TradingMode.LIVE));

                if (canLogout) {
                    canLogout = !ContingencyUtils.hasActiveContingency(orderApi.getContingencies(TradingMode.PAPER));
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - determine if the forced logout can be performed");
        }

        return canLogout;
    }

    /**
     * Falls back to a fixed English text when the message lookup fails or gives null, for instance
     * when settings are gone. Once showPopupOnTop returns, the clock and state are reset so the
     * user gets a full timeout period again.
     */
    final void showReasonDialog() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ShowReasonTask(this));
            return;
        }

        String reason = null;

        try {
            HashMap arguments = new HashMap(1);
            // The message receives the timeout in seconds as its seconds argument.
            arguments.put("seconds", String.valueOf(settings.getTimeout()));
            reason = Messages.getMessage("General", "id_inactivity_reason", arguments);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - show the reason dialog");
        }

        if (reason == null) {
            reason = "Logout disabled because of an active contingency.";
        }

        log("Inactivity - show reason for skipping the forced logout: " + reason);

        try {
            WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
            MessageWindow dialog = new MessageWindow(reason);
            dialog.setTitle(Messages.getMessage("General", "id_inactivity_title"));
            reasonDialog = dialog;
            dialog.showPopupOnTop(frame, true);
            dialog.closeWindow();
            reasonDialog = null;
            lastActivityTime = System.currentTimeMillis();
            state = ComponentStatus.ACTIVE;
            log("Inactivity - reset");
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Inactivity Monitor - show the reason dialog");
        }
    }

    final void dismissReasonDialog() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new HideReasonTask(this));
            return;
        }

        if (reasonDialog != null) {
            reasonDialog.closeWindow();
            reasonDialog = null;
        }
    }
}
