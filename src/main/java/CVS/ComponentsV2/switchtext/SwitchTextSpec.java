/*
 * Holds two strings and a color that SwitchTextButton reads for one side: the left string as its
 * label, the right string as its icon name, and the color that tints that icon.
 */
package CVS.ComponentsV2.switchtext;

import java.awt.Color;

public class SwitchTextSpec {

    private final String leftText;
    private final String rightText;
    private final Color color;

    public SwitchTextSpec(final String leftText, final String rightText,final Color color) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.color = color;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public Color getColor() {
        return color;
    }
}
