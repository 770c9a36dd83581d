package CVS.whatif.plotter;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listens to the editors of the deviation options dialog and writes each edit into the dialog's
 * settings: a picked color as soon as it is picked, the deviation count on Enter. Escape puts the
 * stored count back into its editor.
 */
class ControlAction implements StringActionListener, StartStopListener {
    /**
     * The dialog whose settings are edited.
     */
    final DeviationOptionsPanel panel;

    ControlAction(DeviationOptionsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * An editor changed its value; the command is the key of that editor.
     *
     * @param key The key of the editor whose value changed.
     */
    @Override
    public void actionPerformed(String key) {
        panel.applyChange(key);
    }

    /** Enter in the deviation count editor stores the count. */
    @Override
    public void onStart() {
        panel.applyChange(panel.deviationCountSpinner.getEditorName());
    }

    /** Escape in the deviation count editor shows the stored count again. */
    @Override
    public void onStop() {
        panel.deviationCountSpinner.setValue(panel.getSettings().getSize(SettingKey.DEVIATIONS));
    }
}
