/*
 * Shows the intro as a swipeable pager. It holds four image pages built from drawable resources,
 * followed by one page created with -1, all with empty titles. Pages appear in the order they are
 * added to the adapter.
 */
package net.pellara.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import net.pellara.adapters.PageAdapter;
import net.pellara.demo.R;
import net.pellara.fragments.PreviewFragment;

public class PreviewActivity extends AppCompatActivity {

    ViewPager pager;

    public PageAdapter createAdapter() {
        // The adapter is tied to this activity's support fragment manager, so the pager's
        // fragments follow the activity lifecycle.
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        adapter.addFragment(PreviewFragment.newInstance(R.drawable.intro1), "");
        adapter.addFragment(PreviewFragment.newInstance(R.drawable.intro2), "");
        adapter.addFragment(PreviewFragment.newInstance(R.drawable.intro3), "");
        adapter.addFragment(PreviewFragment.newInstance(R.drawable.intro0), "");
        adapter.addFragment(PreviewFragment.newInstance(-1), "");
        return adapter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(createAdapter());

    }

}
