/*
 * Callbacks receiving MarketDepthPreferences, either as a whole or for one named field.
 */
package CVS.ladder.view;

public interface SettingsListener {
    void onLoad(MarketDepthPreferences settings);

    void onLoadField(MarketDepthPreferences settings, String field);
}
