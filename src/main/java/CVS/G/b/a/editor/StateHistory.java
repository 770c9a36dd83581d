/*
 * Keeps an undo history for a ConditionPanel. saveState copies the panel's editing fields into a
 * new FilterSnapshot and pushes it. restoreState pops the newest snapshot, writes each field back
 * and re-enters the saved step. close empties and drops the stack.
 */
package CVS.G.b.a.editor;

import java.util.Objects;
import java.util.Stack;

class StateHistory {
   private boolean closed;
   private Stack snapshots;
   final ConditionPanel editor;

   StateHistory(ConditionPanel owner) {
      Objects.requireNonNull(owner);
      this.editor = owner;
      this.closed = false;
      this.snapshots = new Stack();
   }

   public void saveState() {
      FilterSnapshot snapshot = new FilterSnapshot(this.editor);
      // Panel fields are paired with differently named snapshot fields, for example attributeName
      // holds operatorText and separator holds sign; restoreState reads them back in the same
      // pairs.
      snapshot.parenthesized = this.editor.finished;
      snapshot.isAnd = this.editor.pendingAnd;
      snapshot.isNot = this.editor.addingAdditional;
      snapshot.attributeName = this.editor.operatorText;
      snapshot.operatorName = this.editor.selectedValue;
      snapshot.value = this.editor.value;
      snapshot.definition = this.editor.prefix;
      snapshot.expression = this.editor.clause;
      snapshot.separator = this.editor.sign;
      snapshot.step = this.editor.action;
      snapshot.operator = this.editor.attribute;
      snapshot.filterName = this.editor.operator;
      snapshot.ruleText = this.editor.valueTo;
      snapshot.ruleSummary = this.editor.linkOperator;
      snapshot.editing = this.editor.canFinish;
      this.snapshots.push(snapshot);
   }

   public void restoreState() {
      try {
         // Popping an empty stack throws EmptyStackException, which is caught below, so a restore
         // with no history does nothing.
         FilterSnapshot snapshot = (FilterSnapshot)this.snapshots.pop();
         this.editor.finished = snapshot.parenthesized;
         this.editor.pendingAnd = snapshot.isAnd;
         this.editor.addingAdditional = snapshot.isNot;
         this.editor.operatorText = snapshot.attributeName;
         this.editor.selectedValue = snapshot.operatorName;
         this.editor.value = snapshot.value;
         this.editor.prefix = snapshot.definition;
         this.editor.clause = snapshot.expression;
         this.editor.sign = snapshot.separator;
         this.editor.action = snapshot.step;
         this.editor.attribute = snapshot.operator;
         this.editor.operator = snapshot.filterName;
         this.editor.valueTo = snapshot.ruleText;
         this.editor.linkOperator = snapshot.ruleSummary;
         this.editor.canFinish = snapshot.editing;
         // When the restored canFinish is true, the conditionRow also steps back, so its current
         // token matches the restored step.
         if (this.editor.canFinish) {
            this.editor.conditionRow.undo();
         }

         // setStep runs last so the rebuilt step sees every restored field.
         this.editor.setStep(snapshot.step);
      } catch (Exception e) {
         return;
      }

   }

   public boolean isEmpty() {
      return this.snapshots.isEmpty();
   }

   /**
    * The closed flag stops a second call from reaching the nulled stack.
    */
   public void close() {
      if (!this.closed) {
         this.snapshots.clear();
         this.snapshots = null;
         this.closed = true;
      }
   }
}
