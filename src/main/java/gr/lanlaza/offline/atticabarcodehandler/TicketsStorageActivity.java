package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one stored basket, identified by the ItineraryID and RouteID extras. From here the
 * basket can be sent to check-in, deleted, or moved to another departure. All basket data lives in
 * JSON files in the app's private files directory.
 */
public class TicketsStorageActivity extends AppCompatActivity {


    TabLayout tabLayout;
    ViewPager viewPager;
    MainClass main;
    private TicketsCustomAdapter adapter;
    private TicketFragment ticketFragment;
    ProgressDialog pd;
    boolean netStatus;
Button backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tickets_storage_activity);
        main = ((CHECKIN) getApplication()).getMain();
        // MainClass can close this screen from outside, but only when it passes finishActivity =
        // true.
        main.setOnDismissListener(new MainClass.OnDismissListener() {
            @Override
            public void onDismiss(boolean finishActivity) {
                if (finishActivity) {
                    finish();
                }
            }
        });

        Button sendTickets = findViewById(R.id.sendTickets);
        Button deleteTickets = findViewById(R.id.deleteTickets);
        Button changeRoute = findViewById(R.id.changeRoute);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setAllCaps(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("TicketsStorageAct:--","Back Button Pressed");
                onBackPressed();
            }
        });

        TextView routeInfo = findViewById(R.id.routeInfo);

        // Retrieve the Intent that started this Activity
        Intent intent = getIntent();

// Extract the individual pieces of route data from the Intent
        int routeId = intent.getIntExtra("RouteID", -1); // Use a default value in case of failure
        // A missing extra gives -1. The RouteID is checked against -1 further down; the
        // ItineraryID is not.
        int itineraryId = intent.getIntExtra("ItineraryID", -1); // Apply the same to Itinerary ID
        String routeDepartDatetime = intent.getStringExtra("DepartDateTime");
        String routeFromPort = intent.getStringExtra("FromPort");
        // Load the ports data from JSON file
        List<String> portsList = loadJsonData("ports.json");

        // Create a map to store port code - description pairs
        Map<String, String> portsMap = new HashMap<>();
        for (String portData : portsList) {
            // Entries come from loadJsonData as "CODE - Description". A description that itself
            // contains " - " splits into more than two parts, so that port is left out of the map.
            String[] parts = portData.split(" - "); // Format is "PortCode - Description"
            if (parts.length == 2) {
                portsMap.put(parts[0], parts[1]);
            }
        }

        // Match the routeFromPort code with its description
        String fullPortDescription = portsMap.get(routeFromPort);

        // If the port code has no entry in ports.json, the map returns null and Java string
        // concatenation shows it as the text "null".
        routeInfo.setText(routeDepartDatetime + " - " + fullPortDescription);

