/*
 * Text item holding an integer and showing it as its text; zero or negative values are stored but
 * shown blank, so setValue(0) clears the text while getValue returns 0.
 */
package CVS.ComponentsV2.datepicker;

import CVS.properties.PropertyContainer;

class NumberLabel extends TextComponent {

    private int value;

    public NumberLabel(PropertyContainer theme, int num) {
        super(theme);
        setValue(num);
    }

    public void setValue(int num) {
        value = num;
        if (num > 0) {
            setText(String.valueOf(num));
        } else {
            setText(null);
        }
    }

    public int getValue() {
        return value;
    }
}
