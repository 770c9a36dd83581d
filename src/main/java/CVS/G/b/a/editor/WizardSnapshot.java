/*
 * Plain holder for one FilterWizardPanel state pushed by StateStack, whose save and restore pair
 * its fields with the wizard's; the owner is only checked for null, not kept.
 */
package CVS.G.b.a.editor;

import CVS.filter.FilterField;

import java.util.Objects;

class WizardSnapshot {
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

   WizardSnapshot(FilterWizardPanel owner) {
      Objects.requireNonNull(owner);
   }
}
