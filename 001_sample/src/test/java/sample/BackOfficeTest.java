/*
 * Runs the back office module through ControllerOffice and checks the results in Main, in Main.con
 * and by direct JDBC queries. Fiscal commands are checked by the text they append to the journal
 * file. The tests are ordered and share one program. Log-out in test 1 and the restarts in test 8
 * are why each later test logs in again when needed. Closing the day ends FX, so that test is
 * last.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The back office (module 7) as the program starts it: its main screen (backOffice.fxml with
 * ControllerOffice), logged in as the seeded 'Test User' (priority 7). Closing the day ends the
 * program, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackOfficeTest extends FxTest {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final File JOURNAL = new File("fiscal-journal.txt");

    @BeforeAll
    static void start() throws Exception {
        startProgram(7);
    }

    private static ControllerOffice office() {
        return Main.controllerOffice;
    }

    private static void logIn(String pin) throws Exception {
        fxRun(() -> {
            office().edtPass.setText(pin);
            office().logIn();
        });
    }

    /**
     * Logs in only when the screen does not already show Test User, so a test works after a
     * log-out or a restart.
     */
    private static void logInTestUser() throws Exception {
        if (!"Test User".equals(fx(() -> office().usernameTxt.getText()))) logIn("000000");
    }

    /**
     * Matches the exact title among showing stages; returns null when none is open.
     */
    private static Stage showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage s && s.isShowing() && title.equals(s.getTitle())) return s;
        }
        return null;
    }

    /**
     * Opens its own connection to the derby database "trigger" for each call. It returns the first
     * column of the first row as text, or null when there is no row.
     */
    private static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby:trigger");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the fiscal command and returns what the printer stand-in appended to the journal. */
    private static String fiscal(FxRun command) throws Exception {
        // The journal length before the command marks where the new text starts.
        long before = JOURNAL.length();
        fxRun(command);
        // Polls up to 100 x 100 ms, that is 10 s; the extra 300 ms lets the write finish.
        for (int i = 0; i < 100 && JOURNAL.length() == before; i++) Thread.sleep(100); // no FX call: closing the day ends FX
        Thread.sleep(300);
        byte[] all = Files.readAllBytes(JOURNAL.toPath());
        String added = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
        // Drops everything up to the first newline and trims. If nothing was appended, this yields
        // "" (indexOf gives -1, so the substring starts at 0).
        return added.substring(added.indexOf('\n') + 1).trim();
    }

    @Test
    @Order(1)
    void logInShowsTheUserAndLicenceAndLogOutLocksTheMenus() throws Exception {
        logIn("000000");
        fxRun(() -> {
            ControllerOffice c = office();
            assertEquals("Test User", c.usernameTxt.getText());
            // The rank text expected for priority 7.
            assertEquals("*    *    *\n*    *    *\n*", c.rankTxt.getText());
            assertFalse(c.menuitemSettings.isDisable());
            assertFalse(c.mItemOrgEd.isDisable()); // priority 7 lifts module 7's lock on it
            assertTrue(c.mItemNabavka.isDisable()); // module 7 keeps purchases locked
            assertTrue(c.mItemSQL.isDisable()); // the system menu is for priority 9 only
            assertEquals(Main.cautionDate.get(), c.licenceLbl.getText());
            assertFalse(c.warningBox.isVisible());
        });
        // The YES answers the log-out question.
        answer(press(ButtonType.YES));
        fxRun(() -> office().clickLogOut());
        fxRun(() -> {
            assertEquals("...", office().usernameTxt.getText());
            assertTrue(office().menuitemSettings.isDisable());
            assertFalse(office().btnLogIn.isDisable());
        });
        // A wrong PIN must show the bundle's error text and clear the password field.
        logIn("999");
        assertTrue(dialogLog.toString().contains(Main.resources.getString("login.error.content")));
        assertEquals("...", fx(() -> office().usernameTxt.getText()));
        assertEquals("", fx(() -> office().edtPass.getText()));
    }

    @Test
    @Order(2)
    void everyMenuScreenOpens() throws Exception {
        logInTestUser();
        // LinkedHashMap keeps the insertion order, so the screens open one at a time in this
        // order. Titles come from the bundle where a key exists and are literal otherwise.
        Map<String, FxRun> screens = new LinkedHashMap<>();
        ControllerOffice c = office();
        screens.put(Main.resources.getString("newUser.title"), c::clickNewUser);
        screens.put("Промет по работник", c::clickKelneri);
        screens.put("Дневник на Вработени", c::clickLog);
        screens.put(Main.resources.getString("newProducts.title"), c::clickNewArt);
        screens.put(Main.resources.getString("prices.title"), c::clickCenovnik);
        screens.put(Main.resources.getString("card.title"), c::clickKartica);
        screens.put(Main.resources.getString("stock.title"), c::clickLager);
        screens.put(Main.resources.getString("prc.title"), c::clickNabavka);
        screens.put("Производство на Артикли", c::clickProizvodstvo);
        screens.put("Пописни Разлики", c::clickRazliki);
        screens.put(Main.resources.getString("receiptList.title"), c::clickSmetkaList);
        screens.put("Листа на Фактури", c::clickFakturi);
        screens.put("Внесување Клиенти/Комитенти", c::clickClients);
        screens.put(Main.resources.getString("menuitem.receiptsReport"), c::clickIzvestaj);
        screens.put("Периодичен извештај", c::clickPeriodicen);
        screens.put("Подесување на фискален датум и час", c::clickClock);
        screens.put("Избор на фискален принтер", c::clickFiscalPrinter);
        screens.put("Листа на Пунктови", c::clickPunkt);
        screens.put(Main.resources.getString("language.title"), c::clickLanguage);
        screens.put("Лиценца", c::clickTimer);
        screens.put("Избор на функционални модули", c::clickModule);
        screens.put("Избор на помошни модули", c::clickSubModule);
        screens.put("Информации за Серверот", c::clickInfo);
        screens.put("Помош", c::clickPrio);
        for (Map.Entry<String, FxRun> screen : screens.entrySet()) {
            fxRun(screen.getValue());
            // Each window is hidden before the next opens, so a title is never found on a leftover
            // window.
            waitFor(() -> showing(screen.getKey()) != null);
            fxRun(() -> showing(screen.getKey()).hide());
        }
    }

    @Test
    @Order(3)
    void sqlConsoleRunsTheCommandAndImportAndExportMoveArticles() throws Exception {
        logInTestUser();
        // The answer fills the SQL dialog's text area with the insert and presses OK.
        answer(pane -> {
            ((TextArea) pane.lookup(".text-area")).setText(
                    "insert into ARTIKLI(SIFRA, NAZIV, PRODCENA11, BARCODE, MKPRODUCT) values('100', 'Кафе', 60, '5310000000001', true)");
            press(ButtonType.OK).accept(pane);
        });
        fxRun(() -> office().clickSQL()); // Main.controller is null in module 7
        assertEquals("60.0", query("select PRODCENA11 from ARTIKLI where SIFRA = '100'"));

        File sql = new File(HOME, "import.sql");
        // Two statements, one per line, each ending in ";": a new article and a price change to
        // the one inserted above.
        Files.writeString(sql.toPath(), "insert into ARTIKLI(SIFRA, NAZIV, BARCODE, MKPRODUCT) values('200', 'Чај', '5310000000002', false);\n"
                + "update ARTIKLI set PRODCENA11 = 65 where SIFRA = '100';\n");
        Main.con.importArtikliList(sql); // what clickImport runs on the chosen file
        assertEquals("Чај", query("select trim(NAZIV) from ARTIKLI where SIFRA = '200'"));
        assertEquals("65.0", query("select PRODCENA11 from ARTIKLI where SIFRA = '100'"));

        fxRun(() -> office().clickExport());
        // clickExport writes Artikli.txt to the working directory; the checks cover its CREATE
        // TABLE header and rows holding both barcodes.
        String export = Files.readString(new File("Artikli.txt").toPath());
        assertTrue(export.startsWith("CREATE TABLE ARTIKLI("));
        assertTrue(export.contains("INSERT INTO ARTIKLI VALUES('','','',0,'',true,'','5310000000001','',0,0,0,0,'',false,0);"));
        assertTrue(export.contains("'5310000000002'"));
    }

    @Test
    @Order(4)
    void currencyAutoLogoutServerAndOrgUnitAreStored() throws Exception {
        logInTestUser();
        fxRun(() -> office().clickCurrencyEuro());
        assertEquals("€", Main.currency);
        assertEquals("€", Main.con.getCurrency());

        fxRun(() -> office().mItemCheck.setSelected(true));
        assertTrue(Main.con.getAutoLogout());

        // The address is queued for the text dialog, and YES for the question that follows.
        answer(type("192.0.2.10"), press(ButtonType.YES));
        fxRun(() -> office().mItemIP.fire());
        fxRun(() -> office().mItemServer.setSelected(true));
        assertEquals("192.0.2.10", Main.serv.getIPAddress());
        assertTrue(Main.serv.isServer());
        // Reset so that later starts in this class do not come up as a server at that address.
        Main.serv.setServer(false); // the next starts of this class stay local
        Main.serv.setIPAddress("");

        answer(pane -> {
            // The seven values go to the dialog's text fields in lookupAll order, so the dialog
            // needs at least seven fields. The tick sets the tax flag checked by isDdv.
            String[] values = {"01", "4030000000000", "Продавница Центар", "300000000000123", "Партизанска 10", "Скопје", "1000"};
            int i = 0;
            for (Node field : pane.lookupAll(".text-field")) ((TextField) field).setText(values[i++]);
            ((CheckBox) pane.lookup(".check-box")).setSelected(true);
            press(ButtonType.OK).accept(pane);
        });
        fxRun(() -> office().clickOrgEd());
        assertEquals("Продавница Центар", Main.con.getFirstOE().getName());
        assertEquals("Партизанска 10", Main.con.getFirstOE().getAddress());
        assertTrue(Main.con.getFirstOE().isDdv());
    }

    @Test
    @Order(5)
    void fiscalMenuSendsReportsAndCashToThePrinter() throws Exception {
        logInTestUser();
        Main.con.setFiscal("2");
        Main.etq = "#";
        // The expected prefixes alternate between $ and # from call to call, starting from the
        // value set in Main.etq.
        assertEquals("$E1", fiscal(() -> office().clickCDI1()));
        assertEquals("#E2", fiscal(() -> office().clickCDI2()));
        assertEquals("$E3", fiscal(() -> office().clickCDI3()));
        answer(type("1500"));
        // A positive amount is sent as F+1500 and a negative one as F-200.
        assertEquals("#F+1500", fiscal(() -> office().clickPari()));
        answer(type("-200"));
        assertEquals("$F-200", fiscal(() -> office().clickPari()));
        Main.con.setFiscal("5"); // its TEMP.txt is read by DAVID32-Novo.exe
        // The alternation carries on after the printer type changes: #E2 follows $F-200.
        assertEquals("#E2", fiscal(() -> office().clickCDI2()));
        assertEquals("$E3", fiscal(() -> office().clickCDI3()));
        answer(type("-70"));
        assertEquals("#F-70", fiscal(() -> office().clickPari()));
    }

    @Test
    @Order(6)
    void theDailyReportsArePrintedForAPickedDate() throws Exception {
        logInTestUser();
        for (MenuItem item : List.of(office().mItemIzvestajPrint, office().mItemIzvestajPrintSkraten)) {
            assertFalse(item.isDisable());
            int before = pdfCount();
            // YES to the question, then today's date in the picker and OK; printed(before) waits
            // for the new PDF.
            answer(press(ButtonType.YES), pane -> {
                ((DatePicker) pane.lookup(".date-picker")).setValue(LocalDate.now());
                press(ButtonType.OK).accept(pane);
            });
            fxRun(item::fire);
            printed(before);
        }
    }

    @Test
    @Order(7)
    void cashOutIsWrittenInEachPrinterTypesForm() throws Exception {
        logInTestUser();
        Main.etq = "#";
        Main.con.setFiscal("1");
        answer(type("-150"));
        // The same cash-out of 150 comes out in a different form for each printer type: 1, 3 and
        // 6.
        assertEquals("$F1\t150", fiscal(() -> office().clickPari()));
        Main.con.setFiscal("3");
        answer(type("-150"));
        assertEquals("#O150.00", fiscal(() -> office().clickPari()));
        Main.con.setFiscal("6");
        answer(type("-150"));
        assertEquals("#F-150", fiscal(() -> office().clickPari()));
        // Type "0": the journal length is unchanged after 500 ms.
        Main.con.setFiscal("0");
        long before = JOURNAL.length();
        fxRun(() -> office().clickCDI2()); // no printer type chosen: nothing is sent
        Thread.sleep(500);
        assertEquals(before, JOURNAL.length());
    }

    @Test
    @Order(8)
    void anEndedTrialBlocksTheProgramWithTheErrorWindow() throws Exception {
        // A trial date in yyyyMMdd that has passed makes the restarted program show the trial-end
        // window and put an effect on the main stage's root.
        Main.con.insertTrialDate(20220201, false, false);
        restart();
        String title = Main.resources.getString("trial.end");
        waitFor(() -> showing(title) != null);
        assertNotNull(fx(() -> Main.primaryStage.getScene().getRoot().getEffect()));
        fxRun(() -> showing(title).hide()); // closing it would end the JVM
        // Today in the same yyyyMMdd form plus 10000 moves the date a year on, for example
        // 20250501 -> 20260501, so after a restart no trial-end window appears.
        Main.con.insertTrialDate(Integer.parseInt(Main.fmt.format(new java.util.Date())) + 10000, false, false);
        restart();
        Thread.sleep(500);
        assertEquals(null, showing(title));
    }

    @Test
    @Order(9)
    void closingTheDayClosesItPrintsZAndEndsTheProgram() throws Exception {
        logInTestUser();
        Main.con.setFiscal("2");
        Main.etq = "#";
        // The day is saved first so the stored row can be checked against it after closing.
        int day = Main.den.date;
        // Closing the day sends $E1 as its first fiscal command.
        assertEquals("$E1", fiscal(() -> office().clickEnd()));
        assertFalse(Main.den.start);
        assertEquals("false", query("select start from RABOTENDEN"));
        assertEquals(String.valueOf(day), query("select date from RABOTENDEN"));
        // Read off the FX thread, since closing the day has ended FX.
        assertEquals("...", office().usernameTxt.getText());
    }
}
