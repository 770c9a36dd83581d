/*
 * Lets FrameLimitPrompt rerun showLimitDialog on the event thread, where that call takes its
 * dialog-building branch.
 */
package CVS.M.frame;

import CVS.util.MonitorTask;

class ShowPromptTask extends MonitorTask {
    final FrameLimitPrompt owner;

    ShowPromptTask(FrameLimitPrompt owner) {
        if (owner == null)
            throw new NullPointerException();

        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.showLimitDialog();
    }
}
