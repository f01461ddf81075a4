/*
 * Builds a help screen with six collapsible sections and a two-column table of parameter names and
 * their definitions. Each section has a header TextView tv_N, and a click on it flips the matching
 * sectionNOpen flag and LinearLayout ll_N between VISIBLE and GONE through toggleSection. onResume
 * collapses all six through resetSections, so the sections start closed each time the screen
 * returns. addRow inflates and sizes the table rows, one per call in onCreateView, in the order of
 * those calls.
 */
package net.pellara.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.pellara.demo.R;
import net.pellara.export.ScreenUtils;

public class HelpFragment extends Fragment {

    /**
     * Each flag mirrors whether its ll_N layout is currently shown; resetSections and the click
     * handlers keep the two in step, and a flag that drifted would make the next click do the
     * opposite of what is on screen.
     */
    boolean section1Open, section2Open, section3Open, section4Open, section5Open, section6Open;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses getView(), so it may run only once the view exists, as it does from onResume, which
     * follows onCreateView.
     */
    private void resetSections() {
        section1Open = false;
        section2Open = false;
        section3Open = false;
        section4Open = false;
        section5Open = false;
        section6Open = false;

        ((LinearLayout) getView().findViewById(R.id.ll_1)).setVisibility(View.GONE);
        ((LinearLayout) getView().findViewById(R.id.ll_2)).setVisibility(View.GONE);
        ((LinearLayout) getView().findViewById(R.id.ll_3)).setVisibility(View.GONE);
        ((LinearLayout) getView().findViewById(R.id.ll_4)).setVisibility(View.GONE);
        ((LinearLayout) getView().findViewById(R.id.ll_5)).setVisibility(View.GONE);
        ((LinearLayout) getView().findViewById(R.id.ll_6)).setVisibility(View.GONE);
    }

