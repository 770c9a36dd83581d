/*
 * Mutable key/value pair stored in a ConnectionReport; the owner is only checked for null, not
 * kept.
 */
package CVS.test;

import java.util.Objects;

class ReportEntry
{
    public String key;
    public String value;

    ReportEntry(ConnectionReport owner)
    {
        Objects.requireNonNull(owner);
    }
}
