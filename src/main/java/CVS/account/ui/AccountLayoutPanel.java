package CVS.account.ui;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.fix.orderentry.CellGrid;
import CVS.fix.orderentry.MarginRequestHelper;
import CVS.theme.ThemeRules;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;

/**
* This class is responsible to create the table cells data for the Account module depending on the selected feed source
*/
public class AccountLayoutPanel extends LifecycleObject
{
  /**
   * Field initializers run before this body, so _layoutFilter is already built by createFilter()
   * when it is passed to the builders. Any feed source other than QOR or CQG gets the PTS layout.
   */
  public AccountLayoutPanel(FeedSource accountFeedSource, ObjectListView visibleDetails)
  {
    if (accountFeedSource == FeedSource.QOR)
      _layout = buildQorLayout(visibleDetails, _layoutFilter);
    else if (accountFeedSource == FeedSource.CQG)
      _layout = buildCqgLayout(visibleDetails, _layoutFilter);
    else
      _layout = buildPtsLayout(visibleDetails, _layoutFilter);
  }

  /**
  * {@inheritDoc}
  */
  @Override
  public void release()
  {
    // A second release() is a no-op, so the grid is never released twice.
    if (isReleased2())
      return;

    // The grid is released before the base class finishes its own release.
    _layout.release();
    super.release();
  }

  /**
  * Get the layout data
  * @return the layout data
  */
  public CellGrid getLayout()
  {
    return _layout;
  }

  /**
   * Extended access picks between the extended and compact templates, otherwise between legacy and
   * standard. The margin gate then picks the first template of each pair.
   */
  private CellGrid chooseLayoutTemplate()
  {
    boolean canAccessExtfields = ThemeRules.hasExtendedAccess();
    boolean canAccessMargins = FeatureGate.isNotBuildCode50();

    if (canAccessExtfields)
    {
      if (canAccessMargins)
        return MarginRequestHelper.extendedFieldPairs;
      else
        return MarginRequestHelper.compactFieldPairs;
    }
    else
    {
      if (canAccessMargins)
        return MarginRequestHelper.legacyFieldPairs;
      else
        return MarginRequestHelper.standardFieldPairs;
    }
  }

  /**
   * The template comes from the feature gates, not from visibleDetails. Only its first two columns
   * are read, and each is filtered on its own. Unlike the CQG and PTS layouts, the result is not
   * mirrored.
   */
  private CellGrid buildQorLayout(ObjectListView visibleDetails, LayoutFilter filter)
  {
    CellGrid layoutTemplate = chooseLayoutTemplate();

    // No filter means every field is shown, so the template is used as it stands.
    if (filter == null)
      return new CellGrid(layoutTemplate);

    AccountField[][] converted = null;
    try
    {
      ObjectList leftColumn = new ObjectList(layoutTemplate.getRowCount());
      // This guard keeps getCell from being called on a template with no columns. The same check
      // is repeated for the second column.
      if (layoutTemplate.getColumnCount() > 0)
      {
        for (int i = 0; i < layoutTemplate.getRowCount(); ++i)
        {
          AccountField accountField = layoutTemplate.getCell(i, 0);
          if (filter.accepts(accountField))
            leftColumn.add(accountField);
        }
      }

      ObjectList rightColumn = new ObjectList(layoutTemplate.getRowCount());
      if (layoutTemplate.getColumnCount() > 1)
      {
        for (int i = 0; i < layoutTemplate.getRowCount(); ++i)
        {
          AccountField accountField = layoutTemplate.getCell(i, 1);
          if (filter.accepts(accountField))
            rightColumn.add(accountField);
        }
      }

      // Balancing first leaves the column sizes at most one apart, so the zipped grid has no long
      // run of half-empty rows.
      equilibrateColumns(leftColumn, rightColumn);
      converted = zipColumns(leftColumn.getView(), rightColumn.getView());

      // The lists can be released here because zipColumns has already copied their references into
      // the array.
      leftColumn.release();
      rightColumn.release();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI = build layout for QOR");
    }

    // On failure callers still get a grid with zero rows and two columns.
    if (converted == null)
      converted = new AccountField[0][2];

    return new CellGrid(converted);
  }

