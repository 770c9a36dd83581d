package algo.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.H.version.VersionHolder;
import CVS.Hub.TradingAlgoHub;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Диалоговое окно для создания нового Algo.
 */
@SuppressWarnings( "serial" )
public class NewAlgoDialog extends PopupContent {

   private ButtonBar buttonBar;
   private VersionField versionField;
   private FolderPicker pathPicker;
   private JTextArea descriptionArea;
   private JTextField nameField;
   private JLabel bridgeLabel;
   private Font font;
   private VersionHolder algoRegistry;
   private boolean confirmed;

   public NewAlgoDialog() {
      setTitle( "New Algo" );
      setResizable( false );
      confirmed = false;
      // Must be set before initFields, which reads the version number and the bridge text from it.
      algoRegistry = VersionHolder.getInstance();

      initFields();
      initLayout();
   }

   @Override
   public void destroy() {
      if (canClose())
         return;
      // The listener is removed before buttonBar is destroyed.
      pathPicker.destroy();
      buttonBar.removeListener( getActionListener() );
      buttonBar.destroy();
      algoRegistry = null;
      super.destroy();
   }

   private void initFields() {
      font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );

      buttonBar = new ButtonBar();
      buttonBar.addListener( getActionListener() );

      nameField = new JTextField();
      nameField.setHorizontalAlignment( SwingConstants.RIGHT );
      nameField.setFont( font );

      versionField = new VersionField();
      versionField.setText( algoRegistry.getVersionNumber() );
      versionField.setHorizontalAlignment( SwingConstants.RIGHT );
      versionField.setFont( font );

      // 7 rows by 30 columns, wrapping at word boundaries.
      descriptionArea = new JTextArea( "", 7, 30 );
      descriptionArea.setLineWrap( true );
      descriptionArea.setWrapStyleWord( true );
      descriptionArea.setFont( font );

      bridgeLabel = new JLabel( algoRegistry.getVersion() );
      bridgeLabel.setHorizontalAlignment( JLabel.RIGHT );
      bridgeLabel.setFont( font );

