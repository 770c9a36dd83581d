package CVS.orders.table.actions;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.order.columns.OrderFieldFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.OperatorEvaluator;

/**
 * Filter by contract/product.
 *
 */
public class ProductFilter implements EvaluatorProvider {

  /** Text representation of the filter. */
  private final String productName;
  /** Contract that is target for filtering. */
  private final Contract contract;

  /**
   * Create filter with the contract.
   *
   * @param contract {@link Contract} or null (any/all products).
   */
  public ProductFilter(Contract contract) {
    super();
    this.contract = contract;
    // The name is computed once. A null contract or a failure leaves it null, and compare() then
    // never matches it.
    productName = describeProduct(contract);
  }

  /**
   * Create the product description for the contract (MM)
   *
   * @param contract {@link Contract} - may be null.
   * @return String - product description or null (any product)
   */
  private String describeProduct(Contract contract) {
    String product = null;
    try {
      if (contract != null) {
        Security instrument = contract.getInstrument();
        ContractFactory factory = ContractFactory.getInstance();
        // For TAS contracts the underlying's instrument names the product, when an underlying
        // exists.
        if (factory.isTasContract(contract)) {
          Contract underlying = factory.getUnderlying(contract);
          if (underlying != null) {
            instrument = underlying.getInstrument();
          }
        }
        if (factory.isStrategy(contract)) {
          // Each distinct leg instrument appears once, in leg order. For example, two legs on the
          // same instrument give a single name.
          ObjectList instruments = new ObjectList(1);
          ObjectListView legs = factory.asStrategy(contract).getLegs();
          for (int i = 0; i < legs.size(); ++i) {
            Contract leg = (Contract) legs.get(i);
            if (instruments.indexOfEqual(leg.getInstrument()) < 0) {
              instruments.add(leg.getInstrument());
            }
          }
          StringBuilder sb = StringBuilderPool.borrow();
          for (int i = 0; i < instruments.size(); ++i) {
            if (i > 0) {
              sb.append(", ");
            }
            String text = instruments.get(i).toString();
            // Text from the last '(' on is cut, so "ABC (X)" becomes "ABC " and keeps its trailing
            // space. A '(' at index 0 is kept.
            int bracket = text.lastIndexOf('(');
            if (bracket > 0) {
              text = text.substring(0, bracket);
            }
            sb.append(text);
          }
          product = sb.toString();
          StringBuilderPool.recycle(sb);
          instruments.release();

        } else {
          product = instrument.toString();
          int bracket = product.lastIndexOf('(');
          if (bracket > 0) {
            product = product.substring(0, bracket);
          }
        }
      }
    } catch (Throwable t) {
      // Errors are reported and not rethrown, so construction always completes.
      ErrorReporter.report(t, OrderFieldFormatter.class, "MM - filters - product");
    }
    return product;
  }

  /**
   * Obtain the description for the product.
   *
   * @return String - text name or null.
   */
  public String getProductName() {
    return productName;
  }

  @Override
  public OperatorEvaluator getEvaluator() {
    return FilterEvaluator.getInstance();
  }

  /**
   * Obtain the contract used as filter.
   *
   * @return {@link Contract} or null (any/all products)
   */
  public Contract getContract() {
    return contract;
  }

  @Override
  public String toString() {
    return productName;
  }
}