// Check if routeId is valid before proceeding
        if (routeId != -1) {
            // Without a valid routeId, all three buttons keep the visibility set in the layout.
            try {
                // This file-name pattern is rebuilt in changeBasketRoute, renameTicketsJsonFile
                // and deleteBasket. It must match exactly there, or those steps touch a different
                // or missing file.
                String fileTickets = "local_storage_tickets_" + itineraryId + "_" + routeId + ".json";
                main.getDirectModeLocalStorageTickets(fileTickets);
                // The send button is shown only when the loaded basket has at least one ticket.
                if (main.getDirectLocalStorageTickets().size() > 0) {
                    sendTickets.setVisibility(View.VISIBLE);
                } else {
                    sendTickets.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                String exceptionString = e.getMessage();
            }
            try {
                String fileLogs = "local_storage_logs_" + itineraryId + "_" + routeId + ".json";
                main.getDirectModeLocalStorageLogs(fileLogs);
                if (main.getDirectLocalStorageTickets().size() == 0) {
                    deleteTickets.setVisibility(View.VISIBLE);
                } else {
                    deleteTickets.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                String exceptionString = e.getMessage();
            }
            changeRoute.setVisibility(View.VISIBLE);
        } else {
            // Log the case where routeId is not valid
            Log.i("TicketsStorageAct--:", "No valid routeId found");
        }


        sendTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show confirmation dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(TicketsStorageActivity.this);
                builder.setTitle("Confirmation");
                builder.setMessage("Are you sure you want to send the tickets to check-in?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("TicketsStorageAct:--", "Send is YES, itineraryId:" + itineraryId + " routeId:" + routeId);
                        try {
                            basketSendTickets(routeId, routeFromPort, routeDepartDatetime, itineraryId);

                        } catch (Exception e) {
                            Log.i("RoutesStorageAct:--", "basketSendTickets hits on Exception" + e.getMessage());
                            e.printStackTrace();
                        }
                        dialog.dismiss(); // Dismiss the dialog
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Dismiss the dialog
                    }
                });

                // Create and show the dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        deleteTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show confirmation dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(TicketsStorageActivity.this);
                builder.setTitle("Confirmation");
                builder.setMessage("Are you sure you want to delete the log tickets?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("TicketsStorageAct:--", "Delete Tickets Pressed for itineraryId:" + itineraryId + "routeId:" + routeId);
                        deleteBasket(itineraryId, routeId);
                        dialog.dismiss(); // Dismiss the dialog
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Dismiss the dialog
                    }
                });

                // Create and show the dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        changeRoute.setOnClickListener(new View.OnClickListener() {
            private AlertDialog alertDialog;

            @Override
            public void onClick(View view) {
                // Inflate a custom dialog layout
                View dialogView = getLayoutInflater().inflate(R.layout.changeroute_dialog_layout, null);

                Spinner spinnerPortsField = dialogView.findViewById(R.id.spinnerPortsField);
                Button changeRouteButton = dialogView.findViewById(R.id.changeRouteButton);
                TextInputEditText dateTimePicker = dialogView.findViewById(R.id.dateTimePicker);

                // Fill the date field with the current route info
                dateTimePicker.setText(routeDepartDatetime);

                // Set up date-time picker for dateTimePicker EditText
                dateTimePicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDateTimePicker(dateTimePicker, routeDepartDatetime);
                    }
                });
                populateSpinners(spinnerPortsField, routeFromPort);
                // Set up "changeRouteButton" to change the basket route and dismiss the dialog
                changeRouteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Get the selected values from the spinner and the date field
                        String spinnerPortCode = (String) spinnerPortsField.getSelectedItem();
                        String dateTimePickerValue = dateTimePicker.getText().toString();

                        // The selected spinner text is still "CODE - Description". The date field
                        // holds "dd/MM/yyyy HH:mm", either the original route value or a value set
                        // by the picker.
                        try {
                            changeBasketRoute(itineraryId, routeId, spinnerPortCode, dateTimePickerValue);
                        } catch (Exception e) {
                            Log.i("RoutesStorageAct:--", "changeBasketRoute() hits on Exception" + e.getMessage());
                            e.printStackTrace();
                        }

                        // Dismiss the dialog
                        alertDialog.dismiss();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(TicketsStorageActivity.this);
                builder.setView(dialogView); // Set the custom layout for the dialog
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Create an instance of MyAdapter
        MyAdapter adapter = new MyAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());

        // Set the adapter on the ViewPager
        viewPager.setAdapter(adapter);

        // Set up the ViewPager listener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Set up the TabLayout listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("TicketsStorageAct:--", "onTabSelected :");
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("TicketsStorageAct:--", "onTabUnselected :");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("TicketsStorageAct:--", "onTabReselected :");
            }
        });
    }
    /**
     * The network and endpoint checks run off the main thread. The basket is sent only if both
     * succeed and main.checkBasketRoute accepts the stored route, port and departure time.
     */
    public void basketSendTickets(int routeId, String routeFromPort, String routeDepartDatetime, int itineraryId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            boolean isNetWorkAvailable = false, isEndPointReachable = false;

            @Override
            protected void onPreExecute() {
                Log.i("TicketsStorageAct:--", "onPreExecute is Executed 1st basketSendTickets");
                pd = new ProgressDialog(TicketsStorageActivity.this);
                pd.setCancelable(false);
                pd.setMessage("Checking EndPoint\nReachability");
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("TicketsStorageAct:--", "doInBackground is Executed 2nd basketSendTickets");
                // Both flags are written in doInBackground and read in onPostExecute. AsyncTask
                // makes these writes visible on the main thread.
                isNetWorkAvailable = main.isNetworkAvailable(TicketsStorageActivity.this);
                isEndPointReachable = main.isEndPointReachable();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.i("TicketsStorageAct:--", "onPostExecute is Executed 3rd basketSendTickets");
                if (pd != null && pd.isShowing()) {
                    pd.dismiss(); // Ensure ProgressDialog is dismissed
                }

                // Use Handler to add a delay before continuing execution
                Handler handler = new Handler();
                // Handler() with no looper binds to the thread that creates it, here the main
                // thread inside onPostExecute. The follow-up dialogs and calls therefore start 500
                // ms after the progress dialog closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TicketsStorageAct:--", "onPostExecute Delay 500ms- - -");
                        // A screen destroyed meanwhile (e.g. rotated) shows and changes nothing.
                        if (isDestroyed()) return;

                        if (isNetWorkAvailable && isEndPointReachable) {
                            if(main.checkBasketRoute(routeId,routeFromPort,routeDepartDatetime)){
                                sendToCheckIN(itineraryId, routeId);
                            }else{
                                showErrorDialog("Wrong Basket\nDeparture Not Found !!");
                            }

                        } else {
                            Log.i("TicketsStorageAct:--", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                            showErrorDialog("There is no NETWORK \nSend Tickets Procedure cant be executed");
                        }
                    }
                }, 500); // 500 milliseconds delay
            }
        };
        task.execute();
    }

    /**
     * Moves the basket (routeId, itineraryId) to the departure picked in the dialog. The steps
     * are: find the new departure on the server, rewrite the matching entry in
     * local_storage_routes.json, rewrite the tickets file, then rename it to the new ids.
     */
    private void changeBasketRoute(int itineraryId, int routeId, String spinnerPortCode, String dateTimePickerValue) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            boolean isNetWorkAvailable = false, isEndPointReachable = false;

            @Override
            protected void onPreExecute() {
                Log.i("TicketsStorageAct:--", "onPreExecute is Executed 1st changeBasketRoute");
                pd = new ProgressDialog(TicketsStorageActivity.this);
                pd.setCancelable(false);
                pd.setMessage("Checking EndPoint\nReachability");
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("TicketsStorageAct:--", "doInBackground is Executed 2nd changeBasketRoute");
                isNetWorkAvailable = main.isNetworkAvailable(TicketsStorageActivity.this);
                isEndPointReachable = main.isEndPointReachable();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.i("TicketsStorageAct:--", "onPostExecute is Executed 3rd changeBasketRoute");
                if (pd != null && pd.isShowing()) {
                    pd.dismiss(); // Ensure ProgressDialog is dismissed
                }

                // Use Handler to add a delay before continuing execution
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TicketsStorageAct:--", "onPostExecute Delay 500ms- - -");
                        // A screen destroyed meanwhile (e.g. rotated) shows and changes nothing.
                        if (isDestroyed()) return;

                        if (isNetWorkAvailable && isEndPointReachable) {
                            Log.i("TicketsStorageAct:--", "NETWORK AND ENDPOINT REACHABLE");
                            try {
                                // Only the part before the first " - " is kept. For example, "ABC
                                // - Some Port" gives "ABC".
                                String fromPortCode = spinnerPortCode.split(" - ")[0]; // Extract port code
                                Log.i("TicketsStorageAct:--","spinnerPortCode :"+spinnerPortCode+"  -  dateTimePickerValue:"+dateTimePickerValue+"  -  fromPortCode:"+fromPortCode);
                                // result[0] is the position of the match in the server's
                                // Itineraries array. result[1] is that entry's RouteID. Both are 0
                                // when nothing matches; result[0] is -1 when the call failed.
                                int[] result = findCorrectRoute(fromPortCode,dateTimePickerValue);
                                int correctItineraryId = result[0];
                                int correctRouteId = result[1];
                                Log.i("TicketsStorageAct:--","correctItineraryId :"+correctItineraryId+"  -  correctRouteId:"+correctRouteId);
                                // A RouteID of 0 counts as no match. A departure that has a
                                // basket of its own is refused, as the move would replace its files.
                                if (correctRouteId != 0 && (correctItineraryId != itineraryId || correctRouteId != routeId)
                                        && new File(getFilesDir(), "local_storage_tickets_" + correctItineraryId + "_" + correctRouteId + ".json").exists()) {
                                    showErrorDialog("This Departure has a Basket already\nChange Basket Route cant be executed");
                                } else if (correctRouteId!=0){ //Route Found

                                    Log.i("TicketsStorageAct:--","INSIDE");
                                    // A read failure or bad JSON here raises JSONException. The
                                    // catch below then shows an error dialog.
                                    JSONArray routesArray = readJsonArrayFromFile("local_storage_routes.json");

                                    for (int i = 0; i < routesArray.length(); i++) {
                                        JSONObject routeObject = routesArray.getJSONObject(i);
                                        int currentItineraryId = routeObject.getInt("Id");
                                        int currentRouteId = routeObject.getInt("RouteID");

                                        // Only the first entry whose Id and RouteID both match is
                                        // updated; the break stops the loop there.
                                        if (currentItineraryId == itineraryId && currentRouteId == routeId) {
                                            // Update these values as needed
                                            routeObject.put("Id", correctItineraryId); // New value for Id
                                            routeObject.put("RouteID", correctRouteId); // New value for RouteID
                                            routeObject.put("FromPort", fromPortCode); // New value for FromPort
                                            routeObject.put("DepartDateTime", dateTimePickerValue); // New value for DepartDateTime

                                            break; // Exit the loop after updating
                                        }
                                    }

                                    // Write the updated JSON array back to the file
                                    writeJsonArrayToFile(routesArray, "local_storage_routes.json");


                                    // The tickets file is still read and written under the old
                                    // ids. The rename to the new ids comes after, so this order
                                    // must stay.
                                    String fileTickets = "local_storage_tickets_" + itineraryId + "_" + routeId + ".json";
                                    Log.i("TicketsStorageAct:--", "Value:" + dateTimePickerValue);
                                    JSONArray ticketsArray = readJsonArrayFromFile(fileTickets);

                                    // Update each ticket with the new values from the change route dialog
                                    for (int i = 0; i < ticketsArray.length(); i++) {
                                        JSONObject ticketObject = ticketsArray.getJSONObject(i);
                                        ticketObject.put("RouteID", correctRouteId); // New value for RouteId
                                        ticketObject.put("FromPortTicket", fromPortCode); // New value for FromRoute
                                        String newValueForDepartPortDateTime = formatDateTime(dateTimePickerValue);
                                        Log.i("TicketsStorageAct:--","formattedDateTime:"+newValueForDepartPortDateTime);
                                        ticketObject.put("TicketDateTimeEisit", newValueForDepartPortDateTime); // New value for the departure
                                    }

                                    // Save the updated ticketsArray back to the file
                                    writeJsonArrayToFile(ticketsArray, fileTickets);


                                    // The tickets file and the logs file are renamed to the new ids.
                                    renameTicketsJsonFile(itineraryId, routeId, correctItineraryId, correctRouteId);
                                    new File(getFilesDir(), "local_storage_logs_" + itineraryId + "_" + routeId + ".json").renameTo(
                                            new File(getFilesDir(), "local_storage_logs_" + correctItineraryId + "_" + correctRouteId + ".json"));
                                    showSuccessDialog("Basket Changed Successfully");
                                } else if (correctItineraryId == -1) {
                                    showErrorDialog("Departures could not be read\nChange Basket Route cant be executed");
                                } else{
                                    showErrorDialog("No Departure Found\n"+spinnerPortCode+":"+dateTimePickerValue);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace(); // Handle any errors
                                showErrorDialog("Basket Files Error\nChange Basket Route cant be executed");
                            }

                        } else {
                            Log.i("TicketsStorageAct:--", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                            showErrorDialog("There is no NETWORK \nChange Basket Route cant be executed");
                        }
                    }
                }, 500); // 500 milliseconds delay
            }
        };
        task.execute();
    }

    /**
     * Converts "dd/MM/yyyy HH:mm" to "yyyy-MM-dd HH:mm": the date becomes year first with dashes,
     * and the time is kept as is. Text that does not parse is returned unchanged.
     */
    private String formatDateTime(String inputDateTime) {
        // Define the input and output formats
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            // Parse the input string to a Date object
            Date date = inputFormat.parse(inputDateTime);
            // Format the Date object to a string in the correct output format
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, return the original string to avoid further errors
            return inputDateTime;
        }
    }

    /**
     * fromPort is a port code. departDateTime must be "dd/MM/yyyy HH:mm", because characters 0–9 are
     * compared as the date and everything from index 11 as the time. A shorter departDateTime throws
     * StringIndexOutOfBoundsException.
     */
    public int[] findCorrectRoute(String fromPort, String departDateTime) {
        // Define a data structure to hold the indices of the found itinerary and route
        int[] correctIndex = new int[2]; // First element for itinerary, second for route
        String jdValue ="";
        long DateDifference = 0;

        try {
            // Parse departDateTime into a Date object without considering the time
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Only "dd/MM/yyyy" is parsed, so the time part is ignored and the date means local
            // midnight. Both dates are midnights, so the difference counts whole calendar days. A
            // parse failure is rethrown unchecked, so the JSONException catch in changeBasketRoute
            // does not catch it.
            Date departDate = dateFormat.parse(departDateTime);

            // Get the current date, at midnight
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));

            // Calculate the difference between departDate and currentDate
            long diff = departDate.getTime() - currentDate.getTime();

            // Convert the difference from milliseconds to days
            DateDifference = Math.round(diff / (1000 * 60 * 60 * 24.0));
            Log.i("MC_checkBasketRoute:--","Difference in days:"+DateDifference);
        }  catch (ParseException e) {
            throw new RuntimeException(e);
        }

        try {

            JSONObject Itineraries = new JSONObject();
            Itineraries.put("UserName", main.getDirectUserName());
            Itineraries.put("Password", main.getDirectPassword());
            Itineraries.put("ShipCode", main.getDirectVesselCode());
            // The day difference from above is sent as ShipFlag.
            Itineraries.put("ShipFlag",DateDifference);
            Itineraries.put("ItineraryFlag",0);


            //Start CheckInItinerariesJSON
            String ItinerariesJson=Itineraries.toString();
            Log.i("MC_checkBasketRoute:--","Direct Request ShipCode:"+main.getDirectVesselCode()+" ShipFlag:"+DateDifference);

            //Start CheckInItinerariesSoap
            String ItinerariesSoap="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:WebService___CheckInItineraries>\n" +
                    "         <tem:Itineraries>"+Itineraries+"</tem:Itineraries>\n"+
                    "      </tem:WebService___CheckInItineraries>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
            Log.i("MC_checkBasketRoute:--","SOAP: WebService___CheckInItineraries");

           // The response is not returned by this call. It is read back from main afterwards, so
           // it is whatever callWebService left there.
           main.callWebService(ItinerariesJson,ItinerariesSoap);

            JSONObject jsonObj = new JSONObject(main.getHttpResponse());
            Log.i("MC_checkBasketRoute:--","Direct Response JSON:"+jsonObj.toString());

            JSONArray itinerariesArray = jsonObj.getJSONArray("Itineraries");
            for (int i = 0; i < itinerariesArray.length(); i++) {
                JSONObject itinerary = itinerariesArray.getJSONObject(i);
                String port = itinerary.getString("DeparturePort");
                String date = itinerary.getString("DepartDate");
                String time = itinerary.getString("DepartTime");
                Log.i("MC_checkBasketRoute:--","PORT:"+port+" Date:"+date+" Time:"+time);
                Log.i("MC_checkBasketRoute:--","fromPort:"+fromPort+" Date:"+departDateTime.substring(0,10)+" Time:"+departDateTime.substring(11));
                // Matching is exact string equality. The server's DepartDate and DepartTime must
                // therefore use the same "dd/MM/yyyy" and "HH:mm" layout as departDateTime.
                if (port.equals(fromPort) && date.equals(departDateTime.substring(0,10)) && time.equals(departDateTime.substring(11)) ) {
                    Log.i("MC_checkBasketRoute:--","CORRECT ROUTE FOUNDED");
                    // This stores the array position, not an itinerary id from the response.
                    correctIndex[0] = i; // Store the found itinerary index
                    correctIndex[1] = itinerary.getInt("RouteID"); // Store the found route id
                    Log.i("MC_checkBasketRoute:--","\u0391:"+correctIndex[0]+"-"+correctIndex[1]);
                    return correctIndex;
                }
            }
        }   catch (IOException e) {
            Log.i("MC_checkBasketRoute:--","2nd Exception:"+jdValue);
            String exceptionString = e.getMessage();
            if (exceptionString != null && exceptionString.contains("404")) {
            }
            correctIndex[0] = -1; // The call failed: not the same as "no departure found"
            return correctIndex;
        }  catch (JSONException e) {
            String exceptionString = e.getMessage();
            Log.i("MC_checkBasketRoute:--","33rd Exception:"+jdValue);
            if (exceptionString != null && exceptionString.contains("End of input")) {
            }
            correctIndex[0] = -1;
            return correctIndex;
        }
        Log.i("MC_checkBasketRoute:--","CORRECT ROUTE NOT FOUNDED");
        correctIndex[0] = 0;
        correctIndex[1] = 0;
        return correctIndex; // No matching itinerary or route was found
    }

    /**
     * Lines are joined with no separator. A file that cannot be read is only logged, and the parse
     * below then throws JSONException.
     */
    private JSONArray readJsonArrayFromFile(String fileName) throws JSONException {
        File file = new File(getFilesDir(), fileName);
        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new JSONArray(text.toString());
    }

    /**
     * FileWriter replaces any existing content of the file. A write failure is only logged, and
     * callers carry on as if it worked.
     */
    private void writeJsonArrayToFile(JSONArray jsonArray, String fileName) {
        File file = new File(getFilesDir(), fileName);
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(jsonArray.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Method to show date-time picker dialogs and update the EditText
    private void showDateTimePicker(TextInputEditText dateTimePicker, String routeDepartDatetime) {
        // Parse the date and time from routeDepartDatetime
        String[] dateTimeParts = routeDepartDatetime.split(" ");
        // routeDepartDatetime must be "dd/MM/yyyy HH:mm". Any other layout throws here, for
        // example ArrayIndexOutOfBoundsException or NumberFormatException.
        String[] dateParts = dateTimeParts[0].split("/");
        String[] timeParts = dateTimeParts[1].split(":");

        // Initialize the current date and time
        int mYear = Integer.parseInt(dateParts[2]);
        int mMonth = Integer.parseInt(dateParts[1]) - 1; // Months are 0-based in Calendar
        int mDay = Integer.parseInt(dateParts[0]);
        int mHour = Integer.parseInt(timeParts[0]);
        int mMinute = Integer.parseInt(timeParts[1]);

        // Get the current date from routeDepartDatetime
        Calendar currentDate = Calendar.getInstance();
        // The picker always starts from the original route time, not from what is currently in the
        // field.
        currentDate.set(mYear, mMonth, mDay, mHour, mMinute);

        // Subtract the configured number of days from routeDepartDatetime for the minimum date
        currentDate.add(Calendar.DATE, -Integer.parseInt(main.getDirectPlusMinusDays()));

        // Add the configured number of days to today for the maximum date
        Calendar maxDate = Calendar.getInstance();
        // The minimum date counts back from the route's departure, but the maximum counts forward
        // from today. For example, with 3 days, a route on day 10 and today on day 12, the range
        // is day 7 to day 15. A value that is not numeric throws NumberFormatException.
        maxDate.add(Calendar.DATE, Integer.parseInt(main.getDirectPlusMinusDays()));

        // Create the DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // After selecting the date, show the TimePickerDialog immediately
                        TimePickerDialog timePickerDialog = new TimePickerDialog(TicketsStorageActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // Same layout as routeDepartDatetime, which
                                        // findCorrectRoute parses and slices by position.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                        Calendar selectedDateTime = Calendar.getInstance();

                                        // Set the selected date and time
                                        selectedDateTime.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);

                                        // Format the selected date and time
                                        String formattedDateTime = sdf.format(selectedDateTime.getTime());

                                        // Update the EditText with the selected date and time
                                        dateTimePicker.setText(formattedDateTime);
                                    }
                                }, mHour, mMinute, true); //true for 24 hour view

                        // Show the TimePickerDialog
                        timePickerDialog.show();
                    }
                }, mYear, mMonth, mDay);

        // Set minimum and maximum dates
        datePickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        // Show the DatePickerDialog
        datePickerDialog.show();
    }

    /**
     * The spinner lists "CODE - Description" entries sorted by description. The route's current
     * port is preselected when it can be found.
     */
    private void populateSpinners(Spinner spinnerPortsField, String routeFromPort) {
        // Populate the "Ports" spinner in the dialog layout
        List<String> portsList = loadJsonData("ports.json");
        ArrayAdapter<String> portsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_top, portsList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Check if this view is the selected item
                if (position == spinnerPortsField.getSelectedItemPosition()) {
                    // Only the row at the spinner's current position gets the highlight colour.
                    view.setBackgroundColor(Color.rgb(125, 153, 212)); // Change background color to selected_item_color
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.bsfblue)); // Change background color to dropdown_item_color when not selected
                }
                return view;
            }
        };

        // Set the dropdown layout resource
        portsAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        // Apply the adapter to the spinner
        spinnerPortsField.setAdapter(portsAdapter);

        // Find the index of the current port in the portsAdapter
        int selectionPortIndex = getSelectionIndex(portsList, routeFromPort);

        // If the port is not found, the spinner keeps its default first item.
        if (selectionPortIndex != -1) {
            // Set the selected item in the spinner
            spinnerPortsField.setSelection(selectionPortIndex);
        }

    }

    /**
     * Matching is by the whole code before " - ", so a code that is a prefix of another code does
     * not select the longer one. A null selectionPort gives -1.
     */
    private int getSelectionIndex(List<String> list, String selectionPort) {
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);

            // Check if the item starts with the selectionPort code and its separator
            if (item.startsWith(selectionPort + " - ")) {
                // This is an index into the sorted list, so it lines up with the adapter built
                // from that same list.
                return i;
            }
        }
        return -1; // Return -1 if no match is found
    }

    /**
     * Reads ports.json as a JSON array of objects with PortCode and PortDescr. Returns "CODE -
     * Description" strings sorted by description, ignoring case. Any read or parse error gives an
     * empty list, because resultList is filled only after the whole array has parsed.
     */
    private List<String> loadJsonData(String fileName) {
        List<String> resultList = new ArrayList<>();
        // Create a file object in the app's private directory
        File file = new File(getFilesDir(), fileName);

        // Use BufferedReader to read the file; it is closed however the parse ends
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            // Parse the StringBuilder content as a JSON Array
            JSONArray jsonArray = new JSONArray(sb.toString());

            // Create a list to store Port objects
            List<Port> portsList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String portCode = jsonObject.getString("PortCode");
                String portDescr = jsonObject.getString("PortDescr");
                Port port = new Port(i, portCode, portDescr, "isActive");
                portsList.add(port);
            }

            // Sort the list by description
            Collections.sort(portsList, new Comparator<Port>() {
                @Override
                public int compare(Port port1, Port port2) {
                    return port1.getDescription().compareToIgnoreCase(port2.getDescription());
                }
            });

            // Populate resultList with sorted port codes and descriptions
            for (Port port : portsList) {
                resultList.add(port.getPortCode() + " - " + port.getDescription());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    private void renameTicketsJsonFile(int itineraryId, int routeId, int correctItineraryId, int correctRouteId) {
        // Construct the file names
        String currentFileName = "local_storage_tickets_" + itineraryId + "_" + routeId + ".json";
        String newFileName = "local_storage_tickets_" + correctItineraryId + "_" + correctRouteId + ".json";

        // Create file objects
        File currentFile = new File(getFilesDir(), currentFileName);
        File newFile = new File(getFilesDir(), newFileName);

        // Rename the file
        if (currentFile.exists()) {
            // renameTo reports failure only through its return value, and a failure is only
            // logged. The tickets then stay under the old file name.
            boolean isRenamed = currentFile.renameTo(newFile);
            if (isRenamed) {
                Log.i("FileRename", "File renamed successfully");
            } else {
                Log.e("FileRename", "Failed to rename file");
            }
        } else {
            Log.e("FileRename", "File does not exist: " + currentFileName);
        }
    }

    /**
     * The send is posted to the main thread, which runs it after onPostExecute returns. A progress
     * dialog is created only when pd is still null.
     */
    public void sendToCheckIN(Integer itineraryId, Integer routeId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                Log.i("TicketsStorageAct:--","onPreExecute is Executed 1st sendToCheckIN");
                if (pd == null) {
                    pd = MainClass.createProgressDialog(TicketsStorageActivity.this);
                    pd.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("TicketsStorageAct:--","doInBackground is Executed 2nd sendToCheckIN");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i("TicketsStorageAct:--","onPostExecute is Executed 3rd sendToCheckIN");
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Send the stored basket to check-in
                        main.sendTicketsBasket_CheckIN(TicketsStorageActivity.this, itineraryId, routeId);
                    }
                });
            }
        };
        task.execute((Void[]) null);
    }

    /**
     * Deletes the basket's logs and tickets files. It then removes the matching entry from
     * local_storage_routes.json and navigates depending on whether any routes remain.
     */
    public void deleteBasket(int itineraryId, int routeId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                Log.i("TicketsStorageAct:--","onPreExecute is Executed 1st deleteBasket");
                if (pd == null) {
                    pd = MainClass.createProgressDialog(TicketsStorageActivity.this);
                    pd.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("TicketsStorageAct:--","doInBackground is Executed 2nd deleteBasket");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i("TicketsStorageAct:--","onPostExecute is Executed 3rd deleteBasket");
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TicketsStorageAct:--", "getData() onPostExecute without delay::" + itineraryId + "_" + routeId);
                        // The basket files are deleted before the routes file is read. A failure
                        // below therefore still leaves them deleted.
                        main.deleteLocalStorageBasket("local_storage_logs_" + itineraryId + "_" + routeId + ".json");
                        main.deleteLocalStorageBasket("local_storage_tickets_" + itineraryId + "_" + routeId + ".json");

                        // A missing routes file raises an IOException. It is only logged, and
                        // no navigation happens. The reader is closed however the block ends.
                        try (FileInputStream inStream = getBaseContext().openFileInput("local_storage_routes.json");
                             InputStreamReader inputStreamReader = new InputStreamReader(inStream);
                             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;

                            while ((line = bufferedReader.readLine()) != null) {
                                Log.i("TicketsStorageAct:--", "Reading JSON file");
                                stringBuilder.append(line);
                            }

                            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
                            JSONArray newJsonArray = new JSONArray();
                            Log.i("TicketsStorageAct:--", "Size:" + String.valueOf(jsonArray.length()));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // An entry is dropped only when both Id and RouteID match. Any
                                // other entry with the same Id is kept.
                                if (jsonObject.has("Id") && jsonObject.getInt("Id") == itineraryId && jsonObject.has("RouteID") && jsonObject.getInt("RouteID") == routeId) {
                                    // Skip this element, it will be deleted
                                } else {
                                    Log.i("TicketsStorageAct:--", "Keeping object with ItineraryID:" + jsonObject.getInt("Id") + " RouteID:" + jsonObject.getInt("RouteID"));
                                    newJsonArray.put(jsonObject);
                                }
                            }

                            // An empty routes list removes the file and leaves stored-basket mode.
                            // Otherwise the file is rewritten and the routes list is shown.
                            if (newJsonArray.length() == 0) {
                                getBaseContext().deleteFile("local_storage_routes.json");
                                Log.i("TicketsStorageAct:--", "Routes JSON file deleted as it's empty.");
                                goVesselDirectActivity();
                            } else {
                                String updatedJsonString = newJsonArray.toString();
                                try (FileOutputStream outputStream = getBaseContext().openFileOutput("local_storage_routes.json", Context.MODE_PRIVATE)) {
                                    outputStream.write(updatedJsonString.getBytes());
                                }
                                goRouteStorageActivity();
                            }
                        } catch (IOException | JSONException e) {
                            Log.i("TicketsStorageAct:--", "EXCEPTION" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        task.execute((Void[]) null);
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The title comes from the app strings under "error". Closing the dialog leaves this screen
     * open.
     */
    public void showErrorDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(TicketsStorageActivity.this).create();
        String title = main.getAppStrings().get("error");
        int iconResourceId = R.drawable.cancel;
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(iconResourceId);
        alertDialog.setButton("OK", (new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }));
        alertDialog.show();
    }

    /**
     * The title comes from the app strings under "success". Only the OK button finishes the
     * activity; cancelling with back or a tap outside keeps it open.
     */
    public void showSuccessDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(TicketsStorageActivity.this).create();
        String title = main.getAppStrings().get("success");
        int iconResourceId = R.drawable.success;
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(iconResourceId);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }));
        alertDialog.show();
    }

    /**
     * finish() only marks this activity to close. startActivity still runs, and this screen is not
     * left on the back stack.
     */
    public void goRouteStorageActivity() {
        finish();

        Intent intent = new Intent(this, RoutesStorageActivity.class);
        startActivity(intent);
    }
    public void goVesselDirectActivity() {
        finish();

        Intent intent = new Intent(this, VesselORDirectModeActivity.class);
        startActivity(intent);
    }
}
