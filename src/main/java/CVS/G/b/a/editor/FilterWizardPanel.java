/*
 * Walks the user step by step through building a named filter expression. setStep swaps in the
 * input panel for the current WizardStep and relabels the navigation bar. onCommand reacts to
 * NEXT, CANCEL, BACK, the possible-values command and conjunction choices, and checks input with
 * validateInput before moving on. Most NEXT moves and Finish first push the editing fields onto
 * the StateStack, so BACK can restore them. Text builds up in two strings: clause holds the
 * conditions of the current component joined by conjunctions, and prefix collects finished
 * components, each written as the sign followed by the clause in parentheses.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.YesNoCancelWindow;
import CVS.filter.FilterModel2;
import CVS.filter.LogicalOperator;
import CVS.filter.PossibleValuesDialog;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class FilterWizardPanel extends ConditionPanelBase {
   private AttributeSelector attributeSelector;
   private ConditionEditor valueSelector;
   private FilterNamePanel namePanel;
   private ConjunctionPanel conjunctionPanel;
   private FilterPreviewPanel previewPanel;
   private NavigationBar navigationBar;
   /**
    * Snapshots saved before step changes; BACK pops them, and the BACK button stays hidden while
    * the stack is empty.
    */
   StateStack history;

   public FilterWizardPanel(FilterModel2 model) {
      super(model);
      // The history must exist before the setStep call at the end of the constructor, because
      // setStep asks it whether to show BACK; the sub-panels must also exist by then, since
      // setStep adds them.
      this.history = new StateStack(this);
      this.navigationBar = new NavigationBar();
      this.navigationBar.setActionListener(this.getActionListener());
      this.navigationBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.attributeSelector = new AttributeSelector(this);
      this.valueSelector = new ConditionEditor(this);
      this.valueSelector.setStyle(this.getActionListener());
      this.namePanel = new FilterNamePanel();
      this.conjunctionPanel = new ConjunctionPanel(this);
      this.conjunctionPanel.setStyle(this.getActionListener());
      this.previewPanel = new FilterPreviewPanel(this);
      this.attributeSelector.refresh();
      this.setStep(WizardStep.SET_FILTER_NAME);
      this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
   }

   public void setStep(WizardStep step) {
      this.action = step;
      this.removeAll();
      this.setLayout(new BorderLayout());
      if (this.history.hasNoSnapshots()) {
         this.navigationBar.hideButton(NavigationBar.BACK);
      } else {
         this.navigationBar.showButton(NavigationBar.BACK);
      }

      // Each branch puts one input panel at the top, the shared preview in the middle and the
      // navigation bar at the bottom; the removeAll above discards the previous step's layout.
      switch(this.action) {
      case SET_FILTER_NAME:
         this.navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
         this.navigationBar.showButton(NavigationBar.CANCEL);
         this.navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Close"));
         this.add(this.namePanel, "North");
         this.add(this.previewPanel, "Center");
         this.add(this.navigationBar, "South");
         this.setTitle(stepTitle(1, "Filter Name"));
         break;
      case SET_CONDITION:
         this.linkOperator = "";
         this.navigationBar.showButton(NavigationBar.NEXT);
         this.navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
         this.navigationBar.showButton(NavigationBar.CANCEL);
         this.navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Close"));
         this.valueSelector.refresh();
         this.add(this.valueSelector, "North");
         this.add(this.previewPanel, "Center");
         this.add(this.navigationBar, "South");
         this.setTitle(stepTitle(3, "Set Condition"));
         break;
      case CREATE_COMPONENT:
         this.attributeSelector.reset();
         this.navigationBar.showButton(NavigationBar.NEXT);
         this.navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
         this.navigationBar.showButton(NavigationBar.CANCEL);
         this.navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Close"));
         this.attributeSelector.updateVisibility();
         this.add(this.attributeSelector, "North");
         this.add(this.previewPanel, "Center");
         this.add(this.navigationBar, "South");
         this.setTitle(stepTitle(2, "Create a New Component"));
         break;
      // The conjunction starts at FINAL and NEXT is hidden; choosing AND or OR shows NEXT again in
      // onCommand, and the CANCEL button, relabelled Finish, closes the current component.
      case END_CONDITION:
         this.conjunctionPanel.setConjunction("FINAL");
         this.navigationBar.hideButton(NavigationBar.NEXT);
         this.navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
         this.navigationBar.showButton(NavigationBar.CANCEL);
         this.navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Finish"));
         this.add(this.conjunctionPanel, "North");
         this.add(this.previewPanel, "Center");
         this.add(this.navigationBar, "South");
         this.setTitle(stepTitle(4, "Conditions"));
         break;
      case ADD_ADDITIONAL_CONDITION:
         this.navigationBar.showButton(NavigationBar.NEXT);
         this.navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
         this.navigationBar.showButton(NavigationBar.CANCEL);
         this.navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Cancel"));
         this.attributeSelector.updateVisibility();
         this.add(this.attributeSelector, "North");
         this.add(this.previewPanel, "Center");
         this.add(this.navigationBar, "South");
         this.setTitle(stepTitle(5, "Add Additional Condition"));
      }

      if (this.previewPanel != null) {
         this.refreshDisplay();
      }

      // operator and valueTo are cleared only after refreshDisplay has run, ready for a new
      // attribute choice.
      if (this.action == WizardStep.CREATE_COMPONENT || this.action == WizardStep.ADD_ADDITIONAL_CONDITION) {
         this.operator = "";
         this.valueTo = "";
      }

      // Swing needs the container revalidated and repainted after its children change.
      this.invalidate();
      this.updateUI();
      this.repaint();
   }

   @Override
   protected void onCommand(String command) {
      if (command.equals(NavigationBar.CANCEL)) {
         switch(this.action) {
         case SET_FILTER_NAME:
            this.closePopup();
            break;
         case SET_CONDITION:
            this.closePopup();
            break;
         case CREATE_COMPONENT:
            // The question shows the definition built so far, or '-' while prefix is still empty.
            // Yes marks the wizard finished before closing, No closes without that, and Cancel
            // leaves the wizard open.
            HashMap values = new HashMap(2);
            values.put("separator", "\n");
            values.put("definition", this.prefix.equals("") ? "-" : this.prefix);
            String question = Messages.getMessage("OrderEntry", "filter_save_definition", values);
            JTextArea area = new JTextArea(question);
            area.setBackground(this.getBackground());
            area.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            YesNoCancelWindow dialog = new YesNoCancelWindow(question);
            dialog.setTitle(Messages.getMessage("OrderEntry", "Question"));
            dialog.showPopupOnTop(this, true);
            if (dialog.isYes()) {
               this.finished = true;
               this.closePopup();
            } else if (!dialog.isCancelled()) {
               this.closePopup();
            }
            break;
         case END_CONDITION:
            // Finish closes the current component: with clause 'c1 AND ' and buildClause()
            // returning 'c2', clause becomes 'c1 AND c2' and prefix gains ' s(c1 AND c2) ', where
            // s is the sign; clause is only reset when CREATE_COMPONENT moves on.
            this.history.save();
            this.conjunctionPanel.setConjunction("FINAL");
            this.clause = this.clause + this.buildClause();
            this.prefix = this.prefix + " " + this.sign + "(" + this.clause + ") ";
            this.addingAdditional = false;
            this.setStep(WizardStep.CREATE_COMPONENT);
            break;
         case ADD_ADDITIONAL_CONDITION:
            this.closePopup();
            break;
         case QUICK_FILTER:
            this.closePopup();
         }
      } else if (command.equals("posVal")) {
         // Possible values are listed for a chosen attribute, so without one the command is
         // ignored; the dialog is released whether or not a value was confirmed.
         if (this.attribute == null) {
            return;
         }

         PossibleValuesDialog valuesDialog = new PossibleValuesDialog(this.attribute, this.context.getOwner());
         valuesDialog.showPopupOnTop(this, true);
         if (valuesDialog.isConfirmed()) {
            this.valueSelector.setValue(valuesDialog.selectedValue());
         }

         valuesDialog.release();
      } else if (command.equals(NavigationBar.NEXT)) {
         switch(this.action) {
         case SET_FILTER_NAME:
            if (!this.validateInput()) {
               return;
            }

            // A new name starts an empty definition.
            this.history.save();
            this.clause = "";
            this.prefix = "";
            this.setStep(WizardStep.CREATE_COMPONENT);
            break;
         case SET_CONDITION:
            if (!this.validateInput()) {
               return;
            }

            this.history.save();
            this.conjunctionPanel.setConjunction(LogicalOperator.AND.getLabel());
            this.setStep(WizardStep.END_CONDITION);
            break;
         case CREATE_COMPONENT:
            this.history.save();
            if (!this.validateInput()) {
               return;
            }

            // Clearing clause here begins a fresh component, and the value is reset for its first
            // condition.
            this.value = "";
            this.clause = "";
            this.setStep(WizardStep.SET_CONDITION);
            break;
         case END_CONDITION:
            if (!this.validateInput()) {
               return;
            }

            this.history.save();
            // validateInput has just set pendingAnd, so the chosen conjunction is appended when
            // ADD_ADDITIONAL_CONDITION moves on: with AND chosen, clause 'c1' becomes 'c1 AND '.
            this.clause = this.clause + this.buildClause();
            this.addingAdditional = true;
            this.setStep(WizardStep.ADD_ADDITIONAL_CONDITION);
            break;
         case ADD_ADDITIONAL_CONDITION:
            if (!this.validateInput()) {
               return;
            }

            this.history.save();
            // pendingAnd is cleared once used, so the conjunction is appended only once.
            if (this.pendingAnd) {
               this.clause = this.clause + " " + this.conjunctionPanel.getConjunction() + " ";
               this.pendingAnd = false;
            }

            this.value = "";
            this.setStep(WizardStep.SET_CONDITION);
            break;
         case QUICK_FILTER:
            if (!this.validateInput()) {
               return;
            }

            this.finished = true;
            this.prefix = this.buildClause();
            this.closePopup();
         }
      } else if (command.equals(NavigationBar.BACK)) {
         // restore also calls setStep, which rebuilds the layout for the saved step.
         this.history.restore();
      } else if (!command.equals(" AND ") && !command.equals(" OR ")) {
         if (command.equals("FINAL")) {
            this.navigationBar.hideButton(NavigationBar.NEXT);
         } else {
            super.onCommand(command);
         }
      } else {
         this.navigationBar.showButton(NavigationBar.NEXT);
      }

   }

   /**
    * Reads the current step's inputs into the panel's fields and returns true when they are
    * usable; otherwise it shows a message and returns false.
    */
   private boolean validateInput() {
      switch(this.action) {
      case SET_FILTER_NAME:
         this.selectedValue = this.namePanel.getFilterName();
         // Only a null name is rejected.
         if (this.selectedValue != null) {
            return true;
         }

         (new MessageWindow(Messages.getMessage("OrderEntry", "Please type a name for your filter."))).showPopupTitled(this, Messages.getMessage("OrderEntry", "Missing Filter Name"), true);
         break;
      case SET_CONDITION:
         this.operatorText = this.valueSelector.getCondition();
         this.value = this.valueSelector.getValue();
         // A value made only of whitespace counts as missing.
         if (this.value != null && this.value.trim().length() != 0) {
            return true;
         }

         (new MessageWindow(Messages.getMessage("General", "id_enter_value"))).showPopupTitled(this, Messages.getMessage("General", "id_missing_value"), true);
         break;
      case CREATE_COMPONENT:
         // The sign is read along with the attribute, even when the check then fails.
         this.attribute = this.attributeSelector.getSelectedCondition();
         this.sign = this.attributeSelector.getSelectedOperator();
         if (this.attribute != null) {
            return true;
         }

         (new MessageWindow(Messages.getMessage("General", "id_select_attribute"))).showPopupTitled(this, Messages.getMessage("General", "id_missing_attribute"), true);
         break;
      case END_CONDITION:
         // FINAL means no conjunction was chosen; any other choice sets pendingAnd for the next
         // step.
         if (this.conjunctionPanel.getConjunction().equals("FINAL")) {
            (new MessageWindow(Messages.getMessage("OrderEntry", "Please Select an Operator."))).showPopupTitled(this, Messages.getMessage("OrderEntry", "Missing Value"), true);
            break;
         } else {
            this.pendingAnd = true;
            return true;
         }
      case ADD_ADDITIONAL_CONDITION:
         this.attribute = this.attributeSelector.getSelectedCondition();
         this.sign = this.attributeSelector.getSelectedOperator();
         if (this.attribute != null) {
            return true;
         }

         (new MessageWindow(Messages.getMessage("General", "id_select_attribute"))).showPopupTitled(this, Messages.getMessage("General", "id_missing_attribute"), true);
      }

      // Any failed check, and any step not listed above, ends with false.
      return false;
   }

   @Override
   public void refreshDisplay() {
      String labelHtml = this.buildLabelHtml();
      if (this.previewPanel == null) {
         return;
      } else {
         this.previewPanel.setPreviewText(labelHtml);
      }
   }

   /**
    * The step number, as a string, and the name are both message keys in the OrderEntry group, and
    * their texts fill the id_step template; stepTitle(3, "Set Condition") looks up the keys '3'
    * and 'Set Condition'.
    */
   public static String stepTitle(int number, String name) {
      StringBuffer buffer = new StringBuffer("");
      HashMap values = new HashMap(2);
      values.put("number", Messages.getMessage("OrderEntry", Integer.toString(number)));
      values.put("name", Messages.getMessage("OrderEntry", name));
      buffer.append(Messages.getMessage("OrderEntry", "id_step", values));
      return buffer.toString();
   }
}
