/*
 * Names the steps of a filter-building flow as fixed constants.
 */
package CVS.G.f.a.orderentry;

public enum DrawerListener {
    SET_FILTER_NAME,
    CREATE_COMPONENT,
    SET_CONDITION,
    END_CONDITION,
    ADD_ADDITIONAL_CONDITION,
    QUICK_FILTER
}
