/*
 * Records an undo point for NewFilterWizard when it is built: a clone of the filter model, the
 * current step and the filter name. apply does nothing. revert puts the clone back as the wizard's
 * model, restores the name and calls showStep with the saved step.
 */
package CVS.G.f.a.orderentry;

import CVS.G.b.a.editor.WizardStep;
import CVS.undo.UndoAction;

import java.util.Objects;

import app.expr.model.Expression;

class StateSnapshot implements UndoAction {
	private Expression filterSnapshot; // filter state
	private WizardStep stepSnapshot; // filter state
	private String filterNameSnapshot; // filter state
	final NewFilterWizard owner;

	StateSnapshot(NewFilterWizard owner) {
		Objects.requireNonNull(owner);

		filterSnapshot = null;
		stepSnapshot = null;
		filterNameSnapshot = null;
		// clone the current wizard state
		filterSnapshot = (Expression) owner.filterModel.clone();
		stepSnapshot = owner.step;
		filterNameSnapshot = owner.getFilterName();
		this.owner = owner;
	}

	@Override
	public void apply() {
	}

	@Override
	public void revert() {
		// restore the last wizard state
		owner.filterModel = filterSnapshot;
		owner.setFilterName(filterNameSnapshot);
		// showStep runs last so the panels refresh from the restored model and name.
		owner.showStep(stepSnapshot);
	}

	@Override
	public String toString() {
		return filterSnapshot.toString();
	}
}
