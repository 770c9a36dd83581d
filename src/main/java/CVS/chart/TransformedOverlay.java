package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.util.Vector;

/**
* Chart loader that mirrors the bars of a wrapped refresher, each price
* shifted by the bar's previous settlement
*/
class TransformedOverlay extends ChartLoader implements DataSetListener{
   /**
    * The refresher whose bars this loader mirrors
    */
   private AbstractChart wrapped;
   
   /**
    * Initializes a new instance with the supplied instance data 
    * @param chart the contract basic details
    * @param context the data source
    * @param displayOptions the display options
    */
   public TransformedOverlay(ChartDescriptor chart,DataSource2 context,final ChartSettings2 displayOptions){
       super(chart,context,displayOptions);
   }
   
   /**
    * Releases the wrapped refresher and this loader
    */
   @Override
   public void markDone(){
       // While isStarted is true nothing is released, the wrapped refresher included.
       if (super.isStarted()){
           return;
       }       
       
       if (wrapped!=null){
           // This loader is detached before the wrapped refresher is marked done; the reference is
           // then dropped, so forwarding calls stop.
           wrapped.removeModule(this);
           wrapped.markDone();
           wrapped=null;
       }       
       
       super.markDone();              
   }   
   
   private ChartDescriptor buildTransformedContract(){
       ChartDescriptor oldContract=getChartSpec();       
       
       ContractFactory factory=ContractFactory.getInstance();
       // The new descriptor takes the simplified base contract's name and keeps code, resolved
       // spec, limit, continuation, intraday build and time filter from the current one.
       Contract baseContract=factory.resolve(factory.findContract(oldContract.getName()));
       baseContract=factory.simplifyFormula(baseContract);
       ChartDescriptor newContract=new ChartDescriptor(baseContract.getName(),oldContract.getCode(),oldContract.resolve(),oldContract.getLimit(),oldContract.getContinuation(),oldContract.getIntradayBuild(),oldContract.getTimeFilter());       
       return newContract;
   }
   
   /**
    * Creates/assigns the wrapped refresher from the transformed contract,
    * the data source, the supplied flags and the display options, and
    * copies its existing bars
    * @param flags the mode in which the retrieved contract data will be
    * rendered on this overlay
    */
   @Override
   public void prepareLoad(ModeFlags flags){
       
       ChartDescriptor contract=buildTransformedContract();      
       DataSource2 context=getDataSource2();
       ChartSettings2 displayOptions=getInstrument();
       // The refresher is built before the started check; when already started it is marked done
       // at once and discarded.
       AbstractChart newWrapper=createRenderer().createChart(contract,context,flags,displayOptions);
       
       if (isStarted()){
           if (newWrapper!=null){
               newWrapper.markDone();
           }
           return;
       }
       
       if (newWrapper==null) return;
       
       // Existing bars are copied before this loader registers as a module, so only later changes
       // arrive through the callbacks below.
       SeriesCollection existing = newWrapper.getBars();
       
       for (int i=0;i<existing.size();i++){
           final PriceBar bar=existing.get(i);
           final PriceBar converted=new PriceBar();           
           copyBar(converted,bar);           
           addToStorage(converted);
       }
       
       newWrapper.addModule(this);
       this.wrapped=newWrapper;
       
   }
   
   @Override
   protected void addToStorage(PriceBar point){
       // Stored prices are already shifted, so the settlement is cleared to NaN on every stored
       // bar.
       point.prevSettlement=Double.NaN;
       getBarStorage().add(point);
   }
   
   @Override
   protected void removeFromStorage(PriceBar point){
       getBarStorage().remove(point);
   }
   
   private void copyBar(PriceBar dest,PriceBar source){
       // Each price becomes its distance from the previous settlement: last 105.5 with settlement
       // 100.0 gives 5.5, and a NaN settlement makes all four prices NaN. Other fields copy
       // unchanged, and dest's settlement is left alone.
       dest.first=source.first-source.prevSettlement;
       dest.high=source.high-source.prevSettlement;
       dest.low=source.low-source.prevSettlement;
       dest.last=source.last-source.prevSettlement;
       dest.volume=source.volume;
       dest.tradeCount=source.tradeCount;
       dest.timestamp=source.timestamp;
       dest.openInterest=source.openInterest;
       dest.status=source.status;
       dest.flags=source.flags;
   }
   
