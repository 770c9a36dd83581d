/*
 * Wraps a JSlider with one-step decrease and increase buttons, or with blank button-sized spacers
 * when alignment is requested, and reports changes to string-command listeners. A reversed range
 * is stored as an ordinary one with inverted set, and getValue and setValue mirror values so
 * callers see the range they asked for. Slider and button events are registered with a
 * WhatIfSliderListener. In handleAction the buttons only move the slider, and listeners are
 * notified only for the "Slider" command, each receiving this slider's own action command.
 */
package CVS.whatif;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JSlider;

class WhatIfSlider extends ComponentPanel {
    private WhatIfSliderListener listener;
    /**
     * Passed to every action listener; distinct from the internal "Slider", "Decrease" and
     * "Increase" commands.
     */
    private String actionCommand;

    private JSlider slider;
    private DecreaseButton decreaseButton;
    private IncreaseButton increaseButton;
    /**
     * True when the range was given reversed; a logical value v is then stored as min+max-v.
     */
    private boolean inverted;
    private ComponentPanel leftSpacer;
    private ComponentPanel rightSpacer;

    private ObjectList actionListeners;
    /**
     * Cleared by setRange while it moves the bounds, so value changes those moves cause are not
     * reported.
     */
    private boolean notificationsEnabled;

    public WhatIfSlider(String actionCommand, int minValue, int maxValue, int initialValue) {
        this(actionCommand, minValue, maxValue, initialValue, false);
    }

    public WhatIfSlider(String actionCommand, int minValue, int maxValue, int initialValue, boolean useAlignment) {
        this.actionCommand = actionCommand;

        FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Width fits twelve 'W' characters but is at least 150; height is the font height plus 6
        // but at least 20, so a 16-pixel font gives 22.
        int sliderWidth = Math.max(fm.charWidth('W') * 12, 150);
        int sliderHeight = Math.max(fm.getHeight() + 6, 20);

        // a reversed range is kept as a normal one and its values are mirrored
        if(minValue > maxValue) {
            int temp = minValue;
            minValue = maxValue;
            maxValue = temp;
            inverted = true;
        }
        // Clamped in the ordinary range before mirroring: for range 10 down to 0, initial 3 is
        // stored as 7 and getValue gives 3 back.
        initialValue = Math.max(Math.min(initialValue, maxValue), minValue);

        // Both buttons are always created and listened to, even when spacers take their places in
        // the layout.
        decreaseButton = new DecreaseButton("Decrease");
        increaseButton = new IncreaseButton("Increase");
        slider = new JSlider(minValue, maxValue, inverted ? minValue + maxValue - initialValue : initialValue);
        slider.setFocusable(false);

        actionListeners = new ObjectList(1);
        notificationsEnabled = true;

        listener = new WhatIfSliderListener(this);
        slider.addChangeListener(listener);
        decreaseButton.addListener(listener);
        increaseButton.addListener(listener);

        slider.setPreferredSize(new Dimension(sliderWidth, sliderHeight));
        decreaseButton.setButtonSize(sliderHeight, sliderHeight);
        increaseButton.setButtonSize(sliderHeight, sliderHeight);

        setLayout(new BorderLayout());
        if(useAlignment) {
            leftSpacer = new ComponentPanel();
            leftSpacer.setOpaque(false);
            // Spacers take the buttons' square size so the slider keeps the same width and
            // position it would have between buttons.
            leftSpacer.moveBy(sliderHeight, sliderHeight);
            add(leftSpacer, BorderLayout.WEST);
        } else
            add(decreaseButton, BorderLayout.WEST);
        add(slider, BorderLayout.CENTER);
        if(useAlignment) {
            rightSpacer = new ComponentPanel();
            rightSpacer.setOpaque(false);
            rightSpacer.moveBy(sliderHeight, sliderHeight);
            add(rightSpacer, BorderLayout.EAST);
        } else
            add(increaseButton, BorderLayout.EAST);

        moveBy(sliderWidth, sliderHeight);
    }