      pathPicker = new FolderPicker();
   }

   private void initLayout() {
      JComponent center = createContent();

      setLayout( new BorderLayout( 10, 10 ) );
      add( center, BorderLayout.CENTER );
      add( buttonBar, BorderLayout.SOUTH );
      setBorder( BorderFactory.createEmptyBorder( 5, 3, 5, 3 ) );
   }

   /**
    * Создает и настраивает содержимое центральной области диалогового окна.
    *
    * @return Компонент Swing, представляющий центральную область
    */
   private ComponentPanel createContent() {
      ComponentPanel panel = new ComponentPanel();
      // Any failure while building the rows is reported and the panel is still returned, so the
      // dialog opens with whatever rows were added.
      try {
         Font labelFont = FontFactory.deriveFontByStyle( font, FontStyle.STYLE_BOLD );

         panel.setLayout( new GridBagLayout() );

         GridBagConstraints gbc = new GridBagConstraints();
         gbc.insets = new Insets( 5, 10, 5, 10 );
         gbc.anchor = GridBagConstraints.WEST;
         gbc.fill = GridBagConstraints.HORIZONTAL;

         // Each call takes two grid rows: fields land on rows 0, 2, 4, 6 and 8, and separators on
         // the odd rows between them.
         int row = 0;
         row = addRow( panel, gbc, row, "Name", nameField, labelFont );
         row = addRow( panel, gbc, row, "Version", versionField, labelFont );
         row = addRow( panel, gbc, row, "Bridge", bridgeLabel, labelFont );
         row = addRow( panel, gbc, row, "Description", descriptionArea, labelFont );
         row = addRow( panel, gbc, row, "Path", pathPicker, labelFont );

         panel.setBorder( BorderFactory.createEmptyBorder( 5, 10, 15, 10 ) );
      } catch (Throwable e) {
         ErrorReporter.report( e, getClass(), "NewAlgoDialog - createContent()" );
      }

      return panel;
   }

   /**
    * Добавляет метку и соответствующее поле ввода (или компонент) в указанную
    * панель контейнера в заданной строке.
    * Этот метод настраивает размещение компонентов с помощью указанных
    * ограничений, подстраивается под особенности высоких компонентов,
    * таких как JTextArea, и добавляет простую горизонтальную разделительную линию
    * после каждой записи для лучшей читаемости.
    *
    * @param panel Панель контейнера, в которую добавляется строка.
    * @param gbc Общие ограничения компоновки, используемые в качестве основы для
    *            размещения.
    * @param row Индекс строки (на основе нуля), в которую добавляется контент.
    * @param labelText Текст, отображаемый для метки поля.
    * @param component Компонент пользовательского интерфейса (например, JTextField, JTextArea), связанный с
    *                  меткой.
    * @param font Шрифт для текста метки.
    * @return Индекс строки, расположенный ниже текущей строки (следующая доступная
    *         строка).
    */
   private int addRow( ComponentPanel panel, GridBagConstraints gbc, int row, String labelText, JComponent component, Font font ) {

      JLabel label = new JLabel( labelText );
      label.setFont( font );

      // Определяем, является ли текущий компонент JTextArea
      boolean isTextArea = component instanceof JTextArea;

      // 1) Левая колонка (label)
      int anchor = isTextArea ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;

      // Each part works on a clone, so the shared gbc is unchanged between calls.
      GridBagConstraints labelGbc = (GridBagConstraints) gbc.clone();
      labelGbc.gridx = 0;
      labelGbc.gridy = row;
      // Equal weights split extra width evenly between the label and value columns.
      labelGbc.weightx = 0.5;
      labelGbc.fill = GridBagConstraints.NONE;
      // Next to a text area the label is anchored at the top, so it lines up with the first line.
      labelGbc.anchor = anchor;
      labelGbc.insets = new Insets( 0, 5, 0, 30 );
      panel.add( label, labelGbc );

      // 2) Правый столбец (компонент)
      GridBagConstraints gbcValue = (GridBagConstraints) gbc.clone();
      gbcValue.gridx = 1;
      gbcValue.gridy = row;
      gbcValue.weightx = 0.5;
      // A text area gets four times the extra height of other rows, fills both ways and sits in a
      // scroll pane, so long descriptions scroll.
      gbcValue.weighty = isTextArea ? 4 : 1;

      if (isTextArea) {
         gbcValue.fill = GridBagConstraints.BOTH;
         JScrollPane scrollPane = new JScrollPane( component );
         panel.add( scrollPane, gbcValue );
      } else {
         gbcValue.fill = GridBagConstraints.HORIZONTAL;
         panel.add( component, gbcValue );
      }

      // 3) Добавляем тонкую горизонтальную линию под текущей строкой (во всю ширину 2 столбцов)
      // Для этого возьмём тот же gbc, но начнём на строке row+1
      GridBagConstraints gbcSep = (GridBagConstraints) gbc.clone();
      gbcSep.gridx = 0;
      gbcSep.gridy = row + 1;
      gbcSep.gridwidth = 2;
      gbcSep.fill = GridBagConstraints.HORIZONTAL;
      gbcSep.insets = new Insets( 3, 0, 3, 0 );

      // Используем JSeparator для создания тонкой горизонтальной линии
      JSeparator separator = new JSeparator();
      panel.add( separator, gbcSep );

      // Увеличиваем номер строки на 2:
      // 1) под текущую строку (row)
      // 2) разделительную линию (row+1)
      return row + 2;
   }

   /**
    * True only after Continue created an algo; false after Cancel or any other close.
    */
   public boolean isConfirmed() {
      return confirmed;
   }

   @Override
   protected void onCommand( String cid ) {

      // Checks run in this order. The first failure shows an error and returns, leaving the dialog
      // open and confirmed false.
      if ("id_continue".equals( cid )) {
         String name = nameField.getText();
         if (name.isEmpty()) {
            String text = "Please specify the name for this algo.";
            new MessageWindow( text, MessageWindow.errorLevel ).showPopupTitled( this, Messages.getMessage( "General", "Error" ), true );
            return;
         }

         // Если имя уже в списке, выводим ошибку.
         if (!algoRegistry.isSupported( name )) {
            String text = "Algorithm name is already used. Please choose another one.";
            new MessageWindow( text, MessageWindow.errorLevel ).showPopupTitled( this, Messages.getMessage( "General", "Error" ), true );
            return;
         }

         // Emptiness is checked first because isValidVersion accepts empty text, so hasValidFormat
         // alone would let it through.
         if (versionField.isEmpty()) {
            String text = "Please specify the version for this algo.";
            new MessageWindow( text, MessageWindow.errorLevel ).showPopupTitled( this, Messages.getMessage( "General", "Error" ), true );
            return;
         }

         if (!versionField.hasValidFormat()) {
            String text = "Invalid version format.\nPlease enter the version in the format X.X.X (e.g., 1.2.3), where X is a number.";
            new MessageWindow( text, MessageWindow.errorLevel ).showPopupTitled( this, Messages.getMessage( "General", "Error" ), true );
            return;
         }

         String description = descriptionArea.getText();
         // Only empty text is rejected here.
         if (description.isEmpty()) {
            String text = "Please specify the description for this algo.";
            new MessageWindow( text, MessageWindow.errorLevel ).showPopupTitled( this, Messages.getMessage( "General", "Error" ), true );
            return;
         }

         if (pathPicker.isPathEmpty()) {
            String text = "Please specify the path to the folder where the algo will be stored.";
            new MessageWindow( text, MessageWindow.errorLevel ).showPopupTitled( this, Messages.getMessage( "General", "Error" ), true );
            return;
         }

         String version = versionField.getText();

         String bridge = bridgeLabel.getText();

         String directory = pathPicker.getPath();

         // Создаем алгоритм
         TradingAlgoHub hub = new TradingAlgoHub();
         // A hub is created for this one call and released right after it.
         try {
            hub.createTradingAlgorithm( name, description, version, bridge, Paths.get( directory ) );
         } finally {
            hub.release();
         }

         // Reached only after createTradingAlgorithm returns; if it throws, neither confirmed nor
         // requestClose is set.
         confirmed = true;
         requestClose();
      } else if ("id_cancel".equals( cid )) {
         confirmed = false;
         requestClose();
      } else {
         // Other command ids are handled by the base class.
         super.onCommand( cid );
      }

   }

}
