/*
 * Drives the retail module's report windows, exports and bill list through JavaFX after a one-time
 * setup that stores settings, restarts the program, logs in and records two cash-register sales
 * and one invoice for the working day. The numbered jobs share that day's data and run in their
 * given order, because the last one cancels both bills and logs users in and out. Helpers find
 * windows by title and nodes by fx:id, fire buttons by their caption, and return whatever the
 * fiscal journal file gained while a command ran. The jobs without an order check tax, rounding
 * and the KDFI book mostly on values they build themselves.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.linuxense.javadbf.DBFReader;

import sample.Interfaces.ConversionToDBFAdapter;
import sample.Interfaces.Receipt;
import sample.Objects.Artikli;
import sample.Objects.KDFI;
import sample.Objects.Kartica;
import sample.Objects.Kelner;

/**
 * Reports and bill lists of the retail module (3) as the program opens them from its menus, after
 * three sales by 'Test User' (priority 7) on the working day: bill 1 (2 x Кафе 60, 18%; 1 x Сендвич
 * 120.50, 5%) in cash, bill 2 (3 x Сок 80, 10%) by card, and an invoice of 2 x Сок to client 1.
 * The fiscal printer is type 2 (Synergy PF550). The storno jobs change the day, so they run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportsTest extends FxTest {
    /**
     * Relative path, so it resolves against the working directory; fiscal() reads only the bytes
     * appended to it during a command.
     */
    private static final File JOURNAL = new File("fiscal-journal.txt");
    /**
     * Stored as the komitent of the invoice row; the report's client filter must be given this
     * exact text to isolate that row.
     */
    private static final String CLIENT = "1 Комитент Еден";
    /**
     * The working day as a yyyymmdd integer, set once in start() after login and read by every job
     * and helper that needs a date.
     */
    private static int day;

    @BeforeAll
    static void start() throws Exception {
        // Runs once before every job, so all jobs see the same three documents.
        firstStart();
        // Settings are stored first and restart() follows, so the login below happens in the
        // program started after they were written.
        fxRun(() -> {
            Main.con.updateModule(3);
            Main.con.updateIsDDV(true);
            Main.con.setFiscal("2");
            // Seven submodule flags, all switched on.
            Main.con.updateSubModules(new ArrayList<>(Collections.nCopies(7, true)));
        });
        restart();
        fxRun(() -> {
            // The same password is used again at the end of the storno job to return to this user.
            Main.controllerRetail.edtPass.setText("000000");
            Main.controllerRetail.logIn();
            // Read only after logIn(), once the program has its current day.
            day = Main.den.date;
            // The total passed is the sum of the line totals, 2 x 60 + 1 x 120.50 = 240.50; the
            // boolean is false for cash here and true for card on the next line.
            Receipt.printReceiptArt(new ArrayList<>(List.of(art("101", "Кафе", 60, 2, "0801"), art("102", "Сендвич", 120.5, 1, "0701"))), false, 240.5, 0);
            // One line of 3 x 80, so the total is 240.
            Receipt.printReceiptArt(new ArrayList<>(List.of(art("103", "Сок", 80, 3, "0601"))), true, 240, 0);
            // The invoice as ControllerRetail.clickFaktura records it.
            Kartica k = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
            // Quantity 2 at 80 gives the 160 that the report totals and the client filter expect.
            k.setSifraArt("103"); k.setName("Сок"); k.setKolicinaProd(2); k.setDateProd(day); k.setTotal(160);
            // The bill number comes from checkMaxBr for the same day, so the invoice row sits
            // among that day's bills.
            k.setSmetkaBr(Main.con.checkMaxBr(day)); k.setBrojDok("/"); k.setTarifa("0601"); k.setCenaRegularProdazna(80);
            k.setRabotnik(Main.user.name); k.setKomitent(CLIENT);
            // Stored before flagFaktura, which is given this same Kartica and the invoice number
            // just incremented.
            Main.con.insertKartica(k, "");
            Main.con.flagFaktura(Main.con.incrementFakturaBr(), k);
        });
    }

    /**
     * Builds a sale line whose total is cena x kolicina (Кафе: 60 x 2 = 120) and also inserts the
     * article, which is why the article export later finds three records.
     */
    private static Artikli art(String code, String name, double cena, double kolicina, String tarifa) {
        Artikli a = new Artikli(0, "", 0, code, 0, name, cena, "", "", kolicina, cena * kolicina, "12:00", "", "ком", false, "", "", tarifa, 0, tarifa, "");
        Main.con.insertArtikl(a);
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private static Stage stage(String title) {
        // Searches every window for a showing Stage with exactly this title; throwing
        // AssertionError makes a missing window fail the job instead of returning null.
        for (Window w : Window.getWindows())
            if (w instanceof Stage s && s.isShowing() && title.equals(s.getTitle())) return s;
        throw new AssertionError("no window " + title);
    }

    /** The node with this fx:id in the newest showing window that has one. */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(String id) {
        // Window.getWindows() is an unmodifiable list, so it is copied before Collections.reverse
        // puts the newest windows first.
        List<Window> windows = new ArrayList<>(Window.getWindows());
        Collections.reverse(windows);
        // Windows that are hidden or have no scene are skipped; the lookup runs again on the match
        // to return the node.
        for (Window w : windows)
            if (w.isShowing() && w.getScene() != null && w.getScene().lookup("#" + id) != null)
                return (T) w.getScene().lookup("#" + id);
        throw new AssertionError("no node " + id);
    }

    /**
     * Takes the first node with the button style class whose text equals the caption, casting each
     * one to Button; orElseThrow fails the job when no button has that caption.
     */
    private static Button button(Parent root, String text) {
        return (Button) root.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().orElseThrow();
    }

    /**
     * Read through fx() so the label is accessed on the FX thread.
     */
    private static String text(String id) throws Exception {
        return fx(() -> ((Label) node(id)).getText());
    }


    /** Runs the command and returns what the fiscal printer stand-in received. */
    private static String fiscal(FxRun command) throws Exception {
        // Length before the command marks where the new output starts.
        long before = JOURNAL.length();
        fxRun(command);
        // Polls every 100 ms, at most 100 times (about 10 seconds), until the journal grows; the
        // extra 300 ms lets the rest of a multi-line command finish writing.
        for (int i = 0; i < 100 && JOURNAL.length() == before; i++) Thread.sleep(100);
        Thread.sleep(300);
        byte[] all = Files.readAllBytes(JOURNAL.toPath());
        // Decodes only the appended bytes as UTF-8, so Cyrillic article names compare as text.
        String added = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
        // Drops everything up to the first newline of the new output; if there is none, indexOf
        // gives -1 and the whole text is kept.
        return added.substring(added.indexOf('\n') + 1).trim();
    }

    private static void enter(String id, String value) {
        // Fires a key press of Enter after setting the text, so a handler that waits for Enter
        // runs as if the value had been typed.
        TextField f = node(id);
        f.setText(value);
        f.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    private static LocalDate today() {
        // Splits the yyyymmdd integer: year = day / 10000, month = day / 100 % 100, day of month =
        // day % 100.
        return LocalDate.of(day / 10000, day / 100 % 100, day % 100);
    }

    /** The sales report opened from the menu for the first of the month to today. */
    private static void openReport() throws Exception {
        // Opens the report and sets both date pickers inside one FX call, so the report is
        // filtered to the month so far before any assertion reads it.
        fxRun(() -> {
            Main.controllerRetail.clickIzvestaj();
            ((DatePicker) node("fromDate")).setValue(today().withDayOfMonth(1));
            ((DatePicker) node("toDate")).setValue(today());
        });
    }

    // ---------------------------------------------------------------- jobs

    @Test
    @Order(1)
    void salesReportSumsSplitsTaxFiltersAndPrints() throws Exception {
        openReport();
        // Кафе 120 (18%), Сендвич 120.50 rounded up to 121 (5%), Сок 240 + 160 (10%).
        assertEquals("641 MKD", text("totalTxt"));
        // The fiscal total is the same 641 but formatted with one decimal place.
        assertEquals("641.0 MKD", text("fiscalTxt"));
        assertEquals("18 MKD", text("ddvTxt18"));   // 120 - 120/1.18 = 18.31
        assertEquals("6 MKD", text("ddvTxt5"));     // 121 - 121/1.05 = 5.76
        assertEquals("36 MKD", text("ddvTxt10"));   // 400 - 400/1.10 = 36.36
        assertEquals("60 MKD", text("ddvTxtTotal"));
        assertEquals("581 MKD", text("profitTxt")); // 641 - 60.43
        // Read through fx() because visibility must be checked on the FX thread.
        assertTrue(fx(() -> node("selectionBox").isVisible()));

        // Filtering by article code 101 leaves only the two Кафе sold on bill 1, 2 x 60 = 120.
        fxRun(() -> ((TextField) node("searchSifra")).setText("101"));
        assertEquals("120 MKD", text("totalTxt"));
        // Cleared before the next filter so the client search starts from all rows.
        fxRun(() -> ((TextField) node("searchSifra")).setText(""));

        // Only the invoice row carries this komitent, so the table is reduced to that one 160
        // line.
        fxRun(() -> ((TextField) node("searchKomitent")).setText(CLIENT));
        assertEquals(List.of("103 160.0"), fx(() -> ((TableView<Kartica>) node("table")).getItems().stream().map(k -> k.getSifraArt() + " " + k.getTotal()).toList()));
        assertEquals("160 MKD", text("totalTxt"));
        fxRun(() -> ((TextField) node("searchKomitent")).setText(""));

        fxRun(() -> ((CheckBox) node("fakturiBox")).setSelected(false)); // fiscal bills only
        assertEquals("641 MKD", text("totalTxt"));
        assertEquals(4, (int) fx(() -> ((TableView<?>) node("table")).getItems().size()));
        fxRun(() -> ((CheckBox) node("fakturiBox")).setSelected(true));

        // Counted before firing so printed() can tell that a new PDF appeared.
        int before = pdfCount();
        fxRun(() -> ((Button) node("btnPrint")).fire());
        printed(before);
    }

    @Test
    @Order(2)
    void chartKdfiBookAndEtFormAreShownAndPrinted() throws Exception {
        openReport();
        fxRun(() -> ((Button) node("btnGraph")).fire());
        // The chart window fills its total label after it opens, so the job waits for the text
        // instead of reading it at once.
        waitFor(() -> !((Label) node("lblTotal")).getText().isEmpty());
        // Shows the rounded 641 with two decimals, unlike the KDFI book below, which keeps 640.50.
        assertEquals("641.00 ден", text("lblTotal"));
        fxRun(() -> ((Label) node("lblTotal")).getScene().getWindow().hide());

        // node("table") resolves to the report window, whose root holds the КДФИ button.
        fxRun(() -> button(node("table").getScene().getRoot(), "КДФИ").fire());
        // KDFI sums the unrounded amounts per tax rate, so Сендвич stays 120.50 and Сок 240 + 160
        // = 400.
        assertEquals("120.00", text("tax18Lbl"));
        assertEquals("120.50", text("tax5Lbl"));
        assertEquals("400.00", text("tax10Lbl"));
        assertEquals("640.50", text("totalLbl"));
        int before = pdfCount();
        fxRun(() -> button(node("kdfiTable").getScene().getRoot(), "Печати").fire());
        printed(before);
        fxRun(() -> node("kdfiTable").getScene().getWindow().hide());

        fxRun(() -> button(node("table").getScene().getRoot(), "ЕТ образец").fire());
        // The ЕТ form adds its pages to the container after opening, so the job waits until it has
        // children before reading the page counter.
        waitFor(() -> !((javafx.scene.layout.VBox) node("container")).getChildren().isEmpty());
        assertEquals("1/1", text("pageNumerator"));
        before = pdfCount();
        fxRun(() -> button(node("container").getScene().getRoot(), "Печати").fire());
        printed(before);
        // Closes the report itself, so the next job opens a fresh one.
        fxRun(() -> node("table").getScene().getWindow().hide());
    }

    @Test
    @Order(3)
    void periodIsExportedToDbfFiles() throws Exception {
        // clickExportDBF asks for the folder with a native chooser; these are the calls it then makes.
        File dir = Files.createTempDirectory("dbf").toFile();
        // day / 100 * 100 + 1 keeps year and month and sets the day to 01, giving the first of the
        // month; to is the working day itself.
        String from = String.valueOf(day / 100 * 100 + 1), to = String.valueOf(day);
        fxRun(() -> {
            ConversionToDBFAdapter.convertArtikli(Main.con.getHuroartForDBF(), dir.getPath());
            // substring(2, 8) drops the century, turning yyyymmdd into yymmdd.
            ConversionToDBFAdapter.convertDatum(from.substring(2, 8), to.substring(2, 8), dir.getPath());
            ConversionToDBFAdapter.convertClients(Main.con.getClients(), dir.getPath());
            ConversionToDBFAdapter.convertNormativi(Main.con.getAllNormativi(), dir.getPath());
            // The analytic rows are fetched for the whole month so far, using the same bounds as
            // integers.
            ConversionToDBFAdapter.convertAnalitika(Main.con.getDBFAnalitika(Integer.parseInt(from), Integer.parseInt(to)), dir.getPath());
            ConversionToDBFAdapter.convertTarifi(dir.getPath());
        });
        // One article row for each code inserted by art(): 101, 102 and 103.
        assertEquals(3, records(new File(dir, "SQLART.DBF")).size());
        // Field 2 of the single date record holds the working day as yymmdd.
        assertEquals(List.of(to.substring(2)), records(new File(dir, "SQLDATUM.DBF")).stream().map(r -> r[2].toString()).toList());
        // Every sale line is an outgoing line of the day: Кафе, Сендвич and the two Сок bills.
        List<String> lines = records(new File(dir, "SQLAN.DBF")).stream().map(r -> r[7] + " " + r[9] + " " + r[3]).sorted().toList();
        // Quantities are negative as outgoing stock, and the invoice's 2 x Сок appears beside bill
        // 2's 3 x Сок.
        assertEquals(List.of("101 -2.0000 KASA", "102 -1.0000 KASA", "103 -2.0000 KASA", "103 -3.0000 KASA"), lines);
    }

    private static List<Object[]> records(File f) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        // try-with-resources closes the reader and its stream; rows are read until nextRecord()
        // returns null.
        try (DBFReader r = new DBFReader(Files.newInputStream(f.toPath()))) {
            for (Object[] row = r.nextRecord(); row != null; row = r.nextRecord()) rows.add(row);
        }
        return rows;
    }

    @Test
    @Order(4)
    void periodicFiscalReportShortAndDetailed() throws Exception {
        fxRun(() -> {
            Main.controllerRetail.clickPeriodicen();
            // Each value is sent with Enter, two digits each for day, month and year, first for
            // the start and then for the end of the period.
            enter("odDenTxt", "01"); enter("odMesecTxt", "12"); enter("odGodinaTxt", "26");
            enter("doDenTxt", "18"); enter("doMesecTxt", "12"); enter("doGodinaTxt", "26");
        });
        // The command buttons are enabled only once all six fields hold valid values.
        assertFalse(fx(() -> node("buttonBox").isDisable()));
        Parent root = fx(() -> node("buttonBox").getScene().getRoot());
        // The first character may be either $ or #, followed by the command letter and the start
        // and end as ddmmyy separated by a comma.
        assertTrue(fiscal(() -> button(root, "Скратен извештај").fire()).matches("[$#]O011226,181226"));
        // The detailed report differs only in its command letter, escaped here because ^ is
        // special in a regex.
        assertTrue(fiscal(() -> button(root, "Детален извештај").fire()).matches("[$#]\\^011226,181226"));
        fxRun(() -> root.getScene().getWindow().hide());
    }

    @Test
    @Order(5)
    void dailyReportFullAndShortArePrinted() throws Exception {
        // The full and the short daily report go through the same dialogs and the same PDF check.
        for (FxRun print : List.<FxRun>of(() -> Main.controllerRetail.clickPrintIzvestaj(), () -> Main.controllerRetail.clickPrintIzvestajSkraten())) {
            // The dialogs are answered ahead of the command: a YES, then a pane whose date picker
            // is set to the working day before OK.
            answer(press(ButtonType.YES), pane -> {
                ((DatePicker) pane.lookup(".date-picker")).setValue(today());
                press(ButtonType.OK).accept(pane);
            });
            int before = pdfCount();
            fxRun(print);
            printed(before);
        }
        // the per-worker line of the daily report keeps the cents of the worker's turnover
        assertEquals(640.5, Main.con.sumByUser(Main.den.date).get(0).getTotal());
    }

    @Test
    @Order(6)
    void turnoverPerWaiterAndWorkerLog() throws Exception {
        fxRun(() -> {
            Main.controllerRetail.clickKelneri();
            ((DatePicker) node("kelneriDate")).setValue(today());
        });
        Kelner k = fx(() -> ((TableView<Kelner>) node("kelneriTable")).getItems().get(0));
        assertEquals("Test User", k.getName());
        // Both totals are 640.50, the unrounded sum 240.50 + 240 + 160 of all three documents.
        assertEquals(640.5, k.getTotal());
        assertEquals(640.5, k.getTotalFiscal());
        fxRun(() -> stage("Промет по работник").hide());

        fxRun(() -> {
            Main.controllerRetail.clickLog();
            ((DatePicker) node("datePicker")).setValue(today());
            ComboBox<Kelner> box = node("workerBox");
            // Choosing the first worker in the box triggers the listing of that worker's sales.
            box.setValue(box.getItems().get(0));
        });
        // Lines are grouped by article, so Сок shows 3 from bill 2 plus 2 from the invoice = 5.
        assertEquals(List.of("103 5.0", "101 2.0", "102 1.0"), fx(() -> ((TableView<Kartica>) node("salesTable")).getItems().stream().map(r -> r.getSifraArt() + " " + r.getKolicinaProd()).toList()));
        fxRun(() -> stage("Дневник на Вработени").hide());
    }

    @Test
    @Order(7)
    void billListCancelsAndReprintsClosedBills() throws Exception {
        fxRun(() -> Main.controllerRetail.clickSmetkaList());
        TableView<Kartica> closed = fx(() -> node("closedTable"));
        assertEquals("401.0 MKD", text("regularTotalTxt")); // cash fiscal: 240.50 and the invoice's 160, rounded up
        assertEquals("240.0 MKD", text("paycardTotalTxt"));
        assertEquals("641.0 MKD", text("totalTxt"));

        fxRun(() -> Main.con.setFiscal("4")); // this printer's program keeps a copy of each bill sent, by its number
        // Reprints bills 1 and 2 with the other printer type and checks that a file named after
        // each bill number is kept under a folder named after the day.
        for (int br : new int[]{1, 2}) {
            answer(press(ButtonType.YES), press(ButtonType.NO));
            fiscal(() -> {
                closed.getSelectionModel().clearSelection();
                // Selects every row of bill br, since a bill with several articles has one row per
                // article.
                for (int i = 0; i < closed.getItems().size(); i++) if (closed.getItems().get(i).getSmetkaBr() == br) closed.getSelectionModel().select(i);
                ((Button) node("btnRePrintFiscal")).fire();
            });
            // With br = 1 the expected file is 001.in inside the folder named after the working
            // day.
            assertTrue(new File(day + "/00" + br + ".in").exists(), "bill " + br + " kept");
        }
        // Switched back before the storno jobs, whose output is read from the journal.
        fxRun(() -> Main.con.setFiscal("2"));

        String storno = fiscal(() -> {
            for (int i = 0; i < closed.getItems().size(); i++) if (closed.getItems().get(i).getSmetkaBr() == 2) closed.getSelectionModel().select(i);
            ((Button) node("btnStorniraj")).fire();
        });
        assertEquals("U1,0000,1", storno.lines().findFirst().orElseThrow()); // " U1,0000,1", trimmed
        assertTrue(storno.contains("1Сок\tВ80.0*3.0") && storno.endsWith("%V"), storno);
        // The storno table fills after the cancel is sent, so the job waits for it.
        waitFor(() -> !((TableView<?>) node("stornoTable")).getItems().isEmpty());
        assertTrue(fx(() -> closed.getItems().stream().noneMatch(r -> r.getSmetkaBr() == 2)));
        assertEquals("Test User", fx(() -> ((TableView<Kartica>) node("stornoTable")).getItems().get(0).getRabotnik()));

        int before = pdfCount();
        // The plain reprint writes a PDF rather than sending to the fiscal printer.
        fxRun(() -> { closed.getSelectionModel().clearAndSelect(0); ((Button) node("btnRePrint")).fire(); });
        printed(before);
        answer(press(ButtonType.YES), press(ButtonType.NO)); // reprint a fiscal bill; not by card
        String receipt = fiscal(() -> { closed.getSelectionModel().clearAndSelect(0); ((Button) node("btnRePrintFiscal")).fire(); });
        // The fiscal reprint formats quantities with three decimals, unlike the storno's one
        // decimal checked below.
        assertTrue(receipt.contains("1Кафе\tА60.0*2.000") && receipt.contains("&5\tP"), receipt);

        fxRun(() -> { // the worker's bills, then bill 1 of them
            ComboBox<Kelner> worker = node("rabotnikBox");
            worker.setValue(worker.getItems().get(0));
            closed.getSelectionModel().clearSelection();
            for (int i = 0; i < closed.getItems().size(); i++) if (closed.getItems().get(i).getSmetkaBr() == 1) closed.getSelectionModel().select(i);
        });
        // Bill 1 is cancelled after the worker filter is set, so the selection comes from that
        // worker's bills only.
        storno = fiscal(() -> ((Button) node("btnStorniraj")).fire());
        // Both articles of bill 1 are sent, each marked with its own tax letter.
        assertTrue(storno.contains("1Кафе\tА60.0*2.0") && storno.contains("1Сендвич\tБ"), storno);
        waitFor(() -> ((TableView<Kartica>) node("stornoTable")).getItems().stream().anyMatch(r -> r.getSmetkaBr() == 1));
        assertTrue(fx(() -> closed.getItems().stream().noneMatch(r -> r.getSmetkaBr() == 1)));
        fxRun(() -> closed.getScene().getWindow().hide());

        // a user of priority 5 sees the bills that are not fiscal too, also on another date
        fxRun(() -> {
            // A one-line bill of 1 x Кафе at 60 that is not fiscal, stored on the working day.
            Kartica bill = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
            bill.setSifraArt("101"); bill.setName("Кафе"); bill.setKolicinaProd(1); bill.setDateProd(day); bill.setTotal(60);
            bill.setSmetkaBr(Main.con.checkMaxBr(day)); bill.setTipDokument("23"); // a bill kept off the fiscal printer
            Main.con.insertKartica(bill, "");
            // The new user is created while the first user is still logged in, then the session
            // switches to it.
            Main.con.createUser(SettingsTest.user("Cashier Five", "555555", 5));
            Main.controllerRetail.logOut();
            Main.controllerRetail.edtPass.setText("555555");
            Main.controllerRetail.logIn();
            Main.controllerRetail.clickSmetkaList();
        });
        TableView<Kartica> all = fx(() -> node("closedTable"));
        assertTrue(fx(() -> all.getItems().stream().anyMatch(r -> !r.isFiscal())));
        fxRun(() -> {
            DatePicker picker = node("smetkiListDatePicker");
            // Moving the date away and back makes the list load the working day again through the
            // date picker.
            picker.setValue(today().minusDays(1));
            picker.setValue(today());
        });
        assertTrue(fx(() -> all.getItems().stream().anyMatch(r -> !r.isFiscal())));
        fxRun(() -> {
            // Logs back in with the first user so later jobs run with the same user as before.
            all.getScene().getWindow().hide();
            Main.controllerRetail.logOut();
            Main.controllerRetail.edtPass.setText("000000");
            Main.controllerRetail.logIn();
        });
    }

    // ---------------------------------------------------------------- rules

    @Test
    void taxIsTakenOutOfTheGrossTotalAtTheArticlesRate() {
        // 118 gross at 18% holds 118 - 118 / 1.18 = 18 tax, leaving 100 net.
        assertEquals(18.0, gross(118, "0801").getDDVPaid());
        assertEquals(100.0, gross(118, "0801").getTotalBezDDV());
        assertEquals(5.0, gross(105, "0701").getDDVPaid());
        assertEquals(10.0, gross(110, "0601").getDDVPaid());
        // Tariff 0501 and a null tariff both yield no tax.
        assertEquals(0.0, gross(100, "0501").getDDVPaid());
        assertEquals(0.0, gross(100, null).getDDVPaid());
    }

    private static Kartica gross(double total, String tarifa) {
        // Only tariff and total are set; every other field keeps the zero or empty value passed to
        // the constructor.
        Kartica k = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
        k.setTarifa(tarifa);
        k.setTotal(total);
        return k;
    }

    @Test
    void amountsSentToTheFiscalPrinterRoundHalfUp() {
        // 12.49 stays 12 while 12.5 rounds up to 13.
        assertEquals(12, SmetkiListControl.roundUp(12.49));
        assertEquals(13, SmetkiListControl.roundUp(12.5));
        assertEquals(3, SmetkiListControl.roundUp(2.999)); // .995 and up formats as .00 and still carries
    }

    @Test
    void kdfiBookSkipsDaysWithoutTurnover() throws Exception {
        // A day with no sales comes back with this text instead of a numeric total.
        KDFI empty = Main.con.getKDFI(LocalDate.of(2001, 1, 1));
        assertEquals("НЕМА ПРОМЕТ", empty.getTotal());
        KDFI sold = new KDFI();
        // 118.004 should display as 118.00, checking that the label rounds to two decimals.
        sold.setTax18(118.004);
        sold.setTotal("118.004");
        javafx.fxml.FXMLLoader loader = new javafx.fxml.FXMLLoader(Main.class.getResource("Res/kdfi.fxml"));
        fxRun(() -> {
            // The FXML is loaded on the FX thread; the controller is then given one day without
            // sales and one with.
            loader.load();
            ((KDFIController) loader.getController()).setKDFIList(javafx.collections.FXCollections.observableArrayList(empty, sold));
        });
        KDFIController c = loader.getController();
        // The day without sales adds nothing, so the total equals the one day with turnover.
        assertEquals("118.00", fx(() -> c.totalLbl.getText()));
        assertEquals("118.00", fx(() -> c.tax18Lbl.getText()));
    }
}