    @Override
    public void destroy() {
        if(canClose())
            return;

        // Listeners are detached from all three components before disposal, including buttons that
        // spacers kept out of the layout.
        decreaseButton.removeListener(listener);
        increaseButton.removeListener(listener);
        slider.removeChangeListener(listener);

        listener = null;
        actionListeners.release();
        decreaseButton.dispose();
        increaseButton.dispose();

        super.destroy();
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // These guards cover calls that arrive before the constructor has created the child
        // components.
        if(slider != null)
            slider.setBackground(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(slider != null)
            slider.setEnabled(enabled);
        if(decreaseButton != null)
            decreaseButton.setEnabled(enabled);
        if(increaseButton != null)
            increaseButton.setEnabled(enabled);
    }

    public void addActionListener(StringActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(StringActionListener listener) {
        // Removes by identity, so only the same listener instance is removed.
        actionListeners.removeIdentity(listener);
    }

    private void notifyActionListeners() {
        if(!notificationsEnabled)
            return;

        for(int i = 0; i < actionListeners.size(); ++i)
            ((StringActionListener)actionListeners.get(i)).actionPerformed(actionCommand);
    }

    void handleAction(String actionCommand) {
        // Commands are compared by reference, so they match the same literals, such as the names
        // the constructor gives the buttons.
        if(actionCommand == "Slider") {
            notifyActionListeners();
        } else if(actionCommand == "Decrease") {
            // JSlider clamps to its range, so a step at either end changes nothing. When inverted,
            // Decrease raises the logical value: stored 7 becomes 6, and getValue goes from 3 to
            // 4.
            slider.setValue(slider.getValue() - 1);
        } else if(actionCommand == "Increase") {
            slider.setValue(slider.getValue() + 1);
        }
    }

    /**
     * True while the user is still dragging the knob.
     */
    public boolean isValueAdjusting() {
        return slider.getValueIsAdjusting();
    }

    public int getValue() {
        int value = slider.getValue();
        if(inverted)
            value = slider.getMinimum() + slider.getMaximum() - value;
        return value;
    }

    public void setValue(int value) {
        // An unchanged value causes no slider event; in normal mode JSlider clamps out-of-range
        // values itself.
        if(value == getValue())
            return;

        if(inverted) {
            value = slider.getMinimum() + slider.getMaximum() - value;
            // Mirroring sends an out-of-range request past the opposite end, so it is clamped
            // here.
            if(value < slider.getMinimum())
              value = slider.getMinimum();
            if(value > slider.getMaximum())
              value = slider.getMaximum();
        }
        slider.setValue(value);
    }

    /**
     * Keeps the caller-visible value across a range change. For example, with normal 0..10 at 3,
     * setRange(10, 0) keeps the bounds at 0..10 but turns inversion on; getValue now reads 7, so
     * setValue(3) stores 7 and listeners are notified.
     */
    public void setRange(int minValue, int maxValue) {
        notificationsEnabled = false;
        // Read under the old orientation, before inverted is updated.
        int currentValue = getValue();

        if(minValue > maxValue) {
            int temp = minValue;
            minValue = maxValue;
            maxValue = temp;
            inverted = true;
        } else
            inverted = false;

        slider.setMinimum(minValue);
        slider.setMaximum(maxValue);

        // Notifications are back on before setValue, so a value that actually changes is reported.
        notificationsEnabled = true;
        setValue(currentValue);
    }

    @Override
    public void setFont(Font font) {
        // Applies the constructor's sizing rules to the new font's metrics, then revalidates so
        // the layout picks up the new sizes.
        FontMetrics fm = FallbackFont.getMetrics(font);
        int sliderWidth = Math.max(fm.charWidth('W') * 12, 150);
        int sliderHeight = Math.max(fm.getHeight() + 6, 20);

        if(slider != null)
            slider.setPreferredSize(new Dimension(sliderWidth, sliderHeight));
        if(decreaseButton != null)
            decreaseButton.setButtonSize(sliderHeight, sliderHeight);
        if(increaseButton != null)
            increaseButton.setButtonSize(sliderHeight, sliderHeight);
        if(leftSpacer != null)
            leftSpacer.moveBy(sliderHeight, sliderHeight);
        if(rightSpacer != null)
            rightSpacer.moveBy(sliderHeight, sliderHeight);

        moveBy(sliderWidth, sliderHeight);
        revalidate();
        repaint();
    }
}
