/*
 * Replays a parsed filter definition one condition token at a time onto its ConditionPanel. The
 * constructor parses the text and stacks the tokens. advance then takes the next token as
 * currentItem, and the show methods copy its attribute, sign, value and link operator into the
 * panel's fields and selectors. undo hands the last shown token back, so advance and undo move a
 * cursor back and forth over the tokens. conditionOpen is true while the current token's link is
 * not FINAL, and toDisplayString renders the definition from the current token on.
 */
package CVS.G.b.a.editor;

import CVS.collections.ObjectList;
import CVS.collections.ObjectStack;
import CVS.filter.FilterModel2;
import CVS.G.b.a.parser.ConditionParser;
import CVS.G.b.a.parser.ConditionToken;

import java.util.Objects;

class ConditionRow {
   /**
    * Tokens already handed out by advance, with the most recent on top; once the tokens run out it
    * also receives the sentinel.
    */
   ObjectStack undoStack = new ObjectStack();
   /**
    * Tokens not yet shown, with the first parsed token on top; stays null when parsing failed,
    * which turns advance into a no-op.
    */
   ObjectStack itemStack = null;
   /**
    * Full parse result in parse order, kept so toDisplayString can render the rest of the
    * definition.
    */
   ObjectList parsedRows = null;
   public ConditionToken currentItem = null;
   private boolean conditionOpen;
   // Pushed onto the undo stack once every parsed item has been shown
   private ConditionToken sentinel = new ConditionToken();
   private boolean disposed = false;
   final ConditionPanel wizard;

   public ConditionRow(ConditionPanel owner, FilterModel2 model, String definition) {
      Objects.requireNonNull(owner);
      this.wizard = owner;
      ConditionParser parser = new ConditionParser(model);

      try {
         this.parsedRows = parser.parse(definition);
         this.itemStack = new ObjectStack();

         // Pushing from the last index down leaves index 0 on top, so advance pops in parse order:
         // [A, B, C] is pushed as C, B, A and A comes out first.
         for(int index = this.parsedRows.size() - 1; index >= 0; --index) {
            this.itemStack.push((ConditionToken)this.parsedRows.get(index));
         }
      } catch (Exception e) {
         this.itemStack = null;
         return;
      }

   }

   public void advance() {
      if (this.itemStack == null) {
         return;
      } else {
         // With nothing left, the editor's pending condition is cleared, and the sentinel marks
         // the end on the undo stack so undo can step back from it.
         if (this.itemStack.isEmpty()) {
            this.wizard.conditionEditor.setPendingCondition((String)null);
            this.undoStack.push(this.sentinel);
            this.currentItem = null;
         } else {
            this.currentItem = (ConditionToken)this.itemStack.pop();
            this.undoStack.push(this.currentItem);
            if (this.currentItem.linkOperator.equals("FINAL")) {
               this.conditionOpen = false;
            } else {
               this.conditionOpen = true;
            }
         }

      }
   }

   public void showAttribute() {
      if (this.currentItem == null) {
         return;
      } else {
         // The token holds only an attribute name; findColumn turns it into the panel's column
         // object before the selector is set.
         this.wizard.attribute = this.wizard.context.findColumn(this.currentItem.attribute);
         this.wizard.attributeSelector.setSelectedCondition(this.wizard.attribute);
      }
   }

   public void showOperator() {
      if (this.currentItem == null) {
         return;
      } else {
         this.wizard.sign = this.currentItem.sign;
         this.wizard.attributeSelector.refresh();
         this.wizard.attribute = this.wizard.context.findColumn(this.currentItem.attribute);
         this.wizard.attributeSelector.setSelectedCondition(this.wizard.attribute);
      }
   }

   public void showValue() {
      if (this.currentItem == null) {
         return;
      } else {
         this.wizard.conditionEditor.setValue(this.currentItem.value);
         this.wizard.value = this.currentItem.value;
         this.wizard.operatorText = ConditionPanelBase.operatorSymbol(this.currentItem.operator);
         this.wizard.conditionEditor.setPendingCondition(this.wizard.operatorText);
      }
   }

