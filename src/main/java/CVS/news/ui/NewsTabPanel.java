package CVS.news.ui;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.AbstractDataset;
import CVS.quotes.SeriesRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;

/**
 * This panel represents the news portion of the application.
 */
class NewsTabPanel extends ComponentPanel
{
   private ItemRenderTask reloader;

   // scroll pane around the headline list.
   private StyledScrollPane scrollPane;

   HeadlinesTabbedPane toolbar;
   private NewsPane textView;
   HeadlinesTable2 listView;
   private StyledScrollPane tocScroll;
   private ChainedNewsPane tocTree;
   private AbstractDataset currentItem;

   NewsModule settings;
   PrintSettings configTree;
   // the panel displaying subscription information, if necessary.
   private InfoPanel2 noticeBox = new InfoPanel2();
   private StyledTextPanel noticeBuilder = new StyledTextPanel();

   // the components placed in the main splitter.
   ObjectList mainLayout;
   Splitter topSplit;
   Splitter secondarySplit;

   Splitter contentSplit;

   boolean loaded;

   int pageIndex = 0;
   int scrollOffset = 0;
   JPopupMenu popupMenu;
   NewsSearchPanel actionBar;
   private String accountId;

   NewsContentPane appContext;

   private CentralPaneListener settingsListener;

   private DeferredRefresh refresher;

   private BundleListener bundleListener;
   private ActionDispatcher  tocListener;
   TypeToSearchListener keyListener;
   SearchKeyAdapter searchKeyAdapter;
   DragMoveListener dragListener;
   CursorMouseListener cursorListener;
   ScrollSyncListener scrollListener;
   private ObjectListView hiddenPanel = null;

   public NewsTabPanel(NewsContentPane str)
   {
      accountId = str.getFrameName();
      this.appContext = str;
      refresher = new DeferredRefresh(this);
      settings = new NewsModule();
      configTree = settings.getSettings();
      NewsGroups config = settings.getPreferences();

      noticeBox.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
      // tabbed pane in which the headlines are listed.
      toolbar = new HeadlinesTabbedPane(config, configTree, str);

      // key listener shared by the sub-components of the panel.
      keyListener = new TypeToSearchListener(this);
      // SelectionListener reads owner.keyListener and owner.appContext, so both must be assigned
      // before this line.
      toolbar.addTabListener(new SelectionListener(this));
      // Tabs show their close buttons; a close deletes the tab (ActivateClickListener).
      toolbar.setScrollButtonsVisible(true);

      // text pane in which the content of the news items are displayed.
      textView = new NewsPane(str, configTree);

      // list view of the headlines.
      listView = new HeadlinesTable2(str, config, configTree, new SimpleHeadlinesView());
      // Source 0 marks the headline list; onItemSelected then clears the toolbar selection so only
      // one view shows a selection.
      listView.addHeadlineListener(new ButtonActionListener(this, 0));

      // Source 1 marks the toolbar; it clears the list selection, and in loadItemContent it turns
      // a search group's text into highlight words.
      toolbar.addHeadlineListener(new ButtonActionListener(this, 1));

      // tree component in which the table of contents for the current item is displayed.
      tocTree = new ChainedNewsPane(null, configTree);
      tocListener = new ActionDispatcher(this);
      tocTree.addListener(tocListener);

      // buildUi creates tocScroll and scrollPane, so key listeners can only be attached to them
      // after this call.
      buildUi();
      bundleListener = new BundleListener(this);
      config.addListener(bundleListener);
      textView.addKeyListener(keyListener);
      listView.addKeyListener(keyListener);
      tocScroll.addKeyListener(keyListener);
      settingsListener = new CentralPaneListener(this);
      configTree.addListener(settingsListener);
   }

