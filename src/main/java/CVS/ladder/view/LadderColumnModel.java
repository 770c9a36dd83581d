/*
 * Column model whose columns use the given name as both header and identifier, at a starting width
 * of 80.
 */
package CVS.ladder.view;

import CVS.collections.ObjectList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class LadderColumnModel
       extends DefaultTableColumnModel {

   public void addColumn( String name, int modelIndex ){
     TableColumn c = new TableColumn(modelIndex, 80);
     c.setHeaderValue(name);
     c.setIdentifier(name);
     addColumn(c);
   }

   public void clearColumns(){
     // Columns are collected first because removing while indexing would shift later columns down
     // and skip every other one.
     ObjectList ol = new ObjectList();
     for ( int i =0; i < getColumnCount(); i++ ){
       TableColumn c = getColumn(i);
       ol.add( c );
     }
     for ( int i =0; i < ol.size(); i++ ){
       TableColumn c = (TableColumn) ol.get(i);
       removeColumn( c );
     }
     ol.release();
   }
}
