/*
 * Gates every insertion and replacement in a VersionField's document on the field's own checks. A
 * rejected edit is dropped silently, leaving the text unchanged, because the bypass is never
 * called.
 */
package algo.dialog;

import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class VersionFieldFilter extends DocumentFilter {

   final VersionField field;

   VersionFieldFilter( VersionField field ) {
      super();
      Objects.requireNonNull( field );
      this.field = field;
   }

   @Override
   public void insertString( FilterBypass fb, int offset, String string, AttributeSet attr ) throws BadLocationException {
      // acceptsInsert sees the text before the insert, so it judges the edit against the current
      // contents at offset.
      if (field.acceptsInsert( string, offset )) {
         super.insertString( fb, offset, string, attr );
      }
   }

   @Override
   public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attrs ) throws BadLocationException {
      if (field.acceptsReplace( text, offset, length )) {
         super.replace( fb, offset, length, text, attrs );
      }
   }

}
