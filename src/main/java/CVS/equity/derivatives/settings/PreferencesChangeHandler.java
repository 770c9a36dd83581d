/*
 * Forwards every check event to its PreferencesPanel2 owner, which recomputes control enablement
 * whatever the event id or checked state.
 */
package CVS.equity.derivatives.settings;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class PreferencesChangeHandler implements CheckListener
{
    final PreferencesPanel2 owner;

    PreferencesChangeHandler(PreferencesPanel2 panel)
    {
        Objects.requireNonNull(panel);
        owner = panel;
    }

    @Override

    public void checkPerformed(String eventId, boolean checked)
    {
        owner.updateEnabledState();
    }
}
