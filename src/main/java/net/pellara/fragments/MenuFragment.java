/*
 * Hosts the navigation drawer's menu and acts on each selection: most items swap a new fragment
 * into the content container, two start activities and one opens a store page. After any
 * selection, matched or not, it toggles the drawer of the hosting NavigationDrawerActivity, so the
 * host must be of that type.
 */
package net.pellara.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.pellara.activities.NavigationDrawerActivity;
import net.pellara.activities.SessionHolterActivity;
import net.pellara.demo.R;

public class MenuFragment extends Fragment {

    /**
     * Plain factory; it sets no arguments, so the fragment is the same as one made with the
     * constructor.
     */
    public static MenuFragment newInstance(){
        return new MenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        NavigationView navigationView = view.findViewById(R.id.nav);
        // A null tint list makes the menu icons draw in their own colors instead of a shared tint.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each replace creates a fresh fragment, so the replaced one loses its state.
                // Nothing is added to the back stack, so Back does not return to the previous
                // screen. R here is net.pellara.demo.R, so every case targets the same
                // container.
                FragmentManager fragmentManager = getFragmentManager();

                // The fragment items call commit, which carries out the replacement asynchronously
                // after this listener returns.
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        fragmentManager.beginTransaction().replace(R.id.content, new SessionController()).commit();
                        break;
                    case R.id.menu_dynamics:
                        fragmentManager.beginTransaction().replace(net.pellara.demo.R.id.content, new DynamicsFragment()).commit();
                        break;
                    case R.id.menu_history:
                        fragmentManager.beginTransaction().replace(net.pellara.demo.R.id.content, new HistoryFragment()).commit();
                        break;
                    case R.id.menu_settings:
                        fragmentManager.beginTransaction().replace(net.pellara.demo.R.id.content, new SettingsFragment()).commit();
                        break;
                    case R.id.menu_other_apps:
                        fragmentManager.beginTransaction().replace(net.pellara.demo.R.id.content, new OtherAppsFragment()).commit();
                        break;
                    case R.id.menu_help:
                        fragmentManager.beginTransaction().replace(net.pellara.demo.R.id.content, new HelpFragment()).commit();
                        break;
                    case R.id.menu_workout:
                        // Starts the workout screen with no extras, unlike the history list, which
                        // passes a session id.
                        startActivity(new Intent(getContext(), SessionHolterActivity.class));
                        break;
                    case R.id.menu_full_version:
                        // ACTION_VIEW lets the system pick whatever app handles the store address.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.pellara")));
                        break;
                }

                ((NavigationDrawerActivity) getActivity()).drawer.toggleMenu();

                // Returning false tells NavigationView not to mark the tapped item as selected, so
                // no item stays highlighted.
                return false;
            }
        });

        return view;
    }
}
