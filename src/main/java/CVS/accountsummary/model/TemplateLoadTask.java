/*
 * Queued task that, when executed, calls loadTemplates on its registry; the owner must not be
 * null.
 */
package CVS.accountsummary.model;

import CVS.util.RunnableTask;

import java.util.Objects;

class TemplateLoadTask extends RunnableTask {

	final TemplateRegistry owner;
	
	TemplateLoadTask(final TemplateRegistry owner) {
		super();
		Objects.requireNonNull( owner );
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.loadTemplates();
	}

}
