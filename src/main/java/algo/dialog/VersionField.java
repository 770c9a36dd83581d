package algo.dialog;

import CVS.util.StringBuilderPool;

import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * Компонент JTextField, который позволяет вводить только допустимые
 * цифры и точки, следуя формату X.X.X (например, 1.2.3).
 * Он также предотвращает ввод некорректных символов или форматов.
 */
@SuppressWarnings( "serial" )
class VersionField extends JTextField {

   /**
    * JTextField calls this during construction, so every default document of this field carries
    * the filter.
    */
   @Override
   protected Document createDefaultModel() {
      AbstractDocument doc = (AbstractDocument) super.createDefaultModel();
      doc.setDocumentFilter( new VersionFieldFilter( this ) );
      return doc;
   }

   /**
    * A single character follows per-character rules. Longer inserts are judged by the resulting
    * text: ".3" at offset 3 of "1.2" gives "1.2.3" and is accepted, while ".4" appended to "1.2.3"
    * gives three dots and is rejected. A null string is always rejected.
    */
   final boolean acceptsInsert( String string, int offset ) {
      if (Objects.isNull( string )) {
         return false;
      }
      boolean accepted = false;
      String currentText = getText();

      // Проверяем, является ли вставляемая строка одним символом
      if (string.length() == 1) {
         char newChar = string.charAt( 0 );

         // Разрешаем ввод цифр
         if (Character.isDigit( newChar )) {
            // Цифра не может нарушить формат, поэтому принимается всегда
            accepted = true;
         } else
            // Разрешаем ввод точки
            if (newChar == '.') {

               // Проверяем, чтобы новая точка не находилась рядом с другой точкой
               char prevChar = offset > 0 ? currentText.charAt( offset - 1 ) : '.';
               boolean nextIsDot = offset < currentText.length() && currentText.charAt( offset ) == '.';
               if (Character.isDigit( prevChar ) && !nextIsDot) {
                  accepted = true;
               }
            }
      } else {
         // Для вставки нескольких символов проверяем, чтобы итоговая строка была валидной

         StringBuilder sb = StringBuilderPool.borrow();
         sb.append( currentText );
         sb.insert( offset, string );
         String newText = sb.toString();

         // The builder goes back to the pool once its text is taken and must not be used after
         // this.
         StringBuilderPool.recycle( sb );
         accepted = isValidVersion( newText );
      }
      return accepted;
   }

   /**
    * A replacement is judged only by the whole resulting text; a null string is rejected.
    */
   final boolean acceptsReplace( String string, int index, int length ) {
      if (Objects.isNull( string )) {
         return false;
      }
      String currentText = getText();
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append( currentText );
      sb.replace( index, index + length, string );
      String newText = sb.toString();
      StringBuilderPool.recycle( sb );

      return isValidVersion( newText );
   }

   /**
    * Проверяет, является ли данная строка валидным форматом версии.
    * Валидная версия может содержать только цифры и точки и не должна содержать двух последовательных точек.
    * Она также должна содержать не более двух точек.
    *
    * @param text Строка для проверки.
    * @return true, если строка соответствует валидному формату версии, иначе false.
    */
   private boolean isValidVersion( String text ) {
      // Empty text counts as valid so the field can be cleared; callers that need a value check
      // isEmpty separately.
      if (text.isEmpty()) {
         return true;
      }

      // Проверяем, что строка содержит только цифры и точки
      if (!text.matches( "[0-9.]*" )) {
         return false;
      }

      // Предотвращаем ввод двух последовательных точек
      if (text.contains( ".." )) {
         return false;
      }

      // Подсчитываем количество точек, чтобы убедиться в допустимом количестве
      int dotCount = text.length() - text.replace( ".", "" ).length();
      return dotCount <= 2;
   }

   public boolean isEmpty() {
      String currentText = getText();
      return Objects.isNull( currentText ) || currentText.isEmpty();
   }

   public boolean hasValidFormat() {
      String currentText = getText();
      return isValidVersion( currentText );
   }

}
