/*
 * Lists the events that can have a sound assigned. Each keeps its label as the key for message
 * lookup, and an identifier with spaces replaced by underscores that the sound settings use as an
 * XML element name.
 */
package CVS.mapping;

import CVS.i18n.Messages;

public enum SoundEvent {
    Alarm("Alarm"),
    Error("Error"),
    Warning("Warning"),
    Confirmation("Confirmation"),
    Fill("Fill"),
    FillByOthers("Fill by others"),
    Reject("Reject"),
    OrderWasPlaced("Order was placed"),
    OrderWasPlacedByOthers("Order was placed by others"),
    OrderWasCancelled("Order was cancelled"),
    CrossableBWSOrder("Crossable BWS order"),
    Screenshot("Screenshot"),
    PartialFill("Partial Fill"),
    PartialFillByOthers("Partial Fill by others"),
    OrderWasReplaced("Order was replaced"),
    OrderWasSuspended("Order was suspended");

    private String identifier;
    private String label;

    private SoundEvent(String name) {
        this.label = name;
        // Example: "Fill by others" becomes "Fill_by_others".
        this.identifier = name.replaceAll(" ", "_");
    }

    @Override
    public String toString() {
        // The label is only a lookup key in the OrderEntry messages, so the shown text can differ
        // from it.
        return Messages.getMessage("OrderEntry", label);
    }

    public String getIdentifier() {
        return identifier;
    }
}
