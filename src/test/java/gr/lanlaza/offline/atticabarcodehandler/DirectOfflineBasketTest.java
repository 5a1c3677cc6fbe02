package gr.lanlaza.offline.atticabarcodehandler;

import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.code22;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.idleUntil;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.next;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.progressShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Direct mode off-line and the basket: the off-line route screen, off-line scans into the
 * basket files, the stored-routes list, the basket screen, send, delete and change route, against
 * the stand-in ticketing service of stubs/ on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectOfflineBasketTest {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate TOMORROW = TODAY.plusDays(1);
    // Ports in the spinners are sorted by description: MYKONOS, PIRAEUS, SYROS, TINOS.
    private static final int MK = 0, PI = 1, SY = 2;
    // Seed tickets of vessel SBR ("S"): A1001 Piraeus today 07:30, A1004 Syros 10:15, A1005 Piraeus 09:00.
    private static final String A1001 = code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001);
    private static final String A1004 = code22("S", "E", TODAY, "10:15", "SY", "MK", "A", 1004);
    private static final String A1005 = code22("S", "E", TODAY, "09:00", "PI", "MK", "A", 1005);

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void offlineRouteScreenPicksPortDateAndTime() {
        DirectSelectRouteOffLineActivity screen = offline(directSettings());
        Spinner ports = screen.findViewById(R.id.spinnerPortsField);
        assertEquals(4, ports.getCount());
        assertEquals("PI - PIRAEUS", ports.getItemAtPosition(PI));
        screen.findViewById(R.id.proceedButton).performClick();
        ok("Please select date & time");

        // The date picker allows today +/- the settings' days (1), then the time picker follows.
        DatePickerDialog picker = pick(dateField(screen), TOMORROW, 18, 5);
        assertEquals(TODAY.minusDays(1), day(picker.getDatePicker().getMinDate()));
        assertEquals(TOMORROW, day(picker.getDatePicker().getMaxDate()));
        assertEquals(DMY.format(TOMORROW) + " 18:05", dateField(screen).getText().toString());
        DirectMainActivity scan = proceed(screen, PI, TODAY, 7, 30);
        assertEquals(Color.rgb(125, 153, 212),
                ((ColorDrawable) ports.getAdapter().getDropDownView(PI, null, new android.widget.FrameLayout(screen)).getBackground()).getColor());
        assertEquals("Trip: Connection OFF-LINE", text(scan, R.id.tripDetails));
        assertEquals("Check-IN Port: " + DMY.format(TODAY) + " 07:30 PIRAEUS",
                text(scan, R.id.portDetails));

        // Later, "last selected" on a fresh route screen brings back the port and the date.
        DirectSelectRouteOffLineActivity again = Robolectric.buildActivity(DirectSelectRouteOffLineActivity.class).setup().get();
        Spinner againPorts = again.findViewById(R.id.spinnerPortsField);
        againPorts.setSelection(MK);
        again.findViewById(R.id.lastSelected).performClick();
        assertEquals(PI, againPorts.getSelectedItemPosition());
        assertEquals(DMY.format(TODAY) + " 07:30", dateField(again).getText().toString());
    }

    @Test
    public void offlineScansGoIntoTheBasketFiles() throws Exception {
        DirectMainActivity scan = proceed(offline(directSettings()), PI, TODAY, 7, 30);
        scan(scan, A1001);
        scan(scan, A1005);
        TextView badge = scan.findViewById(R.id.ticketsBasket);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // No itineraries.json: the basket is keyed by hashes of date+time+port and of the port.
        int id = (DMY.format(TODAY) + "07:30PI").hashCode(), routeId = "PI".hashCode();
        JSONArray routes = json("local_storage_routes.json");
        assertEquals(1, routes.length());
        assertEquals(id + "|" + routeId + "|PI|" + DMY.format(TODAY) + " 07:30|SBR", route(routes, 0));
        String tickets = "local_storage_tickets_" + id + "_" + routeId + ".json";
        assertEquals(2, json(tickets).length());
        JSONObject t = json(tickets).getJSONObject(0);
        assertEquals(routeId + "|" + A1001 + "\n|A|1001|E|PI|MK|" + TODAY + " 07:30|S|0|0", t.get("RouteID") + "|" + t.get("BarCode")
                + "|" + t.get("TicketSeira") + "|" + t.get("TicketAAEisit") + "|" + t.get("TicketType") + "|" + t.get("FromPortTicket")
                + "|" + t.get("ToPortTicket") + "|" + t.get("TicketDateTimeEisit") + "|" + t.get("ShipCodeTicket")
                + "|" + t.get("SwEmbarked") + "|" + t.get("AcceptAll"));
        assertEquals(1005, json(tickets).getJSONObject(1).getInt("TicketAAEisit"));

        // The same code again is refused and not stored twice.
        scan(scan, A1001);
        ok("υπάρχει ήδη στο καλάθι");
        assertEquals(2, json(tickets).length());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void storedRoutesListCountsAndLongPressDeletes() throws Exception {
        DirectSelectRouteOffLineActivity screen = offline(directSettings());
        DirectMainActivity scan = proceed(screen, PI, TODAY, 7, 30);
        scan(scan, A1001);
        scan(scan, A1005);
        scan(proceed(screen, SY, TODAY, 10, 15), A1004);

        VesselORDirectModeActivity mode = freshMode();
        assertEquals("2", text(mode, R.id.routesBasket));
        ListView list = routesList(mode);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PI".hashCode() + " - " + DMY.format(TODAY) + " 07:30 - PIRAEUS | SEA BREEZE | Tickets: 2 | Logs: 0",
                texts(row(list, 0)));
        assertEquals("SY".hashCode() + " - " + DMY.format(TODAY) + " 10:15 - SYROS | SEA BREEZE | Tickets: 1 | Logs: 0",
                texts(row(list, 1)));

        row(list, 1).performLongClick();
        ok("delete this route?");
        assertEquals(1, list.getAdapter().getCount());
        JSONArray routes = json("local_storage_routes.json");
        assertEquals(1, routes.length());
        assertTrue(route(routes, 0).contains("|PI|"));
        int syId = (DMY.format(TODAY) + "10:15SY").hashCode();
        assertFalse(file("local_storage_tickets_" + syId + "_" + "SY".hashCode() + ".json").exists());

        // The list screen closed (e.g. rotated) while it still loads: its progress dialog goes with it.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Robolectric.buildActivity(RoutesStorageActivity.class).setup().pause().stop().destroy();
        assertFalse(progressShowing());
        // So do the mode screen's "continue online" and a basket's send, and what they would go on
        // to open or do is left undone.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        ActivityController<VesselORDirectModeActivity> modeScreen = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup();
        held.runAll();
        idleUntil(() -> !progressShowing());
        modeScreen.get().findViewById(R.id.continue_online).performClick();
        modeScreen.pause().stop().destroy();
        assertFalse(progressShowing());
        held.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(modeScreen.get()).getNextStartedActivity());
        row(list, 0).performClick();
        ActivityController<TicketsStorageActivity> basket = Robolectric.buildActivity(TicketsStorageActivity.class,
                shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity()).setup();
        send(basket.get());
        basket.pause().stop().destroy();
        assertFalse(progressShowing());
        held.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(TestSupport.shownAlert());
    }

    @Test
    public void sendChecksTheDepartureThenKeepsOnlyTheRefusedTickets() throws Exception {
        VesselORDirectModeActivity mode = directSettings();
        online(mode);
        DirectSelectRouteOffLineActivity screen = offline(mode);

        // 09:00 is no departure of the service: the basket is refused whole.
        DirectMainActivity at0900 = proceed(screen, PI, TODAY, 9, 0);
        scan(at0900, A1005);
        send(basket(at0900));
        ok("Wrong Basket\nDeparture Not Found !!");

        // 07:30 is in itineraries.json (route 101, first entry): the basket is keyed 0_101.
        DirectMainActivity scan = proceed(screen, PI, TODAY, 7, 30);
        scan(scan, A1001);
        scan(scan, A1004);
        scan(scan, A1005);
        // The basket screen from the scan screen's badge: route info, buttons, Tickets tab, empty Logs tab.
        TicketsStorageActivity basket = basket(scan);
        assertEquals(DMY.format(TODAY) + " 07:30 - PIRAEUS", text(basket, R.id.routeInfo));
        assertEquals(View.GONE, basket.findViewById(R.id.deleteTickets).getVisibility());
        assertEquals(View.VISIBLE, basket.findViewById(R.id.changeRoute).getVisibility());
        ListView ticketList = basket.findViewById(R.id.localStorageTicketsListView);
        assertEquals(3, ticketList.getAdapter().getCount());
        assertTrue(texts(row(ticketList, 0)).startsWith("S  " + DMY.format(TODAY) + " 07:30 PI E A-1001     ("));
        assertEquals(0, logsTab(basket).getAdapter().getCount());
        send(basket);
        ok("Sending Tickets Operation Complete");
        assertTrue(basket.isFinishing());

        // Green left the tickets file; the refused and the yellow one stay and are logged.
        JSONArray tickets = json("local_storage_tickets_0_101.json");
        assertEquals(2, tickets.length());
        assertEquals(1004, tickets.getJSONObject(0).getInt("TicketAAEisit"));
        assertEquals(1005, tickets.getJSONObject(1).getInt("TicketAAEisit"));
        JSONArray logs = json("local_storage_logs_0_101.json");
        assertEquals(2, logs.length());
        assertEquals("R", logs.getJSONObject(0).getString("Color"));
        assertEquals("Ticket from another port (SY)", logs.getJSONObject(0).getString("RetMsg"));
        assertEquals("Y", logs.getJSONObject(1).getString("Color"));

        TicketsStorageActivity again = basket(scan);
        ListView logList = logsTab(again);
        assertEquals(2, logList.getAdapter().getCount());
        assertTrue(texts(row(logList, 0)).startsWith("0-Ticket from another port (SY) | "));
        assertTrue(texts(row(logList, 1)).startsWith("1-Check-in OK - ticket departure " + TODAY + " 09:00 | "));

        server.stop();
        send(again);
        ok("There is no NETWORK \nSend Tickets Procedure cant be executed");
        server = TestSupport.startServer();
    }

    @Test
    public void sendKeepsWhatTheServiceDoesNotAnswerForALaterSend() throws Exception {
        VesselORDirectModeActivity mode = directSettings();
        online(mode);
        DirectMainActivity scan = proceed(offline(mode), PI, TODAY, 7, 30);
        scan(scan, A1001);
        scan(scan, code22("S", "E", TODAY, "07:30", "PI", "MK", "B", 1001));
        int port = server.port();

        // The departure found, the service answers the tickets with 503, then is gone: both stay.
        PausedExecutorService sending = sendUpToTheTickets(basket(scan));
        server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        failing.start();
        sending.runAll();
        ok("Sending Tickets Operation Complete");
        assertEquals(2, json("local_storage_tickets_0_101.json").length());
        failing.stop(0);
        server = StubServer.start(port, Paths.get("stubs", "seed.json"));
        sending = sendUpToTheTickets(basket(scan));
        server.stop();
        sending.runAll();
        ok("Sending Tickets Operation Complete");
        assertEquals(2, json("local_storage_tickets_0_101.json").length());

        // Back: A1001 is checked in and leaves; B1001 (same number, unknown) stays and is logged.
        server = StubServer.start(port, Paths.get("stubs", "seed.json"));
        send(basket(scan));
        ok("Sending Tickets Operation Complete");
        JSONArray tickets = json("local_storage_tickets_0_101.json");
        assertEquals(1, tickets.length());
        assertEquals("B", tickets.getJSONObject(0).getString("TicketSeira"));
        assertEquals("Ticket not found", json("local_storage_logs_0_101.json").getJSONObject(0).getString("RetMsg"));
    }

    @Test
    public void changeRouteFindsTomorrowsDepartureAndSendThenAcceptsIt() throws Exception {
        DirectMainActivity scan = proceed(offline(directSettings()), PI, TOMORROW, 9, 0);
        scan(scan, code22("S", "B", TOMORROW, "07:30", "PI", "MK", "B", 2001));
        int oldId = (DMY.format(TOMORROW) + "09:00PI").hashCode(), oldRoute = "PI".hashCode();
        TicketsStorageActivity basket = basket(scan);

        // Port Mykonos at the stored date and time: no such departure.
        AlertDialog change = changeRoute(basket);
        Spinner ports = change.findViewById(R.id.spinnerPortsField);
        assertEquals(PI, ports.getSelectedItemPosition());
        assertEquals(DMY.format(TOMORROW) + " 09:00", text(change, R.id.dateTimePicker));
        ports.setSelection(MK);
        change.findViewById(R.id.changeRouteButton).performClick();
        ok("No Departure Found\nMK - MYKONOS:" + DMY.format(TOMORROW) + " 09:00");

        // Piraeus tomorrow 07:30 through the pickers: route 103, sixth of the itineraries of today..tomorrow.
        change = changeRoute(basket);
        DatePickerDialog picker = pick(change.findViewById(R.id.dateTimePicker), TOMORROW, 7, 30);
        assertEquals(TODAY, day(picker.getDatePicker().getMinDate()));
        assertEquals(TOMORROW, day(picker.getDatePicker().getMaxDate()));
        change.findViewById(R.id.changeRouteButton).performClick();
        ok("Basket Changed Successfully");
        assertTrue(basket.isFinishing());

        assertEquals("5|103|PI|" + DMY.format(TOMORROW) + " 07:30|SBR", route(json("local_storage_routes.json"), 0));
        assertFalse(file("local_storage_tickets_" + oldId + "_" + oldRoute + ".json").exists());
        JSONArray tickets = json("local_storage_tickets_5_103.json");
        assertEquals(103, tickets.getJSONObject(0).getInt("RouteID"));
        assertEquals("PI", tickets.getJSONObject(0).getString("FromPortTicket"));

        // Send asks for tomorrow's departures too, finds route 103 and the ticket is checked in.
        send(fromRow(routesList(freshMode()), 0));
        ok("Sending Tickets Operation Complete");
        assertEquals(0, json("local_storage_tickets_5_103.json").length());
        assertFalse(file("local_storage_logs_5_103.json").exists());
    }

    @Test
    public void changeRouteTakesTheLogsAndDepartureAndTellsAFailedCall() throws Exception {
        VesselORDirectModeActivity mode = directSettings();
        online(mode);
        DirectMainActivity scan = proceed(offline(mode), PI, TODAY, 7, 30);
        scan(scan, A1004);
        send(basket(scan));
        ok("Sending Tickets Operation Complete");
        assertEquals(1, json("local_storage_logs_0_101.json").length());

        // To Piraeus tomorrow 07:30 (5_103): the ticket gets the new departure, the logs move along.
        AlertDialog change = changeRoute(basket(scan));
        pick(change.findViewById(R.id.dateTimePicker), TOMORROW, 7, 30);
        change.findViewById(R.id.changeRouteButton).performClick();
        ok("Basket Changed Successfully");
        assertEquals(TOMORROW + " 07:30", json("local_storage_tickets_5_103.json").getJSONObject(0).getString("TicketDateTimeEisit"));
        assertEquals(1, json("local_storage_logs_5_103.json").length());
        assertFalse(file("local_storage_logs_0_101.json").exists());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MC_checkBasketRoute:--")) {
            assertFalse(item.msg, item.msg.contains(TestSupport.PASSWORD));
        }

        // Another basket onto that departure: refused, as it would replace the first one's files.
        DirectMainActivity other = proceed(offline(freshMode()), PI, TOMORROW, 9, 0);
        scan(other, code22("S", "B", TOMORROW, "07:30", "PI", "MK", "B", 2001));
        change = changeRoute(basket(other));
        pick(change.findViewById(R.id.dateTimePicker), TOMORROW, 7, 30);
        change.findViewById(R.id.changeRouteButton).performClick();
        ok("This Departure has a Basket already");
        assertEquals(1004, json("local_storage_tickets_5_103.json").getJSONObject(0).getInt("TicketAAEisit"));
        assertEquals(2, json("local_storage_routes.json").length());

        // The service lost after the reachability check: the failed call is told as such.
        change = changeRoute(fromRow(routesList(freshMode()), 0));
        change.findViewById(R.id.changeRouteButton).performClick();
        idleUntil(() -> !progressShowing());
        server.stop();
        ok("Departures could not be read");
        server = TestSupport.startServer();
    }

    @Test
    public void tenStoredRoutesFillTheBasket() throws Exception {
        DirectSelectRouteOffLineActivity screen = offline(directSettings());
        for (int hour = 8; hour < 18; hour++) {
            scan(proceed(screen, PI, TODAY, hour, 0), A1001);
        }
        assertEquals(10, json("local_storage_routes.json").length());

        VesselORDirectModeActivity mode = freshMode();
        assertEquals("10", text(mode, R.id.routesBasket));
        scan(proceed(offline(mode), PI, TODAY, 20, 0), A1001);
        ok("Basket is Full (10 Routes Max) !!!\nPlease empty some space");
        assertEquals(10, json("local_storage_routes.json").length());
    }

    @Test
    public void basketsOfOneRouteAreSentWithTheirOwnPortAndEmptiedOnesDeleted() throws Exception {
        VesselORDirectModeActivity mode = directSettings();
        online(mode);
        DirectSelectRouteOffLineActivity screen = offline(mode);
        scan(proceed(screen, PI, TODAY, 7, 30), A1001);
        scan(proceed(screen, SY, TODAY, 10, 15), A1004);
        // Both baskets belong to route 101 (first and second entry of itineraries.json).
        JSONArray routes = json("local_storage_routes.json");
        assertEquals("0|101|PI|" + DMY.format(TODAY) + " 07:30|SBR", route(routes, 0));
        assertEquals("1|101|SY|" + DMY.format(TODAY) + " 10:15|SBR", route(routes, 1));

        // The second one is sent with its own port and time (Syros 10:15), so its ticket is green.
        send(fromRow(routesList(freshMode()), 1));
        ok("Sending Tickets Operation Complete");
        assertEquals(0, json("local_storage_tickets_1_101.json").length());
        assertFalse(file("local_storage_logs_1_101.json").exists());

        // Emptied, it can be deleted; one route is left, so the routes list comes back.
        TicketsStorageActivity emptied = fromRow(routesList(freshMode()), 1);
        assertEquals(View.GONE, emptied.findViewById(R.id.sendTickets).getVisibility());
        ListView left = listOf(next(delete(emptied), RoutesStorageActivity.class));
        assertEquals(1, left.getAdapter().getCount());
        assertEquals(1, json("local_storage_routes.json").length());
        assertFalse(file("local_storage_tickets_1_101.json").exists());

        send(fromRow(left, 0));
        ok("Sending Tickets Operation Complete");
        // The last basket deleted: back to the mode screen, no routes left, no badge.
        VesselORDirectModeActivity back = next(delete(fromRow(routesList(freshMode()), 0)), VesselORDirectModeActivity.class);
        assertEquals(0, json("local_storage_routes.json").length());
        assertEquals(View.INVISIBLE, back.findViewById(R.id.routesBasket).getVisibility());
    }

    // ---- the user's steps ----

    /** Mode screen -> PDA setup (admin prompt) -> direct settings -> Save, then the mode screen it returns to. */
    private VesselORDirectModeActivity directSettings() {
        VesselORDirectModeActivity mode = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup().get();
        mode.findViewById(R.id.pdaSetupButton).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editTextDialogPasswordInput)).setText("ADMIN_PASSWORD_PLACEHOLDER");
        press(login);
        DirectSettingsActivity settings = next(mode, DirectSettingsActivity.class);
        ((TextView) settings.findViewById(R.id.vesselCodeValue)).setText("SBR");
        ((TextView) settings.findViewById(R.id.userNameValue)).setText(TestSupport.USER);
        ((TextView) settings.findViewById(R.id.passwordValue)).setText(TestSupport.PASSWORD);
        ((TextView) settings.findViewById(R.id.endPoint1Value)).setText(server.soapUrl());
        ((TextView) settings.findViewById(R.id.endPoint2Value)).setText(server.soapUrl());
        settings.findViewById(R.id.saveButton).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        VesselORDirectModeActivity back = next(settings, VesselORDirectModeActivity.class);
        idleUntil(() -> file("ports.json").exists() && !progressShowing());
        return back;
    }

    /** "Continue offline", confirmed twice (the service is up), gives the off-line route screen. */
    private DirectSelectRouteOffLineActivity offline(VesselORDirectModeActivity mode) {
        mode.findViewById(R.id.continue_offline).performClick();
        ok("continue off-line?");
        ok("On line connection exists");
        return next(mode, DirectSelectRouteOffLineActivity.class);
    }

    /** Picks the port, the date then the time in the pickers, proceeds and waits for the scan screen. */
    private DirectMainActivity proceed(DirectSelectRouteOffLineActivity screen, int port, LocalDate date, int hour, int minute) {
        ((Spinner) screen.findViewById(R.id.spinnerPortsField)).setSelection(port);
        pick(dateField(screen), date, hour, minute);
        screen.findViewById(R.id.proceedButton).performClick();
        DirectMainActivity scan = next(screen, DirectMainActivity.class);
        TextView trip = scan.findViewById(R.id.tripDetails);
        idleUntil(() -> trip.getText().toString().contains("OFF-LINE") && !progressShowing());
        return scan;
    }

    /** A tap on a date field, then the date set in the date picker and the time in the time picker. */
    private static DatePickerDialog pick(View field, LocalDate date, int hour, int minute) {
        field.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        press(datePicker);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        press(timePicker);
        return datePicker;
    }

    /** "Continue online": the route screen loads today's itineraries (itineraries.json); the user comes back. */
    private void online(VesselORDirectModeActivity mode) {
        mode.findViewById(R.id.continue_online).performClick();
        idleUntil(() -> shadowOf(mode).peekNextStartedActivity() != null);
        next(mode, DirectSelectRouteActivity.class);
        idleUntil(() -> file("itineraries.json").exists() && !progressShowing());
    }

    /** A mode screen opened anew (its routes badge reloaded), once its local files are done. */
    private static VesselORDirectModeActivity freshMode() {
        VesselORDirectModeActivity mode = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup().get();
        idleUntil(() -> !progressShowing());
        return mode;
    }

    /** The mode screen's routes badge opens the stored routes; waits for the list. */
    private static ListView routesList(VesselORDirectModeActivity mode) {
        mode.findViewById(R.id.routesBasket).performClick();
        return listOf(next(mode, RoutesStorageActivity.class));
    }

    private static ListView listOf(RoutesStorageActivity routes) {
        ListView list = routes.findViewById(R.id.localStorageRoutesListView);
        idleUntil(() -> list.getAdapter() != null && !progressShowing());
        return list;
    }

    /** The scan screen's basket badge opens the basket screen. */
    private static TicketsStorageActivity basket(DirectMainActivity scan) {
        scan.findViewById(R.id.ticketsBasket).performClick();
        TicketsStorageActivity basket = next(scan, TicketsStorageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return basket;
    }

    /** A tap on a stored route opens its basket screen. */
    private static TicketsStorageActivity fromRow(ListView list, int position) {
        row(list, position).performClick();
        TicketsStorageActivity basket = next((android.app.Activity) list.getContext(), TicketsStorageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return basket;
    }

    /** Delete on an emptied basket, confirmed; waits until the screen has moved on. */
    private static TicketsStorageActivity delete(TicketsStorageActivity basket) {
        assertEquals(View.VISIBLE, basket.findViewById(R.id.deleteTickets).getVisibility());
        basket.findViewById(R.id.deleteTickets).performClick();
        ok("delete the log tickets?");
        idleUntil(() -> shadowOf(basket).peekNextStartedActivity() != null);
        assertTrue(basket.isFinishing());
        return basket;
    }

    private static ListView logsTab(TicketsStorageActivity basket) {
        ((TabLayout) basket.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) basket.findViewById(R.id.viewPager)).getCurrentItem());
        return basket.findViewById(R.id.localStorageLogsListView);
    }

    private static void send(TicketsStorageActivity basket) {
        basket.findViewById(R.id.sendTickets).performClick();
        ok("send the tickets to check-in?");
    }

    /** Send, up to where the service has found the departure: the tickets go once the result runs. */
    private static PausedExecutorService sendUpToTheTickets(TicketsStorageActivity basket) {
        send(basket);
        idleUntil(() -> !progressShowing());
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowPausedAsyncTask.overrideExecutor(null);
        return held;
    }

    private static AlertDialog changeRoute(TicketsStorageActivity basket) {
        basket.findViewById(R.id.changeRoute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The row the list's adapter shows at the position. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a view and its children, joined with " | ". */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String inner = texts(((ViewGroup) v).getChildAt(i));
            out.append(out.length() > 0 && !inner.isEmpty() ? " | " : "").append(inner);
        }
        return out.toString();
    }

    /** A scan: the code and the scanner's newline typed into the field; waits until it is handled. */
    private static void scan(DirectMainActivity screen, String code) {
        EditText field = screen.findViewById(R.id.barcodeValue);
        field.setText(code + "\n");
        idleUntil(() -> !progressShowing() && (field.getText().length() == 0 || showing("Basket is Full") != null));
    }

    private static String text(Object in, int id) {
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static EditText dateField(DirectSelectRouteOffLineActivity screen) {
        return ((TextInputLayout) screen.findViewById(R.id.dateTimePickerLayout)).getEditText();
    }

    // ---- dialogs, files ----

    /** Waits for the dialog with the text and presses its OK / Yes / Dismiss. */
    private static void ok(String text) {
        press(await(text));
    }

    /** Waits for a showing dialog whose title or message contains the text. */
    private static AlertDialog await(String text) {
        AlertDialog[] found = new AlertDialog[1];
        idleUntil(() -> (found[0] = showing(text)) != null);
        return found[0];
    }

    private static AlertDialog showing(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof AlertDialog && TestSupport.alertText((AlertDialog) d).contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stored route as Id|RouteID|FromPort|DepartDateTime|VesselCode. */
    private static String route(JSONArray routes, int i) throws Exception {
        JSONObject r = routes.getJSONObject(i);
        return r.get("Id") + "|" + r.get("RouteID") + "|" + r.get("FromPort") + "|" + r.get("DepartDateTime") + "|" + r.get("VesselCode");
    }

    private static LocalDate day(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static JSONArray json(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(file(name).toPath()), "UTF-8"));
    }
}
