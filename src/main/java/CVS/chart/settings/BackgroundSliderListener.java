/*
 * Writes a slider's transparency into a named model property each time the slider fires an action.
 * The property is looked up by key on every call, the update is skipped when the property is
 * absent, and the string argument is ignored.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

final class BackgroundSliderListener implements StringActionListener {
    private final PropertyContainer settings;
    private final String key;
    private final TransparencySlider slider;

    BackgroundSliderListener(PropertyContainer settings, String key, TransparencySlider slider) {
        this.settings = settings;
        this.key = key;
        this.slider = slider;
    }

    @Override
    public void actionPerformed(String existing) {
        Property transparencyProperty = settings.getProperty(key);
        if (transparencyProperty != null) {
            transparencyProperty.setValue(slider.getTransparency());
        }
    }
}
