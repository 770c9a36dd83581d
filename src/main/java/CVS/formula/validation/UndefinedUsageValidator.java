/*
 * Reports names used inside entries that resolve to nothing known or are used with an index that
 * does not fit. The literals true, false, NaN and otherwise are skipped. Each other Element2 name
 * is looked up in turn: the entries' own elements (index must match); for an indicator, also its
 * function ids and component VALUE labels; then custom and native indicator names, whose input
 * count must equal the index. A fitting hit moves on to the next element. A wrong count clears
 * enabled, which holds back the character-based messages. Names found nowhere are classified by
 * their characters, index and text; an IndicatorRegistry probe decides whether a plain identifier
 * is a known variable.
 */
package CVS.formula.validation;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorFactory;
import CVS.chart.IndicatorRegistry;
import CVS.indicator.builder.ComponentField;
import CVS.indicator.builder.FieldLabels;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.indicator.builder.ValidationErrorType;
import CVS.chart.latex.FormulaParser;
import CVS.indicator.builder2.Parameter;
import CVS.chart.candle.IndicatorStyle2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class UndefinedUsageValidator implements Checker
{

  @Override
  public ObjectListView parse(IndicatorFormula indicator, ObjectListView arr2) {
    ObjectList diagnostics = new ObjectList();

    ObjectList arr = new ObjectList();
    for(int i=0; i<arr2.size(); i++) {
      arr.add(((CheckEntry)arr2.get(i)).getElement());
    }

    // check each parameter:
    for(int i=0; i<arr2.size(); i++) {
      CheckEntry ce1 = (CheckEntry)arr2.get(i);
      ObjectListView el1 = ce1.getLocation();
      ObjectList arrNames = new ObjectList();
      for(int j=0; j<el1.size(); j++) {

        // check incorrect usages:
        boolean enabled = true;
        Element2 element2 = (Element2)el1.get(j);
        String name = element2.getName();
        arrNames.add(name);
        
        // f1 is set when the element's index is positive, and f2 when the element has text.
        // Together with f3 and f4 below they choose the message for a name found nowhere.
        boolean f1 = false;
        boolean f2 = false;
        if(element2.getIndex()>0) f1 =  true;
        if(element2.getText() != null) f2 = true;

        // predefined names:
        if(name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false") ||
           name.equalsIgnoreCase("NaN") || name.equalsIgnoreCase("otherwise")) {
        } else {

          // check functions: 
          boolean found = false;
          // Only the first entry whose element name matches, ignoring case, is considered, because
          // of the break below. A different index clears enabled even when no error is added,
          // which happens when that entry is enabled. For example, index 1 against an enabled
          // entry defined with index 2 adds nothing here and silences the character checks.
          for(int k=0; k<arr2.size(); k++) {
            CheckEntry ce2 = (CheckEntry)arr2.get(k);
            Command elem = ce2.getElement();
            if(name.equalsIgnoreCase(elem.getName())) {
              if(element2.getIndex() == elem.getIndex()) {
                found = true;
              } else {
                enabled = false;
                if(!ce2.isEnabled()) {
                  IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                     indicator.getTooltip(),ce1.getLine());
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                    IndicatorMessages.usageMessage(name, "id_undef_usage_func_incorrect_parameters_number")
                  ));
                }
              }
              break;
            }
          }

          // check custom indicators functions:
          if(!found) {
            // A custom name equal to this formula's own display text ends the search without
            // setting exists, so it goes on to the native names and then the character checks.
            boolean exists = false;
            ObjectListView custom = IndicatorFactory.getCustomNames();
            for(int k=0; k<custom.size(); k++) {
              if(((String)custom.get(k)).equalsIgnoreCase(name)) {
                if(name.equalsIgnoreCase(indicator.getDisplayText())) break;
                // findIndicator runs only after the name is found in the list. An indicator with 3
                // inputs used with index 2 adds an error and clears enabled.
                ObjectListView parameters = IndicatorFactory.findIndicator(name).getInputs();
                if(element2.getIndex() == parameters.size()) {
                  exists = true;
                } else {
                  enabled = false;
                  IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                     indicator.getTooltip(),ce1.getLine());
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                    IndicatorMessages.usageMessage(name, "id_undef_usage_func_incorrect_parameters_number")
                  ));
                }
                break;
              }
            }

            // check native indicators:
            if(!exists) {
              exists = false;
              ObjectListView inds = IndicatorFactory.getIndicatorNames();
              for(int k=0; k<inds.size(); k++) {
                if(((String)inds.get(k)).equalsIgnoreCase(name)) {
                  ObjectListView parameters = IndicatorFactory.findIndicator(name).getInputs();
                  if(element2.getIndex() == parameters.size()) {
                    exists = true;
                  } else {
                    enabled = false;
                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                        indicator.getTooltip(),ce1.getLine());
                    diagnostics.add(new Diagnostic(Severity.ERROR, detail,  
                       IndicatorMessages.usageMessage(name, "id_undef_usage_func_incorrect_parameters_number")
                    ));
                  }
                  break;
                }
              }
            }
            // A name matched with the right count is accepted, and the '[' check below is skipped
            // as well.
            if(exists) continue;

            // check parameters:
            if(enabled && name.trim().length()>0) {
              if(!name.startsWith("[")) {

                IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                     indicator.getTooltip(),ce1.getLine(),name,element2.getIndex());

                Diagnostic diagnostic = null;
                boolean f3 = true;
                boolean f4 = true;
                // f3 stays true only for an identifier (letter or underscore first, then letters,
                // digits or underscores), and f4 only for all digits. The loop stops once both are
                // false. For '12', f3 is false and f4 true; for 'x_1', f3 is true and f4 false.
                for(int p=0; p<name.length(); p++) {
                  char c = name.charAt(p);
                  if(p==0 && !Character.isLetter(c) && c != '_') f3 = false;
                  if(!Character.isLetterOrDigit(c) && c != '_') f3 = false;
                  if(!Character.isDigit(c)) f4 = false;
                  if(!f3 && !f4) break;
                }

                // With a positive index, a non-identifier with text gets the used-but-not-defined
                // message; every other case gets FUNCTION_NOT_DEFINED.
                if(f1) {
                  if(f2 && !f3) {
                    diagnostic = new Diagnostic(Severity.ERROR, detail,
                        IndicatorMessages.message("id_undef_usage_func_used_but_not_defined"));
                  } else {
                    /* check if function is defined: it's called with parameters */
                    diagnostic = new Diagnostic(Severity.ERROR, detail,
                        IndicatorMessages.usageMessage(name, "id_undef_usage_func_not_defined"), 
                                  ValidationErrorType.FUNCTION_NOT_DEFINED);
                  }
                } else {
                  if(f2 && !f3) {
                    diagnostic = new Diagnostic(Severity.ERROR, detail, 
                                  IndicatorMessages.message("id_undef_usage_var_used_but_not_defined"));
                  } else if(f2 && f4) {
                    diagnostic = new Diagnostic(Severity.ERROR, detail,
                        IndicatorMessages.message("id_undef_usage_index_set_incorrectly"));
                  } else if(f3 && !f2) {
                    // the name is known if an indicator can be created for it:
                    IndicatorRegistry factory = IndicatorRegistry.getInstance();
                    // A plain identifier without text is known if the registry creates an
                    // indicator for its upper-case form, and the instance is passed straight back
                    // to releaseIndicator. A null result gives VARIABLE_NOT_DEFINED.
                    AbstractIndicator indi = factory.createIndicator(name.toUpperCase(), (byte)0);
                    if(indi == null) {
                      diagnostic = new Diagnostic(Severity.ERROR, detail,
                          IndicatorMessages.usageMessage(name, "id_undef_usage_var_not_defined"), 
                          ValidationErrorType.VARIABLE_NOT_DEFINED);
                    } else {
                      factory.releaseIndicator(indi);
                    }
                  }
                }
                // Combinations not handled above, such as an identifier with text and no positive
                // index, add nothing.
                if(diagnostic != null) {
                  diagnostics.add(diagnostic);
                }
              }
            }

            // check: expected set of functions:
            if(name.startsWith("[")) {
              // This test sits outside the enabled block, so a leading '[' is reported even after
              // a count mismatch cleared enabled.
              IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                  indicator.getTooltip(),ce1.getLine());
              diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                  IndicatorMessages.message("id_undef_usage_defined_parameters_without_func")
              ));
            }
          }
        }
      }
    }
    return diagnostics.getView();
  }

  @Override
  public ObjectListView parse(Indicator indicator, ObjectListView arr2) {
    ObjectList diagnostics = new ObjectList();
    // Line of the latest entry given the multiple-index message, so consecutive elements on that
    // line do not repeat it.
    int lastIndexError = -1;

    ObjectList arr = new ObjectList();
    for(int i=0; i<arr2.size(); i++) {
      arr.add(((CheckEntry)arr2.get(i)).getElement());
    }

    // check each parameter:
    for(int i=0; i<arr2.size(); i++) {
      CheckEntry ce1 = (CheckEntry)arr2.get(i);
      ObjectListView el1 = ce1.getLocation();
      ObjectList arrNames = new ObjectList();
      for(int j=0; j<el1.size(); j++) {

        // check incorrect usages:
        boolean enabled = true;
        Element2 element2 = (Element2)el1.get(j);
        String name = element2.getName();
        arrNames.add(name);
        
        boolean f1 = false;
        boolean f2 = false;
        if(element2.getIndex()>0) f1 =  true;
        if(element2.getText() != null) f2 = true;

        // predefined names:
        if(name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false") ||
           name.equalsIgnoreCase("NaN") || name.equalsIgnoreCase("otherwise")) {
        } else {
          
          // check functions: 
          boolean found = false;
          for(int k=0; k<arr2.size(); k++) {
            CheckEntry ce2 = (CheckEntry)arr2.get(k);
            Command elem = ce2.getElement();
            if(name.equalsIgnoreCase(elem.getName())) {
              if(element2.getIndex() == elem.getIndex()) {
                found = true;
              } else {
                enabled = false;
                // As in the formula overload, a wrong index against an enabled entry clears
                // enabled without adding an error.
                if(!ce2.isEnabled()) {   
                  IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                      indicator.getLabel(),ce1.getLine(),name);
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                    IndicatorMessages.usageMessage(name, "id_undef_usage_func_incorrect_parameters_number")
                  ));
                }
              }
              break;
            }
          }

          // check parameters:
          if(!found) {
            boolean exists = false;
            // Indicator functions are accepted by id alone, with no index comparison.
            ObjectListView pars = indicator.getFunctions();
            for(int k=0; k<pars.size(); k++) {
              Parameter par = (Parameter)pars.get(k);
              if(par.getId().equalsIgnoreCase(name)) {
                exists = true;
                break;
              }
            }
            if(exists) continue;
            //check fields:
            exists = false;
            pars = indicator.getComponents();
            for(int k=0; k<pars.size(); k++) {
              FieldLabels labels = (FieldLabels)pars.get(k);
              // Components drawn as CANDLE, COLOR_CHART or TRADE_SIGNAL are left out; any other
              // accepts the name when its VALUE label equals it, ignoring case.
              if(labels.getRenderer().getIndicator() != IndicatorStyle2.CANDLE &&
                  labels.getRenderer().getIndicator() != IndicatorStyle2.COLOR_CHART &&
                  labels.getRenderer().getIndicator() != IndicatorStyle2.TRADE_SIGNAL) {
                if(labels.getLabel(ComponentField.VALUE).equalsIgnoreCase(name)) {
                  exists = true;
                  break;
                }
              }
            }
            if(exists) continue;
            // check custom indicators functions:
            exists = false;
            // Unlike the formula overload, custom names are not compared with the indicator's own
            // name.
            ObjectListView custom = IndicatorFactory.getCustomNames();
            for(int k=0; k<custom.size(); k++) {
              if(((String)custom.get(k)).equalsIgnoreCase(name)) {
                ObjectListView parameters = IndicatorFactory.findIndicator(name).getInputs();
                if(element2.getIndex() == parameters.size()) {
                  exists = true;
                } else {
                  enabled = false;
                  IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                      indicator.getLabel(),ce1.getLine(),name);
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                     IndicatorMessages.usageMessage(name, "id_undef_usage_func_incorrect_parameters_number")
                  ));
                }
                break;
              }
            }
            if(exists) continue;

            // check native indicators:
            exists = false;
            ObjectListView inds = IndicatorFactory.getIndicatorNames();
            for(int k=0; k<inds.size(); k++) {
              if(((String)inds.get(k)).equalsIgnoreCase(name)) {
                ObjectListView parameters = IndicatorFactory.findIndicator(name).getInputs();
                if(element2.getIndex() == parameters.size()) {
                  exists = true;
                } else {
                  enabled = false;
                  IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                      indicator.getLabel(),ce1.getLine(),name);
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                     IndicatorMessages.usageMessage(name, "id_undef_usage_func_incorrect_parameters_number")
                  ));
                }
                break;
              }
            }
            if(exists) continue;

            // check parameters:
            if(enabled && name.trim().length()>0) {
              if(!name.startsWith("[")) {
              
                IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                    indicator.getLabel(),ce1.getLine(),name,element2.getIndex());

                Diagnostic diagnostic = null;
                boolean f3 = true;
                boolean f4 = true;
                boolean f5 = false;
                // A name with text that starts with '{' skips the character checks. If '_{' starts
                // at the position findClosing returns, a multiple-index message is added unless
                // that line already got one. Other names of this kind add nothing.
                if(f2 && name.startsWith("{")) {
                  int pos = FormulaParser.findClosing("{", name,"}",0 );
                  if(name.startsWith("_{",pos) && lastIndexError != ce1.getLine()) {
                    diagnostic = new Diagnostic(Severity.ERROR, detail,
                        IndicatorMessages.message("id_undef_usage_multiple_index_warning"));
                    lastIndexError = ce1.getLine();
                  }
                  f5 = true;
                }
                if(!f5) {
                  for(int p=0; p<name.length(); p++) {
                    char c = name.charAt(p);
                    if(p==0 && !Character.isLetter(c) && c != '_') f3 = false;
                  
                    if(!Character.isLetterOrDigit(c) && c != '_') f3 = false;
                  
                    if(!Character.isDigit(c)) f4 = false;
                    if(!f3 && !f4) break;
                  }
                        
                  // With a positive index, an all-digit name with text gets the index message, and
                  // an identifier without text gets FUNCTION_NOT_DEFINED. Other non-identifiers
                  // add nothing, unlike the formula overload.
                  if(f1) {
                    if(f2 && f4) {
                      diagnostic = new Diagnostic(Severity.ERROR, detail,
                          IndicatorMessages.message("id_undef_usage_index_set_incorrectly"));
                    } else if(f3 && !f2) {
                      /* check if function is defined: it's called with parameters */
                      diagnostic = new Diagnostic(Severity.ERROR, detail,
                          IndicatorMessages.usageMessage(name, "id_undef_usage_func_not_defined"), 
                                    ValidationErrorType.FUNCTION_NOT_DEFINED);
                    }
                  } else {
                    // Without a positive index, the all-digit test comes first; then a plain
                    // identifier without text goes through the registry probe.
                    if(f2 && f4) {
                      diagnostic = new Diagnostic(Severity.ERROR, detail, 
                                    IndicatorMessages.message("id_undef_usage_index_set_incorrectly"));
                    } else if(f3 && !f2) {
                      // the name is known if an indicator can be created for it:
                      IndicatorRegistry factory = IndicatorRegistry.getInstance();
                      // Same registry probe as the formula overload: null means unknown, and a
                      // created instance is released at once.
                      AbstractIndicator indi = factory.createIndicator(name.toUpperCase(), (byte)0);
                      if(indi == null) {
                        diagnostic = new Diagnostic(Severity.ERROR, detail, 
                            IndicatorMessages.usageMessage(name, "id_undef_usage_var_not_defined"), 
                            ValidationErrorType.VARIABLE_NOT_DEFINED);
                      } else {
                        factory.releaseIndicator(indi);
                      }
                    }
                  }
                }

                if(diagnostic != null) {
                  diagnostics.add(diagnostic);
                }
              }
            }

            // check: expected set of functions:
            if(name.startsWith("[")) {
              // Unlike the formula overload, this issue also carries the offending name.
              IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                  indicator.getLabel(),ce1.getLine(),name);
              diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                IndicatorMessages.message("id_undef_usage_defined_parameters_without_func")
              ));
            }
          }
        }
      }
    }
    return diagnostics.getView();
  }
}
