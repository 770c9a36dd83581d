/*
 * Plain holder for one ConditionPanel state saved by StateHistory, which fills and reads its
 * fields in fixed pairs; the constructor only rejects a null owner and keeps nothing.
 */
package CVS.G.b.a.editor;

import CVS.filter.FilterField;

import java.util.Objects;

class FilterSnapshot {
   public FilterField operator;
   public boolean parenthesized;
   public boolean isAnd;
   public boolean isNot;
   public String attributeName;
   public String operatorName;
   public String value;
   public String definition;
   public String expression;
   public char separator;
   public WizardStep step;
   public String filterName;
   public String ruleText;
   public String ruleSummary;
   public boolean editing;

   FilterSnapshot(ConditionPanel owner) {
      Objects.requireNonNull(owner);
   }
}
