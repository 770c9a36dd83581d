/*
 * Holds an action name, a key code and modifier flags; KeyboardManager builds a KeyStroke from the
 * code and modifiers and binds it under the name.
 */
package CVS.ComponentsV2.display;

public class KeyActionDescriptor
{
    private String name;
    private int keyCode;
    private int modifiers;

    public KeyActionDescriptor(String name, int keyCode, int modifiers)
    {
        this.name = name;
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    public KeyActionDescriptor(String name, int keyCode)
    {
        // No modifier flags, so the stroke is the bare key.
        this(name, keyCode, 0);
    }

    public String getName()
    {
        return name;
    }

    public int getKeyCode()
    {
        return keyCode;
    }

    public int getModifiers()
    {
        return modifiers;
    }

}
