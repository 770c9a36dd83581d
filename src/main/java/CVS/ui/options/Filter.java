/*
 * Predicate deciding whether an option column is accepted.
 */
package CVS.ui.options;

public interface Filter {

    boolean accept(OptionColumn src);
} // interface Filter
