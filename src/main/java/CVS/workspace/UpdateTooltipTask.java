/*
 * Runnable task that, on each execution, asks its owning search window (never null) to re-evaluate
 * whether the hover tooltip should be shown.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateTooltipTask extends RunnableTask {
	UpdateTooltipTask(final SymbolSearchWindow pBox) {
		super();
		
		Objects.requireNonNull(pBox);
		this.owner = pBox;
	}

	private final SymbolSearchWindow owner;
	
	@Override
	protected void execute() {
		this.owner.updateTooltip();
	}
	
}
