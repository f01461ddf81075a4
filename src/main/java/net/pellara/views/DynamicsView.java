/*
 * Shows trend charts for the date range held by a DynamicsFragment and lets the user move or reset
 * that range. The previous and next buttons shift the fragment's startTime and endTime by the
 * range's own width. The from and to buttons open a date picker that sets one bound to local
 * midnight of the picked day. After each change the fragment's loadSessions() is called. refresh()
 * reads model.sessions, turns every session into five index-aligned integer series plus one shared
 * timestamp list, and adds one card per series through addChartCard, which fills the chart and its
 * average, minimum and maximum labels.
 */
package net.pellara.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import net.pellara.ExportListener;
import net.pellara.demo.R;
import net.pellara.export.DateFormatter;
import net.pellara.fragments.DynamicsFragment;
import net.pellara.models.db.Session;
import net.pellara.views.charts.DynamicChart;

/**
 * The only constructor takes the fragment, not a Context, so this view is built in code rather
 * than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class DynamicsView extends UiFrameLayout {

    public LinearLayout contentLayout;
    public AVLoadingIndicatorView loadingView;
    public TextView noDataText;
    public AppCompatButton fromButton;
    public AppCompatButton toButton;
    public ImageButton previousButton;
    public ImageButton nextButton;

    /**
     * Same object as the constructor's fragment; refresh() reads its startTime, endTime and
     * sessions.
     */
    DynamicsFragment model;

    @SuppressLint("InflateParams")
    public DynamicsView(final DynamicsFragment fragment) {
        super(fragment.getContext());
        model = fragment;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then attached with addView, so the layout's root layout_
        // attributes are not applied from a parent here.
        View view = inflater.inflate(R.layout.fragment_dynamics, null, false);

        addView(view);
        // These lookups only work after addView, because findViewById searches this frame's
        // children.
        fromButton = (AppCompatButton) findViewById(R.id.btn_range_from);
        toButton = (AppCompatButton) findViewById(R.id.btn_range_to);
        previousButton = (ImageButton) findViewById(R.id.previousTimeInterval);
        nextButton = (ImageButton) findViewById(R.id.nextTimeInterval);
        noDataText = (TextView) findViewById(R.id.no_data);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.progress);
        contentLayout = (LinearLayout) findViewById(R.id.content);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is the range's own width, and Math.abs keeps it positive even if
                // endTime is before startTime; for a 1 to 8 March range the step is seven days,
                // giving 22 February to 1 March.
                long time = Math.abs(fragment.endTime - fragment.startTime);
                fragment.endTime -= time;
                fragment.startTime -= time;
                fragment.loadSessions();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same width as the previous button, added instead; 1 to 8 March becomes 8 to 15
                // March.
                long time = Math.abs(fragment.endTime - fragment.startTime);
                fragment.endTime += time;
                fragment.startTime += time;
                fragment.loadSessions();
            }
        });

        fromButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the day that currently holds startTime.
                Calendar startDay = Calendar.getInstance();
                startDay.setTimeInMillis(fragment.startTime);

                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // getInstance() starts from the current moment in the default time zone,
                        // and every field down to milliseconds is then overwritten, so the result
                        // is local midnight at the start of the chosen day; the picker's
                        // zero-based month goes straight into Calendar.MONTH.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // Only the start bound changes, and endTime keeps its value, so
                        // loadSessions receives whatever order the two bounds end up in.
                        fragment.startTime = calendar.getTimeInMillis();
                        fragment.loadSessions();
                    }
                }, startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH), startDay.get(Calendar.DAY_OF_MONTH));

                // getActivity() must be non-null at click time, so the fragment has to be attached
                // when the button is pressed.
                dpd.show(fragment.getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        toButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar endDay = Calendar.getInstance();
                endDay.setTimeInMillis(fragment.endTime);

                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // The end bound is set to midnight at the start of the picked day, not to
                        // that day's end.
                        fragment.endTime = calendar.getTimeInMillis();
                        fragment.loadSessions();
                    }
                }, endDay.get(Calendar.YEAR), endDay.get(Calendar.MONTH), endDay.get(Calendar.DAY_OF_MONTH));

                dpd.show(fragment.getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });
    }

    /**
     * data and timestamps are read with the same index, so timestamps needs at least data.size()
     * entries; each value is passed to the chart with its timestamp while the summary values are
     * gathered in the same pass.
     */
    private void addChartCard(String title, int color, ArrayList<Integer> data, ArrayList<Long> timestamps) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cardview_dynamic, null, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);

        // max, min, average
        DynamicChart dynamicChart = (DynamicChart) view.findViewById(R.id.chart);
        dynamicChart.setColor(color);

        // max starts at 0, so a series with only negative values reports 0 as its maximum; min
        // starts at a large sentinel that any smaller value replaces.
        int max = 0;
        int min = 999999999;
        int avg = 0;

        int count = 0;
        // sum is an int and wraps if the total passes Integer.MAX_VALUE.
        int sum = 0;
        for (int i=0; i<data.size(); i++) {
            if (data.get(i) > max)
                max = data.get(i);

            if (data.get(i) < min)
                min = data.get(i);

            sum += data.get(i);
            count++;
            dynamicChart.addValue(data.get(i), timestamps.get(i));
        }

        // Integer division truncates, so values 3, 4 and 4 give 11 / 3 = 3; with no data, avg
        // stays 0.
        avg = count > 0 ? sum / count : avg;
        // With no data the sentinel is still in min, and it is shown as 0 instead. The labels are
        // filled as llValues children 0, 1 and 2, in the order average, minimum, maximum.
        min = min != 999999999 ? min : 0;

        // fill textviews with data
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llValues);
        ((TextView) linearLayout.getChildAt(0)).setText(avg + "");
        ((TextView) linearLayout.getChildAt(1)).setText(min + "");
        ((TextView) linearLayout.getChildAt(2)).setText(max + "");

        // Each call appends, so the order of calls sets the order of the cards.
        contentLayout.addView(view); // add to the linearLayout
    }

    public void refresh() {
        // Old cards are cleared first, so repeated refreshes rebuild the list instead of stacking
        // duplicates.
        contentLayout.removeAllViews();

        // set date values
        fromButton.setText(DateFormatter.formatDayMonth(model.startTime));
        toButton.setText(DateFormatter.formatDayMonth(model.endTime));

        // prepare data
        ArrayList<Integer> DLITData = new ArrayList<>();
        ArrayList<Integer> HRData = new ArrayList<>();
        ArrayList<Integer> SIData = new ArrayList<>();
        ArrayList<Integer> BEData = new ArrayList<>();
        ArrayList<Integer> activityScoreData = new ArrayList<>();

        ArrayList<Long> timestamps = new ArrayList<>();

        // Each session adds exactly one entry to every series and one timestamp, which keeps all
        // lists index-aligned for addChartCard.
        for (Session item: model.sessions) {
            ExportListener exporter = new ExportListener(item.getStatistical(), item.getGeometric(), item.getSpectral());
            DLITData.add(item.duration);
            HRData.add(item.getStatistical().getHeartRate());
            SIData.add(exporter.getStressIndex());
            // percentage of 6000, capped at 100
            int beValue = (int) (Math.round(item.getSpectral().getTotalPower()) * 100L / 6000L);
            if (beValue > 100) {
                beValue = 100;
            }
            BEData.add(beValue);
            activityScoreData.add(exporter.getActivityScore(getContext()));
            timestamps.add(item.timeCreated);
        }

        // generate charts
        addChartCard(context.getString(R.string.set_dlit), Color.BLUE, DLITData, timestamps);
        // Cards appear top to bottom in this call order.
        addChartCard(context.getString(R.string.heart_rate), Color.RED, HRData, timestamps);
        addChartCard(context.getString(R.string.si_short), Color.LTGRAY, SIData, timestamps);
        addChartCard(context.getString(R.string.be_title), Color.GREEN, BEData, timestamps);
        addChartCard(context.getString(R.string.result), Color.YELLOW, activityScoreData, timestamps);
    }

}
