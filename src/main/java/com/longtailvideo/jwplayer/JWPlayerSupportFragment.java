package com.longtailvideo.jwplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;

/**
 * A support fragment holding a JWPlayerView set up with the config it was made with
 */
public class JWPlayerSupportFragment extends Fragment {
    /**
     * The config lives only in this field, not in the arguments, so it lasts only while the
     * instance is retained.
     */
    private PlayerConfig config;
    private JWPlayerView player;

    public static JWPlayerSupportFragment newInstance(PlayerConfig config) {
        JWPlayerSupportFragment fragment = new JWPlayerSupportFragment();
        fragment.config = config;
        // kept with its config when the activity is recreated (rotation), which the factory isn't
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained fragment gets onCreateView again after recreation while the old view's player
        // is still held.
        if (player != null) {
            player.onDestroy(); // the player of the view this one replaces
        }
        player = new JWPlayerView(requireContext(), config);
        return player;
    }

    public JWPlayerView getPlayer() {
        return player;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player resumes after the fragment does.
        player.onResume();
    }

    @Override
    public void onPause() {
        // On pause the order is reversed: the player pauses before the fragment.
        player.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        player.onDestroy();
        super.onDestroy();
    }
}
