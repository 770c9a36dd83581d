/*
 * One section id with its expansion state, kept in the OapSettings headers list.
 */
package app.chart.pad;

import java.util.Objects;

class OapHeader
{
    public String id;
    public ExpansionState status;

    OapHeader(OapSettings enclosing)
    {
        Objects.requireNonNull(enclosing);
    }
}
