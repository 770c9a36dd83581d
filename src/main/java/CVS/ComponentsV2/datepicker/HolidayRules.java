package CVS.ComponentsV2.datepicker;

import CVS.properties.PropertyContainer;

import java.awt.Graphics;

/**
 * A button of the calendar: an arrow to the previous or next month, or a captioned button such as
 * OK and Cancel.
 */
class HolidayRules extends TextComponent {

    static final int PREVIOUS_MONTH = -1;
    static final int NEXT_MONTH = 1;

    /** PREVIOUS_MONTH or NEXT_MONTH for an arrow, 0 for a captioned button. */
    private final int direction;

    public HolidayRules(PropertyContainer theme, int direction) {
        super(theme, null, true);
        this.direction = direction;
    }

    public HolidayRules(PropertyContainer theme, String text) {
        super(theme, text, true);
        this.direction = 0;
    }

    /**
     * Arrows get a small triangle centred in the bounds, pointing left or right.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (direction == 0) return;
        g.setColor(getColor(isMouseOver() ? "mouseOverFgColor" : "fgColor"));
        int size = Math.max(3, Math.min(getWidth(), getHeight()) / 4);
        int cx = getX() + getWidth() / 2;
        int cy = getY() + getHeight() / 2;
        int tip = cx + direction * size / 2;
        int base = cx - direction * size / 2;
        g.fillPolygon(new int[] {tip, base, base}, new int[] {cy, cy - size, cy + size}, 3);
    }
}
