package CVS.orders.table.actions;

import CVS.util.TextUtils;
import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.ExpressionTree;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.OperatorEvaluator;

/** 
 * Evaluator for the filter of rows:
 *  - for Market Making each row is a strategy and
 * the only one filter is by contract.
 * 
 *
 */
class FilterEvaluator implements OperatorEvaluator {

  /** Instance of the evaluator. */
  private static FilterEvaluator instance;

  /** Create new evaluator. */
  private FilterEvaluator() {}

  /**
   * Obtain the single instance of the evaluator.
   * 
   * @return {@link FilterEvaluator}
   */
  public static FilterEvaluator getInstance() {
    // Created on first use and shared by every ProductFilter.
    if (instance == null) {
      instance = new FilterEvaluator();
    }
    return instance;
  }

  /**
   * Apply boolean expression to compare two columns.
   * 
   * @param op - operator, such as equals.
   * @param left - evaluation info for first column.
   * @param right - evaluation info for second column.
   * @return result of the comparison, or false when either side is not a product filter.
   */
  @Override
  public boolean apply(Operator op, EvaluatorProvider left, EvaluatorProvider right) {
    if (left instanceof ProductFilter && right instanceof ProductFilter) {
      String name2 = ((ProductFilter) right).getProductName();
      return apply(op, left, name2);
    }
    return false;
  }

  /**
   * Apply boolean expression to compare column value with a number.
   * 
   * @param op - operator, such as equals.
   * @param left - evaluation info for column.
   * @param value - number value.
   * @return always false.
   */
  @Override
  public boolean apply(Operator op, EvaluatorProvider left, Number value) {
    return false;
  }

  /**
   * Apply boolean expression to compare column value with a text.
   * 
   * @param op - operator, such as equals.
   * @param left - evaluation info for column.
   * @param text - text value.
   * @return true when value in column is equal to the text.
   */
  @Override
  public boolean apply(Operator op, EvaluatorProvider left, String text) {
    if (left instanceof ProductFilter leftFilter) {
      // Category and exchange keys are checked before the name, so such texts are never compared
      // as product names.
      if (ExpressionTree.isCategoryKey(text)) {
        // filtering by category
        return ExpressionTree.matchesCategory(op, leftFilter.getContract(), text);

      } else if (ExpressionTree.isExchangeKey(text)) {
        // filtering by exchange
        return ExpressionTree.matchesExchange(op, leftFilter.getContract(), text);
      }
      // regular filter, by contract
      String name1 = ((ProductFilter) left).getProductName();
      // Plain name match; a filter with no product name never matches.
      return compare(op, name1, text);
    }
    return false;
  }

  /**
   * Simple compare with operator.
   * 
   * @param op - operator to use.
   * @param name1 - first value.
   * @param name2 - second value.
   * @return boolean - result of comparison.
   */
  private boolean compare(Operator op, String name1, String name2) {
    // Empty or null on either side yields false for every operator, including NOT_EQUALS.
    if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {

      // ignore the case
      name1 = name1.toLowerCase();
      name2 = name2.toLowerCase();

      // After lower-casing, the comparison is lexicographic by char, e.g. "abc" is LESS than
      // "abd". An operator not listed here yields false.
      if (op == Operator.GREATER) {
        return (name1.compareTo(name2) > 0);
      } else if (op == Operator.LESS) {
        return (name1.compareTo(name2) < 0);
      } else if (op == Operator.EQUALS) {
        return name1.equals(name2);
      } else if (op == Operator.GREATER_EQUAL) {
        return (name1.compareTo(name2) >= 0);
      } else if (op == Operator.LESS_EQUAL) {
        return (name1.compareTo(name2) <= 0);
      } else if (op == Operator.NOT_EQUALS) {
        return !name1.equals(name2);
      } else if (op == Operator.CONTAINS) {
        // CONTAINS and STARTS_WITH test whether the product name contains or starts with the
        // filter text.
        return name1.contains(name2);
      } else if (op == Operator.STARTS_WITH) {
        return name1.startsWith(name2);
      }
    }
    return false;
  }
}
