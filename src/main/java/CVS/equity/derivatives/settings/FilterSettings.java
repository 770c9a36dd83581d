/*
 * Keeps, for each product type name, a list of FilterRule entries, each holding a name and a left
 * and a right text value, and uses them to restore a user's filter selection. Rules arrive from
 * XML through loadFromXml, or from a ValueSet per product through loadFromMap and buildFilterList,
 * and leave through toXml. reconstructUserFilter maps each stored rule back onto the matching item
 * of a freshly supplied ValueSet, narrowing vectors, expiry lists and issuer trees to the saved
 * range. Every method shares the filtersByProductType map.
 */
package CVS.equity.derivatives.settings;

import CVS.LifecycleObject;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.LeafNode;
import CVS.q.j.price.OptionArrayValue;
import CVS.q.j.price.PairValue;
import CVS.q.j.price.Quote;
import CVS.q.j.price.TreeNode2;
import CVS.q.j.price.TreeValue;
import CVS.q.j.price.ValueSet;
import CVS.q.j.price.VectorValue;
import CVS.util.ArrayTools;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

class FilterSettings extends LifecycleObject
{
   /**
    * Used as the leaf array when a saved series key is not found under the chosen issuer.
    */
   public static final LeafNode[] EMPTY_FILTERS = new LeafNode[0];

   /**
    * Keys are product type names and values are lists of FilterRule; a later load for the same
    * name replaces the earlier list.
    */
   private Map filtersByProductType = new HashMap();

   public FilterSettings()
   {
   }

   @Override
   protected void release()
   {
      if( isReleased2() ) {
         return;
      }

      filtersByProductType = null;

      super.release();
   }

   public void loadFromXml( XmlNode parent )
   {
      try {
         Vector products = parent.getChild( "filters" ).getChildren();
         // Only "product_type" children are read; every child element of a product becomes one
         // rule, named after the element's code.
         for( XmlNode product : (Vector<XmlNode>)products ) {
            if( !product.getCode().equals( "product_type" ) ) {
               continue;
            }

            String productName = product.getAttribute( "name" );
            List list = new ArrayList();

            for( XmlNode child : (Vector<XmlNode>)product.getChildren() ) {
               String name = child.getCode();
               String leftValue = child.getAttribute( "left_value" );
               String rightValue = child.getAttribute( "right_value" );
               list.add( new FilterRule( this, name, leftValue, rightValue ) );
            }

            filtersByProductType.put( productName, list );
         }
      }
      catch( Throwable t ) {
         // Any failure, including a missing "filters" child, is reported and ends the load;
         // product lists already put stay in the map.
         ErrorReporter.report( t, getClass(),
            "FilterSettings.loadFromXML() - " );
      }
   }

   public XmlNode toXml()
   {
      XmlNode filters = new XmlNode( "filters" );

      try {
         // Writes the same shape loadFromXml reads, so a saved map loads back with the same names
         // and values; products come out in HashMap iteration order.
         Set entrySet = filtersByProductType.entrySet();
         for( Iterator i = entrySet.iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();

            XmlNode product = new XmlNode( "product_type" );
            product.setAttribute( "name", (String)entry.getKey() );

            List list = (List)entry.getValue();
            for( Iterator j = list.iterator(); j.hasNext(); ) {
               FilterRule filter = (FilterRule)j.next();

               XmlNode filterNode = new XmlNode( filter.getName() );
               filterNode.setAttribute( "left_value",
                  filter.getLeftValue() );
               filterNode.setAttribute( "right_value",
                  filter.getRightValue() );
               product.addChild( filterNode );
            }

            filters.addChild( product );
         }
      }
      catch( Throwable t ) {
         ErrorReporter.report( t, getClass(),
            "FilterSettings.getXMLProperties() - " );
      }

      return filters;
   }

