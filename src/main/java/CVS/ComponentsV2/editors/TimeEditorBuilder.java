/*
 * Fluent settings for TimeEditor(String, TimeEditorBuilder), which reads format, clock mode,
 * button style, alignment and the getColors DateTime as the initial time. Defaults are HH:mm:ss,
 * no clock, RIGHT alignment and a new DateTime, and each setter returns the builder so calls
 * chain.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.util.DateTime;

public class TimeEditorBuilder {

    private DateTime colors;
    private DateTime hoverColors;
    private DateTime pressedColors;
    private Alignment2 alignment;
    private TimeFormat2 format;
    private ClockPosition clockMode;
    private FullButtonStyle buttonStyle = null;

    public TimeEditorBuilder() {
        colors = new DateTime();
        hoverColors = null;
        pressedColors = null;
        // TimeEditor acts only on RIGHT, so this default right-aligns the field.
        alignment = Alignment2.RIGHT;
        format = TimeFormat2.TIME_HH_MM_SS;
        clockMode = ClockPosition.NO_CLOCK;
    }

    public DateTime getColors() {
        return colors;
    }

    public TimeEditorBuilder setColors(DateTime colors) {
        this.colors = colors;
        return this;
    }

    public TimeEditorBuilder setHoverColors(DateTime hoverColors) {
        this.hoverColors = hoverColors;
        return this;
    }

    public TimeEditorBuilder setPressedColors(DateTime pressedColors) {
        this.pressedColors = pressedColors;
        return this;
    }

    public TimeFormat2 getFormat() {
        return format;
    }

    public TimeEditorBuilder setFormat(TimeFormat2 format) {
        this.format = format;
        return this;
    }

    public ClockPosition getClockMode() {
        return clockMode;
    }

    public TimeEditorBuilder setClockMode(ClockPosition clockMode) {
        this.clockMode = clockMode;
        return this;
    }

    public Alignment2 getAlignment() {
        return alignment;
    }

    public TimeEditorBuilder setAlignment(Alignment2 align) {
        alignment = align;
        return this;
    }

    public FullButtonStyle getButtonStyle() {
        // Created once and cached, so repeated calls, and editors built from the same builder,
        // share one style instance; a null passed to setButtonStyle is replaced on the next read.
        if (buttonStyle == null) {
            buttonStyle = new EditButtonStyle();
        }
        return buttonStyle;
    }

    public TimeEditorBuilder setButtonStyle(FullButtonStyle style) {
        buttonStyle = style;
        return this;
    }
}
