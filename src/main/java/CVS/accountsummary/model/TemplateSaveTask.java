/*
 * Queued task that, when executed, calls saveTemplates on its registry; the owner must not be
 * null.
 */
package CVS.accountsummary.model;

import CVS.util.RunnableTask;

import java.util.Objects;

class TemplateSaveTask extends RunnableTask {

	final TemplateRegistry owner;
	
	TemplateSaveTask(final TemplateRegistry owner ) {
		super();
		Objects.requireNonNull( owner );
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.saveTemplates();
	}

}
