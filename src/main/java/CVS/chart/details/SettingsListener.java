package CVS.chart.details;

/**
 * An object using details settings.
 */
public interface SettingsListener {

    /**
     * This method is invoked when details settings are changed.
     */
    void onSettingsChanged(SettingsModel source);

}
