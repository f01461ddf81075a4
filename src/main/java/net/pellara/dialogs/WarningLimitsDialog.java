/*
 * Lets the user edit six warning limits whose values come from WarningLimitStorage and are written
 * back on each accepted keystroke. Each field gets a RangeInputFilter that rejects edits whose
 * resulting text is not an integer in the field's range, and a TextWatcher that saves the parsed
 * value or, when the text is not an integer such as an empty field, resets it to "0". The view is
 * inflated once in the constructor and reused: show wraps it in a new dialog each time.
 */
package net.pellara.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import net.pellara.demo.R;
import net.pellara.storages.WarningLimitStorage;

public class WarningLimitsDialog {

    /**
     * Used both for storage access in the watchers and as the context of each dialog built in
     * show.
     */
    Context context;

    /**
     * Inflated once; the same instance is handed to every dialog that show creates.
     */
    ScrollView view;

    @SuppressLint("SetTextI18n")
    public WarningLimitsDialog(final Context context) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // No parent is given, so the view is attached only when show places it in a dialog.
        view = (ScrollView) inflater.inflate(R.layout.dialog_warnings, null);

        // The six fields map in order to the hr low, hr high, avhr low, avhr high, si high and
        // pars low limits.
        final AppCompatEditText hrLowInput = (AppCompatEditText) view.findViewById(R.id.et_1);
        final AppCompatEditText hrHighInput = (AppCompatEditText) view.findViewById(R.id.et_2);
        final AppCompatEditText avhrLowInput = (AppCompatEditText) view.findViewById(R.id.et_3);
        final AppCompatEditText avhrHighInput = (AppCompatEditText) view.findViewById(R.id.et_4);
        final AppCompatEditText siHighInput = (AppCompatEditText) view.findViewById(R.id.et_5);
        final AppCompatEditText parsLowInput = (AppCompatEditText) view.findViewById(R.id.et_6);

        // Set before the filter and watcher are attached, so the stored value is neither
        // range-checked nor written back.
        hrLowInput.setText(WarningLimitStorage.getInstance(context).getHrLow() + "");
        // Only edits leaving a whole number from 0 through 220 are accepted.
        hrLowInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "220")});
        hrLowInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Reads the whole field rather than s; an empty field is not an integer, so it is
                // set to "0", which runs this listener again and stores 0.
                if (isInteger(hrLowInput.getText().toString()))
                    WarningLimitStorage.getInstance(context).setHrLow(Integer.parseInt(hrLowInput.getText().toString()));
                else
                    hrLowInput.setText("0", TextView.BufferType.EDITABLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        hrHighInput.setText(WarningLimitStorage.getInstance(context).getHrHigh() + "");
        hrHighInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "220")});

        hrHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Saves on every accepted keystroke, so typing 120 stores 1, then 12, then 120.
                if (isInteger(hrHighInput.getText().toString()))
                    WarningLimitStorage.getInstance(context).setHrHigh(Integer.parseInt(hrHighInput.getText().toString()));
                else
                    hrHighInput.setText("0", TextView.BufferType.EDITABLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        avhrLowInput.setText(WarningLimitStorage.getInstance(context).getAvhrLow() + "");
        avhrLowInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "220")});

        avhrLowInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing cannot produce non-integer text because the filter blocks it; this branch
                // handles a field emptied by deletion.
                if (isInteger(avhrLowInput.getText().toString()))
                    WarningLimitStorage.getInstance(context).setAvhrLow(Integer.parseInt(avhrLowInput.getText().toString()));
                else
                    avhrLowInput.setText("0", TextView.BufferType.EDITABLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        avhrHighInput.setText(WarningLimitStorage.getInstance(context).getAvhrHigh() + "");
        avhrHighInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "220")});

        avhrHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (isInteger(avhrHighInput.getText().toString()))
                    WarningLimitStorage.getInstance(context).setAvhrHigh(Integer.parseInt(avhrHighInput.getText().toString()));
                else
                    avhrHighInput.setText("0", TextView.BufferType.EDITABLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        siHighInput.setText(WarningLimitStorage.getInstance(context).getSiHigh() + "");
        // This field allows up to 1800, so four-digit values pass the filter: 1800 is accepted,
        // 1801 is rejected.
        siHighInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "1800")});

        siHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (isInteger(siHighInput.getText().toString()))
                    WarningLimitStorage.getInstance(context).setSiHigh(Integer.parseInt(siHighInput.getText().toString()));
                else
                    siHighInput.setText("0", TextView.BufferType.EDITABLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        parsLowInput.setText(WarningLimitStorage.getInstance(context).getParsLow() + "");
        // With a maximum of 100, a third digit after 10 is accepted only when the result is 100.
        parsLowInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "100")});

        parsLowInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A leading zero stays in the text: typing 5 after 0 gives "05", which parses to 5
                // and stores 5.
                if (isInteger(parsLowInput.getText().toString()))
                    WarningLimitStorage.getInstance(context).setParsLow(Integer.parseInt(parsLowInput.getText().toString()));
                else
                    parsLowInput.setText("0", TextView.BufferType.EDITABLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reports whether Integer.parseInt succeeds: null, empty text, non-digits and values beyond
     * int range give false, while a leading plus or minus sign is allowed.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try {
            Integer.parseInt(s);

            // s is a valid integer

            isValidInteger = true;
        } catch (NumberFormatException ex) {
            // s is not an integer
        }

        return isValidInteger;
    }

    /**
     * Builds a fresh dialog on each call and runs directly, so call it on the UI thread.
     */
    public void show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.audioWarning));
        // The reused view leaves the frame of the dialog shown before.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        builder.setView(view);

        // The empty listener only lets the button close the dialog; values are already saved by
        // the watchers.
        builder.setNegativeButton(context.getString(R.string.back), new DialogInterface.OnClickListener() {
            @SuppressWarnings("unused")
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        // Builds and shows in one call; the dialog is not kept, so this class cannot dismiss it
        // later.
        builder.show();

    }


    /**
     * Accepts an edit only when the full text it would produce parses as an integer between the
     * two bounds, inclusive.
     */
    private static class RangeInputFilter implements InputFilter {

        private int min, max;

        /**
         * Bounds arrive as strings and are parsed once; a non-numeric bound throws
         * NumberFormatException here.
         */
        public RangeInputFilter(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Inclusive check that works with bounds in either order: isInRange(0, 220, 100) and
         * isInRange(220, 0, 100) both return true.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate number is the text as the edit would leave it. For example, "1"
                // typed after "22" gives 221, and "9" typed before "10" gives 910; both are
                // rejected under max 220.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                // Returning null keeps the source text as typed.
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException ignored) {
            }
            // An empty replacement drops rejected typing; a deletion already has an empty source,
            // so clearing a field still happens and its watcher resets it to 0, and replacing a
            // selection with rejected text removes the selection.
            return "";
        }
    }
}
