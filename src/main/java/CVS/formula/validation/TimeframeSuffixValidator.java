/*
 * Checks every location name containing an '@', where the text before it is the expression and the
 * text after it is the timeframe. The expression must be empty or one of CLOSE, OPEN, HIGH and
 * LOW, and must not equal the name of any entry's element. The timeframe must be an optional run
 * of digits followed by a unit accepted by one of the Timeframe constants. Units matched by DAY,
 * WEEK, MONTH, QUARTER or YEAR may not take digits. Each failed check adds its own ERROR at the
 * entry's line, so one name can collect several. The indicator overload first trims both parts to
 * identifier characters next to the '@'.
 */
package CVS.formula.validation;

import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.indicator.formula.Timeframe;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class TimeframeSuffixValidator implements Checker {

  // Parse Indicator Formula:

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
      // Each location item is cast to Element2, and only its name is inspected.
      ObjectListView el1 = ce1.getLocation();
      for(int j=0; j<el1.size(); j++) {
        // check resolutions:
        Element2 element2 = ((Element2)el1.get(j));
        String name = element2.getName();
        // Only the first '@' splits the name; anything after it, including another '@', becomes
        // the timeframe.
        int pos = name.indexOf('@');
        if(pos > -1) {
          // A leading '@' is reported, but the checks below still run with an empty expression, so
          // the same name can also get timeframe errors.
          if(pos == 0) {
            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
               indicator.getTooltip(),ce1.getLine());
            diagnostics.add(new Diagnostic(Severity.ERROR, detail,
               IndicatorMessages.resolutionExpressionNotDefinedMessage(name)));
          }
          String expression = name.substring(0, pos);
          String timeframe = name.substring(pos+1);
          // An empty expression passes this test, so a leading '@' is not reported a second time
          // as an incorrect expression.
          if(expression.length()<=0 || expression.equalsIgnoreCase("CLOSE") || expression.equalsIgnoreCase("OPEN") ||
             expression.equalsIgnoreCase("HIGH") || expression.equalsIgnoreCase("LOW")
          ) {
            // check redefinition:
            for(int k=0; k<arr2.size(); k++) {
              CheckEntry ce2 = (CheckEntry)arr2.get(k); 
              // A price name also used as an entry's element name is flagged once per such entry.
              // For example, CLOSE@… with one entry whose element is named close gives one error.
              if(expression.equalsIgnoreCase(ce2.getElement().getName())) {
                IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                   indicator.getTooltip(),ce1.getLine());
                diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                   IndicatorMessages.resolutionRedefinedMessage(expression, name)));
              }
            }
          } else {
            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
               indicator.getTooltip(),ce1.getLine());
            diagnostics.add(new Diagnostic(Severity.ERROR, detail,
               IndicatorMessages.incorrectResolutionExpressionMessage(expression, name)));
          }
          // check timeframe:
          int p;
          // p stops at the first non-digit. For example, '15x' stops at 2, leaving '15' as the
          // amount and 'x' as the unit text n.
          for(p=0; p<timeframe.length(); p++) {
            char c = timeframe.charAt(p);
            if(!Character.isDigit(c)) {
              break;
            }
          }
          // An empty or all-digit timeframe has no unit, as in 'CLOSE@' or 'CLOSE@15'.
          if(p == timeframe.length()) {
            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
               indicator.getTooltip(),ce1.getLine());
            diagnostics.add(new Diagnostic(Severity.ERROR, detail,
               IndicatorMessages.resolutionNotDefinedMessage(name)));
          } else {
            String n = timeframe.substring(p);
            // The unit must be accepted by one of these eleven Timeframe constants; any case
            // handling is whatever their matches method applies.
            if(!Timeframe.TICK.matches(n) && !Timeframe.TICKS.matches(n) &&
               !Timeframe.MINUTE.matches(n) && !Timeframe.MINUTES.matches(n) &&
               !Timeframe.HOUR.matches(n) && !Timeframe.HOURS.matches(n) &&
               !Timeframe.DAY.matches(n) && !Timeframe.WEEK.matches(n) &&
               !Timeframe.MONTH.matches(n) && !Timeframe.QUARTER.matches(n) &&
               !Timeframe.YEAR.matches(n)) {
              IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                  indicator.getTooltip(),ce1.getLine());
              diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                  IndicatorMessages.incorrectOffsetTypeMessage(n, name)));
            } else {
              // check: d w mn q y
              if(p>0) {
                // This block is reached only when digits precede the unit. The error names the
                // text of the first constant, in DAY, WEEK, MONTH, QUARTER, YEAR order, whose
                // matches accepts the unit. Units matched only by the tick, minute or hour
                // constants may take an amount.
                boolean clr = false;
                String txt = "";
                if(Timeframe.DAY.matches(n)) {
                  clr = true; txt = Timeframe.DAY.toString();
                } else if(Timeframe.WEEK.matches(n)) {
                  clr = true; txt = Timeframe.WEEK.toString();
                } else if(Timeframe.MONTH.matches(n)) {
                  clr = true; txt = Timeframe.MONTH.toString();
                } else if(Timeframe.QUARTER.matches(n)) {
                  clr = true; txt = Timeframe.QUARTER.toString();
                } else if(Timeframe.YEAR.matches(n)) {
                  clr = true; txt = Timeframe.YEAR.toString();
                }
                if(clr) {
                  IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, indicator.getDisplayText(),
                    indicator.getTooltip(),ce1.getLine());
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                     IndicatorMessages.resolutionAmountNotAllowedMessage(txt)));
                }
              }
            }
          }
        }
      }
    }
    return diagnostics.getView();
  }

  // ParseIndicator:

  @Override
  public ObjectListView parse(Indicator indicator, ObjectListView arr2) {
    // Same checks as the formula overload, with INDICATOR scope, name and label. The expression
    // and timeframe are first cut out of the text around the '@'.
    ObjectList diagnostics = new ObjectList();

    ObjectList arr = new ObjectList();
    for(int i=0; i<arr2.size(); i++) {
      arr.add(((CheckEntry)arr2.get(i)).getElement());
    }

    // check each parameter:
    for(int i=0; i<arr2.size(); i++) {
      CheckEntry ce1 = (CheckEntry)arr2.get(i);
      ObjectListView el1 = ce1.getLocation();
      for(int j=0; j<el1.size(); j++) {
        // check resolutions:
        Element2 element2 = ((Element2)el1.get(j));
        String name = element2.getName();
        int pos = name.indexOf('@');
        if(pos > -1) {
          if(pos == 0) {
            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                indicator.getLabel(),ce1.getLine());
            diagnostics.add(new Diagnostic(Severity.ERROR, detail,
               IndicatorMessages.resolutionExpressionNotDefinedMessage(name)));
          }

          // expr: 
          int expP = 0;
          // Scans back from the '@' to the last character that is not a letter, digit or
          // underscore. For 'a+close@1h' it stops at '+' (k=1), so expP=2 and the expression
          // becomes 'close'.
          String expression = name.substring(0, pos);
          for(int k=expression.length()-1; k>=0; k--) {
            char c = expression.charAt(k);
            if(Character.isLetterOrDigit(c) || c == '_') continue;
            expP = k+1;
            break;
          }
          // expP stays 0 only when every character before the '@' is an identifier character, and
          // then the expression is kept whole.
          if(expP > 0) expression = name.substring(expP, pos);

          // timeframe: 
          String timeframe = name.substring(pos+1);
          // The timeframe is cut at its first non-identifier character, so '1h)+x' becomes '1h'.
          // When there is none, p keeps the full length and nothing is cut.
          int p = timeframe.length();
          for(int k=0; k<timeframe.length(); k++) {
            char c = timeframe.charAt(k);
            if(Character.isLetterOrDigit(c) || c == '_') continue;
            p = k;
            break;
          }
          if(p<timeframe.length()) timeframe = timeframe.substring(0, p);

          if(expression.length()<=0 || expression.equalsIgnoreCase("CLOSE") || expression.equalsIgnoreCase("OPEN") ||
             expression.equalsIgnoreCase("HIGH") || expression.equalsIgnoreCase("LOW")
          ) {
            // check redefinition:
            for(int k=0; k<arr2.size(); k++) {
              CheckEntry ce2 = (CheckEntry)arr2.get(k); 
              if(expression.equalsIgnoreCase(ce2.getElement().getName())) {
                IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                   indicator.getLabel(),ce1.getLine());
                diagnostics.add(new Diagnostic(Severity.ERROR, detail,
                   IndicatorMessages.resolutionRedefinedMessage(expression, name)));
              }
            }
          } else {
            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                indicator.getLabel(),ce1.getLine());
            diagnostics.add(new Diagnostic(Severity.ERROR, detail,
               IndicatorMessages.incorrectResolutionExpressionMessage(expression, name)));
          }
          // check timeframe:
          for(p=0; p<timeframe.length(); p++) {
            char c = timeframe.charAt(p);
            if(!Character.isDigit(c)) {
              break;
            }
          }
          if(p == timeframe.length()) {
            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                indicator.getLabel(),ce1.getLine());
            diagnostics.add(new Diagnostic(Severity.ERROR, detail,
               IndicatorMessages.resolutionNotDefinedMessage(name)));
          } else {
            // For an indicator, the unit is whatever follows the digits within the trimmed
            // timeframe.
            String n = timeframe.substring(p);
            if(!Timeframe.TICK.matches(n) && !Timeframe.TICKS.matches(n) &&
               !Timeframe.MINUTE.matches(n) && !Timeframe.MINUTES.matches(n) &&
               !Timeframe.HOUR.matches(n) && !Timeframe.HOURS.matches(n) &&
               !Timeframe.DAY.matches(n) && !Timeframe.WEEK.matches(n) &&
               !Timeframe.MONTH.matches(n) && !Timeframe.QUARTER.matches(n) &&
               !Timeframe.YEAR.matches(n)) {
              IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                  indicator.getLabel(),ce1.getLine());
              diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                  IndicatorMessages.incorrectOffsetTypeMessage(n, name)));
            } else {

              // check: d w mn q y
              if(p>0) {
                boolean clr = false;
                String txt = "";
                if(Timeframe.DAY.matches(n)) {
                  clr = true; txt = Timeframe.DAY.toString();
                } else if(Timeframe.WEEK.matches(n)) {
                  clr = true; txt = Timeframe.WEEK.toString();
                } else if(Timeframe.MONTH.matches(n)) {
                  clr = true; txt = Timeframe.MONTH.toString();
                } else if(Timeframe.QUARTER.matches(n)) {
                  clr = true; txt = Timeframe.QUARTER.toString();
                } else if(Timeframe.YEAR.matches(n)) {
                  clr = true; txt = Timeframe.YEAR.toString();
                }
                // The amount error is raised whenever digits precede a day, week, month, quarter
                // or year unit, e.g. '2' before a unit matched by WEEK.
                if(clr) {
                  IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
                       indicator.getLabel(),ce1.getLine());
                  diagnostics.add(new Diagnostic(Severity.ERROR, detail, 
                     IndicatorMessages.resolutionAmountNotAllowedMessage(txt)));
                }
              }
            }
          }
        }
      }
    }
    return diagnostics.getView();
  }
}
