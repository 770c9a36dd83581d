/*
 * Minutes and seconds delay units; toString returns each one's message looked up under the General
 * group.
 */
package CVS.order.entry4;

/**
 * Возможные разрешения интервала между исполняемыми
 * операциями.
 */
public enum DelayUnit
{
    MINUTES("minutes"),
    SECONDS("seconds");

    private String key;

    private DelayUnit(String key)
    {
        this.key = key;
    }

    @Override
    public String toString()
    {
        return CVS.i18n.Messages.getMessage("General", key);
    }
}
