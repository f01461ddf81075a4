/*
 * Shows a full-screen image whose drawable resource id comes from the "res" argument set by
 * newInstance. onCreateView reads that argument into imageRes before onStart runs. If no such
 * argument was given, imageRes stays -1 and onStart launches MainActivity instead.
 */
package net.pellara.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.pellara.activities.MainActivity;
import net.pellara.demo.R;

public class PreviewFragment extends Fragment {
    int imageRes = -1;

    public static PreviewFragment newInstance(int res) {
        PreviewFragment fragment = new PreviewFragment();

        Bundle args = new Bundle();
        args.putInt("res", res);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Here -1 means onCreateView found no "res" argument.
        if (imageRes == -1) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(net.pellara.demo.R.layout.fragment_preview, container, false);

        // Reset on each view creation so that a recreated view does not reuse an id from an
        // earlier one.
        imageRes = -1;
        if (getArguments() != null) {
            if (getArguments().containsKey("res")) {
                imageRes = getArguments().getInt("res");
            }
        }

        if (imageRes > -1) {
            ((ImageView) view.findViewById(net.pellara.demo.R.id.fullImage)).setImageResource(imageRes);
        }

        return view;
    }
}
