package CVS.ComponentsV2.font;

/**
 * An adapter for {@link FontSettings} allowing the implementing classes to ignore
 * one or more of the methods
 */
public abstract class FontSettingsAdapter implements FontSettings
{
    /**
     * Ignored, so subclasses that do not override it never store a bold flag.
     */
    @Override
    public void setBold(boolean bold)
    {

    }

    @Override
    public boolean isBold()
    {
        // Always plain unless a subclass overrides it.
        return false;
    }

}