   /**
    * Produces one rule per item, in item order, each summarising the item's range as a left and
    * right text. An item of any kind not tested here adds a null entry to the list.
    */
   private List buildFilterList( ValueSet valueSet )
   {
      List list = new ArrayList();
      LabeledValue[] items = valueSet.getItems();
      for( int i = 0; i < items.length; ++i ) {
         LabeledValue item = items[ i ];

         FilterRule filter = null;

         if( item instanceof TreeValue ) {
            filter = createFilter( item );
         }
         else if( item instanceof OptionArrayValue ) {
            OptionArrayValue series = (OptionArrayValue)item;

            DateTime[] options = series.getOptions();
            // The first and last expiry dates become the bounds; a series with one option gives
            // the same date on both sides.
            filter = new FilterRule( this, item.getName(),
               options[ 0 ].getDateString(),
               options[ options.length - 1 ].getDateString() );
         }
         else if( item instanceof VectorValue ) {
            VectorValue vector = (VectorValue)item;
            // For values {10.0, 12.5, 15.0} the rule gets left "10.0" and right "15.0".
            double[] values = vector.getValues();

            // Assuming ascending order
            filter = new FilterRule( this, item.getName(),
               String.valueOf( values[ 0 ] ),
               String.valueOf( values[ values.length - 1 ] ) );
         }
         else if( item instanceof PairValue ) {
            PairValue pair = (PairValue)item;

            // Assuming ascending order
            filter = new FilterRule( this, item.getName(),
               pair.getFirst().toString(), pair.getSecond().toString() );
         }
         else if( item instanceof Quote ) {
            Quote quote = (Quote)item;

            filter = new FilterRule( this, item.getName(),
               String.valueOf( quote.getBid() ),
               String.valueOf( quote.getAsk() ) );
         }

         list.add( filter );
      }
      return list;
   }

   private FilterRule createFilter( LabeledValue item )
   {
      TreeValue issuerTree = (TreeValue)item;

      String issuer = null;
      String series = null;

      // With exactly one issuer, the left value is that issuer's text and the right is its single
      // series key ("all series" if the key is empty) or "all issuers" when it has several series.
      // With zero or several issuers, both sides take the "all" texts.
      if( issuerTree.getChildren().length == 1 ) {
         // Only one issuer available
         TreeNode2 selectedIssuer = issuerTree.getChildren()[ 0 ];
         issuer = selectedIssuer.toString();

         boolean canSelectSeries = ( selectedIssuer.getChildren().length == 1 );
         if( canSelectSeries ) {
            LeafNode selectedSeries =
               selectedIssuer.getChildren()[ 0 ];
            series = ( selectedSeries
               .getKey().isEmpty() ) ? "all series" :
               selectedSeries.getKey();
         }
         else {
            series = "all issuers";
         }
      }
      else {
         issuer = "all issuers";
         series = "all series";
      }

      FilterRule filter = new FilterRule( this, issuerTree.getName(),
         issuer, series );
      return filter;
   }

   /**
    * Each entry must map a String product type to a ValueSet, or the casts throw.
    */
   public void loadFromMap( Map filters )
   {
      for( Iterator i = filters.entrySet().iterator(); i.hasNext(); ) {
         Map.Entry entry = (Map.Entry)i.next();
         filtersByProductType.put( (String)entry.getKey(),
            buildFilterList( (ValueSet)entry.getValue() ) );
      }
   }

   /**
    * Returns null when no rules exist for the product, when no rule matches a current item, when a
    * matched item cannot be rebuilt, or after a reported exception. A rule whose name matches no
    * current item is skipped, and findAny may pick any item when names repeat.
    */
   public ValueSet reconstructUserFilter( String productType,
      ValueSet items )
   {
      ValueSet newFilters = null;

      try {
         List list = (List)filtersByProductType.get( productType );
         if( list == null ) // If not found any previous filter
            return null;

         List newItemList = new ArrayList();

         LabeledValue[] items1 = items.getItems();

         for( Iterator k = list.iterator(); k.hasNext(); ) {
            FilterRule rule = (FilterRule)k.next();

            LabeledValue item = null;
            Optional node = Arrays.stream( items1 )
               .filter( e -> e.getName().equals( rule.getName() ) )
               .findAny();
            if( !node.isPresent() ) {
               continue;
            }

            LabeledValue existingItem = (LabeledValue)node.get();

            if( existingItem instanceof TreeValue ) {
               item = reconstructIssuerFilter( rule,
                  (TreeValue)existingItem );
            }
            else if( existingItem instanceof OptionArrayValue ) {
               item = reconstructSeriesFilter( rule,
                  (OptionArrayValue)existingItem );
            }
            else if( existingItem instanceof VectorValue ) {
               VectorValue vector = (VectorValue)existingItem;

               double[] vector1 = vector.getValues();

               // rightIndex is one past the right bound's position, so copyOfRange keeps both
               // bounds. If indexOfValue gives 1 and 2 for values {1,2,3,4}, the range is 1 to 3
               // and the result is {2,3}. A left position after the right one makes copyOfRange
               // throw; the outer catch reports this and null is returned.
               int leftIndex = ArrayTools.indexOfValue( vector1, Double.parseDouble( rule.getLeftValue() ) );
               int rightIndex = 1 +
                  ArrayTools.indexOfValue( vector1, Double.parseDouble( rule.getRightValue() ) );

               // When either index check fails, the item is rebuilt with its full current values.
               if( leftIndex >= 0 && rightIndex > 0 ) {
                  vector1 = Arrays.copyOfRange( vector1, leftIndex, rightIndex );
               }

               VectorValue vector2 = vector.withValues( vector1 );
               item = vector2;
            }
            else if( existingItem instanceof PairValue ) {
               // Both bounds are parsed back into DateTime from the stored text.
               PairValue pair = (PairValue)existingItem;

               // Assuming ascending order
               item = pair.withPair( new DateTime( rule.getLeftValue() ),
                  new DateTime( rule.getRightValue() ) );
            }
            else if( existingItem instanceof Quote ) {
               Quote quote = (Quote)existingItem;

               item = quote.withBidAsk(
                  Double.parseDouble( rule.getLeftValue() ),
                  Double.parseDouble( rule.getRightValue() ) );
            }

            // A single rule that cannot be applied discards the whole result rather than giving a
            // partial filter.
            if( item == null ) {
               // The rule could not be applied to the existing item
               return null;
            }

            // Added item to the list
            newItemList.add( item );
         }

         if( newItemList.size() == 0 ) {
            return null;
         }

         LabeledValue[] newItems = (LabeledValue[])newItemList.toArray(
            new LabeledValue[ newItemList.size() ] );
         newFilters = new ValueSet( newItems );
      }
      catch( Throwable t ) {
         ErrorReporter.report( t, getClass(),
            "FilterSettings.reconstructUserFilter() - " );
      }

      return newFilters;
   }

