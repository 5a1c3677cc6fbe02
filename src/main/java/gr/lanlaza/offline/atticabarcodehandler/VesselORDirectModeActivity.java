/*
 * Runs the start screen where the operator picks check-in or check-out, vessel or direct mode and
 * a date flag, then moves on to the next screen. Each choice is read from and written back to the
 * shared object from the application's getMain, and goMainOrSettings also persists them to that
 * object's preferences. In direct mode an endpoint must be picked from the spinner, and the online
 * and off-line buttons run getData. Its background check of network and endpoint sets two flags,
 * which getData and then goMainOrSettings read to choose the route screen. A password prompt leads
 * to the direct settings screen, and a counter shows how many routes main holds locally.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnItemSelectedListener lets the endpoint spinner report each selection to
 * onItemSelected on this activity.
 */
public class VesselORDirectModeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Shared state fetched in onCreate; every setting this screen shows or changes is read from or
     * written to it.
     */
    MainClass main;
    RadioGroup checkINTypeRadio, checkVesselDirectRadio, checkINDateFlagRadio;
    Button offlineButton, onlineButton, pdaSetupButton;
    TextView vesselCode, vesselName, appVesrion;
    /**
     * The activity itself, used as the Context when showDialog inflates and builds the login
     * prompt.
     */
    final Context context = this;
    TextView routesBasket;
    Spinner endPointSpinner;
    /**
     * Backing list of the endpoint spinner: index 0 is the "Choose EndPoint" prompt and indexes 1
     * and 2 hold the two direct endpoints, so spinner position 0 means no endpoint is chosen.
     */
    List<String> endPoints;
    /**
     * Holds the progress dialog that getData or createLocalFiles created last, so onDestroy can
     * dismiss it.
     */
    ProgressDialog pd;
    /**
     * Written in the background step of getData or createLocalFiles and read on the UI thread
     * afterwards, in getData's delayed runnable and in goMainOrSettings; both stay false until the
     * first check finishes.
     */
    boolean isEndPointReachable = false;
    boolean isNetWorkAvailable = false;
    /**
     * Localised texts for the exit dialog, filled by translateFields from the app string map;
     * onBackPressed relies on onCreate having run translateFields.
     */
    String exitappStr, yesStr, noStr;

    /**
     * This activity's own preferences file, used here only for the first-run flag and
     * DirectMaxTimeOut; the other settings go through main.getmPrefs().
     */
    private SharedPreferences mPrefs;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String FIRST_RUN_KEY = "first_run";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);// to remove title from Layout
        setContentView(R.layout.activity_selectcheckvesseldirect);

        // The Application object is cast to CHECKIN, so this screen only works inside that
        // application class.
        main = ((CHECKIN) VesselORDirectModeActivity.this.getApplication()).getMain();

        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // code to set DirectMaxTimeOut value on first run
        if (isFirstRun()) {
            // set the value here
            updateDirectMaxTimeOut();

            // The flag is cleared only after the timeout is written, so updateDirectMaxTimeOut
            // runs once for a given preferences file; without this write every start would reset
            // the timeout to "15".
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(FIRST_RUN_KEY, false);
            editor.apply();
        }

        routesBasket = (TextView) findViewById(R.id.routesBasket);
        checkINTypeRadio = (RadioGroup) findViewById(R.id.checkTypeRadioGroup);
        checkVesselDirectRadio = (RadioGroup) findViewById(R.id.checkVesselDirectRadioGroup);
        checkINDateFlagRadio = (RadioGroup) findViewById(R.id.checkINDateFlagRadioGroup);
        pdaSetupButton = (Button) findViewById(R.id.pdaSetupButton);
        onlineButton = (Button) findViewById(R.id.continue_online);
        offlineButton = (Button) findViewById(R.id.continue_offline);
        vesselCode = (TextView) findViewById(R.id.vesselCode);
        vesselName = (TextView) findViewById(R.id.vesselName);
        appVesrion = (TextView) findViewById(R.id.appVersion);
        endPointSpinner = (Spinner) findViewById(R.id.endPointSpinner);//endPpoint Spinner
        // SRC_ATOP tints the spinner background white while keeping its shape.
        endPointSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        // Counting Records of "RoutesBack" Basket on Button
        try {

            // Called before the size is read, in the same order onResume uses, so the count below
            // is taken only after main has been asked for its stored routes.
            main.getDirectModeLocalStorageRoutes();
            // An empty list makes the counter INVISIBLE, which keeps its space in the layout; any
            // positive count shows it.
            if (main.getDirectLocalStorageRoutes().size() > 0) {
                routesBasket.setVisibility(TextView.VISIBLE);
            } else {
                routesBasket.setVisibility(TextView.INVISIBLE);
            }
            routesBasket.setText(String.valueOf(main.getDirectLocalStorageRoutes().size()));

            // Worked thresholds: 0 to 5 routes show the plain folder, 6 to 8 the yellow one and 9
            // or more the red one.
            if (main.getDirectLocalStorageRoutes().size() <= 5) {
                Drawable img = routesBasket.getContext().getResources().getDrawable(R.drawable.localstoragefolder);
                routesBasket.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else if (main.getDirectLocalStorageRoutes().size() <= 8) {
                Drawable img = routesBasket.getContext().getResources().getDrawable(R.drawable.localstoragefolder_yellow);
                routesBasket.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else {
                Drawable img = routesBasket.getContext().getResources().getDrawable(R.drawable.localstoragefolder_red);
                routesBasket.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }

        } catch (Exception e) {
            // A failure here is swallowed so the screen still opens; unlike onResume, the
            // counter's visibility is left as the layout defines it.
            e.getMessage();
        }
        // Counting Records of "RoutesBack" Basket on Button


        routesBasket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens RoutesStorageActivity; when the user comes back, onResume recounts the
                // routes.
                goRoutesLocalStorageActivity();
            }
        });

        pdaSetupButton.setAllCaps(false);
        pdaSetupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The admin password has to be entered before the direct settings screen can open.
                showDialog();

            }
        });

        onlineButton.setAllCaps(false);
        onlineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Online path: saveSettings checks the endpoint choice, then getData verifies
                // network and endpoint before any screen opens.
                saveSettings(true);
            }
        });

        offlineButton.setAllCaps(false);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(VesselORDirectModeActivity.this);
                builder.setTitle("Confirmation");
                builder.setMessage("Are you sure you want to continue off-line?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.i("VesselDirectModeAct:--", "Clicked YES");
                        try {
                            // Off-line starts only after this confirmation; saveSettings(false)
                            // still runs getData, which asks a second time if a connection turns
                            // out to exist.
                            saveSettings(false);
                        } catch (Exception e) {
                            Log.i("VesselDirectModeAct:--", "Exception YES Clicked");
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Each stored setting is a string index that getInt turns into a child position: "1"
        // checks the second button, while null or non-numeric text checks the first.
        checkINTypeRadio.check(checkINTypeRadio.getChildAt(getInt(main.getCheckTypeRadio())).getId());
        checkVesselDirectRadio.check(checkVesselDirectRadio.getChildAt(getInt(main.getCheckVesselDirectRadio())).getId());
        checkINDateFlagRadio.check(checkINDateFlagRadio.getChildAt(getInt(main.getCheckINDateFlagRadio())).getId());

        // Set before the adapter and setSelection calls, so selections made below in code, not
        // only those made by the user, go through onItemSelected and are saved.
        endPointSpinner.setOnItemSelectedListener(this);//endPoint Spinner initialize if we choose
        endPoints = new ArrayList<String>();
        // Prompt entry at position 0; saveSettings refuses to continue while it is selected.
        endPoints.add("Choose EndPoint");


        // "0" is direct mode and "1" vessel mode, the same indices that goMainOrSettings and
        // onCheckVesselDirectRadioClicked store.
        if ("0".equals(main.getCheckVesselDirectRadio())) {

            pdaSetupButton.setVisibility(Button.VISIBLE);

            // Endpoints are listed and the online button shown only when a first endpoint is set;
            // without one only the off-line path remains. "".equals(null) is false, so a null
            // endpoint reaches the second test and also counts as unset.
            if (!"".equals(main.getDirectEndPoint1()) && main.getDirectEndPoint1() != null) {
                vesselCode.setText(main.getDirectVesselCode());
                vesselName.setText(main.getDirectVesselName());

                endPoints.add(main.getDirectEndPoint1());
                endPoints.add(main.getDirectEndPoint2());

                onlineButton.setVisibility(Button.VISIBLE);

            } else {
                onlineButton.setVisibility(Button.INVISIBLE);
                // INVISIBLE is followed by GONE, so the final state is GONE and the button takes
                // no space.
                onlineButton.setVisibility(Button.GONE);
            }

        } else {

            // Vessel mode hides the password button and the three direct-only blocks.
            pdaSetupButton.setVisibility(Button.INVISIBLE);

            LinearLayout directBlock = (LinearLayout) findViewById(R.id.directBlock);
            directBlock.setVisibility(LinearLayout.INVISIBLE);
            directBlock.setVisibility(LinearLayout.GONE);

            LinearLayout directBlockMore = (LinearLayout) findViewById(R.id.directBlockMore);
            directBlockMore.setVisibility(LinearLayout.INVISIBLE);
            directBlockMore.setVisibility(LinearLayout.GONE);

            LinearLayout directBlock2 = (LinearLayout) findViewById(R.id.directBlock2);
            directBlock2.setVisibility(LinearLayout.INVISIBLE);
            directBlock2.setVisibility(LinearLayout.GONE);
        }

        AppVersion appVer = new AppVersion();
        appVesrion.setText("version: " + appVer.getVersion());

        // endPoint Spinner Creation

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.endpoint_spinner_item_top, endPoints);

        //Setting Custom Drop Down Item Layout R.layout.endpoint_spinner_item_dropdown
        dataAdapter.setDropDownViewResource(R.layout.endpoint_spinner_item_dropdown);
        endPointSpinner.setAdapter(dataAdapter);

        // A list longer than the prompt means direct mode with endpoints set; only then are the
        // vessel and port files built and a saved endpoint restored.
        if (endPoints != null && endPoints.size() > 1) { // in case we have EndPoints

            createLocalFiles();
            // Restores the stored position string, e.g. "2" selects the second endpoint; the value
            // was written earlier by onItemSelected or goMainOrSettings.
            endPointSpinner.setSelection(Integer.valueOf(main.getDirectSelectedEndPoint()));
            // The first endpoint only when none was saved, so a saved second endpoint stays chosen.
            if (endPointSpinner.getSelectedItemPosition() == 0) {
                endPointSpinner.setSelection(1);
            }

        } else {
            // With no endpoints the prompt stays selected, so saveSettings in direct mode shows
            // the choose-endpoint error.
            endPointSpinner.setSelection(0);
        }

        // Must run in onCreate because onBackPressed and its exit dialog use the texts it fills.
        translateFields();

        RadioGroup myRadioGroup = (RadioGroup) findViewById(R.id.checkINDateFlagRadioGroup);
        RadioButton myRadioButton = (RadioButton) findViewById(R.id.checkINDateFlagRadio_Choice1);
        // Replaces the date flag checked earlier in onCreate, so the middle choice is checked on
        // every creation. check() does not fire the onClick handler, so main keeps its old flag
        // until the user taps a button or goMainOrSettings saves the checked index.
        myRadioGroup.check(myRadioButton.getId());

        RadioButton myRadioButton0 = (RadioButton) findViewById(R.id.checkINDateFlagRadio_Choice0);
        RadioButton myRadioButton2 = (RadioButton) findViewById(R.id.checkINDateFlagRadio_Choice2);
        // Both outer choices show the configured day offset, e.g. an offset of "3" gives "- 3
        // Day/s" and "+ 3 Day/s".
        myRadioButton0.setText("- ".concat(main.getDirectPlusMinusDays()).concat(" Day/s"));
        myRadioButton2.setText("+ ".concat(main.getDirectPlusMinusDays()).concat(" Day/s"));

        //onTouch hiding keypad
        LinearLayout layout = (LinearLayout) findViewById(R.id.selectCheckVesselDirectLinear);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false lets the touch go on to the layout's normal handling after the
                // keyboard is hidden.
                return false;
            }
        });

    }

    private boolean isFirstRun() {
        // A missing key counts as a first run, so a new preferences file triggers the timeout
        // setup.
        return mPrefs.getBoolean(FIRST_RUN_KEY, true);
    }

    private void updateDirectMaxTimeOut() {
        // The value "15" goes both to this activity's preferences and to main, so the two agree.
        String newMaxTimeOutValue = "15";

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("DirectMaxTimeOut", newMaxTimeOutValue);
        editor.apply();

        main.setDirectMaxTimeOut("15");
    }


    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Recounts each time the screen comes back to the front, so a change made on another
            // screen shows here.
            main.getDirectModeLocalStorageRoutes();

            Log.i("VesselDirectModeAct:--", "Basket(Routes) Size:" + String.valueOf(main.getDirectLocalStorageRoutes().size()));

            if (main.getDirectLocalStorageRoutes().size() > 0) {
                routesBasket.setVisibility(TextView.VISIBLE);
            } else {
                routesBasket.setVisibility(TextView.INVISIBLE);
            }
            routesBasket.setText(String.valueOf(main.getDirectLocalStorageRoutes().size()));

            if (main.getDirectLocalStorageRoutes().size() <= 5) {
                Drawable img = routesBasket.getContext().getResources().getDrawable(R.drawable.localstoragefolder);
                routesBasket.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else if (main.getDirectLocalStorageRoutes().size() <= 8) {
                Drawable img = routesBasket.getContext().getResources().getDrawable(R.drawable.localstoragefolder_yellow);
                routesBasket.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else {
                Drawable img = routesBasket.getContext().getResources().getDrawable(R.drawable.localstoragefolder_red);
                routesBasket.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }

            // Re-applies only the check type from main; the other two radio groups keep their
            // current state on screen.
            checkINTypeRadio.check(checkINTypeRadio.getChildAt(getInt(main.getCheckTypeRadio())).getId());

        } catch (Exception e) {
            // Unlike onCreate, a failure here hides the counter.
            routesBasket.setVisibility(TextView.INVISIBLE);
            e.getMessage();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog still on screen so it is not left attached to a destroyed
        // window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(exitappStr);
        builder1.setCancelable(true);

        builder1.setPositiveButton(yesStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        // CLEAR_TOP removes the activities above IntroActivity if it is already in
                        // the stack; the EXIT extra is passed for that activity to act on.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);

                    }
                });

        builder1.setNegativeButton(noStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertExit = builder1.create();
        alertExit.show();
    }

    public void showErrorDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The title comes from the app string map under "error"; a missing key gives a null title.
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

    public void showDialog() {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.adminloginprompt, null);

        final EditText passwordInput = (EditText) promptsView.findViewById(R.id.editTextDialogPasswordInput);

        // set adminloginprompt to be the layout of the alertdialog builder
        AlertDialog.Builder builderLoginPrompt = new AlertDialog.Builder(context);

        builderLoginPrompt.setView(promptsView);
        builderLoginPrompt.setTitle("Application Credentials");
        // The prompt is not cancelable, so it closes only through Login or Close.
        builderLoginPrompt.setCancelable(false);

        builderLoginPrompt.setPositiveButton("Login",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The user name is left empty; checkCredentials compares only the
                        // password.
                        String username = "";
                        String password = passwordInput.getText().toString();

                        VesselORDirectModeActivity.this.checkCredentials(username, password);
                    }
                });

        builderLoginPrompt.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertLoginPrompt = builderLoginPrompt.create();
        alertLoginPrompt.show();
    }

    public void goRoutesLocalStorageActivity() {
        Intent intent = new Intent(this, RoutesStorageActivity.class);
        startActivity(intent);
    }

    public void saveSettings(Boolean tryOnLine) {

        // Only direct mode needs an endpoint; vessel mode saves the settings and routes at once
        // with tryOnLine true.
        if ("0".equals(main.getCheckVesselDirectRadio())) {

            // Looks the spinner up again and re-applies the tint and listener, repeating the setup
            // onCreate did on the same view.
            endPointSpinner = (Spinner) findViewById(R.id.endPointSpinner);
            endPointSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            endPointSpinner.setOnItemSelectedListener(this);

            // Position 0 is the prompt, so no endpoint has been chosen yet.
            if (endPointSpinner.getSelectedItemPosition() == 0) {
                showErrorDialog("Please Choose EndPoint");
            } else {
                getData(tryOnLine);
            }
        } else {
            goMainOrSettings("VESSEL", true);
        }
    }

    public void getData(Boolean tryOnLine) {

        // The probes run off the UI thread in doInBackground; onPreExecute and onPostExecute run
        // on the UI thread, where the dialog is shown and the flags are read.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {  // AsyncTask definition

            @Override
            protected void onPreExecute() {
                Log.i("VesselDirectModeAct:--", "onPreExecute is Executed 1st getData");

                pd = new ProgressDialog(VesselORDirectModeActivity.this); // ProgressDialog definition
                pd.setCancelable(false);
                pd.setMessage("Checking EndPoint\nReachability");  // message we show ProgressDialog
                pd.show(); // showing our progressbar
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("VesselDirectModeAct:--", "doInBackground is Executed 2nd getData");

                // Both probes run on every call, and their results overwrite the flags left by
                // createLocalFiles.
                isNetWorkAvailable = main.isNetworkAvailable(VesselORDirectModeActivity.this);
                isEndPointReachable = main.isEndPointReachable();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i("VesselDirectModeAct:--", "onPostExecute is Executed 3rd getData");

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // The Handler is created on the UI thread in onPostExecute, so the runnable also
                // runs there, 500 ms after the progress dialog closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run() {
                        // A screen destroyed meanwhile (e.g. rotated) shows and opens nothing.
                        if (isDestroyed()) return;

                        // The off-line button was used.
                        if (tryOnLine == false) {

                            // With a working connection, off-line is taken only after the user
                            // confirms; if either check fails, off-line opens without asking.
                            if (isNetWorkAvailable && isEndPointReachable) { //is there a Network + Endpoint

                                AlertDialog.Builder builder = new AlertDialog.Builder(VesselORDirectModeActivity.this);
                                builder.setTitle("Confirmation");
                                builder.setMessage("On line connection exists – Are you sure?");

                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("VesselDirectModeAct:--", "Clicked YES");
                                        try {

                                            Log.i("VesselDirectModeAct:--", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                                            // Passes tryOnLine false, which goMainOrSettings
                                            // stores under tryOnLineKey.
                                            goMainOrSettings("DIRECT_OFFLINE", false);

                                        } catch (Exception e) {
                                            Log.i("VesselDirectModeAct:--", "Exception YES Clicked");
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();

                            } else {   // is there no Network + Endpoint

                                Log.i("VesselDirectModeAct:--", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                                goMainOrSettings("DIRECT_OFFLINE", false);

                            }

                        } else {

                            Log.i("VesselDirectModeAct:--", "onPostExecute Delay 500ms- - -");

                            // Online needs both checks to pass; if either fails, the user stays on
                            // this screen with an error.
                            if (isNetWorkAvailable && isEndPointReachable) {

                                Log.i("VesselDirectModeAct:--", "NETWORK AND ENDPOINT REACHABLE");
                                // The label DIRECT_ONLINE leads goMainOrSettings to the online
                                // route screen, unless check-out fails its own network test there.
                                goMainOrSettings("DIRECT_ONLINE", true);

                            } else {

                                Log.i("VesselDirectModeAct:--", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                                showErrorDialog("There is no NETWORK \nΔεν υπάρχει επικοινωνία με το EndPoint");
                            }
                        }
                    }
                }, 500);
            }
        };
        task.execute(); //execute aysn task
    }

    public void createLocalFiles() {//Create local files for vessels and ports

        // Builds the local vessel and port files through main, then asks main for the local routes
        // again.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {  // AsyncTask definition

            @Override
            protected void onPreExecute() {
                Log.i("VesselDirectModeAct:--", "onPreExecute is Executed 1st createLocalFiles");

                pd = new ProgressDialog(VesselORDirectModeActivity.this); // ProgressDialog definition
                pd.setCancelable(false);
                pd.setMessage("Create local files");  // message we show ProgressDialog
                pd.show(); // showing our progressbar
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("DirectSelectRouteAct:--", "doInBackground is Executed 2nd createLocalFiles");

                // These are the same flags getData sets; goMainOrSettings may read the values from
                // this run if getData has not run since.
                isNetWorkAvailable = main.isNetworkAvailable(VesselORDirectModeActivity.this);
                isEndPointReachable = main.isEndPointReachable();

                if (isNetWorkAvailable && isEndPointReachable) {
                    // true is passed only when both checks pass, otherwise false, so main is told
                    // whether a connection was found.
                    main.getDirectModeVessels(true);
                    main.getDirectModePorts(true);
                } else {
                    main.getDirectModeVessels(false);
                    main.getDirectModePorts(false);
                }

                main.getDirectModeLocalStorageRoutes();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i("VesselDirectModeAct:--", "onPostExecute- - - createLocalFiles");

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // The delayed runnable only logs; nothing else waits on it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        Log.i("VesselDirectModeAct:--", "onPostExecute Delay 500ms- - -");
                    }
                }, 500);
            }
        };
        task.execute(); //execute aysn task
    }

    public void checkCredentials(String user, String pass) {
        try {
            // Only an exact, case-sensitive match opens the direct settings screen; any other text
            // shows the error.
            if (pass.equals("ADMIN_PASSWORD_PLACEHOLDER")) {
                goMainOrSettings("DIRECTSETTINGS", true);
            } else {
                showErrorDialog("Wrong Password");
            }
        } catch (Exception e) {
            // An exception is reported in the error dialog with this screen's name prefixed.
            showErrorDialog("VesselORDirectModeActivity: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Persists the three radio choices, the endpoint position and tryOnLine, copies them into
     * main, then picks the next screen from the mode, the label passed in and the check type.
     */
    public void goMainOrSettings(String vesselOrDirect, Boolean tryOnLine) {

        Log.i("VesselDirectModeAct:-- ", "goMainOrSettings SAVE SETTINGS");

        SharedPreferences.Editor e = main.getmPrefs().edit();
        e.putBoolean("tryOnLineKey", tryOnLine);

        // Each group saves the index of its checked child as a string, e.g. the second button
        // gives "1"; this is the index getInt turns back into a position in onCreate.
        e.putString("checkINTypeRadio", getValue(checkINTypeRadio.indexOfChild(findViewById(checkINTypeRadio.getCheckedRadioButtonId()))));
        e.putString("checkVesselDirectRadio", getValue(checkVesselDirectRadio.indexOfChild(findViewById(checkVesselDirectRadio.getCheckedRadioButtonId()))));
        e.putString("checkINDateFlagRadio", getValue(checkINDateFlagRadio.indexOfChild(findViewById(checkINDateFlagRadio.getCheckedRadioButtonId()))));
        e.putString("DirectSelectedEndPoint", "" + endPointSpinner.getSelectedItemPosition());

        // commit writes at once rather than in the background, so the values are stored before the
        // next activity starts.
        e.commit();

        Log.i("VesselDirectModeAct:--", "goMainOrSettings Type :" + getValue(checkINTypeRadio.indexOfChild(findViewById(checkINTypeRadio.getCheckedRadioButtonId()))));
        main.setCheckTypeRadio(getValue(checkINTypeRadio.indexOfChild(findViewById(checkINTypeRadio.getCheckedRadioButtonId()))));

        Log.i("VesselDirectModeAct:--", "goMainOrSettings Mode: " + getValue(checkVesselDirectRadio.indexOfChild(findViewById(checkVesselDirectRadio.getCheckedRadioButtonId()))));
        main.setCheckVesselDirectRadio(getValue(checkVesselDirectRadio.indexOfChild(findViewById(checkVesselDirectRadio.getCheckedRadioButtonId()))));

        Log.i("VesselDirectModeAct:--", "goMainOrSettings checkInDate Flag:" + getValue(checkINDateFlagRadio.indexOfChild(findViewById(checkINDateFlagRadio.getCheckedRadioButtonId()))));
        main.setCheckINDateFlagRadio(getValue(checkINDateFlagRadio.indexOfChild(findViewById(checkINDateFlagRadio.getCheckedRadioButtonId()))));

        Log.i("VesselDirectModeAct:--", "goMainOrSettings EndPoint: " + endPointSpinner.getSelectedItemPosition());
        main.setDirectSelectedEndPoint("" + endPointSpinner.getSelectedItemPosition());

        Log.i("VesselDirectModeAct:--", vesselOrDirect);

        // Vessel mode opens MainActivity when the node web service URL is set, otherwise
        // SettingsActivity; "".equals(null) is false, so a null URL also leads to MainActivity.
        if ("1".equals(main.getCheckVesselDirectRadio())) {

            if (!"".equals(main.getNodeWsURL())) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            }

        } else {

            // The direct settings screen opens without any network check.
            if ("DIRECTSETTINGS".equals(vesselOrDirect)) {

                Intent intent = new Intent(this, DirectSettingsActivity.class);
                startActivity(intent);

            } else {

                Boolean go_CheckInOut = true;

                // Check-out ("1") in direct mode needs both flags from the last getData or
                // createLocalFiles run; for check-in the flags are ignored.
                if (main.getCheckTypeRadio().equals("1")) { // In case we have "checkOUT"

                    if (isNetWorkAvailable && isEndPointReachable) { //is there a Network + Endpoint

                        Log.i("VesselDirectModeAct:", "NETWORK AND ENDPOINT REACHABLE");
                        go_CheckInOut = true;

                    } else {   // is there no Network + Endpoint

                        Log.i("VesselDirectModeAct:", "NETWORK OR-AND ENDPOINT NOT REACHABLE");
                        // A failed check-out test shows this error and opens no screen.
                        showErrorDialog("There is no NETWORK / Check-OUT Procedure can't be executed");
                        go_CheckInOut = false;
                    }

                }

                if (go_CheckInOut) { // so we can go to next page
                    // Any label other than DIRECT_OFFLINE, such as DIRECT_ONLINE, leads to the
                    // online route screen.
                    if ("DIRECT_OFFLINE".equals(vesselOrDirect)) {

                        Log.i("VesselDirectModeAct:--", "DIRECT___OFFLINE");

                        // offline "SelectRouteScreen"
                        Intent intent = new Intent(this, DirectSelectRouteOffLineActivity.class);
                        startActivity(intent);

                    } else {

                        Log.i("VesselDirectModeAct:--", "DIRECT___ONLINE");

                        // online "SelectRouteScreen"
                        Intent intent = new Intent(this, DirectSelectRouteActivity.class);
                        startActivity(intent);

                    }
                }
            }
        }

    }

    public int getInt(Object value) {

        // A null value becomes "" and so 0; "2" parses to 2, while "abc" reaches the catch and
        // also gives 0.
        if (getValue(value).equals("")) {
            return 0;
        }
        int newint = 0;
        try {
            newint = Integer.parseInt(getValue(value));

        } catch (NumberFormatException e) {
            return 0;

        }
        return newint;
    }

    public String getValue(Object o) {

        if (o == null) {
            return "";
        } else {
            // Any non-null object is turned into text with toString, so an Integer 3 gives "3".
            return o.toString();
        }
    }

    // CHeckType, "CheckIn Or CheckOut", RadioButton Listener
    public void onCheckTypeRadioClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // Choice0 stores "0" and Choice1 stores "1", the check-out value goMainOrSettings
            // tests for.
            case R.id.checkTypeRadio_Choice0:
                if (checked) {
                    main.setCheckTypeRadio("0");
                }
                break;
            case R.id.checkTypeRadio_Choice1:
                if (checked) {
                    main.setCheckTypeRadio("1");
                }
                break;

        }
    }

    // CHeckVesselDirectRadio, " VesselMode = FULL or DIRECT", RadioButton Listener
    public void onCheckVesselDirectRadioClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check wich radio button was clicked
        switch (view.getId()) {
            case R.id.checkVesselDirectRadio_Choice0:
                if (checked) {

                    // Storing "0" at once makes saveSettings and goMainOrSettings treat the screen
                    // as direct mode before anything is saved.
                    main.setCheckVesselDirectRadio("0");// show Direct block

                    LinearLayout directBlock = (LinearLayout) findViewById(R.id.directBlock);
                    directBlock.setVisibility(LinearLayout.VISIBLE);

                    LinearLayout directBlockMore = (LinearLayout) findViewById(R.id.directBlockMore);
                    directBlockMore.setVisibility(LinearLayout.VISIBLE);

                    LinearLayout directBlock2 = (LinearLayout) findViewById(R.id.directBlock2);
                    directBlock2.setVisibility(LinearLayout.VISIBLE);


                    // The online button is hidden when no first endpoint is set, but this branch
                    // never shows it again when one is set.
                    if ("".equals(main.getDirectEndPoint1()) || main.getDirectEndPoint1() == null) {

                        onlineButton.setVisibility(Button.INVISIBLE);
                        onlineButton.setVisibility(Button.GONE);

                    }

                    pdaSetupButton.setVisibility(Button.VISIBLE);
                    Log.i("VesselDirectModeAct:--", "EndPoint:" + main.getDirectEndPoint1());
                    vesselCode.setText(main.getDirectVesselCode());
                    vesselName.setText(main.getDirectVesselName());

                    //setting spinner list endPoints after changin mode so user can choose endpoint
                    endPoints = new ArrayList<String>(); // need to initialize in case of changing mode to direct
                    endPoints.add("Choose EndPoint");
                    endPoints.add(main.getDirectEndPoint1());
                    endPoints.add(main.getDirectEndPoint2());

                    // endPoint Spinner Creation
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                            R.layout.endpoint_spinner_item_top, endPoints);

                    //Setting Custom Drop Down Item Layout R.layout.endpoint_spinner_item_dropdown
                    dataAdapter.setDropDownViewResource(R.layout.endpoint_spinner_item_dropdown);
                    endPointSpinner.setAdapter(dataAdapter);

                    // This break is inside the if. If Choice0 reports unchecked, control falls
                    // into the Choice1 case, whose own checked test is false too, so nothing
                    // changes.
                    break;
                }
            case R.id.checkVesselDirectRadio_Choice1:
                if (checked) {

                    main.setCheckVesselDirectRadio("1");// hide Direct block

                    LinearLayout directBlock = (LinearLayout) findViewById(R.id.directBlock);
                    directBlock.setVisibility(LinearLayout.INVISIBLE);
                    directBlock.setVisibility(LinearLayout.GONE);

                    LinearLayout directBlockMore = (LinearLayout) findViewById(R.id.directBlockMore);
                    directBlockMore.setVisibility(LinearLayout.INVISIBLE);
                    directBlockMore.setVisibility(LinearLayout.GONE);

                    LinearLayout directBlock2 = (LinearLayout) findViewById(R.id.directBlock2);
                    directBlock2.setVisibility(LinearLayout.INVISIBLE);
                    directBlock2.setVisibility(LinearLayout.GONE);

                    // Vessel mode does not use the endpoint spinner, so the online button is shown
                    // without an endpoint check.
                    onlineButton.setVisibility(Button.VISIBLE);

                    pdaSetupButton.setVisibility(Button.INVISIBLE);

                }
                break;

        }
    }

    // checkINDateFlagRadio
    public void onCheckINDateFlagRadioClicked(View view) {

        // Check wich radio button was clicked
        switch (view.getId()) {
            // Unlike the other two handlers, this one does not test isChecked and stores the value
            // on every click.
            case R.id.checkINDateFlagRadio_Choice0:
                main.setCheckINDateFlagRadio("0");
                break;
            case R.id.checkINDateFlagRadio_Choice1:
                main.setCheckINDateFlagRadio("1");
                break;
            case R.id.checkINDateFlagRadio_Choice2:
                main.setCheckINDateFlagRadio("2");
                break;
        }
    }

    public void translateFields() {

        // A key missing from the map leaves the matching string null.
        exitappStr = main.getAppStrings().get("exitapp");
        yesStr = main.getAppStrings().get("yes");
        noStr = main.getAppStrings().get("no");

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        // Check wich Spinner was clicked
        switch (spinner.getId()) {
            case R.id.endPointSpinner://EndPoint Spinner
                // On selecting a spinner item
                parent.getItemAtPosition(position).toString();

                Log.i("VesselDirectModeAct:--", "Selected EndPoint Spinner value" + position);
                // saving selected EndPoint
                SharedPreferences.Editor e = main.getmPrefs().edit();
                // Saves every selection, including position 0 for the prompt, so the next onCreate
                // restores it through setSelection.
                e.putString("DirectSelectedEndPoint", "" + position);
                e.commit();

                // Keeps main in step with the stored position, which goMainOrSettings later
                // overwrites with the spinner's current position.
                main.setDirectSelectedEndPoint("" + position);

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected void hideKeyboard(View v) {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the touched view; HIDE_NOT_ALWAYS
        // leaves it open if it was forced open.
        in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
