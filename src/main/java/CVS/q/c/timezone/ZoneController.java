/*
 * Connects the zone menu to charts. It owns the ItemList of catalog options and the widget that
 * draws it, tracks the selected option, and keeps one ExchangeAwareZone per chart series name in
 * displays. createDisplay reuses or creates a converter for a chart's key. Selecting an item
 * stores its id in the chart settings, pushes the option to every cached converter and notifies
 * listeners. Chart group events drop converters whose series has gone, and switching charts
 * refreshes the Exchange option's offset text from the new chart's contract.
 */
package CVS.q.c.timezone;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.ChartOverlay;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.chart.GroupListener;
import CVS.chart.OverlayDescriptor;
import CVS.chart.SeriesDescriptor;
import CVS.chart.StaticDataSource;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.TimeOffsets;
import CVS.quotes.QuoteModel;
import CVS.q.c.layout.Layer;
import CVS.ui.overlay.menu.ItemList;
import CVS.ui.overlay.menu.ItemListener2;
import CVS.ui.overlay.menu.ListItem;
import CVS.ui.overlay.menu.SortDirection;
import app.chart.side.SideCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ZoneController extends LifecycleObject implements ItemListener2, GroupListener, ZoneProvider {

	private ZoneWidget widget;
	private ItemList manager;

	private ListItem currentOption;
	private AbstractChart currentItem;
	private ChartSettings2 settings;
	private ObjectList listeners;
	private Map displays;

	public ZoneController(ChartSettings2 settings, FontSizeController fontSize) {
		this.settings = settings;

		ObjectListView timezones = ZoneCatalog.getInstance().getZones();
		this.manager = new ItemList(timezones, this, SortDirection.UPWARDS);
		this.currentOption = (ZoneOption)this.manager.getSelectedItem();
		this.widget = new ZoneWidget(this.manager, fontSize);
		this.listeners = new ObjectList();
		this.displays = new HashMap();
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		
		super.release();
		this.manager.release();
		this.currentOption = null;
		this.listeners.release();
		this.clearDisplays();
		this.settings = null;
	}
	
	public void setSettings(ChartSettings2 settings) {
		if (isReleased2()) return;
		
		this.settings = settings;

		// The stored value is an option id such as "gmt_1_berlin_paris", so the selection is
		// restored by label before it is pushed to converters and listeners.
		String timezone = settings.getDrawing().getSelectedTimezone();
		this.manager.selectByLabel(timezone);
		this.currentOption = this.manager.getSelectedItem();
		
		refreshDisplays();
	}

	public void saveSelection(ChartSettings2 target) {
		if (isReleased2()) return;
		
		target.getDrawing().setSelectedTimezone(currentOption.getLabel());
	}
	
	@Override
	public void onComponentChanged(AbstractChart item) {
		// The previous chart's converter is released, so a later createDisplay for that key builds
		// a new one from current contract data.
		AbstractChart oldItem = this.currentItem;
		
		if (oldItem != null) {
			String key = keyOf(oldItem.getSymbolInfo());
			if (displays.containsKey(key)) {
				ExchangeAwareZone old = (ExchangeAwareZone)displays.remove(key);
				if (old != null) {
					old.release();
				}
			}
		}
		
		this.currentItem = item;
		updateExchange();
	}

	@Override
	public void onIndicatorAdded(ChartOverlay overlay) {
	}

	@Override
	public void onIndicatorRemoved(ChartOverlay overlay) {
		OverlayDescriptor desc = overlay.getSources();
		if (desc != null) {
			String key = keyOf(desc.getContract());
			if (displays.containsKey(key)) {
				ExchangeAwareZone removed = (ExchangeAwareZone)displays.remove(key);
				removed.release();
			}
		}
	}

	@Override
	public void onIndicatorChanged(ChartOverlay overlay) {
	}

	@Override
	public void onChanged() {
		// Only the active chart's converter is kept, and the others are released; with no current
		// chart nothing is removed.
		if (currentItem != null) {
			String activeKey = keyOf(currentItem.getSymbolInfo());
			
			displays.entrySet().removeIf(e -> {
				if (!((Map.Entry)e).getKey().equals(activeKey)) {
					((ExchangeAwareZone)((Map.Entry)e).getValue()).release();
					return true;
				} else {
					return false;
				}
			});
		}
	}

	@Override
	public void onItemSelected(ListItem item) {
		this.currentOption = (ZoneOption)item;
		// Calls saveSelection before refreshing, so this relies on settings being non-null.
		saveSelection(settings);
		refreshDisplays();
	}

	@Override
	public synchronized ZoneConverter createDisplay(AbstractChart item) {
		if (item == null)
			return null;
		
		String key = keyOf(item.getSymbolInfo());
		if (key == null)
			return null;
		
		ExchangeAwareZone display = null;

		// A cache hit returns the same instance, which already follows the current option through
		// refreshDisplays; a new one starts with the current option.
		if (displays.containsKey(key)) {
			display = (ExchangeAwareZone)displays.get(key);
			
		} else {
			ZoneOption zone = (ZoneOption)currentOption;
			Contract zoneData = resolveZone(item);
			display = new ExchangeAwareZone(zoneData);
			display.setOption(zone);
			
			displays.put(key, display);
		}
		
		return display;
	}

	public Layer getView() {
		return widget;
	}

	public SideCallback getRenderer() {
		return widget;
	}

	public void addListener(TimeZoneListener l) {
		listeners.add(l);
	}

	public void removeListener(TimeZoneListener l) {
		listeners.removeIdentity(l);
	}

	private void refreshDisplays() {
		ZoneOption zone = (ZoneOption)currentOption;
		displays.entrySet().forEach(e -> {
			ExchangeAwareZone display = (ExchangeAwareZone)((Map.Entry)e).getValue();
			display.setOption(zone);
		});
		
		notifyListeners();
	}
	
	private void notifyListeners() {
		if (listeners == null) return;
		
		listeners.forEach(l -> {
			((TimeZoneListener)l).onStateChanged(this);
		});
	}

	private void clearDisplays() {
		if (displays == null) return;
		
		displays.entrySet().removeIf(e -> {
			ExchangeAwareZone display = (ExchangeAwareZone)((Map.Entry)e).getValue();
			display.release();
			
			return true;
		});
	}
	
	private void updateExchange() {
		// Relies on the Exchange entry that getZones always inserts.
		ZoneOption exchangeZone = (ZoneOption)manager.findItemByLabel("Exchange");
		
		if (currentItem == null) {
			// Clearing the region resets the cached display name, so the entry shows only its
			// message text.
			exchangeZone.clearRegion();
			return;
		}

		Contract exchangeData = resolveZone(currentItem);
		AssetClass calendar = TimeOffsets.calendarOf(exchangeData);
		String timezoneId = TimeOffsets.basisOf(exchangeData);

		TimeZone zone = ExchangesData.getInstance().getTimeZone(timezoneId, calendar);
		exchangeZone.setRegion(ZoneCatalog.formatOffset(zone));
	}

	private String keyOf(SeriesDescriptor item) {
		if (item == null)
			return null;
		
		return SeriesDescriptor.getDescriptorName(item);
	}
	
	/**
	 * Controller charts use the underlying contract of their data source, and static sources look
	 * up the symbol of their first leg; any other type yields null.
	 */
	private Contract resolveZone(AbstractChart item) {
		if (item == null)
			return null;
		
		Contract exchangeData = null;
		if (item instanceof AbstractChartController) {
			AbstractChartController chart = (AbstractChartController)item;
			QuoteModel quotes = chart.getDataSource();
			
			exchangeData = quotes != null ? quotes.getUnderlying() : null;
			
		} else if (item instanceof StaticDataSource) {
			StaticDataSource data = (StaticDataSource)item;
			var desc = data.getSpreadSettings().getLeg(0);
			
			exchangeData = ContractFactory.getInstance().findContract(desc.getSymbolName());
		}
		
		return exchangeData;
	}
}
