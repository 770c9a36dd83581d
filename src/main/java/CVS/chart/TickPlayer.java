/*
 * Runs tick-by-tick replay of a chart and keeps the host's "Play Tick By Tick" entry in step.
 * setSource allows playback only for certain chart descriptor codes or for a source with a pf
 * descriptor, and it switches the host override only when that permission changes.
 * setPlaying(true) asks the user for tick data in a DataSourcePanel, then starts a PlayerLauncher
 * driven by the shared clock and playback control. setPlaying(false) marks the running launcher
 * finished, and the entry's label switches between Play and Stop.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Component;

class TickPlayer extends LifecycleObject {

    private Component component;

    private ChartPanelModel host;

    private boolean playing;
    private boolean enabled;

    private AbstractChart source;

    private final PlaybackPanel control;
    private DataSource3 tickData;
    private PlayerLauncher ticker;
    private final TickByTickPlayer clock;

    public TickPlayer(Component component, ChartPanelModel host) {
        this.component = component;
        this.host = host;
        clock = new TickByTickPlayer();
        control = new PlaybackPanel(host, clock);
        // The command stays disabled until setSource finds a source that supports playback.
        host.setOverride("Play Tick By Tick", false);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        control.release();
        clock.release();
        component = null;
        host = null;
        super.release();
    }

    public BaseChartBox getControl() {
        return control;
    }

    public void setPlaying(boolean playing) {
        // A request to play while disabled becomes a stop request.
        if (playing && !enabled)
            playing = false;

        // Repeating the current state does nothing, so the data dialog is not opened twice.
        if (this.playing == playing)
            return;

        this.playing = playing;

        ChartPanelModel host = this.host;
        // After release the host is null, so the state flag changes but nothing is shown or
        // started.
        if (host == null)
            return;

        // The entry switches to Stop before the dialog opens and goes back to Play below if
        // nothing is chosen.
        host.addEntry("Play Tick By Tick", playing ? "Stop" : "Play", playing ? "Stop large"
                : "Play large");

        if (playing) {
            DataSourcePanel dsp = new DataSourcePanel(tickData);
            dsp.showPopupOnTop(component, true);

            if (dsp.isConfirmed()) {
                tickData = dsp.getSelection();
            } else {
                tickData = null;
            }

            dsp.destroy();

            // Without tick data or a source, the entry and the flag are reset directly and no
            // launcher is made.
            if (tickData == null || source == null) {
                host.addEntry("Play Tick By Tick", "Play", "Play large");
                this.playing = false;
                return;
            }

            // The launcher is kept so that a later stop can mark it finished.
            ticker = new PlayerLauncher(this, clock, control, tickData, source);
        } else {
            if (ticker != null) {
                ticker.markFinished();
                ticker = null;
            }

        }
    }

    public boolean isPlaying() {
        return playing;
    }

    final Component getComponent() {
        return component;
    }

    public void setSource(AbstractChart source) {
        // Any running playback is stopped before the source changes.
        setPlaying(false);

        boolean enabled = false;

        if (source != null) {
            ChartDescriptor desc = source.getSymbolInfo().getChartDescriptor();
            if (desc != null) {
                String uuid = desc.getCode();
                if (uuid.equals("tick") || uuid.equals("intraday")
                        || uuid.equals("pchange")
                        || uuid.equals("prange") || uuid.equals("volume")) {
                    enabled = true;
                }
            } else {
                if (source.getSymbolInfo().getPfDescriptor() != null) {
                    enabled = true;
                }
            }
        }

        // The override becomes true only when switching from disabled to enabled, and false only
        // when switching from enabled to disabled; an unchanged state leaves the host alone.
        if (enabled || !this.enabled) {
            if (enabled && !this.enabled) {
                ChartPanelModel host = this.host;
                if (host != null)
                    host.setOverride("Play Tick By Tick", true);
            }
        } else {
            ChartPanelModel host = this.host;
            if (host != null)
                host.setOverride("Play Tick By Tick", false);
        }

        this.enabled = enabled;

        if (this.enabled) {
            // The source is kept only while playback is allowed, so setPlaying refuses to start
            // for a source that was not accepted.
            this.source = source;
        } else {
            this.source = null;
        }
    }

}
