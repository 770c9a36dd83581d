/*
 * Pairs a tooltip provider with a point locator. The package constructor, reached through the
 * builder, reports a null argument and falls back to a text provider with null text and a
 * NullLocator. Either way, neither getter returns null.
 */
package CVS.ComponentsV2.tooltip;

import CVS.util.ErrorReporter;

import java.util.Objects;

public class TooltipSetup {

    private final TooltipProvider provider;
    private final PointLocator locator;

    TooltipSetup(TooltipProvider provider, PointLocator locator) {

        try {
            Objects.requireNonNull(provider);
            Objects.requireNonNull(locator);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "TooltipStrategy - TooltipStrategy()" + provider + locator);
            provider = new TextTooltipProvider(null);
            locator = new NullLocator();
        } finally {
            this.provider = provider;
            this.locator = locator;
        }
    }

    private TooltipSetup() {
        this.provider = new TextTooltipProvider(null);
        this.locator = new NullLocator();
    }

    public static TooltipSetup createDefault() {
        return TooltipSetup.builder()
                .withProvider(new TextTooltipProvider (null))
                .withLocator(new NullLocator())
                .build();
    }

    public static TooltipSetupBuilder builder() {
        return new TooltipSetupBuilder();
    }

    public TooltipProvider getProvider() {
        return provider;
    }

    public PointLocator getLocator() {
        return locator;
    }

}
