/*
 * Category type and name that the print panel uses to filter printing.
 */
package CVS.contract.lookup;

public interface CategorySource {

    CategoryType getCategoryType();

    String getCategoryName();

}
