/*
 * Holds the pieces of one split log message and its buy/sell flags; every text starts empty, so
 * labels never receive null.
 */
package CVS.logs.view;

import java.util.Objects;

class MessageParts {
    boolean isBuy;

    boolean isSell;

    String prefix;

    String side;

    String symbol;

    String price;

    String tail;

    MessageParts(MessageRenderer parent) {
        super();
        Objects.requireNonNull(parent);
        isBuy = false;
        isSell = false;
        prefix = "";
        side = "";
        symbol = "";
        price = "";
        tail = "";
    }
}
