/*
 * Builds the settings screen. Each widget is first set from the SettingsStorage singleton and then
 * writes every change straight back, so nothing needs saving when the screen closes. The
 * data-source radio buttons sit in a panel that dataSourceButton shows and hides. Choosing BLE or
 * the built-in sensor first checks hardware and permissions, and falls back to the camera (code 0)
 * when a check fails. Code 1 also reveals the sensor-selection row, whose button asks for
 * Bluetooth to be enabled or opens a device search. Reminder changes reschedule the reminder
 * through ReminderReceiver.
 */
package net.pellara.fragments;

import app.ui.toast.ToastMaker;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import net.pellara.dialogs.DeviceSearchDialog;
import net.pellara.dialogs.WarningLimitsDialog;
import net.pellara.demo.R;
import net.pellara.export.ShowcaseHelper;
import net.pellara.export.TimeFormatter;
import net.pellara.permissions.PermissionHelper;
import net.pellara.receivers.ReminderReceiver;
import net.pellara.sensors.ir.IrPulseSensor;
import net.pellara.storages.SettingsStorage;

public class SettingsFragment extends Fragment {
    AppCompatSpinner durationSpinner;
    AppCompatSpinner sexSpinner;
    AppCompatEditText ageEdit;
    AppCompatButton selectSensorButton;
    /**
     * Set from the BluetoothManager on each BLE radio check or sensor-select click, not when the
     * view is created.
     */
    private BluetoothAdapter bluetoothAdapter;
    SwitchCompat soundSwitch;
    SwitchCompat vibrationSwitch;
    SwitchCompat notificationSwitch;
    SwitchCompat warningSwitch;
    SwitchCompat reminderSwitch;
    AppCompatButton timeButton;
    AppCompatButton dataSourceButton;

