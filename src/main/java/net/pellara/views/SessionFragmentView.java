/*
 * Builds the session screen from the fragment_session layout and offers update methods for the
 * interval chart, pulse text, elapsed time and start button. The constructor wires the start
 * button so that, when its countdown ends, the owning fragment is told to start the session,
 * unless more than one session is already counted today, in which case a toast is shown and
 * MainActivity is opened. A blinking hint line pulls a new text from SessionTextHelper on every
 * blink run. Each update method wraps its view change in a Runnable passed to postToUi.
 */
package net.pellara.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.toast.ToastMaker;
import net.pellara.activities.MainActivity;
import net.pellara.demo.R;
import net.pellara.fragments.SessionController;
import net.pellara.SessionTextHelper;
import net.pellara.storages.SettingsStorage;
import net.pellara.views.charts.CardiointervalogramSession;

@SuppressLint("ViewConstructor")
public class SessionFragmentView extends UiFrameLayout {

    CardiointervalogramSession cigChart;
    FrameLayout lightSurfaceContainer;

    ButtonStart startButton;
    TextView hintText;
    public TextView pulseText;
    public TextView timeText;

    @SuppressLint("InflateParams")
    public SessionFragmentView(final Fragment fragment) {
        super(fragment.getContext());
        addView(LayoutInflater.from(context).inflate(R.layout.fragment_session, null, false));

        cigChart = (CardiointervalogramSession) findViewById(R.id.chart_cig);
        hintText = (TextView) findViewById(R.id.hint);
        pulseText = (TextView) findViewById(R.id.tv_pulse);
        timeText = (TextView) findViewById(R.id.tv_time);

        lightSurfaceContainer = (FrameLayout) findViewById(R.id.light_surface_container);
        startButton = (ButtonStart) findViewById(R.id.btn_start);
        startButton.setCallback(new ButtonStart.ButtonStartCallback() {
            @Override
            public void onCountdownFinished() {
                // With more than one session already counted today, the start is blocked: a long
                // toast is shown, MainActivity is launched, and the return skips startSession and
                // the hint styling below.
                if (SettingsStorage.getInstance(getContext()).getCountSessionToday() > 1){
                    ToastMaker.normal(getContext(), getContext().getString(R.string.predu3), Toast.LENGTH_LONG).show();
                    getContext().startActivity(new Intent(getContext(), MainActivity.class));
                    return;
                }
                ((SessionController)fragment).startSession();
                hintText.setVisibility(VISIBLE);
                hintText.setTextColor(Color.WHITE);
            }

            @Override
            public void onStopClicked() {

            }
        });

        final SessionTextHelper textHelper = new SessionTextHelper(getContext());
        // The first hint is set up front so the line isn't blank before the blink runs.
        // onAnimationStart then calls nextHint again, so this first text can be replaced as soon
        // as the animation starts.
        hintText.setText(textHelper.nextHint().text);
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        // restart the blink after each run and show a fresh hint text
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hintText.setText(textHelper.nextHint().text);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from onAnimationEnd loops the blink for as long as the view keeps
                // this animation. Each run calls nextHint again through onAnimationStart.
                hintText.startAnimation(anim);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        // setAnimation attaches the blink to the view rather than calling startAnimation. Once it
        // runs, the end listener restarts it after every run.
        hintText.setAnimation(anim);
    }

    public void refreshStartButton() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                startButton.startHeartAnimation();
            }
        });
    }

    /**
     * The index and value are captured as final so the posted Runnable can read them when it runs.
     */
    public void removeCigInterval(final int index) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                cigChart.removeValue(index);
            }
        });
    }

    public void appendCigInterval(final int ms) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                cigChart.addValue(ms);
            }
        });
    }

    public FrameLayout getLightSurfaceContainer() {
        return lightSurfaceContainer;
    }


    public void setPulse(final int pulse) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // The pulse is printed as given, followed by a space and the unit string. For
                // example, 72 gives "72 " plus the unit, and zero is printed too, with no
                // placeholder.
                pulseText.setText((pulse) + " " + getContext().getString(R.string.ud_min));
            }
        });
    }

    public void setTime(final int sec) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // Splits seconds into zero-padded mm:ss. For example, 125 gives min 2 and seconds
                // 5, so "02:05". Minutes are not capped at 59, so 3600 prints "60:00".
                int min = sec / 60;
                int seconds = sec - min * 60;
                String sMin = min < 10 ? "0" + min : min + "";
                String ss = seconds < 10 ? "0" + seconds : seconds + "";
                // For a negative count the seconds part is forced to "00". For example, -5 gives
                // min 0 and seconds -5, which would otherwise print as "0-5", so the text becomes
                // "00:00".
                if (sec < 0) {
                    ss = "00";
                }
                timeText.setText(sMin + ":" + ss);
            }
        });
    }

}
