/*
 * Keeps one tab per alarm kind and routes incoming alarm notifications to the table panel that
 * shows that kind. The constructor registers the pane with the shared AlarmCache, and close
 * unregisters it, disposes each panel and marks the pane closed, so close must be the last call.
 * The alarmTypes set records which kinds already have a tab, so adding a kind a second time leaves
 * the tabs as they are. Panel lookups scan the tabs for the first component of the wanted class
 * and return null when none matches, and callers check for null before forwarding.
 */
package CVS.alarms;

import CVS.alarm.AlarmType;
import CVS.chart.alarm.AlarmTable;
import CVS.chart.alarm.ChartAlarm;
import CVS.G.condition.FilterManager;

import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class AlarmTabbedPane extends JTabbedPane implements AlarmListener {
    
    /**
     * Localized tab titles, looked up once when the class is loaded.
     */
    static final String quotesTitle = 
            CVS.i18n.Messages.getMessage( "General", "Quotes");
    
    static final String chartsTitle = 
            CVS.i18n.Messages.getMessage( "General", "Charts");
    	
	/**
	 * Set by close, after which further close calls return at once.
	 */
	private boolean closed;
	/**
	 * Alarm kinds that already own a tab; it becomes null after close.
	 */
	private HashSet alarmTypes;
	
	
	AlarmTabbedPane() {
	   super();
	   alarmTypes = new HashSet(1);
	   // From here until close, the cache calls onAlarm on this pane.
	   AlarmCache.getInstance().addListener( this);
	}
	
	public void close() {
		// This guard stops a second close from reaching alarmTypes, which the first close set to
		// null.
		if( isClosed()) return;
		AlarmCache.getInstance().removeListener( this);
		// Panels are disposed before removeAll, while getPanelAt can still reach each tab's
		// component; tabs whose component is not an AlarmTablePanel2 give null and are skipped.
		for( int i = 0; i < getTabCount(); i++) {
			AlarmTablePanel2 p = getPanelAt( i);
			if( p != null)
			    p.dispose();
		}
		removeAll();
		alarmTypes.clear();
		alarmTypes = null;
		closed = true;
	}
	
    public boolean isClosed() {
        return closed;
    }
	
	public void addAlarm( AlarmType type) {
		// The check comes before the component is built, so a duplicate kind creates no panel.
		if( alarmTypes.contains( type)) return;
		JComponent comp = createAlarmComponent( type);
		String title = alarmTitle( type);
		addAlarmTab( comp, title, type);
	}
	
	public void addAlarmTab( JComponent comp, String title, AlarmType type) {
		// This check repeats the duplicate test for callers that pass in a component they built
		// themselves.
		if( alarmTypes.contains( type)) return;
		addTab( title, comp);
		alarmTypes.add( type);
	}
	
	/**
	 * Returns null for any kind other than quotes, time or chart alarms.
	 */
	private JComponent createAlarmComponent( AlarmType type) {
		AlarmTablePanel2 res = null;
		
		// create the component for the specific alarm type
        if( type == AlarmType.QUOTES_ALARM) {
        	AlarmTableModel2 m = new AlarmTableModel2( 
        			new FilterManager());
        	res = new AlarmTablePanel( m, true,true,false);
        } else if( type == AlarmType.TIME_ALARM) {
            TimeZoneTableModel m = new TimeZoneTableModel(
            		new FilterManager());
            res = new TimeAlarmTable(  m, true, true, false);
        } else if( type == AlarmType.CHART_ALARM) {
            res = new AlarmTable( true, true, true);
        }
        return res;
	}
	
    private String alarmTitle( AlarmType type) {
        // A kind with no matching branch gets an empty title.
        String res = "";
        
        // pick the tab title for the specific alarm type
        if( type == AlarmType.QUOTES_ALARM) {
            res = quotesTitle;
        } else if( type == AlarmType.CHART_ALARM) {
            res = chartsTitle;
        } else if( type == AlarmType.TIME_ALARM) {
            // The time tab title is a literal, unlike the localized quotes and chart titles.
            res = "Time";
        } 
        return res;
    }	
    
	public void setAlarmFont( Font f) {
	    for( int i = 0; i < getTabCount(); i++) {
	        getPanelAt( i).updateFont( f);
	        super.setFont( f);
	    }
	}

    public void setAlarmsEnabled( boolean b) {
         for( int i = 0; i < getTabCount(); i++)
            getPanelAt( i).setAlarmsEnabled( b);
    }

    public void resetSelected() {
        AlarmTablePanel2 aPanel = getSelectedPanel();
        // With no tab selected, getSelectedIndex gives -1, getPanelAt maps that to null, and
        // nothing is opened.
        if( aPanel == null) return;
        aPanel.openSelected();
    }

    public void setTabsEnabled( boolean flag) {
        for( int i = 0; i < getTabCount(); i++) 
            getPanelAt( i).setAllMuted( flag);
    }

    public void setCompact( boolean flag) {
    }
    
    public int getSelectedStatus() {
        return (getSelectedPanel()).getSelectedRow();
    }
    
    public void flushSelected() {
        getSelectedPanel().onAlarmsChanged();
    }    
    
    public void updateAll() {
        // Only the quotes and time panels are refreshed; the chart panel is not touched.
        AlarmTablePanel2 p = getQuotesPanel();
        if( p != null)
            p.refreshModel();
        p = getTimePanel();
        if( p != null)
            p.refreshModel();
    }

    public void setTimeAlarmData( TimeAlarm t) {
        TimeAlarmTable at = getTimePanel();
        // With no time tab there is nothing to remove.
        if( at == null) return;
        at.removeAlarm( t);
    }
    
    public void updateQuotesAlarm( EmailNotification a) {
        AlarmTablePanel p = getQuotesPanel();
        p.removeAlarm( a);
    }
    
    public void restartSelected() {
        getSelectedPanel().onHitsChanged();
    }
    
    public void dispatchAlarm( EmailNotification a) {
        // typeOf picks the target panel. Price, trade-size and volume alarms all share the quotes
        // panel, time and chart alarms are cast to their own classes, and every insert passes
        // position 0. Any other kind, or a kind whose tab is missing, is dropped.
        AlarmType type = AlarmType.typeOf( a);
        if( type == AlarmType.TIME_ALARM) {
            TimeAlarmTable at = getTimePanel();
            if( at != null)
                at.insertAlarm( (TimeAlarm)a,0);
        } else if( type == AlarmType.PRICE_ALARM
            || type == AlarmType.TRADE_SIZE_ALARM 
            || type == AlarmType.VOLUME_ALARM) {
            AlarmTablePanel p = getQuotesPanel();
            if( p != null)
                p.insertAlarm( a, 0);
        }  else if( type == AlarmType.CHART_ALARM) {
            AlarmTable p = getChartPanel();
            if( p != null)
                p.insertAlarm( (ChartAlarm)a, 0);
        }
    }
    
    public void addTimeAlarmEvent( TimeAlarm a) {
        TimeAlarmTable p = getTimePanel();
        if( p != null)
            p.highlight( a);
    }
    
    /**
     * Returns false when there is no time tab; otherwise returns whether the time table reports a
     * as highlighted.
     */
    public boolean handleTimeAlarm( TimeAlarm a) {
        TimeAlarmTable p = getTimePanel();
        if( p != null)
            return p.isHighlighted( a);
        return false;
    }
    
    public void checkQuotesPanel( boolean b) {
        if( getQuotesPanel() == null) return;
    }
    
    public void applySettings( RowSelectionListener l) {
        // The same listener is added to the panel of every tab.
        for( int i = 0; i < this.getTabCount(); i++) {
            AlarmTablePanel2 p  = getPanelAt(i);
            p.addHitsListener( l);
        }
    }
    
    private AlarmTablePanel getQuotesPanel() {
        AlarmTablePanel res = null;
        for( int i = 0; i < this.getTabCount(); i++) {
            AlarmTablePanel2 p  = getPanelAt(i);
            // The first tab whose component is an AlarmTablePanel is returned, so tabs of other
            // panel classes are passed over.
            if( !( p instanceof AlarmTablePanel)) continue;
            res = (AlarmTablePanel)p;
            break;
        }
        return res;
    }

    private AlarmTable getChartPanel() {
        AlarmTable res = null;
        for( int i = 0; i < this.getTabCount(); i++) {
            AlarmTablePanel2 p  = getPanelAt(i);
            // Same scan as getQuotesPanel, matching AlarmTable instead.
            if( !( p instanceof AlarmTable)) continue;
            res = (AlarmTable)p;
            break;
        }
        return res;
    }
    
    private TimeAlarmTable getTimePanel() {
        TimeAlarmTable res = null;
        for( int i = 0; i < this.getTabCount(); i++) {
            AlarmTablePanel2 t  = getPanelAt(i);
            // Same scan, matching TimeAlarmTable.
            if( !( t instanceof TimeAlarmTable)) continue;
            res = (TimeAlarmTable)t;
            break;
        }
        return res;
    }
    
    private AlarmTablePanel2 getSelectedPanel() {
        // getSelectedIndex is -1 when no tab is selected, which getPanelAt turns into null.
        return getPanelAt( getSelectedIndex());
    }

    private AlarmTablePanel2 getPanelAt( int i) {
        // Out-of-range indexes, including -1, yield null so that getComponentAt is never called
        // with them.
        if( i >= getTabCount() || i < 0) return null;
        Component c = getComponentAt( i);
        AlarmTablePanel2 res = null;
        if( c instanceof AlarmTablePanel2)
        	res = (AlarmTablePanel2)c;
        return res;
    }

    /**
     *  Repaint the pane when an alarm is received
     */
    @Override
    public void onAlarm( EmailNotification aAlarm) {
        // Nothing beyond a repaint happens here; placing an alarm into a table is done by
        // dispatchAlarm.
        repaint();
    }
}
