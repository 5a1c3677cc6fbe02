/*
 * Runs the check-in screen. Text that reaches barcodeValue is classified off the main thread by
 * Covid.checkTypeOfQrCode, and processValue then either shows a health-pass result or decodes a
 * ticket code and matches it against the departures held by main. Depending on main's mode setting
 * ("0" online, "1" online-log, other offline), an accepted ticket goes to the UTS service through
 * callUTSWS, to the node service through main.callNodeWS, or to both, and setResponseInfo shows
 * the outcome. Manual entry builds the same requests from the primary departure and the two
 * spinners. utsReq, nodeReq and WSmode keep the last check-in so doCheckOut can resend it as a
 * check-out, and pd holds the single progress dialog shared by classification and UTS calls.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import gr.lanlaza.greenPass.Covid;
import gr.lanlaza.greenPass.dto.CovidPassResponse;
import gr.lanlaza.greenPass.enums.CovidStatusEnum;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Receives scanner or keyboard input; its text watcher starts classification, and processValue
     * clears and disables it while a ticket is checked, then enables and focuses it again when the
     * check ends.
     */
    EditText barcodeValue;
    Button checkOutButton,keyboardbtn,manualViewButton,manualActionButton,clearBarCodeButton;
    TextView statusText,modeInfo,ignoreInfo,vesselInfo,portInfo,dateInfo,
            ticketNoView,ticketCategoryView,ticketTripView,ticketTripVesselView,ticketTripDateTimeView,
            ticketNumberValue,ticketserieNumberValue,covid19InfoText,ignoreIcon,modeIcon;
    LinearLayout manualEntryLayout,statusLayout,ticketInfo,barcode_area,rootView,
            covid19section;
    ImageView backImage,checkinImage,settingsIcon,covid19StatusImage;
    MainClass main;
    ToneGenerator toneG;
    Vibrator vibrator;
    TextInputLayout barcodeValueInput;
    /**
     * selectedPort holds the port id (not the spinner position) picked in the destination spinner,
     * as set by onItemSelected.
     */
    int counter = 1,selectedPort;
    /**
     * The Str fields are filled by translateFields from main.getAppStrings() when the screen is
     * created.
     */
    String generatedText = "",selectedPassCategory,errorMessStr,successMessStr,
            successStr,failStr,closeStr,moreInfoStr,time_limit_exceededStr,
            restartappStr,noNetworkFoundStr,unexpectedErrorFoundStr,okStr,quickScanStr,
            scanInfoStr;
    /**
     * items holds the one-letter category codes and itemLabels their labels at the same index;
     * onItemSelected and processValue both rely on the two arrays staying the same length and
     * order.
     */
    String [] items,itemLabels;
    /**
     * Set by the global layout listener from the height the soft keyboard takes;
     * showHideSoftKeyboard decides between hiding and showing from it.
     */
    boolean keyboardOpen=false;
    String deviceId="";
    Gson gs = new Gson();
    /**
     * The last request sent for a check-in; doCheckOut resends it. utsReq is built only in modes
     * "0" and "1", and nodeReq only in modes "1" and "2".
     */
    UTSWsRequest utsReq;
    NodeTicketRequest nodeReq;
    ResponseData resp = new ResponseData();
    /**
     * Non-null while a classification or UTS call shows its dialog; findResponseStatus drops new
     * scans while it is showing, and progressDialogNull clears it after dismissal.
     */
    ProgressDialog pd;
    Activity activity;
    Spinner categorySpinner,portSpinner;
    /**
     * Set by handleScanMode: true only for position 0.
     */
    boolean fastScan = false;
    /**
     * "IN" or "OUT". setResponseInfo shows the check-out button only when it is "IN", and the UTS
     * reply handler picks the check-in or check-out branch from it.
     */
    String WSmode;
    private String lastBarcode = "";
    boolean isOptionalDeparture; // True if the ticket matched a departure other than the primary one
    Boolean isManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Keeps the soft keyboard closed when the screen opens; keyboardbtn opens it on demand.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // All settings, departures, lookups and web calls go through this shared object taken from
        // the CHECKIN application.
        main = ((CHECKIN) this.getApplication()).getMain();
        statusText = (TextView) findViewById(R.id.statusText);
        barcodeValueInput = (TextInputLayout) findViewById(R.id.barcodeValueInput);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        manualEntryLayout = (LinearLayout) findViewById(R.id.manualEntryLayout);
        statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
        ticketInfo = (LinearLayout) findViewById(R.id.ticketInfo);
        barcode_area = (LinearLayout) findViewById(R.id.barcode_area);
        backImage = (ImageView) findViewById(R.id.backImage);
        checkinImage =  (ImageView) findViewById(R.id.checkinImage);
        // Must run after barcodeValueInput is bound, because translateFields sets that view's
        // hint.
        translateFields();

        modeInfo = (TextView) findViewById(R.id.modeInfo);
        ignoreInfo = (TextView) findViewById(R.id.ignoreInfo);
        modeIcon = (TextView) findViewById(R.id.modeIcon);
        ignoreIcon = (TextView) findViewById(R.id.ignoreIcon);
        vesselInfo = (TextView) findViewById(R.id.vesselInfo);
        portInfo = (TextView) findViewById(R.id.portInfo);
        dateInfo = (TextView) findViewById(R.id.dateInfo);
        ticketNoView =  (TextView) findViewById(R.id.ticketNoView);
        ticketCategoryView =  (TextView) findViewById(R.id.ticketCategoryView);
        ticketTripView =  (TextView) findViewById(R.id.ticketTripView);
        ticketTripVesselView =  (TextView) findViewById(R.id.ticketTripVesselView);
        ticketTripDateTimeView =  (TextView) findViewById(R.id.ticketTripDateTimeView);
        ticketNumberValue = (TextView) findViewById(R.id.ticketNumberValue);
        ticketserieNumberValue = (TextView) findViewById(R.id.ticketserieNumberValue);

        covid19StatusImage = (ImageView) findViewById(R.id.covid19StatusImage);
        covid19InfoText = (TextView) findViewById(R.id.covid19InfoText);
        covid19section = (LinearLayout) findViewById(R.id.covid19section);


        Departure dep;
        // "PRI" selects the primary departure; its vessel, port, date and time fill the header
        // line.
        dep = main.getDeparture("PRI");
        vesselInfo.setText(dep.getVesselDescr());
        portInfo.setText(dep.getPortDescr());
        dateInfo.setText(dep.getDepartureDate()+" "+dep.getDepartureTime());
        categorySpinner  = (Spinner) findViewById(R.id.categoryValue);
        categorySpinner.setOnItemSelectedListener(this);
        // Spinner position i maps to items[i], so position 2 ("Vehicles") gives category "O".
        items = new String[] { "E", "B", "O", "F", "L", "M", "D" };
        itemLabels = new String[] {"Passenger","Passenger Business","Vehicles","Trucks","Busses","Motorcycles","Cargo"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_top, itemLabels);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        categorySpinner.setAdapter(adapter);

        portSpinner = (Spinner) findViewById(R.id.destinatioValue);
        portSpinner.setOnItemSelectedListener(this);
        List<String> list = new ArrayList<String>();
        // The spinner lists ports in main.getPorts() order, which lets onItemSelected turn a
        // position back into a port id.
        for (int i = 0; i < main.getPorts().size(); i++) {
            list.add(main.getPorts().get(i).getDescription());
        }
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_top, list);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        portSpinner.setAdapter(adapter);

        // The mode setting is parsed as a number here but compared as the strings "0", "1" and "2"
        // elsewhere; any value other than 0 or 1 is shown as OFFLINE.
        if (Integer.parseInt(main.getModeRadio()) == 0){
            modeIcon.setTextColor(getResources().getColor(R.color.onlinenormal));
            modeIcon.setText(getString(R.string.fa_icon_circle));
            modeInfo.setText("ONLINE");
        }else if (Integer.parseInt(main.getModeRadio()) == 1){
            modeIcon.setTextColor(getResources().getColor(R.color.onlinelog_ignoretime));
            modeIcon.setText(getString(R.string.fa_icon_dotcircle));
            modeInfo.setText("ONLINE-LOG");
        }else{
            modeIcon.setTextColor(getResources().getColor(R.color.offline_ignoreall));
            modeIcon.setText(getString(R.string.fa_icon_timescircle));
            modeInfo.setText("OFFLINE");
        }
        // Same three-way split for the ignore setting: 0 normal matching, 1 time not checked,
        // anything else the "UTS CHECK" mode that processValue handles under "2".
        if (Integer.parseInt(main.getIngoreRadio()) == 0){
            ignoreIcon.setTextColor(getResources().getColor(R.color.onlinenormal));
            ignoreIcon.setText(getString(R.string.fa_icon_play));
            ignoreInfo.setText("NORMAL");
        }else if (Integer.parseInt(main.getIngoreRadio()) == 1){
            ignoreIcon.setTextColor(getResources().getColor(R.color.onlinelog_ignoretime));
            ignoreIcon.setText(getString(R.string.fa_icon_clock));
            ignoreInfo.setText("IGNORE TIME");
        }else{
            ignoreIcon.setTextColor(getResources().getColor(R.color.offline_ignoreall));
            ignoreIcon.setText(getString(R.string.fa_icon_universal_access));
            ignoreInfo.setText("UTS CHECK");
        }
        settingsIcon = (ImageView) findViewById(R.id.settingsIcon);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        keyboardbtn = (Button) findViewById(R.id.keyboardbtn);
        keyboardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideSoftKeyboard();
            }
        });

        manualViewButton = (Button) findViewById(R.id.manualViewButton);
        manualViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the manual form clears and hides the scan field, so stray scanner input
                // cannot start a check while the form is in use; closing it shows the field again.
                if (manualEntryLayout.getVisibility() == View.GONE) {
                    manualEntryLayout.setVisibility(View.VISIBLE);

                    barcodeValue.setText("");
                    barcodeValue.setVisibility(View.GONE);
                } else {
                    manualEntryLayout.setVisibility(View.GONE);
                    barcodeValue.setVisibility(View.VISIBLE);
                }
            }
        });

        manualActionButton = (Button) findViewById(R.id.manualActionButton);
        manualActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doManualCheckIn();
            }
        });

        clearBarCodeButton = (Button) findViewById(R.id.clearBarCodeButton);
        clearBarCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeValue.setText("");
            }
        });

        checkOutButton = (Button) findViewById(R.id.checkOutButton);
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After doCheckOut the positive case runs on into the break under
                        // BUTTON_NEGATIVE, so "No" and "Yes" both end there and only "Yes" sends
                        // the check-out.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                doCheckOut();
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        rootView = (LinearLayout) findViewById(R.id.rootView);
        barcodeValue = (EditText) findViewById(R.id.barcodeValue);
        // The device's ANDROID_ID from Settings.Secure.
        deviceId =  Settings.Secure.getString(MainActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Plays the success and fail tones on the alarm stream at full volume; onDestroy releases
        // it.
        toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME); //for beep
        activity = this;
        keyboardOpen=false;

        barcodeValue.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The watcher runs after every change, so a long scan arriving one character at a
                // time passes through here many times.
                int length = barcodeValue.length();

                Log.i("afterTextChanged","afterTextChanged called webservice barcodevalue length = "+length+
                        "    barcodevalue text length = "+getValue(barcodeValue.getText()).length());

                // With barcode mode "0", texts with this prefix, or longer than 60 characters, are
                // sent for classification. Mode "1" waits for the terminator, so a code typed one
                // character at a time is not classified in part.
                if( main.getBarcodeRadio().equals("0") && (barcodeValue.getText().toString()).startsWith("https://dilosi.services.gov.gr/show")  ){
                    Log.i("afterTextChanged","afterTextChanged Covid Show 1");
                    showBarcodeValue();
                }else if (main.getBarcodeRadio().equals("0") && barcodeValue.getText().length() > 60){
                    Log.i("afterTextChanged","afterTextChanged Covid Show 2");
                    showBarcodeValue();
                }

                // In mode "0" any text of 22 characters or more is also classified, once per
                // change that keeps it at that length or longer; the pd check in
                // findResponseStatus stops a second classification while one is showing its
                // dialog.
                if (main.getBarcodeRadio().equals("0") && getValue(barcodeValue.getText()).length() >= 22) {
                    decodebarCode();
                }
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                Log.i("beforeTextChanged","beforeTextChanged called");
            }
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                // In mode "1" nothing is classified until a terminator arrives; decodebarCode then
                // cuts the text at the first terminator.
                Log.i("onTextChanged","onTextChanged called start = "+start+"  before = "+before+"  count = "+count);
                //call decodebarCode if the bar code scanner mode ends its input with an enter, tab or return key
                if(main.getBarcodeRadio().equals("1") &&
                        (getValue(barcodeValue.getText()).endsWith("\n") || getValue(barcodeValue.getText()).endsWith("\t") ||
                                getValue(barcodeValue.getText()).endsWith("\r")) ) {
                    decodebarCode();
                }
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The root view's height minus this layout's height grows when the soft
                        // keyboard takes space; more than 100 pixels counts as open, so a root of
                        // 1920 and a layout of 1100 give 820 and mark the keyboard as open.
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                        if (heightDiff > 100)
                            keyboardOpen = true;
                        else
                            keyboardOpen = false;
                        Log.e("KeyBoard Actionk","Keyboard is "+(keyboardOpen ? "open" : "closed"));
                    }
                });

        // The mode and ignore badges hold icon-font glyph strings set above, so they need this
        // typeface to draw as icons.
        Typeface iconFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.modeIcon), iconFont);
        FontManager.markAsIconContainer(findViewById(R.id.ignoreIcon), iconFont);

        // Focus starts on the scan field so that scanner input lands in it without a tap.
        barcodeValue.requestFocus();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;

        if (spinner.getId() == R.id.categoryValue){
            String category = parent.getItemAtPosition(position).toString();
            selectedPassCategory = items[position];
        }else if (spinner.getId() == R.id.destinatioValue){
            selectedPort = main.getPorts().get(position).getId();
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    /**
     * Turns a "yyyy-MM-dd" date into "dd/MM/yyyy" and appends the time after a space. If the date
     * does not parse, the empty string is returned and the time is dropped as well.
     */
    public String convertFormatDate(String date, String time){
        String formatedDep="";
        SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat ("yyyy-MM-dd");

        try {
            Date departureDate = ft2.parse(date);
            formatedDep = ft.format(departureDate)+" "+time;
        } catch (ParseException ex){

        }

        return formatedDep;
    }
    public  void decodebarCode(){

        try {
            String text = barcodeValue.getText().toString();
            if (text.equals("")) {
                return;
            }
            int idx;
            if (text.indexOf('\n')>-1) {
                idx = text.indexOf('\n');
                text = text.substring(0, idx);
            }
            if (text.indexOf('\t')>-1) {
                idx = text.indexOf('\t');
                text = text.substring(0, idx);
            }
            if (text.indexOf('\r')>-1) {
                idx = text.indexOf('\r');
                text = text.substring(0, idx);
            }

            Log.i("tetix", text);
            findResponseStatus(text);
        } catch (IllegalArgumentException illg) {
            Log.i("IllegalArg", illg.getMessage());
        }
    }

    private void findResponseStatus(String text) {
        // Hands the text to MyAsyncTask unless a dialog in pd is already showing, in which case
        // this scan is dropped.
        Log.i("findResponseStatus","Find Response Status from Text: " + text);
        // With barcode mode "0" a long scan comes here from both afterTextChanged rules: one
        // classification at a time, so no progress dialog is left behind in pd.
        if (pd != null && pd.isShowing()) return;
        // MyAsyncTask shows pd, classifies off the main thread, dismisses pd and then calls
        // processValue with the text and its result.
        new MyAsyncTask().execute(text);
    }

    public void processValue(Map<String, CovidPassResponse> map){

        // The map from MyAsyncTask has a single entry: the scanned text as key and the library's
        // classification as value. If that value is null, value stays null and the method ends in
        // the catch at the bottom, which shows an error and enables the field again.
        String key = "";
        CovidPassResponse value = null;
        for (Map.Entry<String, CovidPassResponse> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                key = entry.getKey();
                value = entry.getValue();
            }
        }
        try{
            // The scanned text is taken, so the next scan starts on an empty field whatever the
            // outcome below.
            barcodeValue.setText("");

            // A TICKET result is decoded from its fixed character positions; any other status is
            // shown in the health-pass section below.
            if (value.getCovidStatus().equals(CovidStatusEnum.TICKET)) {
                Log.i("whatIs","!!! TICKET");
                covid19section.setVisibility(View.INVISIBLE);
                // The field stays disabled while the ticket is checked, so new input cannot start
                // a second check; each early return below enables and focuses it again.
                barcodeValue.setEnabled(false);
                int i, hits;
                isOptionalDeparture = false;

                String vessel,category,seira;
                Integer portIint,vesselInt;
                String fromPort,toPort,toPortDescr,barCode_day,barCode_mins,barCode_hour;
                String depDate = "",ticDate="",returnWrongMessage;
                String depTime;
                String categoryDescr="";
                int year,day,month,toPortIint;
                String barCode_year,barCode_month;


                // With no departures loaded there is nothing to match, so the ticket is refused
                // with the fail tone.
                if (main.getDepartures().size() == 0)  {
                    createSuccessSound(false);
                    showErrorDialog("No Departures Found");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;}

                returnWrongMessage = "Wrong";
                // The layout below needs positions 0 to 12 plus a ticket number, so shorter text
                // is refused before any substring call.
                if (key.length()<15) {
                    showErrorDialog("Wrong Input");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }
                // Fixed layout: 0 vessel letter, 1 category, 2 day, 3 month, 4 year, 5 hour, 6 and
                // 7 minutes, 8 and 9 from-port code, 10 and 11 to-port code, 12 series, 13 to the
                // end ticket number.
                vessel = key.substring(0, 1);
                category = key.substring(1, 2);
                barCode_day = key.substring(2, 3);
                barCode_month =  key.substring(3, 4);
                barCode_year =  key.substring(4, 5);
                barCode_hour =  key.substring(5, 6);
                barCode_mins =  key.substring(6, 8);
                fromPort = key.substring(8, 10);
                toPort = key.substring(10, 12);
                seira = key.substring(12, 13);
                Integer ticketNumber = 0;
                try {
                    // The rest of the key must be an int: "0001234" gives 1234 with the leading
                    // zeros dropped, while a letter or a value past the int range throws and
                    // refuses the input.
                    ticketNumber = Integer.parseInt(key.substring(13));
                    Log.i("decodebarCode", String.valueOf(ticketNumber));
                }catch (NumberFormatException nfe){
                    showErrorDialog("Wrong Input");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }


                try {

                    // Each date part is one character mapped by decodeDigits; the year is the
                    // mapped value plus 2000. Day "0" gives 10 and "V" gives 31, month "0" gives
                    // 10 and "B" gives 12, and mode 3 maps hour "A" to 10. A one-digit hour gets a
                    // leading zero, so 7 becomes "07".
                    year = decodeDigits(2, barCode_year);
                    year = year + 2000;
                    day =  decodeDigits(0, barCode_day);
                    month =  decodeDigits(1, barCode_month);
                    depTime  = "" + decodeDigits(3, barCode_hour);
                    if (depTime.length() == 1) depTime  = "0" + depTime;
                } catch (NumberFormatException ex) {
                    showErrorDialog("Wrong Input");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }

                // The two minute characters are copied as they are, so hour "09" and minutes "05"
                // give "09:05", the form compared with each departure's time.
                depTime  = depTime + ":" + barCode_mins;
                // Month and day are joined without padding, and the lenient parse accepts that;
                // formatting with the same pattern pads them, so month 7 and day 5 come back as 07
                // and 05. If parsing throws, depDate and ticDate both keep their empty starting
                // values.
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat ticft = new SimpleDateFormat("yyyy-MM-dd H:m");
                try {
                    Date ticketDate = ft.parse(year + "-" + month + "-" + day);
                    depDate = ft.format(ticketDate);
                    ticDate = ticft.format(new Date());
                } catch (ParseException ex) {
                }
                // The vessel letter must be in main's vessel map; an unknown letter refuses the
                // ticket with the fail tone.
                if (main.getVesselsMap().containsKey(vessel)) {
                    vesselInt = main.getVesselsMap().get(vessel);
                } else {
                    createSuccessSound(false);
                    showErrorDialog("Vessel Not Found in Local Database");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }
                // The from-port code must be known locally, while the to-port code below may be
                // unknown.
                if (main.getPortsMap().containsKey(fromPort)) {
                    portIint = main.getPortsMap().get(fromPort);
                }else{
                    createSuccessSound(false);
                    showErrorDialog("Port Not Found in Local Databse");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }
                // Finds the label for the category letter; an unknown letter leaves the label
                // empty and the check goes on.
                for(int k1 = 0; k1 < items.length; k1++) {
                    if (items[k1].equals(category)) {
                        categoryDescr = itemLabels[k1];
                        break;
                    }
                }
                // An unknown to-port keeps id -1, which the node request then carries, and shows
                // the raw two-character code in the trip line.
                toPortIint = -1; toPortDescr = "";
                toPortDescr = toPort;
                if (main.getPortsMap().containsKey(toPort)) {
                    toPortIint = main.getPortsMap().get(toPort);
                    toPortDescr = main.getPortById(toPortIint).getDescription();
                }

                // The ticket panel is filled before matching, so its details show even when the
                // ticket is then refused.
                ticketNoView.setText(seira + " " + ticketNumber.toString());
                ticketCategoryView.setText(categoryDescr);
                ticketTripView.setText(main.getPortById(portIint).getDescription() + "  -  " + toPortDescr);
                ticketTripVesselView.setText(main.getVesselById(vesselInt).getDescription());
                ticketTripDateTimeView.setText(convertFormatDate(depDate, depTime));
                ticketInfo.setVisibility(View.VISIBLE);

                hits = 0;
                Departure priDep; priDep = main.getDeparture("PRI");

                // Each departure gets a score from 0 to 4 for port, vessel, date and time, and the
                // loop stops at the first that reaches 4. In mode "1" time always counts as
                // matched. The refusal text is built only from index 0, the primary departure; if
                // no departure reaches 4, hits keeps the score of the last one checked.
                if (main.getIngoreRadio().equals("0") || main.getIngoreRadio().equals("1")) {  // Normal or Ignore Time
                    Log.i("decodebarCode",  portIint + " - " + vesselInt + " - " + depDate + " - " + depTime);
                    ArrayList<Departure> dep = main.getDepartures();
                    for (i = 0; i < dep.size(); i++) {
                        if (i == 0) returnWrongMessage = "Wrong";
                        hits=0;
                        // Check Port
                        if (dep.get(i).getPortId() == portIint)
                            hits++;
                        else {
                            if (i == 0) returnWrongMessage += " Port";
                        }
                        //Check Vessel
                        String ticVel = main.getVesselById(vesselInt).getTicketBarcode();
                        if ((ticVel.equalsIgnoreCase(""))) ticVel = "";
                        String setVel = main.getVesselById(dep.get(i).getVesselId()).getTicketBarcode();
                        if (setVel.equalsIgnoreCase("")) setVel = "";
                        Log.i("@ticChar-@setChar", ticVel + " - " + setVel);
                        if ((ticVel.equals(setVel))) {
                            hits++;
                            Log.i("VESSEL IS OK", "VESSEL IS OK");
                        }else{
                            Log.i("VESSEL NOT OK", "VESSEL NOT OK");
                            // Each failed part on the primary departure is appended after the
                            // first with a slash: a wrong port and a wrong time give "Wrong Port",
                            // then "Wrong Port/Time", and a wrong vessel and date give "Wrong
                            // Vessel/Date".
                            if (i == 0)
                                if (returnWrongMessage.equalsIgnoreCase("Wrong"))
                                    returnWrongMessage += " Vessel";
                                else
                                    returnWrongMessage += "/Vessel";
                        }
                        // Check Date
                        if (dep.get(i).getFormatedDepDate().equals(depDate))
                            hits++;
                        else {
                            if (i == 0)
                                if (returnWrongMessage.equalsIgnoreCase("Wrong"))
                                    returnWrongMessage += " Date";
                                else
                                    returnWrongMessage += "/Date";
                        }
                        // Check time
                        if (main.getIngoreRadio().equals("0")) {
                            if (dep.get(i).getDepartureTime().equals(depTime))
                                hits++;
                            else {
                                if (i == 0)
                                    if (returnWrongMessage.equalsIgnoreCase("Wrong"))
                                        returnWrongMessage += " Time";
                                    else
                                        returnWrongMessage += "/Time";
                            }
                        } else
                            hits++;
                        // A full score on a departure after the primary marks the ticket as valid
                        // for an alternative departure, which later sends acceptAll "True".
                        if (hits == 4) { // Normal Departure
                            if (i > 0) // Optional Choice Departure
                                isOptionalDeparture = true;
                            break;
                        }
                    }
                } else if  (main.getIngoreRadio().equals("2")) {  // Ingore All
                    // In mode "2" the ticket is accepted when any departure leaves from the
                    // ticket's port; an exact match of vessel, port, date and time only changes
                    // the message. With no such port the score is 1 and the ticket is refused with
                    // "Wrong Port".
                    ArrayList<Departure> dep = main.getDepartures();
                    boolean isPortSet = false, isSet = false;
                    returnWrongMessage = "";
                    for (i = 0; i < dep.size(); i++) {
                        if (dep.get(i).getPortId() == portIint) isPortSet = true;
                        if (dep.get(i).getVesselId() == vesselInt && dep.get(i).getPortId() == portIint &&
                                dep.get(i).getFormatedDepDate().equals(depDate) && dep.get(i).getDepartureTime().equals(depTime))
                            isSet = true;
                    }
                    if (!isPortSet) { //Port not correct
                        returnWrongMessage = "Wrong Port";
                        hits = 1;
                    } else {
                        hits = 4;
                        if (!isSet) {// Only Rout is correct
                            returnWrongMessage = "Ticket Checkin Success - Wrong Departure";
                        }
                    }
                }
                // Both requests are built before sending, because in mode "1" the UTS reply
                // handler also sends nodeReq after a UTS success.
                if (hits == 4) { // 4 is the number needed to accept the waybill
                    // The UTS request names the primary departure's ship, date and port, while the
                    // ticket entry carries the data decoded from the scan.
                    if (main.getModeRadio().equals("0") || main.getModeRadio().equals("1")) { //"Online" or "Online-Log"
                        utsReq = new UTSWsRequest();
                        utsReq.setShipCode(priDep.getVesselCode());
                        utsReq.setDromolDate(priDep.getFormatedDeparture());
                        utsReq.setDepPortCode(priDep.getPortCode());
                        utsReq.setUserName(main.getUTSUserName());
                        utsReq.setPassword(main.getUTSPassword());
                        utsReq.setStatusCheckIN(0);
                        UTSTicket tic = new UTSTicket();
                        // "0" marks a check-in; doCheckOut sets this same ticket to "1" and sends
                        // the request again.
                        tic.setSwEmbarked("0");
                        tic.setTicketAAEisit(ticketNumber);
                        tic.setTicketType(category);
                        tic.setTicketSeira(seira);
                        tic.setToPortTicket(toPort);
                        tic.setFromPortTicket(fromPort);
                        tic.setDateTimeCheckIn(ticDate);
                        tic.setShipCodeTicket(main.getVesselById(vesselInt).getVesselCode());
                        tic.setTicketDateTimeEisit(depDate + " " + depTime);
                        if (main.getIngoreRadio().equals("2") || isOptionalDeparture) // Ignore All or Optional Departure
                            tic.setAcceptAll("True");
                        else
                            tic.setAcceptAll("False");
                        utsReq.getTickets().add(tic);
                    }
                    // The node request uses local ids as strings. Connection mode 2 marks
                    // online-log and 1 offline, and operation mode 1 marks the ignore-all setting.
                    if (main.getModeRadio().equals("1") || main.getModeRadio().equals("2")) {  //"Online-Log" or "Offline"

                        nodeReq = new NodeTicketRequest();
                        nodeReq.setDepartureport(String.valueOf(priDep.getPortId()));
                        nodeReq.setDepartureVessel(String.valueOf(priDep.getVesselId()));
                        nodeReq.setTicketVessel(String.valueOf(vesselInt));
                        nodeReq.setTickerFromPort(String.valueOf(portIint));
                        nodeReq.setTickerToPort(String.valueOf(toPortIint));
                        nodeReq.setTicketSeira(seira);
                        nodeReq.setTicketCategory(category);
                        nodeReq.setDepartureDate(priDep.getFormatedDeparture());
                        nodeReq.setTicketDate(depDate + " " + depTime);
                        nodeReq.setCheckinType("ECHECKIN");
                        nodeReq.setCheckinDate(ticDate);
                        nodeReq.setTicketNumber(ticketNumber);
                        if (main.getModeRadio().equals("1")) nodeReq.setCheckinConnectionMode(2); //"Online-Log"
                        else  nodeReq.setCheckinConnectionMode(1); //"OFFLINE"
                        if (main.getIngoreRadio().equals("2")) nodeReq.setCheckinOperationMode(1); //"Ingore All"
                        else nodeReq.setCheckinOperationMode(0);
                    }
                    // Modes "0" and "1" go to UTS, where the reply is read later in callUTSWS's
                    // callback. Offline calls main.callNodeWS directly on this thread and reads
                    // main.getHttpResponse() right after; an IOException is dropped and ends in
                    // the empty-reply check.
                    if (main.getModeRadio().equals("0") || main.getModeRadio().equals("1")) {//"Online" or "Online-Log" => UTS
                        callUTSWS(utsReq, "IN");
                    } else { // Not Online => Node
                        Gson gs = new Gson();
                        String json = gs.toJson(nodeReq, gr.lanlaza.offline.atticabarcodehandler.NodeTicketRequest.class);
                        WSmode = "IN";
                        try {
                            main.callNodeWS(json, "checkin");
                        } catch (IOException io) {
                        }
                        if ("".equals(main.getHttpResponse())) {
                            createSuccessSound(false);
                            showErrorDialog("Error Calling Web Service - Automatic - Empty Response");
                            barcodeValue.setEnabled(true);
                            barcodeValue.requestFocus();
                            return;
                        }
                        JSONObject obj;
                        try {
                            obj = new JSONObject(main.getHttpResponse());

                            // Status 1 is success. A message still equal to "Wrong" means nothing
                            // failed on the primary departure, so "OK" is shown; otherwise the
                            // collected reasons are shown in green, such as "Wrong Time" for a
                            // ticket that matched an alternative departure. In mode "2" with an
                            // exact match the message is empty, so setResponseInfo falls back to
                            // "Ticket Checkin Success".
                            if (obj.getInt("status") == 1) {
                                if (returnWrongMessage.equals("Wrong"))
                                    setResponseInfo(true, "", "OK", "G");
                                else
                                    setResponseInfo(true, "", returnWrongMessage, "G");
                            } else {
                                // When the check fails and the service reports the ticket as not
                                // found, the result is red. Otherwise it is shown yellow as a
                                // success, which also offers check-out.
                                if (obj.getInt("ticketExists") == 0)
                                    setResponseInfo(false, obj.getString("message"), "", "R");
                                else
                                    setResponseInfo(true, "", obj.getString("message"), "Y");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        barcodeValue.setEnabled(true);
                        barcodeValue.requestFocus();
                    }
                } else { // Not Valid Waybill
                    // The score fell short, so the collected reasons such as "Wrong Port/Time" are
                    // shown in red with the fail tone.
                    setResponseInfo(false, returnWrongMessage, "", "R");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                }

            }
            else {
                Log.i("whatIs","!!! COVID19");
                covid19section.setVisibility(View.VISIBLE);
                // Any ticket result still on screen is hidden so the health-pass result stands
                // alone.
                if (statusLayout.getVisibility() == View.VISIBLE){
                    ticketInfo.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    checkOutButton.setVisibility(View.GONE);
                }

                // INVALID and any status not listed show "Nothing Found" without a tone. GREEN
                // shows the name and valid-from date with the success tone, YELLOW and RED add the
                // valid-to date, and RED plays the fail tone.
                switch (value.getCovidStatus()){
                    case INVALID:
                        covid19StatusImage.setImageDrawable(null);
                        covid19InfoText.setBackgroundColor(getResources().getColor(R.color.white));
                        covid19InfoText.setText("Nothing Found");
                        break;
                    case GREEN:
                        covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19validgreen));
                        covid19InfoText.setBackgroundColor(getResources().getColor(R.color.covidgreencolor));
                        covid19InfoText.setText(value.getFullName()+"\n" +"ValidFrom: "+value.getValidFromToString());
                        createCovidSound(true);
                        break;
                    case YELLOW:
                        covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19validyellow));
                        covid19InfoText.setBackgroundColor(getResources().getColor(R.color.covidyellowcolor));
                        covid19InfoText.setText(value.getFullName()+"\n" +"ValidFrom: "+value.getValidFromToString() + "\n" +"ValidTo: "+value.getValidToString());
                        createCovidSound(true);
                        break;
                    case RED:
                        covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19invalid));
                        covid19InfoText.setBackgroundColor(getResources().getColor(R.color.covidredcolor));
                        covid19InfoText.setText(value.getFullName()+"\n" +"ValidFrom: "+value.getValidFromToString() + "\n" +"ValidTo: "+value.getValidToString());
                        createCovidSound(false);
                        break;
                    default:
                        covid19StatusImage.setImageDrawable(null);
                        covid19InfoText.setBackgroundColor(getResources().getColor(R.color.white));
                        covid19InfoText.setText("Nothing Found");
                        break;
                }

            }
            // Reached after a health-pass result or an accepted offline or UTS-bound ticket; it
            // leaves the field empty, enabled and focused for the next scan.
            barcodeValue.setText("");
            barcodeValue.setEnabled(true);
            barcodeValue.requestFocus();
        } catch (Exception e) {
            // Every exception lands here, including the null result case, and shows the localized
            // unexpected-error text.
            String err = e.getMessage();
            showErrorDialog(unexpectedErrorFoundStr);
            barcodeValue.setEnabled(true);
            barcodeValue.requestFocus();
        }
    }

    /**
     * A manual entry has no barcode. Vessel, from-port and dates come from the primary departure,
     * and the destination comes from the port spinner. A ticket number that does not parse as an
     * int is refused as wrong input.
     */
    public void doManualCheckIn(){
        String ticDate;
        // Series and number are both required; nothing is built or sent without them.
        if (ticketNumberValue.getText().toString().equals("") || ticketserieNumberValue.getText().toString().equals("")){
            showErrorDialog("Please provide Ticket Series and Number");
        }else{
            try {
                Integer.parseInt(ticketNumberValue.getText().toString());
            } catch (NumberFormatException nfe) {
                showErrorDialog("Wrong Input");
                return;
            }
            // A manual ticket is checked against the primary departure, whatever the last scan matched.
            isOptionalDeparture = false;
            Departure priDep;
            priDep = main.getDeparture("PRI");
            SimpleDateFormat ticft = new SimpleDateFormat("yyyy-MM-dd H:m");
            // Check-in time is now, in "yyyy-MM-dd H:m" without padding of hour or minute, so 9:05
            // is written as "9:5".
            ticDate = ticft.format(new Date());

            if (main.getModeRadio().equals("0") || main.getModeRadio().equals("1")){//"Online" or "Online-Log"
                utsReq = new UTSWsRequest();
                utsReq.setShipCode(priDep.getVesselCode());
                utsReq.setDromolDate(priDep.getFormatedDeparture());
                utsReq.setDepPortCode(priDep.getPortCode());
                utsReq.setUserName(main.getUTSUserName());
                utsReq.setPassword(main.getUTSPassword());
                utsReq.setStatusCheckIN(0);
                UTSTicket tic = new UTSTicket();
                tic.setSwEmbarked("0");
                tic.setTicketAAEisit(Integer.parseInt(ticketNumberValue.getText().toString()));
                // selectedPassCategory and selectedPort come from the spinners; the category stays
                // null until onItemSelected has run for that spinner.
                tic.setTicketType(selectedPassCategory);
                tic.setTicketSeira(ticketserieNumberValue.getText().toString());
                // UTS receives the destination port's code, while the node request below receives
                // its id.
                tic.setToPortTicket(main.getPortById(selectedPort).getPortCode());
                tic.setFromPortTicket(priDep.getPortCode());
                tic.setDateTimeCheckIn(ticDate);
                tic.setShipCodeTicket(priDep.getVesselCode());
                // With no barcode, the ticket's own date is taken as the primary departure's date
                // and time.
                tic.setTicketDateTimeEisit(priDep.getFormatedDeparture());
                if (main.getIngoreRadio().equals("2") || isOptionalDeparture) // Ignore All or Optional Departure
                    tic.setAcceptAll("True");
                else
                    tic.setAcceptAll("False");
                utsReq.getTickets().add(tic);
            }
            if (main.getModeRadio().equals("1") || main.getModeRadio().equals("2")) {  //"Online-Log" or "Offline"
                nodeReq = new NodeTicketRequest();
                nodeReq.setDepartureport(String.valueOf(priDep.getPortId()));
                nodeReq.setDepartureVessel(String.valueOf(priDep.getVesselId()));
                nodeReq.setTicketVessel(String.valueOf(priDep.getVesselId()));
                nodeReq.setTickerFromPort(String.valueOf(priDep.getPortId()));
                nodeReq.setTickerToPort(String.valueOf(selectedPort));
                nodeReq.setTicketSeira(ticketserieNumberValue.getText().toString());
                nodeReq.setTicketCategory(selectedPassCategory);
                nodeReq.setDepartureDate(priDep.getFormatedDeparture());
                nodeReq.setTicketDate(priDep.getFormatedDeparture());
                // "ECHECKINM" marks a manual check-in, where the scan path sends "ECHECKIN".
                nodeReq.setCheckinType("ECHECKINM");
                nodeReq.setCheckinDate(ticDate);
                nodeReq.setTicketNumber(Integer.parseInt(ticketNumberValue.getText().toString()));
                if (main.getModeRadio().equals("1")) nodeReq.setCheckinConnectionMode(2); //"Online-Log"
                else nodeReq.setCheckinConnectionMode(1); //"OFFLINE"
                // isOptionalDeparture was just set to false, so here the operation mode follows
                // only the ignore setting.
                if (main.getIngoreRadio().equals("2") || isOptionalDeparture) // Ignore All or Optional Departure
                    nodeReq.setCheckinOperationMode(1);
                else
                    nodeReq.setCheckinOperationMode(0);
            }
            if (main.getModeRadio().equals("0") || main.getModeRadio().equals("1")) {//"Online" or "Online-Log" => UTS
                callUTSWS(utsReq, "IN");
            } else {
                Gson gs = new Gson();
                String json = gs.toJson(nodeReq, gr.lanlaza.offline.atticabarcodehandler.NodeTicketRequest.class);
                WSmode = "IN";
                try {
                    main.callNodeWS(json, "checkin");
                } catch (IOException io) {
                }
                // On an empty reply only the dialog is shown, without the fail tone used on the
                // scan path.
                if ("".equals(main.getHttpResponse())) {
                    showErrorDialog("Error Calling Web Service - Manual - Empty Response");
                    return;
                }
                JSONObject obj;
                try {
                    obj = new JSONObject(main.getHttpResponse());
                    // Status 1 passes an empty success text, so setResponseInfo shows the default
                    // "Ticket Checkin Success".
                    if (obj.getInt("status") == 1)
                        setResponseInfo(true, "", "", "G");
                    else {
                        if (obj.getInt("ticketExists") == 0)
                            setResponseInfo(false, obj.getString("message"), "", "R");
                        else
                            setResponseInfo(true, "", obj.getString("message"), "Y");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int decodeDigits(int mode,String digit){
        // Maps one barcode character to a number: "1" to "9" are themselves, "0" is 10 and "A" to
        // "Z" run from 11 to 36. processValue passes mode 0 for the day, 1 for the month, 2 for
        // the year and 3 for the hour. In mode 3 "0" is 0 and each letter is one lower, so "A" is
        // 10 and "N" is 23. Any other text, lowercase letters included, gives 0, or -1 in mode 3.
        int ret=0;
        if (digit.equals("0")){
            if (mode == 3)
                ret=0;
            else
                ret = 10;
        }else if (digit.equals("1")){
            ret = 1;
        }else if (digit.equals("2")){
            ret = 2;
        }else if (digit.equals("3")){
            ret = 3;
        }else if (digit.equals("4")){
            ret = 4;
        }else if (digit.equals("5")){
            ret = 5;
        }else if (digit.equals("6")){
            ret = 6;
        }else if (digit.equals("7")){
            ret = 7;
        }else if (digit.equals("8")){
            ret = 8;
        }else if (digit.equals("9")){
            ret = 9;
        }else if (digit.equals("A")){
            ret = 11;
        }else if (digit.equals("B")){
            ret = 12;
        }else if (digit.equals("C")){
            ret = 13;
        }else if (digit.equals("D")){
            ret = 14;
        }else if (digit.equals("E")){
            ret = 15;
        }else if (digit.equals("F")){
            ret = 16;
        }else if (digit.equals("G")){
            ret = 17;
        }else if (digit.equals("H")){
            ret = 18;
        }else if (digit.equals("I")){
            ret = 19;
        }else if (digit.equals("J")){
            ret = 20;
        }else if (digit.equals("K")){
            ret = 21;
        }else if (digit.equals("L")){
            ret = 22;
        }else if (digit.equals("M")){
            ret = 23;
        }else if (digit.equals("N")){
            ret = 24;
        }else if (digit.equals("O")){
            ret = 25;
        }else if (digit.equals("P")){
            ret = 26;
        }else if (digit.equals("Q")){
            ret = 27;
        }else if (digit.equals("R")){
            ret = 28;
        }else if (digit.equals("S")){
            ret = 29;
        }else if (digit.equals("T")){
            ret = 30;
        }else if (digit.equals("U")){
            ret = 31;
        }else if (digit.equals("V")){
            ret = 32;
        }else if (digit.equals("W")){
            ret = 33;
        }else if (digit.equals("X")){
            ret = 34;
        }else if (digit.equals("Y")){
            ret = 35;
        }else if (digit.equals("Z")){
            ret = 36;
        }
        // Integer.parseInt succeeds only for digits, so only letter results are lowered by one;
        // "0" was already set to 0 above.
        if (mode == 3) {
            try {
                Integer.parseInt(digit);
            } catch (NumberFormatException ex) {
                ret--;
            }
        }
            return ret;
    }

    public void doCheckOut(){
            // Resends the last check-in as a check-out. Setting WSmode to "OUT" first means
            // setResponseInfo keeps the check-out button hidden afterwards, and the button is
            // hidden at once so it cannot be pressed twice. It needs the request built by the last
            // successful check-in in the current mode.
            WSmode = "OUT";
            // DISABLE CHECKOUT BUTTON
            checkOutButton.setVisibility(View.GONE);
            if (main.getModeRadio().equals("0") || main.getModeRadio().equals("1")) {//"Online" or "Online-Log"
                // On UTS the same ticket entry is flipped to embarked "1" and sent again in "OUT"
                // mode; the reply is handled in callUTSWS's callback.
                utsReq.getTickets().get(0).setSwEmbarked("1");
                callUTSWS(utsReq, "OUT");
            } else {
                Gson gs = new Gson();
                String json = gs.toJson(nodeReq, gr.lanlaza.offline.atticabarcodehandler.NodeTicketRequest.class);
                try {
                    // Offline sends the same nodeReq to the "checkout" call and reads the reply
                    // right after it returns.
                    main.callNodeWS(json, "checkout");
                } catch (IOException io) {
                }
                if ("".equals(main.getHttpResponse())) {
                    createSuccessSound(false);
                    showErrorDialog("Error Calling Web Service - CheckOut - Empty Response");
                    return;
                }
                JSONObject obj;
                try {
                    obj = new JSONObject(main.getHttpResponse());
                    if (obj.getInt("status") == 1)
                        setResponseInfo(true, "", "Ticket CheckOut Success", "G");
                    else {
                        setResponseInfo(false, obj.getString("message"), "", "R");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    public void translateFields(){
        // Each text is read from main.getAppStrings() by key; barcodeValueInput must already be
        // bound for the hint.
        errorMessStr = main.getAppStrings().get("error");
        successMessStr = main.getAppStrings().get("success");
        successStr= main.getAppStrings().get("checkinsuccess");
        failStr = main.getAppStrings().get("checkinfail");
        closeStr = main.getAppStrings().get("close");
        moreInfoStr = main.getAppStrings().get("more_info");
        time_limit_exceededStr = main.getAppStrings().get("time_limit_exceeded");
        restartappStr = main.getAppStrings().get("restart_app");
        barcodeValueInput.setHint(main.getAppStrings().get("barcodeval"));
        noNetworkFoundStr = main.getAppStrings().get("no_network_found");
        unexpectedErrorFoundStr = main.getAppStrings().get("unexpected_error");
        okStr = main.getAppStrings().get("ok");
        quickScanStr = main.getAppStrings().get("quick_scan");
        scanInfoStr = main.getAppStrings().get("scan_info");

    }


    public void handleScanMode(int pos){
        // Position 0 enables fast scan and any other position disables it.
        if (pos == 0){
            fastScan = true;
        }else{
            fastScan = false;
        }
    }

    public void showHideSoftKeyboard(){
        // Relies on keyboardOpen from the layout listener. Hiding uses the window token of the
        // decor view's root. Showing first enables and focuses barcodeValue, because showSoftInput
        // acts on the view that holds focus.
        if(keyboardOpen){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }else{
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            barcodeValue.setEnabled(true);
            barcodeValue.requestFocus();

            imm.showSoftInput(barcodeValue, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the tone generator created in onCreate.
        toneG.release();
    }

    /**
     * super is not called, so the back key opens VesselORDirectModeActivity instead of closing
     * this screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(MainActivity.this, VesselORDirectModeActivity.class);
        startActivity(intent);
    }

    public void showErrorDialog(String message){
        // Builds a cancelable dialog titled with the localized "error" text; its OK button only
        // cancels it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        String title = main.getAppStrings().get("error");
        int icon = R.drawable.cancel;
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



    /**
     * On success the check image and the success text show, or "Ticket Checkin Success" when the
     * text is empty, on green for "G" and yellow for any other color, with the success tone. On
     * failure the error text shows on red with the fail tone and the check-out button is hidden.
     * WSmode is read only on success, and every caller sets it first.
     */
    public void setResponseInfo(boolean isOk, String errorText, String successText, String statusColor){
        if (isOk){
            backImage.setVisibility(View.GONE);
            checkinImage.setVisibility(View.VISIBLE);
            if ("".equals(successText))
                statusText.setText("Ticket Checkin Success");
            else
                statusText.setText(successText);
            if (statusColor.equals("G")) {
                statusText.setBackgroundResource(R.color.successcolor);
            }else{
                statusText.setBackgroundResource(R.color.yellow);
            }
            createSuccessSound(true);
            // Check-out is offered only after a check-in, so a successful check-out leaves the
            // button hidden.
            if (WSmode.equalsIgnoreCase("IN"))
                checkOutButton.setVisibility(View.VISIBLE);
        }else{
            statusText.setText(errorText);
            backImage.setVisibility(View.VISIBLE);
            checkinImage.setVisibility(View.GONE);
            statusText.setBackgroundResource(R.color.failcolor);
            checkOutButton.setVisibility(View.GONE);
            createSuccessSound(false);
        }
        statusLayout.setVisibility(View.VISIBLE);
    }

    public void callUTSWS(UTSWsRequest req, String mode){
        // Serializes the request with Gson and records the mode before the network check. The
        // background task calls main.callUTSWS(json), and the reply is read 300 ms after
        // onPostExecute through main.getHttpResponse().
        Gson gs = new Gson();
        // Final so the anonymous task can read it on its worker thread.
        final String json = gs.toJson(req, UTSWsRequest.class);
        WSmode = mode;
        Log.i("UTSWsRequest = ",req.toString());

        if (!main.isNetworkAvailable(this)) {
            // Without a network only the dialog is shown; no call is made and no tone is played.
            showErrorDialog("Cannot establish a connection");
        } else {

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    // This dialog goes into the shared pd, so scans reaching findResponseStatus
                    // are dropped until the reply arrives.
                    pd = main.createProgressDialog(MainActivity.this);
                    pd.show();
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    try {
                        main.callUTSWS(json);
                    } catch (IOException io) {
                        // An IOException is only logged; the delayed handler then finds an empty
                        // or old reply through main.getHttpResponse().
                        Log.i("UTS", io.getMessage());
                    }
                    return null;
                }


                @Override
                protected void onPostExecute(Void result) {
                    if (pd != null) {
                        pd.dismiss();
                        progressDialogNull();
                    }


                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {


                        @Override
                        public void run() {
                            // The network is checked again before the reply is read, and losing it
                            // is reported as a timeout.
                            if (!main.isNetworkAvailable(MainActivity.this)){
                                createSuccessSound(false);
                                showErrorDialog("Connection Timeout");
                                barcodeValue.setEnabled(true);
                                barcodeValue.requestFocus();

                            }else {

                                if ("".equals(main.getHttpResponse())) {
                                    createSuccessSound(false);
                                    showErrorDialog("Error Calling UTS Web Service - Empty Response");
                                    barcodeValue.setEnabled(true);
                                    barcodeValue.requestFocus();
                                    return;
                                }
                                // A non-zero error code is refused with the service's message, and
                                // a reply with no tickets is refused as well; only the first
                                // ticket is looked at after that.
                                UTSWSResponse resp = gs.fromJson(main.getHttpResponse(), UTSWSResponse.class);
                                Log.i("UTSWsResponse = ", resp.toString());
                                if (resp.getErrorCode() != 0) {
                                    setResponseInfo(false, resp.getErrorMsg(), "", "R");
                                    barcodeValue.setEnabled(true);
                                    barcodeValue.requestFocus();
                                    return;
                                }
                                if (resp.getTickets().size() == 0) {
                                    setResponseInfo(false, "UTS Web Service - No Ticket found", "", "R");
                                    barcodeValue.setEnabled(true);
                                    barcodeValue.requestFocus();
                                    return;
                                }
                                // The first ticket's color decides the outcome: "R" sets status 0
                                // (refused) and any other color sets 1 (accepted).
                                if (resp.getTickets().get(0).getColor().equals("R")) // Color is red->status 0
                                    resp.getTickets().get(0).setRetStatus(0);
                                else
                                    resp.getTickets().get(0).setRetStatus(1);

                                if (resp.getTickets().get(0).getRetStatus() == 1) { // (1 = success)
                                    if (WSmode.equalsIgnoreCase("IN")) {
                                        // The ticket's color goes on to setResponseInfo, so "G"
                                        // shows green and other accepted colors show yellow.
                                        setResponseInfo(true, "", resp.getTickets().get(0).getRetMsg(), resp.getTickets().get(0).getColor());
                                        // In online-log mode the same check-in is also sent to the
                                        // node service once UTS has accepted it; that call's reply
                                        // is not read here.
                                        if (main.getModeRadio().equals("1")) {  //Online Log
                                            Gson gs = new Gson();
                                            String json = gs.toJson(nodeReq, gr.lanlaza.offline.atticabarcodehandler.NodeTicketRequest.class);
                                            WSmode = "IN";
                                            try {
                                                main.callNodeWS(json, "checkin");
                                            } catch (IOException io) {
                                            }
                                        }
                                        barcodeValue.setEnabled(true);
                                        barcodeValue.requestFocus();

                                    } else {// (2)
                                        // The "OUT" branch reports the check-out and, in
                                        // online-log mode, mirrors it to the node "checkout" call.
                                        setResponseInfo(true, "", "Ticket CheckOut Success", resp.getTickets().get(0).getColor());
                                        if (main.getModeRadio().equals("1")) { // Online Log
                                            Gson gs = new Gson();
                                            String json = gs.toJson(nodeReq, gr.lanlaza.offline.atticabarcodehandler.NodeTicketRequest.class);
                                            try {
                                                main.callNodeWS(json, "checkout");
                                            } catch (IOException io) {
                                            }
                                        }
                                        barcodeValue.setEnabled(true);
                                        barcodeValue.requestFocus();
                                    }

                                } else {
                                    setResponseInfo(false, resp.getTickets().get(0).getRetMsg(), "", "R");
                                    barcodeValue.setEnabled(true);
                                    barcodeValue.requestFocus();
                                    return;
                                }
                            }
                        }
                    }, 300);


                }
            };
            task.execute((Void[]) null);
        }
    }

    public void createCovidSound( boolean success){
        // Success plays TONE_CDMA_EMERGENCY_RINGBACK and failure TONE_CDMA_PIP, each for 300 ms; a
        // tone failure is only logged.
        try{
            if (!success) {

                toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 300);
            } else{
                toneG.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 300);
            }
        }catch (Exception e){
            Log.i("TONEMESSAGE",e.getMessage());
        }

    }
    public void createSuccessSound( boolean success){
        // Same tones as createCovidSound, but an exception from the tone generator reaches the
        // caller.
        if (!success) {

            toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 300);
        } else{
            toneG.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 300);
        }

    }

    public  void showBarcodeValue(){
        // Same cut at the first newline, tab or carriage return as decodebarCode, without the
        // empty check; the watcher calls it only for text with the prefix or longer than 60
        // characters.
        Context context = getApplicationContext();

        try {
            String text = barcodeValue.getText().toString();
            int idx;
            if (text.indexOf('\n')>-1) {
                idx = text.indexOf('\n');
                text = text.substring(0, idx);
            }
            if (text.indexOf('\t')>-1) {
                idx = text.indexOf('\t');
                text = text.substring(0, idx);
            }
            if (text.indexOf('\r')>-1) {
                idx = text.indexOf('\r');
                text = text.substring(0, idx);
            }

            Log.i("tetix", text);
            findResponseStatus(text);
        } catch (IllegalArgumentException illg) {
            Log.i("IllegalArg", illg.getMessage());
        }
    }

    public String getValue(Object o) {
         // null becomes the empty string; anything else becomes its toString() text.
         if (o == null) return "";
        return o.toString();
    }

    public int getInt(Object value) {
        // Empty, null or non-numeric input gives 0, so "12a" gives 0 and "12" gives 12.
        if (getValue(value).equals("")) return 0;
        int newint = 0;
        try {
            newint = Integer.parseInt(getValue(value));
        } catch (NumberFormatException ex) {
            return 0;
        };
        return newint;
    }

    public double getDouble(Object value) {
        // Same rule as getInt for doubles: empty, null or unparsable input gives 0.
        if (getValue(value).equals("")) return 0;
        double newint = 0;
        try {
            newint = Double.parseDouble(getValue(value));
        } catch (NumberFormatException ex) {
            return 0;
        };
        return newint;
    }

    public void progressDialogNull() {
        // Clearing pd after dismissal lets findResponseStatus accept the next scan.
        pd=null;
    }


    /**
     * Runs Covid.checkTypeOfQrCode off the main thread and returns a single-entry map from the
     * scanned text to its result, so processValue gets both the raw text, which it needs to decode
     * a ticket, and the classification.
     */
    private class MyAsyncTask extends AsyncTask<String, Void, Map<String, CovidPassResponse>> {

        @Override
        protected void onPreExecute() {
            Log.i("MainActivity:--", "MyAsyncTask - CovidPassResponse - onPreExecute");
            // Stored in the shared pd so that findResponseStatus drops further scans while this
            // classification runs.
            pd = main.createProgressDialog(MainActivity.this);
            pd.show();
        }

        @Override
        protected Map<String, CovidPassResponse> doInBackground(final String... strings) {
            Log.i("MainActivity:--", "MyAsyncTask - CovidPassResponse - doInBackground");
            Log.i("MainActivity:--", "Strings: " + strings[0]);
            CovidPassResponse cpr = Covid.checkTypeOfQrCode(strings[0]);
            Log.i("Jar Library Return: ", "Jar Library Return: " + cpr);

            // Builds a single-entry map through an anonymous HashMap subclass that captures the
            // input text and the result; a null result is stored as it is.
            Map<String, CovidPassResponse> map = new HashMap<String, CovidPassResponse>() {{
                put(strings[0], cpr);
            }};

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, CovidPassResponse> result) {
            Log.i("MainActivity:--", "MyAsyncTask - CovidPassResponse - onPostExecute");
            Log.i("MainActivity:--", "Result: " + result);
            // pd is dismissed and cleared before processValue runs, because processValue may start
            // callUTSWS, which puts its own dialog into pd.
            if (pd != null) {
                pd.dismiss();
                progressDialogNull();
            }
            Log.i("result", "result: " + result);
            processValue(result);
        }
    }
}
