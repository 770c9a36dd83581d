/*
 * Moves keyboard focus to an EmptyCardHeader's customize field; the header's constructor queues it
 * with invokeLater.
 */
package CVS.news2;

import CVS.util.RunnableTask;

import java.util.Objects;

class CardHeaderFocusTask extends RunnableTask {
    final EmptyCardHeader owner;

    CardHeaderFocusTask(EmptyCardHeader owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        // Reads the package-private customizePanel field directly.
        owner.customizePanel.requestFocusInWindow();
    }
}
