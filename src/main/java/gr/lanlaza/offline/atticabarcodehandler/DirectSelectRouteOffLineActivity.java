/*
 * Lets the user pick a departure port and a departure date and time for the direct check-in mode,
 * then stores them and opens DirectMainActivity. The port list comes from a JSON file in the app's
 * private files folder. loadJsonData rereads that file and sorts it the same way on every call, so
 * the spinner, the restore button and saveSettings all agree on which index holds which port. The
 * selected position is shared between the selection listener and the adapter so the chosen row can
 * be highlighted. The choices are written both to the shared preferences and to the
 * application-wide main object.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener, so the port spinner reports its selection back here into
 * selectedItem.
 */
public class DirectSelectRouteOffLineActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    MainClass main;
    Button proceedButton;
    TextView settingsVesselText;
    private TextInputLayout textInputLayoutDateTime;
    private Spinner spinnerPortsField;
    private Spinner spinnerVesselsField;
    /**
     * Position of the chosen port in the spinner, or -1 before any selection so that no drop-down
     * row is highlighted; written by onItemSelected and read by the adapter.
     */
    int selectedItem=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.direct_activity_select_route_offline);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The shared application object holds the preferences, the vessel settings, the allowed
        // day window and the timeouts that this screen reads and updates.
        main = ((CHECKIN) this.getApplication()).getMain();
        Typeface iconFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        Button fontAwesomeButton = (Button) findViewById(R.id.lastSelected);
        fontAwesomeButton.setTypeface(iconFont);
        fontAwesomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon button refills the form with the port and date saved by the last
                // saveSettings call.
                logSelectedDepartureDetails();
            }
        });
        spinnerPortsField = (Spinner) findViewById(R.id.spinnerPortsField);
        settingsVesselText = (TextView) findViewById(R.id.settingsVesselText);
        textInputLayoutDateTime = (TextInputLayout) findViewById(R.id.dateTimePickerLayout);
        proceedButton = (Button) findViewById(R.id.proceedButton);
        settingsVesselText.setText(main.getDirectVesselCode() + " " + main.getDirectVesselName());
        populateSpinners();
        textInputLayoutDateTime.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proceedButton.setAllCaps(false);
        }
    }
    /**
     * Reads the saved port code and date from preferences and shows them again. The fallback texts
     * match no port entry and cannot be parsed as a date, so with nothing saved the form only gets
     * a log line and a stack trace and stays as it is.
     */
    private void logSelectedDepartureDetails() {
        main.getmPrefs().edit();
        String selectedDeparturePort = main.getmPrefs().getString("SelectedDeparturePort", "No Port Selected");
        String selectedDepartureDate = main.getmPrefs().getString("SelectedDepartureDate", "No Date Selected");
        Log.i("SelectRouteOffLine:--", "Selected Departure Port: " + selectedDeparturePort);
        Log.i("SelectRouteOffLine:--", "Selected Departure Date: " + selectedDepartureDate);
        // Reloaded rather than taken from the adapter; the index still matches because
        // loadJsonData sorts the same data the same way.
        List<String> portsData = loadJsonData("ports.json");
        int selectedIndex = -1;
        for (int i = 0; i < portsData.size(); i++) {
            String portInfo = portsData.get(i);
            // Takes the entry whose text starts with the saved code and its separator, because
            // entries read "CODE - Description".
            if (portInfo.startsWith(selectedDeparturePort + " - ")) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != -1) {
            // Selecting the row also fires onItemSelected, which updates selectedItem and so the
            // highlight.
            spinnerPortsField.setSelection(selectedIndex);
        } else {
            Log.i("SelectRouteOffLine:--", "Selected Departure Port not found in portsData: " + selectedDeparturePort);
        }
        // Parsing and then formatting with the same pattern rewrites the saved text in its
        // standard form, with two-digit fields, before it is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        try {
            Date selectedDateTime = sdf.parse(selectedDepartureDate);
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTime(selectedDateTime);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            String formattedDateTime = outputFormat.format(selectedDateTime);
            textInputLayoutDateTime.getEditText().setText(formattedDateTime);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * Fills the port spinner from the JSON file. Its custom adapter marks the currently selected
     * port in the drop-down.
     */
    private void populateSpinners() {
        List<String> portsData = loadJsonData("ports.json");
        ArrayAdapter<String> portsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_top, portsData) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Passing null instead of convertView makes a fresh row each time, so a coloured
                // background from a reused row cannot show up on other positions.
                View v = super.getDropDownView(position, null, parent);
                if (position == selectedItem) {
                    v.setBackgroundColor(Color.rgb(125, 153, 212));
                }
                return  v;
            }
        };
        portsAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinnerPortsField.setAdapter(portsAdapter);
        // The listener is set after the adapter, so it gets the spinner's first selection, which
        // is normally position 0.
        spinnerPortsField.setOnItemSelectedListener(this);
    }
    /**
     * Reads the whole file into one string and expects a JSON array of objects, each with PortCode
     * and PortDescr. It returns "CODE - Description" strings sorted by description, ignoring case.
     * A missing file, bad JSON or a missing key is caught before the list is filled, so the caller
     * gets an empty list.
     */
    private List<String> loadJsonData(String fileName) {
        List<String> data = new ArrayList<>();
        File file = new File(getFilesDir(), fileName);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
            JSONArray jsonArray = new JSONArray(jsonContent.toString());
            List<Port> portsData = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String code = jsonObject.getString("PortCode");
                String descr = jsonObject.getString("PortDescr");
                // The index given here is the port's place in the file; the sort below changes the
                // order but keeps this value.
                Port port = new Port(i, code, descr, "isActive");
                portsData.add(port);
            }
            Collections.sort(portsData, new Comparator<Port>() {
                @Override
                public int compare(Port p1, Port p2) {
                    return p1.getDescription().compareToIgnoreCase(p2.getDescription());
                }
            });
            for (Port port : portsData) {
                data.add(port.getPortCode() + " - " + port.getDescription());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Opens a date dialog limited to today plus or minus the configured number of days, then a
     * 24-hour time dialog. For example, a setting of "3" allows dates from three days ago to three
     * days ahead. The setting must be an integer string, or Integer.parseInt throws.
     */
    private void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        int mYear = currentDate.get(Calendar.YEAR);
        int mMonth = currentDate.get(Calendar.MONTH);
        int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        int mHour = currentDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = currentDate.get(Calendar.MINUTE);
        // The year, month, day, hour and minute were read before this shift, so the dialogs still
        // open on the current date and time while this calendar becomes the lower bound.
        currentDate.add(Calendar.DATE, -Integer.parseInt(main.getDirectPlusMinusDays()));
        final Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE, Integer.parseInt(main.getDirectPlusMinusDays()));
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        DirectSelectRouteOffLineActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                Calendar selectedDateTime = Calendar.getInstance();
                                // Seconds and milliseconds stay at their current values, but the
                                // format drops them.
                                selectedDateTime.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                                String formattedDateTime = sdf.format(selectedDateTime.getTime());
                                textInputLayoutDateTime.getEditText().setText(formattedDateTime);

                            }
                        }, mHour, mMinute, true);
                timePickerDialog.show();
            }
        }, mYear, mMonth, mDay);
        // Only the date is limited; any time of day can be chosen on the edge days.
        datePickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePickerDialog.show();
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position).toString();
        // Saved so that getDropDownView can colour this row.
        selectedItem=position;

    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    /**
     * Reads the selected port and the date text, stores them in preferences and in main, resets
     * the route, and copies the max timeout into the temp timeout. It then opens
     * DirectMainActivity, or shows an error dialog if no date was chosen.
     */
    public void saveSettings() {
        Log.i("SelectRouteOff-Line:--","SAVE SETTINGS");
        SharedPreferences.Editor e = main.getmPrefs().edit();
        String selectedPortCode = "";
        String selectedPortDescr = "";
        // With an empty port list the spinner reports -1, so the range check below is skipped and
        // the code and description stay empty.
        int selectedPortSpinnerPosition = spinnerPortsField.getSelectedItemPosition();
        Log.i("SelectRouteOff-Line:--","position:"+selectedPortSpinnerPosition);
        List<String> portsData = loadJsonData("ports.json");
        Log.i("SelectRouteOff-Line:--","Size:"+portsData.size());
        if (selectedPortSpinnerPosition >= 0 && selectedPortSpinnerPosition < portsData.size()) {
            String selectedPortsCodeObject = portsData.get(selectedPortSpinnerPosition);
            Log.i("SelectRouteOff-Line:--","Selected Port ALL OBJECT: " + selectedPortsCodeObject);
            // "PIR - Piraeus" gives code "PIR" and description "Piraeus"; a description holding
            // " - " itself is kept whole.
            String[] parts = selectedPortsCodeObject.split(" - ", 2);
            // Every entry built by loadJsonData contains the separator, so the split always gives
            // two parts.
            selectedPortCode = parts[0];
            selectedPortDescr = parts[1];
            Log.i("SelectRouteOff-Line:--","Selected Port: " + selectedPortCode);
            e.putString("SelectedDeparturePort", selectedPortCode);
        }
        String selectedDateTime = textInputLayoutDateTime.getEditText().getText().toString();
        Log.i("SelectRouteOff-Line:--","Selected DepartureDate: " + selectedDateTime);
        // The date and the other values are stored and committed before the empty-date check
        // below, so an empty date is saved too.
        e.putString("SelectedDepartureDate", selectedDateTime);
        e.putString("DirectIgnoreSwitch","false");
        e.commit();
        main.setDirectSelectedRouteID(0);
        // Sets route ID 0, and the route text reads as the date text, a marker and the port
        // description, for example "... [ROUTE OFF LINE]--> Piraeus".
        main.setDirectSelectedRouteInfo(selectedDateTime + " " + "[ROUTE OFF LINE]--> " + selectedPortDescr);
        Log.i("SelectRouteOff-Line:--","PortCode: " + selectedPortCode);
        Log.i("SelectRouteOff-Line:--","DateTime: " + selectedDateTime);
        main.setDirectSelectedDeparturePort(selectedPortCode);
        main.setDirectSelectedDepartureDate(selectedDateTime);
        try {
            Log.i("SelectRouteOff-Line:--", "Save Settings MAX TIMEOUT IS SET AT:" + main.getDirectMaxTimeOut());
            // Each save starts the temporary timeout again at the configured maximum; any
            // exception is only logged.
            main.setDirectTempTimeOut(main.getDirectMaxTimeOut());
            Log.i("SelectRouteOff-Line:--", "Save Settings SET TEMP TIME OUT AT:" + main.getDirectTempTimeOut());
        } catch (Exception exc) {
            Log.i("SelectRouteOff-Line:--", exc.getMessage());
            exc.getMessage();
        }
        // With no date the user stays on this screen to pick one. Otherwise the next activity
        // starts and this one stays on the back stack.
        if (selectedDateTime.equals("")) {
            showErrorDialog("Please select date & time");
        } else {
            Log.i("SelectRouteOff-Line:--", "Save Settings DirectSelectRouteOffLineActivity");
            Intent intent = new Intent(this, DirectMainActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Shows a cancelable warning dialog. Its title is looked up under "mandatory_field" in the
     * app's string map, and OK only closes it.
     */
    public void showErrorDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        String title = main.getAppStrings().get("mandatory_field");
        int icon = R.drawable.warning_circle;
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(icon);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
