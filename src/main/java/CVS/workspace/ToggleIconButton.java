package CVS.workspace;

class ToggleIconButton extends FrameButton {

    /**
     * Construct maximize frame button.
     */
    public ToggleIconButton() {
        super(new MaximizeIcon());
    }

    /**
     * Sets maximized state of this button and updates its tooltip.
     *
     * @param maximized maximized state passed to the icon model
     */
    public void setMaximized(boolean maximized) {
        // The cast assumes the model is still the MaximizeIcon from the constructor. The tooltip
        // is refreshed only after the new state is set.
        MaximizeIcon model = (MaximizeIcon) getModel();
        model.setMaximized(maximized);
        setToolTipText(model.getTooltip());
        repaint();
    }
}
