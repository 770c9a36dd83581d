/*
 * Receives named values as generic objects, strings or booleans.
 */
package CVS.ComponentsV2.listener;

public interface ValueListener
{
    void putObject(String name, Object value);

    void putString(String name, String value);

    void putBoolean(String name, boolean value);
}
