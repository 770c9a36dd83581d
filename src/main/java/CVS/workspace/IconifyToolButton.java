package CVS.workspace;

/**
 * Frame button showing the {@link IconifyIcon}.
 */
class IconifyToolButton extends FrameButton {

    /**
     * Each button creates its own icon model, so its selected state is not shared.
     */
    public IconifyToolButton() {
        super(new IconifyIcon());
    }
}
