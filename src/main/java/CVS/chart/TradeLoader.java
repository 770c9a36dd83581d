/*
 * Owns the trade list for one playback session and fills it through a loader thread chosen by the
 * data source: the Excel loader reads the chosen file, and the chart loader fetches from the
 * chart. loadTrades blocks the calling thread until that loader is released, then records whether
 * any trades arrived. getTrades exposes the list as a view for the player, and clearTrades empties
 * it after playback.
 */
package CVS.chart;

import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;

/**
 * PLAYBACK FEATURE MODULE: DATA LOADING MANAGER
 */
class TradeLoader extends CVS.LifecycleObject {
    
    private AbstractChart chart;
    private DataSource3 source;
    private final CVS.collections.ObjectList trades;
    
    private boolean loaded;

    public TradeLoader(
            DataSource3 source,
            AbstractChart chart) {

        this.source = source;
        this.chart = chart;
        this.trades = new CVS.collections.ObjectList();
    }

    @Override
    public void release() {
        if(isReleased2()) return;

        trades.release();
        source = null;
        chart = null;

        super.release();
    }
    
    public void loadTrades(Component parent) {
        
        // With no source nothing loads, and the loaded flag keeps its previous value.
        if(source == null)return;
        
        WaitingThread loader = source.isExcel() ?
                new XlsTradeLoader(parent, source.getFile(), chart, trades) :
                new ChartTradeLoader(parent, chart, trades);

        loader.start();
        
        while(!loader.isReleased()){
            try {
                Thread.sleep(100);
            } catch (Throwable e) {
                break;
            }
        }
        
        loader.release();
        
        loaded = trades.size() > 0;
    }
    
    public boolean isLoaded(){
        return loaded;
    }
    
    public void clearTrades(){
        trades.clear();
    }

    public CVS.collections.ObjectListView getTrades() {
        return trades.getView();
    }
}
