/*
 * Forwards preference load events to a SeparatorPainter: a full load always refreshes its
 * settings, while a single-field load refreshes them only for the "Show Separator" field.
 */
package CVS.ladder.view2;

import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.SettingsListener;

import java.util.Objects;

class SeparatorSettingsListener implements SettingsListener
{
    final SeparatorPainter owner;

    SeparatorSettingsListener(final SeparatorPainter painter)
    {
        super();
        Objects.requireNonNull(painter);
        this.owner = painter;
    }

    @Override
    public void onLoad(final MarketDepthPreferences model)
    {
        owner.updateSettings();
    }

    @Override
    public void onLoadField(final MarketDepthPreferences model, final String field)
    {
        // Putting the constant first means equals returns false for a null field name.
        if("Show Separator".equals(field))
        {
            owner.updateSettings();
        }
    }
}
