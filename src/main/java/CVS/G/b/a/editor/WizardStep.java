/*
 * Actions a ConditionPanelBase reports through getAction. AttributeSelector hides its sign buttons
 * for ADD_ADDITIONAL_CONDITION.
 */
package CVS.G.b.a.editor;

public enum WizardStep {
   SET_FILTER_NAME,
   CREATE_COMPONENT,
   SET_CONDITION,
   END_CONDITION,
   ADD_ADDITIONAL_CONDITION,
   QUICK_FILTER;
}
