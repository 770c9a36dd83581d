/*
 * Holds one bond's priority and country as a registry record.
 */
package CVS.y.yields;

class BondEntry
{
    public int priority;
    public String country;
}