   /**
    * Dates are matched through their toString text, and the result keeps the inclusive run from
    * the left date to the right date. It is null when either date is absent. A left date found
    * after the right one makes subList throw, which reconstructUserFilter catches.
    */
   private LabeledValue reconstructSeriesFilter( FilterRule rule,
      OptionArrayValue existingSeries )
   {
      OptionArrayValue expiry = null;

      DateTime[] expiryDates = existingSeries.getOptions();

      DateTime targetDate = new DateTime( rule.getLeftValue() );
      List expiryList = Arrays.asList( expiryDates );
      DateTime finalDateTime = new DateTime( rule.getRightValue() );

      Optional searchTarget = expiryList.stream().filter(
         e -> e.toString().equals( targetDate.toString() ) )
         .findAny();
      Optional searchFinal = expiryList.stream().filter(
         e -> e.toString().equals( finalDateTime.toString() ) )
         .findAny();

      if( searchTarget.isPresent() && searchFinal.isPresent() ) {
         DateTime dt1 = (DateTime)searchTarget.get();
         DateTime dt2 = (DateTime)searchFinal.get();
         List subList = expiryList.subList( expiryList.indexOf( dt1 ),
            1 + expiryList.indexOf( dt2 ) );

         DateTime[] subArray = (DateTime[])subList.toArray(
            new DateTime[ subList.size() ] );
         expiry = existingSeries.withOptions( subArray );
      }

      return expiry;
   }

   private TreeValue reconstructIssuerFilter( FilterRule rule,
      TreeValue existingIssuer )
   {
      TreeValue tree = null;

      // The issuer is matched by key against the left value, and its series by key against the
      // right value.
      Optional searchIssuer = Arrays.stream( existingIssuer.getChildren() )
         .filter( e -> e.getKey().equals( rule.getLeftValue() ) )
         .findAny();
      if( searchIssuer.isPresent() ) {
         TreeNode2 issuer = (TreeNode2)searchIssuer.get();

         Optional searchSeries = Arrays.stream( issuer.getChildren() )
            .filter( e -> e.getKey().equals( rule.getRightValue() ) )
            .findAny();

         LeafNode[] leaves = EMPTY_FILTERS;
         if( searchSeries.isPresent() ) {
            leaves = new LeafNode[] { (LeafNode)searchSeries.get() };
         }

         TreeNode2 leaf = issuer.withChildren( leaves );
         TreeNode2[] leaves3 = new TreeNode2[] { leaf };
         TreeValue valueNode = new TreeValue(
            existingIssuer.getName(), leaves3 );
         tree = valueNode;
      }
      else {
         // With no matching issuer, the whole existing tree is copied, so this method never
         // returns null.
         tree = existingIssuer.copy();
      }

      return tree;
   }

   public void clear()
   {
      filtersByProductType.clear();
   }
}
