/*
 * Shows either the daily or the intraday filter pane according to the chart mode. It reads the
 * visible pane into a new TimeBasedFilterDescriptor and applies a stored descriptor back to one
 * pane. The SettingsSource given to the constructor goes only to the intraday pane. updateHours
 * forwards session hours to the intraday pane on the Swing event thread.
 */
package CVS.chart;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.util.SwingUtils;

class TimeBasedFilterPane extends ComponentPanel {

	private DailyFilterPane dailyPane;
	private IntradayFilterPane intradayPane;
	
	private ChartInterval mode;
		
	public TimeBasedFilterPane(SettingsSource source) {
		super();
		intradayPane = new IntradayFilterPane(this,source);
		dailyPane = new DailyFilterPane(this);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		setHeight2(120);
	}
	
    @Override
    public void dispose() {
        // The child panes and the panel itself are disposed only when canClose() returns false;
        // otherwise the method returns at once.
        if(canClose())return;
        
        intradayPane.dispose();
        dailyPane.dispose();
        
        super.dispose();
    }
	
	/**
	 * Any mode other than DAILY or INTRADAY, including the initial null, leaves the panel empty.
	 */
	private void rebuildContent(){
		removeAll();
		
		if (mode == ChartInterval.DAILY){
			add(dailyPane, BorderLayout.CENTER);
		}else if (mode == ChartInterval.INTRADAY){
			add(intradayPane, BorderLayout.CENTER);
		}
		repaint();
	}
	
	/**
	 * Setting the current mode again does nothing, so the content is rebuilt only on a change.
	 */
	public void setMode(ChartInterval chartMode) {
		if (mode == chartMode)
			return;
		this.mode = chartMode;
		rebuildContent();
	}
	
	/**
	 * Only the filter for the current mode is filled in. Any other mode, including null before
	 * setMode, gives null.
	 */
	public TimeBasedFilterDescriptor getFilterDescriptor() {
		if (mode == ChartInterval.DAILY){
			final TimeBasedFilterDescriptor desc = new TimeBasedFilterDescriptor();			
			dailyPane.readInto(desc.getDailyFilter());
			return desc;
		}else if (mode == ChartInterval.INTRADAY){
			final TimeBasedFilterDescriptor desc = new TimeBasedFilterDescriptor();
			intradayPane.readInto(desc.getIntradayFilter());
			return desc;
		}
		return null;
	}

	/**
	 * Hands the session's open and close times to the intraday pane, on the Swing thread.
	 */
	void updateHours(long openTime, long closeTime) {
		// Off the event thread the call is queued as a SurfaceUpdateTask and returns at once.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new SurfaceUpdateTask(this, openTime, closeTime));
			return;
		}
		if (intradayPane != null)
			intradayPane.setSessionHours(openTime, closeTime);
	}
	
	/**
	 * A null descriptor is ignored. An enabled daily filter wins; otherwise the intraday filter is
	 * applied only if configured, so at most one pane changes.
	 */
	public void applyDescriptor(final TimeBasedFilterDescriptor desc) {
		if(desc == null)
			return;
		if (desc.getDailyFilter().isEnabled()){
			dailyPane.applyFilter(desc.getDailyFilter());
		}else if (desc.getIntradayFilter().isConfigured()){
			intradayPane.applyFilter(desc.getIntradayFilter());
		}
	}
    
    /**
     * Width is the widest item text in the plain default font plus 35 pixels, and height is the
     * font height plus 6. A widest item of 80 pixels gives width 115, and an empty combo gets
     * width 35.
     */
    void fitComboWidth(TextComboBox combBox) {
        final FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int dimension = 0;
        for (int i = 0; i < combBox.getItemCount(); i++) {
            final int currentDimension = fm.stringWidth(combBox.getItemAt(i).toString());
            if (dimension < currentDimension) {
                dimension = currentDimension;
            }
        }
        combBox.applySize(dimension + 35, fm.getHeight() + 6);
    }
}
