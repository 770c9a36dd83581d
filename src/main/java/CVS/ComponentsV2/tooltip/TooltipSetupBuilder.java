/*
 * Collects a provider and a locator and passes them to TooltipSetup in build. Values never set
 * stay null and trigger TooltipSetup's fallback. Each build makes a new instance from the current
 * values.
 */
package CVS.ComponentsV2.tooltip;

public final class TooltipSetupBuilder {

    private TooltipProvider provider;
    private PointLocator locator;

    TooltipSetupBuilder() {
        // package-private; obtain instances through TooltipSetup.builder()
    }

    public TooltipSetupBuilder withProvider(TooltipProvider provider) {
        this.provider = provider;
        return this;
    }

    public TooltipSetupBuilder withLocator(PointLocator locator) {
        this.locator = locator;
        return this;
    }

    public TooltipSetup build() {
        return new TooltipSetup(provider, locator);
    }
}
