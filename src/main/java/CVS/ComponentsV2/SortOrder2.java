/*
 * Sort directions; sortList treats a null order as ascending.
 */
package CVS.ComponentsV2;

enum SortOrder2 {
    ASCENDING,
    DESCENDING
}
