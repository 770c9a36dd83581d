/*
 * Builds waiting window descriptors. It sets the message, owner and screen configuration, then
 * applies the owner mode, then the logo mode and image, in that order. When neither an owner nor a
 * screen configuration is given, the application's graphics configuration is used. The waiting
 * task and thread then show the window on that screen rather than at a component.
 */
package CVS.ComponentsV2.state;

import CVS.CVSApplication;
import CVS.LoginImageHolder;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.GraphicsConfiguration;

public class WaitingWindowDescriptorFactory {

    private WaitingWindowDescriptorFactory() {
    }

    /**
     * By default the owner is attached and the logo is disabled.
     */
    public static WaitingWindowDescriptor create(String message, Component owner, GraphicsConfiguration graphicsConfig) {
        return create(message, owner, graphicsConfig, EnableState.ENABLED, LogoMode.DISABLED);
    }

    public static WaitingWindowDescriptor create(String message, Component owner, GraphicsConfiguration graphicsConfig,
                                                 EnableState ownerMode, LogoMode logoState) {
        // If a step fails, the problem is reported and the descriptor is returned partly set up.
        WaitingWindowDescriptor descriptor = new WaitingWindowDescriptor();
        try {
            descriptor.setMessage(message);
            descriptor.setOwner(owner);
            descriptor.setGraphicsConfig(graphicsConfig);
            // The owner must be set before applyOwnerMode, because attachOwner detaches when the
            // owner is null.
            applyDefaultOwner(owner, graphicsConfig, descriptor);
            applyOwnerMode(ownerMode, descriptor);
            applyLogoMode(logoState, descriptor);
            applyLogoImage(logoState, descriptor);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, WaitingWindowDescriptorFactory.class, "CVSWaitingWindowDescriptorFactory - create descriptor");
        }
        return descriptor;
    }

    private static void applyDefaultOwner(Component owner, GraphicsConfiguration graphicsConfig, WaitingWindowDescriptor descriptor) {
        if (owner == null && graphicsConfig == null) {
            descriptor.setGraphicsConfig(CVSApplication.getInstance().getGraphicsConfiguration());
        }
    }

    private static void applyOwnerMode(EnableState ownerMode, WaitingWindowDescriptor descriptor) {
        if (ownerMode == EnableState.ENABLED)
            descriptor.attachOwner();
        else
            descriptor.detachOwner();
    }

    private static void applyLogoMode(LogoMode logoState, WaitingWindowDescriptor descriptor) {
        if (logoState == LogoMode.ENABLED)
            descriptor.enableLogo();
        else
            descriptor.disableLogo();
    }

    /**
     * In disabled mode, applyLogoMode has already cleared the image, so setLogo receives null with
     * sizes 0 and 0. setLogo turns the mode back to ENABLED, but hasLogo stays false because the
     * image is null.
     */
    private static void applyLogoImage(LogoMode logoState, WaitingWindowDescriptor descriptor) {
        if (logoState == LogoMode.ENABLED)
            descriptor.setLogo(LoginImageHolder.getInstance().getImage(), LoginImageHolder.getInstance().getWidth(), LoginImageHolder.getInstance().getHeight());
        else
            descriptor.setLogo(null, (descriptor.getLogo() == null ? 0 : descriptor.getLogo().getWidth(null)), (descriptor.getLogo() == null ? 0 : descriptor.getLogo().getHeight(null)));
    }
}
