/*
 * Links text fields to one shared popup of remembered server addresses and ports. Each field is
 * registered under a key built from two strings and gets its own HistoryField, which reports focus
 * changes back here. When a field gains focus, the popup is placed under it. Choosing an entry
 * writes the entry's address and port into that field. The controller also follows the
 * ServerHistory singleton and copies its entries into its own model on each update. Its "Modify
 * Entries" command opens a lazily built editor panel on the event thread.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.editors.IntegerField2;
import CVS.util.SwingUtils;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collection;

import javax.swing.JTextField;

public class HistoryDropdownController extends LifecycleObject implements HistoryFieldListener, HistoryListener, HistoryPadListener {
   private NullSafeHashtable fieldMap; // { contextInfo => HistoryField }
   private ServerHistoryModel model;
   private HistoryDropdownPad pad; // for the entries
   private ServerHistoryPad dropdown; // shows the dropdown pad
   private String selectedField; // null for no field selected
   private Component anchor;
   private ServerHistoryPanel editor;

   public HistoryDropdownController( Component anchor ) {
      this.anchor = anchor;
      fieldMap = new NullSafeHashtable();
      model = new ServerHistoryModel();
      // The model is seeded before the pad is built because the pad's constructor fills its list
      // from the model at once.
      model.setHistory(ServerHistory.getInstance().getEntries());
      pad = new HistoryDropdownPad(this, model);
      dropdown = new ServerHistoryPad(pad);
      ServerHistory.getInstance().addListener(this);
   }

   @Override
   public void release() {
      if( isReleased2() ) return;
      dropdown.release();
      pad.dispose();
      model.release();
      // Each field drops this listener before it is released. The map is then cleared and the
      // singleton subscription removed, so no later focus or history event reaches a released
      // controller.
      for( HistoryField field : (Collection<HistoryField>)fieldMap.values() ) {
         if( field != null ) {
            field.removeListener(this);
            field.release();
         }
      }
      fieldMap.clear();
      ServerHistory.getInstance().removeListener(this);
      super.release();
   }

   public void registerField( String serverAddress, String address, IntegerField2 cs, JTextField nameField ) {
      String fid = fieldKey(serverAddress, address);
      // A second registration with the same key is ignored, so the field and scroller from the
      // first call stay in use.
      if( fieldMap.containsKey(fid) ) return;
      HistoryField f = new HistoryField(fid, nameField, cs);
      f.addListener(this);
      fieldMap.put(fid, f);
   }

   private String fieldKey( String serverAddress, String address ) {
      // The key is the plain concatenation of the two strings, with no separator: "srv1" and
      // "host" give "srv1host".
      return serverAddress + address;
   }

   @Override
   public void applyEntry( ServerEntry l ) {
      // Nothing happens unless a field currently owns the popup. In that case the address replaces
      // the field text and the port is pushed into the paired integer field.
      if( selectedField == null ) return;
      if( l == null ) return;
      HistoryField f = (HistoryField)fieldMap.get(selectedField);
      if( f == null ) return;
      f.setText(l.getAddress());
      f.scrollTo(l.getPort());
   }

   //##################################################
   //# field focus
   //##################################################
   @Override
   public void onLeave( String field ) {
      if( !fieldMap.containsKey(field) ) return;
      if( model.isEmpty() ) return;
      // If the popup is already open, for example under another field, it is detached first and
      // then reattached to the newly focused component.
      if( pad.isPopupShowing() ) {
         dropdown.detachTarget();
      }
      HistoryField f = (HistoryField)fieldMap.get(field);
      if( f == null ) return;
      Component component = f.getComponent();
      Dimension size = component.getSize();
      int x = 0;
      // An offset of (0, field height) places the popup's top-left corner at the bottom edge of
      // the field.
      int y = size.height;
      dropdown.attachTo(component, anchor, x, y);
      dropdown.showPad();
      dropdown.onPointerMove();
      // selectedField is only set after the popup is shown, and only when the model has entries.
      // With an empty history no field is marked as selected.
      selectedField = field;
   }

   @Override
   public void onEnter( String field ) {
      // Only the field that currently owns the popup can close it, so losing focus on some other
      // field leaves the popup in place.
      if( field.equals(selectedField) ) {
         dropdown.detachTarget();
         selectedField = null;
      }
   }


   //##################################################
   //# data
   //##################################################
   @Override
   public void onEntriesUpdated() {
      // History events can arrive after release has nulled nothing here, but the guard keeps a
      // missing model from throwing. The full entry list replaces the model's contents.
      if( model == null ) return;
      model.setHistory(ServerHistory.getInstance().getEntries());
   }

   //##################################################
   //# font
   //##################################################
   public void applyFont( Font font ) {
      if( font == null ) return;
      pad.applyFont(font);
   }

   public ObjectListView getEntries() {
      return model.getHistory();
   }

   //##################################################
   //# editor
   //##################################################
   @Override
   public void onEditRequested( String command ) {
      if( command.equals("Modify Entries") ) {
         dropdown.detachTarget();
         showEditor();
      }
   }

   final void showEditor() {
      // Off the event thread, the call reschedules itself through ShowEditorTask and returns at
      // once. The Swing work below runs only on the event thread.
      if( !SwingUtils.isOnEventThread() ) {
         SwingUtils.invokeLater(new ShowEditorTask(this));
         return;
      }
      // The editor is created on first use and reused after that. It is given the current history
      // each time it is shown, so it never shows a stale list.
      if( editor == null ) {
         editor = new ServerHistoryPanel();
      }
      editor.setHistory(model.getHistory());
      editor.showPopupOnTop(pad, true);
   }
}
