/*
 * Forwards each action string unchanged to the toolbar's handleClick; the constructor rejects a
 * null toolbar, so forwarding never meets null.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.listener.StringActionListener;
import java.util.Objects;

class StyleListener implements StringActionListener {

    final SymbolToolbar style;

    StyleListener(SymbolToolbar style) {
        Objects.requireNonNull(style);
        this.style = style;
    }

    @Override
    public void actionPerformed(String input) {
        style.handleClick(input);
    }

}
