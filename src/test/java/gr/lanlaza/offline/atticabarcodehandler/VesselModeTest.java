/*
 * Runs the crew path end to end against a StubServer on a free local port, started fresh for each
 * test. settingsScreen, settings and save reach a SettingsActivity whose departures are loaded.
 * main, switchMode and switchIgnore move to a new MainActivity. scan, manual and checkOut then act
 * on that screen, and result reads what it shows. Every action first closes the dialogs and clears
 * statusText, so result waits for the new answer only. Radios and spinners are picked by child
 * index. Mode index 0 is Online, 1 Online-Log and 2 Offline.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.progressShowing;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

import stubserver.StubServer;

/**
 * Vessel mode, as a crew member runs it: mode screen, "Vessel", continue; SettingsActivity with the
 * stand-in ship service on 127.0.0.1; MainActivity scans, manual entry and check-out.
 */
@RunWith(RobolectricTestRunner.class)
public class VesselModeTest {

    /**
     * DMY matches the dates on the departure rows, ISO those inside status messages, and DMY_HM
     * the certificate validity with minutes.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private StubServer server;
    /**
     * All tickets and expected texts are built relative to this one date. The seed's primary
     * departure is expected today at 07:30, with optional ones the day before and the day after.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // One test stops the server and sets this field to null, so a failure before it restarts
        // the server must not end in a NullPointerException here.
        if (server != null) {
            server.stop();
        }
    }

    /** The Switch, Save without and with a URL, what the ship service hands out, the radios in effect. */
    @Test
    public void settingsLoadShipServiceAndRadiosTakeEffect() {
        SettingsActivity s = settingsScreen();
        TextView url = s.findViewById(R.id.httpReq);
        // The URL field stays disabled until the switch is clicked, and the barcode radios are
        // enabled with it.
        assertFalse(url.isEnabled());
        s.findViewById(R.id.enableScannerHttpReqURL).performClick();
        assertTrue(url.isEnabled() && s.barcodeRadio.getChildAt(0).isEnabled());
        s.findViewById(R.id.saveButton).performClick();
        assertEquals("Error\nPlease provide the Internal WS URL", TestSupport.alertText(shownAlert()));
        TestSupport.closeDialogs();

        url.setText("127.0.0.1:" + server.port());
        save(s, 1, 1, 0);
        assertEquals(DMY.format(today) + " 07:30 PIRAEUS SEA BREEZE", row(s.primary_Date, s.primary_Time, s.primary_Port, s.primary_Vessel));
        assertEquals(DMY.format(today.minusDays(1)) + " 07:30 PIRAEUS SEA BREEZE",
                row(s.optional1_Date, s.optional1_Time, s.optional1_Port, s.optional1_Vessel));
        assertEquals(DMY.format(today.plusDays(1)) + " 07:30 PIRAEUS SEA BREEZE",
                row(s.optional2_Date, s.optional2_Time, s.optional2_Port, s.optional2_Vessel));
        // Saving stores only host and port; the screen then shows the SOAP URL the server reports.
        assertEquals(server.soapUrl(), s.wsURLValue.getText().toString());
        SharedPreferences prefs = s.getSharedPreferences("MyPrefs", 0);
        // The radio choices are stored as their child indexes, written as strings.
        assertEquals("127.0.0.1:" + server.port() + " 1 1 0", prefs.getString("nodeWsURL", "") + " "
                + prefs.getString("modeRadio", "") + " " + prefs.getString("ignoreRadio", "") + " " + prefs.getString("barcodeRadio", ""));

        MainActivity a = main(s);
        assertEquals("ONLINE-LOG IGNORE TIME", a.modeInfo.getText() + " " + a.ignoreInfo.getText());
        // Barcode mode "22 or more": the code alone fires; Ignore time lets the 09:00 ticket through to the service.
        a.statusText.setText("");
        a.barcodeValue.setText(ticket("E", today, "09:00", "PI", "MK", "A", 1005));
        assertEquals("R Ticket of another departure (" + ISO.format(today) + " 09:00)", result(a));
    }

