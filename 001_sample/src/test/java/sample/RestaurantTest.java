package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.TilePane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sample.Objects.Artikli;
import sample.Objects.Den;
import sample.Services.TimeService;

/**
 * The restaurant module (1) from the program's start, logged in as Test User: tables opened by
 * button and by typed sector and number, the keyboard bill (articles, discount, label, change,
 * cancel, transfer, kitchen ticket, fiscal receipt, invoice, representation, split), the touch bill
 * with a loyalty card, sectors and delivery flags, and the close of the day. The articles, the punkt
 * "Кујна" with the PDF printer and fiscal printer type 2 are stored through DBConnect before the
 * program starts into module 1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestaurantTest extends FxTest {

    /**
     * The restaurant controller the tests act on; it is read again from Main.controller after
     * every restart.
     */
    static Controller c;

    @BeforeAll
    static void startRestaurantWithArticles() throws Exception {
        firstStart();
        // Module, fiscal type, punkt with its PDF printer, category and the three articles are
        // stored first, so the restart below starts the program into module 1 with them.
        fxRun(() -> {
            Main.con.updateModule(1);
            Main.con.setFiscal("2");
            Main.con.insertPunkt("Кујна");
            Main.con.updatePunkt(1, "PDF");
            Main.con.insertKategorija("Пијалоци");
            Main.con.insertArtikl(article("101", "Кафе", 60));
            Main.con.insertArtikl(article("102", "Сок", 90));
            Main.con.insertArtikl(article("103", "Пица", 350));
        });
        // The controller is taken only after the restart, so it belongs to the screen now showing.
        restart();
        c = Main.controller;
        // Logs in as Test User, as the user name shown in the first test confirms.
        logIn("000000");
    }

    @Test
    @Order(1)
    void aWrongPinIsRefusedAndTheUserLogsOutAndIn() throws Exception {
        // logOut here asks nothing; clickLogOut below asks for confirmation, which is why a YES
        // answer is set up before it.
        fxRun(() -> c.logOut());
        logIn("123456");
        // A wrong pin leaves the user name at "..." and the tables disabled until the right pin is
        // given.
        assertTrue(dialogLog.toString().contains(Main.resources.getString("login.error.content")));
        assertEquals("...", c.usernameTxt.getText());
        assertTrue(c.tablesGrid.isDisabled());
        logIn("000000");
        assertEquals("Test User [7]", c.usernameTxt.getText());
        answer(press(ButtonType.YES));
        fxRun(() -> c.clickLogOut());
        assertEquals("...", c.usernameTxt.getText());
        logIn("000000");
        assertFalse(c.tablesGrid.isDisabled());
    }

    @Test
    @Order(2)
    void aTableOpensFromItsButtonAndFromTheTypedSectorAndNumber() throws Exception {
        // A click on the first bar table opens bill 1 / 1.
        SmetkaControl bill = open(c.btnBar1);
        assertEquals("1 / 1", bill.numberId.getText());
        close(bill);
        // The sector is typed and confirmed with Enter before the table number, because enterMasa
        // opens the table in the sector entered before.
        fxRun(() -> {
            c.masaTxt.setText("2");
            c.enterSector(enter());
            c.masaTxtId.setText("3");
            c.enterMasa(enter());
        });
        // Waits for a bill other than the one just closed, so the earlier bill's controller is not
        // read by mistake.
        waitFor(() -> SmetkaButtonHandler.controller != bill && SmetkaButtonHandler.controller.table.getUserData() != null);
        assertEquals("2 / 3", SmetkaButtonHandler.controller.numberId.getText());
        close(SmetkaButtonHandler.controller);
    }

    @Test
    @Order(3)
    void theBillTakesArticlesADiscountALabelGivesChangeCancelsAndTransfersLines() throws Exception {
        SmetkaControl bill = open(c.btnBar1);
        add(bill, "101", "3");
        add(bill, "102", "2");
        // 3 × 60 + 2 × 90 = 180 + 180 = 360.
        assertEquals(360, Main.con.getTotal("1", 1));
        // Among Кафе, Сок and Пица only Сок contains "Со", so the article list shrinks to one row.
        fxRun(() -> bill.searchName.setText("Со"));
        assertEquals(1, bill.table.getItems().size());
        fxRun(() -> {
            bill.searchName.setText("");
            // A 10 % discount takes 360 to 324, and the 500 paid leaves change of 500 − 324 = 176.
            bill.popustTxt.setText("10");
            bill.enterPopust(enter());
            bill.labelTxt.setText("Марко");
            bill.enterLabel(enter());
            bill.primeniTxt.setText("500");
        });
        assertEquals(324, Main.con.getTotal("1", 1));
        assertEquals("324 " + Main.currency, bill.totalTxt.getText());
        assertTrue(bill.kusurLbl.getText().startsWith("176"));
        assertEquals("Марко", Main.con.getClient("1", 1));
        // The bar button shows the label given to the bill.
        assertTrue(c.btnBar1.getText().contains("Марко"));

        // Deleting 101 removes it from the bill but keeps its SMETKA row, marked storno.
        selectLine(bill.smetkaTable, "101");
        fxRun(bill::clickDelete);
        assertEquals(List.of("102"), codes(Main.con.getSmetkaArt("1", 1)));
        assertEquals("true", one("select storno from SMETKA where sifra = '101'"));

        selectLine(bill.smetkaTable, "102");
        // The transfer dialog's first field takes the target sector and the second the table:
        // sector 2, table 3.
        answer(pane -> {
            List<Node> fields = new ArrayList<>(pane.lookupAll(".text-field"));
            ((TextField) fields.get(0)).setText("2");
            ((TextField) fields.get(1)).setText("3");
            press(ButtonType.OK).accept(pane);
        });
        fxRun(bill::clickTransfer);
        assertTrue(Main.con.getSmetkaArt("1", 1).isEmpty());
        // On table 2 / 3 the two juices total 2 × 90 = 180: the 10 % of table 1 / 1 does not
        // travel with the line.
        assertEquals(180, Main.con.getTotal("2", 3));
        assertTrue(c.btnRoom3.getText().contains("180"));
        close(bill);
    }

    @Test
    @Order(4)
    void theKitchenTicketStampsTheLinesOfThePunkt() throws Exception {
        // Table 2 / 3 already holds the two juices, and one coffee is added to them.
        SmetkaControl bill = open(c.btnRoom3);
        add(bill, "101", "1");
        // YES agrees to the kitchen ticket and the typed text is its note.
        answer(press(ButtonType.YES), type("без шеќер"));
        fxRun(bill::clickMarker);
        // Marking is awaited because it finishes after clickMarker returns; every line of the
        // table must carry "m".
        waitFor(() -> Main.con.getSmetkaArt("2", 3).stream().allMatch(a -> "m".equals(a.getMarker())));
        assertEquals("1", one("select max(markerBr) from SMETKA where sector = '2' and masaId = 3"));
        close(bill);
    }

    @Test
    @Order(5)
    void theFiscalReceiptClearsTheBillAndTheSaleStandsInKartica() throws Exception {
        SmetkaControl bill = open(c.btnRoom3);
        // The journal length before printing marks where this receipt's text starts.
        long from = journal().length();
        fxRun(bill::clickPrint);
        // Waits for "%8" in the text written since the mark, before the receipt is read.
        waitFor(() -> journal().substring((int) from).contains("%8"));
        String receipt = journal().substring((int) from);
        assertTrue(receipt.contains("Сок\tА90.0*2.000"), receipt);
        assertTrue(receipt.contains("Кафе\tА60.0*1.000"), receipt);
        // After printing, the bill window closes by itself, the table empties and its button drops
        // its total.
        waitFor(() -> !bill.scene.getScene().getWindow().isShowing());
        assertTrue(Main.con.getSmetkaArt("2", 3).isEmpty());
        assertEquals("Маса 3\n ", c.btnRoom3.getText());
        // Each of the two articles sold gives one fiscal KARTICA row.
        assertEquals("2", one("select count(*) from KARTICA where isFiscal = true and sifraArt in ('101', '102')"));
    }

    @Test
    @Order(6)
    void anInvoiceAndARepresentationAreWrittenToKarticaAndPrinted() throws Exception {
        // Terrace 1 is sector 3, table 1.
        SmetkaControl invoiced = open(c.btnTerace1);
        add(invoiced, "103", "2");
        // YES agrees to the invoice and the typed text names the client; only "K1" is stored as
        // komitent.
        answer(press(ButtonType.YES), type("K1 Фирма"));
        fxRun(invoiced::clickFaktura);
        assertTrue(Main.con.getSmetkaArt("3", 1).isEmpty());
        // 2 × 350 = 700.
        assertEquals("700.0", one("select total from KARTICA where tipDokument = '23' and sifraArt = '103'"));
        assertEquals("K1", one("select komitent from KARTICA where tipDokument = '23'").trim());

        SmetkaControl represented = open(c.btnTerace2);
        add(represented, "101", "1");
        fxRun(represented::clickRep);
        assertTrue(Main.con.getSmetkaArt("3", 2).isEmpty());
        // The newest smetkaBr in KARTICA is the representation: article 101, not fiscal.
        assertEquals("101 false", one("select trim(sifraArt) || ' ' || cast(isFiscal as varchar(5)) from KARTICA"
                + " where smetkaBr = (select max(smetkaBr) from KARTICA)"));
    }

    @Test
    @Order(7)
    void aSplitPrintsOnePartAndKeepsTheRestOnTheTable() throws Exception {
        // This table is sector 4, table 1, as the totals below show.
        SmetkaControl bill = open(c.btnDTerace1);
        add(bill, "102", "2");
        fxRun(bill::clickSplit);
        waitFor(() -> window("Подели сметка") != null);
        Parent split = window("Подели сметка").getScene().getRoot();
        TableView<?> rows = (TableView<?>) split.lookup("#smetkaTable");
        // Waits until the split window lists the bill's single line.
        waitFor(() -> rows.getItems().size() == 1);
        long from = journal().length();
        // The typed 1 is the quantity moved from the line into the printed part.
        answer(type("1"));
        fxRun(() -> {
            rows.getSelectionModel().select(0);
            ((Button) split.lookup("#btnAdd")).fire();
        });
        fxRun(() -> ((Button) split.lookup("#btnFiscal")).fire());
        waitFor(() -> journal().substring((int) from).contains("%8"));
        assertTrue(journal().substring((int) from).contains("Сок\tА90.0*1.000"));
        // One juice stays on the table: 1 × 90 = 90.
        waitFor(() -> Main.con.getTotal("4", 1) == 90);
        assertEquals(1.0, Main.con.getSmetkaArt("4", 1).get(0).getKolicina());
        fxRun(() -> split.getScene().getWindow().hide());
        close(bill);
    }

    @Test
    @Order(8)
    void theTouchBillTakesTilesAndQuantitiesAndPaysWithTheLoyaltyCard() throws Exception {
        // With the touch item selected, a table click opens the touch bill.
        fxRun(() -> c.mItemTouch.setSelected(true));
        fxRun(() -> click(c.btnBar5));
        SmetkaTouchControl bill = SmetkaButtonHandler.touchController;
        // The tiles of the first tab load after the window opens, so the test waits for them
        // before clicking.
        waitFor(() -> !bill.tabPane.getTabs().isEmpty()
                && !((TilePane) ((ScrollPane) bill.tabPane.getTabs().get(0).getContent()).getContent()).getChildren().isEmpty());
        // The first tile is Кафе, as the receipt below shows; one click enters quantity 1.
        fxRun(() -> click(((TilePane) ((ScrollPane) bill.tabPane.getTabs().get(0).getContent()).getContent()).getChildren().get(0)));
        assertEquals(1.0, Main.con.getSmetkaArt("1", 5).get(0).getKolicina());
        fxRun(() -> {
            bill.smetkaTable.getSelectionModel().select(0);
            TableColumn<Artikli, Double> column = bill.kolicinaSCol;
            // A cell edit is committed directly, as the quantity column would commit it: 3 × 60 =
            // 180.
            bill.onEditChanged(new TableColumn.CellEditEvent<>(bill.smetkaTable,
                    new TablePosition<>(bill.smetkaTable, 0, column), TableColumn.editCommitEvent(), 3.0));
        });
        assertEquals(180, Main.con.getTotal("1", 5));

        fxRun(bill::clickCard);
        waitFor(() -> window("Информации за корисник") != null);
        Parent card = window("Информации за корисник").getScene().getRoot();
        long from = journal().length();
        // The card's barcode and the 50 points to pay are filled in before paying; the receipt
        // follows.
        fxRun(() -> {
            ((TextField) card.lookup("#barcodeTxt")).setText("1234567890123");
            ((TextField) card.lookup("#sumLbl")).setText("50");
            ((Button) card.lookup("#btnPayPoints")).fire();
        });
        waitFor(() -> journal().substring((int) from).contains("%8"));
        assertTrue(journal().substring((int) from).contains("Кафе\tА60.0*3.000"));
        // The card keeps 950 points once the 50 are paid.
        assertEquals(950.0, Main.con.getLoyalUser("1234567890123").getPoints());
        waitFor(() -> Main.con.getSmetkaArt("1", 5).isEmpty());
        // The keyboard bill is chosen again and the choice is stored.
        fxRun(() -> c.mItemKeyboard.setSelected(true));
        assertEquals("Keyboard", Main.con.getSmetkaUI());
    }

    @Test
    @Order(9)
    void sectorsAreAddedUpToSevenRemovedAndCarryADeliveryFlag() throws Exception {
        fxRun(() -> {
            // Four additions give seven sectors, both in the database and on the grid, so the grid
            // started with three.
            for (int i = 0; i < 4; i++) c.clickPlus();
        });
        assertEquals(7, Main.con.selectSectorCount());
        assertEquals(7, c.tablesGrid.getChildren().size());
        fxRun(() -> c.clickMinus());
        assertEquals(6, Main.con.selectSectorCount());
        assertEquals(6, c.tablesGrid.getChildren().size());

        // The check box on sector 5's pane and the first sector's delivery box each store a
        // delivery flag; sector 6 has none.
        fxRun(() -> {
            ((CheckBox) Main.sectorIdMap.get(5).lookup(".check-box")).setSelected(true);
            c.dostava1.setSelected(true);
        });
        assertTrue(Main.con.checkDostava("5"));
        assertTrue(Main.con.checkDostava("1"));
        assertFalse(Main.con.checkDostava("6"));
    }

    /** Last: closing the day ends the program (Platform.exit). */
    @Test
    @Order(10)
    void withAnymenuOnATransferIsSentToTheOnlineMenuService() throws Exception {
        // A stub of the online menu service runs in its own Java process on port 18089.
        Process service = new ProcessBuilder("java", System.getProperty("basedir") + "/../stubs/anymenu/AnyMenuService.java", "18089")
                .redirectErrorStream(true).start();
        try {
            // The first line it prints must name its address, so no request is sent before it is
            // listening.
            String listening = new java.io.BufferedReader(new java.io.InputStreamReader(service.getInputStream())).readLine();
            assertTrue(listening.contains("127.0.0.1:18089"), listening);
            // The anymenu.url property points the program at the stub.
            System.setProperty("anymenu.url", "http://127.0.0.1:18089");
            // YES answers the confirmation that turning on the menu service asks for.
            answer(press(ButtonType.YES));
            fxRun(() -> c.mItemAnymenu.setSelected(true));
            assertTrue(Main.con.isAnymenu());

            SmetkaControl bill = open(c.btnBar2);
            add(bill, "103", "1");
            selectLine(bill.smetkaTable, "103");
            // The line goes from bar table 1 / 2 to sector 3, table 4.
            answer(pane -> {
                List<Node> fields = new ArrayList<>(pane.lookupAll(".text-field"));
                ((TextField) fields.get(0)).setText("3");
                ((TextField) fields.get(1)).setText("4");
                press(ButtonType.OK).accept(pane);
            });
            fxRun(bill::clickTransfer);
            close(bill);
            assertEquals(350, Main.con.getTotal("3", 4));
            // The stub's /received page lists the requests it got; the transfer must appear there
            // as one POST.
            String received = new String(new java.net.URL("http://127.0.0.1:18089/received").openStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(received.contains("POST /transfer {\"localeId\":\"1\",\"sector\":\"1\",\"table\":2,"
                    + "\"newSector\":\"3\",\"newTable\":4}"), received);
        } finally {
            // The stub process is ended even when an assertion fails, freeing the port.
            service.destroy();
        }
    }

    @Test
    @Order(11)
    void aDayClosedStaysClosedAtTheNextStartAndTheWorkGoesOnTheNextDay() throws Exception {
        // The day being closed is the program's current date.
        int today = Main.den.date;
        // what clickEnd stores before it ends the program
        fxRun(() -> {
            Main.con.setZatvoren(today);
            Main.con.updateDen(new Den(false, today));
        });
        // On restart the stored closed day moves the work to the next date, and the workday dialog
        // reports that.
        restart();
        c = Main.controller;
        logIn("000000");
        assertEquals(TimeService.toIntDate(LocalDate.now().plusDays(1)), Main.den.date);
        waitFor(() -> dialogLog.toString().contains(Main.resources.getString("workday.error.content")));
    }

    @Test
    @Order(12)
    void anArticleAddedInTheSessionIsFoundAndSoldInBothBills() throws Exception {
        // A new article, 104 Супа at 120, is entered through the articles form and then sold.
        fxRun(c::clickNewArt);
        waitFor(() -> window(Main.resources.getString("newProducts.title")) != null);
        fxRun(() -> {
            Parent form = window(Main.resources.getString("newProducts.title")).getScene().getRoot();
            ((TextField) form.lookup("#sifraTxt")).setText("104");
            ((TextField) form.lookup("#nazivTxt")).setText("Супа");
            ((TextField) form.lookup("#merkaTxt")).setText("ком");
            ((TextField) form.lookup("#cenaTxt")).setText("120");
            ((ComboBox<String>) form.lookup("#kategorijaBox")).getSelectionModel().select("Пијалоци");
            ((Button) form.lookup("#btnVnesi")).fire();
            form.getScene().getWindow().hide();
        });
        SmetkaControl bill = open(c.btnBar4);
        fxRun(() -> bill.searchName.setText("Суп"));
        // Both the name search and the code search find only the new article, without reopening
        // the bill screen.
        assertEquals(List.of("104"), codes(bill.table.getItems()));
        fxRun(() -> bill.searchName.setText(""));
        fxRun(() -> bill.searchSifra.setText("104"));
        assertEquals(List.of("104"), codes(bill.table.getItems()));
        // 2 × 120 = 240.
        add(bill, "104", "2");
        assertEquals(240, Main.con.getTotal("1", 4));
        close(bill);

        fxRun(() -> c.mItemTouch.setSelected(!c.mItemTouch.isSelected())); // a click on the check item stores its text
        SmetkaTouchControl before = SmetkaButtonHandler.touchController;
        fxRun(() -> click(c.btnBar6));
        // Waits for a fresh touch controller, because the one from the card test is still set.
        waitFor(() -> SmetkaButtonHandler.touchController != before);
        SmetkaTouchControl touch = SmetkaButtonHandler.touchController;
        waitFor(() -> !touch.tabPane.getTabs().isEmpty()
                && !((TilePane) ((ScrollPane) touch.tabPane.getTabs().get(0).getContent()).getContent()).getChildren().isEmpty());
        // The tile of the new article is found by the start of its text.
        Button tile = fx(() -> ((TilePane) ((ScrollPane) touch.tabPane.getTabs().get(0).getContent()).getContent()).getChildren()
                .stream().map(Button.class::cast).filter(b -> b.getText().startsWith("Супа")).findFirst().orElseThrow());
        assertEquals("Супа\n120.0", tile.getText()); // the trimmed name, the price under it
        fxRun(() -> click(tile));
        assertEquals(List.of("104"), codes(Main.con.getSmetkaArt("1", 6)));
        // The touch window is hidden and the keyboard mode flipped in the same way, to leave the
        // program as it was.
        fxRun(() -> {
            touch.tabPane.getScene().getWindow().hide();
            c.mItemKeyboard.setSelected(!c.mItemKeyboard.isSelected());
        });
    }

    @Test
    @Order(13)
    void closingTheDayMarksTheSalesClosedAndSendsTheZReport() throws Exception {
        // The journal length marks where the closing report's text starts.
        long from = journal().length();
        fx(() -> {
            c.clickEnd();
            return null;
        });
        // The Z report must show "E1" in the journal text written after the mark.
        assertTrue(journal().substring((int) from).contains("E1"));
        // After clickEnd no KARTICA row is left open, including the sales of every earlier test.
        assertEquals("0", one("select count(*) from KARTICA where zatvoren = false or zatvoren is null"));
    }

    /**
     * Builds a drinks article with only its code, name and price varying; stock fields are zero.
     */
    private static Artikli article(String code, String name, double price) {
        return new Artikli(0, "", 0, code, 0, name, price, "", "", 0, 0, "", "1", "ком", false,
                "Пијалоци", "", "0801", 0, "0801", "");
    }

    /**
     * Types the pin and logs in as the pin field and its button would.
     */
    private static void logIn(String pin) throws Exception {
        fxRun(() -> {
            c.edtPass.setText(pin);
            c.logIn();
        });
    }

    /** Opens a table's keyboard bill as a click on its button does, once its lists are loaded. */
    private static SmetkaControl open(Button table) throws Exception {
        // The previous controller is kept to tell the new bill from the old one.
        SmetkaControl before = SmetkaButtonHandler.controller;
        fxRun(() -> click(table));
        waitFor(() -> SmetkaButtonHandler.controller != before && SmetkaButtonHandler.controller.table.getUserData() != null);
        return SmetkaButtonHandler.controller;
    }

    /**
     * Closes the bill through its own close handler.
     */
    private static void close(SmetkaControl bill) throws Exception {
        fxRun(bill::clickClose);
    }

    /** Selects the article in the list of all articles and enters it with the quantity typed in. */
    private static void add(SmetkaControl bill, String code, String quantity) throws Exception {
        // The quantity answer is given first, because clickVnesi asks for it.
        answer(type(quantity));
        fxRun(() -> {
            // The first tab holds the list of all articles; when no row has the code, the
            // selection stays as it was.
            bill.tabPane.getSelectionModel().select(0);
            for (int i = 0; i < bill.table.getItems().size(); i++)
                if (bill.table.getItems().get(i).getCode().equals(code)) bill.table.getSelectionModel().select(i);
            bill.clickVnesi();
        });
    }

    /**
     * Clears the selection first, so a code not on the bill leaves nothing selected for the next
     * action.
     */
    private static void selectLine(TableView<Artikli> table, String code) throws Exception {
        fxRun(() -> {
            table.getSelectionModel().clearSelection();
            for (int i = 0; i < table.getItems().size(); i++)
                if (table.getItems().get(i).getCode().equals(code)) table.getSelectionModel().select(i);
        });
    }

    /**
     * Codes of the given lines, in their order.
     */
    private static List<String> codes(List<Artikli> lines) {
        return lines.stream().map(Artikli::getCode).toList();
    }

    /**
     * Fires a single primary-button click straight at the node, as the table buttons expect.
     */
    private static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /**
     * An Enter key press without modifiers, passed directly to the handlers that react to Enter.
     */
    private static KeyEvent enter() {
        return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false);
    }



}
