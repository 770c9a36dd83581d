/*
 * Kinds of order a type button can select, from plain to OUO.
 */
package CVS.r.i.order;

public enum OrderType {
    ORDER,
    OCO,
    OPO,
    OUO_ABSOLUTE,
    OUO_PROPORTIONAL
}
