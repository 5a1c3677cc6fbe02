/*
 * Keeps the app's settings and loaded reference data in one object and runs the blocking HTTP
 * calls behind check-in: SOAP posts to the selected direct endpoint or a UTS URL, and JSON
 * requests to a node web service. The call methods put their extracted result in the shared
 * HttpResponse field. The loader that made the call then parses that text into ArrayLists plus
 * HashMaps from a code to the list index. getDirectModeVessels and getDirectModePorts must fill
 * their maps before getDirectModeItineraries looks codes up in them. Baskets are JSON files in the
 * app's files directory, and sendTicketsBasket_CheckIN replays one on a worker thread.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built per Context. The constructor reads preferences and the label asset at
 * once, and every later loader writes into the lists and maps held here. Callers then read them
 * through the getters, which hand out the live collections rather than copies.
 */
public class MainClass {
    /**
     * The same Gson instance serialises UTSWsRequest objects, parses UTSWSResponse bodies and
     * reads the adr_labels.json asset in loadStringFile.
     */
    Gson gs = new Gson();
    /**
     * permitAll turns off every StrictMode check, including the one that rejects network I/O on
     * the main thread. initMainClass installs it on the constructing thread, so the blocking HTTP
     * methods below can be called from there.
     */
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    SharedPreferences mPrefs;
    String PREFS = "MyPrefs";
    /**
     * Replaced in initPref by the "applang" preference, default "EN". loadStringFile falls back to
     * "EL" only when this is null.
     */
    String language = "";
    String UTSUserName;
    String UTSPassword;
    /**
     * Seconds, kept as text. When checkVesselDirectRadio is "1" the call methods multiply it by
     * 1000 for the connect timeout, so "15" gives 15,000 ms. getUTSInfo fills it from the node
     * service.
     */
    String UTSTimeout;
    /**
     * A Boolean that stays null until initPref runs. initPref relies on unboxing that null to
     * throw, which sends it into the catch that reads the stored preference.
     */
    Boolean CovidProcedures;

    ProgressDialog progressDialog;
    boolean scanWithButton=false;
    Context context;
    StringList appStrings = new StringList();

    String UTSWsUrl;
    /**
     * "0" selects the check-in path in getDirectModeItineraries and callUTSWS, and any other value
     * the check-out path. getDirectModeItineraries writes "0" here when the value is null.
     */
    String checkTypeRadio;
    /**
     * "1" makes callUTSWS post to UTSWsUrl and makes all three SOAP call methods use UTSTimeout as
     * their connect timeout. initPref writes "0" to this preference before reading it back, so a
     * new instance starts at "0".
     */
    String checkVesselDirectRadio;
    String barcodeRadio;
    String modeRadio;
    String ingoreRadio;
    String CheckINPortCode;
    String NodeWsURL;
    UTSWsRequest utsReq;
    /**
     * The one response slot shared by every network method. Each SOAP call clears it first and
     * fills it only on HTTP 200, so callers must read it straight after their own call, before any
     * other request replaces it.
     */
    String HttpResponse;

    /**
     * Set false at the start of httpReq and callNodeWS, and true only when the node service
     * answered 200 (or 500 in callNodeWS).
     */
    boolean isNodeWSAlive;
    boolean directIgnoreRadio;
    Integer directIgnoreLevel;

    /**
     * departures, vessels and ports hold node-service data filled by getCheckInDepartures,
     * getUTSVessels and getUTSPorts. The direct-mode collections further down are separate and are
     * not shared with them.
     */
    ArrayList<Departure> departures;
    ArrayList<Vessel> vessels;
    ArrayList<Port> ports;


    /**
     * The direct-mode settings are all stored as text. The timeouts are whole seconds parsed with
     * Integer.parseInt at call time, and SelectedEndPoint "1" picks EndPoint1Value while any other
     * value picks EndPoint2Value.
     */
    String DirectDayFlagValue;
    String VesselCodeValue;
    String VesselNameValue;
    String UserNameValue;
    String PasswordValue;
    String EndPoint1Value;
    String EndPoint2Value;
    String MinTimeOut;
    String MaxTimeOut;
    String TempTimeOut;
    String PlusMinusDays;
    String SelectedEndPoint;

    List<String> directVesselsList = new ArrayList<>();
    List<String> directPortsList = new ArrayList<>();
    List<String> directItinerariesList = new ArrayList<>();
    List<String> directSummariesList = new ArrayList<>();
    List<String> directRoutesList = new ArrayList<>();

    /**
     * initPref creates these lists. In each one loaded by this class from server JSON, an entry's
     * id equals its position, because the loaders use the loop index for both.
     */
    ArrayList<DirectVessel> directVessels;
    ArrayList<DirectPort> directPorts;
    ArrayList<DirectItinerary> directItineraries;
    ArrayList<DirectSummary> directSummaries;
    ArrayList<RoutesStorage> directRoutes;
    ArrayList<TicketsStorage> directTickets;

    /**
     * Holds the message of the last direct-mode failure, reset to "" when a server answer has
     * ErrorCode 0. The boolean loaders return false and the void loaders just return, so callers
     * read this to explain an empty result.
     */
    String jsonErrorDescr = "";

    /**
     * Each value is an index into directVessels. The first map is keyed by VesselCode, the second
     * by VesselBarcode, and the third maps the index back to the barcode.
     */
    HashMap<String, Integer> directVesselsMap = new HashMap<>();
    HashMap<String, Integer> directVesselsMapBarCode = new HashMap<>();
    HashMap<Integer, String> directVesselsMapBarNumber = new HashMap<>();

    /**
     * Maps PortCode to the index of that port in directPorts.
     */
    HashMap<String, Integer> directPortsMap = new HashMap<>();

    /**
     * Keyed by DepartDate for check-in or ArrivalDate for check-out. Itineraries that share a date
     * overwrite one another, so the size counts distinct dates, not itineraries.
     */
    HashMap<String, Integer> directItinerariesMap = new HashMap<>();
    /**
     * Maps the position of the first itinerary seen for each port to that port's code. The entries
     * are therefore the distinct ports of the last itinerary load, in arrival order.
     */
    HashMap<Integer, String> directSelectedItineraryPortsMap = new HashMap<>();

    HashMap<String, Integer> directSummariesMap = new HashMap<>();

    /**
     * Null when getDirectModeLocalStorageLogs failed or found nothing, so readers must check
     * before iterating.
     */
    ArrayList<LogsStorage> directLogTickets;


    /**
     * These selection fields are set by the screens. getDirectModeSummaries reads the departure
     * port and date, and getDirectItinerary uses SelectedRouteID as a list index into
     * directItineraries.
     */
    String SelectedCheckINPort;
    String SelectedRouteInfo;
    String SelectedDeparturePort;
    String SelectedDepartureDate;
    Integer SelectedRouteID;

    /**
     * Chooses the ShipFlag day offset in getDirectModeItineraries: "0" sends minus PlusMinusDays,
     * "1" sends "0", and "2" sends plus PlusMinusDays.
     */
    String checkINDateFlagRadio;
    int checkINEndPointPos;

