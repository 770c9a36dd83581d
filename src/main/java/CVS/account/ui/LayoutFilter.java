/*
 * Decides which account fields a layout keeps. When cash operations are hidden, it drops intraday
 * commissions, intraday fees and net cash operations, and it accepts every other field; the margin
 * flag is only stored and read back through getShowMargins.
 */
package CVS.account.ui;

import CVS.order.AccountField;

import java.util.Objects;

// this is used to filter fields under specific conditions
class LayoutFilter
{
  public LayoutFilter(AccountLayoutPanel owner, boolean showMargins, boolean showCashOperations)
  {
    Objects.requireNonNull(owner);

    _showMargins = showMargins;
    _showCashOperations = showCashOperations;
  }

  public boolean getShowMargins()
  {
    return _showMargins;
  }

  public boolean accepts(AccountField accountField)
  {
    if (_showMargins == false)
    {
    }

    if (_showCashOperations == false &&
        (accountField == AccountField.INTRADAY_COMMISSIONS_APPLIED ||
          accountField == AccountField.INTRADAY_FEES_APPLIED ||
          accountField == AccountField.NET_CASH_OPERATIONS))
    return false;

    return true;
  }

  private boolean _showMargins;
  private boolean _showCashOperations;
};
