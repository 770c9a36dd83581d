/*
 * Builds a fixed set of the margin-related AccountField constants once, at class load, along with
 * a matching set of their string forms. Callers can then test whether a field, or a field name, is
 * a margin field. The public field set is a read-only view over a private set that only the static
 * block fills.
 */
package CVS.order;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class to keep grouping data about account fields.
 */

public class MarginFieldGroups
{
  /**
   * Only the static block below writes to this set, and it stays private so the public view can't
   * be changed through it.
   */
  private static final Set mutableMarginFields = new HashSet();
  public static final Set marginFields;
  public static final Set marginFieldNames;

  static
  {
    mutableMarginFields.add(AccountField.CURRENT_INITIAL_MARGIN);
    mutableMarginFields.add(AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS);
    mutableMarginFields.add(AccountField.INITIAL_MARGIN_NOMINAL);
    mutableMarginFields.add(AccountField.CURRENT_MAINTENANCE_MARGIN);
    mutableMarginFields.add(AccountField.MAINTENANCE_MARGIN_NOMINAL);
    mutableMarginFields.add(AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS);
    mutableMarginFields.add(AccountField.UNFILLED_MAINTENANCE_MARGIN);
    mutableMarginFields.add(AccountField.UNFILLED_INITIAL_MARGIN);
    mutableMarginFields.add(AccountField.GROUP_INITIAL_MARGIN);
    mutableMarginFields.add(AccountField.GROUP_INITIAL_MARGIN_INCL_ORDERS);
    mutableMarginFields.add(AccountField.GROUP_INITIAL_MARGIN_NOMINAL);
    mutableMarginFields.add(AccountField.GROUP_MAINTENANCE_MARGIN);
    mutableMarginFields.add(AccountField.GROUP_MAINTENANCE_MARGIN_INCL_ORDERS);
    mutableMarginFields.add(AccountField.GROUP_MAINTENANCE_MARGIN_NOMINAL);
  
    marginFields = Collections.unmodifiableSet(mutableMarginFields);
    // Each field's name comes from its toString, so a name lookup must use that same string form
    // to find a match.
    marginFieldNames = (Set)marginFields.stream().map(Object::toString).collect(Collectors.toSet());
  }

}