   /**
    * Flags the wrapped refresher as idle
    */
   @Override
   public void onIdle(){
       
       // Only forwards; this loader does nothing else on idle.
       if (wrapped!=null){
           wrapped.onIdle();
       }
   
   }

   /**
    * Starts loading on this loader and the wrapped refresher
    */
   @Override
   public void onLoad(){
       // This loader starts before the wrapped one and, in onUnload, stops before it too.
       super.onLoad();
       if (wrapped!=null){
           wrapped.onLoad();
       }
   }

   /**
    * Stops loading on this loader and the wrapped refresher
    */
   @Override
   public void onUnload(){
       
       super.onUnload();
       if (wrapped!=null){
           wrapped.onUnload();
       }
       
   }

   /**
    * Flushes any pending point
    */
   @Override
   public void onChanged(){       
       flushPendingPoint();
   }

   /**
    * Updates the stored point matching the supplied bar and notifies
    * listeners that it changed
    * @param addedBar the bar whose values are copied
    */
   @Override
   public void onBarUpdated(PriceBar addedBar){       
       
       // Bars are found by timestamp, with the index as a hint; an unmatched bar is ignored.
       PriceBar existing =getPointAtTime(addedBar.timestamp, addedBar.index);
       
       if (existing==null){
           return;
       }
       
       copyBar(existing,addedBar);
       
       fireChartPointUpdated(existing);       
       
   }
   
   @Override
   public void onBarAdded(PriceBar addedBar){
       final PriceBar newBar=new PriceBar();
       copyBar(newBar,addedBar);           
       addToStorage(newBar);
       
       fireChartPointAdded(newBar);
   }
   
   @Override
   public void onBarRemoved(PriceBar source){
       final PriceBar existing=getPointAtTime(source.timestamp,source.index);       
       if (existing==null) return;    
       removeFromStorage(existing);
       fireChartPointRemoved(existing);
   }
       
   @Override
   public void onBarsUpdated(Vector sources){
       
       Vector updatedPoints=new Vector(sources.size());
   
       for (int i=0;i<sources.size();i++){
           final PriceBar source=(PriceBar)sources.elementAt(i);
           final PriceBar existing=getPointAtTime(source.timestamp,source.index);
           
           if (existing==null){
               continue;
           }
           
           copyBar(existing,source); 
           updatedPoints.add(existing);
       }       

       // The event fires even when no bar matched; a listener that keeps the vector must copy it,
       // since it is cleared afterwards.
       fireChartPointsUpdated(updatedPoints);       
       updatedPoints.clear();
   }
       
   
   @Override
   public void onBarsAdded(Vector sources){

       Vector addedPoints=new Vector(sources.size());
       
       for (int i=0;i<sources.size();i++){
           final PriceBar source=(PriceBar)sources.elementAt(i);
           final PriceBar newBar=new PriceBar();
           
           copyBar(newBar,source);
           addToStorage(newBar);     
           addedPoints.add(newBar);
       }
       
       fireChartPointsAdded(addedPoints);       
       addedPoints.clear();
       
   }
   
   @Override
   public void onBarsRemoved(Vector sources){
       final Vector removedPoints=new Vector(sources.size());
       
       for (int i=0;i<sources.size();i++){
           final PriceBar source=(PriceBar)sources.elementAt(i);           
           final PriceBar existing=getPointAtTime(source.timestamp,source.index);           
           
           if (existing==null) continue;
           removeFromStorage(existing);
           removedPoints.add(existing);
       }
       
       fireChartPointsRemoved(removedPoints);
       removedPoints.clear();
   }

   @Override
   public void onBarReplaced(PriceBar source) {
       
       // Overwrites the last stored bar whatever its timestamp; does nothing when no bars are
       // stored.
       PriceBar last = getBars().last();
       
       if (last == null) return;
       
       copyBar(last, source);
       
       fireLastPointUpdated(last);
   }
   
}