    /** Scan check-in, Online, then Online-Log and Offline chosen through the settings icon. */
    @Test
    public void scanCheckInInAllThreeModes() {
        // Online mode, no ignoring, and the barcode mode that needs the scanner's newline.
        MainActivity a = main(settings(0, 0, 1));
        String a1001 = ticket("E", today, "07:30", "PI", "MK", "A", 1001);
        a.barcodeValue.setText(a1001);
        assertFalse("no terminator, no decode", progressShowing());

        // scan replaces the unterminated text with the same code plus a newline, and only then is
        // it decoded.
        assertEquals("G Check-in OK", scan(a, a1001));
        assertEquals(92, lastTone());
        // The request is logged without the password the ship service handed out.
        String logged = ShadowLog.getLogsForTag("UTSWsRequest = ").get(0).msg;
        assertTrue(logged, logged.contains("UserName='" + TestSupport.USER + "'") && !logged.contains(TestSupport.PASSWORD));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirectMainActivity:--")) {
            assertFalse(item.msg, item.msg.contains(TestSupport.PASSWORD));
        }
        assertEquals(View.VISIBLE, a.checkOutButton.getVisibility());
        assertEquals("SEA BREEZE " + DMY.format(today) + " 07:30 A 1001 PIRAEUS  -  MYKONOS",
                row(a.ticketTripVesselView, a.ticketTripDateTimeView, a.ticketNoView, a.ticketTripView));
        // A second scan of the same ticket is refused in red, naming where and when it was checked
        // in.
        assertEquals("R Already checked in at PI " + ISO.format(today) + " 07:30", scan(a, a1001));
        assertEquals(44, lastTone());
        assertEquals("Y Check-in OK - ticket departure " + ISO.format(today.minusDays(1)) + " 07:30",
                scan(a, ticket("E", today.minusDays(1), "07:30", "PI", "MK", "A", 1006)));
        assertEquals("R Ticket not found", scan(a, ticket("E", today, "07:30", "PI", "MK", "A", 9999)));

        // Each mode switch yields a new MainActivity, so `a` must be reassigned before the next
        // scan.
        a = switchMode(a, 1);
        assertEquals("ONLINE-LOG", a.modeInfo.getText().toString());
        assertEquals("G Check-in OK", scan(a, ticket("O", today, "07:30", "PI", "TI", "A", 1002)));

