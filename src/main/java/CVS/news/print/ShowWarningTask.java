/*
 * Carries a component and a message key so that NewsUtils.showWarning can run again, on the event
 * thread, when execute is called.
 */
package CVS.news.print;

import CVS.util.RunnableTask;

import java.awt.Component;

class ShowWarningTask extends RunnableTask {

    final Component relativeTo;
    final String messageKey;

    ShowWarningTask(Component relativeTo, String messageKey) {
        this.relativeTo = relativeTo;
        this.messageKey = messageKey;
    }

    @Override
    protected void execute() {
        NewsUtils.showWarning(relativeTo, messageKey);
    }
}
