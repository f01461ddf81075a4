/*
 * Runs the long-recording session screen for SessionHolterActivity: it inflates
 * activity_session_holter, wires the start button and the help icon, and exposes update methods
 * the activity calls as data arrives. Live pulse and interval values go to the pulsogram and
 * interval charts. Summary numbers are read back from holterActivity.recording.stats and
 * holterActivity.session when updateIndicators, populateOverview or updateNote run, so those
 * fields must be filled before these calls. After recording, hideSession, showOverview and
 * populateOverview swap the live layout for the overview chart. Update methods wrap their view
 * changes in Runnables passed to postToUi.
 */
package net.pellara.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionHolterActivity;
import app.ui.toast.ToastMaker;
import net.pellara.demo.R;
import net.pellara.dialogs.HelpZonesDialog;
import net.pellara.storages.SettingsStorage;
import net.pellara.views.charts.CardiointervalogramOverviewHolter;
import net.pellara.views.charts.CardiointervalogramSession;
import net.pellara.views.charts.PulsogramSessionHolter;

@SuppressLint("ViewConstructor")
public class SessionHolterView extends UiFrameLayout {

    SessionHolterActivity holterActivity;

    LinearLayout indicatorsLayout;
    LinearLayout indicatorsHeaderLayout;
    ImageView indicatorScroll;
    CardiointervalogramSession cigChart;
    FrameLayout lightSurfaceContainer;

    ButtonStart startButton;

    PulsogramSessionHolter pulsogramChart;
    public PercentRelativeLayout sessionLayout;
    public RelativeLayout sessionContainer;
    public LinearLayout overviewLayout;
    public CardiointervalogramOverviewHolter overviewChart;
    public LinearLayout noteLayout;
    public TextView noteText;

