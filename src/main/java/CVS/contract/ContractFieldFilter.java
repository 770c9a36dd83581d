/*
 * A set of contract options that can also test itself against a ProductFilter.
 */
package CVS.contract;

public interface ContractFieldFilter extends ContractOptions {

	boolean matches(ProductFilter filter);
}