    /**
     * Notified only from the completion dialog's Dismiss button, after dismissed has been set to
     * true.
     */
    private OnDismissListener dismissListener;
    private boolean dismissed = false;

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Builds a non-cancelable spinner dialog with the customprogressdialog layout and a
     * transparent window background. The dialog is already showing when it is returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show runs first because it runs the dialog's own onCreate, which installs the stock
            // ProgressDialog layout. Calling setContentView afterwards replaces that layout. If
            // the context's window token is gone, BadTokenException is swallowed and the dialog
            // object is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // With setCancelable false, neither the back key nor a touch outside closes the dialog, so
        // the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.customprogressdialog);
        return dialog;
    }

    /**
     * The Context must already give access to SharedPreferences and assets, because initMainClass
     * reads both before the constructor returns.
     */
    public MainClass(Context c) {
        this.context = c;
        initMainClass();
    }

    public String getBarcodeRadio() {
        return barcodeRadio;
    }

    public void setBarcodeRadio(String barcodeRadio) {
        this.barcodeRadio = barcodeRadio;
    }

    public String getModeRadio() {
        return modeRadio;
    }

    public void setModeRadio(String modeRadio) {
        this.modeRadio = modeRadio;
    }

    public String getIngoreRadio() {
        return ingoreRadio;
    }

    public void setIngoreRadio(String ingoreRadio) {
        this.ingoreRadio = ingoreRadio;
    }

    public String getUTSWsUrl() {
        return UTSWsUrl;
    }

    public void setUTSWsUrl(String UTSWsUrl) {
        this.UTSWsUrl = UTSWsUrl;
    }

    public String getNodeWsURL() {
        return NodeWsURL;
    }

    public void setNodeWsURL(String nodeWsURL) {
        NodeWsURL = nodeWsURL;
    }

    public String getCheckTypeRadio() {
        return checkTypeRadio;
    }

    public void setCheckTypeRadio(String checkTypeRadio) {
        this.checkTypeRadio = checkTypeRadio;
    }

    public String getCheckVesselDirectRadio() {
        return checkVesselDirectRadio;
    }

    public void setCheckVesselDirectRadio(String checkVesselDirectRadio) {
        this.checkVesselDirectRadio = checkVesselDirectRadio;
    }

    public String getCheckINDateFlagRadio() {
        return checkINDateFlagRadio;
    }

    public void setCheckINDateFlagRadio(String checkINDateFlagRadio) {
        this.checkINDateFlagRadio = checkINDateFlagRadio;
    }

    /**
     * The field is a primitive boolean, so passing a null Boolean to the setter throws
     * NullPointerException on unboxing.
     */
    public Boolean getDirectIgnoreRadio() {
        return directIgnoreRadio;
    }

    public void setDirectIgnoreRadio(Boolean directIgnoreRadio) {
        this.directIgnoreRadio = directIgnoreRadio;
    }

    public Integer getDirectIgnoreLevel() {
        return directIgnoreLevel;
    }

    public void setDirectIgnoreLevel(Integer directIgnoreLevel) {
        this.directIgnoreLevel = directIgnoreLevel;
    }

    public String getDirectDayFlag() {
        return DirectDayFlagValue;
    }

    public void setDirectDayFlag(String directDayFlagValue) {
        DirectDayFlagValue = directDayFlagValue;
    }

    public String getDirectVesselCode() {
        return VesselCodeValue;
    }

    public void setDirectVesselCode(String vesselCodeValue) {
        this.VesselCodeValue = vesselCodeValue;
    }

    public String getDirectVesselName() {
        return VesselNameValue;
    }

    public void setDirectVesselName(String vesselNameValue) {
        this.VesselNameValue = vesselNameValue;
    }

    public String getDirectUserName() {
        return UserNameValue;
    }

    public void setDirectUserName(String userNameValue) {
        this.UserNameValue = userNameValue;
    }

    public String getDirectPassword() {
        return PasswordValue;
    }

    public void setDirectPassword(String passwordValue) {
        this.PasswordValue = passwordValue;
    }

    public String getDirectEndPoint1() {
        return EndPoint1Value;
    }

    public void setDirectEndPoint1(String endPoint1Value) {
        this.EndPoint1Value = endPoint1Value;
    }

    public String getDirectEndPoint2() {
        return EndPoint2Value;
    }

    public void setDirectEndPoint2(String endPoint2Value) {
        this.EndPoint2Value = endPoint2Value;
    }

    public String getDirectMinTimeOut() {
        return MinTimeOut;
    }

    public void setDirectMinTimeOut(String minTimeOut) {
        this.MinTimeOut = minTimeOut;
    }

    public String getDirectPlusMinusDays() {
        return PlusMinusDays;
    }

    public void setDirectPlusMinusDays(String plusMinusDays) {
        this.PlusMinusDays = plusMinusDays;
    }

    public String getDirectMaxTimeOut() {
        return MaxTimeOut;
    }

    public void setDirectMaxTimeOut(String maxTimeOut) {
        this.MaxTimeOut = maxTimeOut;
    }

    public String getDirectTempTimeOut() {
        return TempTimeOut;
    }

    public void setDirectTempTimeOut(String tempTimeOut) {
        this.TempTimeOut = tempTimeOut;
    }

    public Boolean getDirectCovidProcedures() {
        return CovidProcedures;
    }

    public void setDirectCovidProcedures(Boolean covidProcedures) {
        this.CovidProcedures = covidProcedures;
    }

    /**
     * Read by callWebService, callUTSWSBasket, callUTSWS and isEndPointReachable. They call equals
     * on it, so it must not be null when any of them runs; initPref sets it to "" when the
     * preference is absent.
     */
    public String getDirectSelectedEndPoint() {
        return SelectedEndPoint;
    }

    public void setDirectSelectedEndPoint(String selectedEndPoint) {
        SelectedEndPoint = selectedEndPoint;
    }

    /**
     * The raw List getters and setters below pass the field itself in and out, so the caller and
     * this object share the same list.
     */
    public List getDirectVesselsList() {
        return directVesselsList;
    }

    public void setDirectVesselsList(List directVesselsList) {
        this.directVesselsList = directVesselsList;
    }

    public List getDirectPortsList() {
        return directPortsList;
    }

    public void setDirectPortsList(List directPortsList) {
        this.directPortsList = directPortsList;
    }

    public List getDirectItinerariesList() {
        return directItinerariesList;
    }

    public void setDirectItinerariesList(List directItinerariesList) {
        this.directItinerariesList = directItinerariesList;
    }

    public List getDirectSummariesList() {
        return directSummariesList;
    }

    public void setDirectSummariesList(List directSummariesList) {
        this.directSummariesList = directSummariesList;
    }

    public List getDirectRoutesList() {
        return directRoutesList;
    }

    public void setDirectRoutesList(List directRoutesList) {
        this.directRoutesList = directRoutesList;
    }

    public String getDirectSelectedCheckINPort() {
        return SelectedCheckINPort;
    }

    public void setDirectSelectedCheckINPort(String selectedCheckINPort) {
        SelectedCheckINPort = selectedCheckINPort;
    }

    public String getDirectSelectedRouteInfo() {
        return SelectedRouteInfo;
    }

    public void setDirectSelectedRouteInfo(String selectedRouteInfo) {
        SelectedRouteInfo = selectedRouteInfo;
    }

    public String getDirectSelectedDeparturePort() {
        return SelectedDeparturePort;
    }

    public void setDirectSelectedDeparturePort(String selectedDeparturePort) {
        SelectedDeparturePort = selectedDeparturePort;
    }

    public String getDirectSelectedDepartureDate() {
        return SelectedDepartureDate;
    }

    public void setDirectSelectedDepartureDate(String selectedDepartureDate) {
        SelectedDepartureDate = selectedDepartureDate;
    }

    public Integer getDirectSelectedRouteID() {
        return SelectedRouteID;
    }

    public void setDirectSelectedRouteID(Integer selectedRouteID) {
        SelectedRouteID = selectedRouteID;
    }

    /**
     * The arrival getters and setters use the same SelectedDeparturePort and SelectedDepartureDate
     * fields as the departure ones. Setting the arrival port therefore also changes the PortCode
     * and DepartureDate that getDirectModeSummaries sends.
     */
    public String getDirectSelectedArrivalPort() {
        return SelectedDeparturePort;
    }

    public void setDirectSelectedArrivalPort(String selectedDeparturePort) {
        SelectedDeparturePort = selectedDeparturePort;
    }

    public String getDirectSelectedArrivalDate() {
        return SelectedDepartureDate;
    }

    public void setDirectSelectedArrivalDate(String selectedDepartureDate) {
        SelectedDepartureDate = selectedDepartureDate;
    }

    /**
     * Fills directVessels and the three vessel maps. With ispresent true it fetches from the
     * server and caches the result in vessels.json; with ispresent false it reads that cache.
     * Returns true on success and false with jsonErrorDescr set, whether the cache is missing, the
     * server reports an error, or an entry is malformed.
     */
    public boolean getDirectModeVessels(boolean ispresent) {

        try {

            JSONArray jArrayVessels = null;

            if (ispresent) {
                JSONObject json = new JSONObject();
                json.put("UserName", this.getDirectUserName());
                json.put("Password", this.getDirectPassword());

                // callWebService writes only its second argument as the request body. The
                // credentials reach the server inside the envelope, where json's toString is
                // concatenated into the XML.
                String JSONString = json.toString();

                String requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                        "   <soapenv:Header/>\n" +
                        "   <soapenv:Body>\n" +
                        "      <tem:WebService___CheckInVessels>\n" +
                        "         <tem:Vessels>" + json + "</tem:Vessels>\n" +
                        "      </tem:WebService___CheckInVessels>\n" +
                        "   </soapenv:Body>\n" +
                        "</soapenv:Envelope>";

                Log.i("getDirectModeVessels--:", "BEFORE Vessels");
                // callWebService empties HttpResponse and refills it only on HTTP 200. A non-200
                // answer leaves "", so the JSONObject constructor below throws JSONException and
                // the method returns false from the last catch.
                callWebService(JSONString, requestBody);
                Log.i("getDirectModeVessels--:", "AFTER Vessels");

                JSONObject jsonObject = new JSONObject(getHttpResponse());

                // ErrorCode arrives as a string and is parsed, so "0" means success. The lists are
                // cleared only on this branch, which keeps the previously loaded vessels when the
                // server reports an error.
                if (Integer.valueOf(jsonObject.getString("ErrorCode")) == 0) {

                    jsonErrorDescr = "";
                    directVessels.clear();
                    directVesselsMap.clear();
                    directVesselsMapBarCode.clear();
                    directVesselsMapBarNumber.clear();

                    jArrayVessels = jsonObject.getJSONArray("Vessels");
                    Log.i("getDirectModeVessels--:", "Direct Vessels response JSON: " + jArrayVessels.toString());

                    // The cache is written before the entries are parsed. A later offline call
                    // then sees the same array the server just sent. A write failure is printed
                    // inside writeJsonArrayToFile and does not stop the load.
                    writeJsonArrayToFile(context, jArrayVessels, "vessels.json");

                } else {
                    jsonErrorDescr = jsonObject.getString("ErrorMsg");
                    Log.i("getDirectModeVessels--:", "Returned ERROR:" + jsonErrorDescr);
                    return false;
                }
            } else {
                // Offline path: null means vessels.json is missing or unreadable. In that case the
                // method returns before clearing, so the vessels already in memory stay.
                jArrayVessels = loadVesselsJsonArray(this.getContext());
                if (jArrayVessels == null) {
                    jsonErrorDescr = "Vessels File Not Found\nFirst Time Setup?\nPlease Check\nNetWork, \nEndPoint Reachability";
                    Log.i("getDirectModeVessels--:", "Error: " + jsonErrorDescr);
                    return false;
                }
                directVessels.clear();
                directVesselsMap.clear();
                directVesselsMapBarCode.clear();
                directVesselsMapBarNumber.clear();
            }

            // Both paths reach this loop with empty collections, and each array element adds one
            // vessel at index i.
            for (int i = 0; i < jArrayVessels.length(); i++) {
                try {
                    JSONObject oneObject = jArrayVessels.getJSONObject(i);

                    Log.i("getDirectModeVessels--:", oneObject.getString("VesselCode") + "-:" + i);

                    // A repeated VesselCode or VesselBarcode overwrites the earlier map entry with
                    // the later index, while directVessels still holds both entries.
                    directVesselsMap.put(oneObject.getString("VesselCode"), i);

                    Log.i("getDirectModeVessels--:", oneObject.getString("VesselBarcode") + ":" + i + " - " + oneObject.getString("VesselDescr"));
                    directVesselsMapBarCode.put(oneObject.getString("VesselBarcode"), i);
                    directVesselsMapBarNumber.put(i, oneObject.getString("VesselBarcode"));

                    DirectVessel directVessel = new DirectVessel();
                    // id is set to the loop index, the same number stored in the maps.
                    // getDirectModeItineraries relies on this when it calls directVessels.get with
                    // a map value.
                    directVessel.setId(i);
                    directVessel.setVesselBarCode(oneObject.getString("VesselBarcode"));
                    directVessel.setVesselCode(oneObject.getString("VesselCode"));
                    directVessel.setDescription(oneObject.getString("VesselDescr"));

                    directVessels.add(directVessel);

                } catch (JSONException e) {
                    // A malformed element stops the load there. Vessels from earlier elements stay
                    // in the list and maps, and the method returns false.
                    jsonErrorDescr = e.getMessage();
                    Log.i("getDirectModeVessels--:", "Error: " + jsonErrorDescr);
                    return false;
                }
            }

            Log.i("getDirectModeVessels--:", "Count Of Vessels: " + getDirectVesselsMap().size());

            return true;

        } catch (IOException e) {
            jsonErrorDescr = e.getMessage();
            Log.i("getDirectModeVessels--:", "ERROR IO EXCEPTION: " + jsonErrorDescr);
            return false;
        } catch (JSONException e) {
            jsonErrorDescr = e.getMessage();
            Log.i("getDirectModeVessels--:", "ERROR JSON EXCEPTION: " + jsonErrorDescr);
            return false;
        }
    }

    public void setDirectVessels(ArrayList<DirectVessel> directVessels) {
        this.directVessels = directVessels;
    }

    public ArrayList<DirectVessel> getDirectVessels() {
        return directVessels;
    }

    /**
     * A linear search by id. When nothing matches it returns a new, empty DirectVessel instead of
     * null, so callers cannot tell a miss from a blank entry.
     */
    public DirectVessel getDirectVesselById(int VesselID) {
        DirectVessel ret = new DirectVessel();
        for (int i = 0; i < directVessels.size(); i++) {
            if (directVessels.get(i).getId() == VesselID) {
                ret = directVessels.get(i);
                break;
            }
        }
        return ret;
    }

    public ArrayList<DirectVessel> getDirectVesselsArray() {
        return directVessels;
    }

    public HashMap<String, Integer> getDirectVesselsMap() {
        return directVesselsMap;
    }

    public void setDirectVesselsMap(HashMap<String, Integer> directVesselsMap) {
        this.directVesselsMap = directVesselsMap;
    }

    public HashMap<String, Integer> getDirectVesselsMapBarCode() {
        return directVesselsMapBarCode;
    }

    public void setDirectVesselsMapBarCode(HashMap<String, Integer> vesselsMapBarCode) {
        this.directVesselsMapBarCode = vesselsMapBarCode;
    }

    public HashMap<Integer, String> getDirectVesselsMapBarNumber() {
        return directVesselsMapBarNumber;
    }

    public void setDirectVesselsMapBarNumber(HashMap<Integer, String> directVesselsMapBarNumber) {
        this.directVesselsMapBarNumber = directVesselsMapBarNumber;
    }


    /**
     * Joins the file's lines without separators, which is enough for the single-line JSON written
     * by writeJsonArrayToFile. Any read or parse error is logged and gives null;
     * getDirectModeVessels treats null as a missing cache.
     */
    public JSONArray loadVesselsJsonArray(Context context) {
        JSONArray jArrayVessels = null;
        try {
            File file = new File(context.getFilesDir(), "vessels.json");
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
            // Convert StringBuilder to JSONArray
            jArrayVessels = new JSONArray(jsonContent.toString());
            br.close();
        } catch (IOException | JSONException e) {
            Log.e("YourClassName", "Error loading vessels.json", e);
        }
        return jArrayVessels;
    }

    /**
     * Same procedure as loadVesselsJsonArray, applied to ports.json. getDirectModePorts uses the
     * null result to report a missing cache.
     */
    public JSONArray loadPortsJsonArray(Context context) {
        JSONArray jArrayPorts = null;
        try {
            File file = new File(context.getFilesDir(), "ports.json");
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
            // Convert StringBuilder to JSONArray
            jArrayPorts = new JSONArray(jsonContent.toString());
            br.close();
        } catch (IOException | JSONException e) {
            Log.e("YourClassName", "Error loading ports.json", e);
        }
        return jArrayPorts;
    }

    // Returns the number of objects in ports.json; fileName is not used
    public static int getNumberOfObjects(Context context, String fileName) {
        try {
            File file = new File(context.getFilesDir(), "ports.json");
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
            br.close();
            // Convert StringBuilder to JSONArray
            JSONArray jsonArray = new JSONArray(jsonContent.toString());
            return jsonArray.length(); // Return the number of objects
        } catch (IOException | JSONException e) {
            Log.i("ERROR", e.getMessage());
            e.printStackTrace(); // Handle exception
            return -1; // Return -1 if an error occurs
        }
    }

    // Helper method to write a JSONArray to a file
    public static void writeJsonArrayToFile(Context context, JSONArray jsonArray, String fileName) {
        try {
            File dataDir = context.getFilesDir(); // Gets the internal data directory
            File file = new File(dataDir, fileName);
            // FileWriter opens the file truncated, so each successful fetch replaces the whole
            // cached array rather than appending. It writes in the platform default charset.
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(jsonArray.toString());
            fileWriter.close();

        } catch (IOException e) {
            e.printStackTrace(); // Handle exception
        }
    }

    /**
     * Fills directPorts and directPortsMap from the server, caching the array in ports.json, or
     * reads that cache when ispresent is false. It has the same success and error contract as
     * getDirectModeVessels. It also clears both collections when the request or its JSON fails, so
     * callers then see no ports.
     */
    public boolean getDirectModePorts(boolean ispresent) {

        try {

            JSONArray jArrayPorts = null;


            if (ispresent) {

                JSONObject json = new JSONObject();
                json.put("UserName", this.getDirectUserName());
                json.put("Password", this.getDirectPassword());

                String JSONString = json.toString();

                String requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                        "   <soapenv:Header/>\n" +
                        "   <soapenv:Body>\n" +
                        "      <tem:WebService___CheckInPorts>\n" +
                        "         <tem:Ports>" + json + "</tem:Ports>\n" +
                        "      </tem:WebService___CheckInPorts>\n" +
                        "   </soapenv:Body>\n" +
                        "</soapenv:Envelope>";


                Log.i("getDirectModePorts--:", "BEFORE Ports");
                callWebService(JSONString, requestBody);
                Log.i("getDirectModePorts--:", "AFTER Ports");

                JSONObject jsonObject = new JSONObject(getHttpResponse());

                // A server error returns false with the ports already in memory left as they were.
                // Only ErrorCode 0 clears them before the new array is read.
                if (Integer.valueOf(jsonObject.getString("ErrorCode")) == 0) {

                    jsonErrorDescr = "";
                    directPorts.clear();
                    directPortsMap.clear();

                    jArrayPorts = jsonObject.getJSONArray("Ports");
                    Log.i("getDirectModePorts--:", "Direct Ports response JSON: " + jArrayPorts.toString());

                    writeJsonArrayToFile(context, jArrayPorts, "ports.json");

                } else {
                    jsonErrorDescr = jsonObject.getString("ErrorMsg");
                    Log.i("getDirectModePorts--:", "Returned ERROR:" + jsonErrorDescr);
                    return false;
                }

            } else {
                jArrayPorts = loadPortsJsonArray(this.getContext());
                if (jArrayPorts == null) {
                    jsonErrorDescr = "Ports File Not Found\nPlease Check\nNetWork and\nEndPoint Reachability";
                    Log.i("getDirectModePorts--:", "Error: " + jsonErrorDescr);
                    return false;
                }
            }
            for (int i = 0; i < jArrayPorts.length(); i++) {
                try {
                    JSONObject oneObject = jArrayPorts.getJSONObject(i);
                    Log.i("getDirectModePorts--:", "directPortsMap: " + oneObject.getString("PortCode") + "-:" + i);

                    // The index i is both the map value and the DirectPort id, so
                    // directPorts.get(directPortsMap.get(code)) finds the port. A repeated
                    // PortCode keeps the later index.
                    directPortsMap.put(oneObject.getString("PortCode"), i);

                    DirectPort directPort = new DirectPort();
                    directPort.setId(i);
                    directPort.setPortCode(oneObject.getString("PortCode"));
                    directPort.setDescription(oneObject.getString("PortDescr"));

                    directPorts.add(directPort);

                } catch (JSONException e) {
                    jsonErrorDescr = e.getMessage();
                    Log.i("getDirectModePorts--:", "Error: " + jsonErrorDescr);
                    return false;
                }
            }

            Log.i("getDirectModePorts--:", "Count Of PORTS:" + getDirectPortsMap().size());

            return true;

        } catch (IOException e) {
            jsonErrorDescr = e.getMessage();
            Log.i("getDirectModePorts--:", "ERROR IO EXCEPTION: " + jsonErrorDescr);

            // The message text decides the wording. Any IOException whose message contains "404"
            // gets the fixed text, and other IOExceptions keep their own message.
            if (e.getMessage() != null && e.getMessage().contains("404")) {
                jsonErrorDescr = "No ports found at the specified endpoint.";
            }
            directPorts.clear();
            directPortsMap.clear();

            return false;
        } catch (JSONException e) {
            Log.i("getDirectModePorts--:", "ERROR JSON EXCEPTION: " + jsonErrorDescr);

            // "End of input" is the org.json message for parsing an empty string. HttpResponse
            // holds an empty string after callWebService got a non-200 status, so this case covers
            // a request the server did not answer with 200.
            if (e.getMessage() != null && e.getMessage().contains("End of input")) {
                jsonErrorDescr = "No data received from the server.";
            } else {
                jsonErrorDescr = e.getMessage();
            }
            directPorts.clear();
            directPortsMap.clear();

            return false;

        }
    }

    public void setDirectPorts(ArrayList<DirectPort> directPorts) {
        this.directPorts = directPorts;
    }

    public ArrayList<DirectPort> getDirectPorts() {
        return directPorts;
    }

    public DirectPort getDirectPortById(int PortID) {
        DirectPort ret = new DirectPort();
        for (int i = 0; i < directPorts.size(); i++) {
            if (directPorts.get(i).getId() == PortID) {
                ret = directPorts.get(i);
                break;
            }
        }
        return ret;
    }

    public ArrayList<DirectPort> getDirectPortsArray() {
        return directPorts;
    }

    public HashMap<String, Integer> getDirectPortsMap() {
        return directPortsMap;
    }

    public void setDirectPortsMap(HashMap<String, Integer> directPortsMap) {
        this.directPortsMap = directPortsMap;
    }

    /**
     * Asks the server whether a stored basket's route is still offered. It returns true only when
     * an itinerary has the same RouteID, departure port, date and time. Network or JSON failures
     * return false with jsonErrorDescr set, and a departDateTime that cannot be parsed throws
     * RuntimeException.
     */
    public boolean checkBasketRoute(Integer routeId, String fromPort, String departDateTime) {

        Date departDate = null;
        Date currentDate = null;
        long differenceInDays = 0;

        try {

            // departDateTime is expected as "dd/MM/yyyy HH:mm". DateFormat.parse reads only the
            // leading date and ignores the time after it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            departDate = dateFormat.parse(departDateTime);
            // Formatting and re-parsing today drops the current time of day. Both dates are then
            // local midnights and their difference is a whole number of days.
            currentDate = dateFormat.parse(dateFormat.format(new Date()));

            // Two days ahead gives 172,800,000 ms / 86,400,000 = 2.0. Across a daylight-saving
            // change the gap is 47 or 49 hours (1.96 or 2.04 days), and Math.round still gives 2.
            // A past date gives a negative number.
            differenceInDays = Math.round((departDate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24.0));
            Log.i("MC_checkBasketRoute:--", "Difference in days:" + differenceInDays);

        } catch (ParseException e) {
            Log.i("MC_checkBasketRoute:--", "EXCEPTION IS:" + e.getMessage());
            throw new RuntimeException(e);
        }

        try {

            JSONObject json = new JSONObject();

            json.put("UserName", this.getDirectUserName());
            json.put("Password", this.getDirectPassword());
            json.put("ShipCode", this.getDirectVesselCode());
            // ShipFlag carries the day offset just computed, and ItineraryFlag 0 asks for the
            // check-in list, the same value getDirectModeItineraries sends for check-in.
            json.put("ShipFlag", differenceInDays);
            json.put("ItineraryFlag", 0);

            String JSONString = json.toString();

            String requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:WebService___CheckInItineraries>\n" +
                    "         <tem:Itineraries>" + json + "</tem:Itineraries>\n" +
                    "      </tem:WebService___CheckInItineraries>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";

            callWebService(JSONString, requestBody);

            JSONObject jsonObject = new JSONObject(getHttpResponse());

            // ErrorCode is not read here. An error answer without an Itineraries array throws
            // JSONException, and the method returns false.
            JSONArray itinerariesArray = jsonObject.getJSONArray("Itineraries");

            for (int i=0; i < itinerariesArray.length(); i++) {
                JSONObject itinerary = itinerariesArray.getJSONObject(i);
                int loopRouteID = itinerary.getInt("RouteID");
                String departurePort = itinerary.getString("DeparturePort");
                String loopDepartDate = itinerary.getString("DepartDate");
                String departTime = itinerary.getString("DepartTime");

                if (loopRouteID == routeId) {
                    if (departurePort.equals(fromPort)) {
                        // departDateTime must have the date in chars 0-9, one separator, and the
                        // time from index 11. "dd/MM/yyyy HH:mm" splits into "dd/MM/yyyy" and
                        // "HH:mm". The server strings must be in exactly those forms to match.
                        if (loopDepartDate.equals(departDateTime.substring(0, 10))) {
                            if (departTime.equals(departDateTime.substring(11))) {
                                return true;
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            Log.i("MC_checkBasketRoute:--", "2nd Exception:" + jsonErrorDescr);
            jsonErrorDescr = e.getMessage();
            if (e.getMessage() != null && e.getMessage().contains("404")) {
                jsonErrorDescr = "No Itineraries found at the specified endpoint.";
            }
        } catch (JSONException e) {
            Log.i("MC_checkBasketRoute:--", "3rd Exception:" + jsonErrorDescr);
            if (e.getMessage() != null && e.getMessage().contains("End of input")) {
                jsonErrorDescr = "No data received from the server.";
            } else {
                jsonErrorDescr = e.getMessage();
            }
        }

        return false;
    }

    /**
     * Loads itineraries for the configured vessel into directItineraries, directItinerariesMap and
     * directSelectedItineraryPortsMap. The check-in form is keyed by departure and the check-out
     * form by arrival. Vessels and ports must be loaded first. Nothing is returned: an empty list
     * together with jsonErrorDescr tells the caller why.
     */
    public void getDirectModeItineraries() {

        try {

            String dayFlag="";
            // Cleared at the start so the port choices reflect only this load. The error paths
            // below leave it empty or partly filled.
            directSelectedItineraryPortsMap.clear();

            // Example with PlusMinusDays "3": radio "0" sends "-3", "1" sends "0", and "2" sends
            // "3". Any other radio value leaves dayFlag as "" unless the null check below replaces
            // it.
            if ("0".equals(this.getCheckINDateFlagRadio())) {
                dayFlag = "-".concat(this.getDirectPlusMinusDays());
            }

            if ("1".equals(this.getCheckINDateFlagRadio())) {
                dayFlag = "0";
            }

            if ("2".equals(this.getCheckINDateFlagRadio())) {
                dayFlag = this.getDirectPlusMinusDays();
            }

            try {
                // equals(null) on a String is false for any non-null value. It only acts when the
                // field is null: the call then throws NullPointerException, and the catch falls
                // back to check-in ("0") with today's flag.
                if (this.getCheckTypeRadio().equals(null)) {
                    this.setCheckTypeRadio("0");
                    dayFlag = "0";
                }
            } catch (Exception e) {
                this.setCheckTypeRadio("0");
                dayFlag = "0";
            }

            Log.i("MC_getDirectModeItinrs:", "dayFlag: " + dayFlag);
            Log.i("MC_getDirectModeItinrs:", "getCheckTypeRadio: " + this.getCheckTypeRadio());

            JSONObject json = new JSONObject();

            json.put("UserName", this.getDirectUserName());
            json.put("Password", this.getDirectPassword());
            json.put("ShipCode", this.getDirectVesselCode());
            json.put("ShipFlag", dayFlag);
            json.put("ItineraryFlag", this.getCheckTypeRadio());

            String JSONString = json.toString();

            String requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:WebService___CheckInItineraries>\n" +
                    "         <tem:Itineraries>" + json + "</tem:Itineraries>\n" +
                    "      </tem:WebService___CheckInItineraries>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";


            callWebService(JSONString, requestBody);

            JSONObject jsonObject = new JSONObject(getHttpResponse());
            Log.i("MC_getDirectModeItinrs", "Direct Response JSON:" + jsonObject.toString());

            // ErrorCode 0 clears the old lists before parsing. Any other code also clears them and
            // returns, so the screen shows no itineraries next to the server's ErrorMsg.
            if (Integer.valueOf(jsonObject.getString("ErrorCode")) == 0) {
                jsonErrorDescr = "";
                directItineraries.clear();
                directItinerariesMap.clear();

            } else {
                jsonErrorDescr = jsonObject.getString("ErrorMsg");

                directItineraries.clear();
                directItinerariesMap.clear();
                return;
            }

            JSONArray jArrayItineraries = jsonObject.getJSONArray("Itineraries");

            // "0" is the check-in form: itineraries are keyed by DepartDate and DeparturePort, and
            // they carry RouteID and CheckInStatus.
            if (this.getCheckTypeRadio().equals("0")) {
                Log.i("MC_getDirectModeItinrs:", "CHECK-IN");
                if (this.getCheckTypeRadio().equals("0")) {
                    // Only the check-in list is cached to itineraries.json. It is written before
                    // any entry is checked against the local vessels and ports.
                    writeJsonArrayToFile(context, jArrayItineraries, "itineraries.json");
                }

                for (int i = 0; i < jArrayItineraries.length(); i++) {
                    try {
                        JSONObject oneObject = jArrayItineraries.getJSONObject(i);

                        directItinerariesMap.put(oneObject.getString("DepartDate"), i);

                        // Keeps the first position per port. For DeparturePort values P1, P2, P1
                        // at positions 0, 1, 2 the map becomes {0=P1, 1=P2}.
                        if (!directSelectedItineraryPortsMap.containsValue(oneObject.getString("DeparturePort"))) {
                            directSelectedItineraryPortsMap.put(i, oneObject.getString("DeparturePort"));
                        }

                        DirectItinerary directItinerary = new DirectItinerary();
                        directItinerary.setId(i);
                        directItinerary.setRouteId(oneObject.getInt("RouteID"));
                        directItinerary.setCode("DIRECTPRI");
                        directItinerary.setDepartDate(oneObject.getString("DepartDate"));
                        directItinerary.setDepartTime(oneObject.getString("DepartTime"));
                        directItinerary.setFirstPort(oneObject.getString("FirstPort"));
                        directItinerary.setLastPort(oneObject.getString("LastPort"));
                        directItinerary.setDeparturePort(oneObject.getString("DeparturePort"));

                        Log.i("MC_getDirectModeItinrs:", "DeparturePort:" + oneObject.getString("DeparturePort"));

                        // All four codes must be in the maps loaded by getDirectModeVessels and
                        // getDirectModePorts. If one is missing the method returns at that item:
                        // itineraries added so far stay in the list, and jsonErrorDescr names the
                        // problem.
                        if (!getDirectVesselsMap().containsKey(getDirectVesselCode()) || !getDirectPortsMap().containsKey(oneObject.getString("DeparturePort"))
                                || !getDirectPortsMap().containsKey(oneObject.getString("LastPort")) || !getDirectPortsMap().containsKey(oneObject.getString("FirstPort"))) {
                            jsonErrorDescr = "Vessel or Port Not Found in Local Database";
                            return;
                        }
                        // The map values are list positions, the invariant set up by the vessel
                        // and port loaders. The get calls below depend on it and would pick the
                        // wrong entry or fail if those lists were changed in between.
                        int vesselID = getDirectVesselsMap().get(getDirectVesselCode());
                        directItinerary.setVesselId(vesselID);
                        directItinerary.setVesselCode(directVessels.get(vesselID).getVesselCode());
                        directItinerary.setVesselDescr(directVessels.get(vesselID).getDescription());

                        int portID = getDirectPortsMap().get(oneObject.getString("DeparturePort"));
                        directItinerary.setPortId(portID);
                        directItinerary.setPortCode(directPorts.get(portID).getPortCode());
                        directItinerary.setPortDescr(directPorts.get(portID).getDescription());

                        int lastPortId = getDirectPortsMap().get((oneObject.getString("LastPort")));
                        directItinerary.setLastPortId(lastPortId);
                        directItinerary.setLastPortCode(directPorts.get(lastPortId).getPortCode());
                        directItinerary.setLastPortDescr(directPorts.get(lastPortId).getDescription());

                        directItinerary.setTripsPorts(oneObject.getString("TripPorts"));
                        directItinerary.setCheckInStatus(oneObject.getString("CheckInStatus"));

                        directItineraries.add(directItinerary);


                    } catch (JSONException e) {
                        jsonErrorDescr = e.getMessage();
                        Log.i("ERROR", jsonErrorDescr);
                        return;
                    }
                }

            } else {

                // The check-out form uses ArrivalDate, ArrivalTime and ArrivalPort in place of the
                // departure fields. It does not set RouteID or CheckInStatus and writes no cache
                // file.
                Log.i("MC_getDirectModeItinrs:", "CHECK-OUT");

                for (int i = 0; i < jArrayItineraries.length(); i++) {
                    try {
                        JSONObject oneObject = jArrayItineraries.getJSONObject(i);

                        // Keyed by arrival date. As in the check-in branch, a repeated date keeps
                        // the later index.
                        directItinerariesMap.put(oneObject.getString("ArrivalDate"), i);

                        if (!directSelectedItineraryPortsMap.containsValue(oneObject.getString("ArrivalPort"))) {
                            directSelectedItineraryPortsMap.put(i, oneObject.getString("ArrivalPort"));
                        }

                        DirectItinerary directItinerary = new DirectItinerary();
                        directItinerary.setId(i);
                        directItinerary.setCode("DIRECTPRI");
                        directItinerary.setArrivalDate(oneObject.getString("ArrivalDate"));
                        directItinerary.setArrivalTime(oneObject.getString("ArrivalTime"));
                        directItinerary.setFirstPort(oneObject.getString("FirstPort"));
                        directItinerary.setLastPort(oneObject.getString("LastPort"));
                        directItinerary.setArrivalPort(oneObject.getString("ArrivalPort"));

                        Log.i("MC_getDirectModeItinrs:", "ArrivalPort:" + oneObject.getString("ArrivalPort"));

                        if (!getDirectVesselsMap().containsKey(getDirectVesselCode()) || !getDirectPortsMap().containsKey(oneObject.getString("ArrivalPort"))
                                || !getDirectPortsMap().containsKey(oneObject.getString("LastPort")) || !getDirectPortsMap().containsKey(oneObject.getString("FirstPort"))) {
                            jsonErrorDescr = "Vessel or Port Not Found in Local Database";
                            return;
                        }
                        int vesselID = getDirectVesselsMap().get(getDirectVesselCode());
                        directItinerary.setVesselId(vesselID);
                        directItinerary.setVesselCode(directVessels.get(vesselID).getVesselCode());
                        directItinerary.setVesselDescr(directVessels.get(vesselID).getDescription());

                        int portID = getDirectPortsMap().get(oneObject.getString("ArrivalPort"));
                        directItinerary.setPortId(portID);
                        directItinerary.setPortCode(directPorts.get(portID).getPortCode());
                        directItinerary.setPortDescr(directPorts.get(portID).getDescription());

                        int lastPortId = getDirectPortsMap().get((oneObject.getString("LastPort")));
                        directItinerary.setLastPortId(lastPortId);
                        directItinerary.setLastPortCode(directPorts.get(lastPortId).getPortCode());
                        directItinerary.setLastPortDescr(directPorts.get(lastPortId).getDescription());

                        directItinerary.setTripsPorts(oneObject.getString("TripPorts"));

                        directItineraries.add(directItinerary);

                    } catch (JSONException e) {
                        jsonErrorDescr = e.getMessage();
                        Log.i("MC_getDirectModeItinrs:", "1st Exception:" + jsonErrorDescr);
                        return;
                    }
                }

            }

            Log.i("MC_getDirectModeItinrs:", "Count Of ITINERARIES:" + getDirectItinerariesMap().size());

        } catch (IOException e) {
            Log.i("MC_getDirectModeItinrs:", "2nd Exception:" + jsonErrorDescr);
            // IOException and JSONException from the request or the top-level parse clear both
            // lists. Per-item failures above return and keep the items already added.
            jsonErrorDescr = e.getMessage();
            if (e.getMessage() != null && e.getMessage().contains("404")) {
                jsonErrorDescr = "No Itineraries found at the specified endpoint.";
            }

            directItineraries.clear();
            directItinerariesMap.clear();

        } catch (JSONException e) {
            Log.i("MC_getDirectModeItinrs:", "3rd Exception:" + jsonErrorDescr);
            if (e.getMessage() != null && e.getMessage().contains("End of input")) {
                jsonErrorDescr = "No data received from the server.";
            } else {
                jsonErrorDescr = e.getMessage();
            }

            directItineraries.clear();
            directItinerariesMap.clear();

        }
    }

    public void setDirectItineraries(ArrayList<DirectItinerary> directItineraries) {
        this.directItineraries = directItineraries;
    }

    public ArrayList<DirectItinerary> getDirectItineraries() {
        return directItineraries;
    }

    public DirectItinerary getDirectItineraryById(int ItineraryID) {
        DirectItinerary ret = new DirectItinerary();
        for (int i = 0; i < directItineraries.size(); i++) {
            if (directItineraries.get(i).getId() == ItineraryID) {
                ret = directItineraries.get(i);
                break;
            }
        }
        return ret;
    }

    public ArrayList<DirectItinerary> getDirectItinerariesArray() {
        return directItineraries;
    }

    public HashMap<String, Integer> getDirectItinerariesMap() {
        return directItinerariesMap;
    }

    public void setDirectItinerariesMap(HashMap<String, Integer> directItinerariesMap) {
        this.directItinerariesMap = directItinerariesMap;
    }

    public HashMap<Integer, String> getDirectSelectedItineraryPortsMap() {
        return directSelectedItineraryPortsMap;
    }

    /**
     * Fetches check-in counts per category for the selected vessel, port and departure. "OnBoard"
     * selects the CheckinSummary operation and any other value CheckinSummaryPort. The response
     * array is named after the operation, and the results go to directSummaries and
     * directSummariesMap.
     */
    public void getDirectModeSummaries(String BoardOrPort) {

        Log.i("MAIN SUMMARY :", BoardOrPort);

        if (BoardOrPort.equals("OnBoard")) {
            Log.i("MAIN SUMMARY :", BoardOrPort);
        } else {
            Log.i("MAIN SUMMARY :", BoardOrPort);
        }

        try {

            JSONObject jsonObject = null;

            Log.i("getDirectSumm", "DirectSumm");
            JSONObject json = new JSONObject();

            json.put("UserName", this.getDirectUserName());
            json.put("Password", this.getDirectPassword());
            json.put("ShipCode", this.getDirectVesselCode());
            json.put("PortCode", this.getDirectSelectedDeparturePort());

            // Turns "dd/MM/yyyy HH:mm" into "yyyy-MM-dd HH:mm". After the replace, chars 0-1 are
            // the day, 3-4 the month, 6-9 the year, and partD is everything from index 10, here "
            // HH:mm". A value under 10 chars throws StringIndexOutOfBoundsException, which neither
            // catch below handles.
            String dateRemoveSlashes = getDirectSelectedDepartureDate().replaceAll("/", "-");
            String partA = dateRemoveSlashes.substring(0, 2);
            String partB = dateRemoveSlashes.substring(3, 5);
            String partC = dateRemoveSlashes.substring(6, 10);
            String partD = dateRemoveSlashes.substring(10);
            json.put("DepartureDate", partC + "-" + partB + "-" + partA + partD);

            String JSONString = json.toString();

            String requestBody;
            Log.i("CHECKPoint1", "CheckPoint ");

            if (BoardOrPort.equals("OnBoard")) {

                requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                        "xmlns:tem=\"http://tempuri.org/\">\n" +
                        "   <soapenv:Header/>\n" +
                        "   <soapenv:Body>\n" +
                        "      <tem:WebService___CheckinSummary>\n" +
                        "         <tem:CheckInSummary>" + json + "</tem:CheckInSummary>\n" +
                        "      </tem:WebService___CheckinSummary>\n" +
                        "   </soapenv:Body>\n" +
                        "</soapenv:Envelope>";
            } else {

                requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                        "xmlns:tem=\"http://tempuri.org/\">\n" +
                        "   <soapenv:Header/>\n" +
                        "   <soapenv:Body>\n" +
                        "      <tem:WebService___CheckinSummaryPort>\n" +
                        "         <tem:CheckInSummaryPort>" + json + "</tem:CheckInSummaryPort>\n" +
                        "      </tem:WebService___CheckinSummaryPort>\n" +
                        "   </soapenv:Body>\n" +
                        "</soapenv:Envelope>";
            }

            callWebService(JSONString, requestBody);

            Log.i("CHECKPoint2", "CheckPoint 2");

            jsonObject = new JSONObject(getHttpResponse());

            // A server error returns before clearing, so the previous summaries stay visible along
            // with jsonErrorDescr.
            if (Integer.valueOf(jsonObject.getString("ErrorCode")) == 0) {
                jsonErrorDescr = "";
                directSummaries.clear();
                directSummariesMap.clear();

            } else {
                jsonErrorDescr = jsonObject.getString("ErrorMsg");
                Log.i("Returned ERROR", jsonErrorDescr);
                return;
            }
            String jsonArrayName;
            // The array name must match the operation chosen above: CheckInSummary for "OnBoard",
            // CheckInSummaryPort otherwise.
            if (BoardOrPort.equals("OnBoard")) {
                jsonArrayName = "CheckInSummary";
            } else {
                jsonArrayName = "CheckInSummaryPort";
            }
            Log.i("CHECKPoint3", jsonObject.getJSONArray(jsonArrayName).toString());

            JSONArray jArraySummaries = jsonObject.getJSONArray(jsonArrayName);

            for (int i = 0; i < jArraySummaries.length(); i++) {
                try {
                    JSONObject oneObject = jArraySummaries.getJSONObject(i);
                    // Keyed by CategoryDescr, so two categories with the same description keep the
                    // later index. The list still holds both.
                    directSummariesMap.put(oneObject.getString("CategoryDescr"), i);

                    DirectSummary directSummary = new DirectSummary();
                    directSummary.setId(i);
                    // The server's CategoryVehicle value is stored as the category group.
                    directSummary.setCategoryGroup(oneObject.getString("CategoryVehicle"));
                    directSummary.setCategoryDescr(oneObject.getString("CategoryDescr"));
                    directSummary.setCategoryPrevCheckIn(oneObject.getString("CategoryPrevCheckIn"));
                    directSummary.setCategoryCurrCheckIn(oneObject.getString("CategoryCurrCheckIn"));

                    directSummaries.add(directSummary);

                } catch (JSONException e) {
                    jsonErrorDescr = e.getMessage();
                    Log.i("ERROR", jsonErrorDescr);
                    return;
                }
            }
            Log.i("Count Of Summary Array:", "" + getDirectItinerariesMap().size());
        } catch (IOException e) {
            jsonErrorDescr = e.getMessage();
            Log.i("ERROR", jsonErrorDescr);
            return;
        } catch (JSONException e) {
            jsonErrorDescr = e.getMessage();
            Log.i("ERROR", jsonErrorDescr);
            return;
        }
    }

    public void setDirectSummaries(ArrayList<DirectSummary> directSummaries) {
        this.directSummaries = directSummaries;
    }

    public ArrayList<DirectSummary> getDirectSummaries() {
        return directSummaries;
    }

    public DirectSummary getDirectSummaryById(int SummaryID) {
        DirectSummary ret = new DirectSummary();
        for (int i = 0; i < directSummaries.size(); i++) {
            if (directSummaries.get(i).getId() == SummaryID) {
                ret = directSummaries.get(i);
                break;
            }
        }
        return ret;
    }

    public ArrayList<DirectSummary> getDirectSummariesArray() {
        return directSummaries;
    }

    public HashMap<String, Integer> getDirectSummariesMap() {
        return directSummariesMap;
    }

    public void setDirectSummariesMap(HashMap<String, Integer> directSummariesMap) {
        this.directSummariesMap = directSummariesMap;
    }

    /**
     * Reads a JSON array of vessels from the app's private files and returns the VesselDescr of
     * the first entry whose VesselCode equals vesselCode. It returns null when no entry matches or
     * when the file cannot be read or parsed.
     */
    public static String getVesselDescrFromInternalStorage(Context context, String filename, String vesselCode) {
        try {
            FileInputStream fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
            br.close();
            isr.close();
            fis.close();

            JSONArray jsonArray = new JSONArray(jsonContent.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("VesselCode").equals(vesselCode)) {
                    return jsonObject.getString("VesselDescr");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getVesselDescrFromInternalStorage, matching PortCode and returning PortDescr,
     * with null for a miss or a read failure.
     */
    public static String getPortDescrFromInternalStorage(Context context, String filename, String portCode) {
        try {
            FileInputStream fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder jsonContent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
            br.close();
            isr.close();
            fis.close();

            JSONArray jsonArray = new JSONArray(jsonContent.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("PortCode").equals(portCode)) {
                    return jsonObject.getString("PortDescr");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reloads directRoutes from local_storage_routes.json. It seeds the file with "[]" when it
     * does not exist, so a new install loads an empty list. Any exception during the read is
     * logged and swallowed.
     */
    public void getDirectModeLocalStorageRoutes() {

        String jsonFileString = "";

        String filename = "local_storage_routes.json";

        if (!doesFileExist(filename)) {

            JSONArray initialRoutesArray = new JSONArray();
            String initialRoutesJsonData = initialRoutesArray.toString();
            createFileIfNotExists(filename, initialRoutesJsonData);
        }

        try {

            // This reads the same file name that the lines above created, so the read finds at
            // least the seeded empty array.
            jsonFileString = Utils.getJsonFromInternalStorage(context.getApplicationContext(), "local_storage_routes.json");
            Log.e("LocalStorageRoutes:-::-", "data:" + jsonFileString);
            Gson gson = new Gson();
            Type listRoutesType = new TypeToken<ArrayList<RoutesStorage>>() {
            }.getType();
            // Gson returns null for empty input. The size() call on the next line then throws
            // inside this try, the exception is logged, and directRoutes is left null.
            directRoutes = gson.fromJson(jsonFileString, listRoutesType);
            Log.i("LocalStorageRoutes:-::-", String.valueOf(directRoutes.size()));

        } catch (
                Exception e) {
            Log.e("LocalStorageRoutes:-::-", "Exception: " + e.getMessage());
            e.getMessage();
        }
    }

    public void setDirectLocalStorageRoutes(ArrayList<RoutesStorage> routes) {
        this.directRoutes = routes;
    }

    public ArrayList<RoutesStorage> getDirectLocalStorageRoutes() {
        return directRoutes;
    }

    /**
     * A linear search by id that returns a new, empty RoutesStorage when nothing matches.
     * directRoutes must not be null.
     */
    public RoutesStorage getDirectLocalStorageRouteById(int RouteID) {
        RoutesStorage ret = new RoutesStorage();
        for (int i = 0; i < directRoutes.size(); i++) {
            if (directRoutes.get(i).getId() == RouteID) {
                ret = directRoutes.get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Loads one basket's rejected-ticket log, named like the files built in
     * sendTicketsBasket_CheckIN. This file is not seeded, and any exception leaves
     * directLogTickets null.
     */
    public void getDirectModeLocalStorageLogs(String fileLogName) {

        String jsonFileString = "";

        try {
            jsonFileString = Utils.getJsonFromInternalStorage(context.getApplicationContext(), fileLogName);

            Gson gson = new Gson();
            Type listLogsType = new TypeToken<ArrayList<LogsStorage>>() {
            }.getType();
            directLogTickets = gson.fromJson(jsonFileString, listLogsType);

        } catch (Exception e) {
            e.getMessage();
            directLogTickets = null;
        }
    }

    public void setDirectLocalStorageLogs(ArrayList<LogsStorage> logs) {
        this.directLogTickets = logs;
    }

    public ArrayList<LogsStorage> getDirectLocalStorageLogs() {
        return directLogTickets;
    }

    /**
     * Needs directLogTickets to be non-null. Returns a new, empty LogsStorage when no entry has
     * the id.
     */
    public LogsStorage getDirectLocalStorageLogById(int LogID) {
        LogsStorage ret = new LogsStorage();
        for (int i = 0; i < directLogTickets.size(); i++) {
            if (directLogTickets.get(i).getId() == LogID) {
                ret = directLogTickets.get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Loads one basket's stored tickets into directTickets. A missing or unreadable file, or an
     * empty result, ends with directTickets null: the size() log after the null branch throws and
     * the catch sets null.
     */
    public void getDirectModeLocalStorageTickets(String fileTicketsName) {

        String jsonFileString = "";

        try {
            jsonFileString = Utils.getJsonFromInternalStorage(context.getApplicationContext(), fileTicketsName);
            Log.i("LocalStorageTickets:--", "Tickets data:" + jsonFileString);

            Gson gson = new Gson();
            Type listTicketsType = new TypeToken<ArrayList<TicketsStorage>>() {
            }.getType();
            directTickets = gson.fromJson(jsonFileString, listTicketsType);
            if (directTickets != null) {
                Log.i("LocalStorageTickets:--", "Tickets size: " + directTickets.size());
            } else {
                Log.i("LocalStorageTickets:--", "Direct tickets is null");
            }
            Log.i("LocalStorageTickets:--", String.valueOf(directTickets.size()));

        } catch (Exception e) {
            e.getMessage();
            directTickets = null;
        }
    }

    public void setDirectLocalStorageTickets(ArrayList<TicketsStorage> tickets) {
        this.directTickets = tickets;
    }

    public ArrayList<TicketsStorage> getDirectLocalStorageTickets() {
        return directTickets;
    }

    /**
     * Needs directTickets to be loaded and non-null. Returns a new, empty TicketsStorage when no
     * entry has the id.
     */
    public TicketsStorage getDirectLocalStorageTicketById(int TicketID) {
        TicketsStorage ret = new TicketsStorage();
        for (int i = 0; i < directTickets.size(); i++) {
            if (directTickets.get(i).getId() == TicketID) {
                ret = directTickets.get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Sends one basket's tickets to the check-in service, one request per ticket. Accepted
     * tickets, colour "G", are removed from the basket file; all others are appended to a fresh
     * log file. Progress and the completion dialog run on the main thread, and the network work
     * runs on a background thread.
     */
    public void sendTicketsBasket_CheckIN(Context context, Integer itinID, Integer routeID) {

        // The basket may have been stored after the routes were last read (scan screen's badge).
        getDirectModeLocalStorageRoutes();
        ArrayList<RoutesStorage> routesList = getDirectLocalStorageRoutes();
        Log.i("sendTickets_CheckIN:--", "Routes Size:" + String.valueOf(routesList.size()));

        // routeWrapper[0] stays null when no stored route has both ids. The worker reads route for
        // every ticket, so a matching route must exist before this is called.
        final RoutesStorage[] routeWrapper = new RoutesStorage[1];
        for (RoutesStorage r : routesList) {
            if (r.getId() == itinID && r.getRouteID() == routeID) {
                routeWrapper[0] = r;
                break;
            }
        }

        RoutesStorage route = routeWrapper[0];

        // The in-memory tickets are sent as loaded; this method does not reload them.
        // getDirectModeLocalStorageTickets must have been called for the same itinID and routeID,
        // and it must have produced a non-null list.
        ArrayList<TicketsStorage> ticketsList = getDirectLocalStorageTickets();
        Log.i("sendTickets_CheckIN:--", "Tickets Size:" + String.valueOf(ticketsList.size()));

        // itinID 3 and routeID 12 give local_storage_tickets_3_12.json here and
        // local_storage_logs_3_12.json below. These are the same names the basket was stored
        // under.
        String ticketsFileName = "local_storage_tickets_" + String.valueOf(itinID) + "_" + String.valueOf(routeID) + ".json";
        Log.i("sendTickets_CheckIN:--", "Tickets File is: " + ticketsFileName);

        String logsFileName = "local_storage_logs_" + String.valueOf(itinID) + "_" + String.valueOf(routeID) + ".json";
        Log.i("sendTickets_CheckIN:--", "Logs File is: " + logsFileName);

        // The old log file is deleted first so that, after this run, it lists only tickets
        // rejected in this run. This runs on the calling thread, where the Toast it may show needs
        // a Looper.
        deleteLocalStorageBasket(logsFileName);
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Sending tickets...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar's maximum is the ticket count, and each loop pass sets the progress to i + 1, so
        // it ends full.
        progressDialog.setMax(ticketsList.size());
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The requests run on this thread because callUTSWSBasket blocks. The dialog is touched
        // only through runOnUiThread, since views may only be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ticketsList.size(); i++) {
                    try {
                        // A 30 ms pause between tickets. An InterruptedException skips the current
                        // ticket and the loop carries on with the next one.
                        Thread.sleep(30);
                        TicketsStorage ticket = ticketsList.get(i);
                        final int progress = i + 1;
                        final String message = "Ticket: " + ticket.getTicketAAEisit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                                progressDialog.setMessage(message);
                            }
                        });

                        // A fresh request per ticket carries exactly one ticket. It is stored in
                        // the shared utsReq field, so other code reading utsReq during the run
                        // sees the latest one.
                        utsReq = new UTSWsRequest();

                        // 0 marks a check-in in this request, paired with the WEB_CheckIN3
                        // envelope built by callUTSWSBasket.
                        utsReq.setCheckINOUT(0);
                        utsReq.setShipCode(route.getVesselCode());

                        // Define the input and output date formats
                        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        // The route keeps its departure as "dd/MM/yyyy HH:mm", and the request
                        // needs "yyyy-MM-dd HH:mm". A java.text.ParseException is rethrown as
                        // RuntimeException, which is not caught in this loop and ends the worker
                        // thread.
                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String formattedDateTime = "";

                        // Parse the input string into a Date object
                        Date date = null;
                        try {
                            date = inputFormat.parse(route.getDepartDateTime());
                            // Format the Date object into the desired output format
                            formattedDateTime = outputFormat.format(date);
                        } catch (android.net.ParseException e) {
                            Log.i("sendTickets_CheckIN:--", "UTSTicket::" + e.getMessage());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            Log.i("sendTickets_CheckIN:--", "UTSTicket::" + e.getMessage());
                            throw new RuntimeException(e);
                        }

                        utsReq.setDromolDate(formattedDateTime);
                        utsReq.setDepPortCode(route.getFromPort());
                        utsReq.setUserName(getDirectUserName());
                        utsReq.setPassword(getDirectPassword());

                        utsReq.setStatusCheckIN(0);

                        final UTSTicket tic = new UTSTicket();
                        tic.setSwEmbarked("0");
                        tic.setTicketAAEisit(ticket.getTicketAAEisit());
                        tic.setTicketType(ticket.getTicketType());
                        tic.setTicketSeira(ticket.getTicketSeira());
                        tic.setToPortTicket(ticket.getToPortTicket());
                        tic.setFromPortTicket(ticket.getFromPortTicket());
                        tic.setDateTimeCheckIn(ticket.getDateTimeCheckIn());
                        tic.setShipCodeTicket(ticket.getShipCodeTicket());
                        tic.setTicketDateTimeEisit(ticket.getTicketDateTimeEisit());
                        // Every replayed ticket is sent with AcceptAll "1" and SwEmbarked "0",
                        // whatever the stored ticket holds for those fields.
                        tic.setAcceptAll("1");
                        utsReq.getTickets().add(tic);

                        String jSonRequest = "";
                        jSonRequest = gs.toJson(utsReq, UTSWsRequest.class);

                        // An IOException here, for example a refused connection or timeout, goes
                        // to the catch at the end of the loop. The ticket then stays in the basket
                        // file and is not logged.
                        callUTSWSBasket(jSonRequest);

                        UTSWSResponse resp = gs.fromJson(getHttpResponse(), UTSWSResponse.class);
                        // No answer (a status other than 200): the ticket stays in the basket.
                        if (resp == null) continue;

                        // A non-zero ErrorCode is only logged. The ticket list in the response
                        // still decides what happens to the basket entry.
                        if (resp.getErrorCode() != 0) {
                            Log.i("sendTickets_CheckIN:--", "Response Error Code: " + String.valueOf(resp.getErrorCode()));
                            Log.i("sendTickets_CheckIN:--", "Response Error Message: " + resp.getErrorMsg());
                        }

                        ArrayList<UTSWSTicketResponse> tickets = resp.getTickets();
                        Log.i("sendTickets_CheckIN:--", "TICKET STATUS ISSSS:");
                        if (!tickets.isEmpty()) {

                            // Only the first ticket of the response is read, which matches the
                            // single ticket sent in this request.
                            UTSWSTicketResponse firstTicket = tickets.get(0);
                            Log.i("sendTickets_CheckIN:--", "TICKET STATUS IS: " + firstTicket.getRetStatus());

                            if (!firstTicket.getColor().equals("G")) {

                                // The log file is deleted at the start of the run, so the first
                                // rejected ticket recreates it as "[]" before appending.
                                if (!doesFileExist(logsFileName)) {

                                    JSONArray initialLogsArray = new JSONArray();
                                    String initialLogsJsonData = initialLogsArray.toString();
                                    createFileIfNotExists(logsFileName, initialLogsJsonData);
                                    Log.i("sendTickets_CheckIN:--", "CREATE LOGS " + logsFileName);
                                }

                                try {
                                    FileInputStream fisLogs = getContext().openFileInput(logsFileName);
                                    InputStreamReader isrLogs = new InputStreamReader(fisLogs);
                                    BufferedReader bufferedReaderLogs = new BufferedReader(isrLogs);
                                    StringBuilder stringBuilderLogs = new StringBuilder();
                                    String lineLogs;
                                    while ((lineLogs = bufferedReaderLogs.readLine()) != null) {
                                        stringBuilderLogs.append(lineLogs);
                                    }
                                    bufferedReaderLogs.close();

                                    // Read, append, rewrite: each rejected ticket rereads the log
                                    // file and writes the whole array back, so entries accumulate
                                    // across the loop.
                                    JSONArray existingLogsArray = new JSONArray(stringBuilderLogs.toString());

                                    JSONObject logsJson = new JSONObject();
                                    logsJson.put("RouteID", routeID);
                                    logsJson.put("BarCode", ticket.getBarCode());
                                    logsJson.put("RetStatus", firstTicket.getRetStatus());
                                    logsJson.put("RetMsg", firstTicket.getRetMsg());
                                    logsJson.put("Color", firstTicket.getColor());
                                    logsJson.put("AcceptAll", ticket.getAcceptAll());
                                    logsJson.put("DateTimeCheckIn", ticket.getDateTimeCheckIn());
                                    logsJson.put("FromPortTicket", ticket.getFromPortTicket());
                                    logsJson.put("ShipCodeTicket", ticket.getShipCodeTicket());
                                    logsJson.put("SwEmbarked", ticket.getSwEmbarked());
                                    logsJson.put("TicketAAEisit", ticket.getTicketAAEisit());
                                    logsJson.put("TicketDateTimeEisit", ticket.getTicketDateTimeEisit());
                                    logsJson.put("TicketSeira", ticket.getTicketSeira());
                                    logsJson.put("TicketType", ticket.getTicketType());
                                    logsJson.put("ToPortTicket", ticket.getToPortTicket());

                                    Log.i("sendTickets_CheckIN:--", "Insert Ticket:" + ticket.getTicketAAEisit() + " to " + logsFileName);
                                    existingLogsArray.put(logsJson);

                                    Log.i("sendTickets_CheckIN:--", "UPDATE " + logsFileName);
                                    String updatedLogsJsonData = existingLogsArray.toString();
                                    // MODE_PRIVATE replaces the file's contents, which is why the
                                    // full updated array is written rather than the new entry
                                    // alone.
                                    FileOutputStream fosLogs = getContext().openFileOutput(logsFileName, Context.MODE_PRIVATE);
                                    fosLogs.write(updatedLogsJsonData.getBytes());
                                    fosLogs.close();
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Colour "G" means the ticket was accepted, so it is removed from the
                            // basket file. The in-memory ticketsList keeps it, and the loop still
                            // runs over every loaded ticket.
                            if (firstTicket.getColor().equals("G")) {

                                String fieldToRemove = "TicketAAEisit";
                                String valueToRemove = String.valueOf(ticket.getTicketAAEisit());

                                try {
                                    FileInputStream fis = null;
                                    fis = context.openFileInput(ticketsFileName);
                                    InputStreamReader isr = new InputStreamReader(fis);
                                    BufferedReader bufferedReader = new BufferedReader(isr);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    String line;
                                    while ((line = bufferedReader.readLine()) != null) {
                                        stringBuilder.append(line);
                                    }
                                    bufferedReader.close();

                                    Log.i("sendTickets_CheckIN:--", "REMOVE TICKET:" + valueToRemove + " from " + ticketsFileName);
                                    JSONArray jsonArray = new JSONArray(stringBuilder.toString());
                                    // A stored ticket matches only if both TicketAAEisit and
                                    // TicketSeira are equal. Two tickets with the same number but
                                    // different series are kept apart.
                                    for (int ticketCnt = 0; ticketCnt < jsonArray.length(); ticketCnt++) {
                                        if (jsonArray.getJSONObject(ticketCnt).has(fieldToRemove) &&
                                                jsonArray.getJSONObject(ticketCnt).getString(fieldToRemove).equals(valueToRemove) &&
                                                jsonArray.getJSONObject(ticketCnt).optString("TicketSeira").equals(ticket.getTicketSeira())) {
                                            // JSONArray.remove exists only from API 19 (KITKAT).
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                jsonArray.remove(ticketCnt);
                                            }
                                            // Removing shifts later entries down by one. Stepping
                                            // the index back makes the next pass examine the entry
                                            // that moved into this slot instead of skipping it.
                                            ticketCnt--;
                                        }
                                    }

                                    Log.i("sendTickets_CheckIN:--", "UPDATE " + ticketsFileName);
                                    String updatedJson = jsonArray.toString();
                                    FileOutputStream fos = context.openFileOutput(ticketsFileName, Context.MODE_PRIVATE);
                                    fos.write(updatedJson.getBytes());
                                    fos.close();
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.i("sendTickets_CheckIN:--", "EMPTY EMPTY EMPTY");
                        }
                    } catch (InterruptedException e) {
                        Log.i("sendTickets_CheckIN:--", "Interruption:" + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after the loop. Main-looper messages run in posting order, so every
                // progress update is applied before the dialog is dismissed and the completion
                // message appears.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        showCompletionMessage(context);
                    }
                });
            }
        }).start();
    }

    /**
     * Becomes true only after the user taps Dismiss on the completion dialog, and nothing in this
     * class sets it back to false.
     */
    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Must run on the main thread with a Context that can show a window. sendTicketsBasket_CheckIN
     * reaches it through runOnUiThread.
     */
    private void showCompletionMessage(Context context) {
        Log.i("sendTickets_CheckIN:--", "showCompletionMessage");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Sending Tickets Operation Complete")
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss(); // Dismiss the dialog when the "Dismiss" button is clicked
                        // The flag is set before the listener runs, so a listener that calls
                        // isDismissed() reads true.
                        dismissed = true; // Set the dismissed flag to true
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dismissed);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts one ticket request as a WEB_CheckIN3 SOAP envelope to the selected direct endpoint. It
     * stores the JSON found between the v1:Result tags in HttpResponse. A non-200 status leaves
     * HttpResponse as "", and connection or stream failures propagate as IOException.
     */
    public void callUTSWSBasket(String jSonRequest) throws IOException {

        int TimeOut = 0;
        String jsonReturn = "";
        setHttpResponse("");
        URL u = new URL("http://");

        Log.i("callUTSWSBasket:--", "Selected End Point:" + this.getDirectSelectedEndPoint());

        // "1" selects EndPoint1Value and any other value EndPoint2Value. A null SelectedEndPoint
        // throws NullPointerException here.
        if (this.getDirectSelectedEndPoint().equals("1")) {
            Log.i("callUTSWSBasket:--", "ENDPOINT 1");
            u = new URL(this.getDirectEndPoint1());
        } else {
            Log.i("callUTSWSBasket:--", "ENDPOINT 2");
            u = new URL(this.getDirectEndPoint2());
        }

        try {
            // TempTimeOut "0" picks MinTimeOut, so "0" with "5" gives 5, while TempTimeOut "8"
            // gives 8. Null or non-numeric values fall back to 3. The result only appears in the
            // log; the connect timeout is set from UTSTimeout or MaxTimeOut below.
            if (Integer.parseInt(this.getDirectTempTimeOut()) == 0) {
                TimeOut = Integer.parseInt(this.getDirectMinTimeOut());
            } else {
                TimeOut = Integer.parseInt(this.getDirectTempTimeOut());
            }
        } catch (Exception exc) {
            TimeOut = 3;
            Log.i("callUTSWSBasket:--", "TimeOut Exception:" + exc.getMessage());
        }

        Log.i("callUTSWSBasket:--", "TimeOut is: " + TimeOut);

        HttpURLConnection conn = (HttpURLConnection) u.openConnection();

        if ("1".equals(this.getCheckVesselDirectRadio())) {
            // In direct mode MaxTimeOut "20" gives a 20,000 ms connect timeout. Only the connect
            // phase is bounded here.
            conn.setConnectTimeout(Integer.parseInt(getUTSTimeout()) * 1000);
        } else {
            conn.setConnectTimeout(Integer.parseInt(this.getDirectMaxTimeOut()) * 1000);
        }

        conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        String XMLRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:tem=\"http://tempuri.org/\">\n" +
                "   <soapenv:Header/>\n" +
                "   <soapenv:Body>\n" +
                "      <tem:WebService___WEB_CheckIN3>\n" +
                "         <tem:nMode>2</tem:nMode>\n" +
                "         <tem:Tickets>" + jSonRequest + "</tem:Tickets>\n" +
                "      </tem:WebService___WEB_CheckIN3>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>";

        OutputStream os = conn.getOutputStream();
        os.write(XMLRequest.getBytes("UTF-8"));
        os.close();

        StringBuffer resp = new StringBuffer();

        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            } in.close();

            jsonReturn = "";
            if (!resp.toString().equals("")) {

                // Keeps only the text between the markers. For
                // ...<v1:Result>{"ErrorCode":"0"}</v1:Result>... the start is the opening tag's
                // index plus its 11 characters, giving {"ErrorCode":"0"}. Without the markers,
                // substring throws StringIndexOutOfBoundsException.
                jsonReturn = resp.toString().substring(resp.toString().indexOf("<v1:Result>")
                        + "<v1:Result>".length(), resp.toString().indexOf("</v1:Result>"));
            }

            Log.i("sendTickets_CheckIN:--", "jsonResponse:" + jsonReturn);
            setHttpResponse(jsonReturn);
        }
        conn.disconnect();
    }

    /**
     * Each call posts to the main looper's queue through a new Handler. Runnables from one thread
     * therefore run on the main thread in the order they were posted.
     */
    private void runOnUiThread(Runnable runnable) {
        // Get the main looper
        Handler handler = new Handler(Looper.getMainLooper());
        // Post the runnable to the main looper
        handler.post(runnable);
    }

    /**
     * Deletes one basket file from the app's files directory if it exists. A Toast is shown only
     * on a successful delete, so the method must be called on a thread with a Looper.
     */
    public void deleteLocalStorageBasket(String filename) {

        File file = new File(context.getFilesDir(), filename);
        if (file.exists()) {
            boolean deleted = file.delete();

            if (deleted) {
                Log.i("Action Button", "Basket files deleted successfully");
                Toast.makeText(getContext(), "Basket Deleted Successfully",
                        Toast.LENGTH_SHORT).show();

            } else {
                Log.i("Action Button", "Failed to delete the basket files");
            }
        } else {
            Log.i("Action Button", "Basket Files does not exist");
        }
    }

    /**
     * Returns a copy of the itinerary at position getDirectSelectedRouteID() in directItineraries,
     * and the code argument plays no part. With an empty list the loop does not run and a new,
     * empty DirectItinerary comes back. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public DirectItinerary getDirectItinerary(String code) {

        DirectItinerary directItin = new DirectItinerary();
        Log.i("DirectItineraries Size", "DirectItinerarues size:" + this.directItineraries.size());

        for (int i = 0; i < this.directItineraries.size(); i++) {
            directItin = new DirectItinerary(
                    this.directItineraries.get(getDirectSelectedRouteID()).id,
                    this.directItineraries.get(getDirectSelectedRouteID()).routeId,
                    this.directItineraries.get(getDirectSelectedRouteID()).getCode(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getDepartDate(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getDepartTime(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getFirstPort(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getLastPort(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getDeparturePort(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getVesselId(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getVesselCode(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getVesselDescr(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getPortId(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getPortCode(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getPortDescr(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getArrivalDate(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getArrivalTime(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getArrivalPort(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getArrivalCode(),
                    this.directItineraries.get(getDirectSelectedRouteID()).getCheckInStatus());
        }
        return directItin;
    }

    /**
     * Posts a ready-made SOAP envelope to the selected direct endpoint, used by the vessel, port,
     * itinerary and summary loaders. Like callUTSWSBasket, it stores the extracted result in
     * HttpResponse on HTTP 200 and leaves "" otherwise.
     */
    public void callWebService(String jSonRequest, String XMLRequest) throws IOException {

        int TimeOut = 0;
        String jsonReturn = "";
        setHttpResponse("");
        URL u = new URL("http://");

        Log.i("callWebService:--", "A - Selected End Point:" + this.getDirectSelectedEndPoint());

        if (this.getDirectSelectedEndPoint().equals("1")) {

            u = new URL(this.getDirectEndPoint1());
        } else {
            u = new URL(this.getDirectEndPoint2());
        }

        // The loaders use a fixed 30 s connect timeout in direct mode rather than the MinTimeOut
        // or MaxTimeOut settings.
        TimeOut = 30;
        Log.i("callWebService:--", "TimeOut is: " + TimeOut);

        HttpURLConnection conn = (HttpURLConnection) u.openConnection();

        if ("1".equals(this.getCheckVesselDirectRadio())) {
            conn.setConnectTimeout(Integer.parseInt(getUTSTimeout()) * 1000);
        } else {
            conn.setConnectTimeout(TimeOut * 1000);
        }

        conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        OutputStream os = conn.getOutputStream();
        os.write(XMLRequest.getBytes("UTF-8"));
        os.close();

        StringBuffer resp = new StringBuffer();
        // HttpURLConnection caches the status after the first getResponseCode call, so the second
        // call in the if does not send another request.
        Log.i("callWebService:--", "Response:" + conn.getResponseCode());
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            } in.close();

            jsonReturn = "";
            if (!resp.toString().equals("")) {
                jsonReturn = resp.toString().substring(resp.toString().indexOf("<v1:Result>")
                        + "<v1:Result>".length(), resp.toString().indexOf("</v1:Result>"));
            }
            Log.i("callWebService:--", "jsonReturn:" + jsonReturn);

            setHttpResponse(jsonReturn);
        }
        conn.disconnect();
    }

    public String getPREFS() {
        return PREFS;
    }

    public void setPREFS(String PREFS) {
        this.PREFS = PREFS;
    }

    public SharedPreferences getmPrefs() {
        return mPrefs;
    }

    public void setmPrefs(SharedPreferences mPrefs) {
        this.mPrefs = mPrefs;
    }

    public String getUTSUserName() {
        return UTSUserName;
    }

    public void setUTSUserName(String UTSUserName) {
        this.UTSUserName = UTSUserName;
    }

    public String getUTSPassword() {
        return UTSPassword;
    }

    public void setUTSPassword(String UTSPassword) {
        this.UTSPassword = UTSPassword;
    }

    public String getUTSTimeout() {
        return UTSTimeout;
    }

    public void setUTSTimeout(String UTSTimeout) {
        this.UTSTimeout = UTSTimeout;
    }

    /**
     * Loads settings from the MyPrefs SharedPreferences file into the fields and creates the empty
     * lists the loaders fill. The constructor calls it through initMainClass, and the direct-mode
     * loaders need those lists to exist.
     */
    public void initPref() {

        mPrefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = getmPrefs().edit();
        // These three keys are overwritten with "0" and committed before they are read. Whatever
        // was stored before, every new instance starts with these radios at "0".
        e.putString("checkVesselDirectRadio", "0");
        e.putString("modeRadio", "0");
        e.putString("ignoreRadio", "0");
        e.commit(); // Very important

        language = mPrefs.getString("applang", "EN");

        setCheckVesselDirectRadio(mPrefs.getString("checkVesselDirectRadio", "0"));
        setIngoreRadio(mPrefs.getString("ignoreRadio", "0"));
        setModeRadio(mPrefs.getString("modeRadio", "0"));
        setNodeWsURL(mPrefs.getString("nodeWsURL", ""));
        setBarcodeRadio(mPrefs.getString("barcodeRadio", "1"));

        setDirectVesselCode(mPrefs.getString("DirectVesselCode", ""));
        setDirectVesselName(mPrefs.getString("DirectVesselName", ""));
        setDirectUserName(mPrefs.getString("DirectUserName", ""));
        setDirectPassword(mPrefs.getString("DirectPassword", ""));
        setDirectEndPoint1(mPrefs.getString("DirectEndPoint", ""));
        setDirectEndPoint2(mPrefs.getString("DirectEndPoint2", ""));
        setDirectPlusMinusDays(mPrefs.getString("DirectPlusMinusDays", ""));
        setDirectMinTimeOut(mPrefs.getString("DirectMinTimeOut", ""));
        setDirectMaxTimeOut(mPrefs.getString("DirectMaxTimeOut", ""));
        setDirectSelectedEndPoint(mPrefs.getString("DirectSelectedEndPoint", ""));
        setDirectIgnoreLevel(mPrefs.getInt("DirectIgnoreLevel", 0));

        try {
            // CovidProcedures is still null on the constructor's call, so unboxing it throws
            // NullPointerException and the catch reads the stored value with default false. If the
            // field is already set, that value becomes the default instead.
            if (this.getDirectCovidProcedures()) {
                setDirectCovidProcedures(mPrefs.getBoolean("DirectCovidProcedures", true));
            } else {
                setDirectCovidProcedures(mPrefs.getBoolean("DirectCovidProcedures", false));
            }
        } catch (Exception exc) {
            setDirectCovidProcedures(mPrefs.getBoolean("DirectCovidProcedures", false));
        }

        // loadStringFile picks its language from the field set a few lines up, so the preferences
        // must be read first.
        loadStringFile();
        this.departures = new ArrayList<Departure>();
        this.vessels = new ArrayList<Vessel>();
        this.ports = new ArrayList<Port>();

        this.directVessels = new ArrayList<DirectVessel>();
        this.directPorts = new ArrayList<DirectPort>();
        this.directItineraries = new ArrayList<DirectItinerary>();
        this.directSummaries = new ArrayList<DirectSummary>();
        this.directRoutes = new ArrayList<RoutesStorage>();
        this.directTickets = new ArrayList<TicketsStorage>();
    }

    /**
     * Parses the adr_labels.json asset into appStrings, runs loadLanguages, then selects the
     * current language. A read failure is printed and appStrings keeps its previous value, which
     * on first use is the empty StringList from the field initializer.
     */
    public void loadStringFile() {

        Log.i("loadStringFile called","loadStringFile called");
        InputStream input = null;
        AssetManager assets = context.getAssets();

        try {
            input = assets.open("adr_labels.json");
            JsonReader br = new JsonReader(new InputStreamReader(input, "UTF-8"));

            appStrings = gs.fromJson(br, StringList.class);
            appStrings.loadLanguages();
            if (this.language == null) {
                appStrings.setLanguage("EL");
            } else {
                appStrings.setLanguage(this.language);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public StringList getAppStrings() {
        return appStrings;
    }

    public void setAppStrings(StringList applicationStrings) {
    }

    public void setDepartures(ArrayList<Departure> departures) {
        this.departures = departures;
    }

    public void setVessels(ArrayList<Vessel> vessels) {
        this.vessels = vessels;
    }

    public void setPorts(ArrayList<Port> ports) {
        this.ports = ports;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The preferences and lists are loaded first, and then the permit-all policy is set on the
     * calling thread. The constructor's thread is the one that may then run the blocking network
     * methods.
     */
    public void initMainClass() {
        this.initPref();
        StrictMode.setThreadPolicy(policy);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected. It does not show
        // that the endpoint answers.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends a HEAD request to the selected direct endpoint with a 4 s connect and 2 s read
     * timeout. It returns true only for status 200, so a server answering 405 to HEAD counts as
     * unreachable. An IOException returns false and the connection is always closed.
     */
    public boolean isEndPointReachable() {

        Log.i("VesselDirectModeAct:", "CALL isEndPointReachable");
        String urlString;
        if (this.getDirectSelectedEndPoint().equals("1")) {
            urlString = this.getDirectEndPoint1();
        } else {
            urlString = this.getDirectEndPoint2();
        }

        int responseCode = 0;

        HttpURLConnection connection = null;
        try {
            Log.i("VesselDirectModeAct:", "TRY isEndPointReachable");
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(4000); // Adjust timeout accordingly
            connection.setReadTimeout(2000); // Adjust timeout accordingly
            connection.setRequestProperty("Connection", "keep-alive");
            Log.i("VesselDirectModeAct:", "TRY CONNECTION ");
            responseCode = connection.getResponseCode();
            Log.i("VesselDirectModeAct:", "Return Connection Response");
        } catch (IOException e) {
            Log.e("VesselDirectModeAct:", "Exception in isEndPointReachable", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Reports whether the GPS provider is switched on in settings, not whether a location fix is
     * available.
     */
    public boolean isGPSEnabled(Context mContext)
    {
        LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public int getScreenWidth(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    public int getScreenHeight(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        return height;
    }

    public Gson getGs() {
        return gs;
    }

    public void setGs(Gson gs) {
        this.gs = gs;
    }

    public StrictMode.ThreadPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(StrictMode.ThreadPolicy policy) {
        this.policy = policy;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isScanWithButton() {
        return scanWithButton;
    }

    public void setScanWithButton(boolean scanWithButton) {
        this.scanWithButton = scanWithButton;
    }

    public String getHttpResponse() {
        return HttpResponse;
    }

    public void setHttpResponse(String httpResponse) {
        HttpResponse = httpResponse;
    }

    /**
     * Sends a GET to the node web service and stores the raw body in HttpResponse. It returns true
     * only for status 200. isNodeWSAlive is cleared first and set only on that success, and a
     * non-200 status or an IOException returns false with HttpResponse unchanged.
     */
    public boolean httpReq(String UrlEndpoint) throws IOException {
        StringBuffer response = new StringBuffer();
        this.isNodeWSAlive = false;
        String UrlTarget = "http://" + this.getNodeWsURL() + "/api/" + UrlEndpoint + "?token=APT";
        try {

            Log.i("action is ", UrlTarget);
            URL url = new URL(UrlTarget);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            //Get Response
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            } else {
                return false;
            }
            this.setHttpResponse(response.toString());
            this.isNodeWSAlive = true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean doesFileExist(String filename) {
        File file = new File(context.getFilesDir(), filename);
        return file.exists();
    }

    /**
     * Writes jsonData only when the file is absent and leaves existing content untouched. The
     * basket code uses it to seed new files with "[]" so that later reads parse an empty array.
     */
    public void createFileIfNotExists(String filename, String jsonData) {

        if (!doesFileExist(filename)) {
            try {
                // Create the file if it doesn't exist
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                fos.write(jsonData.getBytes());
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one ticket request for the live scan flow. The target is UTSWsUrl when
     * checkVesselDirectRadio is "1", otherwise the selected direct endpoint. The envelope depends
     * on the check type, and the extracted result goes to HttpResponse on HTTP 200.
     */
    public void callUTSWS(String jSonRequest) throws IOException {
        int TimeOut = 0;
        String jsonReturn = "";
        this.setHttpResponse("");

        Log.i("DirectMainActivity:--", "MainClass callUTSWS");

        URL u = null;
        // The URL is chosen by the same "1" flag that later picks UTSTimeout for the connect
        // timeout, so the UTS URL and UTS timeout are used together.
        if ("1".equals(this.getCheckVesselDirectRadio())) {
            u = new URL(this.getUTSWsUrl());
        } else {
            Log.i("DirectMainActivity:--", "Selected End Point:" + this.getDirectSelectedEndPoint());

            if (this.getDirectSelectedEndPoint().equals("1")) {
                Log.i("DirectMainActivity:--", "ENDPOINT 1");
                u = new URL(this.getDirectEndPoint1());
            } else {
                Log.i("DirectMainActivity:--", "ENDPOINT 2");
                u = new URL(this.getDirectEndPoint2());
            }
        }

        try {
            if (Integer.parseInt(this.getDirectTempTimeOut()) == 0) {
                TimeOut = Integer.parseInt(this.getDirectMinTimeOut());
            } else {
                TimeOut = Integer.parseInt(this.getDirectTempTimeOut());
            }
        } catch (Exception exc) {
            TimeOut = 3;
            Log.i("DirectMainActivity:--", "TimeOut Exception:" + exc.getMessage());
        }

        Log.i("DirectMainActivity:--", "TimeOut is: " + TimeOut);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();

        if ("1".equals(this.getCheckVesselDirectRadio())) {
            conn.setConnectTimeout(Integer.parseInt(getUTSTimeout()) * 1000);
        } else {
            Log.i("DirectMainActivity:--", "Max Response Time:" + Integer.parseInt(this.getDirectMaxTimeOut()));
            conn.setConnectTimeout(Integer.parseInt(this.getDirectMaxTimeOut()) * 1000);
        }

        conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        String XMLRequest = "";

        Log.i("DirectMainActivity:--", "getCheckTypeRadio: " + this.getCheckTypeRadio());
        // The logged request and body show the password masked.
        String loggedRequest = jSonRequest.replaceAll("\"Password\":\"(\\\\.|[^\"\\\\])*\"", "\"Password\":\"****\"");
        Log.i("DirectMainActivity:--", "jSonRequest: " + loggedRequest);

        // Check type "0" with vessel radio "1" sends WEB_CheckIN. Check type "0" with any other
        // vessel radio sends WEB_CheckIN3. Any other check type sends WEB_CheckOut, whatever the
        // vessel radio is.
        if (this.getCheckTypeRadio().equals("0")) {
            if ("1".equals(this.getCheckVesselDirectRadio())) {
                Log.i("Tickets_CheckIN/OUT:--", "VESSEL CHECK-IN");
                XMLRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                        "xmlns:tem=\"http://tempuri.org/\">\n" +
                        "   <soapenv:Header/>\n" +
                        "   <soapenv:Body>\n" +
                        "      <tem:WebService___WEB_CheckIN>\n" +
                        "         <tem:nMode>2</tem:nMode>\n" +
                        "         <tem:Tickets>" + jSonRequest + "</tem:Tickets>\n" +
                        "      </tem:WebService___WEB_CheckIN>\n" +
                        "   </soapenv:Body>\n" +
                        "</soapenv:Envelope>";
            } else {
                Log.i("DirectMainActivity:--", "DIRECT CHECK-IN");
                XMLRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                        "xmlns:tem=\"http://tempuri.org/\">\n" +
                        "   <soapenv:Header/>\n" +
                        "   <soapenv:Body>\n" +
                        "      <tem:WebService___WEB_CheckIN3>\n" +
                        "         <tem:nMode>2</tem:nMode>\n" +
                        "         <tem:Tickets>" + jSonRequest + "</tem:Tickets>\n" +
                        "      </tem:WebService___WEB_CheckIN3>\n" +
                        "   </soapenv:Body>\n" +
                        "</soapenv:Envelope>";
            }
        } else {
            Log.i("DirectMainActivity:--", "DIRECT CHECK-OUT");
            XMLRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:WebService___WEB_CheckOut>\n" +
                    "         <tem:nMode>2</tem:nMode>\n" +
                    "         <tem:Tickets>" + jSonRequest + "</tem:Tickets>\n" +
                    "      </tem:WebService___WEB_CheckOut>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        }

        Log.i("DirectMainActivity:--", "requestBody" + XMLRequest.replace(jSonRequest, loggedRequest));

        OutputStream os = conn.getOutputStream();
        os.write(XMLRequest.getBytes("UTF-8"));
        os.close();

        StringBuffer resp = new StringBuffer();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            } in.close();

            jsonReturn = "";
            if (!resp.toString().equals("")) {
                jsonReturn = resp.toString().substring(resp.toString().indexOf("<v1:Result>")
                        + "<v1:Result>".length(), resp.toString().indexOf("</v1:Result>"));
            }
            Log.i("DirectMainActivity:--", "jsonResponse:" + jsonReturn);
            this.setHttpResponse(jsonReturn);
        }
        conn.disconnect();
    }

    /**
     * Posts raw JSON to the node service's checkin path when jOb equals "checkin", and to its
     * checkout path otherwise. The body of a 200 answer goes to HttpResponse. A 500 counts as
     * alive and gets a fixed failure JSON, while any other status leaves HttpResponse "" and
     * isNodeWSAlive false.
     */
    public void callNodeWS(String jSonRequest, String jOb) throws IOException {
        this.isNodeWSAlive = false;
        this.setHttpResponse("");
        String UrlTarget = "http://" + this.getNodeWsURL() + "/api/" + ("checkin".equals(jOb) ? "checkin" : "checkout") + "?token=APT";
        URL u = new URL(UrlTarget);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(10000);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        OutputStream os = conn.getOutputStream();
        os.write(jSonRequest.getBytes("UTF-8"));
        os.close();
        StringBuffer resp = new StringBuffer();
        Log.i("connponseCode() = ", String.valueOf(conn.getResponseCode()));
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            } in.close();
            this.setHttpResponse(resp.toString());
            this.isNodeWSAlive = true;
        } else if (conn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            this.isNodeWSAlive = true;
            if(jOb.equalsIgnoreCase("checkin")){
                this.setHttpResponse("{\"ticketExists\": 0,\"status\": 0,\"message\": \"Unable to collect/insert Ticket!\"}");
            }else{
                this.setHttpResponse("{\"ticketExists\": 0,\"status\": 0,\"message\": \"Error during Checkout\"}");
            }
        }
        conn.disconnect();
    }

    public boolean isNodeWSAlive() {
        return this.isNodeWSAlive;
    }

    public void setNodeWSAlive(boolean nodeWSAlive) {
        this.isNodeWSAlive = nodeWSAlive;
    }

    /**
     * Reloads the node service's ports. The portsMap entry is added before the empty-code check,
     * so a row with an empty portCode still gets a map entry under "" but is kept out of the ports
     * list. Any failure is printed and leaves the previous data.
     */
    public void getUTSPorts() {
        JSONArray jsonArray;
        try {
            if (this.httpReq("getports")) {
                jsonArray = new JSONArray(getHttpResponse());
                this.ports.clear();
                this.portsMap.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // The id arrives as a string in the JSON and is parsed to an int. A
                    // non-numeric id throws NumberFormatException, which neither catch here
                    // handles.
                    this.portsMap.put(obj.getString("portCode"), Integer.parseInt(obj.getString("id")));
                    if (!"".equalsIgnoreCase(obj.getString("portCode"))) {
                        Port port = new Port();
                        port.setId(obj.getInt("id"));
                        port.setPortCode(obj.getString("portCode"));
                        port.setDescription(obj.getString("description"));
                        port.setIsActive(obj.getString("isActive"));
                        Log.i("vessel", port.toString());
                        this.ports.add(port);
                    }
                }
                Log.i("HTTP PORTS", "" + this.getPortsMap().size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the UTS endpoint, credentials and timeout from the node service's getinfo answer into
     * the fields that callUTSWS uses when checkVesselDirectRadio is "1".
     */
    public void getUTSInfo() {
        JSONObject obj;
        try {
            if (this.httpReq("getinfo")) {
                obj = new JSONObject(this.getHttpResponse());
                this.setUTSWsUrl(obj.getString("utsEndpoint"));
                this.setUTSUserName(obj.getString("username"));
                this.setUTSPassword(obj.getString("password"));
                this.setUTSTimeout(obj.getString("utsTimeout"));
                Log.i("UTS Info PORTS", "OK");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the node service's vessels. vesselsMap is keyed by ticketBarCode, not vesselCode,
     * and gets an entry even for rows with an empty vesselCode that the list skips.
     */
    public void getUTSVessels() {
        JSONArray jsonArray;
        try {
            if (this.httpReq("getvessels")) {
                jsonArray = new JSONArray(this.getHttpResponse());
                this.vessels.clear();
                this.vesselsMap.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    this.vesselsMap.put(obj.getString("ticketBarCode"), Integer.parseInt(obj.getString("id")));
                    if (!"".equalsIgnoreCase(obj.getString("vesselCode"))) {
                        Vessel vessel = new Vessel();
                        vessel.setId(obj.getInt("id"));
                        vessel.setVesselCode(obj.getString("vesselCode"));
                        vessel.setDescription(obj.getString("description"));
                        vessel.setTicketBarcode(obj.getString("ticketBarCode"));
                        Log.i("vessel", vessel.toString());
                        this.vessels.add(vessel);
                    }
                }
                Log.i("HTTP Vessels", "" + this.getVesselsMap().size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Vessel> getVessels() {
        return this.vessels;
    }

    public ArrayList<Port> getPorts() {
        return this.ports;
    }

    /**
     * A linear search over vessels by id that returns a new, empty Vessel on a miss.
     * getCheckInDepartures copies its fields without checking for that case.
     */
    public Vessel getVesselById(int VesselID) {

        Vessel ret = new Vessel();
        for (int i = 0; i < this.vessels.size(); i++) {
            if (this.vessels.get(i).getId() == VesselID) {
                ret = this.vessels.get(i);
                break;
            }
        }
        return ret;
    }

    public Port getPortById(int PortID) {
        Port ret = new Port();
        for (int i = 0; i < this.ports.size(); i++) {
            if (this.ports.get(i).getId() == PortID) {
                ret = this.ports.get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Builds departures from the node service and looks up each row's vessel and port by id.
     * getUTSVessels and getUTSPorts should run first; otherwise the code and description fields
     * are copied from empty objects. Rows without a date or time are skipped.
     */
    public void getCheckInDepartures() {
        JSONArray jsonArray;
        try {
            if (this.httpReq("getdepartures")) {
                jsonArray = new JSONArray(this.getHttpResponse());
                this.departures.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (!"".equalsIgnoreCase(obj.getString("departureDate")) &&
                            !"".equalsIgnoreCase(obj.getString("departureTime"))) {
                        Departure departure = new Departure();
                        Vessel vessel = this.getVesselById(obj.getInt("vesselId"));
                        Port port = this.getPortById(obj.getInt("portId"));
                        departure.setCode(obj.getString("code"));
                        departure.setDepartureDate(obj.getString("departureDate"));
                        departure.setDepartureTime(obj.getString("departureTime"));
                        departure.setVesselId(obj.getInt("vesselId"));
                        departure.setVesselCode(vessel.getVesselCode());
                        departure.setVesselDescr(vessel.getDescription());
                        departure.setPortCode(port.getPortCode());
                        departure.setPortDescr(port.getDescription());
                        departure.setPortId(obj.getInt("portId"));
                        this.departures.add(departure);
                    }
                }
                Log.i("HTTP departures", "" + this.getDepartures().size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of the first departure whose code matches, ignoring case, or a new, empty
     * Departure when none does. Changing the result does not touch the stored list.
     */
    public Departure getDeparture(String code) {

        Departure dep = new Departure();
        Log.i("Departures Size", "Departures size:" + this.departures.size());

        for (int i = 0; i < this.departures.size(); i++) {
            if (this.departures.get(i).getCode().equalsIgnoreCase(code)) {
                dep = new Departure(
                        this.departures.get(i).getCode(),
                        this.departures.get(i).getDepartureDate(),
                        this.departures.get(i).getDepartureTime(),
                        this.departures.get(i).getVesselCode(),
                        this.departures.get(i).getPortCode(),
                        this.departures.get(i).getVesselDescr(),
                        this.departures.get(i).getPortDescr(),
                        this.departures.get(i).getVesselId(),
                        this.departures.get(i).getPortId());
                break;
            }
        }
        return dep;
    }

    /**
     * Copies the first vessel whose vesselCode matches, ignoring case, and returns a new, empty
     * Vessel when none matches.
     */
    public Vessel getVessel(String code) {
        Vessel ves = new Vessel();
        for (int i = 0; i < this.vessels.size(); i++) {
            if (this.vessels.get(i).getVesselCode().equalsIgnoreCase(code)) {
                ves = new Vessel(
                        this.vessels.get(i).getId(),
                        this.vessels.get(i).getVesselCode(),
                        this.vessels.get(i).getDescription(),
                        this.vessels.get(i).getTicketBarcode());
                break;
            }
        }
        return ves;
    }

    /**
     * Copies the first port whose portCode matches, ignoring case, and returns a new, empty Port
     * when none matches.
     */
    public Port getPort(String code) {
        Port prt = new Port();
        for (int i = 0; i < this.ports.size(); i++) {
            if (this.ports.get(i).getPortCode().equalsIgnoreCase(code)) {
                prt = new Port(
                        this.ports.get(i).getId(),
                        this.ports.get(i).getPortCode(),
                        this.ports.get(i).getDescription(),
                        this.ports.get(i).getIsActive());
                break;
            }
        }
        return prt;
    }

    public ArrayList<Departure> getDepartures() {
        return this.departures;
    }

    public ArrayList<Vessel> getVesselsArray() {
        return this.vessels;
    }

    public ArrayList<Port> getPortsArray() {
        return this.ports;
    }

    /**
     * Node-service maps filled by getUTSVessels (ticketBarCode to id) and getUTSPorts (portCode to
     * id). The values are server ids, not list positions, unlike the direct-mode maps.
     */
    HashMap<String, Integer> vesselsMap = new HashMap<>();
    HashMap<String, Integer> portsMap = new HashMap<>();

    public HashMap<String, Integer> getVesselsMap() {
        return vesselsMap;
    }

    public void setVesselsMap(HashMap<String, Integer> vesselsMap) {
        this.vesselsMap = vesselsMap;
    }

    public HashMap<String, Integer> getPortsMap() {
        return portsMap;
    }

    public void setPortsMap(HashMap<String, Integer> portsMap) {
        this.portsMap = portsMap;
    }

    /**
     * Implemented by the screen that starts sendTicketsBasket_CheckIN. It is called once the user
     * taps Dismiss on the completion dialog, always with true.
     */
    public interface OnDismissListener {
        void onDismiss(boolean dismissed);
    }

}
