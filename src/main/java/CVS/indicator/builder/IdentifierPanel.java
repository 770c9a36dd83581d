/*
 * Edits a display name and a short identifier side by side. It derives the identifier from the
 * name as the user types, and renames it when it clashes with an existing indicator or function.
 * Key releases in the name field reach onKeyReleased through IdentifierKeyListener. That method
 * moves focus on the arrow keys, rebuilds the identifier with deriveIdFromName, and then runs the
 * function and indicator clash checks. Those checks call the assureUnique methods, which probe the
 * registries with uppercased candidates until one is free. The indicatorMode, functionMode and
 * suspended flags gate each step.
 */
package CVS.indicator.builder;

import CVS.util.SwingUtils2;
import CVS.util.ErrorReporter;
import CVS.chart.IndicatorFactory;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.IndicatorRegistry;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.EditorField;

import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class IdentifierPanel {
   private EditorField nameField;
   private EditorField idField;
   /**
    * Set only by the constructor. When true, word initials are uppercased and identifiers are
    * checked against the indicator registry.
    */
   private boolean indicatorMode = false;
   /**
    * Becomes true only through setFunctionMode, and only while indicatorMode is false, so the two
    * modes never hold together.
    */
   private boolean functionMode = false;
   /**
    * While true, both derivation and clash renaming are skipped.
    */
   private boolean suspended = false;
   private IdentifierKeyListener keyListener;

   /**
    * Enables function mode whatever the argument, unless the panel was built in indicator mode.
    * Call it after construction, because the constructor sets indicatorMode.
    */
   public void setFunctionMode(boolean flag) {
      if (!indicatorMode) {
         functionMode = true;
      }
   }

   /**
    * Leaves both fields and the listener null; only the boolean constructor builds the editors.
    */
   public IdentifierPanel() {
   }

   public IdentifierPanel(boolean indicator) {
      FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      // Eight 'W' glyphs plus 30 px of padding: a 10 px 'W' gives a width of 110.
      int width = metrics.charWidth('W') * 8 + 30;
      // Font height plus 6, but never under 20: a height of 12 gives 20, and 18 gives 24.
      int height = Math.max(metrics.getHeight() + 6, 20);
      nameField = new EditorField("name");
      nameField.setFixedSize(width, height);
      idField = new EditorField("id");
      idField.setFixedSize(width, height);
      keyListener = new IdentifierKeyListener(this);
      // Only the name field triggers derivation; the id field listens just for the up arrow.
      nameField.addKeyListener(keyListener);
      idField.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_UP && idField.hasFocus()) {
               SwingUtils2.scheduleFocus(nameField);
            }
         }
      });
      indicatorMode = indicator;
      idField.setDocument(new InputDocument());
   }

   public void onKeyReleased(KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.VK_UP && idField.hasFocus()) {
         SwingUtils2.scheduleFocus(nameField);
      } else if (event.getKeyCode() == KeyEvent.VK_DOWN && nameField.hasFocus()) {
         SwingUtils2.scheduleFocus(idField);
      }

      // The id is rebuilt first so that both clash checks read the newly derived text. Because the
      // two modes exclude each other, at most one of the updates below can rename it.
      deriveIdFromName(event);
      if (functionMode) {
         updateFunctionId(idField.getText());
      }

      updateIndicatorId(idField.getText());
   }

   // Builds the identifier from the name's capitals, digits and word initials.
   protected void deriveIdFromName(KeyEvent event) {
      String name = nameField.getText();
      boolean enabled = idField.isEnabled();
      if (enabled) {
         // Skipped while the id field has focus, so that text typed there is not overwritten.
         if (!idField.hasFocus() && !suspended) {
            // The field's own text serves as the accumulator; each kept character is appended to
            // it.
            idField.setText("");
            int length = name.length();

            for (int i = 0; i < length; i++) {
               String letter = name.charAt(i) + "";
               Character character = letter.charAt(0);
               // Capitals and digits are always kept. In indicator mode "Moving average 20" gives
               // M, then A for the initial 'a', then 2 and 0, so "MA20"; outside both modes it
               // gives "Ma20".
               if (Character.isUpperCase(character) || Character.isDigit(character)) {
                  letter = idField.getText() + letter;
                  idField.setText(letter.trim());
               } else if (i == 0 || i > 0 && name.charAt(i - 1) == ' ') {
                  if (indicatorMode || functionMode) {
                     letter = letter.toUpperCase();
                  }

                  letter = idField.getText() + letter;
                  idField.setText(letter.trim());
               }
            }
         }
      }
   }

   /**
    * The existence check uses the uppercased id, but the replacement keeps the case that
    * assureUniqueIndicatorId returns. Failures are reported rather than thrown, and the field is
    * left as it was.
    */
   private void updateIndicatorId(String id) {
      if (id != null && idField != null && idField.isEnabled() && indicatorMode) {
         try {
            boolean exists = indicatorExists(id.toUpperCase());
            if (exists && !suspended) {
               String unique = assureUniqueIndicatorId(id);
               if (unique != null) {
                  idField.setText(unique);
               }
            }
         } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Change indicator identifier when duplicate");
         }
      }

   }

   /**
    * Tests uppercased candidates but returns them in the given case. A single letter tries itself,
    * then id1, id2 and so on. With MA, MA1 and MA2 taken, "MA2" yields "MA3". An empty id or a
    * lone digit throws inside the try, is reported, and gives null.
    */
   public String assureUniqueIndicatorId(String id) {
      try {
         String candidate = id;
         boolean taken = false;

         for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
            int length = candidate.length();
            if (!Character.isDigit(candidate.charAt(length - 1)) && length == 1) {
               taken = indicatorExists(candidate.toUpperCase());
               if (!taken) {
                  return candidate;
               }

               String numbered = "";

               for (int suffix = 0; suffix < Integer.MAX_VALUE; suffix++) {
                  numbered = candidate + (suffix + 1);
                  taken = indicatorExists(numbered.toUpperCase());
                  if (!taken) {
                     return numbered;
                  }
               }
            }

            if (length < 1) {
               return null;
            }

            // One trailing digit: the first pass is skipped. From the second pass on, the digit is
            // replaced by the pass number, and candidate keeps the new suffix for later passes.
            if (Character.isDigit(candidate.charAt(length - 1)) && !Character.isDigit(candidate.charAt(length - 2))) {
               if (attempt < 1) {
                  continue;
               }

               Integer.parseInt(candidate.substring(length - 1, length));
               String base = candidate.substring(0, length - 1);
               taken = indicatorExists(base.toUpperCase());
               if (!taken) {
                  return base;
               }

               candidate = base + attempt;
               taken = indicatorExists(candidate.toUpperCase());
               if (!taken) {
                  return candidate;
               }
            }

            if (length < 2) {
               return null;
            }

            // Two trailing digits: both are dropped before retrying with the base and the pass
            // number. With three digits only the last two go, so "X123" probes X1 and then X11.
            if (Character.isDigit(candidate.charAt(length - 2)) && Character.isDigit(candidate.charAt(length - 1))) {
               if (attempt >= 1) {
                  Integer.parseInt(candidate.substring(length - 2, length));
                  String base = candidate.substring(0, length - 2);
                  taken = indicatorExists(base.toUpperCase());
                  if (!taken) {
                     return base;
                  }

                  candidate = base + attempt;
                  taken = indicatorExists(candidate.toUpperCase());
                  if (!taken) {
                     return candidate;
                  }
               }
            } else if (!Character.isDigit(candidate.charAt(candidate.length() - 1))) {
               Integer number = null;
               if (attempt == 0) {
                  taken = indicatorExists(candidate.toUpperCase());
                  if (!taken) {
                     return candidate;
                  }
               } else {
                  String withAttempt = candidate + attempt;
                  taken = indicatorExists(withAttempt.toUpperCase());
                  if (!taken) {
                     return withAttempt;
                  }
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "Assure unique indicator identifier");
      }

      return null;
   }

   /**
    * Mirrors updateIndicatorId for function mode. Here the first check uses the id as typed, while
    * the search below tests uppercased candidates.
    */
   private void updateFunctionId(String id) {
      if (id != null && idField != null && idField.isEnabled() && functionMode) {
         try {
            boolean exists = functionExists(id);
            if (exists && !suspended) {
               String unique = assureUniqueFunctionId(id);
               if (unique != null) {
                  idField.setText(unique);
               }
            }
         } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Change function identifier when duplicate");
         }
      }

   }

   /**
    * Same search as assureUniqueIndicatorId, except that a candidate counts as taken when
    * functionExists finds it.
    */
   public String assureUniqueFunctionId(String id) {
      try {
         String candidate = id;
         boolean taken = false;

         for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
            int length = candidate.length();
            if (!Character.isDigit(candidate.charAt(length - 1)) && length == 1) {
               taken = functionExists(candidate.toUpperCase());
               if (!taken) {
                  return candidate;
               }

               String numbered = "";

               for (int suffix = 0; suffix < Integer.MAX_VALUE; suffix++) {
                  numbered = candidate + (suffix + 1);
                  taken = functionExists(numbered.toUpperCase());
                  if (!taken) {
                     return numbered;
                  }
               }
            }

            if (length < 1) {
               return null;
            }

            if (Character.isDigit(candidate.charAt(length - 1)) && !Character.isDigit(candidate.charAt(length - 2))) {
               if (attempt < 1) {
                  continue;
               }

               Integer.parseInt(candidate.substring(length - 1, length));
               String base = candidate.substring(0, length - 1);
               taken = functionExists(base.toUpperCase());
               if (!taken) {
                  return base;
               }

               candidate = base + attempt;
               taken = functionExists(candidate.toUpperCase());
               if (!taken) {
                  return candidate;
               }
            }

            if (length < 2) {
               return null;
            }

            if (Character.isDigit(candidate.charAt(length - 2)) && Character.isDigit(candidate.charAt(length - 1))) {
               if (attempt >= 1) {
                  Integer.parseInt(candidate.substring(length - 2, length));
                  String base = candidate.substring(0, length - 2);
                  taken = functionExists(base.toUpperCase());
                  if (!taken) {
                     return base;
                  }

                  candidate = base + attempt;
                  taken = functionExists(candidate.toUpperCase());
                  if (!taken) {
                     return candidate;
                  }
               }
            } else if (!Character.isDigit(candidate.charAt(candidate.length() - 1))) {
               Integer number = null;
               if (attempt == 0) {
                  taken = functionExists(candidate.toUpperCase());
                  if (!taken) {
                     return candidate;
                  }
               } else {
                  String withAttempt = candidate + attempt;
                  taken = functionExists(withAttempt.toUpperCase());
                  if (!taken) {
                     return withAttempt;
                  }
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "Assure unique function identifier");
      }

      return null;
   }

   public boolean indicatorExists(String id) {
      // Looks for an exact match with indexOfEqual; the assure methods pass uppercased ids here.
      return IndicatorRegistry.getInstance().getAllNames().indexOfEqual(id) >= 0;
   }

   public boolean functionExists(String id) {
      // An id is taken if either the builder's functions or the factory's indicators know it.
      IndicatorFormula formula = IndicatorBuilderManager.getInstance().findFunction(id);
      SeriesDescriptor2 descriptor = IndicatorFactory.findIndicator(id);
      return formula != null || descriptor != null;
   }

   public EditorField getIdField() {
      return idField;
   }

   public EditorField getNameField() {
      return nameField;
   }
}
