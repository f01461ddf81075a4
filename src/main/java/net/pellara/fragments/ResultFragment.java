/*
 * Inflates the session result screen and binds its text, progress, table and card views to public
 * fields. It also registers itself with the hosting SessionPagerActivity's overview so that object
 * can reach those fields. setRootVisible shows or hides the whole result layout and can be called
 * from any thread. On creation it also asks for a showcase hint anchored on the state progress
 * bar.
 */
package net.pellara.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import me.itangqi.waveloadingview.WaveLoadingView;

import net.pellara.activities.SessionPagerActivity;
import net.pellara.demo.R;
import net.pellara.export.ShowcaseHelper;
import net.pellara.views.ProgressBarGradient;

public class ResultFragment extends Fragment {
    SessionPagerActivity activity;

    public TextView bakText;
    public ProgressBarGradient bakProgress;

    public TextView stressText;
    public ProgressBarGradient stressProgress;

    public TextView bioenergyText;
    public WaveLoadingView bioenergyWave;

    public TextView timeText;
    public TextView dateText;

    public ProgressBarGradient stateProgress;

    public TableLayout regSysTable;

    public CardView hrDisorderCard;
    public TextView hrDisorderText;

    public TextView rhythmControlText;

    public TextView conclusionText1;
    public TextView conclusionText2;
    public TextView conclusionText3;
    public TextView conclusionText4;

    public TextView conclusionText;

    public CardView noteCard;
    public TextView noteText;

    /**
     * Wraps the whole result content and is the only view that setRootVisible touches.
     */
    LinearLayout rootLayout;

    /**
     * Posts the change to the UI thread, so callers off that thread can use it. It needs activity,
     * which is assigned in onCreateView, and it skips the change while rootLayout is still null.
     */
    public void setRootVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    if (visible) {
                        rootLayout.setVisibility(View.VISIBLE);
                    } else {
                        // GONE rather than INVISIBLE, so the hidden layout also gives up its
                        // space.
                        rootLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);

        activity = (SessionPagerActivity) getActivity();

        // rootLayout is looked up before registration so that setRootVisible has a target as soon
        // as the overview can reach this fragment.
        rootLayout = (LinearLayout) view.findViewById(R.id.root);

        // The fields below are assigned after this call, so they are still null at the moment of
        // registration and are set by the time onCreateView returns.
        activity.overview.setResultFragment(this);

        bakText = (TextView) view.findViewById(R.id.text_bak);
        bakProgress = (ProgressBarGradient) view.findViewById(R.id.progress_bak);

        stressText = (TextView) view.findViewById(R.id.text_stress);
        stressProgress = (ProgressBarGradient) view.findViewById(R.id.progress_stress);

        bioenergyText = (TextView) view.findViewById(R.id.text_bioenergy);
        bioenergyWave = (WaveLoadingView) view.findViewById(R.id.progress_bioenergy);

        timeText = (TextView) view.findViewById(R.id.tvTime);
        dateText = (TextView) view.findViewById(R.id.tvDate);

        stateProgress = (ProgressBarGradient) view.findViewById(R.id.progress_state);

        regSysTable = (TableLayout) view.findViewById(R.id.table_reg_sys);

        hrDisorderCard = (CardView) view.findViewById(R.id.cv_hr_disorder);
        hrDisorderText = (TextView) view.findViewById(R.id.text_hr_disorder);

        rhythmControlText = (TextView) view.findViewById(R.id.text_rhythm_control);

        conclusionText1 = (TextView) view.findViewById(R.id.text_conclusion_1);
        conclusionText2 = (TextView) view.findViewById(R.id.text_conclusion_2);
        conclusionText3 = (TextView) view.findViewById(R.id.text_conclusion_3);
        conclusionText4 = (TextView) view.findViewById(R.id.text_conclusion_4);

        conclusionText = (TextView) view.findViewById(R.id.text_conclusion);

        noteCard = (CardView) view.findViewById(R.id.cvNote);
        noteText = (TextView) view.findViewById(R.id.text_note);

        // The hint targets stateProgress, so it must come after that lookup; the tag
        // resultFragmentTag and the string showcase_1 identify it to ShowcaseHelper.
        ShowcaseHelper.showShowcaseOnce(getActivity(), stateProgress, ShowcaseHelper.resultFragmentTag, getString(R.string.showcase_1));

        return view;
    }
}
