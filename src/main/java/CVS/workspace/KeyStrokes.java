/*
 * Defines the program's catalogue of KeyStroke constants plus two helpers. Each field is built by
 * KeyStroke.getKeyStroke, which returns a shared instance for each key and modifier combination,
 * and several fields name the same combination. Fields with equal keys therefore hold the same
 * object and can be compared with ==, as getAltKeyStroke and KeyOverrideRegistry do.
 * getAltKeyStroke maps five of these constants to a second stroke, and describeKeyStroke turns any
 * stroke into display text. The class has no state beyond these constants.
 */
package CVS.workspace;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import CVS.util.ErrorReporter;

public class KeyStrokes {

  /**
   * Private, so the class only holds static constants and is never instantiated.
   */
  private KeyStrokes() {
  }

  /**
   * Most fields pass the older CTRL_MASK, SHIFT_MASK and ALT_MASK flags. KeyStroke.getKeyStroke
   * also accepts the extended *_DOWN_MASK flags and maps the old flags onto them, so either form
   * yields the same stroke. getAltKeyStroke maps this Ctrl+H to plain F1.
   */
  public static final KeyStroke ctrlH = KeyStroke.getKeyStroke(KeyEvent.VK_H, 
            KeyEvent.CTRL_MASK);
  /**
   * Shift+F1; getAltKeyStroke has no entry for it, so it returns null for this stroke.
   */
  public static final KeyStroke shiftF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1,
            KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlU = KeyStroke.getKeyStroke(KeyEvent.VK_U,
            KeyEvent.CTRL_MASK);
  /**
   * Ctrl+/ here and Alt+/ on the next field; altSlash2 further down is the same Alt+/ object.
   */
  public static final KeyStroke ctrlSlash = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke altSlash = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,
            KeyEvent.ALT_MASK);
  public static final KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlX = KeyStroke.getKeyStroke(KeyEvent.VK_X,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlB = KeyStroke.getKeyStroke(KeyEvent.VK_B,
            KeyEvent.CTRL_MASK);
  /**
   * KeyEvent.VK_UNDEFINED is 0, so passing it as the modifiers argument yields a plain F2 with no
   * modifier keys.
   */
  public static final KeyStroke F2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2,
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke ctrlM = KeyStroke.getKeyStroke(KeyEvent.VK_M, 
            KeyEvent.CTRL_MASK);
  /**
   * Ctrl+Backspace. altBackspace on the following field and altBackspace2 further down are both
   * Alt+Backspace and so share one KeyStroke.
   */
  public static final KeyStroke ctrlBackspace = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke altBackspace = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,
            KeyEvent.ALT_MASK);
  public static final KeyStroke ctrlP = KeyStroke.getKeyStroke(KeyEvent.VK_P,
            KeyEvent.CTRL_MASK);
  /**
   * Ctrl+E; internalizeKey below copies this field, so both hold the identical object.
   */
  public static final KeyStroke ctrlE = KeyStroke.getKeyStroke(KeyEvent.VK_E,
            KeyEvent.CTRL_MASK);
  /**
   * Ctrl+back quote; ctrlAltBackQuote and ctrlAltShiftBackQuote further down add Alt and Alt+Shift
   * to the same key.
   */
  public static final KeyStroke ctrlBackQuote = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE,
            KeyEvent.CTRL_MASK);
  /**
   * Uses the extended ALT_DOWN_MASK and SHIFT_DOWN_MASK. They are separate single bits, so adding
   * them gives the same value as OR-ing them.
   */
  public static final KeyStroke altShiftS = KeyStroke.getKeyStroke(KeyEvent.VK_S, 
            KeyEvent.ALT_DOWN_MASK + KeyEvent.SHIFT_DOWN_MASK);
  public static final KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlY = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
            KeyEvent.CTRL_MASK);
  /**
   * Plain F5, F6 and F7, with F8 a few fields later; each uses VK_UNDEFINED (0) for no modifiers
   * and has a Shift form below.
   */
  public static final KeyStroke F5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5,
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke F6 = KeyStroke.getKeyStroke(KeyEvent.VK_F6,
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke F7 = KeyStroke.getKeyStroke(KeyEvent.VK_F7,
            KeyEvent.VK_UNDEFINED);
  /**
   * Ctrl+O; getAltKeyStroke maps it to Ctrl+F7.
   */
  public static final KeyStroke ctrlO = KeyStroke.getKeyStroke(KeyEvent.VK_O, 
            KeyEvent.CTRL_MASK);
  public static final KeyStroke F8 = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 
            KeyEvent.VK_UNDEFINED);
  /**
   * Shift+F5 through Shift+F8 repeat the plain F5 to F8 fields above with Shift added.
   */
  public static final KeyStroke shiftF5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 
            KeyEvent.SHIFT_MASK);
  public static final KeyStroke shiftF6 = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 
            KeyEvent.SHIFT_MASK);
  public static final KeyStroke shiftF7 = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 
            KeyEvent.SHIFT_MASK);
  public static final KeyStroke shiftF8 = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 
            KeyEvent.SHIFT_MASK);
  /**
   * Shift+Delete; altDelete and altShiftDelete further down put Alt and Alt+Shift on the same key.
   */
  public static final KeyStroke shiftDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
            KeyEvent.SHIFT_MASK);
  public static final KeyStroke shiftF9 = KeyStroke.getKeyStroke(KeyEvent.VK_F9,
            KeyEvent.SHIFT_MASK);
  /**
   * Ctrl+= here and Ctrl+- on the next field. These use the main-keyboard VK_EQUALS and VK_MINUS
   * codes, not the keypad VK_ADD and VK_SUBTRACT that altAdd and altSubtract use.
   */
  public static final KeyStroke ctrlEquals = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlMinus = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, 
            KeyEvent.CTRL_MASK);
  public static final KeyStroke F4 = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke F3 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T, 
            KeyEvent.CTRL_MASK);
  /**
   * Shift+F3, the Shift form of the F3 field just above.
   */
  public static final KeyStroke shiftF3 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 
            KeyEvent.SHIFT_MASK);
  /**
   * Ctrl+Shift+G, written with + on the old masks. CTRL_MASK and SHIFT_MASK are separate bits, so
   * this equals CTRL_MASK | SHIFT_MASK.
   */
  public static final KeyStroke ctrlShiftG = KeyStroke.getKeyStroke(KeyEvent.VK_G, 
            KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlN = KeyStroke.getKeyStroke(KeyEvent.VK_N,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlR = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlD = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.CTRL_MASK);
  /**
   * Ctrl+Shift+E built from the extended masks; no other field in this class holds this
   * combination.
   */
  public static final KeyStroke ctrlE192 = KeyStroke.getKeyStroke(KeyEvent.VK_E, 
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
  public static final KeyStroke ctrlI192 = KeyStroke.getKeyStroke(KeyEvent.VK_I, 
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
  /**
   * Ctrl+PageDown here and Ctrl+PageUp next. ctrlShiftPageDown, ctrlShiftPageUp, altPageDown and
   * altPageUp further down put other modifiers on the same two keys.
   */
  public static final KeyStroke ctrlPageDown = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlPageUp = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
            KeyEvent.CTRL_MASK);
  /**
   * Ctrl+1 through Ctrl+0, one field per top-row digit key (VK_1 to VK_0, not the keypad codes).
   * The altShift, ctrlShift and alt digit groups below follow the same pattern with other
   * modifiers.
   */
  public static final KeyStroke ctrl1 = KeyStroke.getKeyStroke(KeyEvent.VK_1,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl2 = KeyStroke.getKeyStroke(KeyEvent.VK_2,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl3 = KeyStroke.getKeyStroke(KeyEvent.VK_3,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl4 = KeyStroke.getKeyStroke(KeyEvent.VK_4,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl5 = KeyStroke.getKeyStroke(KeyEvent.VK_5,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl6 = KeyStroke.getKeyStroke(KeyEvent.VK_6,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl7 = KeyStroke.getKeyStroke(KeyEvent.VK_7,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl8 = KeyStroke.getKeyStroke(KeyEvent.VK_8,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl9 = KeyStroke.getKeyStroke(KeyEvent.VK_9,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrl0 = KeyStroke.getKeyStroke(KeyEvent.VK_0,
            KeyEvent.CTRL_MASK);
  /**
   * Alt+Shift on each top-row digit, combined with | on the old masks.
   */
  public static final KeyStroke altShift1 = KeyStroke.getKeyStroke(KeyEvent.VK_1,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift2 = KeyStroke.getKeyStroke(KeyEvent.VK_2,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift3 = KeyStroke.getKeyStroke(KeyEvent.VK_3,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift4 = KeyStroke.getKeyStroke(KeyEvent.VK_4,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift5 = KeyStroke.getKeyStroke(KeyEvent.VK_5,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift6 = KeyStroke.getKeyStroke(KeyEvent.VK_6,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift7 = KeyStroke.getKeyStroke(KeyEvent.VK_7,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift8 = KeyStroke.getKeyStroke(KeyEvent.VK_8,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift9 = KeyStroke.getKeyStroke(KeyEvent.VK_9,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShift0 = KeyStroke.getKeyStroke(KeyEvent.VK_0,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  /**
   * Ctrl+Q, then plain F9, F11 and F12, again with VK_UNDEFINED (0) as the modifiers.
   */
  public static final KeyStroke ctrlQ = KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke F9 = KeyStroke.getKeyStroke(KeyEvent.VK_F9,
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke F11 = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 
            KeyEvent.VK_UNDEFINED);
  public static final KeyStroke F12 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 
            KeyEvent.VK_UNDEFINED);
  /**
   * Moves a workspace between the main window and its own window (Ctrl+E). The same stroke
   * externalizes in the main window and internalizes in an external one.
   */
  public static final KeyStroke internalizeKey = ctrlE;
  /**
   * From here the Ctrl+Shift fields reuse letters and digits that are bound to Ctrl alone above,
   * for example ctrlShiftN beside ctrlN and ctrlShift1 beside ctrl1.
   */
  public static final KeyStroke ctrlShiftN = KeyStroke.getKeyStroke(KeyEvent.VK_N,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftR = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftD = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftPageDown = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftPageUp = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift1 = KeyStroke.getKeyStroke(KeyEvent.VK_1,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift2 = KeyStroke.getKeyStroke(KeyEvent.VK_2,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift3 = KeyStroke.getKeyStroke(KeyEvent.VK_3,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift4 = KeyStroke.getKeyStroke(KeyEvent.VK_4,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift5 = KeyStroke.getKeyStroke(KeyEvent.VK_5,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift6 = KeyStroke.getKeyStroke(KeyEvent.VK_6,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift7 = KeyStroke.getKeyStroke(KeyEvent.VK_7,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift8 = KeyStroke.getKeyStroke(KeyEvent.VK_8,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift9 = KeyStroke.getKeyStroke(KeyEvent.VK_9,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShift0 = KeyStroke.getKeyStroke(KeyEvent.VK_0,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftT = KeyStroke.getKeyStroke(KeyEvent.VK_T,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftP = KeyStroke.getKeyStroke(KeyEvent.VK_P,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  /**
   * Ctrl+Shift+S; altShiftS above is Alt+Shift+S, a different stroke.
   */
  public static final KeyStroke ctrlShiftS2 = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftI = KeyStroke.getKeyStroke(KeyEvent.VK_I,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftM = KeyStroke.getKeyStroke(KeyEvent.VK_M,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlShiftC = KeyStroke.getKeyStroke(KeyEvent.VK_C,
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  /**
   * Ctrl+C, then Ctrl+Shift+Insert and Ctrl+Insert on the following fields.
   */
  public static final KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, 
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlShiftInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 
            KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke ctrlInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 
            KeyEvent.CTRL_MASK);
  /**
   * The blank line inside the call is only whitespace; the stroke is Ctrl+Alt+back quote.
   */
  public static final KeyStroke ctrlAltBackQuote = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE,

            KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
  public static final KeyStroke ctrlAltShiftBackQuote = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE,

            KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  /**
   * Alt+Insert here and Alt+Delete next; insertAltAlias and deleteAltAlias further down refer to
   * these same two objects.
   */
  public static final KeyStroke altInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
            KeyEvent.ALT_MASK);
  /**
   * Alt+Shift+Insert and, next, Alt+Shift+Delete.
   */
  public static final KeyStroke altShiftInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShiftDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  /**
   * Alt+letter fields start here, and many letters get several fields; for example altR and altR2
   * up to altR7 are all Alt+R. getKeyStroke returns one shared instance per combination, so every
   * field for a letter holds the same object and compares equal with ==.
   */
  public static final KeyStroke altR = KeyStroke.getKeyStroke(KeyEvent.VK_R, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altD = KeyStroke.getKeyStroke(KeyEvent.VK_D, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altP = KeyStroke.getKeyStroke(KeyEvent.VK_P, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altBackspace2 = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altF = KeyStroke.getKeyStroke(KeyEvent.VK_F, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altC = KeyStroke.getKeyStroke(KeyEvent.VK_C, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altM = KeyStroke.getKeyStroke(KeyEvent.VK_M, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altE = KeyStroke.getKeyStroke(KeyEvent.VK_E, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altK = KeyStroke.getKeyStroke(KeyEvent.VK_K, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altL = KeyStroke.getKeyStroke(KeyEvent.VK_L, 
            KeyEvent.ALT_MASK);
  /**
   * Ctrl+Left and Ctrl+Right. altLeft/altRight and altLeft2/altRight2 below are the Alt forms, and
   * each pair shares one object.
   */
  public static final KeyStroke ctrlLeft = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke ctrlRight = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
            KeyEvent.CTRL_MASK);
  /**
   * Alt with keypad plus (VK_ADD) here and keypad minus (VK_SUBTRACT) next; getAltKeyStroke maps
   * them to Alt+= and Alt+- on the main keyboard.
   */
  public static final KeyStroke altAdd = KeyStroke.getKeyStroke(KeyEvent.VK_ADD,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altSubtract = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,
            KeyEvent.ALT_MASK);
  /**
   * Built from VK_F with Alt, so it is Alt+F, the same shared object as altF, altF3 and altF4.
   */
  public static final KeyStroke altF2 = KeyStroke.getKeyStroke(KeyEvent.VK_F, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altB = KeyStroke.getKeyStroke(KeyEvent.VK_B, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altS = KeyStroke.getKeyStroke(KeyEvent.VK_S, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altSlash2 = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 
            KeyEvent.ALT_MASK);
  /**
   * Alt+H; getAltKeyStroke maps it to Alt+F1.
   */
  public static final KeyStroke altH = KeyStroke.getKeyStroke(KeyEvent.VK_H, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altV = KeyStroke.getKeyStroke(KeyEvent.VK_V, 
            KeyEvent.ALT_MASK);
  public static final KeyStroke altPageDown = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altPageUp = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
            KeyEvent.ALT_MASK);
  /**
   * Alt+1 through Alt+0 on the top-row digits; alt1b to alt4b below repeat Alt+1 to Alt+4 and
   * share their objects.
   */
  public static final KeyStroke alt1 = KeyStroke.getKeyStroke(KeyEvent.VK_1,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt2 = KeyStroke.getKeyStroke(KeyEvent.VK_2,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt3 = KeyStroke.getKeyStroke(KeyEvent.VK_3,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt4 = KeyStroke.getKeyStroke(KeyEvent.VK_4,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt5 = KeyStroke.getKeyStroke(KeyEvent.VK_5,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt6 = KeyStroke.getKeyStroke(KeyEvent.VK_6,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt7 = KeyStroke.getKeyStroke(KeyEvent.VK_7,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt8 = KeyStroke.getKeyStroke(KeyEvent.VK_8,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt9 = KeyStroke.getKeyStroke(KeyEvent.VK_9,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt0 = KeyStroke.getKeyStroke(KeyEvent.VK_0,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altN = KeyStroke.getKeyStroke(KeyEvent.VK_N,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altR2 = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altD2 = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.ALT_MASK);
  /**
   * Ctrl+V, declared among the Alt fields. Its position has no effect because it does not read any
   * other field.
   */
  public static final KeyStroke ctrlV = KeyStroke.getKeyStroke(KeyEvent.VK_V,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke alt1b = KeyStroke.getKeyStroke(KeyEvent.VK_1,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt2b = KeyStroke.getKeyStroke(KeyEvent.VK_2,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt3b = KeyStroke.getKeyStroke(KeyEvent.VK_3,
            KeyEvent.ALT_MASK);
  public static final KeyStroke alt4b = KeyStroke.getKeyStroke(KeyEvent.VK_4,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altA = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altQ = KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altC2 = KeyStroke.getKeyStroke(KeyEvent.VK_C,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altD3 = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altR3 = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altO = KeyStroke.getKeyStroke(KeyEvent.VK_O,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altW = KeyStroke.getKeyStroke(KeyEvent.VK_W,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altK2 = KeyStroke.getKeyStroke(KeyEvent.VK_K,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altL2 = KeyStroke.getKeyStroke(KeyEvent.VK_L,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altY = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altV2 = KeyStroke.getKeyStroke(KeyEvent.VK_V,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altU = KeyStroke.getKeyStroke(KeyEvent.VK_U,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altA2 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altD4 = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altR4 = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altM2 = KeyStroke.getKeyStroke(KeyEvent.VK_M,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altE2 = KeyStroke.getKeyStroke(KeyEvent.VK_E,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altX = KeyStroke.getKeyStroke(KeyEvent.VK_X,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altT = KeyStroke.getKeyStroke(KeyEvent.VK_T,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altN2 = KeyStroke.getKeyStroke(KeyEvent.VK_N,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altA3 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altL3 = KeyStroke.getKeyStroke(KeyEvent.VK_L,
            KeyEvent.ALT_MASK);
  /**
   * Alt+Shift on the letters I, D, G, T, V and R, one field each.
   */
  public static final KeyStroke altShiftI = KeyStroke.getKeyStroke(KeyEvent.VK_I,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShiftD = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShiftG = KeyStroke.getKeyStroke(KeyEvent.VK_G,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShiftT = KeyStroke.getKeyStroke(KeyEvent.VK_T,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShiftV = KeyStroke.getKeyStroke(KeyEvent.VK_V,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altShiftR = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altB2 = KeyStroke.getKeyStroke(KeyEvent.VK_B,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altO2 = KeyStroke.getKeyStroke(KeyEvent.VK_O,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altA4 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altE3 = KeyStroke.getKeyStroke(KeyEvent.VK_E,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altX2 = KeyStroke.getKeyStroke(KeyEvent.VK_X,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altW2 = KeyStroke.getKeyStroke(KeyEvent.VK_W,
            KeyEvent.ALT_MASK);
  /**
   * These aliases copy the referenced field during static initialization, so they must stay below
   * the fields they name. Declared above them, they would read null.
   */
  public static final KeyStroke insertAltAlias = altInsert;
  public static final KeyStroke deleteAltAlias = altDelete;
  public static final KeyStroke altT2 = KeyStroke.getKeyStroke(KeyEvent.VK_T,
            KeyEvent.ALT_MASK);
  /**
   * altEAlias here and altEAlias2 further down both copy altE3, so they hold the same Alt+E object
   * as altE, altE2 and altE4.
   */
  public static final KeyStroke altEAlias = altE3;
  /**
   * Copies altW2, the same Alt+W object as altW and altW3.
   */
  public static final KeyStroke altWAlias = altW2;
  public static final KeyStroke altS2 = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altF3 = KeyStroke.getKeyStroke(KeyEvent.VK_F,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altS3 = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altEAlias2 = altE3;
  public static final KeyStroke altT3 = KeyStroke.getKeyStroke(KeyEvent.VK_T,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altR5 = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altO3 = KeyStroke.getKeyStroke(KeyEvent.VK_O,
            KeyEvent.ALT_MASK);
  /**
   * Alt+J here and Alt+Shift+J on the next field.
   */
  public static final KeyStroke altJ = KeyStroke.getKeyStroke(KeyEvent.VK_J,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altShiftJ = KeyStroke.getKeyStroke(KeyEvent.VK_J,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);
  public static final KeyStroke altT4 = KeyStroke.getKeyStroke(KeyEvent.VK_T,
            KeyEvent.ALT_MASK);
  /**
   * Ctrl+D again, the identical object to ctrlD above.
   */
  public static final KeyStroke ctrlD2 = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.CTRL_MASK);
  public static final KeyStroke altA5 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altS4 = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altW3 = KeyStroke.getKeyStroke(KeyEvent.VK_W,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altY2 = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altD5 = KeyStroke.getKeyStroke(KeyEvent.VK_D,
            KeyEvent.ALT_MASK);
  /**
   * Alt+G; altShiftG above is its Shift form.
   */
  public static final KeyStroke altG = KeyStroke.getKeyStroke(KeyEvent.VK_G,
            KeyEvent.ALT_MASK);
  /**
   * Alt+Right here and Alt+Left next; altRight2 and altLeft2 further down are the same two
   * objects.
   */
  public static final KeyStroke altRight = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altLeft = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altN3 = KeyStroke.getKeyStroke(KeyEvent.VK_N,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altR6 = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altO4 = KeyStroke.getKeyStroke(KeyEvent.VK_O,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altU2 = KeyStroke.getKeyStroke(KeyEvent.VK_U,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altS5 = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altE4 = KeyStroke.getKeyStroke(KeyEvent.VK_E,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altK3 = KeyStroke.getKeyStroke(KeyEvent.VK_K,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altI = KeyStroke.getKeyStroke(KeyEvent.VK_I,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altC3 = KeyStroke.getKeyStroke(KeyEvent.VK_C,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altL4 = KeyStroke.getKeyStroke(KeyEvent.VK_L,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altB3 = KeyStroke.getKeyStroke(KeyEvent.VK_B,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altS6 = KeyStroke.getKeyStroke(KeyEvent.VK_S,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altA6 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altF4 = KeyStroke.getKeyStroke(KeyEvent.VK_F,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altR7 = KeyStroke.getKeyStroke(KeyEvent.VK_R,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altM3 = KeyStroke.getKeyStroke(KeyEvent.VK_M,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altQ2 = KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altA7 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
            KeyEvent.ALT_MASK);
  /**
   * Ctrl+O again, the same object as ctrlO, so getAltKeyStroke also returns Ctrl+F7 when it is
   * passed ctrlO2.
   */
  public static final KeyStroke ctrlO2 = KeyStroke.getKeyStroke(KeyEvent.VK_O,
            KeyEvent.CTRL_MASK);
  /**
   * Alt+Home, the only Home-key stroke in this class.
   */
  public static final KeyStroke altHome = KeyStroke.getKeyStroke(KeyEvent.VK_HOME,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altLeft2 = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
            KeyEvent.ALT_MASK);
  public static final KeyStroke altRight2 = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
            KeyEvent.ALT_MASK);
  /**
   * Alt+Shift+P, the last constant; ctrlShiftP above is the Ctrl form.
   */
  public static final KeyStroke altShiftP = KeyStroke.getKeyStroke(KeyEvent.VK_P,
            KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK);


  // Returns the alternative key stroke for a few known strokes, or null.
  public static KeyStroke getAltKeyStroke(KeyStroke aKeyStroke)
  {
    // Matching is by reference against the constants above, and it also succeeds for any equal
    // stroke obtained from KeyStroke.getKeyStroke because those are shared instances. For example,
    // passing ctrlH returns plain F1, passing altAdd returns Alt+=, and passing ctrlS matches none
    // of the five cases and returns null.
    if (aKeyStroke == ctrlH)
      return KeyStroke.getKeyStroke(KeyEvent.VK_F1,
            KeyEvent.VK_UNDEFINED);
    else if (aKeyStroke == altH)
      return KeyStroke.getKeyStroke(KeyEvent.VK_F1,
            KeyEvent.ALT_MASK);
    else if (aKeyStroke == altAdd)
      return KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
            KeyEvent.ALT_MASK);
    else if (aKeyStroke == altSubtract)
      return KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
            KeyEvent.ALT_MASK);
    else if (aKeyStroke == ctrlO)
      return KeyStroke.getKeyStroke(KeyEvent.VK_F7,
            KeyEvent.CTRL_MASK);

    // Null means no alternative exists, and callers must check for it before using the result.
    return null;
  }

  /**
   * Builds display text as the modifier text, a '+', then the key text, using KeyEvent helpers
   * whose wording comes from the AWT toolkit.
   */
  public static String describeKeyStroke(KeyStroke keyStroke)
  {
    try
    {
      // For F2 and the other strokes built with VK_UNDEFINED the modifiers are 0, so the modifier
      // text comes back empty.
      String modifiers = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
      String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
      // Blank or empty modifier text returns the key text alone, so plain F2 shows only its key
      // name, with no leading '+'.
      if (modifiers.trim().length() == 0)
        return key;
      else
        return modifiers+'+'+key;
    }
    catch (Throwable e)
    {
      // A null stroke throws NullPointerException at getModifiers and ends up here; the error is
      // reported and an empty string is returned instead.
      ErrorReporter.report(e, KeyStrokes.class);
      return "";
    }
  }

}
