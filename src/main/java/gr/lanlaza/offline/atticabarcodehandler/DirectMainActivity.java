/*
 * Runs a vessel-ticket check-in and check-out screen on Android. Text typed into barcodeValue,
 * usually by a scanner, is classified on a background task by Covid.checkTypeOfQrCode.
 * processValue then either shows a health-pass result or decodes a ticket from fixed character
 * positions and checks it against the itineraries held by the shared MainClass (main), according
 * to the ignore level. A ticket that passes becomes a UTSWsRequest for callUTSWS: with
 * tryOnLineValue set, the JSON is posted through main.callUTSWS and the reply read from
 * main.getHttpResponse() is shown; otherwise createBasket appends the ticket to per-route JSON
 * files in app storage. utsReq, WSmode, pd, ignoreAllONWrongMessage and isBasketUsageConfirmed
 * carry state between these steps.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import gr.lanlaza.greenPass.Covid;
import gr.lanlaza.greenPass.dto.CovidPassResponse;
import gr.lanlaza.greenPass.enums.CovidStatusEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectMainActivity extends AppCompatActivity  implements AdapterView.OnItemSelectedListener {

    /**
     * The text fields from here down to restartappStr, plus noNetworkFoundStr,
     * unexpectedErrorFoundStr, okStr, quickScanStr and scanInfoStr, are filled by translateFields
     * from keys of main.getAppStrings().
     */
    String errorMessStr;
    String successMessStr;
    String successStr;
    String failStr;
    String closeStr;
    String moreInfoStr;
    String time_limit_exceededStr;
    String restartappStr;
    boolean isOptionalDeparture;
    TextInputLayout barcodeValueInput;
    int counter = 1;
    Button clearBarCodeButton;
    String generatedText = "";
    LinearLayout rootView;
    Button manualViewButton;
    Button manualActionButton;
    Button keyboardbtn;
    Button checkINSUMonBoard;
    Button checkINSUMonPort;
    Button checkOutButton;
    /**
     * Set by the global layout listener in onCreate whenever the root view is more than 100 px
     * shorter than the window. showHideSoftKeyboard and every reply branch in callUTSWS read it to
     * decide whether to hide the soft keyboard.
     */
    boolean keyboardOpen = false;
    /**
     * Filled in onCreate with Settings.Secure.ANDROID_ID.
     */
    String deviceId = "";
    TextView ticketsBasket;
    TextView tripDetails;
    TextView portDetails;
    TextView statusText;
    Spinner categorySpinner;
    Spinner portSpinner;
    EditText barcodeValue;
    String quickScanStr;
    String scanInfoStr;
    ImageView backImage;
    ImageView checkinImage;
    /**
     * Category codes and their labels, kept index-aligned: onItemSelected maps a spinner position
     * to a code, and processValue maps a ticket's category letter to the label at the same index.
     * Both arrays are assigned only inside the reachability callback in onCreate, with ten entries
     * online and seven offline. processValue reads them, so a scan handled before that callback
     * has run ends in processValue's catch.
     */
    String[] items ;
    String[] itemLabels;
    LinearLayout manualEntryLayout;
    LinearLayout statusLayout;
    LinearLayout ticketInfo;
    LinearLayout plateNumberLayout;
    LinearLayout barcode_area;
    TextView ticketNoView;
    TextView ticketCategoryView;
    TextView ticketTripView;
    TextView ticketTripVesselView;
    TextView ticketTripDateTimeView;
    TextView ticketPassengerNameView;
    TextView ticketTypeDescription;
    TextView ticketTypeDescriptionLabel;
    ImageView ticketTypeColor;
    TextView ticketDOBView;
    TextView ticketPlateNumberView;

    TextView ticketNumberValue;
    TextView ticketserieNumberValue;

    ImageView covid19StatusImage;
    TextView covid19InfoText;
    LinearLayout covid19section;
    Activity activity;

    ResponseData resp = new ResponseData();
    /**
     * Progress dialog shared by the reachability check, MyAsyncTask and the request task in
     * callUTSWS. Each start overwrites the field, and each finish dismisses whatever dialog the
     * field refers to at that moment.
     */
    ProgressDialog pd;

    /**
     * Tone generator used by createSuccessSound and createCovidSound; onCreate replaces the first
     * one it builds, and onDestroy releases the one that remains.
     */
    ToneGenerator toneG;

    /**
     * Application-wide state taken from CHECKIN.getMain(). Itineraries, port and vessel maps,
     * preferences, credentials, the basket lists and the last HTTP reply are all read from it.
     */
    MainClass main;

    Gson gs = new Gson();

    /**
     * Set by the category spinner to the code in items at the chosen position.
     */
    String selectedPassCategory;
    int selectedPort;
    /**
     * Destination port code that doManualCheckIn sends. onCreate sets it to the code right after
     * the departure port, and the port spinner overwrites it on each selection.
     */
    String selectedPortCode;
    String noNetworkFoundStr;
    String unexpectedErrorFoundStr;
    String okStr;
    /**
     * Either "IN" or "OUT". callUTSWS sets it before every request, and doCheckOut sets it too.
     * The reply handler and setResponseInfo use it to choose between check-in and check-out
     * handling.
     */
    String WSmode;
    Vibrator vibrator;
    /**
     * Set by handleScanMode.
     */
    boolean fastScan = false;
    private String lastBarcode = "";

    Boolean basketUse;
    Boolean isManual;

    /**
     * Sent to main.callNodeWS after a successful reply, but only when it is non-null and
     * main.getModeRadio() is "1".
     */
    NodeTicketRequest nodeReq ;
    /**
     * The last request built by processValue or doManualCheckIn. doCheckOut reuses it, so it must
     * already hold at least one ticket when check-out is pressed.
     */
    UTSWsRequest utsReq;

    int dd = 1;

    /**
     * Set by the basket confirmation dialogs. When it is true, MyAsyncTask lets an offline
     * check-in through without checking the 10-route limit.
     */
    private boolean isBasketUsageConfirmed = false;

    /**
     * Mismatch text built by ignore levels 1 and 2 in processValue. It is reset to empty before
     * each online check-in validation. It is shown as the error when hits fall short, and
     * setResponseInfo appends it to the default check-in success text.
     */
    String ignoreAllONWrongMessage ="";

    /**
     * The stored "tryOnLineKey" preference, read once in onCreate. This value, not a live check,
     * decides whether callUTSWS sends to the service or writes to the basket. It also decides
     * whether MyAsyncTask passes true or false into processValue.
     */
    boolean tryOnLineValue;

    /**
     * The ports after the departure port on the selected trip, in trip order. The port spinner's
     * adapter is built from this same list, so a spinner position indexes it directly.
     */
    List<DirectPort> portsList=new ArrayList<>();


    /**
     * Wires the whole screen. It looks up views, starts an asynchronous reachability check, sets
     * up the ignore-level bar and the buttons, and attaches the scanner text watcher. The check's
     * callback, which fills the basket counter, trip texts, category arrays and port spinner, runs
     * later on the UI thread, after the rest of this method has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("DirectMainActivity:--", "onCreate");
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.direct_activity_main);
        // Keeps the soft keyboard closed at start, so focus on the barcode field does not pop it
        // up; the keypad button opens it on demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // main has to be set before anything else here, because the preferences name,
        // translateFields and every callback read it.
        main = ((CHECKIN) getApplication()).getMain();

        SharedPreferences prefs = getSharedPreferences(main.PREFS, MODE_PRIVATE);
        // The default is false, so when nothing has been stored the screen works in basket mode.
        tryOnLineValue = prefs.getBoolean("tryOnLineKey", false);
        Log.i("Retrieved Boolean Value", "Retrieved Boolean Value is:" + String.valueOf(tryOnLineValue));

        ticketsBasket = findViewById(R.id.ticketsBasket);
        tripDetails = findViewById(R.id.tripDetails);
        portDetails = findViewById(R.id.portDetails);
        statusText = findViewById(R.id.statusText);
        // Looked up before translateFields, which sets this layout's hint.
        barcodeValueInput = findViewById(R.id.barcodeValueInput);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        manualEntryLayout = findViewById(R.id.manualEntryLayout);
        statusLayout = findViewById(R.id.statusLayout);
        ticketInfo = findViewById(R.id.ticketInfo);

        plateNumberLayout = findViewById(R.id.plateNumberLayout);
        barcode_area = findViewById(R.id.barcode_area);
        backImage = findViewById(R.id.backImage);
        checkinImage = findViewById(R.id.checkinImage);

        // Runs before the ticket views are looked up, because it only needs main and
        // barcodeValueInput.
        translateFields();

        ticketNoView = findViewById(R.id.ticketNoView);
        ticketCategoryView = findViewById(R.id.ticketCategoryView);
        ticketTripView = findViewById(R.id.ticketTripView);
        ticketTripVesselView = findViewById(R.id.ticketTripVesselView);
        ticketTripDateTimeView = findViewById(R.id.ticketTripDateTimeView);
        ticketPassengerNameView = findViewById(R.id.ticketPassengerNameView);
        ticketTypeDescription = findViewById(R.id.ticketTypeDescriptionView);
        ticketTypeDescriptionLabel = findViewById(R.id.ticketTypeDescriptionLabel);
        ticketTypeColor = findViewById(R.id.ticketTypeColor);
        ticketDOBView = findViewById(R.id.ticketDOBView);
        ticketPlateNumberView = findViewById(R.id.ticketPlateNumberView);

        ticketNumberValue = findViewById(R.id.ticketNumberValue);
        ticketserieNumberValue = findViewById(R.id.ticketserieNumberValue);

        covid19StatusImage = findViewById(R.id.covid19StatusImage);
        covid19InfoText = findViewById(R.id.covid19InfoText);
        covid19section=findViewById(R.id.covid19section);

        toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        // Raises the music stream to its maximum with flags 0, so no volume UI is shown.
        AudioManager audioManager =   (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                maxVolume,
                0
        );

        // Basket counter, trip details and port spinner
        checkNetWorkEndPoint(new NetworkEndPointCheckListener() {
            // Called on the UI thread once the background check finishes. The argument is true
            // only when both main.isNetworkAvailable and main.isEndPointReachable returned true.
            @Override
            public void onCheckResult(boolean isNetworkEndPointReachable){

                // The basket counter is filled only in check-in mode ("0"); in check-out mode
                // ticketsBasket keeps its layout state.
                if (main.getCheckTypeRadio().equals("0")) {

                    try {

                        // Online, the basket file is named from the selected itinerary's getId and
                        // getRouteId. Otherwise the same id pair is derived from itineraries.json
                        // or from hashes, the same way createBasket and the basket click handler
                        // derive it, so all of them read and write the same file name.
                        if (isNetworkEndPointReachable && tryOnLineValue) {

                            Log.i("DirectMainActivity:--", " Network Available - Check-IN");

                            String ticketsJson = "local_storage_tickets_"  + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getId() + "_" + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getRouteId()+ ".json";
                            // After this call the count is taken from
                            // main.getDirectLocalStorageTickets(). INVISIBLE, rather than GONE,
                            // keeps the counter's space in the layout when the basket is empty.
                            main.getDirectModeLocalStorageTickets(ticketsJson);

                            if (main.getDirectLocalStorageTickets().size() > 0) {
                                Log.i("DirectMainActivity:--", " VISIBLE ");
                                ticketsBasket.setVisibility(View.VISIBLE);
                            } else {
                                Log.i("DirectMainActivity:--", " NOT VISIBLE ");
                                ticketsBasket.setVisibility(View.INVISIBLE);
                            }

                            ticketsBasket.setText(String.valueOf(main.getDirectLocalStorageTickets().size()));

                        } else {

                            Integer itineraryID = 0;
                            Integer routeID = 0;
                            try {

                                String departurePort = main.getDirectSelectedDeparturePort();
                                String dateTimeString = main.getDirectSelectedDepartureDate();
                                // The stored departure must be a date, a space, then a time.
                                // Without a space, parts[1] throws and the inner catch leaves the
                                // counter as it was.
                                String[] parts = dateTimeString.split(" ");
                                String departDate = parts[0];
                                String departTime = parts[1];

                                Log.i("DirectMainActivity:--", "PORT1: " + departurePort);
                                Log.i("DirectMainActivity:--", "DATE1: " + departDate);
                                Log.i("DirectMainActivity:--", "TIME1: " + departTime);



                                // Keys are RouteID strings and values are positions in the JSON
                                // array. When several itineraries match, the loop keeps whichever
                                // entry the HashMap yields last.
                                Map<String, Integer> result = findRouteIDAndPosition("itineraries.json", departDate, departTime, departurePort);

                                if (result != null && !result.isEmpty()) {
                                    for (Map.Entry<String, Integer> entry : result.entrySet()) {
                                        itineraryID = entry.getValue();
                                        routeID = Integer.valueOf(entry.getKey());
                                        Log.i("DirectMainActivity:--", "RouteID in itineraries.json: " + entry.getKey());
                                        Log.i("DirectMainActivity:--", "Position in itineraries.json: " + entry.getValue());
                                    }
                                } else {

                                    // Used when no itinerary matches or the file cannot be read.
                                    // The ids are String.hashCode of date+time+port and of the
                                    // port alone; either can be negative, so a name such as
                                    // local_storage_tickets_-5_7.json is possible.
                                    String input_itineraryID = departDate + departTime + departurePort ;
                                    int hashCode_itineraryID = input_itineraryID.hashCode();
                                    itineraryID = hashCode_itineraryID;

                                    String input_routeID = departurePort ;
                                    int hashCode_routeID = input_routeID.hashCode();
                                    routeID = hashCode_routeID;

                                }



                                String ticketsJson = "local_storage_tickets_" + itineraryID + "_" + routeID + ".json";
                                main.getDirectModeLocalStorageTickets(ticketsJson);

                                if (main.getDirectLocalStorageTickets().size() > 0) {
                                    Log.i("DirectMainActivity:--", " VISIBLE ");
                                    ticketsBasket.setVisibility(View.VISIBLE);
                                } else {
                                    Log.i("DirectMainActivity:--", " NOT VISIBLE ");
                                    ticketsBasket.setVisibility(View.INVISIBLE);
                                }

                                ticketsBasket.setText(String.valueOf(main.getDirectLocalStorageTickets().size()));

                            } catch (Exception exc) {

                                Log.i("DirectMainActivity:--", "OnCreate Inner Exception: " + exc.getMessage());
                            }

                        }



                    } catch (Exception e) {
                        Log.i("DirectMainActivity:--", "OnCreate 1st Exception:" + e.getMessage());
                        e.getMessage();
                    }

                }


                // The click handler captures this callback's reachability result, so the file it
                // picks follows the check made at start, not the network state at click time.
                ticketsBasket.setOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(View view) {

                        Log.i("DirectMainActivity:--", "Go to *Basket Tickets List");
                        if (isNetworkEndPointReachable && tryOnLineValue){

                            // Loads both the tickets and the logs for the route before opening
                            // TicketsStorageActivity with the id pair, the departure date-time and
                            // the departure port.
                            String ticketsJson = "local_storage_tickets_"  + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getId() + "_" + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getRouteId()+ ".json";
                            main.getDirectModeLocalStorageTickets(ticketsJson);

                            String logsJson = "local_storage_logs_"  + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getId() + "_" + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getRouteId()+ ".json";
                            main.getDirectModeLocalStorageLogs(logsJson);


                            // The online path passes the itinerary's own id and route id and its
                            // date and time joined by a space, the same shape the offline path
                            // takes from main.
                            Integer itineraryID = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getId();
                            Integer routeID = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getRouteId();
                            String departureDateTime = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDepartDate() + " " + main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDepartTime();
                            String departurePort = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDeparturePort();

                            goTicketsLocalStorageActivity(itineraryID, routeID, departureDateTime, departurePort);




                        } else {


                            Integer itineraryID = 0;
                            Integer routeID = 0;
                            try {

                                // Same derivation as the start-up counter above. The stored
                                // departure string is passed on unchanged as DepartDateTime.
                                String departurePort = main.getDirectSelectedDeparturePort();
                                String departureDateTime = main.getDirectSelectedDepartureDate();
                                String[] parts = departureDateTime.split(" ");
                                String departDate = parts[0];
                                String departTime = parts[1];

                                Log.i("DirectMainActivity:--", "PORT2: " + departurePort);
                                Log.i("DirectMainActivity:--", "DATE2: " + departDate);
                                Log.i("DirectMainActivity:--", "TIME2: " + departTime);


                                Map<String, Integer> result = findRouteIDAndPosition("itineraries.json", departDate, departTime, departurePort);

                                if (result != null && !result.isEmpty()) {
                                    for (Map.Entry<String, Integer> entry : result.entrySet()) {
                                        itineraryID = entry.getValue();
                                        routeID = Integer.valueOf(entry.getKey());
                                        Log.i("DirectMainActivity:--", "RouteID in itineraries.json: " + entry.getKey());
                                        Log.i("DirectMainActivity:--", "Position in itineraries.json: " + entry.getValue());
                                    }
                                } else {

                                    String input_itineraryID = departDate + departTime + departurePort;
                                    int hashCode_itineraryID = input_itineraryID.hashCode();
                                    itineraryID = hashCode_itineraryID;

                                    String input_routeID = departurePort;
                                    int hashCode_routeID = input_routeID.hashCode();
                                    routeID = hashCode_routeID;

                                }

                                // The file names built here must equal those createBasket writes,
                                // or the list screen opens an empty basket.
                                Log.i("DirectMainActivity:--:", "local_storage_tickets_" + itineraryID + "_" + routeID + ".json");
                                String ticketsJson = "local_storage_tickets_" + itineraryID + "_" + routeID + ".json";
                                main.getDirectModeLocalStorageTickets(ticketsJson);

                                String logsJson = "local_storage_logs_" + itineraryID + "_" + routeID + ".json";
                                main.getDirectModeLocalStorageLogs(logsJson);

                                goTicketsLocalStorageActivity(itineraryID, routeID, departureDateTime, departurePort);


                            } catch (Exception exc) {
                                Log.i("DirectMainActivity:--", "Error !!: " + exc.getMessage());
                            }

                        }
                    }
                });

                // Trip ports and departure position, also used by the port spinner below
                String portsString = "";
                // A character offset into portsString, not a port index. It stays 0 unless the
                // online check-in branch below finds the departure port.
                int depPortPosition = 0;

                // Begin Initializing Objects
                try {

                    // Online, the trip line, the check-in or check-out port line and both spinners
                    // are set up from the selected itinerary. Each description is found by turning
                    // a port code into an id with getDirectPortsMap and then looking that id up in
                    // main.directPorts.
                    if (isNetworkEndPointReachable && tryOnLineValue) {
                        Log.i("DirectMainActivity:--", "NETWORK AVAILABLE");

                        // A code missing from getDirectPortsMap makes the lookup throw, and the
                        // outer catch then skips the rest of this setup, spinners included.
                        tripDetails.setText("Trip: " + main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getFirstPort())).getDescription() + "-" + main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getLastPort())).getDescription());
                        if (main.getCheckTypeRadio().equals("0")) {

                            String sDate = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDepartDate();
                            String sTime = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDepartTime();

                            String fPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getFirstPort())).getDescription();
                            String lPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getLastPort())).getDescription();
                            String dPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDeparturePort())).getDescription();

                            String portText = "Check-IN Port: ";
                            // Check-in shows the itinerary's departure date, time and port
                            // description; the else branch shows the arrival values instead.
                            portDetails.setText(portText + sDate + " " + sTime + " " + dPort );
                        } else {

                            String aDate = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getArrivalDate();
                            String aTime = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getArrivalTime();

                            String fPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getFirstPort())).getDescription();
                            String lPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getLastPort())).getDescription();
                            String aPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getArrivalPort())).getDescription();

                            String portText = "Check-OUT Port: ";
                            portDetails.setText(portText + aDate + " " + aTime + " " + aPort ) ;
                        }

                        String lPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getLastPort())).getDescription();

                        categorySpinner = (Spinner) findViewById(R.id.categoryValue);
                        categorySpinner.setOnItemSelectedListener(DirectMainActivity.this);
                        // Ten categories online. The offline branch below keeps only the first
                        // seven, so a ticket whose category is one of the last three shows an
                        // empty category label offline.
                        items = new String[]{"E","B","O","F","L","M","D","X","P","S"};
                        itemLabels = new String[]{"Passenger","Passenger Business","Vehicles","Trucks","Busses","Motorcycles","Parcels","eXtras","Pets","Prepaid Services"};
                        // The adapter shows itemLabels, so spinner positions line up with items
                        // for onItemSelected.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DirectMainActivity.this,R.layout.spinner_item_top,itemLabels);
                        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

                        categorySpinner.setAdapter(adapter);

                        portSpinner = (Spinner) findViewById(R.id.destinatioValue);
                        portSpinner.setOnItemSelectedListener(DirectMainActivity.this);

                        // A string of two-character port codes placed back to back, in trip order.
                        portsString = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getTripsPorts();
                        Log.i("DirectMainActivity:--", "PortsString:"+portsString);

                        if (main.getCheckTypeRadio().equals("0")) {

                            String depPort = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getDeparturePort();

                            // indexOf returns the first place the two-character code occurs
                            // anywhere in the string.
                            depPortPosition = portsString.indexOf(depPort);

                            Log.i("DirectMainActivity:--", "DeparturePort:"+depPort);
                        } else {
                            String arrPort = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getArrivalPort();
                            int arrPortPosition = portsString.indexOf(arrPort);

                            Log.i("DirectMainActivity:--", "ArrivalPort:"+arrPort);

                        }

                    }
                    else {

                        // Offline, the trip line shows a red off-line marker. The port line is
                        // built from the stored SelectedDeparturePort and SelectedDepartureDate
                        // preferences, with the description looked up in ports.json in internal
                        // storage. No spinner gets an adapter here.
                        Log.i("DirectMainActivity:--", "NETWORK IS NOT AVAILABLE");
                        items = new String[]{"E", "B", "O", "F", "L", "M", "D"};
                        itemLabels = new String[]{"Passenger", "Passenger Business", "Vehicles", "Trucks", "Busses", "Motorcycles", "Parcels"};

                        SharedPreferences prefs = getSharedPreferences(main.PREFS, MODE_PRIVATE);

                        String selectedDeparturePort = prefs.getString("SelectedDeparturePort", "DefaultValueIfNotPresent");
                        String selectedDepartureDate = prefs.getString("SelectedDepartureDate", "DefaultValueIfNotPresent");

                        Log.i("DirectMainActivity:--", "Selected Departure Port: " + selectedDeparturePort);
                        Log.i("DirectMainActivity:--", "Selected Departure Date: " + selectedDepartureDate);

                        String selectedDeparturePortDescription = main.getPortDescrFromInternalStorage(DirectMainActivity.this, "ports.json", selectedDeparturePort);

                        String tripText = "Trip: ";
                        String descriptionText = "Connection OFF-LINE";
                        String s = tripText+descriptionText;
                        // Only the text after "Trip: " turns red, because the span starts at
                        // tripText.length() and runs to the end.
                        SpannableString spannableString = new SpannableString(s);
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                                tripText.length(), spannableString.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tripDetails.setText(spannableString);

                        String portText = "Check-IN Port: ";

                        portDetails.setText(portText + selectedDepartureDate + " " + selectedDeparturePortDescription);
                    }
                } catch (Exception e) {
                    Log.i("DirectMainActivity:--", "Exception:" + e.getMessage());
                    e.getMessage();
                }

                // This test uses live reachability but not tryOnLineValue. When the online branch
                // above did not run, portsString is empty and the substring below throws into the
                // catch, so the port spinner gets no adapter.
                if (isNetworkEndPointReachable && main.getCheckTypeRadio().equals("0")) {

                    // Get List of all Ports for Spinner
                    try {

                        // Take portsString "AABBCC" with the departure "BB" at offset 2. There are
                        // 6 / 2 = 3 codes, but only CC starts at or after 2 + 2, so the list holds
                        // just CC, and selectedPortCode is set to substring(4, 6), which is "CC".
                        int numOfPortsString = portsString.length() / 2;

                        Log.i("DirectMainActivity:--", "Number of Ports are:" + numOfPortsString);

                        int startChar = 0;
                        int endChar = startChar + 2;

                        for (int i = 0; i < numOfPortsString; i++) {

                            // Every code in the string must be a key of getDirectPortsMap. A
                            // missing key makes the unboxing to int throw, and the catch abandons
                            // the whole spinner setup.
                            int currentPortId = main.getDirectPortsMap().get(portsString.substring(startChar, endChar));

                            if (startChar >= depPortPosition + 2) {
                                portsList.add(new DirectPort(main.getDirectSelectedRouteID(), portsString.substring(startChar, endChar), main.getDirectPortById(currentPortId).getDescription()));
                            }


                            startChar = startChar + 2;
                            endChar = endChar + 2;

                        }

                        selectedPortCode = portsString.substring(depPortPosition + 2, depPortPosition + 4);

                        List<String> strings = new ArrayList<>();

                        // Descriptions are copied in portsList order, which keeps adapter
                        // positions and list indexes the same.
                        for (int i = 0; i < portsList.size(); i++) {
                            strings.add(portsList.get(i).getDescription());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DirectMainActivity.this, R.layout.spinner_item_top, strings);
                        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

                        portSpinner.setAdapter(adapter);
                    } catch (Exception e) {
                        Log.i("DirectMainActivity:--", "Exception:" + e.getMessage());
                        e.getMessage();
                    }
                }

            }
        }, true);

        SeekBar ignoreLevel = (SeekBar) findViewById(R.id.ignoreLevel) ;
        final TextView ignoreLevelDescr = (TextView) findViewById(R.id.ignoreLevelDescr) ;
        // One editor serves both this start-up code and the seek bar listener; each change is
        // committed right away.
        final SharedPreferences.Editor ed = main.getmPrefs().edit();

        // Writes the in-memory switch back to preferences unchanged. onResume, which always
        // follows onCreate, then sets it to false.
        if (main.getDirectIgnoreRadio()) {
            Log.i("DirectMainActivity", "Check Switch is: TRUE");
            ed.putString("DirectIgnoreSwitch", "true");
            ed.commit();
            main.setDirectIgnoreRadio(true);
        }
        else {
            Log.i("DirectMainActivity", "Check Switch is: FALSE");
            ed.putString("DirectIgnoreSwitch", "false");
            ed.commit();
            main.setDirectIgnoreRadio(false);
        }

        // With health-pass checks on, the section is INVISIBLE, so it keeps its space until
        // processValue shows a result. With them off, it is GONE.
        if (main.getDirectCovidProcedures()) {
            Log.i("DirectMainActivity:", "Show Covid Area");
            covid19section.setVisibility(View.INVISIBLE);
        } else {
            Log.i("DirectMainActivity:", "Hide Covid Area");
            covid19section.setVisibility(View.GONE);
        }
        // Every start resets the ignore level to 0 (Normal) and saves it, so the level never
        // survives a restart of this screen, and the chain below takes its Normal branch here.
        main.setDirectIgnoreLevel(0);

        Log.i("DirectMainActivity", "Check-in Level is: " + main.getDirectIgnoreLevel());
        ed.putInt("DirectIgnoreLevel", main.getDirectIgnoreLevel() );
        ed.commit();
        ignoreLevel.setProgress(main.getDirectIgnoreLevel());
        if (main.getDirectIgnoreLevel()==0) {
            ignoreLevelDescr.setText("Normal");
            ignoreLevelDescr.setTextColor(Color.WHITE);
            ignoreLevel.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress_white));
        } else if (main.getDirectIgnoreLevel()==1) {
            ignoreLevelDescr.setText("Ignore Time");
            ignoreLevelDescr.setTextColor(Color.YELLOW);
            ignoreLevel.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress_yellow));
        } else {
            ignoreLevelDescr.setText("UTS CHECK");
            ignoreLevelDescr.setTextColor(Color.RED);
            ignoreLevel.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress_red));

        }

        // Level 0 is Normal, 1 is Ignore Time and any higher value is UTS CHECK. processValue
        // reads the saved level through main.getDirectIgnoreLevel().
        ignoreLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last reported progress, so onStopTrackingTouch acts on the value where the
            // thumb was released.
            int pval=0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pval=progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                if (pval==0) {
                    ignoreLevelDescr.setText("Normal");
                    ignoreLevelDescr.setTextColor(Color.WHITE);
                    // A newly loaded drawable has no bounds, so the old bounds are copied onto it.
                    // Setting progress to 0 and back makes the bar apply its level to the new
                    // drawable.
                    int savep = seekBar.getProgress();
                    seekBar.setProgress(0);
                    Rect bounds = seekBar.getProgressDrawable().getBounds();
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress_white));
                    seekBar.getProgressDrawable().setBounds(bounds);
                    seekBar.setProgress(savep);
                } else if (pval==1) {
                    ignoreLevelDescr.setText("Ignore Time");
                    ignoreLevelDescr.setTextColor(Color.YELLOW);
                    int savep = seekBar.getProgress();
                    seekBar.setProgress(0);
                    Rect bounds = seekBar.getProgressDrawable().getBounds();
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress_yellow));
                    seekBar.getProgressDrawable().setBounds(bounds);
                    seekBar.setProgress(savep);
                } else {
                    ignoreLevelDescr.setText("UTS CHECK");
                    ignoreLevelDescr.setTextColor(Color.RED);
                    int savep = seekBar.getProgress();
                    seekBar.setProgress(0);
                    Rect bounds = seekBar.getProgressDrawable().getBounds();
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress_red));
                    seekBar.getProgressDrawable().setBounds(bounds);
                    seekBar.setProgress(savep);
                }
                // Stored in main and committed on every release, so the next scan uses the new
                // level.
                main.setDirectIgnoreLevel(pval);
                ed.putInt("DirectIgnoreLevel", pval );
                ed.commit();
            }
        });

        // keypad button action
        keyboardbtn = (Button) findViewById(R.id.keyboardbtn);
        keyboardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the soft keyboard according to keyboardOpen.
                showHideSoftKeyboard();

            }
        });

        //  ---  MANUAL ENTRY BUTTON ACTION ---
        manualViewButton = (Button) findViewById(R.id.manualViewButton);
        manualViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Manual entry needs tryOnLineValue and also a fresh reachability check, which
                // shows the progress dialog while it runs.
                if (tryOnLineValue) {

                    checkNetWorkEndPoint(new NetworkEndPointCheckListener() {
                        @Override
                        public void onCheckResult(boolean isNetworkEndPointReachable){

                            if (isNetworkEndPointReachable) {


                                // Swaps the scanner field for the manual layout and back. The
                                // field is cleared when it is hidden, and it gets focus again when
                                // it is shown.
                                if (manualEntryLayout.getVisibility() == View.GONE) {
                                    manualEntryLayout.setVisibility(View.VISIBLE);
                                    barcodeValue.setText("");
                                    barcodeValue.setVisibility(View.GONE);
                                } else {
                                    manualEntryLayout.setVisibility(View.GONE);
                                    barcodeValue.setVisibility(View.VISIBLE);
                                    barcodeValue.requestFocus();

                                }

                            } else {
                                showErrorDialog("There is no NETWORK / Manual is not available");
                            }

                        }
                    }, true);

                } else {
                    // Shown when tryOnLineValue is off, with no reachability check.
                    showErrorDialog("Δεν υπάρχει επικοινωνία με το EndPoint");
                }

            }
        });

        //  ---  MANUAL ACTION BUTTON ACTION ---
        manualActionButton = (Button) findViewById(R.id.manualActionButton);
        manualActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends whatever series and number are typed in the manual layout.
                doManualCheckIn();

            }
        });

        //  ---  CLEAR BAR CODE BUTTON ACTION ---
        clearBarCodeButton = findViewById(R.id.clearBarCodeButton);
        clearBarCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the field also cancels any pending length-based decode, because
                // afterTextChanged removes the queued runnable.
                barcodeValue.setText("");

            }
        });

        //  ---  CHECKIN SUMMARY BUTTONS ACTION ---
        checkINSUMonBoard = (Button) findViewById(R.id.checkINSUMonBoard);
        checkINSUMonBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Summaries are offered only when tryOnLineValue is on, the endpoint is reachable
                // and the mode is check-in. The on-board summary asks for confirmation first; the
                // on-port summary does not.
                if (tryOnLineValue) {
                    checkNetWorkEndPoint(new NetworkEndPointCheckListener() {
                        @Override
                        public void onCheckResult(boolean isNetworkEndPointReachable){
                            if (isNetworkEndPointReachable) {
                                if (main.getCheckTypeRadio().equals("0")) {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which){
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    goCheckINSummary("OnBoard");
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:

                                                    break;
                                            }
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                    builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("No", dialogClickListener).show();
                                } else {
                                    showErrorDialog("Summary Procedure is only available in CHECK-IN MODE");
                                }
                            } else {
                                showErrorDialog("There is no NETWORK / Procedure can't be Executed");
                            }

                        }
                    }, true);

                } else {
                    showErrorDialog("Δεν υπάρχει επικοινωνία με το EndPoint");
                }

            }
        });

        checkINSUMonPort = (Button) findViewById(R.id.checkINSUMonPort);
        checkINSUMonPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tryOnLineValue) {
                    checkNetWorkEndPoint(new NetworkEndPointCheckListener() {
                        @Override
                        public void onCheckResult(boolean isNetworkEndPointReachable){

                            if (isNetworkEndPointReachable) {

                                if (main.getCheckTypeRadio().equals("0")) {

                                    goCheckINSummary("OnPort");

                                } else {
                                    showErrorDialog("Summary Procedure is only available in CHECK-IN MODE");
                                }
                            } else {
                                showErrorDialog("There is no NETWORK / Procedure cant be Executed");
                            }
                        }
                    }, true);
                } else {
                    showErrorDialog("Δεν υπάρχει επικοινωνία με το EndPoint");
                }

            }
        });

        //  ---  CHECK OUT BUTTON ACTION ---
        checkOutButton = (Button) findViewById(R.id.checkOutButton);
        // Checks out the ticket that was just checked in. It needs a fresh reachable result and a
        // confirmation, and then doCheckOut reuses utsReq. Only setResponseInfo makes this button
        // visible, after a successful IN reply.
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tryOnLineValue) {
                    checkNetWorkEndPoint(new NetworkEndPointCheckListener() {
                        @Override
                        public void onCheckResult(boolean isNetworkEndPointReachable){

                            if (!isNetworkEndPointReachable) {
                                showErrorDialog("There is no NETWORK / Procedure can't be Executed");
                                return;
                            }
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:

                                            doCheckOut();

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:

                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();

                        }
                    }, true);

                } else {
                    showErrorDialog("Δεν υπάρχει επικοινωνία με το EndPoint");
                }

            }
        });


        rootView = (LinearLayout) findViewById(R.id.rootView);
        barcodeValue = (EditText) findViewById(R.id.barcodeValue);
        // Filled for the device, though nothing on this screen sends it.
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {

            // This alarm-stream generator replaces the one created above, which is released, and is
            // the one the sound methods use. If it cannot be created, the music-stream generator
            // stays.
            ToneGenerator musicTone = toneG;
            toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            musicTone.release();

        } catch (Exception e) {

            Log.i("DirectMainActivity:--", "ToneMessage"+e.getMessage());

        }

        // Kept so that code inside callbacks can reach the activity's window to hide the keyboard.
        activity = this;
        keyboardOpen = false;

        // Two triggers start a decode. afterTextChanged fires when the text has stayed exactly 22
        // or 25 characters long for 300 ms, so a scanner typing a 25-character code is not decoded
        // at its 22nd character; any change, a suffix too, cancels the wait. onTextChanged fires
        // when the text ends with a newline, tab or carriage return, as a scanner suffix adds. A
        // code without a suffix is therefore decoded only at those two lengths. Both triggers pass
        // tryOnLineValue rather than a fresh reachability result.
        barcodeValue.addTextChangedListener(new TextWatcher() {
            boolean isNetworkEndPoint = false;
            // A single shared Runnable, so that removeCallbacks in afterTextChanged can cancel the
            // decode already queued.
            final Runnable decodeAtLength = new Runnable() {
                public void run() {
                    decodebarCode(tryOnLineValue);
                }
            };
            public void afterTextChanged(Editable s) {

                if (main.getDirectCovidProcedures()) {

                    if (barcodeValue.getText().toString().startsWith("https://dilosi.services.gov.gr/show")) {
                        showBarcodeValue();
                    } else if (barcodeValue.getText().length() > 60) {
                        showBarcodeValue();
                    }
                }

                barcodeValue.removeCallbacks(decodeAtLength);
                if (getValue(barcodeValue.getText()).length() == 22 || getValue(barcodeValue.getText()).length() == 25) {
                    barcodeValue.postDelayed(decodeAtLength, 300);
                }



            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.i("DirectMainActivity:--", "onTextChanged called start: " + start + "  before: " + before + " count: " + count);
                if  (
                    getValue(barcodeValue.getText()).endsWith("\n") ||
                    getValue(barcodeValue.getText()).endsWith("\t") ||
                    getValue(barcodeValue.getText()).endsWith("\r")
                ) {
                    if (tryOnLineValue) {

                        decodebarCode(true);

                    } else {

                        decodebarCode(false);
                    }

                }
            }
            // Runs a fresh reachability check, records the result in isNetworkEndPoint and decodes
            // with that result.
            private void checkNetWorkEndPointAndDecode(Boolean showAlertViewMessage){
                checkNetWorkEndPoint(new NetworkEndPointCheckListener() {
                    @Override
                    public void onCheckResult(boolean isNetworkEndPointReachable){
                        isNetworkEndPoint = isNetworkEndPointReachable;
                        decodebarCode(isNetworkEndPoint);
                    }
                }, showAlertViewMessage);
            }
        });

        // code for enable/disable virtual keyboard
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The window's root view height minus this layout's height. More than 100 px is
                // taken to mean the soft keyboard is open.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
                    keyboardOpen = true;
                } else {
                    keyboardOpen = false;
                }
            }
        });


        LinearLayout layout = (LinearLayout) findViewById(R.id.rootView);
        // A touch on the background hides the keyboard. Returning false leaves the touch
        // unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                hideKeyboard(view);
                return false;
            }
        });


        // Focus goes to the barcode field so that scanner input lands there.
        barcodeValue.requestFocus();

    }

    /**
     * Receives the combined reachability result on the UI thread.
     */
    public interface  NetworkEndPointCheckListener {
        void onCheckResult(boolean isNetworkEndPointReachable);
    }
    /**
     * Overload with the arguments swapped; it delegates to the method below.
     */
    public void checkNetWorkEndPoint(NetworkEndPointCheckListener listener, boolean showAlertViewMessage) {
        checkNetWorkEndPoint(showAlertViewMessage, listener);
    }

    /**
     * Checks the network and the endpoint on a background AsyncTask. When showAlertViewMessage is
     * true, a non-cancelable progress dialog blocks the screen until onPostExecute. The listener
     * receives network-available AND endpoint-reachable.
     */
    public void checkNetWorkEndPoint(final Boolean showAlertViewMessage, final NetworkEndPointCheckListener listener) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            boolean isNetWorkAvailable = false;
            boolean isEndPointReachable = false;

            @Override
            protected void onPreExecute() {
                if (showAlertViewMessage) {
                    Log.i("DirectMainActivity:--", "onPreExecute is Executed 1st checkNetWorkEndPoint");
                    pd = new ProgressDialog(DirectMainActivity.this);
                    pd.setCancelable(false);
                    pd.setMessage("Checking EndPoint\nReachability");
                    pd.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                Log.i("DirectMainActivity:--", "doInBackground is Executed 2nd checkNetWorkEndPoint");
                // Both probes run on the background thread, one after the other; the endpoint
                // probe runs even when no network is available.
                isNetWorkAvailable = main.isNetworkAvailable(DirectMainActivity.this);
                isEndPointReachable = main.isEndPointReachable();
                return isNetWorkAvailable && isEndPointReachable ;

            }

            @Override
            protected void onPostExecute(Boolean result) {

                Log.i("DirectMainActivity:--", "onPostExecute is Executed 3rd checkNetWorkEndPoint");

                // Dismisses only when this call showed a dialog, and only the dialog pd refers to
                // at that moment, which a later task may already have replaced.
                if (showAlertViewMessage) {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            Log.i("DirectMainActivity:--", "DISMISS PROGRESS");
                            pd.dismiss();
                        }
                    }
                }

                // The listener runs after the dialog is gone, so it can open dialogs of its own.
                listener.onCheckResult(result);

            }

        };

        task.execute();
    }

    /**
     * Opens TicketsStorageActivity with the extras ItineraryID and RouteID (both Integer),
     * DepartDateTime and FromPort.
     */
    public void goTicketsLocalStorageActivity(Integer itineraryID, Integer routeID, String routeDepartDateTime, String routeFromPort) {

        Log.i("DirectMainActivity", "11");
        Intent myIntent = new Intent(this, TicketsStorageActivity.class);
        myIntent.putExtra("ItineraryID", itineraryID);
        myIntent.putExtra("RouteID", routeID);
        myIntent.putExtra("DepartDateTime", routeDepartDateTime);
        myIntent.putExtra("FromPort", routeFromPort);
        startActivity(myIntent);
    }

    /**
     * Opens DirectSummaryActivity with BoardOrPort set to "OnBoard" or "OnPort".
     */
    public void goCheckINSummary (String boardOrPort) {

        Intent myIntent = new Intent(this, DirectSummaryActivity.class);
        myIntent.putExtra("BoardOrPort", boardOrPort);
        startActivity(myIntent);
    }

    /**
     * Shared by both spinners; the view id tells which one fired. Android normally calls this once
     * with position 0 after an adapter is set, so the defaults are assigned without any user
     * input.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Log.i("DirectMainActivity:--", ""+position);
        Spinner spinner = (Spinner) parent;

        if(spinner.getId() == R.id.categoryValue){
            // Get select item
            String sport = parent.getItemAtPosition(position).toString();
            // The position indexes items directly, because the adapter was built from itemLabels
            // in the same order.
            selectedPassCategory = items[position];
        } else if(spinner.getId() == R.id.destinatioValue) {
            Log.i("DirectMainActivity:--", ""+position);
            // Overrides the default that onCreate derived from the departure position.
            selectedPortCode = portsList.get(position).getPortCode();
        }


    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.i("DirectMainActivity", "onNothingSelected");
    }

    /**
     * Reformats a yyyy-MM-dd date as dd/MM/yyyy and appends a space and the time. If the date
     * cannot be parsed, the result is an empty string, time included.
     */
    public String convertFormatDate(String date, String time) {

        Log.i("DirectMainActivity", "convertFormatDate");
        String formatedDep = "";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date departureDate = ft2.parse(date);
            formatedDep = ft.format(departureDate)+" "+time;
        } catch (ParseException e) {
        }

        return formatedDep;

    }


    // BARCODE Scanning Function
    public void decodebarCode(Boolean isNetworkEndPointReachable ) {

        // Cuts the field's text at the first newline, then at the first tab, then at the first
        // carriage return, so the earliest of the three ends the code: "AB\tC\n" becomes "AB". An
        // empty field returns at once, and the rest runs through MyAsyncTask.
        try {
            String text = barcodeValue.getText().toString();
            if (text.equals("")) {
                return;
            }

            if (text.indexOf('\n') > -1) {
                int idx = text.indexOf('\n');
                text = text.substring(0, idx);
            }

            if (text.indexOf('\t') > -1) {
                int idx = text.indexOf('\t');
                text = text.substring(0, idx);
            }

            if (text.indexOf('\r') > -1) {
                int idx = text.indexOf('\r');
                text = text.substring(0, idx);
            }

            // The reachability flag is handed to MyAsyncTask, but its onPostExecute chooses the
            // online or offline path from tryOnLineValue.
            findResponseStatus(text, isNetworkEndPointReachable);

        } catch (IllegalArgumentException illg) {

            Log.i("DirectMainActivity:--", "decodebarCode -- IllegalArg: " + illg.getMessage());

        }
    }

    /**
     * Starts classification off the UI thread. The text and the flag go in as Object varargs and
     * are cast back in doInBackground.
     */
    private void findResponseStatus(String text, Boolean isNetworkEndPointReachable) {

        new MyAsyncTask().execute(text, isNetworkEndPointReachable);
    }

    /**
     * Handles one classified scan on the UI thread. A non-ticket result goes to the health-pass
     * section. A ticket is decoded and validated against the itineraries by ignore level; if hits
     * reach 4 it is sent through callUTSWS, otherwise the failure text is shown. The map holds one
     * entry, and the entry with a non-null value supplies the text and result.
     */
    public void processValue(Map<String, CovidPassResponse> map, Boolean isNetworkEndPointReachable) {

        Log.i("DirectMainActivity:--", "BarCode Scan");

        String text = "";
        CovidPassResponse cpr = null;
        // If the classifier returned null, cpr stays null, and the first dereference below throws
        // into the final catch, which shows the exception message in an error dialog.
        for (Map.Entry<String, CovidPassResponse> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                text = entry.getKey();
                cpr = entry.getValue();
            }
        }

        try {

            if (!cpr.getCovidStatus().equals(CovidStatusEnum.TICKET)) {

                if (main.getDirectCovidProcedures()) {

                    Log.i("DirectMainActivity:--", "processValue COVID19!!!");

                    // Makes the section visible even when it was GONE because health-pass checks
                    // are off.
                    covid19section.setVisibility(View.VISIBLE);

                    // Hides a previous ticket result, so only the health-pass result is on screen.
                    if (statusLayout.getVisibility() == View.VISIBLE) {
                        ticketInfo.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        checkOutButton.setVisibility(View.GONE);

                    }

                    // GREEN and YELLOW play the success tone and RED the short failure pip. YELLOW
                    // and RED also show the end of validity.
                    switch (cpr.getCovidStatus()) {
                        case GREEN:
                            covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19validgreen));
                            covid19InfoText.setBackgroundColor(this.getResources().getColor(R.color.covidgreencolor));
                            covid19InfoText.setText(cpr.getFullName() + "\nValidFrom: " + cpr.getValidFromToString());
                            createCovidSound(true);
                            break;
                        case YELLOW:
                            covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19validyellow));
                            covid19InfoText.setBackgroundColor(this.getResources().getColor(R.color.covidyellowcolor));
                            covid19InfoText.setText(cpr.getFullName() + "\nValidFrom: " + cpr.getValidFromToString() + "\nValidTo: " + cpr.getValidToString());
                            createCovidSound(true);
                            break;
                        case RED:
                            covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19invalid));
                            covid19InfoText.setBackgroundColor(this.getResources().getColor(R.color.covidredcolor));
                            covid19InfoText.setText(cpr.getFullName() + "\nValidFrom: " + cpr.getValidFromToString() + "\nValidTo: " + cpr.getValidToString());
                            createCovidSound(false);
                            break;
                        default:
                            covid19StatusImage.setImageDrawable(null);
                            covid19InfoText.setBackgroundColor(this.getResources().getColor(R.color.white));
                            covid19InfoText.setText("Nothing Found");
                            break;
                    }
                } else {

                    // With health-pass checks off, any non-ticket code only reports that it is not
                    // a ticket.
                    covid19section.setVisibility(View.VISIBLE);
                    covid19StatusImage.setImageDrawable(getResources().getDrawable(R.drawable.covid19checksettings));
                    covid19InfoText.setBackgroundColor(this.getResources().getColor(R.color.white));
                    covid19InfoText.setText("BarCode Value is not Ticket");

                }

            } else {

                if (main.getDirectCovidProcedures()) {

                    covid19section.setVisibility(View.INVISIBLE);
                }  else {

                    covid19section.setVisibility(View.GONE);

                }

                // The field is locked while a ticket is handled so scanner input cannot start a
                // second decode. Every early return below clears and unlocks it and gives it focus
                // again.
                barcodeValue.setEnabled(false);
                // From here on, every path that leaves the ticket branch, normal or early,
                // re-enables the field.
                isOptionalDeparture = false;

                // Check If DepartureList Size is 0
                if (isNetworkEndPointReachable && tryOnLineValue && main.getDirectItineraries().size() == 0) {
                    createSuccessSound(false);
                    showErrorDialog("No Departures Found");
                    barcodeValue.setText("");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }

                // Level 0's mismatch text starts from this prefix and gets " Port", ", Vessel" and
                // so on appended while the first itinerary is checked.
                String returnWrongMessage = "Wrong";

                // The non-25 layout reads fixed positions up to index 13 and takes the ticket
                // number from there, so shorter text is refused before any substring is taken.
                if (text.length() < 15) {
                    showErrorDialog("Wrong Input");
                    barcodeValue.setText("");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }

                Log.i("DirectMainActivity:--", "DMA processValue Ticket length is: " + text.length());
                Log.i("DirectMainActivity:--", "DMA processValue Ticket TEXT is: " + text);

                int itineraryIndex = 0;
                int i = 0;

                String vessel = "";
                String category = "";
                String barCode_day = "";
                String barCode_month = "";
                String barCode_year = "";
                String barCode_hour = "";
                String barCode_mins = "";
                String fromPort = "";
                String toPort = "";
                String seira = "";
                String FixedValue ="";
                int directVesselId = 0;
                Boolean vesselFound = false;

                // 25-character layout: series at 2, ticket number at 3–10, vessel at 11–12, day at
                // 13, month at 14, year at 15, hour at 16, minutes at 17–18, departure port at
                // 19–20, destination port at 21–22 and category at 23.
                if (text.length() == 25) {

                    FixedValue = text.substring(0, 2);
                    seira = text.substring(2, 3);
                    vessel = text.substring(11, 13);
                    category = text.substring(23, 24);
                    fromPort = text.substring(19, 21);
                    toPort = text.substring(21, 23);
                    barCode_hour = text.substring(16, 17);
                    barCode_mins = text.substring(17, 19);
                    barCode_day = text.substring(13, 14);
                    barCode_month = text.substring(14, 15);
                    barCode_year = text.substring(15, 16);
                    FixedValue = text.substring(24, 25);

                    // Trimming turns a space-padded vessel such as "F " into one character, so the
                    // vessel lookup below takes its one-character branch.
                    vessel = vessel.trim();

                } else {

                    // Any other length of at least 15: vessel at 0, category at 1, day at 2, month
                    // at 3, year at 4, hour at 5, minutes at 6–7, departure port at 8–9,
                    // destination port at 10–11, series at 12, and the ticket number from 13 to
                    // the end, so a 22-character code carries a 9-digit number.
                    vessel = text.substring(0, 1);
                    category = text.substring(1, 2);
                    barCode_day = text.substring(2, 3);
                    barCode_month = text.substring(3, 4);
                    barCode_year = text.substring(4, 5);
                    barCode_hour = text.substring(5, 6);
                    barCode_mins = text.substring(6, 8);
                    fromPort = text.substring(8, 10);
                    toPort = text.substring(10, 12);
                    seira = text.substring(12, 13);
                    FixedValue = "Wrong";
                }

                int ticketNumber;
                int year;
                int day;
                int month;
                String hour;

                try {
                    if (text.length() != 25) {
                        // parseInt fails on any non-digit and on values above the int range, such
                        // as most 10-digit tails; the catch below then refuses the code.
                        ticketNumber = Integer.parseInt(text.substring(13));
                    } else {
                        ticketNumber = Integer.parseInt(text.substring(3, 11));
                    }
                    Log.i("DirectMainActivity:--", "Ticket Number:" + ticketNumber);
                    // Each date and hour part is one character decoded by decodeDigits. A year
                    // digit 7 gives 2000 + 7, a day or month digit 0 gives 10, and an hour digit A
                    // gives 10.
                    year = (2000 + decodeDigits(2, barCode_year));
                    day = decodeDigits(0, barCode_day);
                    month = decodeDigits(1, barCode_month);

                    hour = "" + decodeDigits(3, barCode_hour);

                    // Hours are zero-padded so that depTime matches the HH:mm itinerary times:
                    // hour 9 with minutes "30" gives "09:30".
                    if (hour.length() == 1) {
                        hour = "0" + hour;
                    }
                } catch (NumberFormatException e) {
                    showErrorDialog("Wrong Input");
                    showErrorDialog(e.getMessage());
                    barcodeValue.setText("");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;
                }

                String depDate = "";
                // Minutes are taken as the two raw characters, not decoded.
                String depTime = hour + ":" + barCode_mins;

                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat ticft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String ticDate = "";

                try {
                    // SimpleDateFormat is lenient by default, so unpadded parts parse and
                    // out-of-range values roll over; a month of 13, for example, moves into the
                    // next year. depDate is then re-formatted zero-padded as yyyy-MM-dd, and
                    // ticDate records the current time as the check-in time. A parse failure
                    // leaves both empty.
                    Date ticketDate = ft.parse(year + "-" + month + "-" + day);
                    depDate = ft.format(ticketDate);
                    ticDate = ticft.format(new Date());

                } catch (ParseException e) {
                }

                // Looks the vessel up in main.getDirectVesselsMapBarCode(). A one-character vessel
                // matches the first character of a key, so when several keys share that character,
                // the map's iteration order decides. A two-character vessel needs an exact
                // two-character key. F and FF take the selected itinerary's vessel id instead of
                // the map's.
                for (Map.Entry<String, Integer> entry : main.getDirectVesselsMapBarCode().entrySet()) {
                    String vesselCode = entry.getKey();
                    Integer id = entry.getValue();

                    Log.i("DirectMainActivity:--", "VesselCode: " + vesselCode + ", ID: " + id);

                    if (vessel.length() == 1) {
                        try {
                            if (vesselCode.substring(0, 1).equals(vessel)) {
                                vesselFound = true;

                                if (vessel.equals("F")) {
                                    Log.i("DirectMainActivity:--", "1 DMA processValue Vessel Equals F?: " + vessel);
                                    directVesselId = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getVesselId();
                                    Log.i("DirectMainActivity:-- ", "2 DMA processValue directVesselId: " + String.valueOf(directVesselId));
                                } else {
                                    Log.i("DirectMainActivity:--", "1 DMA processValue Vessel: " + vessel);
                                    directVesselId = main.getDirectVesselsMapBarCode().get(vesselCode);
                                    Log.i("DirectMainActivity:--", "2 DMA processValue directVesselId: " + String.valueOf(directVesselId));
                                }

                                Log.i("DirectMainActivity:--", "BREAK");
                                break;
                            }
                        } catch (Exception exc) {
                            // An exception inside one key's test is logged and the loop moves on
                            // to the next key.
                            Log.i("DirectMainActivity:--", "Ticket 22Chars - Exception:" + exc.getMessage());
                        }

                    } else if (vesselCode.length() == 2) {
                        try {

                            if (vesselCode.equals(vessel)) {
                                vesselFound = true;
                                if (vessel.equals("FF")) {
                                    Log.i("DirectMainActivity:--", "3 DMA processValue Vessel Equals F?: " + vessel);
                                    directVesselId = main.getDirectItineraries().get(main.getDirectSelectedRouteID()).getVesselId();
                                    Log.i("DirectMainActivity:-- ", "4 DMA processValue directVesselId: " + String.valueOf(directVesselId));
                                } else {
                                    Log.i("DirectMainActivity:--", "3 DMA processValue Vessel: " + vessel);
                                    directVesselId = main.getDirectVesselsMapBarCode().get(vessel);
                                    Log.i("DirectMainActivity:--", "4 DMA processValue directVesselId: " + String.valueOf(directVesselId));
                                }
                                break;
                            }
                        } catch (Exception exc) {
                            Log.i("DirectMainActivity:--", "Ticket 25Chars - Exception:" + exc.getMessage());
                        }

                    }
                }

                // With no match in either branch, the code is refused and the vessel code and text
                // length are shown.
                if (!vesselFound) {
                    createSuccessSound(false);

                    showErrorDialog("Vessel Not Found\nVessel Code: " + vessel + "\nTicket Length: "+text.length());
                    barcodeValue.setText("");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                    return;

                }

                int directPortId = 0;
                Log.i("DirectMainActivity:--","PortCode: " + fromPort);

                // Online only, the departure port code must be a key of getDirectPortsMap.
                // Offline, directPortId stays 0 and no port check is made.
                if (isNetworkEndPointReachable && tryOnLineValue){

                    for (Map.Entry<String, Integer> entry : main.directPortsMap.entrySet()) {
                        String key = entry.getKey();
                        Integer id = entry.getValue();

                    }

                    if (main.getDirectPortsMap().containsKey(fromPort)) {
                        directPortId = main.getDirectPortsMap().get(fromPort);
                    } else {
                        createSuccessSound(false);

                        showErrorDialog("Port Not Found\nPort Code: " + fromPort + "\nTicket Length: "+text.length());
                        barcodeValue.setText("");
                        barcodeValue.setEnabled(true);
                        barcodeValue.requestFocus();
                        return;
                    }
                } else {
                    Log.i("DirectMainActivity:--", "DMA processValue directPortId :" + directPortId);
                }

                String categoryDescr = "";
                // An unknown category letter leaves categoryDescr empty.
                for (i = 0; i < items.length; i++) {
                    if (items[i].equals(category)){
                        categoryDescr = itemLabels[i];
                        Log.i("DirectMainActivity:--", "Ticket Category :" + categoryDescr);
                        break;
                    }
                }

                // Online, an unknown destination keeps the raw two-character code; offline, the
                // text is always "Off-Line".
                String toPortDescr = toPort;

                // GET PORT DESCRIPTION
                if (isNetworkEndPointReachable && tryOnLineValue){
                    int toPortId;

                    if (main.getDirectPortsMap().containsKey(toPort)) {
                        toPortId = main.getDirectPortsMap().get(toPort);
                        toPortDescr = main.getDirectPortById(toPortId).getDescription();
                    }
                }  else {
                    toPortDescr="Off-Line";
                }

                // Shows the series, a space and the number. Leading zeros are gone because the
                // number went through parseInt.
                ticketNoView.setText(seira + " " + String.valueOf(ticketNumber));
                ticketCategoryView.setText(categoryDescr);

                if (isNetworkEndPointReachable && tryOnLineValue){
                    ticketTripView.setText(main.getDirectPortById(directPortId).getDescription() + "  -  " + toPortDescr);
                } else {
                    ticketTripView.setText(" - - - - ");
                }

                // Looked up by directVesselId on both paths, including the F/FF case, where the id
                // comes from the selected itinerary.
                ticketTripVesselView.setText(main.getDirectVesselById(directVesselId).getDescription());
                ticketTripDateTimeView.setText(convertFormatDate(depDate, depTime));
                ticketInfo.setVisibility(View.VISIBLE);

                // The itinerary registered as "DIRECTPRI" supplies ship, date and port for online
                // requests and for doManualCheckIn.
                DirectItinerary priDirectItinr = main.getDirectItinerary("DIRECTPRI");



                // Counts matched checks of port, vessel, date and time, and only 4 sends the
                // ticket on. Online check-out and every offline scan set 4 without checking
                // anything.
                int hits = 0;
                if (isNetworkEndPointReachable && tryOnLineValue) {

                    if (main.getCheckTypeRadio().equals("1")) {
                        Log.i("DirectMainActivity:--", "CHECK-OUT");
                        hits = 4;
                    } else {

                        // Not Found Strategy
                        ignoreAllONWrongMessage="";
                        // Level 0 (Normal) tries every itinerary and stops at the first one where
                        // all four checks match, by pushing itineraryIndex past the end. The error text comes
                        // from the first itinerary only: a wrong port and time there gives "Wrong
                        // Port, Time". When nothing matches fully, hits keeps the count of the
                        // last itinerary tried.
                        if (main.getDirectIgnoreLevel() == 0) {

                            ArrayList<DirectItinerary> itinr = main.getDirectItineraries();

                            Log.i("DirectMainActivity:--", "DMA processValue Itineraries: " + Arrays.toString(itinr.toArray()));
                            Log.i("DirectMainActivity:--", "DMA processValue Itineraries Size: " + itinr.size());

                            for (itineraryIndex = 0; itineraryIndex < itinr.size(); itineraryIndex++) {
                                hits = 0;
                                Log.i("DirectMainActivity:--", "DMA processValue IGNORE NORMAL LOOP -> " + itinr.get(itineraryIndex).getFirstPort() + " - " + itinr.get(itineraryIndex).getVesselCode() + " - " + itinr.get(itineraryIndex).getDepartDate() + " - " + itinr.get(itineraryIndex).getDepartTime());
                                Log.i("DirectMainActivity:--", "DMA processValue PORT: A:" + itinr.get(itineraryIndex).getFirstPort() + " B:" + fromPort);
                                if (itineraryIndex == 0) {
                                    returnWrongMessage = "Wrong";
                                }

                                if (itinr.get(itineraryIndex).getPortId() == directPortId) {
                                    Log.i("DirectMainActivity:--", "DMA processValue PORT IS OK");
                                    hits = hits + 1;
                                } else {
                                    if (itineraryIndex == 0) {
                                        returnWrongMessage = returnWrongMessage + " Port";
                                    }
                                }

                                // Level 0 compares vessels by their bar numbers from
                                // getDirectVesselsMapBarNumber, looked up by the ticket's vessel
                                // id and by the itinerary's vessel id.
                                String ticketVesselInteger = main.getDirectVesselsMapBarNumber().get(directVesselId);
                                if (ticketVesselInteger.equalsIgnoreCase("")) {
                                    ticketVesselInteger = "";
                                }
                                String settingsVesselInteger = main.getDirectVesselsMapBarNumber().get(itinr.get(itineraryIndex).getVesselId());
                                if (settingsVesselInteger.equalsIgnoreCase("")) {
                                    settingsVesselInteger = "";
                                }

                                if (ticketVesselInteger.equals(settingsVesselInteger)) {
                                    Log.i("DirectMainActivity:--", "DMA processValue VESSEL IS OK");
                                    hits = hits + 1;

                                } else {
                                    if (itineraryIndex == 0) {
                                        if (returnWrongMessage.equalsIgnoreCase("Wrong")) {
                                            returnWrongMessage = returnWrongMessage + " Vessel";
                                        } else {
                                            returnWrongMessage = returnWrongMessage + ", Vessel";
                                        }
                                    }
                                }

                                Log.i("DirectMainActivity:--", "DMA processValue DEP DATE: A:" + itinr.get(itineraryIndex).getDepartDate() + "B:" + depDate);
                                // Dates are compared as yyyy-MM-dd strings and times as HH:mm
                                // strings, both exactly.
                                if (itinr.get(itineraryIndex).getFormatedDepDate().equals(depDate)) {
                                    Log.i("DirectMainActivity:--", "DMA processValue DEP DATE IS OK");
                                    hits = hits + 1;
                                } else {
                                    if (itineraryIndex == 0) {
                                        if (returnWrongMessage.equalsIgnoreCase("Wrong")) {
                                            returnWrongMessage = returnWrongMessage + " Date";
                                        } else {
                                            returnWrongMessage = returnWrongMessage + ", Date";
                                        }
                                    }
                                }

                                Log.i("DirectMainActivity:--", "DMA processValue DEP TIME: A:" + itinr.get(itineraryIndex).getDepartTime() + "B:" + depTime);
                                if (itinr.get(itineraryIndex).getDepartTime().equals(depTime)) {
                                    Log.i("DirectMainActivity:--", "DMA processValue DEP TIME IS OK");
                                    hits = hits + 1;
                                } else {
                                    if (itineraryIndex == 0) {
                                        if (returnWrongMessage.equalsIgnoreCase("Wrong")) {
                                            returnWrongMessage = returnWrongMessage + " Time";
                                        } else {
                                            returnWrongMessage = returnWrongMessage + ", Time";
                                        }
                                    }

                                }
                                Log.i("DirectMainActivity:--", "DMA processValue NUMBER OF HITS:" + hits);
                                if (hits == 4) {
                                    itineraryIndex = itinr.size();
                                }
                            }
                        } else if (main.getDirectIgnoreLevel() ==1 ) {
                            Log.i("DirectMainActivity:--", "DMA processValue IGNORE TIME: " + fromPort + String.valueOf(main.getDirectPortsMap().get(fromPort)) + " - " + vessel + " - " + depDate + " " + depTime);

                            hits = 0;

                            ArrayList<DirectItinerary> itinr = main.getDirectItineraries();

                            // Levels 1 and 2 compare only against the selected itinerary (index
                            // getDirectSelectedRouteID), and they compare vessel ids directly
                            // instead of bar numbers.
                            if (itinr.get(main.getDirectSelectedRouteID()).getPortId() == directPortId) {
                                Log.i("DirectMainActivity:--", "DMA processValue PORT IS OK");
                                hits = hits + 1;
                            } else {
                                Log.i("DirectMainActivity:--", "DMA processValue PORT NOT OK");
                                ignoreAllONWrongMessage="Port";
                            }

                            if (itinr.get(main.getDirectSelectedRouteID()).getVesselId() == directVesselId) {
                                Log.i("DirectMainActivity:--", "DMA processValue VESSEL IS OK");
                                hits = hits + 1;

                            } else {
                                Log.i("DirectMainActivity:-- ", "DMA processValue VESSEL  NOT OK");
                                if (ignoreAllONWrongMessage.length() > 0) {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + ", Vessel";
                                } else {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + "Vessel";
                                }
                            }

                            if (itinr.get(main.getDirectSelectedRouteID()).getFormatedDepDate().equals(depDate)) {
                                Log.i("DirectMainActivity:--", "DMA processValue DEP DATE IS OK");
                                hits = hits + 1;
                            } else {
                                Log.i("DirectMainActivity:-- ", "DMA processValue DATE NOT OK");
                                if (ignoreAllONWrongMessage.length() > 0) {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + ", Date";
                                } else {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + "Date";
                                }
                            }
                            // Tracks the time check on its own, so that hits of 3 are accepted
                            // only when the missing match is the time.
                            boolean isTimeOk=false;
                            if (itinr.get(main.getDirectSelectedRouteID()).getDepartTime().equals(depTime)) {
                                isTimeOk=true;
                                Log.i("DirectMainActivity:--", "DMA processValue DEP TIME IS OK");
                                hits = hits + 1;
                            } else {
                                Log.i("DirectMainActivity", "DMA processValue - TIME NOT OK");
                                if (ignoreAllONWrongMessage.length() > 0) {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + ", Time";
                                } else {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + "Time";
                                }
                            }
                            // only the time differs: accepted at this level
                            if (hits==3 && isTimeOk==false) {
                                hits = 4;
                            }
                            if (hits < 4) {
                                // A wrong port and time give "Wrong Port, Time". When only the
                                // time is wrong, hits became 4 and the bare "Time" stays in
                                // ignoreAllONWrongMessage for setResponseInfo's success line.
                                ignoreAllONWrongMessage = "Wrong " + ignoreAllONWrongMessage;
                            }

                        }  else if (main.getDirectIgnoreLevel() ==2 ) {
                            Log.i("DirectMainActivity:--", "DMA processValue UTS CHECK: " + fromPort + String.valueOf(main.getDirectPortsMap().get(fromPort)) + " - " + vessel + " - " + depDate + " " + depTime);


                            ArrayList<DirectItinerary> itinr = main.getDirectItineraries();

                            // Level 2 counts into hits1 so that hits itself can be set to 4
                            // whatever the outcome; hits1 only decides the "Wrong " prefix.
                            int hits1 = 0;

                            if (itinr.get(main.getDirectSelectedRouteID()).getPortId() == directPortId) {
                                Log.i("DirectMainActivity:--", "DMA processValue PORT IS OK");
                                hits1 = hits1 + 1;
                            } else {
                                Log.i("DirectMainActivity:-- ", "DMA processValue PORT NOT OK");
                                ignoreAllONWrongMessage="Port";
                            }

                            if (itinr.get(main.getDirectSelectedRouteID()).getVesselId() == directVesselId) {
                                Log.i("DirectMainActivity:--", "DMA processValue VESSEL IS OK");
                                hits1 = hits1 + 1;

                            } else {
                                Log.i("DirectMainActivity:--", "DMA processValue VESSEL  NOT OK");
                                if (ignoreAllONWrongMessage.length() > 0) {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + ", Vessel";
                                } else {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + "Vessel";
                                }
                            }

                            if (itinr.get(main.getDirectSelectedRouteID()).getFormatedDepDate().equals(depDate)) {
                                Log.i("DirectMainActivity:--", "DMA processValue DEP DATE IS OK");
                                hits1 = hits1 + 1;
                            } else {
                                Log.i("DirectMainActivity:--", "DMA processValue DATE NOT OK");
                                if (ignoreAllONWrongMessage.length() > 0) {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + ", Date";
                                } else {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + "Date";
                                }
                            }

                            if (itinr.get(main.getDirectSelectedRouteID()).getDepartTime().equals(depTime)) {
                                Log.i("DirectMainActivity:--", "DMA processValue DEP TIME IS OK");
                                hits1 = hits1 + 1;
                            } else {
                                Log.i("DirectMainActivity:--", "DMA processValue TIME NOT OK");
                                if (ignoreAllONWrongMessage.length() > 0) {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + ", Time";
                                } else {
                                    ignoreAllONWrongMessage = ignoreAllONWrongMessage + "Time";
                                }
                            }

                            if (hits1 < 4) {
                                ignoreAllONWrongMessage = "Wrong " + ignoreAllONWrongMessage;
                            }

                            // the UTS service decides at this level
                            hits =4;

                        }

                    }
                } else {

                    // Offline the ticket is never checked against itineraries: every decoded code
                    // that passed the vessel lookup goes on to callUTSWS.
                    hits = 4;
                }

                Log.i("DirectMainActivity:--", "Hits are:" + hits);


                if (hits == 4) {

                    // -- CALL Get Ticket Information --
                    // 2nd Level Lookup
                    if (isNetworkEndPointReachable && tryOnLineValue){
                        Log.i("DirectMainActivity:--", "-- NETWORK AVAILABLE --");

                        if (main.getCheckTypeRadio().equals("0")) {

                            // The online check-in request takes ship code, formatted departure and
                            // port code from "DIRECTPRI". Check-out takes the formatted arrival
                            // and sets the port as the destination instead.
                            utsReq = new UTSWsRequest();
                            utsReq.setCheckINOUT(0);
                            utsReq.setShipCode(priDirectItinr.getVesselCode());
                            utsReq.setDromolDate(priDirectItinr.getFormatedDeparture());
                            utsReq.setDepPortCode(priDirectItinr.getPortCode());


                        } else {

                            utsReq = new UTSWsRequest();
                            utsReq.setCheckINOUT(1);
                            utsReq.setShipCode(priDirectItinr.getVesselCode());
                            utsReq.setArrivalDate(priDirectItinr.getFormatedArrival());
                            utsReq.setDesPortCode(priDirectItinr.getPortCode());

                        }


                    } else {

                        Log.i("DirectMainActivity:--", "NETWORK IN NOT AVAILABLE");
                        SharedPreferences prefs = getSharedPreferences(main.PREFS, MODE_PRIVATE);

                        // Offline, the request uses the departure or arrival selected earlier,
                        // read from main rather than from an itinerary.
                        if (main.getCheckTypeRadio().equals("0")) {

                            Log.i("DirectMainActivity:--", "Set request CHECK-IN Data");
                            utsReq = new UTSWsRequest();
                            utsReq.setCheckINOUT(0);
                            utsReq.setShipCode(main.getDirectVesselCode());
                            utsReq.setDromolDate(main.getDirectSelectedDepartureDate());
                            utsReq.setDepPortCode(main.getDirectSelectedDeparturePort());

                            Log.i("DirectMainActivity:--", "DEP DATE " + main.getDirectSelectedDepartureDate());
                            Log.i("DirectMainActivity:--", "DEP PORT " + main.getDirectSelectedDeparturePort());
                        } else {

                            Log.i("DirectMainActivity:--", "Set request CHECK-OUT Data");
                            utsReq = new UTSWsRequest();
                            utsReq.setCheckINOUT(1);
                            utsReq.setShipCode(main.getDirectVesselCode());
                            utsReq.setArrivalDate(main.getDirectSelectedArrivalDate());
                            utsReq.setDesPortCode(main.getDirectSelectedArrivalPort());

                            Log.i("DirectMainActivity:--", "ARR DATE" + main.getDirectSelectedArrivalDate());
                            Log.i("DirectMainActivity:--", "ARR PORT" + main.getDirectSelectedArrivalPort());
                        }

                    }

                    // Credentials are set on every request, both online and offline.
                    utsReq.setUserName(main.getDirectUserName());
                    utsReq.setPassword(main.getDirectPassword());

                    UTSTicket tic = new UTSTicket();

                    if (main.getCheckTypeRadio().equals("0")) {

                        // SwEmbarked is "0" for check-in and "3" for check-out, and doCheckOut
                        // later changes it to "1". The remaining fields are the same in both
                        // modes.
                        tic.setSwEmbarked("0");
                        tic.setTicketAAEisit(ticketNumber);
                        tic.setTicketType(category);
                        tic.setTicketSeira(seira);
                        tic.setToPortTicket(toPort);
                        tic.setFromPortTicket(fromPort);
                        tic.setDateTimeCheckIn(ticDate);
                        tic.setShipCodeTicket(vessel);
                        tic.setTicketDateTimeEisit(depDate + " " + depTime);

                    } else {

                        tic.setSwEmbarked("3");
                        tic.setTicketAAEisit(ticketNumber);
                        tic.setTicketType(category);
                        tic.setTicketSeira(seira);
                        tic.setToPortTicket(toPort);
                        tic.setFromPortTicket(fromPort);
                        tic.setDateTimeCheckIn(ticDate);
                        tic.setShipCodeTicket(vessel);
                        tic.setTicketDateTimeEisit(depDate + " " + depTime);
                    }

                    Log.i("DirectMainActivity:--", "getDirectIgnoreLevel::" + main.getDirectIgnoreLevel());
                    // AcceptAll is "1" for check-out; otherwise it follows the level: "0" for
                    // Normal, "2" for Ignore Time and "1" for anything higher. doManualCheckIn
                    // uses "0" for check-out.
                    if (main.getCheckTypeRadio().equals("1")){
                              tic.setAcceptAll("1");
                    } else if (main.getDirectIgnoreLevel() == 0) {
                        tic.setAcceptAll("0");
                    }
                    else if (main.getDirectIgnoreLevel() == 1) {
                        tic.setAcceptAll("2");
                   } else {
                              tic.setAcceptAll("1");
                    }

                    // Each request carries exactly one ticket; createBasket and doCheckOut both
                    // read index 0.
                    utsReq.getTickets().add(tic);

                    Log.i("DirectMainActivity:--", "CALLING callUTSWS");
                    // Scanned tickets always go with mode "IN"; only doCheckOut sends "OUT".
                    callUTSWS(utsReq, "IN",priDirectItinr,isNetworkEndPointReachable);

                } else {

                    Log.i("DirectMainActivity:--", "processValue HITS ARE NOT 4");
                    // Reset GUI UTSWS Ticket Information
                    ticketPassengerNameView.setText(null);
                    ticketDOBView.setText(null);
                    ticketTypeDescription.setText(null);
                    int ticketColor = Color.parseColor("#FFFFFF");
                    ticketTypeColor.setBackgroundColor(ticketColor);

                    GradientDrawable border = new GradientDrawable();
                    border.setColor(0xFFFFFFFF); //white background
                    border.setStroke(10, ticketColor); //border in the ticket colour
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        ticketInfo.setBackgroundDrawable(border);
                    } else {
                        ticketInfo.setBackground(border);
                    }
                    ticketPlateNumberView.setText(null);


                    // Level 0 reports the first itinerary's mismatch text; the other levels report
                    // the text built for the selected itinerary.
                    if (main.getDirectIgnoreLevel() == 0) {
                        setResponseInfo(false, returnWrongMessage, "", "R");
                    } else {
                        setResponseInfo(false, ignoreAllONWrongMessage, "", "R");
                    }
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                }
            }

            // Reached both after a ticket was sent and after one was refused. Online, the request
            // is still running at this point, and its reply handler re-enables and refocuses the
            // field once more.
            barcodeValue.setText("");
            barcodeValue.setEnabled(true);
            barcodeValue.requestFocus();

        } catch (Exception e) {
            // Any exception in decoding, lookups, request building or a synchronous basket write
            // lands here, for example a null classifier result or an unknown vessel id.
            showErrorDialog("DirectMainActivity: " + e.getMessage());
            barcodeValue.setText("");
            barcodeValue.setEnabled(true);
            barcodeValue.requestFocus();
        }
    }

    /**
     * Stores one offline check-in. It derives the itinerary and route ids the same way as onCreate
     * and makes sure local_storage_routes.json lists that pair. It then appends the ticket to
     * local_storage_tickets_<itinerary>_<route>.json unless the same barcode text is already
     * there, updates the basket counter and lowers the temporary timeout by one. Each file is read
     * whole and rewritten whole.
     */
    public void createBasket(UTSWsRequest req, DirectItinerary priDirectItinr) {

        Integer itineraryID = 0;
        Integer routeID = 0;
        try {

            String departurePort = main.getDirectSelectedDeparturePort();
            String departureDateTime = main.getDirectSelectedDepartureDate();
            // If the stored departure has no space, parts[1] throws and both ids stay 0, so the
            // ticket goes to local_storage_tickets_0_0.json.
            String[] parts = departureDateTime.split(" ");
            String departDate = parts[0];
            String departTime = parts[1];

            Log.i("DirectMainActivity:--", "createBasket DMA:: PORT3: " + departurePort);
            Log.i("DirectMainActivity:--", "createBasket DMA:: DATE3: " + departDate);
            Log.i("DirectMainActivity:--", "createBasket DMA:: TIME3: " + departTime);


            Map<String, Integer> result = findRouteIDAndPosition("itineraries.json", departDate, departTime, departurePort);

            if (result != null && !result.isEmpty()) {
                for (Map.Entry<String, Integer> entry : result.entrySet()) {
                    itineraryID = entry.getValue();
                    routeID = Integer.valueOf(entry.getKey());
                    Log.i("DirectMainActivity:--", "createBasket DMA:: RouteID in itineraries.json: " + entry.getKey());
                    Log.i("DirectMainActivity:--", "createBasket DMA:: Position in itineraries.json: " + entry.getValue());
                }
            } else {

                String input_itineraryID = departDate + departTime + departurePort;
                int hashCode_itineraryID = input_itineraryID.hashCode();
                itineraryID = hashCode_itineraryID;

                String input_routeID = departurePort;
                int hashCode_routeID = input_routeID.hashCode();
                routeID = hashCode_routeID;

            }

        } catch (Exception exc) {
            Log.i("DirectMainActivity:--", "createBasket DMA:: Error In Creating Basket: " + exc.getMessage());
        }


        // One shared file lists every stored route; MyAsyncTask and callUTSWS cap offline use at
        // 10 routes through main.getDirectLocalStorageRoutes().
        String routesFileName = "local_storage_routes.json";
        boolean fileExists = main.doesFileExist(routesFileName);

        // A missing file is created holding an empty JSON array, "[]", so the read below parses an
        // array.
        if (!fileExists) {
            JSONArray initialRoutesArray = new JSONArray();

            String initialRoutesJsonData = initialRoutesArray.toString();

            main.createFileIfNotExists(routesFileName, initialRoutesJsonData);
            Log.i("DirectMainActivity:--", "createBasket DMA:: Routes Json CREATE FILE");
        }

        try (FileInputStream fis = getApplicationContext().openFileInput(routesFileName)) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONArray existingRoutesArray = new JSONArray(stringBuilder.toString());
            Log.i("DirectMainActivity:--", "createBasket DMA:: JSON_existingRoutesArray: " + existingRoutesArray.toString());


            boolean routeObjectExists = false;

            for (int i = 0; i < existingRoutesArray.length(); i++) {
                JSONObject route = existingRoutesArray.getJSONObject(i);
                // optInt gives 0 for a missing key, so an entry without Id or RouteID matches the
                // 0/0 pair.
                if (route.optInt("Id") == itineraryID && route.optInt("RouteID") == routeID) {
                    routeObjectExists = true;
                    break;
                }
            }

            if (!routeObjectExists) {
                Log.i("DirectMainActivity:--", "createBasket DMA:: ADD ROUTE:" + routeObjectExists);
                JSONObject routesJson = new JSONObject();

                routesJson.put("Id", itineraryID);
                routesJson.put("RouteID", routeID);
                routesJson.put("FromPort", main.getDirectSelectedDeparturePort());
                // DepartDateTime is filled from the request's DromolDate, which offline is
                // main.getDirectSelectedDepartureDate().
                routesJson.put("DepartDateTime", req.getDromolDate());
                Log.i("DirectMainActivity:--", "ΔρομολοDate:" + req.getDromolDate());
                routesJson.put("VesselCode", req.getShipCode());

                existingRoutesArray.put(routesJson);

                String updatedRoutesJsonData = existingRoutesArray.toString();

                // MODE_PRIVATE truncates the file, which then receives the whole updated array.
                try (FileOutputStream fos = getApplicationContext().openFileOutput(routesFileName, Context.MODE_PRIVATE)) {
                    fos.write(updatedRoutesJsonData.getBytes());
                }

                Log.i("DirectMainActivity:--", "createBasket DMA:: Routes Json FILE UPDATED");
            }


        } catch (IOException | JSONException e) {
            // A read or parse failure skips the route entry, and the ticket file below is still
            // handled.
            e.printStackTrace();

        }

        String ticketsFileName = "local_storage_tickets_" + itineraryID + "_" + routeID + ".json";
        boolean ticketFileExists = main.doesFileExist(ticketsFileName);

        if (!ticketFileExists) {
            JSONArray initialTicketsArray = new JSONArray();

            String initialTicketsJsonData = initialTicketsArray.toString();

            main.createFileIfNotExists(ticketsFileName, initialTicketsJsonData);
            Log.i("DirectMainActivity:--", "createBasket DMA:: Tickets Json CREATE FILE");
        }

        try (FileInputStream fis = getApplicationContext().openFileInput(ticketsFileName)) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONArray existingTicketsArray = new JSONArray(stringBuilder.toString());
            Log.i("DirectMainActivity:--", "createBasket DMA:: JSON_existingTicketsArray: " + existingTicketsArray.toString());


            boolean ticketObjectExists = false;

            for (int i = 0; i < existingTicketsArray.length(); i++) {
                JSONObject ticket = existingTicketsArray.getJSONObject(i);
                Log.i("DirectMainActivity:--", "createBasket DMA:: Ticket BAAAARCOOODE:" + ticket.optString("BarCode"));
                // Duplicates are compared on the field's current text. On the scan path this text
                // still holds any trailing newline, tab or carriage return from the scanner,
                // because processValue clears the field only after this method returns.
                if (ticket.optString("BarCode").equals(barcodeValue.getText().toString())) {
                    Log.i("DirectMainActivity:--", "AAA:"+ barcodeValue.getText().toString());
                    ticketObjectExists = true;
                    break;
                }
            }

            if (!ticketObjectExists) {
                Log.i("DirectMainActivity:--", "createBasket DMA:: Ticket Exists:" + ticketObjectExists);
                JSONObject ticketsJson = new JSONObject();

                ticketsJson.put("RouteID", routeID);
                Log.i("BARCODE:", "BARCODE IS:" + barcodeValue.getText().toString());
                ticketsJson.put("BarCode", barcodeValue.getText().toString());
                // Only the request's first ticket is written, along with RouteID and the raw
                // barcode text.
                ticketsJson.put("AcceptAll", req.getTickets().get(0).getAcceptAll());
                ticketsJson.put("DateTimeCheckIn", req.getTickets().get(0).getDateTimeCheckIn());
                ticketsJson.put("FromPortTicket", req.getTickets().get(0).getFromPortTicket());
                ticketsJson.put("ShipCodeTicket", req.getTickets().get(0).getShipCodeTicket());
                ticketsJson.put("SwEmbarked", req.getTickets().get(0).getSwEmbarked());
                ticketsJson.put("TicketAAEisit", req.getTickets().get(0).getTicketAAEisit());
                ticketsJson.put("TicketDateTimeEisit", req.getTickets().get(0).getTicketDateTimeEisit());
                ticketsJson.put("TicketSeira", req.getTickets().get(0).getTicketSeira());
                ticketsJson.put("TicketType", req.getTickets().get(0).getTicketType());
                ticketsJson.put("ToPortTicket", req.getTickets().get(0).getToPortTicket());

                existingTicketsArray.put(ticketsJson);

                String updatedTicketsJsonData = existingTicketsArray.toString();

                try (FileOutputStream fos = getApplicationContext().openFileOutput(ticketsFileName, Context.MODE_PRIVATE)) {
                    fos.write(updatedTicketsJsonData.getBytes());
                }

                createSuccessSound(true);
                Log.i("DirectMainActivity:--", "createBasket DMA:: Tickets Json FILE UPDATED");

            } else {
                // A duplicate still gets the success tone, together with a Greek warning dialog,
                // and nothing is written.
                createSuccessSound(true);
                showWarningDialog("Το Εισιτήριο υπάρχει ήδη στο καλάθι");
            }

            try {

                // The counter shows the array length after any append, so after a duplicate it is
                // unchanged.
                if (existingTicketsArray.length() > 0) {
                    Log.i("DirectMainActivity:--", "createBasket DMA:: VISIBLE ");
                    ticketsBasket.setVisibility(android.view.View.VISIBLE);
                    ticketsBasket.setText(String.valueOf(existingTicketsArray.length()));
                }
            } catch (Exception e) {
                e.getMessage();
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        }

        // Shortens the temporary timeout by one per stored ticket until it reaches the minimum:
        // "5" with a minimum of "3" becomes "4". A non-numeric value throws NumberFormatException
        // out to the caller.
        if (Integer.parseInt(main.getDirectTempTimeOut()) > Integer.parseInt(main.getDirectMinTimeOut())) {
            Integer newTimeOut = Integer.parseInt(main.getDirectTempTimeOut()) - 1;
            main.setDirectTempTimeOut(String.valueOf(newTimeOut));
        }
    }


    /**
     * Cancelable dialog titled with the "info" string and the warning icon; OK dismisses it.
     */
    public void showWarningDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                DirectMainActivity.this).create();

        String title   = main.getAppStrings().get("info");
        int    icon    = R.drawable.warning_circle;

        // Showing Alert Message
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(icon);


        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();


            }
        });
        alertDialog.show();

    }

    /**
     * Asks before storing a request locally. Yes sets isBasketUsageConfirmed and calls
     * createBasket; No clears the field and the flag.
     */
    public void showConfirmBasketUsageDialog(UTSWsRequest req, DirectItinerary priDirectItinr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Empty Response/TimeOut - Basket Usage?");
        builder.setMessage("Are you sure you want to use Basket?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isBasketUsageConfirmed = true;
                createBasket(req, priDirectItinr);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i("DirectMainActivity:--", "NO BASKET USAGE");
                barcodeValue.setText("");
                isBasketUsageConfirmed = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offline variant: Yes sets the flag and runs processValue with reachability false; No clears
     * the field and the flag.
     */
    public void showConfirmBasketUsageDialog(Map<String, CovidPassResponse> result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Connection OFF-Line - Basket Usage?");
        builder.setMessage("Are you sure you want to use Basket?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isBasketUsageConfirmed = true;
                processValue(result,false);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i("DirectMainActivity:--", "NO BASKET USAGE");
                barcodeValue.setText("");
                isBasketUsageConfirmed = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Builds a check-in request from the typed series and number. Ship, departure and port come
     * from the "DIRECTPRI" itinerary and the destination from selectedPortCode. The request is
     * sent with reachability true, the category is left empty and StatusCheckIN is set to 0.
     */
    public void doManualCheckIn() {

        Log.i("DirectMainActivity:--","doManualCheckIn");

        // Both fields must hold text; otherwise an error dialog asks for them and nothing is sent.
        if (!ticketNumberValue.getText().toString().equals("") && !ticketserieNumberValue.getText().toString().equals("")) {

            DirectItinerary priDirectItinr = main.getDirectItinerary("DIRECTPRI");

            // H:m gives unpadded hours and minutes, such as 9:5, unlike the HH:mm used for scanned
            // tickets.
            SimpleDateFormat ticft = new SimpleDateFormat("yyyy-MM-dd H:m");
            String ticDate = ticft.format(new Date());

            utsReq = new UTSWsRequest();
            utsReq.setCheckINOUT(0);
            utsReq.setShipCode(priDirectItinr.getVesselCode());
            Log.i("DirectMainActivity:--", "getVesselCode: " + priDirectItinr.getVesselCode());
            utsReq.setDromolDate(priDirectItinr.getFormatedDeparture());
            Log.i("DirectMainActivity:--", "getFormatedDeparture: " + priDirectItinr.getFormatedDeparture());
            utsReq.setDepPortCode(priDirectItinr.getPortCode());
            Log.i("DirectMainActivity:--", "getPortCode: " + priDirectItinr.getPortCode());
            utsReq.setUserName(main.getDirectUserName());
            Log.i("DirectMainActivity:--", "getDirectUserName: " + main.getDirectUserName());
            utsReq.setPassword(main.getDirectPassword());
            Log.i("DirectMainActivity:--", "getDirectPassword: set");

            utsReq.setStatusCheckIN(0);

            UTSTicket tic = new UTSTicket();

            tic.setSwEmbarked("0");
            // The typed number must parse as an int.
            tic.setTicketAAEisit(Integer.parseInt(ticketNumberValue.getText().toString()));
            tic.setTicketType("");
            tic.setTicketSeira(ticketserieNumberValue.getText().toString());
            tic.setToPortTicket(selectedPortCode);
            tic.setFromPortTicket(priDirectItinr.getPortCode());
            tic.setDateTimeCheckIn(ticDate);
            tic.setShipCodeTicket(priDirectItinr.getVesselCode());
            tic.setTicketDateTimeEisit(priDirectItinr.getFormatedDeparture());


            if (main.getCheckTypeRadio().equals("1")) {
                tic.setAcceptAll("0");
            } else if (main.getDirectIgnoreLevel() == 0) {
                tic.setAcceptAll("0");
            }
            else if (main.getDirectIgnoreLevel() == 1) {
                tic.setAcceptAll("2");
            } else {
                tic.setAcceptAll("1");
            }

            utsReq.getTickets().add(tic);
            // Passes true, so the manual path never goes through the itinerary checks that
            // processValue applies.
            callUTSWS(utsReq, "IN",priDirectItinr, true);
        } else {
            showErrorDialog("Please provide Ticket Series and Number");
        }
    }
    /**
     * Maps one character: '1'–'9' to their values, '0' to 10 (0 in mode 3), and 'A'–'Z' to 11–36.
     * Mode 3, used for hours, then lowers any non-numeric character by one, so 'A' gives 10 and
     * 'N' gives 23. Characters outside these lists give 0, and -1 in mode 3. Modes 0, 1 and 2
     * serve day, month and year and behave alike.
     */
    public int decodeDigits(int mode, String digit) {

        Log.i("DirectMainActivity:--"," MODE:" + mode);
        Log.i("DirectMainActivity:--", "DIGIT:" + digit);
        int ret = 0;

        if (digit.equals("0")) {
            if (mode == 3) ret = 0;
            else ret = 10;
        } else if (digit.equals("1")) {
            ret = 1;
        } else if (digit.equals("2")) {
            ret = 2;
        } else if (digit.equals("3")) {
            ret = 3;
        } else if (digit.equals("4")) {
            ret = 4;
        } else if (digit.equals("5")) {
            ret = 5;
        } else if (digit.equals("6")) {
            ret = 6;
        } else if (digit.equals("7")) {
            ret = 7;
        } else if (digit.equals("8")) {
            ret = 8;
        } else if (digit.equals("9")) {
            ret = 9;
        } else if (digit.equals("A")) {
            ret = 11;
        } else if (digit.equals("B")) {
            ret = 12;
        } else if (digit.equals("C")) {
            ret = 13;
        } else if (digit.equals("D")) {
            ret = 14;
        } else if (digit.equals("E")) {
            ret = 15;
        } else if (digit.equals("F")) {
            ret = 16;
        } else if (digit.equals("G")) {
            ret = 17;
        } else if (digit.equals("H")) {
            ret = 18;
        } else if (digit.equals("I")) {
            ret = 19;
        } else if (digit.equals("J")) {
            ret = 20;
        } else if (digit.equals("K")) {
            ret = 21;
        } else if (digit.equals("L")) {
            ret = 22;
        } else if (digit.equals("M")) {
            ret = 23;
        } else if (digit.equals("N")) {
            ret = 24;
        } else if (digit.equals("O")) {
            ret = 25;
        } else if (digit.equals("P")) {
            ret = 26;
        } else if (digit.equals("Q")) {
            ret = 27;
        } else if (digit.equals("R")) {
            ret = 28;
        } else if (digit.equals("S")) {
            ret = 29;
        } else if (digit.equals("T")) {
            ret = 30;
        } else if (digit.equals("U")) {
            ret = 31;
        } else if (digit.equals("V")) {
            ret = 32;
        } else if (digit.equals("W")) {
            ret = 33;
        } else if (digit.equals("X")) {
            ret = 34;
        } else if (digit.equals("Y")) {
            ret = 35;
        } else if (digit.equals("Z")) {
            ret = 36;
        }
        if (mode == 3) {
            try {
                int el = Integer.parseInt(digit);
            } catch (NumberFormatException e) {
                // letter hour digits start at 10, one below their general value
                ret--;
            }
        }

        return ret;
    }

    public void doCheckOut() {
        Log.i("DirectMainActivity:--", "doCheckOut");
        // Set here as well as by callUTSWS, which writes the same value.
        WSmode = "OUT";

        // Hidden at once; only the next successful IN reply shows it again.
        checkOutButton.setVisibility(View.GONE);

        // Changes the ticket kept from the last check-in in place; the rest of that request is
        // resent unchanged.
        utsReq.getTickets().get(0).setSwEmbarked("1");

        Log.i("DirectMainActivity:--", "doCheckOut: doCheckOut Call - CHECKOUT");
        // A new DirectItinerary is passed on, but callUTSWS hands it only to createBasket, which
        // reads nothing from it.
        DirectItinerary priDirectItinr = new DirectItinerary();
        callUTSWS(utsReq, "OUT",priDirectItinr, true);

    }

    /**
     * Reads localized strings from main.getAppStrings() by key. It must run after
     * barcodeValueInput is looked up, because it sets that layout's hint.
     */
    public void translateFields() {

        Log.i("DirectMainActivity","translateFields");

        errorMessStr    = main.getAppStrings().get("error");
        successMessStr  = main.getAppStrings().get("success");
        successStr    = main.getAppStrings().get("checkinsuccess");
        failStr         = main.getAppStrings().get("checkinfail");
        closeStr        = main.getAppStrings().get("close");
        moreInfoStr     = main.getAppStrings().get("more_info");
        time_limit_exceededStr = main.getAppStrings().get("time_limit_exceeded");
        restartappStr = main.getAppStrings().get("restart_app");
        barcodeValueInput.setHint(main.getAppStrings().get("readytoscan"));
        noNetworkFoundStr = main.getAppStrings().get("no_network_found");
        unexpectedErrorFoundStr = main.getAppStrings().get("unexpected_error");
        okStr = main.getAppStrings().get("ok");
        quickScanStr = main.getAppStrings().get("quick_scan");
        scanInfoStr = main.getAppStrings().get("scan_info");
    }

    /**
     * Hides the keyboard when keyboardOpen is set. Otherwise it re-enables and focuses the barcode
     * field and asks the input method to show the keyboard for it.
     */
    public void showHideSoftKeyboard() {
        Log.i("DirectMainActivity","showHideSoftKeyboard");
        if (keyboardOpen == true){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(DirectMainActivity.INPUT_METHOD_SERVICE);
            barcodeValue.setEnabled(true);
            barcodeValue.requestFocus();
            inputMethodManager.showSoftInput(barcodeValue, 0);

        }
    }

    /**
     * Cancelable dialog titled with the "error" string; several calls in a row stack several
     * dialogs.
     */
    @SuppressWarnings("deprecation")
    public void showErrorDialog(String message) {
        Log.i("DirectMainActivity","showErrorDialog");
        AlertDialog alertDialog = new AlertDialog.Builder(
                DirectMainActivity.this).create();

        String title   = main.getAppStrings().get("error");
        int icon    = R.drawable.cancel;

        // Showing Alert Message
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
     * Shows the result bar. On success it shows the check image and the service text or a default,
     * uses green for colour "G" and yellow for any other, plays the success tone and reveals the
     * check-out button after an IN reply. On failure it shows the back image and a red bar with
     * errorText, hides the check-out button and plays the failure tone.
     */
    public void setResponseInfo(boolean isOk, String errorText, String successText, String statusColor) {
        Log.i("DirectMainActivity:--", "setResponseInfo isok:"+isOk+" errorText:"+errorText+" successText:"+successText+" statusColor:"+statusColor);
        if (isOk) {

            backImage.setVisibility(View.GONE);
            checkinImage.setVisibility(View.VISIBLE);

            if (main.getCheckTypeRadio().equals("1")) {
                if ("".equals(successText)) {
                    Log.i("DirectMainActivity:--", "A-CHECKOUT successText:"+successText);
                    statusText.setText("Ticket Checkout Success"+successText);
                } else {
                    Log.i("DirectMainActivity:--", "B-CHECKOUT successText:"+successText);
                    statusText.setText(successText);
                }
            } else {
                if ("".equals(successText)) {
                    Log.i("DirectMainActivity:--", "A successText:"+successText);
                    // The default check-in text has ignoreAllONWrongMessage appended, so a level 1
                    // pass with a time mismatch carries that note.
                    statusText.setText("Ticket Checkin Success" + ignoreAllONWrongMessage);
                } else {
                    Log.i("DirectMainActivity:--", "B successText:"+successText);
                    statusText.setText(successText);
                }
            }

            if (statusColor.equals("G")) {
                statusText.setBackgroundResource(R.color.successcolor);
            } else {
                statusText.setBackgroundResource(R.color.yellow);

            }
            createSuccessSound(true);

            // WSmode must already be set here; callUTSWS sets it before any reply can arrive.
            if (WSmode.equalsIgnoreCase("IN")) {
                checkOutButton.setVisibility(View.VISIBLE);

            }


        } else {

            Log.i("DirectMainActivity:--", "errorText:"+errorText);
            statusText.setText(errorText);
            backImage.setVisibility(View.VISIBLE);
            checkinImage.setVisibility(View.GONE);
            statusText.setBackgroundResource(R.color.failcolor);
            checkOutButton.setVisibility(View.GONE);
            createSuccessSound(false);
        }

        Log.i("DirectMainActivity:--", "StatusLayout");
        // The bar is made visible on every call; processValue hides it again when a health-pass
        // result replaces it.
        statusLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Position 0 turns fastScan on; any other position turns it off.
     */
    public void handleScanMode(int pos) {
        Log.i("DirectMainActivity","handleScanMode");
        if (pos == 0) {
            fastScan = true;
        } else {
            fastScan = false;
        }
    }

    /**
     * Serialises req with Gson first, then branches on tryOnLineValue alone. When it is off, the
     * reply fields are cleared and the request is stored with createBasket. When it is on, the
     * reply fields are cleared, the JSON is posted by main.callUTSWS on a background task, and 200
     * ms after that task ends, main.getHttpResponse() is read and the outcome shown.
     */
    public void callUTSWS (UTSWsRequest req, String mode, DirectItinerary priDirectItinr, Boolean isNetworkEndPointReachable) {

         WSmode = mode;
         final String  json = gs.toJson(req, UTSWsRequest.class);

        if (tryOnLineValue == false) {

            Log.i("DirectMainActivity:--", "DMA:: CALL PROCEDURE CHECK-IN");

            ticketPassengerNameView.setText(null);
            ticketDOBView.setText(null);
            ticketTypeDescription.setText(null);
            int ticketColor = Color.parseColor("#FFFFFF");
            ticketTypeColor.setBackgroundColor(ticketColor);

            GradientDrawable border = new GradientDrawable();
            border.setColor(0xFFFFFFFF); //white background
            border.setStroke(10, ticketColor); //border in the ticket colour
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ticketInfo.setBackgroundDrawable(border);
            } else {
                ticketInfo.setBackground(border);
            }
            ticketPlateNumberView.setText(null);



            // The basket write runs synchronously on the UI thread, inside processValue's try.
            createBasket(req, priDirectItinr);
            // Refocuses the field 400 ms later, after processValue has already cleared and
            // re-enabled it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    barcodeValue.requestFocus();
                }
            }, 400);

        } else {

            Log.i("DirectMainActivity:--", "DMA:: CALL PROCEDURE CHECK-IN / CHECK-OUT");
            Log.i("DirectMainActivity:--", "DMA:: Connection Established - WiFi ON / Mobile Data ON -- GO BASKET");

            Log.i("DirectMainActivity:--", "DMA:: callUTSWS / INIT FIELDS");
            ticketPassengerNameView.setText(null);
            ticketDOBView.setText(null);
            ticketTypeDescription.setText(null);
            int ticketColor = Color.parseColor("#FFFFFF");
            ticketTypeColor.setBackgroundColor(ticketColor);

            GradientDrawable border = new GradientDrawable();
            border.setColor(0xFFFFFFFF); //white background
            border.setStroke(10, ticketColor); //border in the ticket colour
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ticketInfo.setBackgroundDrawable(border);
            } else {
                ticketInfo.setBackground(border);
            }
            ticketPlateNumberView.setText(null);

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                protected void onPreExecute() {
                    Log.i("DirectMainActivity:--", "DMA:: onPreExecute");
                    // show a progress dialog
                    pd = main.createProgressDialog(DirectMainActivity.this);
                    pd.show();
                }

                protected Void doInBackground(Void... arg0) {
                    // cannot update UI
                    try {
                        Log.i("DirectMainActivity:--", "DMA:: callUTSWS:--JSON");
                        // An IOException is only logged; the handler still reads
                        // main.getHttpResponse() as usual.
                        main.callUTSWS(json);

                    } catch (IOException io) {
                        Log.i("DirectMainActivity:--", io.getMessage());
                    }
                    return null;
                }

                protected void onPostExecute(Void result) {
                    // hide the progress dialog
                    if (pd != null) {
                        Log.i("DirectMainActivity:--", "DMA:: onPostexecute:--Dismiss Progress Indicator");
                        pd.dismiss();
                        // Clears pd so that later dismiss checks find no dialog.
                        progressDialogNull();
                    }

                    Handler handler = new Handler();
                    // Reads the reply 200 ms after the background call has returned.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (tryOnLineValue == true) {
                                Log.i("DirectMainActivity:--", "DMA:: NETWORK AVAILABLE");
                                // An empty reply plays the failure tone. In check-in mode it also
                                // shows a Greek message dialog while fewer than 10 routes are
                                // stored, or the basket-full dialog otherwise. Nothing is stored
                                // here.
                                if ("".equals(main.getHttpResponse())) {
                                    Log.i("DirectMainActivity:--", "DMA:: getHttpResponse EMPTY");

                                    createSuccessSound(false);
                                    if (main.getCheckTypeRadio().equals("0")) {
                                        if (main.getDirectLocalStorageRoutes().size() < 10) {

                                            if (isBasketUsageConfirmed == false) {

                                                showErrorDialog("ΕΞΑΝΤΛΗΘΗΚΕ Ο ΧΡΟΝΟΣ ΑΝΑΜΟΝΗΣ");

                                            } else {
                                                showErrorDialog("ΕΞΑΝΤΛΗΘΗΚΕ Ο ΧΡΟΝΟΣ ΑΝΑΜΟΝΗΣ");
                                            }


                                        } else {
                                            showErrorDialog("Basket is Full (10 Routes Max) !!!\nPlease empty some space");
                                        }
                                    }

                                    barcodeValue.setEnabled(true);
                                    barcodeValue.requestFocus();

                                    if (keyboardOpen == true) {
                                        InputMethodManager imm = (InputMethodManager) activity
                                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                                .getWindowToken(), 0);
                                    }
                                } else {
                                    Log.i("DirectMainActivity:--", "DMA:: getHttpResponse NOT EMPTY");

                                    // Passenger name, birth year, month and day, type description,
                                    // type colour and plate are shown from the first returned
                                    // ticket, when there is one.
                                    UTSWSResponse resp = gs.fromJson(main.getHttpResponse(),
                                            UTSWSResponse.class);
                                    Log.i("DirectMainActivity:--", "DMA:: UTSWsResponse-=- :" + resp.toString());
                                    if (resp.getTickets().size() > 0) {
                                    Log.i("DirectMainActivity:--", "DMA:: PASSENGER NAME: " + resp.getTickets().get(0).getPassengerName());
                                    ticketPassengerNameView.setText(resp.getTickets().get(0).getPassengerName());
                                    ticketDOBView.setText("Y: " + resp.getTickets().get(0).getBirthYears() + "     M: " + resp.getTickets().get(0).getBirthMonths() + "     D: " + resp.getTickets().get(0).getBirthDays());
                                    ticketTypeDescription.setText(resp.getTickets().get(0).getTicketTypeDescription());

                                    try {
                                        if (resp.getTickets().get(0).getTicketTypeColor() != null && !resp.getTickets().get(0).getTicketTypeColor().equals("")) {
                                            // Color.parseColor accepts forms such as "#RRGGBB". An
                                            // unparsable colour throws IllegalArgumentException,
                                            // caught below, and the white border stays.
                                            int ticketColor = Color.parseColor(resp.getTickets().get(0).getTicketTypeColor());
                                            ticketTypeColor.setBackgroundColor(ticketColor);

                                            GradientDrawable border = new GradientDrawable();
                                            border.setColor(0xFFFFFFFF); //white background
                                            border.setStroke(10, ticketColor); //border in the ticket colour
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                ticketInfo.setBackgroundDrawable(border);
                                            } else {
                                                ticketInfo.setBackground(border);
                                            }

                                        }
                                    } catch (Exception e) {
                                        Log.i("DirectMainActivity:--", "DMA:: " + e.getMessage());
                                    }

                                    // The padding is set whenever a ticket came back, even without
                                    // a colour.
                                    ticketInfo.setPadding(5, 15, 5, 15);
                                    ticketPlateNumberView.setText(resp.getTickets().get(0).getPlateNumber());

                                    if (resp.getTickets().get(0).getPlateNumber() != null) {
                                        ticketPlateNumberView.setText(resp.getTickets().get(0).getPlateNumber());
                                    } else {
                                        ticketPlateNumberView.setText(null);
                                    }
                                    }


                                    // A non-zero errorCode fails with the service's errorMsg, even
                                    // when tickets came back.
                                    if (resp.getErrorCode() != 0) {

                                        Log.i("DirectMainActivity:--", "DMA:: A1");
                                        setResponseInfo(false, resp.getErrorMsg(), "", "R");

                                        barcodeValue.setEnabled(true);
                                        barcodeValue.requestFocus();

                                        if (keyboardOpen == true) {
                                            InputMethodManager imm = (InputMethodManager) activity
                                                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                                    .getWindowToken(), 0);
                                        }
                                    } else {

                                        // A zero errorCode with no tickets is still a failure,
                                        // shown with a fixed message.
                                        if (resp.getTickets().size() == 0) {
                                            Log.i("DirectMainActivity:--", "DMA:: B1");
                                            setResponseInfo(false, "UTS Web Service - No Ticket found", "", "R");

                                            barcodeValue.setEnabled(true);
                                            barcodeValue.requestFocus();

                                            if (keyboardOpen == true) {
                                                InputMethodManager imm = (InputMethodManager) activity
                                                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                                        .getWindowToken(), 0);
                                            }
                                        } else {

                                            // The ticket's colour decides the outcome: "R" sets
                                            // retStatus to 0, a failure shown with retMsg, and any
                                            // other colour sets 1, a success.
                                            if (resp.getTickets().get(0).getColor().equals("R")) {

                                                resp.getTickets().get(0).setRetStatus(0);

                                            } else {
                                                resp.getTickets().get(0).setRetStatus(1);
                                            }


                                            if (resp.getTickets().get(0).getRetStatus() == 1) {

                                                Log.i("DirectMainActivity:--", "DMA:: Status: " + resp.getTickets().get(0).getRetStatus());

                                                if (WSmode.equalsIgnoreCase("IN")) {
                                                    Log.i("DirectMainActivity:--", "DMA:: WSmode: IN");

                                                    setResponseInfo(true, "", resp.getTickets().get(0).getRetMsg(), resp.getTickets().get(0).getColor());
                                                    // Forwards nodeReq to main.callNodeWS with "checkin"
                                                    // only in mode "1" and when nodeReq is set; an
                                                    // IOException is only logged.
                                                    if (main.getModeRadio().equals("1") && nodeReq != null) {

                                                        Log.i("DirectMainActivity:--", "DMA:: C3");
                                                        String nodeJson = gs.toJson(nodeReq, NodeTicketRequest.class);
                                                        WSmode = "IN";

                                                        try {

                                                            Log.i("DirectMainActivity:--", "DMA:: C4");
                                                            main.callNodeWS(nodeJson, "checkin");

                                                        } catch (IOException io) {
                                                            Log.i("DirectMainActivity:--", "DMA:: C4" + io.getMessage());
                                                        }

                                                    }

                                                    Log.i("DirectMainActivity:--", "DMA:: C5");

                                                    barcodeValue.setEnabled(true);
                                                    barcodeValue.requestFocus();

                                                    if (keyboardOpen == true) {
                                                        InputMethodManager imm = (InputMethodManager) activity
                                                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                                                .getWindowToken(), 0);
                                                    }

                                                } else {

                                                    Log.i("DirectMainActivity:--", "DMA:: C6");
                                                    // A check-out success always shows this fixed text,
                                                    // not the service's retMsg; the colour still decides
                                                    // green or yellow.
                                                    setResponseInfo(true, "", "Ticket CheckOut Success", resp.getTickets().get(0).getColor());
                                                    if (main.getModeRadio().equals("1") && nodeReq != null) {

                                                        Log.i("DirectMainActivity:--", "DMA:: C7");
                                                        String nodeJson = gs.toJson(nodeReq, NodeTicketRequest.class);

                                                        try {
                                                            Log.i("DirectMainActivity:--", "DMA:: C8");
                                                            // Same forwarding as for check-in, with "checkout";
                                                            // an IOException is dropped without a log.
                                                            main.callNodeWS(nodeJson, "checkout");
                                                        } catch (IOException io) {
                                                        }

                                                    }

                                                    barcodeValue.setEnabled(true);
                                                    barcodeValue.requestFocus();

                                                    if (keyboardOpen == true) {
                                                        InputMethodManager imm = (InputMethodManager) activity
                                                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                                                .getWindowToken(), 0);
                                                    }
                                                }


                                            } else {

                                                Log.i("DirectMainActivity:--", "DMA:: Status NOT1 Status IS: " + resp.getTickets().get(0).getRetStatus());

                                                setResponseInfo(false, resp.getTickets().get(0).getRetMsg(), "", "R");

                                                barcodeValue.setEnabled(true);
                                                barcodeValue.requestFocus();

                                                if (keyboardOpen == true) {
                                                    InputMethodManager imm = (InputMethodManager) activity
                                                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                                            .getWindowToken(), 0);
                                                }
                                            }

                                        }

                                    }

                                }


                            } else {

                                Log.i("DirectMainActivity:--", "DMA:: NETWORK NOT AVAILABLE");

                                createSuccessSound(false);
                                // Same handling as an empty reply above.
                                if (main.getCheckTypeRadio().equals("0")) {

                                    if (main.getDirectLocalStorageRoutes().size() < 10) {

                                        if (isBasketUsageConfirmed == false) {

                                            showErrorDialog("ΕΞΑΝΤΛΗΘΗΚΕ Ο ΧΡΟΝΟΣ ΑΝΑΜΟΝΗΣ");

                                        } else {
                                            showErrorDialog("ΕΞΑΝΤΛΗΘΗΚΕ Ο ΧΡΟΝΟΣ ΑΝΑΜΟΝΗΣ");
                                        }

                                    } else {
                                        showErrorDialog("Basket is Full (10 Routes Max) !!!\nPlease empty some space");
                                    }
                                }

                                barcodeValue.setEnabled(true);
                                barcodeValue.requestFocus();

                                if (keyboardOpen == true) {
                                    InputMethodManager imm = (InputMethodManager) activity
                                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView()
                                            .getWindowToken(), 0);
                                }
                            }
                        }
                    }, 200);
                }
            };
            // Executes with no parameters; onPreExecute shows the progress dialog before the
            // background call starts.
            task.execute((Void[]) null);
        }

    }


    /**
     * Reads a JSON array from the app's files directory. For each element whose DepartDate,
     * DepartTime and DeparturePort equal the arguments, it maps that element's RouteID (TripPorts
     * for any other file name) to its array position. Equal keys keep the later position. A
     * missing file, bad JSON or an element lacking one of these fields ends the scan and returns
     * what was collected so far, often an empty map, and the callers then fall back to hashes.
     */
    private Map<String, Integer> findRouteIDAndPosition(String fileName, String departDate, String departTime, String departurePort) {
        Log.i("callUTSWS:--", "findRouteIDAndPosition");
        Map<String, Integer> routeIDPositionMap = new HashMap<>();

        File file = new File(getFilesDir(), fileName);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }

            JSONArray jsonArray = new JSONArray(jsonContent.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The comparison is exact string equality, so the stored values must use the same
                // date and time format as main's selected departure.
                if (jsonObject.getString("DepartDate").equals(departDate) &&
                        jsonObject.getString("DepartTime").equals(departTime) &&
                        jsonObject.getString("DeparturePort").equals(departurePort)) {


                    Log.i("callUTSWS:--", "SELECTED DepartDate: " + jsonObject.getString("DepartDate"));
                    Log.i("callUTSWS:--", "SELECTED DepartTime: " + jsonObject.getString("DepartTime"));
                    Log.i("callUTSWS:--", "SELECTED DeparturePort: " + jsonObject.getString("DeparturePort"));

                    String routeID = fileName.equals("itineraries.json") ? jsonObject.getString("RouteID") : jsonObject.getString("TripPorts");

                    routeIDPositionMap.put(routeID, i);
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return routeIDPositionMap;
    }


    /**
     * Success plays the ringback and failure a pip, both for 300 ms; any exception is only logged.
     */
    public void createCovidSound(boolean success) {
        Log.i("DirectMainActivity", "createCovidSound");
        try {
            if (success==false){
                toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 300);
            } else {
                toneG.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 300);
            }
        } catch (Exception e) {
            Log.i("TONEMESSAGE", e.getMessage());
        }
    }


    /**
     * Same tones as createCovidSound, except that the success tone lasts 900 ms.
     */
    public void createSuccessSound(boolean success) {
        Log.i("DirectMainActivity", "createSuccessSound");
        try {
            if (success==false){
                toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 300);
            } else {
                toneG.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 900);
            }
        } catch (Exception e) {
            Log.i("TONEMESSAGE", e.getMessage());
        }
    }


    /**
     * Cuts the field's text at the first newline, tab and carriage return, in that order, as
     * decodebarCode does, and keeps the result in a local variable.
     */
    public void showBarcodeValue() {

        Log.i("DirectMainActivity", "showBarcodeValue");

        Context context = getApplicationContext();
        String text =  barcodeValue.getText().toString();

        if (text.indexOf('\n') > -1) {
            int idx = text.indexOf('\n');
            text = text.substring(0, idx);
        }

        if (text.indexOf('\t') > -1) {
            int idx = text.indexOf('\t');
            text = text.substring(0, idx);
        }

        if (text.indexOf('\r') > -1) {
            int idx = text.indexOf('\r');
            text = text.substring(0, idx);
        }
    }

    /**
     * Null becomes an empty string; anything else becomes its toString().
     */
    public String getValue(Object o) {

            if (o==null) return "";
            return o.toString();
    }

    /**
     * Empty or non-integer text gives 0.
     */
    public int getInt(Object value) {
        Log.i("DirectMainActivity:--", "getInt");
        if (getValue(value).equals("")) return 0;
        try {
            int newint = Integer.parseInt(getValue(value));
            return newint;

        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Empty or non-numeric text gives 0.
     */
    public double getDouble(Object value) {
        Log.i("DirectMainActivity:--", "getDouble");
        if (getValue(value).equals("")) return 0;
        try {
            double newint = Double.parseDouble(getValue(value));
            return newint;

        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lets later dismiss checks see that no progress dialog is open.
     */
    public void progressDialogNull() {
        pd = null;
    }

    protected void hideKeyboard(View view) {

        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        in.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Runs after every onCreate and on each return to the screen, and always leaves
     * DirectIgnoreSwitch as "false" in both preferences and main.
     */
    @Override
    public void onResume(){
        super.onResume();
        final SharedPreferences.Editor ed = main.getmPrefs().edit();
        ed.putString("DirectIgnoreSwitch", "false");
        ed.commit();
        main.setDirectIgnoreRadio(false);
        Log.d(getClass().getSimpleName(), "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("DirectMainActivity:--", "onPause Void");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i("DirectMainActivity:--", "onStop Void");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the alarm-stream generator that onCreate left in toneG.
        toneG.release();

        Log.i("DirectMainActivity:--", "onDestroy Void");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("DirectMainActivity:--", "onRestart Void");
    }

    /**
     * Classifies the scanned text off the UI thread and routes the result. With tryOnLineValue
     * off, check-out is refused, and check-in reaches processValue only if basket use was
     * confirmed or fewer than 10 routes are stored. With it on, the result goes to processValue
     * with reachability true.
     */
    private class MyAsyncTask extends AsyncTask<Object, Void, Map<String, CovidPassResponse>> {
        private boolean isNetworkEndPointReachable=false;

        @Override
        protected void onPreExecute() {
            // Replaces pd with a dialog from main, shown until onPostExecute.
            pd = main.createProgressDialog(DirectMainActivity.this);
            pd.show();
        }

        @Override
        protected Map<String, CovidPassResponse> doInBackground(Object... params) {

            String  text = (String) params[0];
            isNetworkEndPointReachable =  (Boolean) params[1];
            // The result either marks the text as a ticket (CovidStatusEnum.TICKET) or carries a
            // pass status; processValue handles both.
            CovidPassResponse cpr = Covid.checkTypeOfQrCode(text);
            Map<String, CovidPassResponse> map=new HashMap<>();
            map.put(text,cpr);
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, CovidPassResponse> result) {
            if (pd != null) {
                pd.dismiss();
                progressDialogNull();
            }

            // Offline, check-out is refused outright and the field is reset, so no basket entry is
            // made for it.
            if (!tryOnLineValue) {
                if (main.getCheckTypeRadio().equals("1")) {
                    showErrorDialog("There is no NETWORK / Check-OUT Procedure can't be executed");
                    barcodeValue.setText("");
                    barcodeValue.setEnabled(true);
                    barcodeValue.requestFocus();
                } else {
                    if (isBasketUsageConfirmed == true) {
                        processValue(result,false);
                    } else {
                        if (main.getDirectLocalStorageRoutes().size() < 10) {
                            processValue(result,false);
                        } else {
                            showErrorDialog("Basket is Full (10 Routes Max) !!!\nPlease empty some space");
                            // Only the field is cleared; processValue does not run for this scan.
                            barcodeValue.setText("");
                        }
                    }
                }
            } else {
                processValue(result,true);
            }

        }
    }

}