   public void showOperatorChoice() {
      if (this.currentItem == null) {
         this.conditionOpen = false;
         this.wizard.conjunctionPanel.setEnabled(true);
      } else {
         this.wizard.conjunctionPanel.setConjunction(this.currentItem.linkOperator);
         this.wizard.conjunctionPanel.setEnabled(!this.currentItem.linkOperator.equals("FINAL"));
         if (this.currentItem.linkOperator.equals("FINAL")) {
            this.conditionOpen = false;
         } else {
            this.conditionOpen = true;
         }

      }
   }

   public void undo() {
      if (this.undoStack.isEmpty()) {
         return;
      } else {
         ConditionToken token = (ConditionToken)this.undoStack.pop();
         // The sentinel is dropped rather than returned to itemStack, so the next advance yields a
         // real token again.
         if (token != this.sentinel) {
            this.itemStack.push(token);
         }

         if (this.undoStack.isEmpty()) {
            return;
         } else {
            // The token now on top becomes current again: after A and B were shown, undo returns B
            // to itemStack and makes A current; if the undo stack is now empty, currentItem is
            // left as it was.
            token = (ConditionToken)this.undoStack.peek();
            if (token != this.sentinel) {
               this.currentItem = token;
            }

         }
      }
   }

   public boolean isConditionOpen() {
      return this.conditionOpen;
   }

   public boolean hasCurrentItem() {
      return this.currentItem != null;
   }

   public String toDisplayString() {
      if (this.currentItem == null) {
         return "";
      } else {
         StringBuffer buffer = new StringBuffer("");
         // The leading text depends on the step: SET_CONDITION shows only the link or ')';
         // ADD_ADDITIONAL_CONDITION and CREATE_COMPONENT also show the operator and value; any
         // other step adds nothing.
         if (this.wizard.getAction() == WizardStep.SET_CONDITION) {
            buffer.append(this.conditionOpen ? " " + this.currentItem.linkOperator : ")");
         } else if (this.wizard.getAction() == WizardStep.ADD_ADDITIONAL_CONDITION) {
            buffer.append(this.currentItem.operator + " " + this.currentItem.value);
            buffer.append(this.conditionOpen ? " " + this.currentItem.linkOperator : ")");
         }

         if (this.wizard.getAction() == WizardStep.CREATE_COMPONENT) {
            buffer.append(this.currentItem.operator + " " + this.currentItem.value);
            buffer.append(this.conditionOpen ? " " + this.currentItem.linkOperator : ")");
         }

         // true when the next item starts a new parenthesized group
         boolean startGroup = !this.conditionOpen;

         // Each token from currentItem.index on is written as [attribute] followed by operator and
         // value; a group opens with the sign and '(', and a FINAL link closes it. For example,
         // Qty > 5 AND then Px < 9 FINAL, opening with sign s, yields s ([Qty]>5 AND [Px]<9).
         for(int index = this.currentItem.index; index < this.parsedRows.size(); ++index) {
            ConditionToken token = (ConditionToken)this.parsedRows.get(index);
            if (startGroup) {
               buffer.append(token.sign + " (");
               buffer.append("[" + token.attribute + "]");
            } else {
               buffer.append(" [" + token.attribute + "]");
            }

            buffer.append(token.operator);
            buffer.append(token.value);
            if (token.linkOperator.equals("FINAL")) {
               startGroup = true;
               buffer.append(")");
            } else {
               startGroup = false;
               buffer.append(" " + token.linkOperator);
            }
         }

         return buffer.toString();
      }
   }

   public void dispose() {
      // The disposed flag makes a second call do nothing, and each field is nulled once its
      // collection is released.
      if (!this.disposed) {
         if (this.undoStack != null) {
            this.undoStack.destroy();
            this.undoStack = null;
         }

         if (this.itemStack != null) {
            this.itemStack.destroy();
            this.itemStack = null;
         }

         if (this.parsedRows != null) {
            this.parsedRows.release();
            this.parsedRows = null;
         }

         this.disposed = true;
      }

   }
}
