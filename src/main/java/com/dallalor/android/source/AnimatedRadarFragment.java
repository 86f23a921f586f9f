package com.dallalor.android.source;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wsi.mapsdk.map.WSIMapView;

/**
 * Fragment which shows the WSI radar map for the host's coords ("lat,lng", or "zip,lat,lng" from
 * ViewWeather). On the weather page it is a preview; on ViewAnimatedRadar it has the settings button
 * and the raster layer transparency bar.
 */
public class AnimatedRadarFragment extends Fragment {

    public boolean isWeatherPage = false;
    private WSIMapView mMapView;
    private SeekBar mTransparencyBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animated_radar, container, false);
        mMapView = view.findViewById(R.id.map_view);
        mTransparencyBar = view.findViewById(R.id.transparency_seek_bar);
        mTransparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMapView.getWSIMap().setRasterLayerTransparency(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button settings = view.findViewById(R.id.map_settings_button);
        if (isWeatherPage || !(getActivity() instanceof WSISDKUiController)) {
            settings.setVisibility(View.GONE);
        } else {
            settings.setOnClickListener(v -> ((WSISDKUiController) getActivity()).showMapSettingsScreen());
        }
        updateLocationOnMap();
        return view;
    }

    // Centres the map on the host's coords; no coords (not found) leaves the map where it is
    public void updateLocationOnMap() {
        String coords = null;
        if (getActivity() instanceof ViewWeather) {
            coords = ((ViewWeather) getActivity()).coords;
        } else if (getActivity() instanceof ViewAnimatedRadar) {
            coords = ((ViewAnimatedRadar) getActivity()).coords;
        }
        if (mMapView == null || coords == null) {
            return;
        }
        String[] parts = coords.trim().split(",");
        if (parts.length >= 2) {
            try {
                mMapView.getWSIMap().setCenter(Double.parseDouble(parts[parts.length - 2].trim()), Double.parseDouble(parts[parts.length - 1].trim()));
            } catch (NumberFormatException e) {
                // not a position: keep the map where it is
            }
        }
    }

    // Shows the transparency bar for the active raster layer
    public void processLayerTransparency() {
        mTransparencyBar.setProgress(mMapView.getWSIMap().getRasterLayerTransparency());
        mTransparencyBar.setVisibility(View.VISIBLE);
    }
}