    /**
     * Returns the new open state for the caller to store: a closed section (false) is shown and
     * yields true, and an open one is hidden and yields false.
     */
    private boolean toggleSection(boolean open, LinearLayout ll) {
        if (!open) {
            ll.setVisibility(View.VISIBLE);
            return true;
        } else {
            ll.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Appends one row to the table inside view, with the parameter in the first cell and the
     * definition in the second. Both cells get the same width and height so that the row's two
     * cells line up.
     */
    public void addRow(View view, String parameter, String definition) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table);

        // Raises the table and its scroll view above their siblings in drawing order.
        tableLayout.bringToFront();
        ((ScrollView) view.findViewById(R.id.scrollView1)).bringToFront();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent, so its cells' layout params come only from what
        // this method sets below.
        TableRow tr = (TableRow) inflater.inflate(R.layout.table_row, null);

        // The definition cell is measured first so the parameter cell can take the same height
        TextView tv = (TextView) tr.getChildAt(1);
        // Each cell is half the screen width minus 30 pixels; on a 1080-pixel-wide screen that is
        // 510.
        TableRow.LayoutParams params = new TableRow.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) / 2 - 30, TableRow.LayoutParams.WRAP_CONTENT);
        tv.setText(definition);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setBackgroundResource(net.pellara.demo.R.drawable.cell_shape);
        tv.setLayoutParams(params);
        // measure(0, 0) passes an unspecified size, so the row reports the height that the wrapped
        // definition text needs at the fixed width.
        tr.measure(0, 0);
        // The definition cell's height is then pinned to that measured height and the row is
        // measured again; that second height is what the parameter cell copies.
        tv.setLayoutParams(new TableRow.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) / 2 - 30, tr.getMeasuredHeight()));
        tr.measure(0, 0);

        TableRow.LayoutParams parameterCellParams = new TableRow.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) / 2 - 30, tr.getMeasuredHeight());

        tv = (TextView) tr.getChildAt(0);
        tv.setText(parameter);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setBackgroundResource(net.pellara.demo.R.drawable.cell_shape);
        // Without the shared height, a short parameter name would give a shorter cell than the
        // long definition beside it.
        tv.setLayoutParams(parameterCellParams);

        tableLayout.addView(tr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses every section each time the fragment resumes, which also makes the flags agree
        // with the layouts whatever visibility the XML gave them.
        resetSections();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is final so that each click listener can look up its section layout from it.
        final View root = inflater.inflate(R.layout.fragment_help, container, false);

        TextView textView;

        textView = (TextView) root.findViewById(R.id.tv_1);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The returned state is stored back into the flag, so the next click reverses this
                // one.
                section1Open = toggleSection(section1Open, (LinearLayout) root.findViewById(R.id.ll_1));
            }
        });
        textView = (TextView) root.findViewById(R.id.tv_2);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                section2Open = toggleSection(section2Open, (LinearLayout) root.findViewById(R.id.ll_2));
            }
        });
        textView = (TextView) root.findViewById(R.id.tv_3);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                section3Open = toggleSection(section3Open, (LinearLayout) root.findViewById(R.id.ll_3));
            }
        });
        textView = (TextView) root.findViewById(R.id.tv_4);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                section4Open = toggleSection(section4Open, (LinearLayout) root.findViewById(R.id.ll_4));
            }
        });
        textView = (TextView) root.findViewById(R.id.tv_5);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                section5Open = toggleSection(section5Open, (LinearLayout) root.findViewById(R.id.ll_5));
            }
        });
        textView = (TextView) root.findViewById(R.id.tv_6);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                section6Open = toggleSection(section6Open, (LinearLayout) root.findViewById(R.id.ll_6));
            }
        });

        // Each call adds one table row, parameter then definition, and the rows appear in the
        // order of these calls.
        addRow(root, getString(net.pellara.demo.R.string.hr), getString(net.pellara.demo.R.string.fizio_inter_1));
        addRow(root, getString(net.pellara.demo.R.string.sdnn), getString(net.pellara.demo.R.string.fizio_inter_2));
        addRow(root, getString(net.pellara.demo.R.string.rmssd), getString(net.pellara.demo.R.string.fizio_inter_3));
        addRow(root, getString(net.pellara.demo.R.string.pnn50), getString(net.pellara.demo.R.string.fizio_inter_4));
        addRow(root, getString(net.pellara.demo.R.string.cv), getString(net.pellara.demo.R.string.fizio_inter_5));
        addRow(root, getString(net.pellara.demo.R.string.mxdmn), getString(net.pellara.demo.R.string.fizio_inter_6));
        addRow(root, getString(net.pellara.demo.R.string.mo), getString(net.pellara.demo.R.string.fizio_inter_7));
        addRow(root, getString(R.string.amo), getString(net.pellara.demo.R.string.fizio_inter_18));
        addRow(root, getString(net.pellara.demo.R.string.si), getString(net.pellara.demo.R.string.fizio_inter_8));
        addRow(root, getString(net.pellara.demo.R.string.cc1), getString(net.pellara.demo.R.string.fizio_inter_9));
        addRow(root, getString(net.pellara.demo.R.string.cc0), getString(net.pellara.demo.R.string.fizio_inter_10));
        addRow(root, getString(net.pellara.demo.R.string.tp), getString(net.pellara.demo.R.string.fizio_inter_11));

        addRow(root, getString(net.pellara.demo.R.string.fizio_inter_pokaz_1), getString(net.pellara.demo.R.string.fizio_inter_12));
        addRow(root, getString(net.pellara.demo.R.string.fizio_inter_pokaz_2), getString(net.pellara.demo.R.string.fizio_inter_13));
        addRow(root, getString(net.pellara.demo.R.string.fizio_inter_pokaz_3), getString(net.pellara.demo.R.string.fizio_inter_14));
        addRow(root, getString(net.pellara.demo.R.string.vago), getString(net.pellara.demo.R.string.fizio_inter_15));
        addRow(root, getString(net.pellara.demo.R.string.ic), getString(net.pellara.demo.R.string.fizio_inter_16));
        addRow(root, getString(net.pellara.demo.R.string.ivr), getString(net.pellara.demo.R.string.fizio_inter_19));
        addRow(root, getString(net.pellara.demo.R.string.papr), getString(net.pellara.demo.R.string.fizio_inter_20));
        addRow(root, getString(net.pellara.demo.R.string.vpr), getString(net.pellara.demo.R.string.fizio_inter_21));

        addRow(root, getString(net.pellara.demo.R.string.fizio_inter_pokaz_4), getString(net.pellara.demo.R.string.fizio_inter_17));

        return root;
    }

}
