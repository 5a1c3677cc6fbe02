/*
 * Lets the user pick one direct-mode itinerary for check-in or check-out, then stores that choice
 * and moves on to DirectMainActivity. onCreate wires the views and starts getData, whose AsyncTask
 * checks the network and the endpoint, loads ports, and 500 ms after finishing loads itineraries
 * and fills the route spinner. Picking a row shows its trip and port lines, and Proceed runs
 * saveSettings, which writes the chosen row to shared preferences and to the MainClass instance.
 * All of these steps read the shared MainClass state, above all checkTypeRadio, where "0" means
 * check-in and "1" means check-out. Spinner positions double as indexes into main's itinerary list
 * and label list, so both lists must keep the same order.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements OnItemSelectedListener, but the spinner is given an anonymous listener
 * that forwards to this class's onItemSelected before updating the detail text.
 */
public class DirectSelectRouteActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    //Variable Declarations
    Button proceedButton;
    Spinner spinner;

    /**
     * Localized texts filled by translateFields from main's app strings.
     */
    String yesStr;
    String noStr;
    String route_choiceStr;
    String youchoseStr;
    String want_to_proceedStr;

    /**
     * Taken from the application object in onCreate; holds the ports, itineraries, mode flag,
     * preferences and timeouts this screen reads and writes.
     */
    MainClass main;
    TextView tripDetails;
    TextView portDetails;
    TextView statusText;
    TextView checkTypeText;


    /**
     * Created in onPreExecute and dismissed by the delayed runnable in onPostExecute, in both its
     * error and success branches.
     */
    ProgressDialog pd;
    /**
     * Index of the last row reported by onItemSelected, or -1 before any selection;
     * getDropDownView uses it to highlight that row.
     */
    int selectedItem = -1;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this call
        // stays above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.direct_activity_select_route);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Casting the Application to CHECKIN throws ClassCastException if the app runs under
        // another application class.
        main = ((CHECKIN) this.getApplication()).getMain();
        spinner = (Spinner) findViewById(R.id.routeSpinner);

        tripDetails = (TextView) findViewById(R.id.tripDetails);
        portDetails = (TextView) findViewById(R.id.portDetails);
        statusText = (TextView) findViewById(R.id.statusText);
        checkTypeText = (TextView) findViewById(R.id.checkTypeText);
        spinner.getBackground().setColorFilter(this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        proceedButton = (Button) findViewById(R.id.proceedButton);

        // Spinner positions match main.getDirectItineraries() because the adapter labels are built
        // from that list in the same order, so position indexes both.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parentView, View selectedItemView, int position, long id) {
                // Forwarding first keeps selectedItem current before the detail text changes, so
                // the dropdown highlight follows the choice.
                DirectSelectRouteActivity.this.onItemSelected(parentView, selectedItemView, position, id);
                Log.i("DirectSelectRouteAct:--","Position:"+ position);
                Log.i("DirectSelectRouteAct:--","Date:"+ main.getDirectItineraries().get(position).getDepartTime());

                // Each port description is found in two steps: the itinerary's port value is
                // looked up in getDirectPortsMap, and that result indexes directPorts.
                tripDetails.setText("Trip: "+  main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getFirstPort())).getDescription() + "-" + main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getLastPort())).getDescription());

                // Check-in ("0") shows departure date, time and port; check-out ("1") shows
                // arrival data; any other mode value changes only tripDetails.
                if (main.checkTypeRadio.equals("0")){
                    checkTypeText.setText("Selection: CHECK-IN");

                    String dDate = main.getDirectItineraries().get(position).getDepartDate();
                    String dTime = main.getDirectItineraries().get(position).getDepartTime();
                    String dFirstPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getFirstPort())).getDescription();
                    String dLastPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getLastPort())).getDescription();
                    String dPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getDeparturePort())).getDescription();
                    portDetails.setText("Port: "+ dDate+" "+dTime +" "+ dPort );
                } else if (main.checkTypeRadio.equals("1")){
                    checkTypeText.setText("Selection: CHECK-OUT");

                    String aDate = main.getDirectItineraries().get(position).getArrivalDate();
                    String aTime = main.getDirectItineraries().get(position).getArrivalTime();
                    String aFirstPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getFirstPort())).getDescription();
                    String aLastPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getLastPort())).getDescription();
                    String aPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(position).getArrivalPort())).getDescription();
                    portDetails.setText("Port: "+ aDate+" "+aTime +" "+ aPort );
                }


                // The spinner stays hidden after a choice; tapping tripDetails or portDetails
                // shows it again and reopens its dropdown.
                spinner.setVisibility(View.INVISIBLE);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Clears the port line and prompts the user to tap the trip line to choose a
                // route.
                tripDetails.setText("Click to Select");
                portDetails.setText("");
            }

        });


        // The text views stand in for the hidden spinner: a tap makes it visible and opens the
        // dropdown through performClick.
        tripDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                spinner.setVisibility(View.VISIBLE);
                spinner.performClick();
            }
        });

        portDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                spinner.setVisibility(View.VISIBLE);
                spinner.performClick();
            }
        });

        // Get the Vessels Ports ans Itineraries -  Make ArrayAdapter
        try {
            Log.i("DirectSelectRouteAct:--","Get Ports and Itineraries- Make ArrayAdapter");
            // The try only guards starting the task; exceptions thrown later in doInBackground or
            // in the delayed runnable are not caught here.
            getData();

        } catch (Exception e)  {
            Log.i("DirectSelectRouteAct:--","getData() hits on Exception"+e.getMessage());
            showErrorDialog("DirectSelectRouteAct:--: " + e.getMessage());
            e.printStackTrace();
        }

