/*
 * Base for screens with a flowing side drawer. Subclasses call initLayout instead of setting their
 * own content; it runs the platform onCreate, sets the layout, wires the drawer, adds the menu
 * fragment and styles the action bar, in that order. The drawer's slide offset drives an overlay's
 * alpha and the progress of the up-indicator drawable, and the home button toggles the drawer.
 * Back closes an open drawer first; otherwise it takes two presses within one second to leave.
 */
package net.pellara.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.mxn.soul.flowingdrawer_core.ElasticDrawer;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import net.pellara.demo.R;
import net.pellara.fragments.MenuFragment;
import net.pellara.views.InfinityDrawable;

import app.ui.toast.ToastMaker;

public abstract class NavigationDrawerActivity extends AppCompatActivity {

    private InfinityDrawable arrowDrawable;
    public FlowingDrawer drawer;
    private long lastBackPressTime;

    /**
     * The layout passed to initLayout must contain drawerlayout, overlay and id_container_menu.
     * The slide listener uses arrowDrawable, which setupActionBar assigns at the end of this
     * method.
     */
    private void setupDrawer() {

        drawer = (FlowingDrawer)findViewById(R.id.drawerlayout);
        drawer.setTouchMode(ElasticDrawer.TOUCH_MODE_BEZEL);
        drawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float slideOffset, int state) {
                // Mirroring flips only when the drawer is almost fully open or closed, so it does
                // not flicker mid-slide. For example, an offset of 0.5 keeps whichever state was
                // last set.
                if (slideOffset >= 0.995) {
                    arrowDrawable.setMirrored(true);
                } else if (slideOffset <= 0.005) {
                    arrowDrawable.setMirrored(false);
                }
                // Overlay alpha runs from 0 to 0.5 as the offset goes from 0 to 1.
                findViewById(R.id.overlay).setAlpha(slideOffset / 2);
                arrowDrawable.setProgress(slideOffset);
            }

            @Override
            public void onDrawerStateChange(int oldState, int newState) {

            }
        });

        addMenuFragment();

        setupActionBar();
    }

    private void addMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        MenuFragment mMenuFragment = (MenuFragment)fm.findFragmentById(R.id.id_container_menu);
        // Reusing a menu fragment that is already attached under this id avoids adding a second
        // one when the activity is recreated from saved fragment state.
        if (mMenuFragment == null) {
            mMenuFragment = MenuFragment.newInstance();
            fm.beginTransaction().add(R.id.id_container_menu, mMenuFragment).commit();
        }
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.mipmap.ic_launcher);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(0);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // The drawable becomes the home indicator, and its progress and mirroring follow the
        // drawer slide.
        arrowDrawable = new InfinityDrawable(getResources());
        arrowDrawable.setColor(Color.WHITE);
        ab.setHomeAsUpIndicator(arrowDrawable);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Must be called exactly once from the subclass's onCreate, in place of super.onCreate,
     * because it is what calls the platform onCreate.
     */
    public void initLayout(Bundle savedInstanceState, int res) {
        super.onCreate(savedInstanceState);
        setContentView(res);

        setupDrawer();
    }

    @Override
    public void onBackPressed() {
        if(drawer.isMenuVisible()) {
            drawer.closeMenu();
            return;
        }
        // The first press records the time and shows a toast, and a press less than 1000 ms later
        // exits. For example, presses at 0 and 800 ms leave the screen, while presses at 0 and
        // 1200 ms only restart the window from the second press.
        if (System.currentTimeMillis() - lastBackPressTime < 1000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastMaker.normal(this, getResources().getString(R.string.on_back_press)).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button toggles the drawer instead of navigating up.
            case android.R.id.home: {
                drawer.toggleMenu();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
