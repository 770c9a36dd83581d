/*
 * Offers four heartbeat choices, each pairing a message key with a period in milliseconds;
 * toString shows the localized label from the "General" bundle, and getMillis gives the period.
 */
package CVS.hub.testsettings;

import CVS.i18n.Messages;

enum HeartbeatInterval
{
    FIVE("id_five_seconds", 5000),
    TEN("id_ten_seconds", 10000),
    THIRTY("id_thirty_seconds", 30000),
    SIXTY("id_sixty_seconds", 60000);
    private String labelKey;
    private long millis;

    private HeartbeatInterval(String labelKey, long millis)
    {
        this.labelKey = labelKey;
        this.millis = millis;
    }


    @Override
    public String toString()
    {
        return Messages.getMessage("General", labelKey);
    }

    final long getMillis()
    {
        return millis;
    }
}
