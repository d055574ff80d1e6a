/*
 * Drives invoice work in the retail module through its real screens. The tests run in a fixed
 * order and build on each other's data: clients 1 and 2 come from the first test, and the invoices
 * and delivery notes from the later ones. Screen actions go through fxRun, fx and waitFor. Dialogs
 * are given their responses through answer(...) before the action that opens them. Helpers find
 * windows by title, invoice-tree rows by invoice id or article code, and buttons by text,
 * returning null so that waitFor can poll until the screen shows them.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sample.Database.DBConnect;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;

/**
 * Clients, invoices, storno and delivery notes from the retail module (3), logged in as Test User,
 * through the screens the main menu opens (Фактури, Клиенти); then the rules they rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvoicesTest extends FxTest {

    /**
     * Today as eight digits in yyyyMMdd form, made from the ISO date text with its dashes removed.
     * Invoices and delivery lines are dated with it.
     */
    static final int TODAY = Integer.parseInt(LocalDate.now().toString().replace("-", ""));

    @BeforeAll
    static void startRetailWithArticlesAndLogIn() throws Exception {
        // Coffee 101 at 100 and juice 102 at 110 carry tariffs 0801 and 0601. Test 5 shows these
        // are the 18% and 10% tax rates.
        startProgram(3);
        fxRun(() -> {
            Main.con.insertArtikl(new Artikli(0, "", 0, "101", 0, "Кафе", 100, "", "", 0, 0, "", "", "парче", false, "", "", "0801", 0, "0801", ""));
            Main.con.insertArtikl(new Artikli(0, "", 0, "102", 0, "Сок", 110, "", "", 0, 0, "", "", "парче", false, "", "", "0601", 0, "0601", ""));
            // The shared article list is reloaded so that the pickers offer the articles just
            // inserted. The retail controller then logs in with the password typed into its field.
            Main.artikliList.setAll(Main.con.getHuroart());
            Main.controllerRetail.edtPass.setText("000000");
            Main.controllerRetail.logIn();
        });
    }

    @Test
    @Order(1)
    void clientsAreAddedEditedDeletedAndLookedUpByCode() throws Exception {
        // The clients screen is loaded from its FXML into a new stage, and its controller is
        // returned so the test can reach its fields directly.
        ClientsController c = fx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("Res/clients.fxml"));
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            stage.show();
            return loader.getController();
        });
        fxRun(() -> {
            fill(c, "1", "4030001112223", "Прв клиент", "Скопје");
            c.clickAdd();
            fill(c, "2", "", "Втор клиент", "Битола");
            c.clickAdd();
            // Selecting the first row and firing Edit, with focus on the button, loads client 1
            // into the form for editing.
            c.clientTable.getSelectionModel().select(0);
            c.btnEdit.requestFocus();
            c.btnEdit.fire();
        });
        // The edit keeps the selected client in the form (focus leaves the disabled Edit button
        // for the save button, not for the code field that would fetch the next free code).
        assertEquals("1", fx(() -> c.edtSifra.getText()));
        fxRun(() -> {
            c.edtName.setText("Прв клиент ДОО");
            c.btnAdd.fire();
            // After the save the add button adds again, instead of saving over the edited client.
            fill(c, "3", "4030005556667", "Трет клиент", "Охрид");
            c.btnAdd.fire();
            c.clientTable.getSelectionModel().select(2);
            // The third client is deleted. Typing code 2 then fills the form with that client,
            // which the asserts below read.
            c.clickDelete();
            c.edtSifra.setText("2");
        });
        List<Client> clients = fx(() -> Main.con.getClients());
        assertEquals(List.of("1 Прв клиент ДОО", "2 Втор клиент"), clients.stream().map(Client::toString).toList());
        // Client 2 was added with an empty tax number and is read back as null.
        assertNull(clients.get(1).getEdb());
        assertEquals("Втор клиент", fx(() -> c.edtName.getText()));
        assertEquals("Битола", fx(() -> c.edtCity.getText()));
        // Enter in the form saves an edit as the save button does, instead of adding the client again.
        fxRun(() -> {
            c.clientTable.getSelectionModel().select(0);
            c.btnEdit.fire();
            c.edtCity.setText("Куманово");
            c.enterAdd(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        clients = fx(() -> Main.con.getClients());
        assertEquals(List.of("1 Прв клиент ДОО|Куманово", "2 Втор клиент|Битола"),
                clients.stream().map(k -> k + "|" + k.getCity()).toList());
        // Once the edit is saved, the table is enabled again.
        assertFalse(fx(() -> c.clientTable.isDisable()));
        fxRun(() -> c.btnAdd.getScene().getWindow().hide());
    }

    @Test
    @Order(2)
    void anInvoiceIsFilledSearchedEditedPaidPreviewedAndPrinted() throws Exception {
        // A second client without a tax number: the list still opens.
        fxRun(() -> Main.con.insertClient(new Client(null, "Четврт клиент", "", "", "", "", false, "4")));
        // clickFakturi opens the invoice screen, whose controller Main keeps for every later test.
        fxRun(Main.controllerRetail::clickFakturi);
        FakturiController f = Main.fakturiController;
        Faktura inv = create(f, "1 Прв клиент ДОО");
        addArticle(f, inv, "102", "3");
        addArticle(f, inv, "101", "2");
        // 3 juices at 110 plus 2 coffees at 100 gives 330 + 200 = 530.
        assertEquals(530.0, header(inv).getTotal());

        fxRun(() -> {
            // With the range yesterday to today, the new invoice is the only root child and its
            // two lines are its children. Ending the range at yesterday hides it.
            f.fromDate.setValue(LocalDate.now().minusDays(1));
            f.toDate.setValue(LocalDate.now());
        });
        assertEquals(1, invoiceRows(f).size());
        assertEquals(2, invoiceRows(f).get(0).getChildren().size());
        fxRun(() -> f.toDate.setValue(LocalDate.now().minusDays(1)));
        assertEquals(0, invoiceRows(f).size());
        // Searching by the invoice number finds the invoice even though the date range still
        // excludes it.
        fxRun(() -> f.searchSifra.setText(String.valueOf(inv.getFakturaBr())));
        assertEquals(inv.getFakturaId(), ((Faktura) invoiceRows(f).get(0).getValue()).getFakturaId());
        fxRun(() -> f.searchSifra.setText(""));

        // The editor sets a 10% general discount and 30 due days, so 530 × 0.9 = 477.
        fire(f, inv, EDIT);
        waitFor(() -> editor() != null);
        fxRun(() -> {
            ((TextField) editor().lookup("#popustTxt")).setText("10");
            ((TextField) editor().lookup("#dospTxt")).setText("30");
            button(editor(), "Зачувај").fire();
        });
        assertEquals(477.0, header(inv).getTotal());

        // The invoice row is expanded so that its line rows are rendered and the coffee line's
        // remove button can be found. After the removal, 330 × 0.9 = 297 remains.
        fxRun(() -> f.fakturiTable.getRoot().getChildren().get(0).setExpanded(true));
        fire(f, "101", "✖");
        assertEquals(330.0 * 0.9, header(inv).getTotal(), 1e-9);

        status(f, inv, "Платена");
        assertEquals("Платена", header(inv).getStatus());

        // A logo is stored so the preview shows it. The preview is read only after its date label
        // has been filled.
        fxRun(() -> Main.con.insertLogo(Main.class.getResource("Res/menu.jpg").getPath()));
        fire(f, inv, PRINT);
        waitFor(() -> window("Преглед на фактура") != null);
        Parent preview = window("Преглед на фактура").getScene().getRoot();
        waitFor(() -> !((Label) preview.lookup("#dateLbl")).getText().isEmpty());
        assertEquals("4030001112223", fx(() -> ((Label) preview.lookup("#buyerEDBTxt")).getText()));
        // The sums cover the remaining juice line: 330 with 10% tax included is 300 net plus 30
        // tax, with no 18% tax.
        assertTrue(fx(() -> labels(preview)).containsAll(List.of("Меѓусума: 300.00", "ДДВ 10%: 30.00", "ДДВ 18%: 0.00", "Вкупно: 330.00")));
        assertTrue(fx(() -> ((ImageView) preview.lookup("#logoImage")).getImage().getUrl().endsWith("menu.jpg")));
        // The PDF count taken before printing lets the wait below detect one new file. The
        // prepared answer presses the print dialog's OK_DONE button, and the preview closes.
        int pdfs = pdfCount();
        answer(pressOkDone());
        fxRun(() -> button(preview, "Печати").fire());
        assertTrue(fx(() -> !preview.getScene().getWindow().isShowing()));
        waitFor(() -> pdfCount() > pdfs);
    }

    @Test
    @Order(3)
    void aCancelledInvoiceMarksItsLinesStornoAndFreesItsNumber() throws Exception {
        FakturiController f = Main.fakturiController;
        Faktura inv = create(f, "2 Втор клиент");
        addArticle(f, inv, "101", "1");
        // Two YES answers are queued for the confirmations that setting Откажана brings up.
        answer(press(ButtonType.YES), press(ButtonType.YES));
        status(f, inv, "Откажана");
        assertEquals("Откажана", header(inv).getStatus());
        // The single line of the cancelled invoice is marked "s". The next number handed out is
        // the cancelled invoice's own number.
        assertEquals(List.of("s"), stornoOf(inv));
        assertEquals(inv.getFakturaBr(), fx(() -> Main.con.incrementFakturaBr()));
    }

    @Test
    @Order(4)
    void aDeliveryNoteIsAttachedToAnInvoice() throws Exception {
        // Two delivery lines of bill 900 for client 2: 2 × 100 + 1 × 110 = 310.
        fxRun(() -> {
            deliveryLine("101", 2, 100, 900);
            deliveryLine("102", 1, 110, 900);
        });
        FakturiController f = Main.fakturiController;
        Faktura inv = create(f, "2 Втор клиент");
        fire(f, inv, "+");
        fireMenuItem("Од испратница");
        waitFor(() -> window("Избери Артикл") != null);
        Parent notes = window("Избери Артикл").getScene().getRoot();
        // The picker lists the single delivery note, totalling 310. Adding it moves both lines
        // into the invoice as type 23 lines, and no delivery note of today is offered afterwards.
        fxRun(() -> {
            ListView<?> list = (ListView<?>) notes.lookup("#ispratnicaList");
            assertEquals(1, list.getItems().size());
            list.getSelectionModel().select(0);
            assertEquals("Вкупно: 310.0 ден", ((Label) notes.lookup("#totalLabel")).getText());
            button(notes, "Додади во фактура").fire();
        });
        assertEquals(310.0, header(inv).getTotal());
        assertEquals(List.of("23", "23"), fx(() -> Main.con.getFakturnaSmetka(inv.getFakturaId()).stream().map(Kartica::getTipDokument).toList()));
        assertEquals(0, fx(() -> Main.con.getIspratniciFiltered(TODAY, TODAY, "").size()));
    }

    @Test
    @Order(5)
    void invoiceLinesCarryTheirTaxAndTheHeaderItsGeneralDiscount() throws Exception {
        // line builds a bare Kartica with only a tariff and a total. Tariff 0801 splits 118 into
        // 100 + 18, 0601 splits 110 into 100 + 10, and 0501 leaves 50 without tax.
        Kartica coffee = line("0801", 118), juice = line("0601", 110), other = line("0501", 50);
        assertEquals(List.of(100.0, 18.0), List.of(coffee.getTotalBezDDV(), coffee.getDDVTotal()));
        assertEquals(List.of(100.0, 10.0), List.of(juice.getTotalBezDDV(), juice.getDDVTotal()));
        assertEquals(List.of(50.0, 0.0), List.of(other.getTotalBezDDV(), other.getDDVTotal()));
        // Only the header object is changed, not the database. A total of 200 with a 10% general
        // discount reads back as 180.
        Faktura header = fx(() -> Main.con.getFakturi().get(0));
        header.setGeneralPopust(10);
        header.setTotal(200);
        assertEquals(180.0, header.getTotal(), 1e-9);
    }

    @Test
    @Order(6)
    void stornoAsksAboutDeliveryNotesAndReusesOnlyTheCancelledNumber() throws Exception {
        // Two inserts with the same amount and date, the first with a tax number and the second
        // without, return the same invoice id.
        int open = fx(() -> Main.con.insertFaktura(50, TODAY, "4030001112223", "", 0, 15, 0));
        assertEquals(open, fx(() -> Main.con.insertFaktura(50, TODAY, "", "", 0, 15, 0)));
        fxRun(() -> {
            // Delivery bill 950 is attached to the open invoice through its first item.
            deliveryLine("101", 1, 100, 950);
            Main.con.flagFaktura(open, Main.con.getIspratnicaItems(950, TODAY).get(0));
        });
        // CANCEL at the delivery-note question leaves the invoice unpaid. NO then cancels it and
        // brings its total to 0.
        answer(press(ButtonType.CANCEL));
        fxRun(() -> Main.con.cancelFaktura(open));
        assertEquals("Неплатена", header(open).getStatus());
        answer(press(ButtonType.NO));
        fxRun(() -> Main.con.cancelFaktura(open));
        assertEquals("Откажана", header(open).getStatus());
        assertEquals(0.0, header(open).getTotal());
        // With NO the delivery note is only detached: it is offered again, not cancelled.
        assertTrue(fx(() -> Main.con.getIspratniciFiltered(TODAY, TODAY, "2").stream().anyMatch(v -> v.getSmetkaBr() == 950)));
        // A new insert afterwards gets an id other than the cancelled one.
        assertTrue(fx(() -> Main.con.insertFaktura(50, TODAY, "", "", 0, 15, 0)) != open);
    }

    // --- helpers ---

    static final String EDIT = "\u270e\u0300", PRINT = "\uD83D\uDDA8";

    /**
     * Types code, tax number, name and city into the client form; the caller then adds or saves.
     */
    private static void fill(ClientsController c, String sifra, String edb, String name, String city) {
        c.edtSifra.setText(sifra);
        c.edtEDB.setText(edb);
        c.edtName.setText(name);
        c.edtCity.setText(city);
    }

    /** Нова фактура, then the editor's client chosen and saved: the new invoice's header. */
    @SuppressWarnings("unchecked")
    private static Faktura create(FakturiController f, String client) throws Exception {
        // The invoice count before the save proves that exactly one header was added, and the new
        // one is taken as the highest id. The client is matched by its toString, such as "1 Прв
        // клиент ДОО", and orElseThrow fails the test when it is missing.
        int before = fx(() -> Main.con.getFakturi().size());
        fxRun(f::clickCreate);
        waitFor(() -> editor() != null);
        fxRun(() -> {
            ComboBox<Client> box = (ComboBox<Client>) editor().lookup("#clientBox");
            box.setValue(box.getItems().stream().filter(c -> c.toString().equals(client)).findFirst().orElseThrow());
            button(editor(), "Зачувај").fire();
        });
        List<Faktura> all = fx(() -> Main.con.getFakturi());
        assertEquals(before + 1, all.size());
        return all.stream().max((a, b) -> a.getFakturaId() - b.getFakturaId()).orElseThrow();
    }

    /** The invoice's "+", "Од артикли", the article picked by a double click and the quantity typed. */
    @SuppressWarnings("unchecked")
    private static void addArticle(FakturiController f, Faktura inv, String code, String qty) throws Exception {
        // The quantity answer is queued before the picker opens. The article is chosen by a
        // synthetic primary-button event with click count 2. The wait ends when the invoice has
        // exactly one more line.
        int lines = fx(() -> Main.con.getFakturnaSmetka(inv.getFakturaId()).size());
        fire(f, inv, "+");
        answer(type(qty));
        fireMenuItem("Од артикли");
        waitFor(() -> window("Избери Артикл") != null);
        fxRun(() -> {
            ListView<Object> list = (ListView<Object>) window("Избери Артикл").getScene().lookup(".list-view");
            list.getSelectionModel().select(list.getItems().stream().filter(a -> ((Artikli) a).getCode().equals(code)).findFirst().orElseThrow());
            Event.fireEvent(list, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        waitFor(() -> Main.con.getFakturnaSmetka(inv.getFakturaId()).size() == lines + 1);
    }

    /** The status menu of the invoice's row, as a right click on the selected row opens it. */
    private static void status(FakturiController f, Faktura inv, String status) throws Exception {
        // Waits for the invoice's row to be rendered, selects it and requests its context menu
        // there. The Status submenu is then found, its popup hidden, and the item whose text
        // equals the status fired.
        waitFor(() -> row(f, inv.getFakturaId()) != null);
        fxRun(() -> {
            TreeTableRow<Kartica> row = row(f, inv.getFakturaId());
            f.fakturiTable.getSelectionModel().select(row.getTreeItem());
            Event.fireEvent(row, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, 100, 100, false, null));
        });
        fxRun(() -> {
            Menu menu = (Menu) menuItem("Status");
            menu.getParentPopup().hide();
            menu.getItems().stream().filter(i -> i.getText().equals(status)).findFirst().orElseThrow().fire();
        });
    }

    /** Fires the button of the row of the invoice (or of its line with this article code). */
    private static void fire(FakturiController f, Object rowKey, String text) throws Exception {
        // A Faktura key picks the invoice row by id. Any other key is an article code and picks a
        // line row, with -1 marking that case. The button is looked up again after the wait
        // because the poll keeps nothing.
        int id = rowKey instanceof Faktura inv ? inv.getFakturaId() : -1;
        waitFor(() -> button(id >= 0 ? row(f, id) : line(f, (String) rowKey), text) != null);
        fxRun(() -> button(id >= 0 ? row(f, id) : line(f, (String) rowKey), text).fire());
    }

    private static TreeTableRow<Kartica> row(FakturiController f, int fakturaId) {
        // Invoice headers are the Faktura instances among the Kartica items; lines are all the
        // other items.
        return rowWhere(f, k -> k instanceof Faktura x && x.getFakturaId() == fakturaId);
    }

    private static TreeTableRow<Kartica> line(FakturiController f, String code) {
        return rowWhere(f, k -> !(k instanceof Faktura) && code.equals(k.getSifraArt()));
    }

    @SuppressWarnings("unchecked")
    private static TreeTableRow<Kartica> rowWhere(FakturiController f, java.util.function.Predicate<Kartica> test) {
        // Only visible row cells count, so cells the table holds without showing them are not
        // matched. The first match in lookup order wins, and null means none.
        for (Node n : f.fakturiTable.lookupAll(".tree-table-row-cell"))
            if (n instanceof TreeTableRow<?> r && r.isVisible() && r.getItem() instanceof Kartica k && test.test(k)) return (TreeTableRow<Kartica>) r;
        return null;
    }

    private static Parent editor() {
        // The editor is the first showing stage whose title starts with "Edit Faktura". It is null
        // while none is open, so waitFor can poll it.
        for (Window w : Window.getWindows())
            if (w instanceof Stage s && s.isShowing() && s.getTitle() != null && s.getTitle().startsWith("Edit Faktura")) return s.getScene().getRoot();
        return null;
    }

    /**
     * The children are copied on the FX thread, so the returned list no longer follows the table.
     */
    private static List<TreeItem<Kartica>> invoiceRows(FakturiController f) throws Exception {
        // An empty result leaves the table without a root.
        return fx(() -> f.fakturiTable.getRoot() == null ? List.of() : List.copyOf(f.fakturiTable.getRoot().getChildren()));
    }

    private static Faktura header(Faktura inv) throws Exception {
        return header(inv.getFakturaId());
    }

    /** Read on the FX thread: DBConnect's methods share one statement with the screens. */
    private static Faktura header(int fakturaId) throws Exception {
        // Reloads every header and picks the one with this id. A missing id fails with
        // NoSuchElementException.
        return fx(() -> Main.con.getFakturi().stream().filter(x -> x.getFakturaId() == fakturaId).findFirst().orElseThrow());
    }

    private static List<String> stornoOf(Faktura inv) throws Exception {
        return fx(() -> stornoRows(inv));
    }

    private static List<String> stornoRows(Faktura inv) throws Exception {
        List<String> list = new java.util.ArrayList<>();
        // Reads the storno mark of each KARTICA line whose fakturaBr equals the invoice's id, one
        // entry per line.
        try (PreparedStatement ps = DBConnect.con.prepareStatement("select storno from KARTICA where fakturaBr = ?")) {
            ps.setInt(1, inv.getFakturaId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) list.add(rs.getString(1));
        }
        return list;
    }

    private static Button button(Node root, String text) {
        // A null root yields null, so a button can be polled before its window exists. Only an
        // enabled button attached to a scene matches the text.
        if (root == null) return null;
        for (Node n : root.lookupAll(".button"))
            if (n instanceof Button b && text.equals(b.getText()) && b.getScene() != null && !b.isDisabled()) return b;
        return null;
    }

    private static MenuItem menuItem(String text) {
        // Searches the top-level items of every showing context menu. A missing item fails the
        // test at once.
        for (Window w : Window.getWindows())
            if (w instanceof ContextMenu m && m.isShowing())
                for (MenuItem i : m.getItems()) if (text.equals(i.getText())) return i;
        throw new AssertionError("no menu item " + text);
    }

    /** The item of the open context menu, fired after the menu closes (it may wait in a window). */
    private static void fireMenuItem(String text) throws Exception {
        fxRun(() -> {
            MenuItem item = menuItem(text);
            // The menu is hidden first and the item fired through Platform.runLater, so this call
            // returns before the item's action runs. Callers then wait for the window that action
            // opens.
            item.getParentPopup().hide();
            Platform.runLater(item::fire);
        });
    }


    private static List<String> labels(Parent root) {
        // The texts of all labels under the root, in lookup order; each node is cast to Label
        // without a check.
        return root.lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList();
    }


    /** Presses the print dialog's own "Печати" button (an OK_DONE button type). */
    private static Consumer<DialogPane> pressOkDone() {
        // Fires the first OK_DONE button of the pane. A pane without one is left untouched.
        return pane -> pane.getButtonTypes().stream().filter(t -> t.getButtonData() == ButtonBar.ButtonData.OK_DONE)
                .findFirst().ifPresent(t -> ((Button) pane.lookupButton(t)).fire());
    }

    /** A delivery-note line as the restaurant bill's invoice writes it (tipDokument 23). */
    private static void deliveryLine(String code, double qty, double cena, int smetkaBr) {
        // The line total is quantity times price, for example 2 × 100 = 200 under tariff 0801.
        // Client "2" and the given bill number group the lines into one delivery note, dated today
        // with an empty storno mark.
        Kartica k = line("0801", qty * cena);
        k.setSifraArt(code);
        k.setName(code);
        k.setKolicinaProd(qty);
        k.setCenaRegularProdazna(cena);
        k.setDateProd(TODAY);
        k.setSmetkaBr(smetkaBr);
        k.setKomitent("2");
        k.setTipDokument("23");
        k.setStorno("");
        Main.con.insertKartica(k, "");
    }

    private static Kartica line(String tarifa, double total) {
        // Every field is empty or zero except the tariff. The total is set afterwards, and the net
        // and tax parts derive from it, as test 5 shows.
        Kartica k = new Kartica(0, "/", "", "", 0, "", 0, 0, 1, "", 0, "", 0, 0, tarifa, "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
        k.setTotal(total);
        return k;
    }
}
