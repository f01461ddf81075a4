/*
 * Drives the limits dialog's text fields through their Editable buffers and checks the stored
 * limits. An edit that keeps a value within range is written straight to WarningLimitStorage,
 * while an edit that would leave the range is refused and the text stays as it was. The same
 * dialog object is then shown, dismissed and shown again.
 */
package net.pellara.dialogs;

import android.text.Editable;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import net.pellara.App;
import net.pellara.RobolectricTestBase;
import net.pellara.demo.R;
import net.pellara.storages.WarningLimitStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WarningLimitsDialogTest extends RobolectricTestBase {

    @Test
    public void fieldsKeepTheirLimitsWithinRange() {
        WarningLimitsDialog dialog = new WarningLimitsDialog(new ContextThemeWrapper(App.instance, R.style.AppTheme));
        // The views are looked up on the dialog's inflated view, so edits reach storage before the
        // dialog is ever shown.
        Editable hrLow = ((EditText) dialog.view.findViewById(R.id.et_1)).getText();
        Editable siHigh = ((EditText) dialog.view.findViewById(R.id.et_5)).getText();
        Editable parsLow = ((EditText) dialog.view.findViewById(R.id.et_6)).getText();
        WarningLimitStorage limits = WarningLimitStorage.getInstance(App.instance);

        // Typed over the whole text or at its end: the heart-rate fields take 0..220.
        hrLow.replace(0, hrLow.length(), "220");
        assertEquals(220, limits.getHrLow());
        hrLow.replace(0, hrLow.length(), "22");
        // Appending 1 to 22 would make 221, above 220, so the text must stay 22.
        hrLow.append("1");
        assertEquals("22", hrLow.toString());
        hrLow.replace(0, hrLow.length(), "10");
        // A digit typed before the others would make 910.
        hrLow.insert(0, "9");
        assertEquals("10", hrLow.toString());
        assertEquals(10, limits.getHrLow());

        // The stress-index field takes up to 1800, the sixth up to 100.
        siHigh.replace(0, siHigh.length(), "1800");
        // 18000 is over the cap, so the stored value stays 1800.
        siHigh.append("0");
        assertEquals(1800, limits.getSiHigh());
        parsLow.replace(0, parsLow.length(), "10");
        parsLow.append("1");
        assertEquals("10", parsLow.toString());
        assertEquals(10, limits.getParsLow());

        // The same dialog shows again once closed.
        dialog.show();
        ShadowDialog.getLatestDialog().dismiss();
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
