/*
 * Builds a settings screen that reads and changes the state of a map view found in the fragment's
 * container. onCreateView inflates the layout and looks up that map view, and only then runs the
 * init steps, since each one reads mMapView. Those steps fill a raster-layer list and one list per
 * geo-overlay group, seed two segmented groups for units and map type, and wire Done and
 * transparency buttons to the host controller. Each control first reflects the map's current state
 * and then writes the user's choice back to the map. The public static helpers switch the active
 * raster layer and can be called without a fragment instance.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wsi.mapsdk.drawOverlays.WSIStylerMeta;
import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapType;
import com.wsi.mapsdk.map.WSIMapView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.Map;

/**
 * Fragment which is based on fragment_map_settings XML layout. Used to show and configure Settings
 * screen.
 */
public class AnimatedRadarSettingsFragment extends Fragment {

  /**
   * Set in onCreateView and cleared in onDestroy; every listener below reads it when it fires, not
   * when it is registered.
   */
  private WSIMapView mMapView;
  /**
   * The hosting activity, cast in onAttach; it stays null when the attach context is not an
   * Activity.
   */
  private WSISDKUiController mSDKUiController;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      // Throws ClassCastException if the host activity does not implement WSISDKUiController.
      mSDKUiController = (WSISDKUiController) context;
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_map_settings, container, false);
    // Inflating with attachToRoot false normally leaves no parent; this guard detaches the view if
    // one is present, so returning it does not fail with a view that already has a parent.
    if (view != null && view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    // The map view is looked up in the container, the fragment's parent, not in the inflated
    // layout, so container must be non-null and must hold R.id.map_view.
    mMapView = container.findViewById(R.id.map_view);
    // Must come after mMapView is assigned, because every init method reads the map through it.
    initializeContent(inflater, view);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    mMapView = null;
  }

  /**
   * Initialization function which initializes buttons, map overlays and map layers lists.
   *
   * @param inflater LayoutInflater instance that is used to quickly construct sub lists of the UI.
   * @param rootView Root view of the associated fragment.
   */
  private void initializeContent(@NonNull LayoutInflater inflater, @NonNull View rootView) {
    initMapLayerSettings(inflater, rootView);
    initDoneButton(rootView);
    // One list per overlay group is appended in the order the groups map's entry set yields them.
    initMapOverlaySettings(inflater, rootView);
    initMeasurementRadioGroup(rootView);
    initMapTypeRadioGroup(rootView);
    initTransparencyButton(rootView);
  }

  /**
   * Initializes Settings screen Done button.
   *
   * @param rootView Root view of the associated fragment.
   */
  private void initDoneButton(@NonNull View rootView) {
    final Button done = rootView.findViewById(R.id.settings_done_btn);
    done.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(@NonNull View v) {
        // Done hands navigation back to the host controller.
        mSDKUiController.goToPreviousScreen();
      }
    });
  }

  private void initTransparencyButton(@NonNull View rootView) {
    final Button changeTransparencyBtn = rootView.findViewById(R.id.change_transparency_button);
    changeTransparencyBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(@NonNull View v) {
        // Opens the transparency control through the host controller.
        mSDKUiController.showTransparency();
      }
    });
  }

  /**
   * Initialization function that adds listener to the units radio group according to the current
   * units.
   *
   * @param rootView Root view of the associated fragment.
   */
  private void initMeasurementRadioGroup(@NonNull View rootView) {
    final SegmentedGroup measurementRadioGroup =
        rootView.findViewById(R.id.measurement_units_radio_group);

    measurementRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(@NonNull final RadioGroup group, final int checkedId) {
        mMapView.getWSIMap();
        if (checkedId == R.id.english_radio_btn) {
          // The static flag is written first and then copied into the callout units, so both
          // always end up with the same value.
          WSIStylerMeta.englishUnits = true;
        } else if (checkedId == R.id.metric_radio_btn) {
          WSIStylerMeta.englishUnits = false;
        }
        // An id other than the two unit buttons leaves the flag unchanged, but the value is still
        // copied.
        mMapView.getCalloutPresentation().units.mph = WSIStylerMeta.englishUnits;
      }
    });

    mMapView.getWSIMap();

    // The listener is already registered, so this check() fires it. For example, mph true checks
    // english, and the listener writes englishUnits = true back, making the static flag match the
    // callout units.
    if (mMapView.getCalloutPresentation().units.mph) {
      measurementRadioGroup.check(R.id.english_radio_btn);
    } else {
      measurementRadioGroup.check(R.id.metric_radio_btn);
    }
  }

  /**
   * Initialization function that adds listener to the map type radio group according to the current
   * map type.
   *
   * @param rootView Root view of the associated fragment.
   */
  private void initMapTypeRadioGroup(@NonNull View rootView) {
    final SegmentedGroup mapTypeRadioGroup = rootView.findViewById(R.id.map_type_radio_group);
    mapTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(@NonNull final RadioGroup group, final int checkedId) {
        // Button to type mapping: standard is LIGHT, hybrid is DARK, satellite is SATELLITE_LIGHT.
        // Any other id is ignored.
        WSIMap wsiMap = mMapView.getWSIMap();
        if (checkedId == R.id.standard_radio_btn) {
          wsiMap.setMapType(WSIMapType.LIGHT);
        } else if (checkedId == R.id.hybrid_radio_btn) {
          wsiMap.setMapType(WSIMapType.DARK);
        } else if (checkedId == R.id.satellite_radio_btn) {
          wsiMap.setMapType(WSIMapType.SATELLITE_LIGHT);
        }
      }
    });

    WSIMap wsiMap = mMapView.getWSIMap();
    // As with units, check() fires the listener, which sets the same type again. Any map type
    // other than the three cases leaves no button checked.
    switch (wsiMap.getMapType()) {
      case LIGHT:
        mapTypeRadioGroup.check(R.id.standard_radio_btn);
        break;
      case DARK:
        mapTypeRadioGroup.check(R.id.hybrid_radio_btn);
        break;
      case SATELLITE_LIGHT:
        mapTypeRadioGroup.check(R.id.satellite_radio_btn);
        break;
    }
  }

  /**
   * Initialization function for map layers list.
   *
   * @param inflater LayoutInflater instance that is used to quickly construct sub lists of the UI.
   * @param rootView Root view of the associated fragment.
   */
  private void initMapLayerSettings(@NonNull final LayoutInflater inflater,
      @NonNull final View rootView) {
    final ListView mapLayersList = rootView.findViewById(R.id.settings_map_layer);

    final TextView listHeader =
        (TextView) inflater.inflate(R.layout.settings_sublist_header, null, false);
    listHeader.setText(R.string.settings_map_layers);
    final int headerHeight =
        Math.round(getResources().getDimension(R.dimen.settings_screen_item_title_height));
    listHeader.setLayoutParams(
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
    // The header is added as not selectable, and it shifts every list position by
    // getHeaderViewsCount().
    mapLayersList.addHeaderView(listHeader, null, false);

    WSIMap wsiMap = mMapView.getWSIMap();
    int indexToRemove = -1;
    final java.util.List<WSIMapRasterLayer> rasters =
        wsiMap.getAvailableRasterLayers();
    // The loop keeps the last match, so if several layers are named "None", only the last one is
    // removed.
    for (int i = 0; i < rasters.size(); i++) {
      if (rasters.get(i).getName().equals("None")) {
        indexToRemove = i;
      }
    }
    if (indexToRemove >= 0) {
      rasters.remove(indexToRemove);
    }

    ArrayAdapter<WSIMapRasterLayer> adapter =
        new RasterListAdapter(getActivity(), R.layout.wnw_overlay_list_item,
            android.R.id.text1, rasters);
    mapLayersList.setAdapter(adapter);

    ViewGroup.LayoutParams params = mapLayersList.getLayoutParams();
    final int numberOfItems = rasters.size();
    final int heightOfItem =
        Math.round(getResources().getDimension(R.dimen.settings_screen_item_height));
    // The list is sized to show every row without scrolling. For example, 4 layers at 48px,
    // divider 2px and header 40px give 4*48 + 5*2 + 40 = 242px.
    params.height =
        (numberOfItems * heightOfItem) + ((numberOfItems + 1) * mapLayersList.getDividerHeight())
            + headerHeight;

    // Defaults to the first layer row when the map has no active raster layer.
    int position = 0;

    WSIMapRasterLayer rl = wsiMap.getActiveRasterLayer();
    if (rl != null) {
      // getPosition returns -1 if the active layer is not in the adapter. With one header, the
      // checked index is then 0, the header row.
      position = adapter.getPosition(rl);
    }
    // Adapter positions exclude the header, while ListView positions include it, hence the offset.
    mapLayersList.setItemChecked(position + mapLayersList.getHeaderViewsCount(), true);

    mapLayersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(@Nullable final AdapterView<?> parent, @NonNull final View view,
          final int position, final long id) {
        // The click position includes the header, so the item is read through the ListView rather
        // than adapter.getItem.
        WSIMapRasterLayer rasterLayerClicked =
            (WSIMapRasterLayer) mapLayersList.getItemAtPosition(position);
        setActiveRasterLayer(getContext(), mMapView, rasterLayerClicked);
      }
    });
  }

  /**
   * A null raster is ignored. A layer whose name matches the active one is not reapplied, so the
   * connection flag and the looping limit are only set on a real switch.
   */
  public static void setActiveRasterLayer(@NonNull final Context context,
      @NonNull final WSIMapView mapView, @Nullable final WSIMapRasterLayer raster) {
    if (raster != null) {
      if (!sameRasterLayer(raster, mapView.getWSIMap().getActiveRasterLayer())) {
        // The data manager's connection flag is set from the current network before the new layer
        // is activated.
        mapView.getDataManager().isFastConnection = isWifi(context);
        mapView.getWSIMap().setActiveRasterLayer(raster, mapView);
        mapView.getWSIMapViewController().setRasterLayerFrameLoopingLimit(0, 20);
      }
    }
  }

  /**
   * Returns false when there is no connectivity service. On API 23 and up it checks the active
   * network for Wi-Fi transport, and no active network gives null capabilities and so false. Below
   * API 23 it returns true without checking.
   */
  public static boolean isWifi(@NonNull final Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return false;
    }
    boolean isWifi = false;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      NetworkCapabilities networkCapabilities =
          connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
      if (networkCapabilities != null) {
        isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
      }
    } else {
      isWifi = true;
    }
    return isWifi;
  }

  /**
   * Compares by name only. If either layer is null the result is false, so a map with no active
   * layer always takes the new one.
   */
  public static boolean sameRasterLayer(@Nullable final WSIMapRasterLayer first,
      @Nullable final WSIMapRasterLayer second) {
    if (first != null && second != null) {
      return first.getName().equals(second.getName());
    }
    return false;
  }

  /**
   * Initialization function for map overlays list.
   *
   * @param inflater LayoutInflater instance that is used to quickly construct sub lists of the UI.
   * @param rootView Root view of the associated fragment.
   */
  private void initMapOverlaySettings(@NonNull final LayoutInflater inflater,
      @NonNull final View rootView) {
    // Each group name becomes the header of its own overlay list.
    Map<String, List<WSIMapGeoOverlay>> groups = mMapView.getWSIMap().getGeoOverlaysGroups();

    for (Map.Entry<String, List<WSIMapGeoOverlay>> entry : groups.entrySet()) {
      initGeoOverlayGroup(entry.getKey(), entry.getValue(), inflater, rootView);
    }
  }

  private void initGeoOverlayGroup(@NonNull final String groupName,
      @NonNull final List<WSIMapGeoOverlay> overlayList, @NonNull final LayoutInflater inflater,
      @NonNull final View rootView) {
    final ViewGroup mapOverlaysHolder = rootView.findViewById(R.id.settings_map_overlays);

    final ListView mapOverlaysList =
        (ListView) inflater.inflate(R.layout.geo_overlay_group_list, null, false);
    // The list was inflated with a null root, so it has no layout params. addView gives it the
    // holder's default params, which the height code below then reads and changes.
    mapOverlaysHolder.addView(mapOverlaysList);

    final TextView listHeader =
        (TextView) inflater.inflate(R.layout.settings_sublist_header, null, false);
    listHeader.setText(groupName);
    final int headerHeight =
        Math.round(getResources().getDimension(R.dimen.settings_screen_item_title_height));
    listHeader.setLayoutParams(
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
    mapOverlaysList.addHeaderView(listHeader, null, false);

    final OverlayListAdapter adapter =
        new OverlayListAdapter(getActivity(), R.layout.checkable_list_item, overlayList);
    mapOverlaysList.setAdapter(adapter);

    ViewGroup.LayoutParams params = mapOverlaysList.getLayoutParams();
    final int numberOfItems = overlayList.size();
    final int heightOfItem =
        Math.round(getResources().getDimension(R.dimen.settings_screen_item_height));
    // Same sizing as the raster list: item heights, one divider more than the number of items,
    // plus the header height.
    params.height =
        (numberOfItems * heightOfItem) + ((numberOfItems + 1) * mapOverlaysList.getDividerHeight())
            + headerHeight;

    // Each overlay that is already on gets its row checked, offset by the header as in the raster
    // list.
    for (WSIMapGeoOverlay overlay : overlayList) {
      if (overlay.isTurnedOn(mMapView)) {
        mapOverlaysList.setItemChecked(adapter.getPosition(overlay) + mapOverlaysList
            .getHeaderViewsCount(), true);
      }
    }
    mapOverlaysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(@Nullable final AdapterView<?> parent, @NonNull final View view,
          final int position, final long id) {
        final WSIMapGeoOverlay overlay =
            (WSIMapGeoOverlay) mapOverlaysList.getItemAtPosition(position);

        if (overlay != null) {
          // A tap toggles the overlay on the map based on its current state, not on the row's
          // checked state.
          if (overlay.isTurnedOn(mMapView)) {
            overlay.turnOffOverlay(mMapView);
          } else {
            overlay.turnOnOverlay(mMapView);
          }
        }
      }
    });
  }

  /**
   * With no field id, ArrayAdapter requires the whole row layout to be a TextView, which the cast
   * in getView relies on. The text is replaced with the overlay's name.
   */
  private class OverlayListAdapter extends android.widget.ArrayAdapter<WSIMapGeoOverlay> {

    OverlayListAdapter(@NonNull Context context, int resource, List<WSIMapGeoOverlay> objects) {
      super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView = (TextView) super.getView(position, convertView, parent);
      textView.setText(getItem(position).getName());
      return textView;
    }
  }

  private class RasterListAdapter extends android.widget.ArrayAdapter<WSIMapRasterLayer> {

    /**
     * Kept so getView can find the text view inside each row and set it to the layer name.
     */
    int mTextViewResId;

    public RasterListAdapter(@NonNull Context context, int resource, int textViewResId,
        List<WSIMapRasterLayer> objects) {
      super(context, resource, textViewResId, objects);
      mTextViewResId = textViewResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = super.getView(position, convertView, parent);
      TextView text = v.findViewById(mTextViewResId);
      text.setText(getItem(position).getName());
      return v;
    }
  }

}
