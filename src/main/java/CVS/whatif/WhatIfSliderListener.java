package CVS.whatif;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands the slider's own changes ("Slider") and its step buttons' commands to the slider.
 */
class WhatIfSliderListener implements ChangeListener, StringActionListener {

    final WhatIfSlider slider;

    WhatIfSliderListener(WhatIfSlider slider) {
        Objects.requireNonNull(slider);
        this.slider = slider;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        slider.handleAction("Slider");
    }

    @Override
    public void actionPerformed(String command) {
        slider.handleAction(command);
    }
}
