package CVS.quotes;

import java.util.Objects;

/**
 * Styled text panel that carries a message string, the title of its window, which is "Message"
 * until set.
 */
public class MessageHolder extends CVS.ComponentsV2.StyledTextPanel {
    private String message = "Message";

    public MessageHolder(MessageManager owner) {
        super();

        // A null owner fails here with NullPointerException.
        Objects.requireNonNull(owner);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
