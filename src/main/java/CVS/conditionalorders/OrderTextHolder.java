/*
 * Mutable holder for a text value; the constructor only requires a non-null order, and the text
 * starts as null.
 */
package CVS.conditionalorders;

import java.util.Objects;

public class OrderTextHolder {

    private String text;

    public OrderTextHolder(ConditionalOrder order) {
        Objects.requireNonNull(order);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
