/*
 * Hosts the order activity log as a workspace content pane. beforeLayout creates the settings
 * object and the OrderActivityPanel view, and createContentPanel then hands that view to the
 * framework, so every later callback depends on that order. handleCommand turns menu commands into
 * printing, preferences, font-size steps, clipboard copy and Excel export. updateContent writes
 * the settings and the view's filter state into the cached XML response keyed by the settings file
 * name, and saveContent reads them back into the view. Font size lives in the 'Font Size'
 * preference and is mirrored to the view; the command and initSize paths keep it within 9..36.
 */
package CVS.order.log;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.quotes.ServiceLocator;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class ActivityLogPanel extends AbstractContentPane
{

  /**
   * Package-visible so PrintCallback can reach the view; it is null before beforeLayout runs and
   * after destroy.
   */
  OrderActivityPanel view;
  private OrderEntryAPI store;
  /**
   * Holds preferences and the folded flag for this pane. It is created in beforeLayout from the
   * pane's settings file and a default name derived from the frame type, and released in destroy.
   */
  private OrderActivityLogSettings settings20;


  public ActivityLogPanel(ResourceDescriptor frametype, CVSModulesFactory providerFactory)
  {
    super(frametype, providerFactory);
  }

  /***********************************************************************************************
   ** The following methods are called from the application's framework
   ***********************************************************************************************/

  @Override public void destroy()
  {
    // When canClose() reports true the method returns before anything is released, including the
    // superclass teardown.
    if (canClose())
      return;
    super.destroy();
    // Failures while releasing are reported instead of thrown. Each field is nulled after release,
    // so a repeated call skips it.
    try
    {
      if (view != null)
      {
        view.destroy();
        view = null;
      }

      if (settings20 != null)
      {
        settings20.release();
        settings20 = null;
      }
    } catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass());
    }
  }

  @Override protected void beforeLayout()
  {
    super.beforeLayout();

    store = OrderEntryAPI.getInstance();
    // The default-settings name depends only on the frame type, so panes of one frame type share
    // these defaults; initSize derives the same name.
    String defsource = OrderActivityLogSettings.toDefaultFileName(getFrameType());
    settings20 = new OrderActivityLogSettings(getSettings().getFileName(), defsource);
    // The view receives the same settings instance, so the pane and the view work on one shared
    // object.
    view = new OrderActivityPanel(this, store, settings20);
  }

  @Override protected JComponent createContentPanel()
  {
    return view;
  }

  @Override protected void handleCommand(final String command)
  {

    // Both print commands build a job title from the display name and the session timestamp, then
    // print in portrait through a PrintCallback. Its boolean chooses all rows (false) or selected
    // rows only (true).
    if (command.equals("Print log"))
    {
      if (view.hasSelectedRows())
      {
        final MessageWindow msg = new MessageWindow("Activity Log is empty. There is nothing to print.", true, MessageWindow.warningLevel);
        msg.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        return;
      }
      Printer printer = Printer.getInstance();
      DateTime sessionTime = new DateTime(OrderActivityLog.getSessionTimestamp());
      // Turns the timestamp text into a name-friendly form: spaces become underscores, and slashes
      // and colons become hyphens, so '1/2 3:4' becomes '1-2_3-4'.
      String day = sessionTime.toString().replaceAll(" ", "_").replaceAll("/", "-").replaceAll(":", "-");
      printer.printNamed(AppVersion.getDisplayNameWithVersion() + " " + day, new PrintCallback(this, false), Printer.portrait);
    }
    else if (command.equals("Print selected log"))
    {
      if (view.hasSelectedRows())
      {
        final MessageWindow msg = new MessageWindow("Activity Log is empty. There is nothing to print.", true, MessageWindow.warningLevel);
        msg.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        return;
      }
      Printer printer = Printer.getInstance();
      DateTime sessionTime = new DateTime(OrderActivityLog.getSessionTimestamp());
      String day = sessionTime.toString().replaceAll(" ", "_").replaceAll("/", "-").replaceAll(":", "-");
      printer.printNamed(AppVersion.getDisplayNameWithVersion() + " " + day, new PrintCallback(this, true), Printer.portrait);
    }
    else if (command.equals("Preferences"))
    {
      // The dialog edits settings20 directly and is destroyed as soon as showPopupOnTop returns.
      OrderActivityLogPanel dialog = new OrderActivityLogPanel(settings20, this);

      HashMap param = new HashMap(1);
      param.put("frame", getFrameReference().getTitle());
      // The title is a localized pattern with the frame title substituted for its 'frame'
      // parameter.
      dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", param));
      dialog.showPopupOnTop(this, true);
      dialog.destroy();
    }
    else if (command.equals("Increase font"))
    {
      // The preference value must be an Integer or this cast fails. Each step is one point with 36
      // as the cap: at 36 nothing changes, and at 35 both the preference and the view go to 36.
      Property size = settings20.getPreferences().getPrefs().getProperty("Font Size");
      int val = ((Integer) size.getValue()).intValue();
      if (val + 1 > 36)
      {
        return;
      }
      size.setValue(val + 1);
      view.setFontSize(val + 1);
    }
    else if (command.equals("Decrease font"))
    {
      Property size = settings20.getPreferences().getPrefs().getProperty("Font Size");
      int val = ((Integer) size.getValue()).intValue();
      // The lower bound is 9: at 9 the command is ignored, and at 10 the size becomes 9.
      if (val - 1 < 9)
      {
        return;
      }
      size.setValue(val - 1);
      view.setFontSize(val - 1);
    }
    else if (command.equals("Copy to clipboard"))
    {
      view.exportSelectedRows();
    }
    else if (command.equals("Export to Excel"))
    {
      // The exporter gets a one-element list holding the whole current session, together with the
      // view's paper and live column models.
      ObjectList data = new ObjectList();
      // An empty session shows an info popup and exports nothing.
      if (OrderActivityLog.getInstance().getCurrentSession().isEmpty())
      {
        MessageWindow messageWindow = new MessageWindow(Messages.getMessage("OrderEntry", "id_nothing_to_export"), MessageWindow.infoLevel);
        messageWindow.setTitle(Messages.getMessage("OrderEntry", "Export"));
        messageWindow.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        return;
      }
      data.add(OrderActivityLog.getInstance().getCurrentSession());
      ExcelExporter tableExporter = new ExcelExporter(view.getPaperColumnModel(), view.getLiveColumnModel(), data);
      tableExporter.export();
    }
    else
    {
      super.handleCommand(command);
    }
  }

  @Override protected void refreshContent()
  {
    // Only writes the current settings out as the frame-type defaults.
    settings20.saveDefaults();
  }

  @Override public void updateContent()
  {
    // As in destroy, the whole method is skipped when canClose() is true.
    if (canClose())
      return;
    // The folded flag stored here is the view's filter visibility.
    settings20.setFolded(isFiltered());
    settings20.save();
    try
    {
      ServiceLocator service = ServiceLocator.getInstance();
      // The filter shortcut metadata and the user filter expression (as CDATA under 'user_filter')
      // are appended to this pane's cached response and stored back, which is where saveContent
      // reads them.
      XmlNode shortcuts = view.getMessageModel().getAttributeMetadata().toXml();
      XmlNode response = service.getCachedResponse(getSettings().getFileName());
      response.addChild(shortcuts);
      XmlNode userFilter = new XmlNode("user_filter");
      userFilter.setCdata(view.getMessageModel().getExpression());
      response.addChild(userFilter);
      service.storeCachedResponse(getSettings().getFileName(), false, response);
    } catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "save settings");
    }
  }

  @Override public void saveContent()
  {
    if (canClose())
      return;
    // Reads the stored settings, then restores the filter state from the cached response. A
    // missing response or a missing 'filter_shortcuts' child returns early, which also skips the
    // font and filter-visibility updates at the end.
    settings20.load();
    try
    {
      ServiceLocator service = ServiceLocator.getInstance();
      XmlNode response = service.getCachedResponse(getSettings().getFileName());
      if (response == null)
        return;

      XmlNode node = response.getChild("filter_shortcuts");
      if (node == null)
        return;
      view.getMessageModel().getAttributeMetadata().fromXml(node);
      // The user filter is optional and is applied only when its node is present with a non-null
      // value.
      node = response.getChild("user_filter");
      if (node != null)
      {
        String s = node.getValue();
        if (s != null)
        {
          view.getMessageModel().applyExpression(s);
        }
      }
    } catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "load settings");
    }
    // Reached after a normal load or a caught exception; it pushes the stored font size and filter
    // visibility to the view.
    int fontId = settings20.getPreferences().getFont().getSize();
    view.setFontSize(fontId);
    view.setFilterShown(settings20.isFolded());
  }

  @Override public void loadContent()
  {
    if (canClose())
      return;
    // Restores the frame-type defaults, not this pane's own settings, then syncs filter visibility
    // with them.
    settings20.loadDefaults();
    view.setFilterShown(settings20.isFolded());
  }

  @Override protected void setupContent()
  {
    settings20.readPreferences();
  }

  @Override protected void onActiveEvent(ModuleConfig frame)
  {
  }

  @Override protected void onInactiveEvent(ModuleConfig frame)
  {
  }

  @Override public void applyMenuFont(int minSize, int maxSize, Font font)
  {
    super.applyMenuFont(minSize, maxSize, font);

    // Adds the span between maxSize and minSize to the stored size and clamps the result through
    // FontFactory. For example, a stored 12 with sizes 10 and 12 gives 14 before clamping.
    int delta = maxSize - minSize;
    Property size = settings20.getPreferences().getPrefs().getProperty("Font Size");
    int val = ((Integer) size.getValue()).intValue();
    int state = FontFactory.clampFontSize(val + delta);

    // The preference and the view change only when the size changes or the font family differs
    // from the view's current font.
    if ((val != state) || (!FontFactory.isSameFamily(font, view.getFont())))
    {
      size.setValue(state);
      view.setFont(font);
      view.setFontSize(state);
    }
  }

  @Override public XmlNode createPublishData()
  {
    return null;
  }

  @Override protected void onActiveEvent(XmlNode node)
  {
  }

  /**
   * Reports whether the view's filter area is shown; updateContent stores this as the folded flag.
   */
  public boolean isFiltered()
  {
    return view.isFilterShown();
  }

  @Override protected void initSize(int size)
  {
    // Changes the stored frame-type defaults, not this pane's own settings. It loads the default
    // preferences from the cached response and shifts the font size by size, clamped to 9..36: 12
    // with size 4 gives 16, and 34 with size 4 gives 36. It then saves the result as defaults, and
    // does nothing when no cached defaults exist.
    try
    {
      String defsource = OrderActivityLogSettings.toDefaultFileName(getFrameType());
      ServiceLocator service = ServiceLocator.getInstance();
      XmlNode cachedResponse = service.getCachedResponse(defsource);
      if (cachedResponse == null)
      {
        return;
      }

      // A separate settings object with no file name works on the defaults only and leaves
      // settings20 untouched.
      OrderActivityLogSettings settings = new OrderActivityLogSettings(null, defsource);
      XmlNode container = cachedResponse.getChild("container");
      PrintPreferences pref = settings.getPreferences();
      pref.applyPrefKeys(container);

      pref.setFontSize(Math.max(Math.min(pref.getFont().getSize() + size, 36), 9));
      settings.setPreferences(pref);
      settings.saveDefaults();
    } catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "Order Activity Log content pane - save new default font size");
    }
  }

}
