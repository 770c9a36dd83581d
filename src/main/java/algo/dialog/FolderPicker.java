/*
 * Shows a chosen folder path in a right-aligned label with a square browse button beside it.
 * Clicks reach onBrowse through a FolderPickerListener. onBrowse opens a directories-only chooser
 * and writes the result into the label, which serves as the only storage for the path. The label
 * starts as "", so isPathEmpty is true until a folder is picked.
 */
package algo.dialog;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingConstants;

/**
 * Компонент, который позволяет пользователю выбирать папки.
 * Он отображает выбранный путь в метке и включает кнопку обзора с иконкой.
 */
class FolderPicker extends ComponentPanel {

   private AutoSizeLabel pathLabel;
   private ComponentButton browseButton;
   private StringActionListener browseListener;

   public FolderPicker() {
      initComponents();
      layoutComponents();
   }

   /**
    * Returns early when canClose() is true; otherwise it detaches the listener before disposing
    * the button, so no click reaches a torn-down picker.
    */
   @Override
   public void destroy() {
      if (canClose()) {
         return;
      }
      browseButton.removeFireListener( browseListener );
      browseButton.dispose();
      browseListener = null;
      super.destroy();
   }

   private void initComponents() {
      browseListener = new FolderPickerListener( this );

      pathLabel = new AutoSizeLabel( "" );
      pathLabel.setHorizontalAlignment( SwingConstants.RIGHT );
      pathLabel.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );

      browseButton = new ComponentButton( "id_choose_folder" );
      browseButton.addFireListener( browseListener );
      configureBrowse();
   }

   /**
    * Placing the button between two vertical glues keeps it vertically centered at its fixed size,
    * while the label in CENTER takes the remaining width.
    */
   private void layoutComponents() {
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
      panel.add( Box.createVerticalGlue() );
      panel.add( browseButton );
      panel.add( Box.createVerticalGlue() );

      setLayout( new BorderLayout( 5, 5 ) );
      add( pathLabel, BorderLayout.CENTER );
      add( panel, BorderLayout.EAST );
   }

   /**
    * The button side length is scaled from the font size between 28 and 42. The icon is 12 px
    * smaller, so a 28 px button gets a 16 px icon. The label height is the larger of 20 and the
    * font height plus 6: a 15 px font height gives 21, and a 12 px one gives 20.
    */
   private void configureBrowse() {
      Font pixelFont = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
      int dimension = (int) SwingUtils2.linearScale( 28.0, 42.0, pixelFont.getSize() );

      browseButton.setFixedSize( dimension, dimension );

      int imageDimension = dimension - 12;
      ImageIcon imageIcon = IconLoader.loadIconScaled( "Edit icon small", imageDimension );
      browseButton.setIcon( imageIcon );

      FontMetrics metrics = FallbackFont.getMetrics( pixelFont );
      int fontHeight = metrics.getHeight();
      int height = Math.max( 20, fontHeight + 6 );
      pathLabel.setFixedHeight( height );
   }

   /**
    * The tooltip repeats the path so it can be read when the label is too narrow.
    */
   public void setPath( String path ) {
      pathLabel.setText( path );
      pathLabel.setToolTipText( path );
   }

   public String getPath() {
      return pathLabel.getText();
   }

   public boolean isPathEmpty() {
      String path = pathLabel.getText();
      return ((path == null) || path.isEmpty());
   }

   /**
    * Ignores every command except id_choose_folder. The chooser starts in the folder last stored
    * under the key "DevelopAlgos", if one exists. The label changes only when the user approves
    * and the selection is an existing directory. The parent folder is stored, not the selection
    * itself: choosing C:/work/algos shows C:/work/algos and reopens in C:/work next time.
    */
   final void onBrowse( String cid ) {
      if ("id_choose_folder".equals( cid )) {
         JFileChooser fileChooser = new JFileChooser();
         fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
         final String appKey = "DevelopAlgos";
         String appPath = FileUtils2.getLastFolderPath( appKey );
         File directory = appPath != null ? new File( appPath ) : null;
         if (directory != null) {
            fileChooser.setCurrentDirectory( directory );
         }

         int option = fileChooser.showOpenDialog(this);
         if (option == JFileChooser.APPROVE_OPTION) {
            File chosenFolder = fileChooser.getSelectedFile();
            if ((chosenFolder != null) && chosenFolder.isDirectory()) {
               String selectedFolderParent = chosenFolder.getParent();
               FileUtils2.saveLastFolderPath( selectedFolderParent, appKey );
               String folderPath = chosenFolder.getPath();
               setPath( folderPath );
            }
         }
      }
   }

}
