/*
 * Holds no state or behaviour. DdePriceServer exposes one instance as options.
 */
package CVS.dde;

public class DdeConfig
{
}
