/*
 * Carries a FilterError code plus optional detail text for failures while parsing filter text, and
 * turns them into a message for the user. The constructors replace a null code with UNKNOWN and a
 * null detail with an empty string, so getMessage can append the detail without null checks.
 * showError puts that message in an error-level MessageWindow. The window is placed next to a
 * given component or, when none is given, next to the application's active window.
 */
package CVS.filter;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.awt.Component;

public class FilterException extends Exception {

   private FilterError error;
   private String    detail;

   public FilterException() {
   this(null);
}
    public FilterException(FilterError error) {
   this(error, null);
}
/**
 * Every other member relies on these two defaults. Any code that has no case below, UNKNOWN
 * included, falls through to the generic parse message.
 */
public FilterException(FilterError type, String what) {
   if(type == null)
      type = FilterError.UNKNOWN;
   error = type;
   if(what == null)
      what = "";
   detail = what;
}
@Override
public String getMessage()
{
    switch(error) {
      case FILTER_MUST_BEGIN_WITH_BRACKET:
         return "Any filter must start with '('";

      case FILTER_MUST_END_WITH_BRACKET:
         return "Any filter must end with ')'";

      case MISSING_INCLUDE_EXCLUDE_SIGN:
         return "The include(+) or the exclude(-) sign can't be found at the beggining of the filter";

      case MISSING_FILTER_OPERATION:
         return "Missing AND of OR operator";

      case UNKNOWN_ATRIBUTE:
         return "Unknown column name: " + detail;

      case INCOMPLETE_RULE:
         return "The next rule is incomplete: " + detail;

      case OPERATION_UNKNOWN:
         return "Unknown operation:"+detail;

      case OPERATION_UNALLOWED:
         return "Unallowed operation: ";

      case UNEXPECTED_END_OF_FILTER:
         return "Unexpected end of filter";

      case MISSING_CLOSING_PHARANTHESE:
         return "Missing ')'";

      case CONTRACT_INVALID:
         return "Invalid contract: " + detail;

      case TIMESTAMP_INVALID:
         return "Invalid timestamp: " + detail;

      case STRING_INVALID:
         return "Invalid text or regular expression." + detail;

      case PROFIT_LOSS_INVALID:
         return "Invalid amount value";

      case NUMBER_INVALID:
         return "Invalid timestamp: " + detail;

      case MISSING_CLOSING_SQUARE_BRACKET:
         return "Missing ']'";

      case PRICE_INVALID:
         return "Invalid price format: " + detail;
   }
   return "Can not parse the filter";
}


    /**
     * A null parent is replaced by the application's active window, so the dialog is still shown
     * relative to some window.
     */
    public void showError(Component parent)
   {
         MessageWindow dlg = new MessageWindow(getMessage(), MessageWindow.errorLevel);
         dlg.setTitle("Filter Parser Error");
         if (parent == null) {
            parent = CVSApplication.getInstance().getActiveWindow2();
         }

         dlg.showRelativeTo(parent, false);
}
}
