package CVS.charts.primitives;

import CVS.quotes.ServiceLocator;

/**
 * Reads the saved drawing settings file and applies it to the owner's templates.
 */
class SettingsLoader implements Runnable {
    final DrawingPrimitives owner;
    final boolean autoLoad;

    SettingsLoader(DrawingPrimitives owner, boolean autoLoad) {
        this.owner = owner;
        this.autoLoad = autoLoad;
    }

    @Override
    public void run() {
        owner.loadFromNode(ServiceLocator.getInstance().loadXml("chart_glyphs.xml", autoLoad));
    }
}