    /**
     * Fills the spinner from a string-array resource. row_spn is used for the closed spinner and
     * row_spn_dropdown for the open list, so item positions equal array indexes.
     */
    private void populateSpinner(AppCompatSpinner spinner, int arrayResId) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.row_spn, getResources().getStringArray(arrayResId));
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinner.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // ShowcaseHelper shows the settings hint once, keyed by settingsFragmentTag.
        ShowcaseHelper.showShowcaseOnce(getActivity(), rootView.findViewById(R.id.hint),
                ShowcaseHelper.settingsFragmentTag,
                getString(R.string.showcase_2));
        sexSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_sex);
        populateSpinner(sexSpinner, R.array.sex);
        // The stored sex value is the spinner position itself, so it stays meaningful only while
        // the order of R.array.sex stays the same.
        sexSpinner.setSelection(SettingsStorage.getInstance(getActivity()).getSex());
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SettingsStorage.getInstance(getActivity()).setSex(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final LinearLayout selectSensorLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_sensor);
        final LinearLayout sourceDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose_source_data);
        final AppCompatRadioButton rbCamera = (AppCompatRadioButton) rootView.findViewById(R.id.rbCamera);
        final AppCompatRadioButton rbSensor = (AppCompatRadioButton) rootView.findViewById(R.id.rbSensor);
        final AppCompatRadioButton rbBuiltinSensor = (AppCompatRadioButton) rootView.findViewById(R.id.rbBuiltinSensor);
        // The radio panel starts hidden every time the view is built; dataSourceButton toggles it.
        sourceDataLayout.setVisibility(View.GONE);

        // Stored codes 0, 1 and 2 check the matching button; any other code leaves all three
        // unchecked.
        if (SettingsStorage.getInstance(getContext()).getDataSource() == 0) {
            rbCamera.setChecked(true);
        } else if (SettingsStorage.getInstance(getContext()).getDataSource() == 1) {
            rbSensor.setChecked(true);
        } else if (SettingsStorage.getInstance(getContext()).getDataSource() == 2) {
            rbBuiltinSensor.setChecked(true);
        }

        // One handler serves all three buttons. It clears every button and hides the sensor row,
        // then checks exactly one button and stores its code, so the three act as a group without
        // a RadioGroup. Any failed check lands on the camera.
        View.OnClickListener onRadioButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbCamera.setChecked(false);
                rbSensor.setChecked(false);
                rbBuiltinSensor.setChecked(false);
                selectSensorLayout.setVisibility(View.GONE);

                if (view.getId() == R.id.rbCamera) {
                    SettingsStorage.getInstance(getContext()).setDataSource(0);
                    dataSourceButton.setText(R.string.camera);
                    rbCamera.setChecked(true);
                } else if (view.getId() == R.id.rbSensor) {
                    // BLE needs both the system feature and API level 18 (JELLY_BEAN_MR2). If
                    // either is missing, the choice reverts to the camera with an error toast.
                    if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        final BluetoothManager bluetoothManager =
                                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                        bluetoothAdapter = bluetoothManager.getAdapter();
                        // Checks if Bluetooth is supported on the device.
                        if (bluetoothAdapter == null) {
                            ToastMaker.error(getActivity(), getString(R.string.error_bluetooth_not_supported),
                                    Toast.LENGTH_SHORT).show();
                            dataSourceButton.setText(R.string.camera);
                            rbCamera.setChecked(true);
                            SettingsStorage.getInstance(getActivity()).setDataSource(0);
                        } else {
                            dataSourceButton.setText(R.string.sensor);
                            // Only a successful BLE choice shows the sensor row, where a device
                            // can then be picked.
                            selectSensorLayout.setVisibility(View.VISIBLE);
                            rbSensor.setChecked(true);
                            SettingsStorage.getInstance(getContext()).setDataSource(1);
                        }
                    } else {
                        ToastMaker.error(getActivity(), getString(R.string.ble_not_supported),
                                Toast.LENGTH_SHORT).show();
                        dataSourceButton.setText(R.string.camera);
                        rbCamera.setChecked(true);
                        SettingsStorage.getInstance(getActivity()).setDataSource(0);
                    }
                } else if (view.getId() == R.id.rbBuiltinSensor) {
                    // Without the BODY_SENSORS permission the choice reverts to the camera, stores
                    // code 0 and recreates the activity.
                    if (!PermissionHelper.isPermissionGranted(getActivity(),
                            Manifest.permission.BODY_SENSORS)) {
                        ToastMaker.error(getContext(), getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                        dataSourceButton.setText(R.string.camera);
                        rbCamera.setChecked(true);
                        SettingsStorage.getInstance(getActivity()).setDataSource(0);
                        getActivity().recreate();
                    } else if (!IrPulseSensor.isSupported(getContext())) {
                        ToastMaker.error(getActivity(), getString(R.string.builtin_sensor_is_not_detected),
                                Toast.LENGTH_SHORT).show();
                        dataSourceButton.setText(R.string.camera);
                        rbCamera.setChecked(true);
                        SettingsStorage.getInstance(getActivity()).setDataSource(0);
                    } else {
                        dataSourceButton.setText(R.string.builtin_sensor);
                        rbBuiltinSensor.setChecked(true);
                        SettingsStorage.getInstance(getContext()).setDataSource(2);
                    }
                }
            }
        };

        // The shared handler reads dataSourceButton when a click happens. The field is assigned
        // just below, before onCreateView returns, so it is set by the time any click arrives.
        rbCamera.setOnClickListener(onRadioButtonClick);
        rbSensor.setOnClickListener(onRadioButtonClick);
        rbBuiltinSensor.setOnClickListener(onRadioButtonClick);

        // Choose Source of Data
        dataSourceButton = (AppCompatButton) rootView.findViewById(R.id.spinner_data);

        // Labels the button from the stored code. Unknown codes show the camera, matching how
        // startSession treats them.
        switch (SettingsStorage.getInstance(getActivity()).getDataSource()) {
            case 0:
                dataSourceButton.setText(R.string.camera);
                break;
            case 1:
                dataSourceButton.setText(R.string.sensor);
                break;
            case 2:
                dataSourceButton.setText(R.string.builtin_sensor);
                break;
            default:
                dataSourceButton.setText(R.string.camera);
                break;
        }

        dataSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the panel between GONE and VISIBLE.
                if (sourceDataLayout.getVisibility() == View.GONE) {
                    sourceDataLayout.setVisibility(View.VISIBLE);
                } else {
                    sourceDataLayout.setVisibility(View.GONE);
                }
            }
        });

        // Codes 1 and 3 show the sensor row; the same pair triggers the missing-device warning in
        // SessionController.onCreateView.
        if (SettingsStorage.getInstance(getActivity()).getDataSource() == 1 ||
                SettingsStorage.getInstance(getActivity()).getDataSource() == 3) {
            selectSensorLayout.setVisibility(View.VISIBLE);
        } else {
            selectSensorLayout.setVisibility(View.GONE);
        }
        durationSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_duration);
        populateSpinner(durationSpinner, R.array.duration);

        // Position 0 stands for 120 seconds and position 1 for 300. Any other stored length leaves
        // the spinner on its default position.
        if (SettingsStorage.getInstance(getActivity()).getTimeSession() == 120) {
            durationSpinner.setSelection(0);
        }

        if (SettingsStorage.getInstance(getActivity()).getTimeSession() == 300) {
            durationSpinner.setSelection(1);
        }
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 1 stores 300 and position 0 stores 120; any other position stores
                // nothing.
                if (pos == 1) {
                    SettingsStorage.getInstance(getActivity()).setTimeSession(300);
                } else {
                    if (pos == 0) {
                        SettingsStorage.getInstance(getActivity()).setTimeSession(120);
                    }
                    if (pos == 1) {
                        SettingsStorage.getInstance(getActivity()).setTimeSession(300);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ageEdit = (AppCompatEditText) rootView.findViewById(R.id.edittext_age);
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores on every keystroke by parsing the whole field, so typing "42" stores 4,
                // then 42. An empty field stores nothing, so clearing it keeps the last age.
                if (ageEdit.getText().toString().length() > 0) {
                    SettingsStorage.getInstance(getActivity()).setAge(Integer.parseInt(ageEdit.getText().toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // An age of 0 counts as unset and leaves the field empty. Because the text is set after
        // the watcher is registered, this also stores the same age again.
        if (SettingsStorage.getInstance(getActivity()).getAge() != 0) {
            ageEdit.setText(String.valueOf(SettingsStorage.getInstance(getActivity()).getAge()),
                    TextView.BufferType.EDITABLE);
        }

        selectSensorButton = (AppCompatButton) rootView.findViewById(R.id.btn_select_sensor);
        selectSensorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either location permission is enough. With neither, the click shows an error
                // toast and recreates the activity.
                if (new PermissionHelper(getActivity()).hasPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        || new PermissionHelper(getActivity()).hasPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    final BluetoothManager bluetoothManager =
                            (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();

                    // If Bluetooth is off, this starts the system enable request with request code
                    // 1. The device search dialog opens only when the adapter is already enabled.
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else {
                        new DeviceSearchDialog(getActivity(), bluetoothAdapter).show();
                    }
                } else {
                    ToastMaker.error(getActivity(), getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                    getActivity().recreate();
                }
            }
        });

        soundSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_sound);
        // This and the next three switches follow one pattern: each is loaded from storage, and
        // every toggle writes its flag at once.
        soundSwitch.setChecked(SettingsStorage.getInstance(getActivity()).isWarningSound());
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStorage.getInstance(getActivity()).setWarningSound(isChecked);
            }
        });

        vibrationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_enable_vibration);
        vibrationSwitch.setChecked(SettingsStorage.getInstance(getActivity()).isWarningVibration());
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStorage.getInstance(getActivity()).setWarningVibration(isChecked);
            }
        });

        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_enable_notifications);
        notificationSwitch.setChecked(SettingsStorage.getInstance(getActivity()).isWarningNotification());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStorage.getInstance(getActivity()).setWarningNotification(isChecked);
            }
        });

        warningSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_enable_warnings);
        warningSwitch.setChecked(SettingsStorage.getInstance(getActivity()).isUseWarning());
        warningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStorage.getInstance(getActivity()).setUseWarning(isChecked);
                // Turning warnings on also opens the limits dialog; turning them off only stores
                // the flag.
                if (isChecked) {
                    WarningLimitsDialog dialog = new WarningLimitsDialog(getActivity());
                    dialog.show();
                }
            }
        });

        reminderSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_enable_reminders);
        reminderSwitch.setChecked(SettingsStorage.getInstance(getActivity()).isUseReminder());
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStorage.getInstance(getActivity()).setUseReminder(isChecked);
                // The flag is stored before scheduleReminder runs, and the call is made whether
                // reminders were turned on or off.
                ReminderReceiver.scheduleReminder(getActivity());
            }
        });

        // Reminder time picker
        timeButton = (AppCompatButton) rootView.findViewById(R.id.btn_choose_time);
        // The label joins the stored hour and minute, each passed through TimeFormatter.twoDigits,
        // with a colon between them.
        timeButton.setText(TimeFormatter.twoDigits(SettingsStorage.getInstance(getActivity()).getHourReminder()) + ":" +
                TimeFormatter.twoDigits(SettingsStorage.getInstance(getActivity()).getMinReminder()));
        // The picker opens at the stored hour and minute, and the final true argument puts it in
        // 24-hour mode.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                SettingsStorage.getInstance(getActivity()).setHourReminder(hourOfDay);
                SettingsStorage.getInstance(getActivity()).setMinReminder(minute);
                timeButton.setText(TimeFormatter.twoDigits(hourOfDay) + ":" +
                        TimeFormatter.twoDigits(minute));
                // A new time reschedules the reminder only when reminders are on; otherwise it is
                // just stored.
                if (SettingsStorage.getInstance(getActivity()).isUseReminder()) {
                    ReminderReceiver.scheduleReminder(getActivity());
                }
            }
        }, SettingsStorage.getInstance(getActivity()).getHourReminder(),
                SettingsStorage.getInstance(getActivity()).getMinReminder(), true);

        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the picker through the activity's framework FragmentManager, not the
                // support manager this fragment belongs to.
                timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        });

        return rootView;
    }

    /**
     * Only defers to the superclass. Nothing needs saving here because every widget writes to
     * SettingsStorage as it changes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Also just defers to the superclass; the widgets are loaded from storage in onCreateView, not
     * on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
