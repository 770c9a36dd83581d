package CVS.blotter;

/**
 * Receives one PreferenceEvent per handle call.
 */
public interface EventHandler {
    void handle(PreferenceEvent event);
}
