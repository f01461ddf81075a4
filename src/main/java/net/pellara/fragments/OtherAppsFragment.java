/*
 * Inflates a drawer page whose single button opens the full version's store listing through a view
 * intent.
 */
package net.pellara.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pellara.demo.R;

/**
 * Drawer page with the other apps: the full version, which opens its store page.
 */
public class OtherAppsFragment extends Fragment {

    public OtherAppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_other_apps, container, false);
        root.findViewById(R.id.other_apps_full_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses ACTION_VIEW with an http store URL, so any app that handles such links can
                // open it; startActivity throws if no app can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.pellara")));
            }
        });
        return root;
    }
}