        a = switchMode(a, 2);
        assertEquals("OFFLINE", a.modeInfo.getText().toString());
        String a1003 = ticket("F", today, "07:30", "PI", "SY", "A", 1003);
        assertEquals("G OK", scan(a, a1003));
        // Offline reports a repeat scan in yellow, while Online reports it in red.
        assertEquals("Y Already checked in at PI " + ISO.format(today) + " 07:30", scan(a, a1003));
        assertEquals("R Ticket not found", scan(a, ticket("E", today, "07:30", "PI", "MK", "A", 9999)));
    }

    /** Manual entry (series, number, category, destination), Online then Offline. */
    @Test
    public void manualCheckIn() {
        MainActivity a = main(settings(0, 0, 1));
        assertEquals("Y Check-in OK - ticket departure " + ISO.format(today.minusDays(1)) + " 07:30",
                scan(a, ticket("E", today.minusDays(1), "07:30", "PI", "MK", "A", 1006)));
        a.manualViewButton.performClick();
        assertEquals(View.VISIBLE, a.manualEntryLayout.getVisibility());
        // Manual entry hides the barcode field, so nothing can be scanned while it is open.
        assertEquals(View.GONE, a.barcodeValue.getVisibility());
        assertEquals("Error\nPlease provide Ticket Series and Number", manual(a, "", "", 0, 0));
        // An eleven-digit number is refused with the same dialog as a bad scan.
        assertEquals("Error\nWrong Input", manual(a, "A", "10000000000", 0, 3));
        // After a ticket of an optional departure, a manual one is held to the primary departure.
        assertEquals("R Ticket of another departure (" + ISO.format(today) + " 09:00)", manual(a, "A", "1005", 0, 3));
        assertEquals("G Check-in OK", manual(a, "A", "1010", 4, 1));
        // The same series and number, scanned later as a barcode, is already checked in, so the
        // manual check-in was recorded.
        assertEquals("R Already checked in at PI " + ISO.format(today) + " 07:30",
                scan(a, ticket("L", today, "07:30", "PI", "SY", "A", 1010)));

        a = switchMode(a, 2);
        a.manualViewButton.performClick();
        // Offline words the manual success differently from the offline scan, which shows "OK".
        assertEquals("G Ticket Checkin Success", manual(a, "A", "1011", 6, 3));
        assertEquals("Y Already checked in at PI " + ISO.format(today) + " 07:30",
                scan(a, ticket("D", today, "07:30", "PI", "MK", "A", 1011)));
    }

    /** Check-Out after a check-in, confirmed, in Online and in Offline; the service then takes the ticket again. */
    @Test
    public void checkOutAfterCheckIn() {
        MainActivity a = main(settings(0, 0, 1));
        String a1001 = ticket("E", today, "07:30", "PI", "MK", "A", 1001);
        assertEquals("G Check-in OK", scan(a, a1001));
        assertEquals("G Ticket CheckOut Success", checkOut(a));
        // The button is hidden once its ticket is checked out; it reappears only after a new
        // check-in.
        assertEquals(View.GONE, a.checkOutButton.getVisibility());
        assertEquals("G Check-in OK", scan(a, a1001));

        a = switchMode(a, 2);
        String a1002 = ticket("O", today, "07:30", "PI", "TI", "A", 1002);
        assertEquals("G OK", scan(a, a1002));
        assertEquals("G Ticket CheckOut Success", checkOut(a));
        assertEquals("G OK", scan(a, a1002));
    }

    /** The code's own refusals, the digit decoding and the departure matching per ignore level. */
    @Test
    public void refusalsDecodingAndMatchingPerIgnoreLevel() {
        MainActivity a = main(settings(0, 0, 1));
        // A twelve-character code is refused before any lookup.
        assertEquals("Error\nWrong Input", scan(a, "SE1234PIMKA1"));
        // A letter is put into the zero-padded number: 1001 becomes 0000010X1.
        assertEquals("Error\nWrong Input", scan(a, ticket("E", today, "07:30", "PI", "MK", "A", 1001).replace("0001001", "00010X1")));
        // Only the vessel character changes, to an unknown vessel.
        assertEquals("Error\nVessel Not Found in Local Database",
                scan(a, "W" + ticket("E", today, "08:00", "PI", "SY", "A", 1007).substring(1)));
        assertEquals("Error\nPort Not Found in Local Databse", scan(a, ticket("E", today, "07:30", "XX", "MK", "A", 1001)));
        String a1009 = ticket("P", today, "11:15", "TI", "MK", "A", 1009);
        // The scanner types the next code after the refused one: that code is checked.
        TestSupport.closeDialogs();
        a.statusText.setText("");
        // append keeps the refused code in the field, so the new code is typed after it. Only the
        // code ended by this newline must be checked.
        a.barcodeValue.append(a1009 + "\n");
        assertEquals("R Wrong Port/Time", result(a));
        assertEquals("R Wrong Port/Time", scan(a, a1009));
        // Even a refused ticket has its trip shown in the ticket views.
        assertEquals(DMY.format(today) + " 11:15 TINOS  -  MYKONOS", row(a.ticketTripDateTimeView, a.ticketTripView));
        // Three days ahead is outside today and the two optional days, so the date fails before
        // time or port are tried.
        assertEquals("R Wrong Date", scan(a, ticket("E", today.plusDays(3), "07:30", "PI", "MK", "A", 1001)));
        String a1005 = ticket("E", today, "09:00", "PI", "MK", "A", 1005);
        assertEquals("R Wrong Time", scan(a, a1005));

        // At ignore level 1 the same ticket fails only on its port, so the time is no longer
        // checked.
        a = switchIgnore(a, 1);
        assertEquals("R Wrong Port", scan(a, a1009));

        a = switchIgnore(a, 2);
        assertEquals("UTS CHECK", a.ignoreInfo.getText().toString());
        assertEquals("R Wrong Port", scan(a, a1009));
        // At level 2 a ticket from another departure is let through in yellow, while a wrong port
        // is still refused.
        assertEquals("Y Check-in OK - ticket departure " + ISO.format(today) + " 09:00", scan(a, a1005));
        a = switchMode(a, 2);
        assertEquals("G Ticket Checkin Success - Wrong Departure",
                scan(a, ticket("E", today, "09:00", "PI", "MK", "A", 1001)));

        // day and month 1-9, "0" 10, "A".. 11..; year likewise; hour "0".."9", "A".. 10..
        for (int n = 1; n <= 31; n++) {
            assertEquals(n, a.decodeDigits(0, String.valueOf(TestSupport.dayChar(n))));
            assertEquals(n, a.decodeDigits(2, String.valueOf(TestSupport.dayChar(n))));
        }
        for (int n = 1; n <= 12; n++) {
            assertEquals(n, a.decodeDigits(1, String.valueOf(TestSupport.dayChar(n))));
        }
        for (int h = 0; h <= 23; h++) {
            // hourChar(23) is 'A' + 13, that is 'N', and it must decode back to 23.
            assertEquals(h, a.decodeDigits(3, String.valueOf(TestSupport.hourChar(h))));
        }
    }

    /** "No Departures Found" while the ship service can't be reached; Refresh loads them once it can. */
    @Test
    public void noDeparturesUntilRefreshReachesTheShipService() throws Exception {
        // The port is kept so the server can later be restarted where the stored URL points.
        int port = server.port();
        server.stop();
        server = null;
        SettingsActivity s = settingsScreen();
        s.findViewById(R.id.enableScannerHttpReqURL).performClick();
        ((TextView) s.findViewById(R.id.httpReq)).setText("127.0.0.1:" + port);
        s.findViewById(R.id.saveButton).performClick();
        // With nothing listening, the save fails with a dialog and no departures are filled in.
        TestSupport.idleUntil(() -> shownAlert() != null);
        assertEquals("Error\nCommunication error with the Local Server", TestSupport.alertText(shownAlert()));
        TestSupport.closeDialogs();
        MainActivity a = main(s);
        assertEquals("Error\nNo Departures Found", scan(a, ticket("E", today, "07:30", "PI", "MK", "A", 1001)));
        // Refresh, then the screen destroyed (e.g. rotated) before the answer: no dialog of it is left or shown.
        TestSupport.closeDialogs();
        // The paused executor holds the refresh's background work, so the screen is destroyed
        // while the request is still pending.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        ActivityController<SettingsActivity> rotated = Robolectric.buildActivity(SettingsActivity.class).setup();
        rotated.get().findViewById(R.id.refreshButton).performClick();
        rotated.pause().stop().destroy();
        assertFalse(progressShowing());
        // The held work runs only after the destroy; reset gives AsyncTask back its usual executor
        // for the rest of the run.
        held.runAll();
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one second of looper time lets any late result post, and neither a progress dialog
        // nor an alert may appear.
        assertNull(shownAlert());

        server = StubServer.start(port, Paths.get("stubs", "seed.json"));
        a.findViewById(R.id.settingsIcon).performClick();
        // Refresh is pressed on a settings screen reached from the scan screen, not on a new
        // launch.
        SettingsActivity again = TestSupport.next(a, SettingsActivity.class);
        again.findViewById(R.id.refreshButton).performClick();
        TestSupport.idleUntil(() -> !progressShowing() && again.primary_Date.length() > 0);
        assertEquals(DMY.format(today) + " 07:30", row(again.primary_Date, again.primary_Time));
        // The departures loaded by Refresh are enough for an Online check-in.
        assertEquals("G Check-in OK", scan(main(again), ticket("E", today, "07:30", "PI", "MK", "A", 1001)));
    }

    /** COVID certificates scanned instead of a ticket: the COVID area replaces the ticket result. */
    @Test
    public void covidCertificatesShowTheirStatus() throws Exception {
        MainActivity a = main(settings(0, 0, 1));
        assertEquals("G Check-in OK", scan(a, ticket("E", today, "07:30", "PI", "MK", "A", 1001)));
        String vaccinated = DMY.format(today.minusDays(30));
        // A certificate reads back as picture, colour, tone and the area's text, as composed by
        // scanCertificate.
        assertEquals("covid19validgreen covidgreencolor 92\nEleni Papadopoulou\nValidFrom: " + vaccinated,
                TestSupport.scanCertificate(a, TestSupport.certificate("v", "dt", ISO.format(today.minusDays(30)), "dn", "2", "sd", "2")));
        // The ticket status area is hidden while a certificate is shown.
        assertEquals(View.GONE, a.statusLayout.getVisibility());
        // Typed one character at a time, the certificate is classified whole, on its Enter.
        a.covid19InfoText.setText("");
        for (char c : (TestSupport.certificate("v", "dt", ISO.format(today.minusDays(30)), "dn", "2", "sd", "2") + "\n").toCharArray()) {
            a.barcodeValue.append(String.valueOf(c));
        }
        TestSupport.idleUntil(() -> !progressShowing() && a.covid19InfoText.length() > 0);
        assertEquals("Eleni Papadopoulou\nValidFrom: " + vaccinated, a.covid19InfoText.getText().toString());
        // The sample time is cut to whole minutes because validity is shown only to the minute.
        // The result is valid for 72 hours after sampling.
        ZonedDateTime sampled = ZonedDateTime.now().minusHours(2).withSecond(0).withNano(0);
        assertEquals("covid19validyellow covidyellowcolor 92\nEleni Papadopoulou\nValidFrom: " + DMY_HM.format(sampled)
                        + "\nValidTo: " + DMY_HM.format(sampled.plusHours(72)),
                TestSupport.scanCertificate(a, TestSupport.certificate("t", "sc", sampled.toOffsetDateTime().toString(), "tr", "260415000")));
        // A recovery entry whose end date has passed is shown as invalid in red, with both dates.
        assertEquals("covid19invalid covidredcolor 44\nEleni Papadopoulou\nValidFrom: " + DMY.format(today.minusDays(200))
                        + "\nValidTo: " + DMY.format(today.minusDays(20)),
                TestSupport.scanCertificate(a, TestSupport.certificate("r", "df", ISO.format(today.minusDays(200)),
                        "du", ISO.format(today.minusDays(20)))));
        // Text with the HC1 prefix that holds no certificate gets no picture, a white area, no
        // tone and "Nothing Found".
        assertEquals("- white -\nNothing Found", TestSupport.scanCertificate(a, "HC1:" + TestSupport.base45(new byte[60])));
    }

    /** A ticket after a certificate: checked in as usual, with the COVID area hidden again. */
    @Test
    public void ticketAfterCertificateChecksIn() throws Exception {
        MainActivity a = main(settings(0, 0, 1));
        TestSupport.scanCertificate(a, TestSupport.certificate("v", "dt", ISO.format(today), "dn", "2", "sd", "2"));
        assertEquals("G Check-in OK", scan(a, ticket("E", today, "07:30", "PI", "MK", "A", 1001)));
        // A ticket scanned after a certificate makes the COVID section invisible but keeps its
        // layout space.
        assertEquals(View.INVISIBLE, a.covid19section.getVisibility());
    }

    // ---- the user's path ----

    /** Mode screen, "Vessel", continue online: the settings screen (no ship-service URL stored yet). */
    private SettingsActivity settingsScreen() {
        VesselORDirectModeActivity mode = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup().get();
        // Choice1 is the vessel radio; continue_online opens the settings screen.
        mode.findViewById(R.id.checkVesselDirectRadio_Choice1).performClick();
        mode.findViewById(R.id.continue_online).performClick();
        return TestSupport.next(mode, SettingsActivity.class);
    }

    /** Settings: switch on, the stand-in's address, the radios (child indexes), Save, wait for the departures. */
    private SettingsActivity settings(int mode, int ignore, int barcode) {
        SettingsActivity s = settingsScreen();
        // The URL field accepts text only after the switch is clicked.
        s.findViewById(R.id.enableScannerHttpReqURL).performClick();
        ((TextView) s.findViewById(R.id.httpReq)).setText("127.0.0.1:" + server.port());
        return save(s, mode, ignore, barcode);
    }

    private static SettingsActivity save(SettingsActivity s, int mode, int ignore, int barcode) {
        s.modeRadio.getChildAt(mode).performClick();
        s.ignoreRadio.getChildAt(ignore).performClick();
        s.barcodeRadio.getChildAt(barcode).performClick();
        s.findViewById(R.id.saveButton).performClick();
        // Waits until the departures have arrived, shown by a filled primary date, and until the
        // progress dialog is gone.
        TestSupport.idleUntil(() -> !progressShowing() && s.primary_Date.length() > 0);
        return s;
    }

    /** Settings icon, then a mode radio: with a URL stored, the radio goes back to a new scan screen. */
    private static MainActivity switchMode(MainActivity a, int mode) {
        a.findViewById(R.id.settingsIcon).performClick();
        SettingsActivity s = TestSupport.next(a, SettingsActivity.class);
        // Once a URL is stored, a radio click alone opens a new scan screen, with no Save needed.
        s.modeRadio.getChildAt(mode).performClick();
        return TestSupport.next(s, MainActivity.class);
    }

    private static MainActivity switchIgnore(MainActivity a, int ignore) {
        a.findViewById(R.id.settingsIcon).performClick();
        SettingsActivity s = TestSupport.next(a, SettingsActivity.class);
        s.ignoreRadio.getChildAt(ignore).performClick();
        return TestSupport.next(s, MainActivity.class);
    }

    /** Settings' Exit: the scan screen. */
    private static MainActivity main(SettingsActivity s) {
        s.findViewById(R.id.exitButton).performClick();
        return TestSupport.next(s, MainActivity.class);
    }

    private String ticket(String category, LocalDate date, String time, String from, String to, String series, int number) {
        // Every ticket is for vessel "S", the one the seed's departures carry.
        return TestSupport.code22("S", category, date, time, from, to, series, number);
    }

    /** Types the code and a newline into barcodeValue; gives the error dialog, or colour and status text. */
    private static String scan(MainActivity a, String code) {
        // Closing old dialogs and clearing statusText first means result waits only for this
        // scan's outcome.
        TestSupport.closeDialogs();
        a.statusText.setText("");
        ((TextView) a.findViewById(R.id.barcodeValue)).setText(code + "\n");
        return result(a);
    }

    /** Series and number typed, category and destination picked (spinner positions), Send. */
    private static String manual(MainActivity a, String series, String number, int category, int destination) {
        TestSupport.closeDialogs();
        a.ticketserieNumberValue.setText(series);
        a.ticketNumberValue.setText(number);
        a.categorySpinner.setSelection(category);
        a.portSpinner.setSelection(destination);
        // One idle pass lets the spinner selections be delivered before Send is pressed.
        TestSupport.idleUntil(() -> true);
        a.statusText.setText("");
        a.manualActionButton.performClick();
        return result(a);
    }

    /** The Check-Out button, "Are you sure?", Yes. */
    private static String checkOut(MainActivity a) {
        TestSupport.closeDialogs();
        a.checkOutButton.performClick();
        AlertDialog confirm = shownAlert();
        assertEquals("Are you sure?", TestSupport.alertText(confirm).trim());
        a.statusText.setText("");
        // The status text is cleared just before Yes, so result sees the check-out answer and not
        // the dialog's text.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return result(a);
    }

    private static String result(MainActivity a) {
        // Waits until the progress dialog is gone and either a dialog or a status text has
        // appeared. A dialog takes precedence over status text.
        TestSupport.idleUntil(() -> !progressShowing() && (shownAlert() != null || a.statusText.length() > 0));
        if (shownAlert() != null) {
            return TestSupport.alertText(shownAlert());
        }
        int c = ((ColorDrawable) a.statusText.getBackground()).getColor();
        // The background colour is mapped to G, Y or R; any other colour gives "?".
        String colour = c == a.getResources().getColor(R.color.successcolor) ? "G"
                : c == a.getResources().getColor(R.color.yellow) ? "Y" : c == a.getResources().getColor(R.color.failcolor) ? "R" : "?";
        return colour + " " + a.statusText.getText();
    }

    private static String row(TextView... views) {
        StringBuilder sb = new StringBuilder();
        for (TextView v : views) {
            // Joins the views' texts with single spaces.
            sb.append(sb.length() == 0 ? "" : " ").append(v.getText());
        }
        return sb.toString();
    }

    private static int lastTone() {
        // Gives the type of the last tone played; it throws if none has been played yet.
        return ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type();
    }
}
