/*
 * Drives the settings screens through their controllers and checks the outcome in the database, in
 * FISKAL.INI or in the device journal, as the menus would leave it. Each view is loaded with
 * open(), with or without the language bundle as its opener does, and the test works the
 * controller's fields and click handlers. All tests share one started program and one logged-in
 * user, set up once before any of them. Users, punkts and reservations created here are not
 * removed afterwards.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sample.Database.DBConnect;
import sample.Objects.User;

/**
 * The settings screens, opened as the main menus open them, with the seeded 'Test User' logged in.
 */
class SettingsTest extends FxTest {

    /**
     * Runs once for the class, so every test works against the same database and the same
     * logged-in user.
     */
    @BeforeAll
    static void logIn() throws Exception {
        firstStart();
        // getUserdata finds a user by password, as the later lookups of newly set passwords show,
        // so this logs in the seeded user.
        Main.user = Main.con.getUserdata("000000");
    }

    /** Loads the view as its opener does, shows it, and returns its controller. */
    static <T> T open(String view, boolean withBundle) throws Exception {
        // Setting Main.resources lets %key texts in the FXML resolve; a view that uses them fails
        // to load without the bundle.
        return fx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("Res/" + view + ".fxml"));
            if (withBundle) loader.setResources(Main.resources);
            Parent root = loader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            // The controller is returned after show(), so its initialisation has run and its stage
            // is on screen when the test uses it.
            return loader.getController();
        });
    }

    /**
     * Reads the list through the connection and not through a view, so the checks see what was
     * actually stored.
     */
    static List<String> userNames() {
        return Main.con.getUserDataList(7).stream().map(User::getNaziv).toList();
    }

    @Test
    void usersAreAddedEditedAndDeletedBelowTheLoggedInPriority() throws Exception {
        NewUser users = open("newUser", true);
        fxRun(() -> {
            // The priority choice offers the values 1 to 6.
            assertEquals(List.of(1, 2, 3, 4, 5, 6), users.prioritetBox.getItems());
            users.imeTxt.setText("Ана");
            users.sifraTxt.setText("1234");
            users.prioritetBox.getSelectionModel().select(Integer.valueOf(3));
            users.clickVnesiUser();
        });
        // The new user can log in with the typed password and keeps the chosen priority 3.
        assertTrue(Main.con.checkCredentials("1234"));
        assertEquals(3, Main.con.getUserdata("1234").prioritet);

        fxRun(() -> {
            users.userTable.getSelectionModel().select(users.userTable.getItems().stream()
                    .filter(u -> u.getNaziv().equals("Ана")).findFirst().orElseThrow());
            // clickChange must run before editing: it is what enables the save button, and the
            // test checks that before saving.
            users.clickChange();
            assertFalse(users.btnSaveUser.isDisabled());
            users.imeTxt.setText("Ана Петрова");
            users.clickSaveUser();
        });
        assertEquals("Ана Петрова", Main.con.getUserdata("1234").name);

        // The replies are arranged before the clicks that raise the dialogs, since those dialogs
        // appear inside the clicks.
        answer(press(ButtonType.YES), press(ButtonType.OK));
        fxRun(() -> {
            users.userTable.getSelectionModel().select(users.userTable.getItems().stream()
                    .filter(u -> u.getNaziv().equals("Test User")).findFirst().orElseThrow());
            // Deleting the logged-in seeded user is refused: the dialog log holds the refusal text
            // and the user is still listed.
            users.clickDelete();
        });
        assertTrue(dialogLog.toString().contains("помал приоритет"), "a user of the same priority is refused");
        assertTrue(userNames().contains("Test User"));

        fxRun(() -> {
            users.userTable.getSelectionModel().select(users.userTable.getItems().stream()
                    .filter(u -> u.getNaziv().equals("Ана Петрова")).findFirst().orElseThrow());
            // The user added above can be deleted, and it no longer appears in the stored list.
            users.clickDelete();
        });
        assertFalse(userNames().contains("Ана Петрова"));
    }

    @Test
    void aPasswordChangesOnlyAfterTheOldOneIsTyped() throws Exception {
        Main.con.createUser(user("Марко", "4321", 2));
        ChangePasswordController change = open("changePassword", false);
        fxRun(() -> {
            // The new-password panel reacts to each change of the old-password text without any
            // button press: it stays disabled for a wrong password and is enabled for the right
            // one, which also fills in the user's name.
            change.oldPass.setText("9999");
            assertTrue(change.newPanel.isDisabled(), "a wrong old password is refused");
            change.oldPass.setText("4321");
            assertFalse(change.newPanel.isDisabled());
            assertEquals("Марко", change.userNameTxt.getText());
            change.newPass.setText("5555");
            // A repeat that differs from the new password leaves the error text set and stores
            // nothing; only the matching second save changes the password.
            change.newPassRepeat.setText("5556");
            change.clickSaveNewPass();
            assertEquals("Лозинките не се совпаѓаат", change.errorReportTxt.getText());
            change.newPassRepeat.setText("5555");
            change.clickSaveNewPass();
        });
        // After the change the new password logs in and the old one no longer does.
        assertTrue(Main.con.checkCredentials("5555"));
        assertFalse(Main.con.checkCredentials("4321"));
    }

    /**
     * Builds a User for createUser with only the fields these tests need set: name, password and
     * priority.
     */
    static User user(String name, String pass, int prioritet) {
        User u = new User(0, "", 0, null);
        u.name = name;
        u.pass = pass;
        u.prioritet = prioritet;
        return u;
    }

    /**
     * The punkt is created, picked from the refreshed list and confirmed with clickChoose, which
     * stores a printer name for it.
     */
    @Test
    void aNewPunktGetsAPrinterOfTheSystem() throws Exception {
        PunktController punkts = open("punkt", false);
        fxRun(() -> {
            punkts.edtPunkt.setText("Кујна");
            punkts.clickAddNew();
            punkts.punktBox.getSelectionModel().select(punkts.punktBox.getItems().stream()
                    .filter(p -> p.getName().equals("Кујна")).findFirst().orElseThrow());
            punkts.clickChoose();
        });
        var kujna = Main.con.getPunkts().stream().filter(p -> p.getName().equals("Кујна")).findFirst().orElseThrow();
        // Needs a default printer on the machine; getDefaultPrinter returns null when none is set.
        assertEquals(javafx.print.Printer.getDefaultPrinter().getName(), kujna.getPrinter());
        // getPunktPrinter gives back a Printer whose name is the stored one.
        assertEquals(kujna.getPrinter(), Main.con.getPunktPrinter(kujna.getId()).getName());
    }

    @Test
    void theFiscalTypeAndPortAreStoredAndTheClockIsSentToTheDevice() throws Exception {
        // Both lists map to stored values one above their indices: fiscal index 1 is stored as
        // "2", and port index 2 is written as Port=COM3 under [Setup] in the first two lines of
        // FISKAL.INI in the working directory.
        FiscalPrintersControl fiscal = open("fiscalPrinters", false);
        fxRun(() -> {
            fiscal.fiscalBox.getSelectionModel().select(1);
            fiscal.portBox.getSelectionModel().select(2);
            fiscal.clickSelect();
        });
        assertEquals("2", Main.con.checkFiscal());
        assertEquals("[Setup]" + System.lineSeparator() + "Port=COM3",
                String.join(System.lineSeparator(), Files.readAllLines(new File("FISKAL.INI").toPath()).subList(0, 2)));

        // The journal length is taken before the clock is sent, so only entries written after this
        // point are searched.
        int before = journal().length();
        fiscalDateTimeController clock = open("fiscalDateTime", false);
        fxRun(() -> {
            clock.dayTxt.setText("05");
            clock.monthTxt.setText("03");
            clock.yearTxt.setText("31");
            clock.hourTxt.setText("14");
            clock.minuteTxt.setText("07");
            clock.secondTxt.setText("09");
            clock.clickSave();
        });
        // The six fields form a dd-MM-yy HH:mm:ss entry: 05, 03, 31, 14, 07 and 09 give 05-03-31
        // 14:07:09. The check polls instead of asserting once, since the entry may not be written
        // before clickSave returns.
        waitFor(() -> journal().substring(before).contains("=05-03-31 14:07:09"));
    }

    @Test
    void serverInfoShowsTheStoredModeAndAddress() throws Exception {
        // The server table is created before the address is stored, and the view shows the stored
        // mode, which is not server here, and the stored address.
        Main.serv.createServerDBTable();
        Main.serv.setIPAddress("127.0.0.1");
        ServerInfoController info = open("serverInfo", false);
        fxRun(() -> {
            assertEquals("false", info.isServer.getText());
            assertEquals("127.0.0.1", info.serverIP.getText());
        });
        // The stored address is cleared so it does not carry over into the other tests.
        Main.serv.setIPAddress("");
    }

    @Test
    void theReservationsOfADateAreShownAsCards() throws Exception {
        // Today's ISO date without its dashes is the yyyyMMdd day, so 2025-11-12 becomes 20251112.
        int day = Integer.parseInt(LocalDate.now().toString().replace("-", ""));
        sample.Database.DBConnect.con.createStatement().execute("insert into REZERVACII values (1, '2026-12-01 10:00', 'marija', 4, "
                + day + ", '20:00', 'Тераса', 'confirmed', 0)");
        // The second row's day is in 2020, so picking today must show only the first row.
        sample.Database.DBConnect.con.createStatement().execute("insert into REZERVACII values (2, '2026-12-01 11:00', 'ivan', 2, 20200101, '19:00', 'Сала', 'new', 0)");
        RezervaciiController rez = open("rezervacii", false);
        fxRun(() -> rez.datePicker.setValue(LocalDate.now()));
        // The list is found in the scene by its list-view style class, since the controller does
        // not expose it.
        ListView<?> list = fx(() -> (ListView<?>) rez.datePicker.getScene().lookup(".list-view"));
        // Waits until a cell shows the hour of today's row, which means the cards have been built.
        waitFor(() -> list.lookup("#hourLbl") instanceof Label l && "20:00".equals(l.getText()));
        fxRun(() -> {
            assertEquals(1, list.getItems().size());
            assertEquals("Тераса", ((Label) list.lookup("#sectorLbl")).getText());
            assertTrue(list.lookup("#confirmationPane") instanceof HBox);
        });
    }

    @Test
    void aServerMachineServesItsDatabaseOnPort1527AndAClientOfItSeesTheSameData() throws Exception {
        Main.serv.createServerDBTable();
        Main.serv.setServer(true);
        Main.serv.setIPAddress("127.0.0.1");
        // With server mode and the loopback address stored, a full start is run on a fresh stage.
        // licenceEndDate becoming non-zero marks that the start has got far enough to check.
        fxRun(() -> new Main().start(new Stage()));
        waitFor(() -> Main.licenceEndDate != 0);
        assertTrue(Main.serv.server != null);
        // The shared connection uses the network form of the Derby URL on port 1527, not an
        // embedded one.
        assertTrue(DBConnect.con.getMetaData().getURL().startsWith("jdbc:derby://127.0.0.1:1527/"));
        // The user is written through the server's connection so the client below can read it.
        Main.con.createUser(user("Сервер", "7777", 1));

        Main.serv.setServer(false);
        DBConnect client = new DBConnect(Main.serv.getIPAddress());
        // DBConnect.con is static, so this checks the shared connection after the client is built:
        // it still points to the same host and port.
        assertTrue(DBConnect.con.getMetaData().getURL().startsWith("jdbc:derby://127.0.0.1:1527/"));
        assertEquals("Сервер", client.getUserdata("7777").name);
    }
}
