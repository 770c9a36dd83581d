/*
 * Reports names defined more than once among the entries it receives. The two parse overloads run
 * the same loop and differ only in the scope and indicator texts put on each issue. A name is
 * handled once, from the first entry for which FormulaParser.isNotIn finds it absent from the
 * names seen so far. That entry is compared, ignoring case, with every entry on a different line.
 * A disabled first entry yields a warning per match, and an enabled one yields an error per match
 * whose element index differs.
 */
package CVS.formula.validation;

import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.chart.latex.FormulaParser;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class DuplicateSignatureValidator implements Checker {

  @Override
  public ObjectListView parse(IndicatorFormula indicator, ObjectListView arr2) {
    ObjectList diagnostics = new ObjectList();

    // Names already handled, so a repeated name is processed once, from its first entry, instead
    // of producing the same issues again from each later copy.
    ObjectList arr = new ObjectList();    
    for(int i=0; i<arr2.size(); i++) {
      CheckEntry ce = (CheckEntry)arr2.get(i);
      Command elem = ce.getElement();
      String name = elem.getName();
      if(FormulaParser.isNotIn(arr, name)) {
        arr.add(name);

        int n = elem.getIndex();
        int line = ce.getLine(); 
        for(int j=0; j<arr2.size(); j++) {
          CheckEntry ce2 = (CheckEntry)arr2.get(j);
          // Skipping entries on the first entry's line keeps it from matching itself; same-name
          // entries on that one line are not compared.
          if(ce2.getLine() != line) {
            Command elem2 = ce2.getElement();
            String name2 = elem2.getName();
            if(name.equalsIgnoreCase(name2) && !ce.isEnabled()) {
              IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                   indicator.getTooltip(),ce2.getLine());
              diagnostics.add(new Diagnostic(Severity.WARNING, detail,
                 IndicatorMessages.characterMessage(name, "id_signature_function_already_assigned")
              ));
            }
            // Equal index values with an enabled first entry add nothing. Index 2 against a copy
            // with index 3 gives one error, and its message uses the copy's spelling.
            if(name.equalsIgnoreCase(name2) && ce.isEnabled() && n != elem2.getIndex()) {
              IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                   indicator.getTooltip(),ce2.getLine());
              diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                 IndicatorMessages.characterMessage(name2, "id_signature_recurs_func_different_parameters_number")
              ));
            }
          }
        }
      }
    }
    return diagnostics.getView();
  }

  /**
   * Same check as the formula overload, but issues carry the INDICATOR scope with the indicator's
   * name and label.
   */
  @Override
  public ObjectListView parse(Indicator indicator, ObjectListView arr2) {
    ObjectList diagnostics = new ObjectList();

    ObjectList arr = new ObjectList();    
    for(int i=0; i<arr2.size(); i++) {
      CheckEntry ce = (CheckEntry)arr2.get(i);
      Command elem = ce.getElement();
      String name = elem.getName();
      if(FormulaParser.isNotIn(arr, name)) {
        arr.add(name);

        int n = elem.getIndex();
        int line = ce.getLine(); 
        for(int j=0; j<arr2.size(); j++) {
          CheckEntry ce2 = (CheckEntry)arr2.get(j);
          if(ce2.getLine() != line) {
            Command elem2 = ce2.getElement();
            String name2 = elem2.getName();
            if(name.equalsIgnoreCase(name2) && !ce.isEnabled()) {
              IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                  indicator.getLabel(),ce2.getLine());
              diagnostics.add(new Diagnostic(Severity.WARNING, detail,
                 IndicatorMessages.characterMessage(name, "id_signature_function_already_assigned")
              ));
            }
            if(name.equalsIgnoreCase(name2) && ce.isEnabled() && n != elem2.getIndex()) {
              IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                  indicator.getLabel(),ce2.getLine());
              diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                 IndicatorMessages.characterMessage(name2, "id_signature_recurs_func_different_parameters_number")
              ));
            }
          }
        }
      }
    }
    return diagnostics.getView();
  }
}
