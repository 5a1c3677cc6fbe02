package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists routes saved in local storage, lets the user delete one, and reloads the data each time
 * the activity restarts.
 */
public class RoutesStorageActivity extends AppCompatActivity {

    MainClass main;
    Button backButton;
    ProgressDialog pd;
    RoutesCustomAdapter customAdapter;

    //REMOVING TITLE FROM POPUP WINDOW
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once the
        // content view is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.routes_storage_activity);
        //DISABLE SOFT KEYBOARD AUTO POPUP
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //ACCESSING MAIN CLASS VIA GLOBAL VARIABLE
        main = ((CHECKIN) this.getApplication()).getMain();
        //CREATING BACK BUTTON
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setAllCaps(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("RoutesStorageAct:--", "BackButton Pressed");
                onBackPressed();
            }
        });
        //RETRIEVING DATA FOR RESOURCES AND NETWORK AVAILABILITY
        try {
            getData();
        } catch (Exception e) {
            Log.i("RoutesStorageAct:--", "getData() hits on Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity, loads vessels, ports and stored routes off the UI thread, then builds
     * the list adapter on the UI thread.
     */
    public void getData() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read later on the UI thread; AsyncTask makes
            // background writes visible to onPostExecute and after.
            boolean isNetWorkAvailable = false;
            boolean isEndPointReachable = false;

            @Override
            protected void onPreExecute() {
                Log.i("RoutesStorageAct:--", "onPreExecute is Executed 1st getData");
                //INVOKING PROCESSING INDICATOR
                pd = new ProgressDialog(RoutesStorageActivity.this);
                // Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
                pd.setCancelable(false);
                pd.setMessage("Checking EndPoint\nReachability");
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("RoutesStorageAct:--", "doInBackground is Executed 2nd getData");
                //BACKGROUND PROCESSING FOR DATA
                isNetWorkAvailable = main.isNetworkAvailable(RoutesStorageActivity.this);
                isEndPointReachable = main.isEndPointReachable();
                // Vessels and ports are fetched with the combined reachability result as their
                // flag.
                if (isNetWorkAvailable && isEndPointReachable) {
                    Log.i("RoutesStorageAct:--", "NETWORK AND ENDPOINT REACHABLE");
                    main.getDirectModeVessels(true);
                    main.getDirectModePorts(true);
                } else {
                    Log.i("RoutesStorageAct:--", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                    main.getDirectModeVessels(false);
                    main.getDirectModePorts(false);
                }
                // Local storage routes are loaded whether or not the endpoint is reachable.
                main.getDirectModeLocalStorageRoutes();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i("RoutesStorageAct:--", "onPostExecute is Executed 3rd getData");
                //CLOSING PROCESSING INDICATOR
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Handler handler = new Handler();
                // The adapter is created 500 ms after the dialog closes, and customAdapter stays
                // null until then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("RoutesStorageAct:--", "onPostExecute Delay 500ms- - -");
                        // True only when both the network check and the endpoint check succeeded.
                        Boolean netStatus = (isNetWorkAvailable && isEndPointReachable) ? (true):(false);
                        //CREATING AND ATTACHING AN IMPLEMENTATION OF THE CUSTOM LIST ADAPTER CALLED "RoutesCustomAdapter.java"
                        ListView listView = (ListView) findViewById(R.id.localStorageRoutesListView);
                        customAdapter = new RoutesCustomAdapter(getApplicationContext(), RoutesStorageActivity.this, main.getDirectLocalStorageRoutes()
                                , main.getDirectVesselsMap(), main.getDirectPortsMap(), main.getDirectVessels(), main.getDirectPorts(), main, netStatus);
                        listView.setAdapter(customAdapter);
                    }
                }, 500);
            }
        };
        // Each call starts a new task, and onRestart calls this again on every return to the
        // activity.
        task.execute();
    }

    //CONFIRMATION POPUP TRIGGERED FROM DELETE BUTTON FROM ROUTES STORAGE ACTIVITY
    public void showDeleteConfirmationDialog(final int itineraryId, final int routeId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Confirmation");
        builder.setMessage("Are you sure you want to delete this route?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                Log.i("RoutesStorageAct:--","Itinerary:"+itineraryId+"_Route:"+routeId);

                //CREATE FILENAMES
                String filenameLocalStorageTickets = "local_storage_tickets_" + itineraryId + "_" + routeId + ".json";
                String filenameLocalStorageTicketsLogs = "local_storage_logs_" + itineraryId + "_" + routeId + ".json";
                //NOW CALL THE DELETE FUNCTIONS
                main.deleteLocalStorageBasket(filenameLocalStorageTickets);
                main.deleteLocalStorageBasket(filenameLocalStorageTicketsLogs);
                ArrayList<RoutesStorage> updatedRoutesList = new ArrayList<>();
                //NOW HERE WHERE WE REMOVE THE ENTRY FROM ROUTES JSON
                //GETTING THE EXISTING JSON FROM LOCAL STORAGE ROUTES (CLOSED HOWEVER THE BLOCK ENDS)
                try (FileInputStream fis = getBaseContext().openFileInput("local_storage_routes.json");
                     InputStreamReader isr = new InputStreamReader(fis);
                     BufferedReader bufferedReader = new BufferedReader(isr)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        Log.i("RoutesStorageAct:--", "Reading JSON file");
                        stringBuilder.append(line);
                    }
                    // Lines are joined without separators, which is harmless for JSON because
                    // newlines are only whitespace.
                    JSONArray jsonArray = new JSONArray(stringBuilder.toString());

                    // CREATING NEW JSON ARRAY TO STORE THE UPDATED ROUTES
                    JSONArray updatedArray = new JSONArray();

                    //PARSING THROUGH AND ITERATE OVER ITS ELEMENTS
                    Log.i("RoutesStorageAct:--","Size:" + String.valueOf(jsonArray.length()));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        Log.i("RoutesStorageAct:--",entry.toString());
                        // PERFORMING CHECKS TO SEE IF  "Id" AND "RouteID" EXIST BEFORE PROCESSING
                        if (entry.has("Id") && entry.getInt("Id") == itineraryId &&
                                entry.has("RouteID") && entry.getInt("RouteID") == routeId) {
                            // MATCH FOUND HERE DON'T ADD TO THE updatedArray (discarding it)
                        } else {
                            // IF NO MATCH KEEP THE OBJECT HERE BY ADDING IT TO THE updatedArray
                            Log.i("RoutesStorageAct:--","Keeping object with ItineraryID:" +entry.getInt("Id")+" RouteID:"+entry.getInt("RouteID"));
                            updatedArray.put(entry);
                            //CREATING OBJECTS FROM EACH ELEMENT OF THE JSON ARRAY FOR UPDATE ADAPTER.
                            RoutesStorage routesStorage = new RoutesStorage();
                            routesStorage.setId(entry.getInt("Id"));
                            routesStorage.setRouteID(entry.getInt("RouteID"));
                            routesStorage.setDepartDateTime(entry.getString("DepartDateTime"));
                            routesStorage.setVesselCode(entry.getString("VesselCode"));
                            routesStorage.setFromPort(entry.getString("FromPort"));
                            updatedRoutesList.add(routesStorage);
                        }
                    }
                    // CONVERTING BACK THE UPDATED JSON ARRAY INTO A STRING
                    String updatedJsonString = updatedArray.toString();
                    //WRITING BACK THE UPDATED JSON TO LOCAL STORAGE ROUTES
                    try (FileOutputStream fos = getBaseContext().openFileOutput("local_storage_routes.json", Context.MODE_PRIVATE)) {
                        fos.write(updatedJsonString.getBytes());
                    }
                } catch (IOException | JSONException e) {
                    Log.i("RoutesStorageAct:--","EXCEPTION"+e.getMessage());
                    e.printStackTrace();
                }
                // This runs even after an exception. The adapter then receives only the entries
                // collected before the failure, or an empty list if the file could not be opened.
                customAdapter.updateData(updatedRoutesList);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // DO NOTHING
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("RoutesStorageAct:--","onStart Void");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("RoutesStorageAct:--","onResume Void");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("RoutesStorageAct:--","onPause Void");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("RoutesStorageAct:--","onStop Void");
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
        Log.i("RoutesStorageAct:--","onDestroy Void");
    }

    /**
     * Reloads the network and route data and refreshes the list with the current contents of the
     * routes file.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("RoutesStorageAct:--","onRestart Void");
        //RETRIEVING OTHER DATA FOR RESOURCES AND NETWORK AVAILABILITY
        try {
            getData();
        } catch (Exception e) {
            Log.i("RoutesStorageAct:--", "getData() hits on Exception" + e.getMessage());
            e.printStackTrace();
        }
        //UPDATE THE ADAPTERS DATASET
        ArrayList<RoutesStorage> updatedRoutesList = new ArrayList<>();
        //GETTING THE ROUTES JSON (CLOSED HOWEVER THE BLOCK ENDS)
        try (FileInputStream fis = getBaseContext().openFileInput("local_storage_routes.json");
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader bufferedReader = new BufferedReader(isr)) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                Log.i("RoutesStorageAct:--", "Reading JSON file");
                stringBuilder.append(line);
            }
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            // CREATING NEW JSON ARRAY TO STORE THE UPDATED ROUTES
            JSONArray updatedArray = new JSONArray();
            //PARSING THROUGH AND ITERATE OVER ITS ELEMENTS
            Log.i("RoutesStorageAct:--","Size:" + String.valueOf(jsonArray.length()));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                Log.i("RoutesStorageAct:--",entry.toString());
                //KEEP THE OBJECT BY ADDING IT TO THE updatedArray
                Log.i("RoutesStorageAct:--","Keeping object with ItineraryID:" +entry.getInt("Id")+" RouteID:"+entry.getInt("RouteID"));
                updatedArray.put(entry);
                //CREATING OBJECTS FROM EACH ELEMENT OF THE JSON ARRAY FOR UPDATE ADAPTER.
                RoutesStorage routesStorage = new RoutesStorage();
                routesStorage.setId(entry.getInt("Id"));
                routesStorage.setRouteID(entry.getInt("RouteID"));
                routesStorage.setDepartDateTime(entry.getString("DepartDateTime"));
                routesStorage.setVesselCode(entry.getString("VesselCode"));
                routesStorage.setFromPort(entry.getString("FromPort"));
                updatedRoutesList.add(routesStorage);
            }
            // CONVERTING BACK THE UPDATED JSON ARRAY INTO A STRING
            String updatedJsonString = updatedArray.toString();
            //WRITING BACK THE UPDATED JSON TO LOCAL STORAGE ROUTES
            try (FileOutputStream fos = getBaseContext().openFileOutput("local_storage_routes.json", Context.MODE_PRIVATE)) {
                fos.write(updatedJsonString.getBytes());
            }
        } catch (IOException | JSONException e) {
            Log.i("RoutesStorageAct:--","EXCEPTION"+e.getMessage());
            e.printStackTrace();
        }
        // This runs before the getData task started above has finished. It updates the adapter
        // built by the previous getData call, and that adapter is replaced about 500 ms after the
        // new task completes.
        customAdapter.updateData(updatedRoutesList);
    }
}
