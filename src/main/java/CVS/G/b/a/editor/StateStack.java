/*
 * Back-navigation history for FilterWizardPanel. save copies the wizard's editing fields into a
 * WizardSnapshot and pushes it; restore pops the newest one, writes the fields back and calls
 * setStep for the saved step. hasNoSnapshots tells setStep whether to show the BACK button.
 */
package CVS.G.b.a.editor;

import java.util.Objects;
import java.util.Stack;

class StateStack {
   Stack snapshots;
   final FilterWizardPanel wizard;

   StateStack(FilterWizardPanel owner) {
      Objects.requireNonNull(owner);
      this.wizard = owner;
      this.snapshots = new Stack();
   }

   public void save() {
      WizardSnapshot snapshot = new WizardSnapshot(this.wizard);
      // Uses the same pairing as StateHistory, for example separator holds sign and filterName
      // holds operator; restore must read the same pairs.
      snapshot.parenthesized = this.wizard.finished;
      snapshot.isAnd = this.wizard.pendingAnd;
      snapshot.isNot = this.wizard.addingAdditional;
      snapshot.attributeName = this.wizard.operatorText;
      snapshot.operatorName = this.wizard.selectedValue;
      snapshot.value = this.wizard.value;
      snapshot.definition = this.wizard.prefix;
      snapshot.expression = this.wizard.clause;
      snapshot.separator = this.wizard.sign;
      snapshot.step = this.wizard.action;
      snapshot.operator = this.wizard.attribute;
      snapshot.filterName = this.wizard.operator;
      snapshot.ruleText = this.wizard.valueTo;
      snapshot.ruleSummary = this.wizard.linkOperator;
      this.snapshots.push(snapshot);
   }

   public void restore() {
      try {
         // An empty stack makes pop throw EmptyStackException, which the catch ignores, leaving
         // the wizard as it was.
         WizardSnapshot snapshot = (WizardSnapshot)this.snapshots.pop();
         this.wizard.finished = snapshot.parenthesized;
         this.wizard.pendingAnd = snapshot.isAnd;
         this.wizard.addingAdditional = snapshot.isNot;
         this.wizard.operatorText = snapshot.attributeName;
         this.wizard.selectedValue = snapshot.operatorName;
         this.wizard.value = snapshot.value;
         this.wizard.prefix = snapshot.definition;
         this.wizard.clause = snapshot.expression;
         this.wizard.sign = snapshot.separator;
         this.wizard.action = snapshot.step;
         this.wizard.attribute = snapshot.operator;
         this.wizard.operator = snapshot.filterName;
         this.wizard.valueTo = snapshot.ruleText;
         this.wizard.linkOperator = snapshot.ruleSummary;
         // setStep comes last because it rebuilds the step from the restored fields; since the
         // snapshot is already popped, it hides BACK once the last snapshot is used.
         this.wizard.setStep(snapshot.step);
      } catch (Exception e) {
         return;
      }

   }

   public boolean hasNoSnapshots() {
      return this.snapshots.isEmpty();
   }
}
