package CVS.chainpanel;

/**
 * The mouse over listener for the panl content.
 */
class PaneContentListener implements MouseOverObserver {

    /**
     * The container panel.
     */
    final ChainPane owner;

    /**
     * Constructs a mouse listener for the specified pane.
     * 
     * @param owner the mouse event sink.
     */
    PaneContentListener(ChainPane owner) {
        // Keep the owner.
        this.owner = owner;
    }

    /**
     * Event fired when mouse enters the desired container.
     */
    @Override
    public void onEnter() {
        // Enter events from the mouse-over monitor reach the pane's listeners through the pane.
        this.owner.fireMouseEntered();
    }

    /**
     * Event fired when mouse exits the desired container.
     */
    @Override
    public void onExit() {
        // Exit events are forwarded the same way.
        this.owner.fireMouseExited();
    }
}