  // fields are paired row by row; when margins are shown the fifth row holds a single field
  private CellGrid buildCqgLayout(ObjectListView visibleDetails, LayoutFilter filter)
  {
    AccountField[][] converted = null;
    try
    {
      // A missing filter means margins are shown.
      boolean showMargins = filter == null || filter.getShowMargins();

      // Rows = ceil(size / 2); 9 fields give 5 rows and 10 fields give 5 rows.
      int rows = (visibleDetails.size() + (visibleDetails.size() % 2)) >> 1;
      if (showMargins == false)
      {
        converted = new AccountField[rows][2];

        for (int i = 0; i < rows; ++i)
        {
          converted[i][0] = (AccountField)visibleDetails.get(i << 1);
          converted[i][1] = (AccountField)visibleDetails.get((i << 1) + 1);
        }
      }
      else
      {
        // This branch needs at least nine visible fields. With fewer, rows is below five and the
        // write to the fifth row throws. The error is reported, and the array allocated here is
        // kept with whatever rows were filled, instead of the empty fallback. From nine on, the
        // fifth row holds a single field, so rows counts one cell more than there are fields.
        if (visibleDetails.size() > 8)
          rows = (visibleDetails.size() + 2) >> 1;
        converted = new AccountField[rows][2];

        // 8 fields go here
        for (int i = 0; i < 4; ++i)
        {
          converted[i][0] = (AccountField)visibleDetails.get(i << 1);
          converted[i][1] = (AccountField)visibleDetails.get((i << 1) + 1);
        }

        // a single field on the fifth row
        converted[4][0] = (AccountField)visibleDetails.get(8);
        converted[4][1] = null;

        // the remaining fields
        for (int i = 5; i < rows; ++i)
        {
          // After the single field at index 8, row i takes fields 2i-1 and 2i. For example, with
          // 11 fields, row 5 holds fields 9 and 10.
          converted[i][0] = (AccountField)visibleDetails.get((i << 1) - 1);
          converted[i][1] = (AccountField)visibleDetails.get(i << 1);
        }

      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI = build layout for CQG");
    }

    if (converted == null)
      converted = new AccountField[0][2];

    // Swaps the cells of each row, so the first field of each pair ends up in the right cell.
    mirrorColumns(converted);

    return new CellGrid(converted);
  }

  // fields alternate between the left and the right column
  private CellGrid buildPtsLayout(ObjectListView visibleDetails, LayoutFilter filter)
  {
    AccountField[][] converted = null;
    try
    {
      // Fields are assigned by their original index, so a dropped field leaves its column short.
      // For example, with 6 fields, if the filter drops 1 and 3, left is [0,2,4] and right is [5].
      // Balancing then moves 4, giving [0,2] and [5,4].
      if (filter != null)
      {
        // Used only as the initial capacity of the two lists.
        int columnSize = (visibleDetails.size() + (visibleDetails.size() % 2)) >> 1;
        ObjectList leftColumn = new ObjectList(columnSize);
        ObjectList rightColumn = new ObjectList(columnSize);

        for (int i = 0; i < visibleDetails.size(); ++i)
        {
          AccountField accountField = (AccountField) visibleDetails.get(i);
          if (filter.accepts(accountField) == false)
            continue;

          if (i % 2 == 0)
            leftColumn.add(accountField);
          else
            rightColumn.add(accountField);
        }

        equilibrateColumns(leftColumn, rightColumn);
        converted = zipColumns(leftColumn.getView(), rightColumn.getView());

        leftColumn.release();
        rightColumn.release();
      }
      else
      {
        // distribute accordingly
        int rows = (visibleDetails.size() + (visibleDetails.size() % 2)) >> 1;
        converted = new AccountField[rows][2];

        for (int i = 0; i < rows; ++i)
        {
          converted[i][0] = (AccountField)visibleDetails.get(i << 1);
          converted[i][1] = (AccountField)visibleDetails.get((i << 1) + 1);
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI = build layout for PTS");
    }

    if (converted == null)
      converted = new AccountField[0][2];

    mirrorColumns(converted);

    return new CellGrid(converted);
  }

  /*
  * Move entries from the longer column to the shorter one so that their sizes are balanced
  */
  private void equilibrateColumns(ObjectList leftColumn, ObjectList rightColumn)
  {
    try
    {
      if (leftColumn.size() - rightColumn.size() > 1)
      {
        int toMove = (leftColumn.size() - rightColumn.size()) >> 1;
        // The tail is copied before removeRange drops it, because the copy indexes read those
        // entries.
        for (int i = 0; i < toMove; ++i)
          rightColumn.add((AccountField) leftColumn.get(leftColumn.size() - toMove + i));
        leftColumn.removeRange(leftColumn.size() - toMove, toMove);
      }
      else if (rightColumn.size() - leftColumn.size() > 1)
      {
        int toMove = (rightColumn.size() - leftColumn.size()) >> 1;
        for (int i = 0; i < toMove; ++i)
          leftColumn.add((AccountField) rightColumn.get(rightColumn.size() - toMove + i));
        rightColumn.removeRange(rightColumn.size() - toMove, toMove);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI - equilibrate columns in layout");
    }
  }

  /**
   * The row count is the longer column's size. Returns null if allocation fails; callers replace
   * null with an empty grid.
   */
  private AccountField[][] zipColumns(ObjectListView leftColumn, ObjectListView rightColumn)
  {
    AccountField[][] converted = null;

    try
    {
      int rows = Math.max(leftColumn.size(), rightColumn.size());
      converted = new AccountField[rows][2];

      for (int i = 0; i < rows; ++i)
      {
        converted[i][0] = (AccountField)leftColumn.get(i);
        converted[i][1] = (AccountField)rightColumn.get(i);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI - set the columns in layout");
    }

    return converted;
  }

  /**
   * Returns null when both margins and cash operations are shown. Every builder treats a null
   * filter as "show all".
   */
  private LayoutFilter createFilter()
  {
    boolean showMargins = FeatureGate.isNotBuildCode50();
    boolean showCashOperations = FeatureGate.isNotBuildCode51Too();
    if (showMargins == true && showCashOperations == true)
      return null;

    return new LayoutFilter(this, showMargins, showCashOperations);
  }

  // swap the left and right cells of every row
  private void mirrorColumns(AccountField[][] converted)
  {
    try
    {
      // A null row throws here; the exception is reported and the rows after it stay unmirrored.
      for (int i = 0; i < converted.length; ++i)
        reverseColumns(converted[i]);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI - mirror the columns in layout");
    }
  }

  /**
   * Reverses the row in place; the middle cell of an odd-length row stays put.
   */
  private void reverseColumns(AccountField[] row)
  {
    int toIter = row.length >> 1;
    for (int i = 0; i < toIter; ++i)
    {
      AccountField temp = row[i];
      row[i] = row[row.length - i - 1];
      row[row.length - i - 1] = temp;
    }
  }

  /**
  * Identify the first visible row from an account layout grid.
  * Only QOR layouts are searched; rows holding margin details are skipped.
  *
  * @param accountFeed the feed source of the Account module
  * @param layout the layout grid
  * @return the index of the row before the first row without margin details, or -1
  */
  public int findFirstVisibleRow(FeedSource accountFeed, CellGrid layout)
  {
    // Also -1 when the first row already has no margin fields, because rowIx 0 yields -1. Callers
    // cannot tell that case apart from a non-QOR feed or no match.
    int firstRowIxScroll = -1;

    if (accountFeed == FeedSource.QOR)
    {

      // search from the top for the first row without margin details
      for (int rowIx = 0; rowIx < layout.getRowCount(); ++rowIx)
      {
        // Reads two columns, so the grid must have at least two.
        AccountField cellOneValue = layout.getCell(rowIx, 0);
        AccountField cellTwoValue = layout.getCell(rowIx, 1);

        // check if neither cell holds a margin detail
        if ((!isMarginDetail(cellOneValue) && !isMarginDetail(cellTwoValue)))
        {
          // when found, return its index -1
          firstRowIxScroll = rowIx - 1;
          break;
        }

      }
    }

    return firstRowIxScroll;
  }

  /**
   * A null cell is not a margin detail.
   */
  private boolean isMarginDetail(AccountField gridValue)
  {
    return( gridValue == AccountField.CURRENT_INITIAL_MARGIN ||
        gridValue == AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS ||
            gridValue == AccountField.CURRENT_MAINTENANCE_MARGIN ||
                gridValue == AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS ||
                    gridValue == AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE ||
                        gridValue == AccountField.POTENTIAL_EQUITY_PURCHASE);
  }

  private CellGrid _layout;
  /**
   * Initialized before the constructor body runs, which the constructor depends on.
   */
  private LayoutFilter _layoutFilter = createFilter();
};
