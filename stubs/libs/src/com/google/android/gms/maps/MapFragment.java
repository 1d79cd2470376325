// Stand-in for Google Maps MapFragment (an android.app.Fragment, inflatable from <fragment android:name=...>):
// its view is a plain FrameLayout (drawing the map is a renderer's job); getMapAsync calls onMapReady on the
// main thread with this fragment's one GoogleMap. Test hook: getMap() gives that map once it was handed out.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) map = new GoogleMap();
                callback.onMapReady(map);
            }
        });
    }

    /** Test hook: the map handed to onMapReady, or null before that. */
    public GoogleMap getMap() {
        return map;
    }
}
