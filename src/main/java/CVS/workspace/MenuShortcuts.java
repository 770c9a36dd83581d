package CVS.workspace;

import javax.swing.KeyStroke;

/**
 * Key strokes of the main menu and main toolbar actions. A null entry means the action has no
 * shortcut. The values are shared with KeyStrokes, so identity comparisons (such as
 * KeyStrokes.getAltKeyStroke) work on them.
 */
public final class MenuShortcuts {

    private MenuShortcuts() {
    }

    public static final KeyStroke ctrlQ = KeyStrokes.ctrlQ;
    public static final KeyStroke F9 = KeyStrokes.F9;
    public static final KeyStroke F11 = KeyStrokes.F11;
    public static final KeyStroke F12 = KeyStrokes.F12;

    public static final KeyStroke enableDocking = KeyStrokes.ctrlShiftG;
    public static final KeyStroke autoArrange = KeyStrokes.shiftF3;
    public static final KeyStroke showTitlebars = KeyStrokes.ctrlT;
    public static final KeyStroke setTemplate = KeyStrokes.F3;
    public static final KeyStroke print = KeyStrokes.ctrlBackspace;
    public static final KeyStroke saveSettings = KeyStrokes.ctrlS;
    public static final KeyStroke undo = KeyStrokes.ctrlZ;
    public static final KeyStroke redo = KeyStrokes.ctrlY;
    public static final KeyStroke helpTopics = KeyStrokes.ctrlH;

    public static final KeyStroke newWorkspace = KeyStrokes.ctrlN;
    public static final KeyStroke renameWorkspace = KeyStrokes.ctrlR;
    public static final KeyStroke deleteWorkspace = KeyStrokes.ctrlD;
    public static final KeyStroke externalizeWorkspace = KeyStrokes.internalizeKey;
    public static final KeyStroke newFrame = KeyStrokes.ctrlShiftN;
    public static final KeyStroke renameFrame = KeyStrokes.ctrlShiftR;
    public static final KeyStroke deleteFrame = KeyStrokes.ctrlShiftD;

    // Actions without a default shortcut.
    public static final KeyStroke themes = null;
    public static final KeyStroke quotesDataSource = null;
    public static final KeyStroke preferences = null;
    public static final KeyStroke screenshot = null;
    public static final KeyStroke changeContractMonth = null;
    public static final KeyStroke loadBackupSettings = null;
    public static final KeyStroke videoHelp = null;
    public static final KeyStroke contactUs = null;
    public static final KeyStroke about = null;
    public static final KeyStroke mySubscriptions = null;
    public static final KeyStroke viewFeatures = null;
    public static final KeyStroke logOff = null;
    public static final KeyStroke exit = null;
}
