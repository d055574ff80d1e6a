/*
 * Drives the module-6 touch screen through ControllerTouchScreen on the FX thread. It seeds
 * articles, categories and norms once, restarts and logs in, and then the tests run in @Order
 * sequence, sharing the program, its database and its bills. Helpers click tiles with synthetic
 * mouse events and read SMETKA and KARTICA through a separate Derby connection. They also measure
 * what a printing action appended to the fiscal journal or wrote as a PDF. Dialogs are answered
 * through FxTest's queue, so each answer(...) has to be queued before the call that opens its
 * dialog.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sample.CustomElements.CustomButton;
import sample.Objects.Artikli;

/**
 * The fast-food screen (module 6) as the program opens it: five bills, category tiles, add-ons,
 * receipt, invoice and the end of the day. Articles, categories and a norm are put in with
 * DBConnect (the articles screen is another area), then the program is started again so that the
 * screen builds its tiles from them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FastFoodTest extends FxTest {
    /**
     * The file is read relative to the working directory, and fiscal() returns only the bytes
     * appended past the length it recorded before the job.
     */
    private static final File JOURNAL = new File("fiscal-journal.txt");

    @BeforeAll
    static void start() throws Exception {
        // Stores module 6 and restarts the program into it.
        startProgram(6);
        // The inserts run on the FX thread, where the program itself uses Main.con.
        fxRun(() -> {
            Main.con.insertArtikl(art("101", "Хамбургер", 150, "Бургери", false));
            Main.con.insertArtikl(art("102", "Чизбургер", 180, "Бургери", false));
            Main.con.insertArtikl(art("301", "Кока Кола", 70, "Пијалаци", false));
            Main.con.insertArtikl(art("901", "Кечап", 0, "", true));
            Main.con.insertArtikl(art("903", "Кромид", 0, "", true));
            Main.con.insertKategorija("Бургери");
            Main.con.insertKategorija("Пијалаци");
            // These norms tie add-ons 901 and 903 to article 101, which is why test 4 finds
            // exactly two check boxes for Хамбургер.
            Main.con.insertNorm("101", "901", 0.02);
            Main.con.insertNorm("101", "903", 0.03);
            // The punkt setting "PDF" matches the ~/PDF folder that slip() and printed() watch for
            // order slips.
            Main.con.updatePunkt(0, "PDF");
            // The receipt tests expect fiscal type "2"; test 12 switches to "6" only briefly and
            // restores it.
            Main.con.setFiscal("2");
        });
        // Restarted only after the inserts, because the screen builds its tabs and tiles while
        // starting.
        restart();
        logIn("000000");
    }

    /**
     * Add-ons are marked surovina, with price 0 and no category, so they show up only as check
     * boxes and never as tiles (test 2 lists just the two burgers on the first tab).
     */
    static Artikli art(String code, String name, double cena, String kategorija, boolean surovina) {
        Artikli a = new Artikli(0, "", 0, code, 0, name, cena, "", "", 0.0, 0.0, "", "0", "ком", true,
                kategorija, "", "0501", 0, "0501", "");
        a.setSurovina(surovina);
        return a;
    }

    static ControllerTouchScreen cts() {
        return Main.controllerTouchScreen;
    }

    /**
     * A wrong PIN raises a dialog that FxTest's answerer logs in dialogLog and closes.
     */
    static void logIn(String pin) throws Exception {
        fxRun(() -> {
            cts().edtPass.setText(pin);
            cts().logIn();
        });
    }

    /** Taps the article's tile on its category tab. */
    static void tap(String name) throws Exception {
        // Tile text is the name, a line break, then the price (as in "Хамбургер\n150.0"), so a
        // prefix match on the name finds the tile.
        fxRun(() -> {
            for (Tab tab : cts().tabPane.getTabs()) {
                for (Node n : ((Pane) ((ScrollPane) tab.getContent()).getContent()).getChildren()) {
                    // Only the first matching tile on any tab is clicked; a name found on no tab
                    // throws, and fx() passes that error on to the test.
                    if (n instanceof CustomButton b && b.getText().startsWith(name)) {
                        b.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                                false, false, false, false, true, false, false, false, false, false, null));
                        return;
                    }
                }
            }
            throw new AssertionError("no tile " + name);
        });
    }

    /** Empties all five bills and shows bill 1 again. */
    static void fresh() throws Exception {
        fxRun(() -> {
            // Bills are keyed "0" plus a number from 1 to 5.
            for (int i = 1; i <= 5; i++) Main.con.clearSmetka("0", i);
            // Tab 1 is selected first so that choosing tab 0 counts as a change even when it is
            // already shown; that change reloads bill 1 from the database.
            cts().smetkaPane.getSelectionModel().select(1);
            cts().smetkaPane.getSelectionModel().select(0);
        });
    }

    static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        // Opens a separate connection to the "trigger" database, so the check reads what the
        // program has committed rather than what its screen shows.
        try (Connection c = DriverManager.getConnection("jdbc:derby:trigger");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Columns are trimmed and joined by "|", and a null shows as "null"; for
                    // example masaId 1, Хамбургер and 1 become "1|Хамбургер|1.0".
                    b.append(i > 1 ? "|" : "").append(String.valueOf(rs.getString(i)).trim());
                }
                out.add(b.toString());
            }
        }
        return out;
    }

    /** Runs the job and returns what the fiscal printer stand-in appended to its journal. */
    static String fiscal(FxRun job) throws Exception {
        // The length is taken before the job runs, so only this job's output is returned.
        long before = JOURNAL.length();
        fxRun(job);
        // Polls for up to 100 × 100 ms, about 10 s, for the journal to grow.
        for (int i = 0; i < 100 && JOURNAL.length() == before; i++) Thread.sleep(100); // no FX call: closing the day ends FX
        // Gives the writer time to finish the rest of its output after the first bytes appear.
        Thread.sleep(300);
        byte[] all = Files.readAllBytes(JOURNAL.toPath());
        return new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
    }

    /**
     * Returns the first showing Stage whose title matches exactly, or null.
     */
    static Stage showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage s && s.isShowing() && title.equals(s.getTitle())) return s;
        }
        return null;
    }

    @Test
    @Order(1)
    void logInAndOutLocksTheScreenAndAWrongPinIsRefused() throws Exception {
        fxRun(() -> {
            assertEquals("Test User", cts().usernameTxt.getText());
            assertFalse(cts().tabPane.isDisable());
            assertFalse(cts().menuitemArtikli.isDisable());
        });
        // The YES is queued before the log-out because it answers the confirmation dialog that
        // log-out opens.
        answer(press(ButtonType.YES));
        fxRun(() -> cts().clickLogOut());
        fxRun(() -> {
            assertEquals("...", cts().usernameTxt.getText());
            assertTrue(cts().tabPane.isDisable());
            // A logged-out screen shows "..." as the user name and disables both the tiles and the
            // discount field.
            assertTrue(cts().popust1.isDisable());
        });
        logIn("999");
        assertTrue(dialogLog.toString().contains(Main.resources.getString("login.error.content")));
        logIn("000000");
        fxRun(() -> {
            // the discount field and the order and invoice buttons come back after a log-out
            assertFalse(cts().popust1.isDisable());
            assertFalse(cts().btnFaktura.isDisable());
            assertFalse(cts().btnMarker.isDisable());
        });
    }

    @Test
    @Order(2)
    void tilesAddOneOfTheArticleToTheShownBillAndTheBillsStayApart() throws Exception {
        fresh();
        // The tabs must be exactly the two categories, in this order; the add-ons have no category
        // and so no tab.
        fxRun(() -> assertEquals(List.of("Бургери", "Пијалаци"), cts().tabPane.getTabs().stream().map(Tab::getText).toList()));
        fxRun(() -> assertEquals(List.of("Хамбургер\n150.0", "Чизбургер\n180.0"), // the trimmed name, the price under it
                ((Pane) ((ScrollPane) cts().tabPane.getTabs().get(0).getContent()).getContent()).getChildren().stream()
                        .map(n -> ((Button) n).getText()).toList()));
        tap("Хамбургер");
        tap("Кока Кола");
        // Tab 1 of smetkaPane is bill 2, which smetkaTable2 lists, so Чизбургер lands there apart
        // from bill 1.
        fxRun(() -> cts().smetkaPane.getSelectionModel().select(1));
        tap("Чизбургер");
        assertEquals(List.of("1|Хамбургер|1.0", "1|Кока Кола|1.0", "2|Чизбургер|1.0"),
                rows("select masaId, name, kolicina from SMETKA where storno = false order by masaId, redenBr"));
        fxRun(() -> {
            assertEquals(1, cts().smetkaTable2.getItems().size());
            cts().smetkaPane.getSelectionModel().select(0);
            assertEquals(2, cts().smetkaTable.getItems().size());
            // The total of bill 1 is 150 + 70 = 220.
            assertEquals("220 " + Main.currency, cts().totalTxt.getText());
        });
    }

    @Test
    @Order(3)
    void aQuantityEditChangesOnlyThatLineOfThatBill() throws Exception {
        // bill 1: Хамбургер (line 1), Кока Кола; bill 2: Чизбургер (line 1), from the test before
        fxRun(() -> {
            cts().smetkaPane.getSelectionModel().select(1);
            TableView<Artikli> t = cts().smetkaTable2;
            // Row 0 of smetkaTable2 in column kolicinaSCol1 is the Чизбургер line on bill 2.
            TablePosition<Artikli, Double> pos = new TablePosition<>(t, 0, cts().kolicinaSCol1);
            // The cell-commit event is built by hand and passed straight to onEditChanged, just as
            // a finished cell edit would be.
            cts().onEditChanged(new TableColumn.CellEditEvent<>(t, pos, TableColumn.editCommitEvent(), 3.0));
            // Here the total is 3 × 180 = 540, and in this path it carries no currency suffix.
            assertEquals("540", cts().totalTxt.getText());
        });
        assertEquals(List.of("1|Хамбургер|1.0", "1|Кока Кола|1.0", "2|Чизбургер|3.0"),
                rows("select masaId, name, kolicina from SMETKA where storno = false order by masaId, redenBr"));
    }

    @Test
    @Order(4)
    void addOnsLeftUncheckedAreNotedOnTheLine() throws Exception {
        fresh();
        tap("Хамбургер");
        // The "+-" button exists only after the table has built its first row, so its appearance
        // is polled.
        waitFor(() -> plusMinus(cts().smetkaTable) != null);
        fxRun(() -> plusMinus(cts().smetkaTable).fire());
        Stage addOns = showing("Листа на додатоци");
        fxRun(() -> {
            List<Node> all = new ArrayList<>(addOns.getScene().getRoot().lookupAll(".check-box"));
            assertEquals(2, all.size());
            // Only Кромид is unchecked; Кечап stays chosen, so just Кромид is written to the line.
            for (Node n : all) if (((CheckBox) n).getText().startsWith("Кромид")) ((CheckBox) n).setSelected(false);
            for (Node n : addOns.getScene().getRoot().lookupAll(".button")) {
                if ("Заврши".equals(((Button) n).getText())) ((Button) n).fire();
            }
        });
        assertFalse(addOns.isShowing());
        // The komentar records only the unchecked add-on, with a leading "- " and a trailing ";".
        assertEquals(List.of("Хамбургер|- Кромид;"), rows("select name, komentar from SMETKA where storno = false")); // values trimmed
    }

    @Test
    @Order(5)
    void theOrderSlipPrintsTheAddOnChoiceUnderItsLine() throws Exception {
        // No fresh() runs before this slip, so bill 1 still holds test 4's line with its add-on
        // note.
        long withChoice = slip(); // the line of the test before, with "- Кромид;"
        fresh();
        tap("Хамбургер");
        long without = slip();
        // The note printed under the line must add more than 100 bytes to the PDF.
        assertTrue(withChoice > without + 100, withChoice + " bytes against " + without);
    }

    /** Prints the order slip of the shown bill and returns the size of its PDF once written. */
    static long slip() throws Exception {
        // The count is taken before printing, so printed() waits for a file that did not exist
        // yet.
        int before = pdfCount();
        answer(press(ButtonType.YES));
        fxRun(() -> cts().clickMarker());
        printed(before);
        File[] pdfs = new File(System.getProperty("user.home"), "PDF").listFiles();
        // The newest file by modification time is taken to be this slip.
        File newest = java.util.Arrays.stream(pdfs).max(java.util.Comparator.comparingLong(File::lastModified)).orElseThrow();
        long size;
        // The PDF can still be growing when it appears, so its size is read every 500 ms until it
        // is nonzero and the same on two reads in a row.
        do {
            size = newest.length();
            Thread.sleep(500);
        } while (size == 0 || size != newest.length());
        return size;
    }

    static Button plusMinus(TableView<Artikli> table) {
        for (Node n : table.lookupAll(".button")) {
            // Only the "+-" button whose cell is at index 0 qualifies, that is, the one on the
            // first row.
            if (n instanceof Button b && "+-".equals(b.getText()) && b.getParent() instanceof TableCell<?, ?> c
                    && c.getIndex() == 0) return b;
        }
        return null;
    }

    @Test
    @Order(6)
    void cancelUndoAndADiscountTakenOnce() throws Exception {
        fresh();
        tap("Хамбургер");
        tap("Чизбургер");
        tap("Кока Кола");
        fxRun(() -> {
            // Index 1 is Чизбургер; clickMinus cancels it, and clickUndo then leaves only
            // Хамбургер on screen.
            cts().smetkaTable.getSelectionModel().select(1);
            cts().clickMinus();
            cts().clickUndo();
            assertEquals(List.of("Хамбургер"), cts().smetkaTable.getItems().stream().map(Artikli::getName).map(String::trim).toList());
        });
        // This query has no storno filter: Чизбургер stays as a cancelled row, and Кока Кола has
        // no row left at all.
        assertEquals(List.of("Хамбургер|false", "Чизбургер|true"), rows("select name, storno from SMETKA order by redenBr"));
        tap("Кока Кола");
        fxRun(() -> {
            cts().popust1.setText("10");
            cts().enter1(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            // Switching to bill 2 and back reloads bill 1, which shows that the 198 was stored and
            // not only displayed.
            assertEquals("198 " + Main.currency, cts().totalTxt.getText()); // 220 less 10 %
            cts().smetkaPane.getSelectionModel().select(1);
            cts().smetkaPane.getSelectionModel().select(0);
            assertEquals("198 " + Main.currency, cts().totalTxt.getText());
            cts().popust1.setText("-10");
            cts().enter1(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        // After the "-10" entry the stored discount is still the earlier 10.
        assertEquals(10, Main.con.getPopust("0", 1)); // a negative discount is refused, not stored
    }

    @Test
    @Order(7)
    void fiscalReceiptWithOrderAndDeliverySlipsThenAutoLogout() throws Exception {
        fresh();
        tap("Хамбургер");
        tap("Кока Кола");
        fxRun(() -> {
            // The delivery box makes the print ask for an address, so the three queued answers are
            // two YES presses and then the typed address.
            cts().mItemCheck.setSelected(true);
            cts().dostavaBox.setSelected(true);
        });
        answer(press(ButtonType.YES), press(ButtonType.YES), type("Партизанска 12"));
        String journal = fiscal(() -> cts().clickPrint());
        assertTrue(journal.contains("1Хамбургер\t@Г150.0*1.000"), journal);
        assertTrue(journal.contains("1Кока Кола\t@Г70.0*1.000"), journal);
        assertTrue(journal.contains("&5\tP221.0"), journal);
        assertTrue(dialogLog.toString().contains("Адреса на достава"));
        // Printing empties the bill and moves its lines to KARTICA, marked isFiscal true.
        assertEquals(List.of(), rows("select name from SMETKA where storno = false"));
        assertEquals(List.of("Кока Кола|true|1.0", "Хамбургер|true|1.0"),
                rows("select name, isFiscal, kolicinaProd from KARTICA where kolicinaProd >= 1 order by name"));
        fxRun(() -> {
            assertEquals("...", cts().usernameTxt.getText());
            assertFalse(cts().dostavaBox.isSelected());
            // mItemCheck is cleared here so that the later tests' receipts leave the user logged
            // in.
            cts().mItemCheck.setSelected(false);
        });
        assertFalse(Main.con.getAutoLogout());
        // Logs back in, since the next tests need an unlocked screen.
        logIn("000000");
    }

    @Test
    @Order(8)
    void theOrderSlipTakesEachLineOnce() throws Exception {
        fresh();
        tap("Хамбургер");
        answer(press(ButtonType.YES));
        fxRun(() -> cts().clickMarker());
        // The first slip marks the line "m".
        assertEquals(List.of("Хамбургер|m"), rows("select name, marker from SMETKA where storno = false"));
        tap("Чизбургер");
        answer(press(ButtonType.YES));
        fxRun(() -> cts().clickMarker());
        // The second slip marks only the new line, which gets markerBr 2, while Хамбургер keeps
        // markerBr 1.
        assertEquals(List.of("Хамбургер|m|1", "Чизбургер|m|2"),
                rows("select name, marker, markerBr from SMETKA where storno = false order by redenBr"));
    }

    @Test
    @Order(9)
    void invoiceForAClientIsPrintedAndWrittenToTheCard() throws Exception {
        fresh();
        tap("Чизбургер");
        // Answers the confirmation, then types the client name into the dialog that follows.
        answer(press(ButtonType.YES), type("Клиент ДООЕЛ"));
        fxRun(() -> cts().clickFaktura());
        // An invoice line is written to KARTICA with its komitent and isFiscal false, and the bill
        // is emptied.
        assertEquals(List.of("Чизбургер|Клиент ДООЕЛ|false"),
                rows("select name, komitent, isFiscal from KARTICA where komitent <> ''"));
        assertEquals(List.of(), rows("select name from SMETKA where storno = false"));
        fxRun(() -> assertEquals("00", cts().totalTxt.getText()));
    }

    @Test
    @Order(10)
    void theBillSumCarriesTheBillDiscountForTheSlips() throws Exception {
        fresh();
        tap("Хамбургер");
        fxRun(() -> Main.con.updatePopust(20, "0", 1));
        Artikli line = Main.con.getSmetkaArtSum("0", 1).get(0);
        assertEquals(20, line.getPopust());
        // Bill discount 20 on the 150 line gives 150 × 0.8 = 120.
        assertEquals(120.0, line.getTotal(), 0.001);
    }

    @Test
    @Order(11)
    void aTileAddsOneEvenWhenTheArticleCarriesItsStock() throws Exception {
        fresh();
        // Uses the program's own Artikli object for code 301, after setting its quantity to 7.
        Artikli withStock = Main.con.getHuroart().stream().filter(a -> a.getCode().equals("301")).findFirst().orElseThrow();
        withStock.setKolicina(7);
        // The handler is called directly with a null event; one tile press must still add exactly
        // 1.0, not the object's 7.
        fxRun(() -> new CustomFastFoodButtonHandler(withStock, new Label()).handle(null));
        assertEquals(List.of("Кока Кола|1.0"), rows("select name, kolicina from SMETKA where storno = false"));
    }

    @Test
    @Order(12)
    void aCardReceiptIsPaidByCardAndTypeSixGetsEveryLine() throws Exception {
        fresh();
        tap("Хамбургер");
        fxRun(() -> cts().cardBox.setSelected(true));
        // Two answers for the card receipt: YES to confirm, then NO to the next question.
        answer(press(ButtonType.YES), press(ButtonType.NO));
        String journal = fiscal(() -> cts().clickPrint());
        assertTrue(journal.contains("&5\tD151.0"), journal);
        fxRun(() -> {
            cts().cardBox.setSelected(false);
            Main.con.setFiscal("6");
        });
        tap("Кока Кола");
        answer(press(ButtonType.YES), press(ButtonType.NO));
        journal = fiscal(() -> cts().clickPrint());
        // Type "2" is restored before the assertion, so a failure cannot leave type "6" in place
        // for the later tests.
        fxRun(() -> Main.con.setFiscal("2"));
        assertTrue(journal.contains("1Кока Кола\t"), journal); // the line is on disk when DAVID32 reads it
    }

    @Test
    @Order(13)
    void everyMenuItemOfTheScreenHasItsHandler() throws Exception {
        fxRun(() -> {
            List<MenuItem> items = new ArrayList<>();
            // Gathers every menu and item of mBar, however deep.
            cts().mBar.getMenus().forEach(m -> collect(m, items));
            for (MenuItem i : items) {
                // Menus, check items and separators need no action handler, so they are skipped.
                if (!(i instanceof javafx.scene.control.Menu) && !(i instanceof javafx.scene.control.CheckMenuItem)
                        && !(i instanceof javafx.scene.control.SeparatorMenuItem)) {
                    assertTrue(i.getOnAction() != null, i.getText());
                }
            }
        });
    }

    /**
     * Adds the item, then walks a Menu's children depth-first; the menus themselves are in the
     * result too.
     */
    static void collect(MenuItem item, List<MenuItem> into) {
        into.add(item);
        if (item instanceof javafx.scene.control.Menu m) m.getItems().forEach(i -> collect(i, into));
    }

    @Test
    @Order(14)
    void closingTheDayMarksItClosedAndSendsTheZReport() throws Exception {
        fresh();
        // Closing the day opens two confirmations, both answered YES.
        answer(press(ButtonType.YES), press(ButtonType.YES));
        // This test is ordered last because clickEnd shuts JavaFX down, and no later test could
        // use the FX thread.
        String journal = fiscal(() -> cts().clickEnd()); // ends with Platform.exit: no FX call after it
        assertTrue(journal.contains("E1"), journal);
        // The single distinct value means every KARTICA row is now marked zatvoren.
        assertEquals(List.of("true"), rows("select distinct zatvoren from KARTICA"));
        assertFalse(Main.den.start);
    }
}
