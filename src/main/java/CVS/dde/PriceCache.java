/*
 * Requires a non-null server at construction and otherwise holds only a small private map.
 */
package CVS.dde;

import java.util.HashMap;
import java.util.Objects;

class PriceCache
{
    private HashMap map = new HashMap(2);

    public PriceCache(DdePriceServer server)
    {
        Objects.requireNonNull(server);
    }
}