   @Override
   public void dispose()
   {
      // Groups and print settings hold these listeners, so they are removed before the views are
      // released.
      settings.getPreferences().removeListener(bundleListener);
      removeKeyListener(keyListener);

      configTree.removeListener(settingsListener);

      // Either splitter may be null: ShowStatusPanel sets contentSplit to null, and secondarySplit
      // exists only after it has run.
      if(contentSplit != null)
         contentSplit.dispose();
      if(secondarySplit != null)
         secondarySplit.dispose();
      scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollListener);
      listView.dispose();
      textView.dispose();
      toolbar.dispose();
      configTree.removeListener(settingsListener);
      settings.release();
   }

   public NewsModule getSettings()
   {
      return settings;
   }

   /** Build the UI and all of the UI elements
    */
   private void buildUi()
   {
      setLayout(new BorderLayout());
      ComponentPanel contentPanel = textView;
      ObjectListView subscriptions = Provisioning.getInstance().getSubscriptions();
      // With no subscriptions (null or empty), a notice takes textView's place in the top split.
      // textView is still built and wired, but not shown.
      if(subscriptions == null || subscriptions.size() == 0)
      {
         noticeBuilder.appendText("You are not currently subscribed to any news services.");
         noticeBuilder.newLine();
         noticeBuilder.appendText("You can upgrade your subscription to access news services ");
         noticeBuilder.newLine();
         noticeBuilder.appendText("by clicking on the");
         noticeBuilder.appendText("My Subscriptions", true);
         noticeBuilder.appendText("link, either");
         noticeBuilder.appendLink("<here>", Provisioning.getInstance().getSubscriptionsLink());
         noticeBuilder.appendText("or in the menu above.");
         noticeBox.setContent(noticeBuilder);
         contentPanel = noticeBox;
      }
      // Tab close deletes the tab, max opens it in a window, and rename or double click renames it.
      toolbar.addCloseListener(new ActivateClickListener(this));
      toolbar.addMaxListener(new ToggleClickListener(this));
      toolbar.addRenameListener(new SelectClickListener(this));
      toolbar.addDoubleClickListener(new SelectAltClickListener(this));

      // add an item to the tab menu to handle the tab settings.
      JPopupMenu tabPopup = toolbar.getPopupMenu();
      JMenuItem tabSettingsItem = new JMenuItem(Messages.getMessage("News", "Tabs..."));
      tabSettingsItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      tabSettingsItem.addActionListener(new NewsTabsAction(this));
      tabPopup.addSeparator();
      tabPopup.add(tabSettingsItem);

      // the scroll pane for the headline list
      scrollPane = new StyledScrollPane(listView);
      scrollListener = new ScrollSyncListener(this);
      scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);

      // the panel for the news content sub-divided in to two parts;
      // - basic content and the table of contents
      tocScroll = new StyledScrollPane(tocTree);

      // Horizontal split: content first, table of contents second.
      ObjectList subList = new ObjectList(2);
      subList.add(contentPanel);
      subList.add(tocScroll);
      topSplit = new Splitter(
         subList,
         Orientation.ALIGNEMENT_HORIZONTAL,
         ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
         ResizeScope.RESIZE_ALL_COMPONENTS,
         ExpandTarget.EXPAND_TO_CONTAINER_EDGE,
         11, 10, Splitter.DEFAULT_OPTIONS);

      topSplit.setDividerSize(65);
      topSplit.setItems(subList);

      // the news view subdivided in to three parts;
      // - the toolbar, the content and the headline list.
      mainLayout = new ObjectList(3);
      mainLayout.add(toolbar);
      mainLayout.add(topSplit);
      mainLayout.add(scrollPane);

      contentSplit = new Splitter(mainLayout,Orientation.ALIGNEMENT_VERTICAL,ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST, ResizeScope.RESIZE_ALL_COMPONENTS, ExpandTarget.EXPAND_TO_CONTAINER_EDGE, 11, 10,Splitter.DEFAULT_OPTIONS );
      add(contentSplit, BorderLayout.CENTER);

      // Event 0 of a view moves the splitter divider next to it.
      toolbar.addNotifyListener(new ActivateRowHandler(this));
      textView.addListener(new SecondRowHandler(this));
      listView.addNotifyListener(new PreviousRowHandler(this));
   }

   public void applyColors(NewsModuleTheme scheme)
   {
      PropertyContainer psetTree = configTree.getStore();
      psetTree.getProperty("body bg").setValue( scheme.getSetting("background color").getValue());
      psetTree.getProperty("body fg").setValue(scheme.getSetting("text color").getValue());
      psetTree.getProperty("even row bg").setValue(scheme.getSetting("even rows background color").getValue());
      psetTree.getProperty("even row fg").setValue(scheme.getSetting("even rows text color").getValue());
      psetTree.getProperty("odd row bg").setValue(scheme.getSetting("odd rows background color").getValue());
      psetTree.getProperty("odd row fg").setValue(scheme.getSetting("odd rows text color").getValue());
      psetTree.getProperty("table grid color").setValue(scheme.getSetting("table grid color").getValue());

   }

   /**
    * Writes the same seven keys that exportColors reads back. Keep the scheme names and store keys
    * paired in both methods.
    */
   public void applyModuleColors(NewsModuleTheme scheme)
   {
      PropertyContainer psetTree = settings.getSettings().getStore();
      psetTree.getProperty("body bg").setValue( scheme.getSetting("background color").getValue());
      psetTree.getProperty("body fg").setValue(scheme.getSetting("text color").getValue());
      psetTree.getProperty("even row bg").setValue(scheme.getSetting("even rows background color").getValue());
      psetTree.getProperty("even row fg").setValue(scheme.getSetting("even rows text color").getValue());
      psetTree.getProperty("odd row bg").setValue(scheme.getSetting("odd rows background color").getValue());
      psetTree.getProperty("odd row fg").setValue(scheme.getSetting("odd rows text color").getValue());
      psetTree.getProperty("table grid color").setValue(scheme.getSetting("table grid color").getValue());

   }

   /** Copies the colors of the settings into the given scheme.
    *
    * @param scheme target for the properties.
    */
   public void exportColors(NewsModuleTheme scheme)
   {
      PropertyContainer psetTree = settings.getSettings().getStore();
      scheme.getSetting("background color").setValue( psetTree.getProperty("body bg").getValue());
      scheme.getSetting("text color").setValue(psetTree.getProperty("body fg").getValue());
      scheme.getSetting("even rows background color").setValue(psetTree.getProperty("even row bg").getValue());
      scheme.getSetting("even rows text color").setValue(psetTree.getProperty("even row fg").getValue());
      scheme.getSetting("odd rows background color").setValue(psetTree.getProperty("odd row bg").getValue());
      scheme.getSetting("odd rows text color").setValue(psetTree.getProperty("odd row fg").getValue());
      scheme.getSetting("table grid color").setValue(psetTree.getProperty("table grid color").getValue());
   }

   public NewsModuleTheme createColorScheme(String str)
   {
      NewsModuleTheme settings = new NewsModuleTheme(str);
      exportColors(settings);
      return settings;
   }

   /**
    * Shows the properties dialog and applies the chosen settings.
    */
   public void showProperties()
   {
      PreferencesDialog prefDialog = new PreferencesDialog(configTree);
      HashMap replacements = new HashMap(1);
      replacements.put("frame", appContext.getFrameName());
      prefDialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", replacements));
      // The dialog is shown modally, so its results are read only after it closes.
      prefDialog.show(this, true);
      PropertyContainer settings = prefDialog.getDefaultProperties();
      if(settings != null)
      {
         this.settings.applyDefaults(settings);
      }

      PropertyContainer settings2 = prefDialog.getAppliedProperties();
      if(settings2 != null)
      {
         // One action is constructed before configTree.load and one after; addUndoable receives
         // them in that order.
         StringKeyUndoAction tempAction = new StringKeyUndoAction(accountId);

         configTree.loadSettings(settings2);
         toolbar.refreshTabs();
         listView.applySettings();
         // The displayed item is reloaded so its text reflects the new settings.
         if(currentItem != null)
         new ItemRenderTask(this, currentItem, null).start();
         StringKeyUndoAction atap = new StringKeyUndoAction(accountId);
         UndoManager man1 = UndoManager.ensureInstance();
         man1.addUndoable(tempAction,atap);
      }
      prefDialog.dispose();
   }

   /**
    * Get the news properties.
    *
    * @return The configuration properties.
    */
   public PrintSettings getPrintSettings()
   {
      return configTree;
   }

   /**
    * Called when a search should be created for the user.
    */
   public void openSearch(boolean showDialog,String searchText)
   {
      NewsSearchPanel2 actionBar = new NewsSearchPanel2(configTree, settings.getPreferences(), searchText);
      actionBar.addSearchListener(new AddItemAction(this, actionBar)
      );
      actionBar.addListener(new CloseListener(this, actionBar)
      );

      // Without a dialog, the search runs at once. CloseListener disposes the panel when its range
      // ends.
      if(showDialog == false)
      {
         actionBar.performSearch();
      }
      else
      {
         actionBar.showWindow(this, Messages.getMessage("News", "Search News"), false);
      }
   }

   /**
    * Called when the user wants to print.
    */
   public void print()
   {
      if(currentItem == null)
      {
         MessageWindow msgWindow = new MessageWindow(
            Messages.getMessage("News", "There is nothing to print"),
            MessageWindow.warningLevel);

         msgWindow.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Warning"), true);
         msgWindow.dispose();
      }
      else
      {
         try
         {
            ObjectList items = currentItem.getItems();

            StringBuilder symbolNames = StringBuilderPool.borrow();
            // Items are joined with " - ", e.g. "A", "B" gives "A - B".
            for(int i = 0; i < items.size(); i++)
            {
               if(i > 0)
               {
                  symbolNames.append(" - ");
               }
               symbolNames.append((String)items.get(i));
            }

            StringBuilder printText = StringBuilderPool.borrow();
            // Header lines: formatted title, symbol list, item name.
            printText.append(HeadlineText.extractTitle(currentItem.getTitle()));
            printText.append('\n');
            printText.append(symbolNames);
            printText.append('\n');
            printText.append(currentItem.getName());

            String context = currentItem.getDescription();
            // If either the title or the text starts with "<html>", the rendered body of textView
            // is printed instead of the plain text.
            if(!currentItem.getTitle().startsWith("<html>") && !context.startsWith("<html>"))
            {
               TextPagePrinter pager = new TextPagePrinter(printText.toString(), context, configTree);
               Printer.getInstance().printWithLayout(pager, Printer.portrait, false, false, Printer.newsLayout);
            }
            else
            {
               HtmlPrinter htmlPrinter = new HtmlPrinter(textView.getBodyText());
               htmlPrinter.printDocument();
            }
            StringBuilderPool.recycle(printText);
            StringBuilderPool.recycle(symbolNames);
         }
         catch(Throwable ex)
         {
            ErrorReporter.report(ex, getClass(), "print");
         }
      }
   }

   public void increaseFontSize()
   {
      Property fontSize = configTree.getStore().getProperty("font size");
      fontSize.setValue((Integer)fontSize.getValue() + 1);
   }

   public void decreaseFontSize()
   {
      Property fontSize = configTree.getStore().getProperty("font size");
      fontSize.setValue((Integer)fontSize.getValue() - 1);
   }

   public void changeFontSize(int defaultSize, int curSize, Font baseFont)
   {
      Property fontSize = configTree.getStore().getProperty("font size");
      // Applies the offset from the default to the stored size, then clamps. Example: stored 12,
      // default 10, current 12 gives 14 before clamping.
      int fs = FontFactory.clampFontSize((Integer) fontSize.getValue() + (curSize-defaultSize));
      fontSize.setValue(Integer.valueOf(fs));
   }

   /**
    * Refreshes the content of the toolbar.
    */
   public void refresh()
   {
      toolbar.syncHeadlines();
   }

   /**
    * Loads the settings from the given file.
    */
   public void setLastRead(String str)
   {
      settings.loadFromFile(str);
   }

   /**
    * Updates the headlines from the group filters of the settings.
    */
   public void reloadHeadlines()
   {
      // Headlines are rebuilt first, then the list's context menu, then a deferred refresh is
      // triggered.
      Vector headlineNodes = settings.getGroupFilters();
      toolbar.updateHeadlines(headlineNodes);
      listView.buildContextMenu();
      refresher.requestRefresh();
   }

   /**
    * Saves the current settings to the given file.
    */
   public void saveSettings(String attributesFile)
   {
      prepareSettingsForSave();
      settings.saveToFile(attributesFile);
   }

   public XmlNode toXml()
   {
      prepareSettingsForSave();
      return settings.buildXml();
   }

   /**
    * Called to initialize the settings to their default values.
    */
   public void loadDefaults()
   {
      settings.loadDefaults();
   }

   public void writeSettings(String attributesFile)
   {
      settings.saveToFile(attributesFile);
   }

   private void prepareSettingsForSave()
   {
      // get the selected news group.
      try
      {
         // Headlines are collected before the current group is read. Any failure is reported and
         // the save goes on with what was gathered.
         toolbar.collectHeadlines();
         settings.getPreferences().firstGroup = toolbar.getCurrentGroup();

         if(contentSplit != null)
         settings.setMultisplitterXml(contentSplit.getXml());
         if(secondarySplit != null)
            settings.setMultisplitterXml(secondarySplit.getXml());
      }
      catch(Throwable ex)
      {
         ErrorReporter.report(ex, getClass(), "Prepare settings to save");
      }
   }

   /**
    * Paint this component.
    */
   @Override
   public void paint(Graphics g)
   {
      super.paint(g);
   }

   /**
    * Responds to the item having changed its data.
    *
    * @param item for the item that just changed.
    */
   void onItemUpdated(AbstractDataset item)
   {
      // Only the displayed item (by identity) is reloaded. The body is cleared first so its old
      // text is not shown during the reload.
      if(item != currentItem)
      {
         return;
      }
      textView.setBodyText("");
      new ItemRenderTask(this, item, null).start();
   }

   /**
    * Responds to the item having changed its data.
    *
    * @param item for the item that just changed.
    */
   void onItemChanged(AbstractDataset item)
   {
      // With nothing displayed there is no table of contents to reload.
      if(currentItem == null)
      {
         return;
      }
      // Matches by key, not identity, so another instance of the same series still reloads the
      // table of contents. item must be non-null.
      if(item.getCode().equals(currentItem.getCode()) == true)
      {
         tocTree.scheduleRebuild();
      }
   }

   /**
    * The content pane responds to the selection of an item.
    *
    * @param item for the item that was selected.
    * @param source the view the selection came from.
    * @param clientData notified once the item is rendered.
    */
   void onItemSelected(AbstractDataset item, int source, Refreshable clientData)
   {
      // Reselecting the current item (by identity) does nothing, so the body is not cleared and
      // reloaded.
      if(item == currentItem)
      {
         return;
      }
      switch(source)
      {
         case 0:
         toolbar.clearSelection();
         break;

         case 1:
         listView.clearSelection();
         break;

         default:
         break;
      }
      // currentItem changes before the new ReloadTask starts below; onItemRendered drops results
      // for any other item.
      currentItem = item;
      textView.setBodyText("");
      tocTree.setNews(item);
      ActionManager manager = appContext.getActionModel();
      // A null item disables Print and Send Email.
      manager.setActionEnabled("Print", item != null);
      manager.setActionEnabled("Send Email", item != null);

      // start a reloader for the new item; a running one renders an item that is no longer current.
      {
         reloader = new ItemRenderTask(this, item, clientData);
         reloader.start();
      }
   }

   /**
    * The content pane responds to the rendering of an item.
    *
    * @param item to get the text to render for.
    * @param clientData additional data that must be treated in opaque fashion.
    */
   void onItemRendered(AbstractDataset item, Refreshable clientData)
   {
      // if we have moved to an entirely different news item, ignore this request.
      if(item != currentItem)
      {
         return;
      }

      String context = item.getDescription();
      // HTML text is never wrapped. Plain text is wrapped at "Line length" only when "Wrap" is on.
      boolean wrap = (configTree.getBoolean("Wrap") &&
         context.startsWith("<html>") == false);

      int adjustedRange = configTree.getInt("Line length");

      if(wrap == true)
      {
         context = AbstractDataset.wrapText(context, adjustedRange);
      }
      textView.setBodyText(context);

      tocTree.setNews(item);

      // if the content is not empty, notify the client data.
      if(clientData != null && context.isEmpty() == false)
      {
         clientData.refresh();
      }
   }


    /**
     * This callback is received when the user has selected an item.
     *
     * @param selectedNews for the news item that was selected.
     */
    void onItemAction(AbstractDataset selectedNews, int source)
    {
        if(selectedNews == null)
        {
            // there is nothing to do.
            return;
        }
        loadItemContent(selectedNews, source);

    }

   /**
    * Loads the specified news item into the view.
    */
   private void loadItemContent(final AbstractDataset item, final int source)
   {
      // Off the event thread the call re-posts itself with the same arguments, so the dialog is
      // always built on the event thread.
      if(SwingUtils.isOnEventThread() == false)
      {
         SwingUtils.invokeLater(
            () -> loadItemContent(item, source));
      }
      else
      {
         try
         {
            NewsItem group = toolbar.getSelectedGroup();
            Vector searchWords = new Vector();
            if(source == 1)
            {
               // if we are in a search view, construct the search tokens.
               if(group != null && group.getType() == NewsGroup.Search)
               {
                  // Splits on whitespace, e.g. "oil prices" gives ["oil", "prices"].
                  StringTokenizer tokens = new StringTokenizer(group.getPhrase());
                  while(tokens.hasMoreElements())
                  {
                     searchWords.addElement(tokens.nextToken());
                  }
               }
            }
            NewsDialog tocDialog = new NewsDialog(item, configTree, settings.getPreferences(), searchWords);
            tocDialog.show(this, false, false);
         }
         catch(Exception ex)
         {
            ErrorReporter.report(ex, getClass());
         }
      }
   }

   /**
    * Changes the state of the line wrap.
    */
   public void setWrapEnabled(boolean wrapped)
   {
      textView.setHidden(wrapped);
      listView.setHeaderHidden(wrapped);
   }

   public boolean isWrapEnabled()
   {
      return textView.isHidden();
   }

   public AbstractDataset getCurrentItem()
   {
      return currentItem;
   }

   public void setTextWrapEnabled(boolean wrapped)
   {
      textView.onShownChanged(wrapped);
   }

   /**
    * Refreshes the layout of the active splitter.
    */
   public void relayout()
   {
      // Only one splitter is laid out; contentSplit is preferred when present.
      if(contentSplit != null)
      {
         contentSplit.refresh();
      }
      else if(secondarySplit != null)
      {
         secondarySplit.refresh();
      }
   }

   /**
    * Deletes the selected tab of the toolbar.
    */
   public void expandAll()
   {
      toolbar.deleteTab();
   }

   /**
    * Selects the tab of the toolbar at the given index.
    */
   public void setTabMode(int mode)
   {
      // Modes past the last tab select nothing.
      if(mode >= 0 && mode < toolbar.getTabCount())
      {
         toolbar.setSelectedIndex(mode);
      }
   }


   /**
    * Selects the next tab of the toolbar, wrapping round after the last.
    */
   public void selectAll()
   {
      int count = toolbar.getTabCount();
      if(count > 0)
      {
         toolbar.setSelectedIndex((toolbar.getSelectedIndex() + 1) % count);
      }
   }

   /**
    * Selects the previous tab of the toolbar, wrapping round before the first.
    */
   public void clearAllSelections()
   {
      int count = toolbar.getTabCount();
      if(count > 0)
      {
         toolbar.setSelectedIndex((toolbar.getSelectedIndex() - 1 + count) % count);
      }
   }

   /**
    * Collects the selected view of the toolbar.
    * @return the hidden panel.
    */
   public ObjectListView getSelectedViews()
   {
      ObjectList items = new ObjectList(1);
      items.add(toolbar.getSelectedView());
      return hiddenPanel;
   }

   /**
    * Sets the properties of the toolbar from another set.
    * @param properties for the set to take after.
    */
   public void applyProperties(PropertyContainer properties)
   {
      configTree.loadSettings(properties);
   }

   /**
    * Used to set the current item to one represented by the key.
    * @param key for the item.
    */
   final void selectItem(String key)
   {
      // get the series for this item.
      AbstractDataset aNewItem = SeriesRegistry.getInstance().findSeries(key);
      // An unknown key (no series found) or the already current item changes nothing.
      if(aNewItem != null && currentItem != aNewItem)
      {
         textView.setBodyText("");
         new ItemRenderTask(this, aNewItem, null).start();
         listView.notifyHeadlineActioned(aNewItem);
         currentItem = aNewItem;
      }
   }

   public ColumnWidthLookup getFocusedView()
   {
      KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      Component focusOwner = focusManager.getFocusOwner();
      return (focusOwner instanceof ColumnWidthLookup) ? (ColumnWidthLookup)focusOwner : null;
   }

   /**
    * Returns the parent viewport only for textView, listView or the toolbar's selected view; for
    * any other source it returns null. Those views are assumed to sit directly in a JViewport.
    */
   public JViewport findViewport(Component source)
   {
      JViewport vp = null;

      if(vp == null)
      {
         ObjectList panels = new ObjectList(3);
         panels.add(textView);
         panels.add(listView);
         panels.add(toolbar.getSelectedView());

         for(int i = 0; i < panels.size(); i++)
         {
            if(source == panels.get(i))
               vp = (JViewport)source.getParent();
         }
      }

      return vp;
   }

   /**
    * Changes the layout type of the panel.
    */
   public void setSplitLayout(boolean isNewsTabVisible)
   {
      // false switches to the layout without topSplit, unless it is already showing. true rebuilds
      // the full layout unless contentSplit is already visible.
      if(isNewsTabVisible == false && (secondarySplit == null || secondarySplit.isVisible() == false))
      {
         SwingUtils.runLargeOperation(new ShowStatusPanel(this));
      }
      else if(isNewsTabVisible == true && (contentSplit == null || contentSplit.isVisible() == false))
      {
         SwingUtils.runLargeOperation(new RefreshLayoutTask(this));
      }
   }
}
