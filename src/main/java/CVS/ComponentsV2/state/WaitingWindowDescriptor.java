/*
 * Holds the settings for one waiting window: the message, the logo image with its size and mode,
 * the owner with an attached/detached flag, and the target screen configuration. The factory fills
 * it, and WaitingWindow reads it to pick its layout, size, painting and position. release() is
 * idempotent and clears the message, owner and screen configuration.
 */
package CVS.ComponentsV2.state;

import CVS.LifecycleObject;
import CVS.LoginImageHolder;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Image;

class WaitingWindowDescriptor extends LifecycleObject {

    private String message;

    private Image logo;
    private int logoWidth;
    private int logoHeight;
    private LogoMode logoState;

    /**
     * Stays ENABLED until attachOwner or detachOwner changes it.
     */
    private EnableState ownerMode = EnableState.ENABLED;
    private Component owner;

    private GraphicsConfiguration graphicsConfig;

    /**
     * A new descriptor starts with the login image as its logo; the factory then applies the
     * requested logo mode.
     */
    protected WaitingWindowDescriptor() {
        enableLogo();
    }

    @Override
    public void release() {
        // A second call returns at once. The logo fields are kept after release.
        if (isReleased2())
            return;
        super.release();
        message = null;
        owner = null;
        graphicsConfig = null;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Always marks the logo mode as ENABLED, even for a null image; hasLogo still rejects a null
     * image or a zero size.
     */
    protected void setLogo(Image logo, int width, int height) {
        try {
            logoState = LogoMode.ENABLED;
            this.logo = logo;
            this.logoWidth = width;
            this.logoHeight = height;
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindowDescriptor - set logo image");
        }
    }

    public Image getLogo() {
        return logo;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }


    protected void enableLogo() {
        try {

            logoState = LogoMode.ENABLED;
            applyLogoDefaults(LogoMode.ENABLED);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindowDescriptor - enable logo");
        }
    }


    protected void disableLogo() {
        try {
            logoState = LogoMode.DISABLED;
            applyLogoDefaults(LogoMode.DISABLED);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindowDescriptor - disable logo");
        }
    }

    /**
     * Enabled mode copies the image and size from LoginImageHolder. Disabled mode clears the
     * image, so both sizes become 0.
     */
    private void applyLogoDefaults(LogoMode logoState) {
        try {
            if (logoState == LogoMode.ENABLED) {
                logo = LoginImageHolder.getInstance().getImage();
                logoWidth = LoginImageHolder.getInstance().getWidth();
                logoHeight = LoginImageHolder.getInstance().getHeight();
            } else {
                logo = null;
                logoWidth = (logo == null ? 0 : logo.getWidth(null));
                logoHeight = (logo == null ? 0 : logo.getHeight(null));
            }
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindowDescriptor - set default logo values");
        }
    }

    /**
     * All four conditions are required, so a missing image or a zero size turns the logo layout
     * off whatever the mode says.
     */
    protected boolean hasLogo() {
        return logoState == LogoMode.ENABLED && logo != null && logoWidth > 0 && logoHeight > 0;
    }

    /**
     * Precondition: setOwner must run first; with no owner, this call detaches instead of
     * attaching.
     */
    protected void attachOwner() {
        if (owner != null)
            ownerMode = EnableState.ENABLED;
        else
            detachOwner();
    }

    protected void detachOwner() {
        ownerMode = EnableState.DISABLED;
    }

    protected boolean isOwnerAttached() {
        return (ownerMode == EnableState.ENABLED);
    }

    public void setOwner(Component owner) {
        this.owner = owner;
    }

    protected Component getOwner() {
        return owner;
    }

    public void setGraphicsConfig(GraphicsConfiguration graphicsConfig) {
        this.graphicsConfig = graphicsConfig;
    }

    protected GraphicsConfiguration getGraphicsConfig() {
        return graphicsConfig;
    }
}