    @SuppressLint("InflateParams")
    public SessionHolterView(Activity activity) {
        super(activity);
        // Only a SessionHolterActivity can host this view, because any other Activity makes this
        // cast throw ClassCastException.
        holterActivity = (SessionHolterActivity) activity;
        addView(LayoutInflater.from(context).inflate(R.layout.activity_session_holter, null, false));

        indicatorScroll = (ImageView) findViewById(R.id.indicatorScroll);
        // The scroll indicator keeps shaking until the countdown finishes and sensing starts; the
        // callback below then clears its animation and hides it.
        indicatorScroll.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));

        ((ImageView) findViewById(R.id.hintPulseZone1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new HelpZonesDialog(getContext()).show();
            }
        });

        indicatorsLayout = (LinearLayout) findViewById(R.id.llIndicators);
        indicatorsHeaderLayout = (LinearLayout) findViewById(R.id.llIndicatorsHeader);

        cigChart = (CardiointervalogramSession) findViewById(R.id.chart_cig);
        lightSurfaceContainer = (FrameLayout) findViewById(R.id.light_surface_container);
        startButton = (ButtonStart) findViewById(R.id.btn_start);
        startButton.setCallback(new ButtonStart.ButtonStartCallback() {
            @Override
            public void onCountdownFinished() {
                // With more than one session already counted today, sensing is not started: a long
                // toast is shown, MainActivity is launched, and the scroll indicator keeps
                // shaking.
                if (SettingsStorage.getInstance(getContext()).getCountSessionToday() > 1) {
                    ToastMaker.normal(getContext(), getContext().getString(R.string.predu3), Toast.LENGTH_LONG).show();
                    getContext().startActivity(new Intent(getContext(), MainActivity.class));
                } else {
                    holterActivity.startSensing();
                    indicatorScroll.clearAnimation();
                    indicatorScroll.setVisibility(GONE);
                }
            }

            @Override
            public void onStopClicked() {
                // Stopping first asks for confirmation. OK calls finishSession, while the back
                // button only dismisses the dialog and calls nothing else.
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle(R.string.finish_holter);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        holterActivity.finishSession();
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        pulsogramChart = (PulsogramSessionHolter) findViewById(R.id.chart_pulsogram);
        sessionContainer = (RelativeLayout) findViewById(R.id.container);
        overviewLayout = (LinearLayout) findViewById(R.id.overview);
        sessionLayout = (PercentRelativeLayout) findViewById(R.id.session);
        overviewChart = (CardiointervalogramOverviewHolter) findViewById(R.id.chart_overview);

        noteLayout = (LinearLayout) findViewById(R.id.llNote);
        noteText = (TextView) findViewById(R.id.text_note);

        // The container height is set to the display height in pixels, as measured here from the
        // activity's window. This constructor is the only place in this class that sets it.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sessionContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dm.heightPixels));
    }


    public String formatIndicator(int value) {
        // Zero and 300 both render as "--". Any other value, including a negative one, prints as
        // its decimal text; for example, 72 gives "72".
        return value == 0 || value == 300 ? "--" : value + "";
    }

    public void refresh() {
        // refresh does no work of its own and only delegates to updateIndicators.
        updateIndicators();
    }

    public void addPulsogramPoint(final int pulse, final long time) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // Each entry is added with the caller's time. removePulsogramPoint deletes by
                // index, so callers must track where each entry landed.
                pulsogramChart.addEntry(pulse, time);
            }
        });
    }

    public String formatPulse(int value) {
        // Unlike formatIndicator, only zero becomes "--", so a peak pulse of 300 still prints as
        // "300".
        return value == 0 ? "--" : value + "";
    }

    public void updateIndicators() {
        // Text views are reached by fixed child positions: row, that row's child 0, its child 1,
        // then TextView slot 0 to 2. If the layout nesting changes, these chains throw
        // ClassCastException, or NullPointerException when getChildAt is out of range. The header
        // copy mirrors the rows but leaves out the peak pulse. The peak uses formatPulse, while
        // the other pulse values use formatIndicator.
        postToUi(new Runnable() {
            @Override
            public void run() {
                // first row: duration, average and peak pulse; second row: min, avg and max pulse
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(0)).setText(formatTime(holterActivity.recording.duration));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(1)).setText(formatIndicator(holterActivity.recording.stats.getAveragePulse()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(2)).setText(formatPulse(holterActivity.recording.stats.getPeakPulse()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsLayout.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(0)).setText(formatIndicator(holterActivity.recording.stats.getHeartRateStats().getMin()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsLayout.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(1)).setText(formatIndicator(holterActivity.recording.stats.getHeartRateStats().getAverage()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsLayout.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(2)).setText(formatIndicator(holterActivity.recording.stats.getHeartRateStats().getMax()));

                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsHeaderLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(0)).setText(formatTime(holterActivity.recording.duration));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsHeaderLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(1)).setText(formatIndicator(holterActivity.recording.stats.getAveragePulse()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsHeaderLayout.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(0)).setText(formatIndicator(holterActivity.recording.stats.getHeartRateStats().getMin()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsHeaderLayout.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(1)).setText(formatIndicator(holterActivity.recording.stats.getHeartRateStats().getAverage()));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) indicatorsHeaderLayout.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(2)).setText(formatIndicator(holterActivity.recording.stats.getHeartRateStats().getMax()));
            }
        });
    }

    public void addOverviewPoint(final int value, final long time) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // Each call posts its own Runnable, so populateOverview posts one of these for
                // every interval.
                overviewChart.addValue(value, time);
            }
        });
    }

    public String formatTime(int time) {
        // Uses the same mm:ss rule as the session timer. For example, 754 gives min 12 and sec 34,
        // so "12:34"; a negative time forces the seconds part to "00", so -5 gives "00:00".
        int min = time / 60;
        int sec = time - min * 60;
        String mm = min < 10 ? "0" + min : min + "";
        String ss = sec < 10 ? "0" + sec : sec + "";
        if (time < 0) {
            ss = "00";
        }
        return mm + ":" + ss;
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
     * This only reveals the overview layout. Filling it is left to populateOverview and hiding the
     * live layout to hideSession, so callers order these calls themselves.
     */
    public void showOverview() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                overviewLayout.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Calls removeValue on the chart, while appendCigInterval is the one that calls addValue.
     */
    public void removeCigInterval(final int index) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                cigChart.removeValue(index);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the live session layout no longer takes space in its parent.
     */
    public void hideSession() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                sessionLayout.setVisibility(GONE);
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

    public void populateOverview() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // getIntervals() and getIntervalTimes() are read with the same index i, so both
                // lists must be the same length. Each point's time is the session's timeCreated
                // plus that interval's offset, both in milliseconds, since their sum goes to
                // setTimeInMillis.
                for (int i = 0; i < holterActivity.recording.stats.getIntervals().size(); i++) {
                    Calendar time = new GregorianCalendar();
                    time.setTimeInMillis(holterActivity.session.timeCreated
                            + holterActivity.recording.stats.getIntervalTimes().get(i));
                    // move to a fixed date so only the time of day is plotted
                    time.set(1970, 1, 1);
                    // Calendar months start at zero, so the fixed date above is 1 February 1970,
                    // with the time of day kept in the device's default time zone. Each point goes
                    // through addOverviewPoint, which posts another Runnable.
                    addOverviewPoint(holterActivity.recording.stats.getIntervals().get(i), time.getTimeInMillis());
                }
            }
        });
    }

    public void removePulsogramPoint(final int index) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                pulsogramChart.removeEntry(index);
            }
        });
    }

    public void updateNote() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // A null or empty note hides the whole note row; otherwise the row is shown and
                // filled with the note text.
                if (holterActivity.session.note == null || holterActivity.session.note.isEmpty()) {
                    noteLayout.setVisibility(GONE);
                } else {
                    noteLayout.setVisibility(VISIBLE);
                    noteText.setText(holterActivity.session.note);
                }
            }
        });
    }

    /**
     * Returns the start button itself, so outside code can act on it beyond the callback set in
     * the constructor.
     */
    public ButtonStart getBtnStart() {
        return startButton;
    }

    public FrameLayout getLightSurfaceContainer() {
        return lightSurfaceContainer;
    }
}
