/*
 * Title-bar button drawn by a TitlebarIcon model; setTitlebarVisible updates that model and its
 * tooltip, then repaints.
 */
package CVS.workspace;

class FrameTitlebarToggle extends FrameButton {

	public FrameTitlebarToggle() {
		super(new TitlebarIcon());
	}

	public void setTitlebarVisible(final boolean enabled) {
		final TitlebarIcon titlebar = (TitlebarIcon)getModel();
		titlebar.setTitlebarVisible(enabled);
		setToolTipText(titlebar.getTooltip());
		repaint();
	}
}
