package CVS.account.risk.monitor;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Shared listener of the risk monitor properties dialog's radios, checks, shading column combo and
 * deviations editor. Each change is written into the settings being edited.
 */
class ChainSource implements StringActionListener, ItemListener, CheckListener, StartStopListener {
    final RiskMonitorPropertiesDialog owner;

    ChainSource(final RiskMonitorPropertiesDialog dialog) {
        super();
        owner = Objects.requireNonNull(dialog);
    }

    /** A radio was selected; its key names it. */
    @Override
    public void actionPerformed(String key) {
        if (key.equals("Use Default Color")) {
            // Flag 1 is the default-color shading, flag 2 the column-based one.
            owner.settings.setFlag(1L, true);
            owner.settings.setFlag(2L, false);
            owner.setControlsEnabled(false);
        } else if (key.equals("Use Color Based On Column Values")) {
            owner.settings.setFlag(1L, false);
            owner.settings.setFlag(2L, true);
            owner.setControlsEnabled(true);
        } else if (key.equals("Show Acc")) {
            owner.settings.getShowAccountSetting().setValue(Boolean.TRUE);
        } else if (key.equals("Show Account Name")) {
            owner.settings.getShowAccountSetting().setValue(Boolean.FALSE);
        }
    }

    /** The shading column combo, which holds column headers. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED || e.getItem() == null)
            return;
        String columnId = owner.table.getIdentifierByHeader(e.getItem().toString());
        if (columnId == null)
            return;
        owner.settings.setSelectedColumnId(columnId);
        owner.updateCurrencyLabels(columnId);
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        if (name.equals("Enable Totals")) {
            owner.settings.getFilterSettings().setEnabled(checked);
        } else if (name.equals("Enable Deviations")) {
            owner.settings.getFormatSettings().setEnabled(checked);
            if (owner.deviationsSpinner != null)
                owner.deviationsSpinner.setEnabled(checked);
        } else if (name.equals("Display Accounts Without Orders")) {
            owner.settings.getGroupSettings().setShowEmptyAccounts(checked);
        } else if (name.equals("Enable Groups")) {
            owner.settings.setFlag(4L, checked);
        }
    }

    /** Enter in the deviations editor keeps its count. */
    @Override
    public void onStart() {
        owner.settings.getFormatSettings().setDeviationCount(owner.deviationsSpinner.getValue());
    }

    /** Escape puts the stored count back. */
    @Override
    public void onStop() {
        owner.deviationsSpinner.setValue(owner.settings.getFormatSettings().getDeviationCount());
    }
}
