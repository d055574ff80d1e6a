/*
 * Drives the retail module end to end: the tests call ControllerRetail's handlers on the FX thread
 * and check the bill table, the total shown, the journal and the database. The tests run in the
 * set order and share state. The bill built in the second test is changed in the third and printed
 * in the fourth, and the juice-free bill left by the ninth and tenth is the one the eleventh fails
 * to invoice. Dialogs are answered by answers given just before the action that opens them. Tests
 * 20 to 22 check rounding, the retail totals and the barcode lookup on the database and controller
 * directly.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.Event;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.User;

/**
 * The retail module (3) from the program's start: log in and out, search, barcode scans, quantities,
 * delete, discount, fiscal receipt, invoice (F7), advance receipt, organisational units and the
 * settings of the menu. The articles (no articles screen is needed), a client, a priority-9 user and
 * fiscal printer type 2 are stored through DBConnect before the program starts into module 3.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RetailTest extends FxTest {

    /**
     * The retail controller; it is read from Main.controllerRetail after the restart.
     */
    static ControllerRetail c;

    @BeforeAll
    static void startRetailWithArticles() throws Exception {
        firstStart();
        fxRun(() -> {
            // Module 3, fiscal type 2, five articles, a client and an admin with priority 9 and
            // pin 731946 are stored, then the program restarts into retail.
            Main.con.updateModule(3);
            Main.con.setFiscal("2");
            Main.con.insertArtikl(article("101", "Свинско месо", 320, "5310000000101"));
            Main.con.insertArtikl(article("102", "Говедско месо", 450.5, "5310000000102"));
            Main.con.insertArtikl(article("103", "Пилешко филе", 280, "5310000000555"));
            Main.con.insertArtikl(article("104", "Пилешки копани", 210, "5310000000555"));
            Artikli raw = article("105", "Сол", 20, "5310000000999");
            // 105 is marked raw material, so it stays out of the article list and the barcode
            // search.
            raw.setSurovina(true);
            Main.con.insertArtikl(raw);
            Main.con.insertClient(new Client("4030009876543", "Купувач ДОО", "Партизанска 5", "Битола", "7000", "300000000099999", false, "1"));
            User admin = new User(0, "Admin Try", 9, null);
            admin.name = "Admin Try";
            admin.pass = "731946";
            admin.prioritet = 9;
            Main.con.createUser(admin);
        });
        restart();
        c = Main.controllerRetail;
    }

    @Test
    @Order(1)
    void theUserLogsInAndOutAndTheScreenStartsLocked() throws Exception {
        // Before login the grid, the settings menu and printing are all disabled.
        assertTrue(c.grid.isDisabled());
        assertTrue(c.menuitemSettings.isDisable());
        assertTrue(c.btnPrint.isDisabled());
        logIn("123456");
        assertTrue(dialogLog.toString().contains(Main.resources.getString("login.error.content")));
        assertEquals("...", c.usernameTxt.getText());
        logIn("000000");
        assertEquals("Test User", c.usernameTxt.getText());
        assertFalse(c.grid.isDisabled());
        // Four of the five articles are listed: 105, the raw material, is left out.
        assertEquals(List.of("101", "102", "103", "104"), codes(c.table.getItems())); // no raw material
        // YES answers the logout confirmation.
        answer(press(ButtonType.YES));
        fxRun(() -> {
            c.clickLogOut();
            c.generalPane.getScene().getRoot().layout(); // the emptied article table lays out
        });
        assertEquals("...", c.usernameTxt.getText());
        assertTrue(c.grid.isDisabled());
        // Logging out empties the article table, and logging in fills it again.
        assertTrue(c.table.getItems().isEmpty());
        logIn("000000");
        assertEquals(4, c.table.getItems().size());
    }

    @Test
    @Order(2)
    void articlesAreFoundByNameCodeAndBarcodeAndEnteredWithAQuantity() throws Exception {
        // "ПИЛ" finds both Пилешко articles although their names are not in capitals.
        fxRun(() -> c.sortName.setText("ПИЛ"));
        assertEquals(List.of("103", "104"), codes(c.table.getItems()));
        // The quantity is typed with a comma and is taken as 1.5.
        answer(type("1,5"));
        fxRun(() -> {
            c.sortName.setText("");
            c.sortSifra.setText("102");
            // Enter in the code field, then Enter on the table, enters 102 with the quantity
            // answered.
            c.sortSifraPressed(key(KeyCode.ENTER));
            c.onPressed(key(KeyCode.ENTER));
        });
        scan("5310000000101");
        answer(pick(1));
        // 103 and 104 share this barcode, so a choice dialog opens; pick(1) chooses 104.
        scan("5310000000555");
        waitFor(() -> c.sortBarcode.getText().isEmpty());
        assertTrue(dialogLog.toString().contains("Više artikli imaju isti barkod"));
        assertEquals(List.of("102", "101", "104"), codes(c.smetkaTable.getItems()));
        assertEquals(List.of(1.5, 1.0, 1.0), c.smetkaTable.getItems().stream().map(Artikli::getKolicina).toList());
        // 1.5 × 450.5 + 320 + 210 = 675.75 + 530 = 1205.75, shown as 1206.
        assertEquals("1206", c.totalTxt.getText()); // 675.75 + 320 + 210
        assertEquals(4, c.table.getItems().size());
    }

    @Test
    @Order(3)
    void aLineChangesQuantityALineIsDeletedAndTheDiscountHoldsAfterLogIn() throws Exception {
        fxRun(() -> {
            c.smetkaTable.getSelectionModel().clearAndSelect(0);
            c.onEditChanged(new TableColumn.CellEditEvent<>(c.smetkaTable,
                    new TablePosition<>(c.smetkaTable, 0, c.kolicinaSCol), TableColumn.editCommitEvent(), 2.0));
        });
        // With 2 × 450.5 = 901 the total is 901 + 320 + 210 = 1431.
        assertEquals("1431", c.totalTxt.getText());
        fxRun(() -> {
            c.smetkaTable.getSelectionModel().clearAndSelect(1);
            // Row 1 is 101, so 901 + 210 = 1111 remain.
            c.clickDelete();
        });
        assertEquals(List.of("102", "104"), codes(c.smetkaTable.getItems()));
        assertEquals("1111", c.totalTxt.getText());
        fxRun(() -> {
            c.popustTxt.setText("10");
            c.popustEnter(key(KeyCode.ENTER));
        });
        assertEquals("10%", c.popustLbl.getText());
        // 10 % off each line: 810.9 + 189 = 999.9, shown as 1000.
        assertEquals("1000", c.totalTxt.getText()); // 810.9 + 189
        fxRun(c::logOut);
        logIn("000000");
        // The discount and the bill survive a logout and login.
        assertEquals("1000", c.totalTxt.getText());
    }

    @Test
    @Order(4)
    void theFiscalReceiptIsPrintedAndTheSaleStandsInTheCard() throws Exception {
        // The journal length before printing marks where the receipt starts.
        int before = journal().length();
        fxRun(c::clickPrint);
        waitFor(() -> c.smetkaTable.getItems().isEmpty());
        String printed = journal().substring(before);
        // Each printed line carries the bill's discount, and the quantities stay those of the
        // bill.
        assertTrue(printed.contains("Говедско месо\tА450.5*2.000,-10"), printed);
        assertTrue(printed.contains("Пилешки копани\tА210.0*1.000,-10"), printed);
        assertEquals("00", c.totalTxt.getText());
        assertTrue(Main.con.getSmetka().isEmpty());
        // The sold quantities are written to KARTICA.
        assertEquals("2.0", one("select kolicinaProd from KARTICA where sifraArt = '102'"));
        assertEquals("1.0", one("select kolicinaProd from KARTICA where sifraArt = '104'"));
    }

    @Test
    @Order(5)
    void f7InvoicesTheBillForAClientAndLogsOutWhenAutoLogoutIsOn() throws Exception {
        // Auto logout is turned on so the invoice ends with the user logged out.
        fxRun(() -> Main.con.toggleAutoLogout(true));
        add("102", "2");
        // YES agrees to the invoice and pick(0) chooses the only client, Купувач ДОО.
        answer(press(ButtonType.YES), pick(0));
        fxRun(() -> Event.fireEvent(c.generalPane, key(KeyCode.F7)));
        // 2 × 450.5 = 901 is the invoice total for the client's EDB.
        assertEquals("901.0", one("select total from FAKTURA_NEW where clientEDB = '4030009876543'"));
        assertEquals("1 Купувач ДОО", one("select komitent from KARTICA where sifraArt = '102' and komitent <> ''").trim());
        assertTrue(c.smetkaTable.getItems().isEmpty());
        assertEquals("...", c.usernameTxt.getText());
        // The invoice preview window opens and is closed, so later window lookups do not find it.
        closeWindow("Преглед на фактура");
        fxRun(() -> Main.con.toggleAutoLogout(false));
    }

    @Test
    @Order(6)
    void anAdvanceReceiptIsPrintedWhenTheAdvanceSettingIsOn() throws Exception {
        // The admin's priority 9 enables the advance menu item that Test User did not get.
        logIn("731946");
        assertFalse(c.mItemAvans.isDisable());
        fxRun(() -> {
            c.mItemAvans.setSelected(true);
            // Fiscal type 1 is set for the advance receipt and set back to 2 at the end.
            Main.con.setFiscal("1");
        });
        assertFalse(c.btnAvans.isDisabled());
        add("103", "1");
        int before = journal().length();
        // 500 is the advance amount asked for.
        answer(type("500"));
        fxRun(c::clickAvans);
        waitFor(() -> journal().substring(before).contains("АВАНС\t4\t500.0"));
        assertTrue(Main.con.getSmetka().isEmpty());
        closeWindow("Преглед на фактура");
        fxRun(() -> Main.con.setFiscal("2"));
    }

    @Test
    @Order(7)
    void anOrganisationalUnitIsAddedChosenAndSwitched() throws Exception {
        // The dialog's fields take, in order, number, EDB, name, account, address, city and postal
        // code.
        answer(fill("12", "4030001234567", "Продавница Центар", "300000000012345", "Македонија 1", "Скопје", "1000"));
        fxRun(c::clickOEAdd);
        assertEquals("12 Продавница Центар", c.OEBox.getItems().get(0).toString());
        // Choosing the unit stores it as selected, locks the box and enables the switch.
        fxRun(() -> c.OEBox.getSelectionModel().select(0));
        assertTrue(Main.con.checkOESelected());
        assertTrue(c.OEBox.isDisabled());
        assertFalse(c.btnSwitch.isDisabled());
        // YES confirms the switch, which clears the stored choice and unlocks the box.
        answer(press(ButtonType.YES));
        fxRun(c::clickSwitch);
        assertFalse(Main.con.checkOESelected());
        assertFalse(c.OEBox.isDisabled());
        assertNull(c.OEBox.getValue());
    }

    @Test
    @Order(8)
    void currencyDdvAndServerAreSetFromTheMenu() throws Exception {
        assertFalse(c.menuCurrency.isDisable() || c.mItemDDV.isDisable() || c.menuServer.isDisable());
        // The euro currency is stored and shown after the total.
        fxRun(c::clickCurrencyEuro);
        assertEquals(Main.con.getCurrency(), Main.currency);
        assertTrue(c.totalTxt.getText().endsWith(" " + Main.currency));
        fxRun(c::clickCurrencyMkd);
        boolean ddv = c.mItemDDV.isSelected();
        // YES confirms the DDV change.
        answer(press(ButtonType.YES));
        fxRun(() -> c.mItemDDV.setSelected(!ddv));
        assertEquals(!ddv, Main.con.getIsDDV());
        // Two confirmations, for turning the server on and off, then the typed IP address.
        answer(press(ButtonType.YES), press(ButtonType.YES), type("10.0.0.5"));
        fxRun(() -> {
            c.mItemServer.setSelected(true);
            assertTrue(Main.serv.isServer());
            c.mItemServer.setSelected(false);
            c.mItemIP.fire();
        });
        assertFalse(Main.serv.isServer());
        assertEquals("10.0.0.5", Main.serv.getIPAddress());
        // The IP address is emptied afterwards so later tests see none set.
        fxRun(() -> Main.serv.setIPAddress(""));
    }

    @Test
    @Order(9)
    void aScannedArticleKeepsTheCentsOfItsPrice() throws Exception {
        // A scanned 450.5 keeps its cents in SMETKA; 102 stays on the bill for the next two tests.
        scan("5310000000102");
        assertEquals("450.5", one("select cena from SMETKA where sifra = '102'"));
    }

    @Test
    @Order(10)
    void withABillDiscountTheShownTotalIsWhatTheReceiptCharges() throws Exception {
        fxRun(() -> {
            c.popustTxt.setText("10");
            c.popustEnter(key(KeyCode.ENTER));
        });
        // 101 × 2 with 10 % off: 640 × 0.9 = 576; with 102 at 405.45 that is 981.45, shown as 981.
        add("101", "2"); // after the discount: 576, beside 405.45
        assertEquals("981", c.totalTxt.getText());
        fxRun(() -> {
            int row = codes(c.smetkaTable.getItems()).indexOf("101");
            c.smetkaTable.getSelectionModel().clearAndSelect(row);
            c.onEditChanged(new TableColumn.CellEditEvent<>(c.smetkaTable,
                    new TablePosition<>(c.smetkaTable, row, c.kolicinaSCol), TableColumn.editCommitEvent(), 4.0));
        });
        // Four of 101: 1280 × 0.9 = 1152, plus 405.45 gives 1557.45, shown as 1557.
        assertEquals("1557", c.totalTxt.getText()); // 1152 + 405.45
    }

    @Test
    @Order(11)
    void anInvoiceDateThatIsNoDateLeavesTheBillInPlace() throws Exception {
        String invoices = one("select count(*) from FAKTURA_NEW");
        // The invoice dialog gets the first client and a date that does not exist.
        answer(press(ButtonType.YES), pane -> {
            ((ComboBox<?>) pane.lookup(".combo-box")).getSelectionModel().select(0);
            ((TextField) pane.lookup(".text-field")).setText("32.13.2026");
            press(ButtonType.OK).accept(pane);
        });
        fxRun(() -> Event.fireEvent(c.generalPane, key(KeyCode.F7)));
        // No invoice is written, and both lines stay on the bill.
        assertEquals(invoices, one("select count(*) from FAKTURA_NEW"));
        assertEquals(List.of("102", "101"), codes(c.smetkaTable.getItems()));
        // The bill is emptied for the next test.
        fxRun(Main.con::clearSmetkaMesara);
    }

    @Test
    @Order(12)
    void aPriceGivenToAZeroPricedArticleLetsItBeSold() throws Exception {
        fxRun(() -> {
            // 106 is stored at price 0, and the article list is reloaded so the screen sees it.
            Main.con.insertArtikl(article("106", "Колбас", 0, "5310000000106"));
            Main.artikliList.setAll(Main.con.getHuroart());
        });
        // YES agrees to give a price, and 150 is the price typed.
        answer(press(ButtonType.YES), type("150"));
        fxRun(() -> {
            c.sortSifra.setText("106");
            c.table.getSelectionModel().selectFirst();
            c.clickVnesi();
        });
        add("106", "2");
        assertEquals(List.of("106"), codes(c.smetkaTable.getItems()));
        // The bill ends with one line for 106: 2 × 150 = 300.
        assertEquals("300", c.totalTxt.getText());
        fxRun(Main.con::clearSmetkaMesara);
    }

    @Test
    @Order(20)
    void roundUpRoundsHalfUpAtTheCents() {
        // Half a unit rounds up and anything below it rounds down.
        assertEquals(12, ControllerRetail.roundUp(12.49));
        assertEquals(13, ControllerRetail.roundUp(12.5));
        assertEquals(1044, ControllerRetail.roundUp(1043.99997));
        // 1.15 × 100 falls just below 115 in double arithmetic, yet rounds to 115.
        assertEquals(115, ControllerRetail.roundUp(1.15 * 100));
    }

    @Test
    @Order(21)
    void retailTotalsTakeTheDiscountLineByLine() throws Exception {
        fxRun(() -> {
            Main.con.clearSmetkaMesara();
            // Three lines numbered 1 to 3; the two lines of 103 stay separate.
            line("103", "Пилешко филе", 280, 2, 1);
            line("103", "Пилешко филе", 280, 1, 2);
            line("102", "Говедско месо", 450.5, 1, 3);
            // 560 + 280 + 450.5 = 1290.5, shown as 1291.
            assertEquals(1291, Main.con.getTotalRetail()); // 560 + 280 + 450.5, rounded as it goes
            Main.con.updatePopustRetail(10);
            // The discount is stored, then each line's total is recomputed from it.
            Main.con.updateTotalRetail(Main.con.getSmetka());
        });
        List<Artikli> lines = Main.con.getSmetka();
        // Lines are sorted by their number, since getSmetka's order is not relied on.
        lines.sort(Comparator.comparingInt(Artikli::getRedenBr));
        assertEquals(504, lines.get(0).getTotal(), 0.01);
        assertEquals(252, lines.get(1).getTotal(), 0.01);
        assertEquals(405.45, lines.get(2).getTotal(), 0.01);
        // 504 + 252 + 405.45 = 1161.45, rounded to 1161.
        assertEquals(1161, Main.con.getTotalRetail()); // 504 + 252 + 405.45
        fxRun(Main.con::clearSmetkaMesara);
    }

    @Test
    @Order(22)
    void aBarcodeFindsItsSaleArticlesAndSeveralAreChosenFrom() throws Exception {
        // Both sale articles with the shared barcode are found, in code order, with their prices.
        List<Artikli> two = Main.con.findByBarcode("5310000000555");
        assertEquals(List.of("103", "104"), codes(two));
        assertEquals(280, two.get(0).getCena());
        assertTrue(Main.con.findByBarcode("5310000000999").isEmpty()); // raw material
        assertTrue(Main.con.findByBarcode("5310000000000").isEmpty());
        // An empty list gives null and a single article comes back as the same object, both
        // without a dialog.
        assertNull(c.promptUserToChoose(List.of()));
        assertSame(two.get(0), c.promptUserToChoose(two.subList(0, 1)));
        // With two articles a dialog opens, so it runs on the FX thread; CANCEL makes it return
        // null.
        answer(press(ButtonType.CANCEL));
        assertNull(fx(() -> c.promptUserToChoose(two)));
    }

    /**
     * Builds an article sold by the kilogram with only code, name, price and barcode varying.
     */
    private static Artikli article(String code, String name, double price, String barcode) {
        return new Artikli(0, "", 0, code, 0, name, price, "", "", 0, 0, "", "", "кг", false,
                "", barcode, "0801", 0, "0801", "");
    }

    /** A bill line stored the way the retail screen stores it. */
    private static void line(String code, String name, double price, double quantity, int redenBr) {
        Artikli a = article(code, name, price, "");
        a.setKolicina(quantity);
        // The total is price × quantity without discount, as the screen stores new lines.
        a.setTotal(price * quantity);
        Main.con.createSmetkaMesara(a, "Test User", Main.den.date, "10:00", redenBr, "");
    }

    private static void logIn(String pin) throws Exception {
        fxRun(() -> {
            c.edtPass.setText(pin);
            c.logIn();
        });
    }

    /** Finds the article by code and enters it with the quantity typed in. */
    private static void add(String code, String quantity) throws Exception {
        // The quantity answer is given first, because clickVnesi asks for it; the first row after
        // the code filter is entered.
        answer(type(quantity));
        fxRun(() -> {
            c.sortSifra.setText(code);
            c.table.getSelectionModel().selectFirst();
            c.clickVnesi();
        });
    }

    /** Types the code into the barcode field key by key, as a scanner does. */
    private static void scan(String barcode) throws Exception {
        fxRun(() -> {
            // The barcode field is enabled, and it is filled one character at a time as scanner
            // input arrives.
            c.sortBarcode.setDisable(false);
            for (char ch : barcode.toCharArray()) c.sortBarcode.appendText(String.valueOf(ch));
        });
        // The screen empties the field once it has handled the code, so this waits for that.
        waitFor(() -> c.sortBarcode.getText().isEmpty());
    }

    /** An answer that picks the i-th entry of the dialog's combo box and presses OK. */
    private static Consumer<DialogPane> pick(int i) {
        // Selects entry i of the dialog's combo box, then presses OK.
        return pane -> {
            ((ComboBox<?>) pane.lookup(".combo-box")).getSelectionModel().select(i);
            press(ButtonType.OK).accept(pane);
        };
    }

    /** An answer that fills the dialog's text fields in order and presses OK. */
    private static Consumer<DialogPane> fill(String... texts) {
        return pane -> {
            // Only text fields count, in their order in the dialog; texts beyond the fields found
            // would fail.
            List<TextField> fields = pane.lookupAll(".text-field").stream()
                    .filter(TextField.class::isInstance).map(TextField.class::cast).toList();
            for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
            press(ButtonType.OK).accept(pane);
        };
    }

    private static List<String> codes(List<Artikli> lines) {
        return lines.stream().map(Artikli::getCode).toList();
    }

    /**
     * A key press with no modifiers, handed straight to handlers.
     */
    private static KeyEvent key(KeyCode code) {
        return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false);
    }

    private static void closeWindow(String title) throws Exception {
        // Waits for the window to appear, then closes it on the FX thread.
        waitFor(() -> window(title) != null);
        fxRun(() -> window(title).close());
    }



}
