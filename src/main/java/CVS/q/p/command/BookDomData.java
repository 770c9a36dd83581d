/*
 * Holds the top levels of a price ladder as two parallel column maps: a raw model of numbers
 * (sizes as Long, prices as Double) and a view model of display strings. Both maps share the same
 * column names in insertion order. update copies only the levels the DomBook flags as changed,
 * refreshAll copies every level up to depth, and clear resets both maps, all while holding the
 * model map's lock. Readers fetch prices by row for order lookups and text by row and column for
 * table cells. Column order is fixed by the key list captured at construction.
 */
package CVS.q.p.command;

import CVS.quotes.DomBook;
import CVS.quotes.PriceConverter;
import CVS.LifecycleObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class BookDomData extends LifecycleObject {

   /**
    * Column name mapped to a list of raw per-level values, indexed by level, with index 0 the
    * first level read from the book.
    */
   private final Map model;

   /**
    * Same keys as model, holding the formatted string for each level, or null where the cell shows
    * nothing.
    */
   private final Map viewModel;

   /**
    * Snapshot of the model's keys at construction that gives the table's column order; keys added
    * to the model later do not appear here.
    */
   private final List columnKeys;

   /**
    * Level count that caps update and refreshAll and sizes the lists that clear writes; create
    * passes 5 to match its five-entry lists.
    */
   private int depth;

   /**
    * Creates an instance with empty data.
    */
   public static BookDomData create(){
      // LinkedHashMap keeps the columns in bid size, bid price, ask price, ask size order, which
      // becomes the display order.
      Map template=new LinkedHashMap();
      // nCopies returns an immutable list, so each column gets its own ArrayList copy that set can
      // write into.
      List nullDepthData=Collections.nCopies(5,null);
      template.put("bid size",new ArrayList(nullDepthData));
      template.put("bid price",new ArrayList(nullDepthData));
      template.put("ask price",new ArrayList(nullDepthData));
      template.put("ask size",new ArrayList(nullDepthData));
      return new BookDomData(template,5);
   }

   /**
    * @param model
    *           an ordered map to hold the complete model
    * @param depth
    *           the preferred amount of depth (clients can expect no more than this many levels in their reports)
    */
   public BookDomData(Map model,int depth){
      this.model=model;
      this.depth=depth;
      viewModel=new LinkedHashMap();
      // Builds the view model by converting each raw value with toString and keeping nulls as
      // null, so the empty template yields four lists of five nulls.
      model.entrySet().forEach(e -> {
         Function toString=(Function) (value -> value == null ? null : value.toString());
         List stringValues=(List) ((List) ((Map.Entry) e).getValue()).stream().map(toString).collect(Collectors.toList());
         viewModel.put(((Map.Entry) e).getKey(),stringValues);
      });
      columnKeys=new ArrayList(model.keySet());
   }

   @Override
   protected void release(){
      if (isReleased2()) return;
      model.clear();
      viewModel.clear();
      super.release();
   }

   /**
    * Updates data from the specified DomBook.
    */
   public void update(DomBook oDomBookData){
      if (isReleased2() || oDomBookData == null) return;
      // Reads no more levels than both the depth and the book's count; with depth 5 and a book of
      // 3 levels, only indexes 0 to 2 are touched and levels 3 and 4 keep their old values.
      int iMaxPositionCount=Math.min(depth,oDomBookData.getPositionCount());
      for (int i=0; i < iMaxPositionCount; i++){
         // The boolean picks the side, true for bid and false for ask, the same convention
         // updateBid and updateAsk pass to the book.
         if (oDomBookData.isUpdated(i,true)) updateBid(oDomBookData,i);
         if (oDomBookData.isUpdated(i,false)) updateAsk(oDomBookData,i);
      }
   }

   /**
    * Clears all data.
    */
   public void clear(){
      synchronized (model){
         // Raw lists reset to nulls but display lists reset to empty strings, so cells go blank
         // while getBidPrice and getAskPrice report NaN.
         List emptyLevelDepth=Collections.nCopies(depth,null);
         model.replaceAll((k,v) -> new ArrayList(emptyLevelDepth));
         List blankLevelDepth=Collections.nCopies(depth,"");
         viewModel.replaceAll((k,v) -> new ArrayList(blankLevelDepth));
      }
   }

   /**
    * Rebuilds all data from the specified DomBook.
    */
   public void refreshAll(DomBook oDomBookData){
      if (isReleased2()) return;
      // Unlike update, every level up to the cap is rewritten whatever the book's change flags
      // say.
      int iMaxPositionCount=Math.min(depth,oDomBookData.getPositionCount());
      for (int i=0; i < iMaxPositionCount; i++){
         updateBid(oDomBookData,i);
         updateAsk(oDomBookData,i);
      }
   }

   private void updateAsk(DomBook oDomBookData,int iIndex){
      synchronized (model){
         long volume=oDomBookData.getVolume(iIndex,false);
         Object oSizeData=model.get("ask size");
         ((List) oSizeData).set(iIndex,volume);
         String volumeText=formatSize("ask size",volume);
         ((List) viewModel.get("ask size")).set(iIndex,volumeText);
         double price=oDomBookData.getPrice(iIndex,false);
         Object priceData=model.get("ask price");
         ((List) priceData).set(iIndex,price);
         // A NaN price gives a null display string, while the raw list keeps the NaN itself.
         String priceText=formatPrice("ask price",price,oDomBookData);
         ((List) viewModel.get("ask price")).set(iIndex,priceText);
      }
   }

   private void updateBid(DomBook oDomBookData,int iIndex){
      synchronized (model){
         long volume=oDomBookData.getVolume(iIndex,true);
         List oSizeData=(List) model.get("bid size");
         oSizeData.set(iIndex,volume);
         String volumeText=formatSize("bid size",volume);
         ((List) viewModel.get("bid size")).set(iIndex,volumeText);
         double price=oDomBookData.getPrice(iIndex,true);
         List priceData=(List) model.get("bid price");
         priceData.set(iIndex,price);
         String priceText=formatPrice("bid price",price,oDomBookData);
         ((List) viewModel.get("bid price")).set(iIndex,priceText);
      }
   }

   private String formatSize(String key,long size){
      if (key.equals("ask size") || key.equals("bid size")){
         // A zero size shows as a blank cell rather than "0": volume 0 gives null, volume 25 gives
         // "25".
         return size == 0 ? null : String.valueOf(size);
      }
      return null;
   }

   private String formatPrice(String key,double price,DomBook oDomBookData){
      if (key.equals("bid price") || key.equals("ask price")){
         // Formatting takes the book's contract, so the same price can render differently per
         // instrument.
         return Double.isNaN(price) ? null : PriceConverter.formatPrice(oDomBookData.getContract(),
            price);
      }
      return null;
   }

   public List getColumnKeys(){
      return columnKeys;
   }

   public double getBidPrice(int iRow){
      Object oBidPrice=getValue((List) model.get("bid price"),iRow);
      // A null slot, as after clear, reads as NaN, so callers test with Double.isNaN.
      return oBidPrice == null ? Double.NaN : (Double) (oBidPrice);
   }

   public double getAskPrice(int iRow){
      Object oAskPrice=getValue((List) model.get("ask price"),iRow);
      return oAskPrice == null ? Double.NaN : (Double) oAskPrice;
   }

   private Object getValue(List modelStore,int iRow){
      return (modelStore.isEmpty() || modelStore.size() < iRow) ? null
         : modelStore.get(iRow);
   }

   public String getDisplayText(int iRow,int iCol){
      // iCol indexes columnKeys directly, so it is zero-based over the four data columns; the
      // table model subtracts one to skip its leading orders column.
      Object key=columnKeys.get(iCol);
      List list=(List) viewModel.get(key);
      return list.isEmpty() || list.size() < iRow ? null : (String) list.get(iRow);
   }

   public int getDepth(){
      return depth;
   }

   @Override
   public String toString(){
      return "BookDomData [model=" + model + ", viewModel=" + viewModel + "]";
   }

}