// The Button - Proceed
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void  onClick(View v)  {
                saveSettings();
            }
        });

        // setAllCaps exists only from API 14, so older devices skip it and keep the theme's
        // default caps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proceedButton.setAllCaps(false);
        }


    }


    // Loads ports and itineraries in the background, then fills the route spinner
    public void  getData() {
        // The two flags are written on the background thread in doInBackground and stay inside the
        // task.
        AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
            boolean isNetWorkAvailable = false;
            boolean isEndPointReachable = false;
            // Show a progress dialog while loading
            @Override
            protected void  onPreExecute() {
                Log.i("DirectSelectRouteAct:--","onPreExecute is Executed 1st getData");
                pd = new ProgressDialog(DirectSelectRouteActivity.this);
                // Not cancelable, so the user cannot touch the screen until the delayed runnable
                // dismisses the dialog.
                pd.setCancelable(false);
                pd.setMessage("Checking EndPoint\nReachability");
                pd.show();
            }

            @Override
            protected Void  doInBackground(Void... params)  {
                Log.i("DirectSelectRouteAct:--","doInBackground is Executed 2nd getData");
                // Both checks run on the background thread so that any waiting they do does not
                // block the UI.
                isNetWorkAvailable = main.isNetworkAvailable(DirectSelectRouteActivity.this);
                isEndPointReachable = main.isEndPointReachable();

                // The boolean passed to getDirectModePorts is true only when the network is
                // available and the endpoint answered; if either check fails it is false.
                if (isNetWorkAvailable && isEndPointReachable) {

                    main.getDirectModePorts(true);
                } else {
                    main.getDirectModePorts(false);
                }
                return null;
            }

            @Override
            protected void  onPostExecute(Void result) {
                Log.i("DirectSelectRouteAct:--","onPostExecute is Executed 3rd getData");
                // onPostExecute runs on the UI thread, so this Handler belongs to the main looper
                // and the runnable can touch views after its 500 ms delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stuff that updates the UI
                        Log.i("DirectSettingsAct:--", "onPostExecute Delay 500ms");

                        // A non-empty jsonErrorDescr left by the ports load stops the itinerary
                        // step: the error is shown, the dialog closes, and the spinner and proceed
                        // button stay as they were.
                        if (main.jsonErrorDescr != null && !main.jsonErrorDescr.equals("")) {
                            showErrorDialog(main.jsonErrorDescr);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        } else {
                            String  itinerariesdate ="";
                            Log.i("DirectSelectRouteAct:--","getDirectModeItineraries()");
                            // Itineraries are loaded here on the UI thread, after the ports,
                            // because the labels below resolve port descriptions from directPorts.
                            main.getDirectModeItineraries();
                            Log.i("DirectSelectRouteAct:--","CHECK IS:" +main.getCheckTypeRadio() + " Size IS--:"+main.getDirectItineraries().size());
                            if (main.getDirectItineraries().size() > 0) {
                                List<String> itinerariesList = new ArrayList<String>();
                                // Builds one label per itinerary in list order, so label i and
                                // itinerary i always describe the same route.
                                for (int i = 0;i < main.getDirectItineraries().size(); i++) {
                                    // for itineraries
                                    {
                                        if (main.checkTypeRadio.equals("0")){
                                            int routeId = main.getDirectItineraries().get(i).routeId;
                                            String dDate = main.getDirectItineraries().get(i).getDepartDate();
                                            String dTime = main.getDirectItineraries().get(i).getDepartTime();
                                            String dFirstPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(i).getFirstPort())).getDescription();
                                            String dLastPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(i).getLastPort())).getDescription();
                                            String dPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(i).getDeparturePort())).getDescription();
                                            // A label is the first five characters of the date,
                                            // two spaces, the time, then the first and last port
                                            // in brackets and an arrow to the departure port, for
                                            // example "DD/MM  HH:MM   [A-B]  -->  A"; a date
                                            // shorter than five characters throws here.
                                            itinerariesList.add(dDate.substring(0, 5)+"  " +  dTime + "   [" + dFirstPort + "-" + dLastPort + "]  -->  " + dPort);

                                            if (i == 0) {
                                                dDate.substring(6);
                                                // itinerariesdate keeps the full date string of the
                                                // first row; later it is appended in bold to
                                                // statusText.
                                                itinerariesdate = dDate;
                                            }
                                        } else if (main.checkTypeRadio.equals("1")){
                                            int routeId = main.getDirectItineraries().get(i).routeId;
                                            String aDate = main.getDirectItineraries().get(i).getArrivalDate();
                                            String aTime = main.getDirectItineraries().get(i).getArrivalTime();
                                            String aFirstPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(i).getFirstPort())).getDescription();
                                            String aLastPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(i).getLastPort())).getDescription();
                                            String aPort = main.directPorts.get(main.getDirectPortsMap().get(main.getDirectItineraries().get(i).getArrivalPort())).getDescription();
                                            itinerariesList.add(aDate.substring(0, 5)+"  " +  aTime + "   [" + aFirstPort + "-" + aLastPort + "]  -->  " + aPort);

                                            if (i == 0) {
                                                aDate.substring(6);
                                                itinerariesdate = aDate;
                                            }
                                        }
                                    }
                                }
                                // Checks jsonErrorDescr again after the itinerary load; the list
                                // is still installed after the error dialog is shown.
                                if (main.jsonErrorDescr != null && !main.jsonErrorDescr.equals("")) {
                                    showErrorDialog(main.jsonErrorDescr);;
                                }

                                // saveSettings later reads this label list back by spinner
                                // position, so it must stay parallel to getDirectItineraries().
                                main.setDirectItinerariesList(itinerariesList);

                                ArrayAdapter <String>  dataAdapter = new ArrayAdapter <String>(DirectSelectRouteActivity.this,R.layout.spinner_item_top, itinerariesList)  {

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getDropDownView(position, convertView, parent);
                                        // Enabled rows get the blue background and disabled rows
                                        // grey; the currently selected row then overrides either
                                        // colour with its highlight.
                                        if (isEnabled(position)) {
                                            // if Direct check in, checkInStatus==0 then it cannot be pushed
                                            v.setBackgroundColor(getResources().getColor(R.color.bsfblue));
                                        } else {
                                            v.setBackgroundColor(Color.GRAY);
                                        }
                                        if (position == selectedItem) {
                                            v.setBackgroundColor(Color.rgb(125, 153, 212));
                                        }
                                        return v;
                                    }

                                    @Override
                                    public boolean isEnabled(int position) {

                                        // In check-in mode a row whose checkInStatus is "0" cannot
                                        // be tapped in the dropdown; in any other mode every row
                                        // is enabled.
                                        if (main.getCheckTypeRadio().equals("0")) { // If its checkin mode
                                            return !main.getDirectItineraries().get(position).checkInStatus.equals("0");
                                        } else {
                                            return true;
                                        }
                                    }




                                };
                                // Drop down layout style
                                dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

                                spinner.setAdapter(dataAdapter);
                                // Opens the dropdown immediately so the user picks a route without
                                // tapping first.
                                spinner.performClick();


                                // translateFields must run before the status line is built below,
                                // because it replaces statusText, which the bold date is then
                                // appended to.
                                if (main.getDirectItinerariesList().size()>1) {
                                    translateFields();
                                }
                                // if list contains 1 row - itinerary
                                if (main.getDirectItinerariesList().size()==1) {
                                    translateFields();
                                }
                                if (main.getDirectItinerariesList().size()==0) {
                                    showErrorDialog("There are NO Routes for selected Day");
                                }
                                CharSequence boldSubstr = "      ["+itinerariesdate+"] ";
                                String norm = statusText.getText()+"";
                                SpannableString  span2  =   new  SpannableString(norm+boldSubstr);
                                // The bold span starts one character after norm, skipping the
                                // first of the six leading spaces; for example with norm "Found"
                                // (length 5) bolding starts at index 6 and runs to the end,
                                // covering the rest of the spaces, the bracketed date and the
                                // trailing space.
                                span2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), norm.length()+1, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                statusText.setText(span2);

                                // Proceed is enabled only after a non-empty list is installed and
                                // disabled when no itineraries came back.
                                proceedButton.setEnabled(true);
                            }
                            else  {
                                showErrorDialog("There are NO Itineraries for Vessel on this Date\n*Check EndPoint");
                                proceedButton.setEnabled(false);
                            }
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }//else end

                    }
                }, 500);
            }
        };//end Async

        mAsyncTask.execute((Void[]) null);
    }


    /**
     * Writes the spinner's current row to shared preferences and main's in-memory fields, resets
     * the temporary timeout and opens DirectMainActivity.
     */
    public void  saveSettings() {

        Log.i("SelectRouteOn-Line","SAVE SETTINGS");
        // Values go into this editor and reach storage only at commit, after the mode branch.
        SharedPreferences.Editor e = main.getmPrefs().edit();

        // The spinner's reported selection is used rather than selectedItem; it is -1 when the
        // spinner has no selection, which the list lookups below cannot handle.
        int selectedSpinnerPosition = spinner.getSelectedItemPosition();

        // Any mode other than "0" is handled as check-out and stores arrival fields instead of
        // departure fields.
        if (main.getCheckTypeRadio().equals("0")) {
            // A route closed for check-in (the spinner's first row by default) is not saved.
            if (main.getDirectItineraries().get(selectedSpinnerPosition).checkInStatus.equals("0")) {
                showErrorDialog("Check-In is closed for this Route");
                return;
            }

            Log.i("SelectRouteOn-Line","SelectedDepartureID:"+main.getDirectItineraries().get(selectedSpinnerPosition).getId());
            // The id is stored as a string by prefixing an empty string.
            e.putString("SelectedDepartureID", ""+ main.getDirectItineraries().get(selectedSpinnerPosition).getId());

            Log.i("SelectRouteOn-Line","SelectedRouteInfo:"+ main.getDirectItinerariesList().get(selectedSpinnerPosition).toString());
            e.putString("SelectedRouteInfo", main.getDirectItinerariesList().get(selectedSpinnerPosition).toString());

            // Port and date are read through getDirectItineraryById with the spinner position,
            // while the id and label come from get on the lists.
            Log.i("SelectRouteOn-Line","SelectedDeparturePort:"+main.getDirectItineraryById(selectedSpinnerPosition).getDeparturePort());
            e.putString("SelectedDeparturePort", main.getDirectItineraryById(selectedSpinnerPosition).getDeparturePort());

            Log.i("SelectRouteOn-Line","SelectedDepartureDate:"+main.getDirectItineraryById(selectedSpinnerPosition).getDepartDate().concat(" ").concat(main.getDirectItineraryById(selectedSpinnerPosition).getDepartTime()));

            // The stored date is the date and time joined by one space.
            e.putString("SelectedDepartureDate", main.getDirectItineraryById(selectedSpinnerPosition).getDepartDate().concat(" ").concat(main.getDirectItineraryById(selectedSpinnerPosition).getDepartTime()));
            // Both branches reset DirectIgnoreSwitch to "false" on every save.
            e.putString("DirectIgnoreSwitch", "false");
            // The same choice is mirrored into main so other screens can read it without going
            // back to the preferences.
            main.setDirectSelectedRouteID(main.getDirectItineraries().get(selectedSpinnerPosition).getId());
            main.setDirectSelectedRouteInfo(main.getDirectItinerariesList().get(selectedSpinnerPosition).toString());
            main.setDirectSelectedDeparturePort(main.getDirectItineraries().get(selectedSpinnerPosition).getDeparturePort());
            main.setDirectSelectedDepartureDate(main.getDirectItineraries().get(selectedSpinnerPosition).getDepartDate().concat(" ").concat(main.getDirectItineraryById(selectedSpinnerPosition).getDepartTime()));

        } else {
            Log.i("SelectRouteOn-Line","SelectedArrivalID:"+main.getDirectItineraries().get(selectedSpinnerPosition).getId());
            e.putString("SelectedArrivalID", ""+ main.getDirectItineraries().get(selectedSpinnerPosition).getId());

            Log.i("SelectRouteOn-Line","SelectedRouteInfo:"+ main.getDirectItinerariesList().get(selectedSpinnerPosition).toString());
            e.putString("SelectedRouteInfo", main.getDirectItinerariesList().get(selectedSpinnerPosition).toString());

            Log.i("SelectRouteOn-Line","SelectedArrivalPort:"+main.getDirectItineraryById(selectedSpinnerPosition).getArrivalPort());
            e.putString("SelectedArrivalPort", main.getDirectItineraryById(selectedSpinnerPosition).getArrivalPort());

            Log.i("SelectRouteOn-Line","SelectedArrivalDate:"+main.getDirectItineraryById(selectedSpinnerPosition).getArrivalDate().concat(" ").concat(main.getDirectItineraryById(selectedSpinnerPosition).getArrivalTime()));

            e.putString("SelectedArrivalDate", main.getDirectItineraryById(selectedSpinnerPosition).getArrivalDate().concat(" ").concat(main.getDirectItineraryById(selectedSpinnerPosition).getArrivalTime()));
            e.putString("DirectIgnoreSwitch", "false");
            main.setDirectSelectedRouteID(main.getDirectItineraries().get(selectedSpinnerPosition).getId());
            main.setDirectSelectedRouteInfo(main.getDirectItinerariesList().get(selectedSpinnerPosition).toString());
            main.setDirectSelectedArrivalPort(main.getDirectItineraries().get(selectedSpinnerPosition).getArrivalPort());
            main.setDirectSelectedArrivalDate(main.getDirectItineraries().get(selectedSpinnerPosition).getArrivalDate().concat(" ").concat(main.getDirectItineraryById(selectedSpinnerPosition).getArrivalTime()));

        }

        // commit writes synchronously, so the values are stored before DirectMainActivity starts.
        e.commit();

        try {

            Log.i("SelectRouteOn-Line", "Save Settings MAX TIMEOUT IS SET AT:"+ main.getDirectMaxTimeOut());
            // The temporary timeout is reset to the maximum on each save; an exception here is
            // only logged and does not stop navigation.
            main.setDirectTempTimeOut(main.getDirectMaxTimeOut());
            Log.i("SelectRouteOn-Line", "Save Settings SET TEMP TIME OUT AT:"+ main.getDirectTempTimeOut());
        } catch (Exception ex) {
            Log.i("SelectRouteOn-Line", ex.getMessage());
            ex.getMessage();
        }

        Log.i("SelectRouteOn-Line", "Save Settings DirectSelectRouteActivity");
        // This activity is not finished, so back from DirectMainActivity returns to this screen.
        Intent intent = new Intent(DirectSelectRouteActivity.this,DirectMainActivity.class);
        startActivity(intent);
    }


    //Translate
    public void  translateFields() {

        // Replaces the status text and button label with app-string lookups by key, then caches
        // the message texts.
        statusText.setText(main.getAppStrings().get("manyroutesfound"));
        proceedButton.setText(main.getAppStrings().get("proceed_online"));
        // Messages
        yesStr = main.getAppStrings().get("yes");
        noStr = main.getAppStrings().get("no");
        route_choiceStr = main.getAppStrings().get("route_choice");
        youchoseStr = main.getAppStrings().get("have_chosen");
        want_to_proceedStr = main.getAppStrings().get("want_to_proceed");
    }

    /**
     * Shows a cancelable alert with the localized "error" title, the given message and one OK
     * button that cancels the dialog; it needs main, so it works only after onCreate assigns it.
     */
    public void  showErrorDialog(String theMessage) {

        AlertDialog alertDialog = new AlertDialog.Builder(DirectSelectRouteActivity.this).create();
        // Setting Dialog Title
        String theTitle = main.getAppStrings().get("error");
        int theIcon = R.drawable.cancel;
        alertDialog.setCancelable(true);
        // Setting Dialog Title
        alertDialog.setTitle(theTitle);
        // Setting Dialog Message
        alertDialog.setMessage(theMessage);
        // Setting Icon to Dialog
        alertDialog.setIcon(theIcon);
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void  onClick(DialogInterface dialog, int which) {
                dialog.cancel();}
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Records the position so the dropdown can highlight it; the anonymous spinner listener calls
     * this before updating the detail text.
     */
    public void  onItemSelected(AdapterView <?>   parent,
                                View    view,
                                int     position    ,long id){

        String selected = parent.getItemAtPosition(position).toString();
        selectedItem   = position;

    }

    /**
     * Required by the interface; the anonymous listener handles the empty-selection case itself.
     */
    public void  onNothingSelected(AdapterView<?>  arg0) {
    }


    /**
     * Leaving with back resets the mode flag to check-in ("0") in main before finishing.
     */
    public void  onBackPressed() {
        main.setCheckTypeRadio("0");
        finish();
    }

}
