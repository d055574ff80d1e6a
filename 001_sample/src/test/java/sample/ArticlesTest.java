/*
 * Exercises the retail module with norms through its JavaFX screens, then checks what reached the
 * database through Main.con. The tests run in @Order and share one running program and database,
 * so later tests rest on earlier data. Article 1001 comes from test 2 and its category is renamed
 * in test 3. The norm of 1003 from test 4 is costed again in test 9, and the milk stock of test 6
 * is read by tests 7 and 10. Screens load with open() and run on the FX thread through fxRun and
 * fx. Dialogs are answered ahead of the action that raises them, and the purchase, sale and row
 * helpers build kartica rows written straight to the database.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sample.Objects.Artikli;
import sample.Objects.Kartica;

/**
 * Articles, prices and stock in the retail module with norms (4), logged in as Test User: the new
 * articles screen (articles, categories, a norm, the list printed), the price list, the article
 * card and its history, the current stock; then the rules they rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArticlesTest extends FxTest {

    /**
     * The module number selects the retail screen, and the log-in runs on the FX thread because it
     * touches controls.
     */
    @BeforeAll
    static void startRetailWithNormsAndLogIn() throws Exception {
        startProgram(4);
        fxRun(() -> {
            Main.controllerRetail.edtPass.setText("000000");
            Main.controllerRetail.logIn();
        });
    }

    @Test
    @Order(1)
    void theMainMenuOpensTheScreensAndTheCountScreenTheNewArticleScreen() throws Exception {
        // All four openers run in one FX call, and the loop below then waits for each window by
        // its bundle title.
        fxRun(() -> {
            Main.controllerRetail.clickNewArt();
            Main.controllerRetail.clickCenovnik();
            Main.controllerRetail.clickKartica();
            Main.controllerRetail.clickLager();
        });
        for (String key : List.of("newProducts.title", "prices.title", "card.title", "stock.title"))
            waitFor(() -> window(Main.resources.getString(key)) != null);
        // Hides every window but the main stage, so later title lookups only find windows this
        // test opens; toArray copies the list because hide changes it.
        fxRun(() -> {
            for (Window w : Window.getWindows().toArray(new Window[0]))
                if (w != Main.primaryStage) w.hide();
        });
        Popis count = open("popis.fxml");
        // The YES is queued before the code is typed, because typing 999999 in the count screen
        // raises the question that opens the new-articles window.
        answer(press(ButtonType.YES));
        fxRun(() -> count.edtPSifra.setText("999999"));
        waitFor(() -> window("Нови Артикли и Нормативи") != null);
        fxRun(() -> window("Нови Артикли и Нормативи").hide());
        close(count.edtPSifra);
    }

    @Test
    @Order(2)
    void articlesAreCreatedFoundEditedAndDeleted() throws Exception {
        NewArtikl view = open("newArtikl.fxml");
        // The name is queued first for the text dialog that clickAddKategorija raises.
        answer(type("Пијалоци"));
        fxRun(view::clickAddKategorija);
        assertEquals(List.of("Пијалоци"), Main.con.getKategorii());
        fxRun(() -> {
            fill(view, "1001", "Кафе", "ком", "5310000000011", "60");
            view.kategorijaBox.getSelectionModel().select("Пијалоци");
            // Only 1001 gets the category and the ticked box; the selection is cleared next so
            // 1002 is stored without a category.
            view.mkCheckBox.setSelected(true);
            view.clickVnesi();
            view.kategorijaBox.getSelectionModel().clearSelection();
            fill(view, "1002", "Капучино", "ком", "", "90");
            view.clickVnesi();
        });
        assertEquals("1001", Main.con.getArtByBarcode("5310000000011").getCode().trim());
        assertEquals(60, Main.con.getCena("1001"));
        // Each search narrows by the field just changed: the prefix "100" finds both codes, "кап"
        // finds Капучино despite the capital, and the barcode finds 1001 even though "кап" still
        // sits in the name field.
        assertEquals(List.of("1001", "1002"), codes(view, () -> view.sifraTxt.setText("100")));
        assertEquals(List.of("1002"), codes(view, () -> view.nazivTxt.setText("кап")));
        assertEquals(List.of("1001"), codes(view, () -> view.barcodeTxt.setText("5310000000011")));

        // edited as found by its name, its code and its barcode: the other fields stay
        fxRun(() -> {
            // The barcode is cleared so the next lookup goes by name alone; edit then changes the
            // first row found.
            view.barcodeTxt.clear();
            view.nazivTxt.setText("каф");
            edit(view, "Кафе Еспресо", "65");
        });
        // Only name and price are edited, so category, sale tariff and the ticked box must survive
        // the change.
        assertEquals("Кафе Еспресо", stored("1001").getName().trim());
        assertEquals("Пијалоци", stored("1001").getKategorija().trim());
        assertEquals("0801", stored("1001").getTarifaProdazna());
        assertEquals(65, Main.con.getCena("1001"));
        assertTrue(stored("1001").isMkProduct());
        fxRun(() -> {
            view.nazivTxt.clear();
            view.sifraTxt.setText("1001");
            edit(view, "Кафе Еспресо", "70");
        });
        fxRun(() -> {
            view.sifraTxt.clear();
            view.barcodeTxt.setText("5310000000011");
            edit(view, "Кафе Еспресо", "75");
        });
        // After the third edit (found by barcode) the price is 75, and both tariffs are still the
        // same stored value.
        Artikli kafe = stored("1001");
        assertEquals(List.of("Пијалоци", "0801", "0801", true, 75.0), List.of(kafe.getKategorija().trim(),
                kafe.getTarifaProdazna(), kafe.getTarifaNabavna(), kafe.isMkProduct(), kafe.getCena()));

        // an article with a sale is refused; one without is deleted
        Main.con.insertKartica(sale("1001", "Кафе", 1, 70, 20260101, ""), "");
        // Two answers for the 1001 attempt: YES to the delete question, then OK to the message
        // listing the code that has records.
        answer(press(ButtonType.YES), press(ButtonType.OK));
        fxRun(() -> {
            view.sifraTxt.setText("1001");
            view.artikliTable.getSelectionModel().select(0);
            view.clickDelete();
        });
        waitFor(() -> dialogLog.toString().contains("Постојат записи во базата со шифра: 1001"));
        // Queued for the 1002 delete, which has no records and goes through.
        answer(press(ButtonType.YES));
        fxRun(() -> {
            view.sifraTxt.setText("1002");
            view.artikliTable.getSelectionModel().select(0);
            view.clickDelete();
        });
        // 1001 is still stored, while 1002 is gone from the table and from Main.artikliList, the
        // list the bills use.
        assertEquals(1, Main.con.sortArtikliSifraArt("1001").size());
        assertTrue(Main.con.sortArtikliSifraArt("1002").isEmpty());
        assertTrue(Main.artikliList.stream().noneMatch(a -> a.getCode().equals("1002")));
        close(view.btnVnesi);
    }

    @Test
    @Order(3)
    void aCategoryIsRenamedWithItsArticles() throws Exception {
        NewArtikl view = open("newArtikl.fxml");
        answer(type("Напитоци"));
        fxRun(() -> {
            // Selecting an existing category before adding makes the typed name replace it instead
            // of creating a second one.
            view.kategorijaBox.getSelectionModel().select("Пијалоци");
            view.clickAddKategorija();
        });
        // The old name is gone, and 1001 now carries the new one.
        assertEquals(List.of("Напитоци"), Main.con.getKategorii());
        assertEquals("Напитоци", stored("1001").getKategorija().trim());
        assertTrue(Main.artikliList.stream().anyMatch(a -> a.getCode().equals("1001")), "the bills' article list");
        close(view.btnVnesi);
    }

    @Test
    @Order(4)
    void aNormOfTwoRawMaterialsPricedInThePriceListHasItsCostAndMargin() throws Exception {
        NewArtikl view = open("newArtikl.fxml");
        fxRun(() -> {
            // The box is ticked for the two components and unticked before 1003, so only 2001 and
            // 2002 are stored as raw materials.
            view.surovinaBox.setSelected(true);
            fill(view, "2001", "Млеко", "л", "", "40");
            view.clickVnesi();
            view.surovinaBox.setSelected(true);
            fill(view, "2002", "Шеќер", "кг", "", "50");
            view.clickVnesi();
            view.surovinaBox.setSelected(false);
            fill(view, "1003", "Лате", "ком", "", "100");
            view.clickVnesi();
        });
        close(view.btnVnesi);
        Cenovnik prices = open("cenovnik.fxml");
        fxRun(() -> {
            // Purchase prices are set through the price list and saved, because the norm below is
            // costed from them.
            commit(prices, prices.nabCenaCol, "2001", 30.0);
            commit(prices, prices.nabCenaCol, "2002", 40.0);
            prices.clickSave();
        });
        close(prices.btnSave);

        // A freshly opened screen loads the new articles and prices; the wait covers a table that
        // fills after the window shows.
        NewArtikl norm = open("newArtikl.fxml");
        waitFor(() -> !norm.artikliTable.getItems().isEmpty());
        fxRun(() -> {
            select(norm, "1003");
            norm.clickNorm();
            addComponent(norm, "2001", "0.2");
            addComponent(norm, "2002", "0.01");
        });
        // 0.2 x 30 + 0.01 x 40 = 6.4 for 100
        assertEquals("6", fx(() -> norm.unitPriceLbl.getText()));
        // The cost label shows 6.4 rounded to 6, and the margin is 100 - 6 = 94.
        assertEquals("94", fx(() -> norm.profitLbl.getText()));
        // One stored norm row per component added.
        assertEquals(2, Main.con.getNorm("1003").size());
        close(norm.btnVnesi);
    }

    @Test
    @Order(5)
    void theArticleListIsPrintedAndThePriceListChangedSavedAndPrinted() throws Exception {
        NewArtikl view = open("newArtikl.fxml");
        printsAPage(view::clickPrint);
        close(view.btnVnesi);

        Cenovnik prices = open("cenovnik.fxml");
        fxRun(() -> {
            // Sale and purchase prices of 1003 are both edited in one save, and each is read back
            // separately.
            commit(prices, prices.cenaCol, "1003", 110.0);
            commit(prices, prices.nabCenaCol, "1003", 70.0);
            prices.clickSave();
        });
        assertEquals(110, Main.con.getCena("1003"));
        assertEquals(70, Main.con.getNabCena("1003").getNabCena());
        printsAPage(prices::clickPrint);
        close(prices.btnSave);

        // a count entered now is printed at those prices: 2 x 110
        Popis count = open("popis.fxml");
        fxRun(() -> {
            // The date is entered as dd.MM.yyyy text.
            count.edtPDate.setText("01.05.2025");
            count.edtPSifra.setText("1003");
            count.edtPKol.setText("2");
            count.clickAdd();
        });
        printsAPage(count::clickPrint);
        assertEquals(110.0, fx(() -> count.popisTable.getItems().get(0).getCena())); // the price the printout values it at
        close(count.edtPSifra);
    }

    @Test
    @Order(6)
    void theArticleCardSinceTheLastCountFromACodeAndFromThePickerItsHistoryAndPrint() throws Exception {
        // Dates are yyyyMMdd ints. The "p" row on 20250201 is the count of 10, so the card starts
        // there and leaves out the purchase of 100 before it.
        Main.con.insertNabavka(purchase("2001", "Млеко", 100, 20250101));
        Main.con.insertKartica(purchase("2001", "Млеко", 10, 20250201), "p");
        Main.con.insertNabavka(purchase("2001", "Млеко", 5, 20250301));
        Main.con.insertKartica(sale("2001", "Млеко", 3, 40, 20250302, ""), "");
        KarticaControl card = open("kartica.fxml");
        // before any search a box is unticked and the empty card printed
        List<Throwable> thrown = new ArrayList<>();
        fxRun(() -> {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
            card.prodBox.setSelected(false);
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        });
        assertEquals(List.of(), thrown);
        printsAPage(card::clickPrint);
        fxRun(() -> card.searchNSifra.setText("2001"));
        assertEquals(2, fx(() -> card.karticaTable.getItems().size())); // the sale stays hidden
        // Ticking the box brings the sale into the table.
        fxRun(() -> card.prodBox.setSelected(true));
        // the count of 10, a purchase of 5 and a sale of 3: the purchase before the count is left out
        assertEquals(3, fx(() -> card.karticaTable.getItems().size()));
        DecimalFormat f = new DecimalFormat("##.00");
        // Balance 10 + 5 - 3 = 12, received 10 + 5 = 15, sold 3, each in the card's two-decimal
        // format.
        assertEquals(f.format(12), fx(() -> card.saldoTxt.getText()));
        assertEquals(f.format(15), fx(() -> card.primTxt.getText()));
        assertEquals(f.format(3), fx(() -> card.prodTxt.getText()));
        // Received value is 15 x 30 = 150; the sale total is 3 x 40 = 120.
        assertEquals(f.format(150) + " " + Main.currency, fx(() -> card.nabVredTxt.getText()));
        assertEquals(f.format(150 - 120) + " " + Main.currency, fx(() -> card.saldoVredTxt.getText())); // received less sold, as the quantity

        // The code is cleared so the pick below is what fills it again.
        fxRun(() -> card.searchNSifra.setText(""));
        // runLater instead of fxRun, so the test thread goes on to find the picker window while
        // clickList is still running; the checked exception is wrapped because a Runnable cannot
        // throw it.
        Platform.runLater(() -> {
            try {
                card.clickList();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor(() -> window("Select Artikli") != null);
        fxRun(() -> {
            // The list is found by its fx:id, 2001 is selected, and a primary-button event with
            // click count 2 is fired, the double click that picks it.
            ListView<Object> list = (ListView<Object>) window("Select Artikli").getScene().lookup("#popisList");
            list.getSelectionModel().select(list.getItems().stream()
                    .filter(o -> ((Artikli) o).getCode().equals("2001")).findFirst().orElseThrow());
            Event.fireEvent(list, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
        });
        // The box is still ticked, so the picked article shows all three rows.
        waitFor(() -> "2001".equals(card.searchNSifra.getText()) && card.karticaTable.getItems().size() == 3);

        fxRun(card::clickHistory);
        waitFor(() -> window("Историска картица") != null);
        TableView<Kartica> history = fx(() -> (TableView<Kartica>) window("Историска картица").getScene().lookup("#historyTable"));
        waitFor(() -> history.getItems().size() == 3);
        // The third history column holds the article code.
        assertEquals("2001", fx(() -> history.getColumns().get(2).getCellData(0)));
        fxRun(() -> window("Историска картица").hide());
        printsAPage(card::clickPrint);
        close(card.btnList);
    }

    @Test
    @Order(7)
    void theCurrentStockAllByNameCodePunktAndCategoryWithItsValuesPrinted() throws Exception {
        // The sale of one sugar is tagged with punkt "1", and selecting Бар below is expected to
        // show just that row.
        Main.con.insertPunkt("Бар");
        Main.con.insertKartica(sale("2002", "Шеќер", 1, 50, 20250303, "1"), "");
        Zaliha stock = open("zaliha.fxml");
        waitFor(() -> !stock.zalihaTable.getItems().isEmpty() && !stock.punktBox.getItems().isEmpty());
        // 1001 is at -1 from test 2's sale, 2001 at 12 from test 6, and 2002 at -1 from the sale
        // above; the rows are sorted so table order does not matter.
        assertEquals(List.of("1001 -1.0", "2001 12.0", "2002 -1.0"), rows(stock));
        fxRun(() -> stock.searchLName.setText("мле"));
        assertEquals(List.of("2001 12.0"), rows(stock));
        fxRun(() -> stock.searchLSifra.setText("2002"));
        assertEquals(List.of("2002 -1.0"), rows(stock));
        // The filters narrow only the table items, while stock.list keeps all three loaded rows.
        assertEquals(3, stock.list.size(), "the full load the print uses");
        fxRun(() -> stock.punktBox.getSelectionModel().select(stock.punktBox.getItems().stream()
                .filter(p -> p.getName().equals("Бар")).findFirst().orElseThrow()));
        assertEquals(List.of("2002 -1.0"), rows(stock));
        // The category filter keeps 1001, whose category was renamed in test 3.
        fxRun(() -> stock.kategorijaBox.getSelectionModel().select("Напитоци"));
        assertEquals(List.of("1001 -1.0"), rows(stock));

        // all again with the value columns: 12 l bought at 30 and sold at 40
        fxRun(() -> {
            // The items are reloaded in full because the filters above narrowed them, then the
            // value columns are added.
            stock.zalihaTable.setItems(FXCollections.observableArrayList(Main.con.getLager()));
            stock.clickExpand();
        });
        assertEquals(7, fx(() -> stock.zalihaTable.getColumns().size()));
        // 12 x 30 = 360 purchase value, 12 x 40 = 480 sale value, and 480 - 360 = 120; the sugar's
        // negative stock adds nothing.
        assertEquals("360 " + Main.currency, fx(() -> stock.nabVredTxt.getText()));
        assertEquals("480 " + Main.currency, fx(() -> stock.prodVredTxt.getText()));
        assertEquals("120 " + Main.currency, fx(() -> stock.potentialTxt.getText()));
        printsAPage(stock::clickPrint);
        close(stock.btnExpand);
    }

    @Test
    @Order(8)
    void theNewestPriceRowGivesTheSalePriceAndTheNewestPurchasePriceStays() throws Exception {
        // The pauses give each new price row a later timestamp, since the newest row decides the
        // price read back.
        Thread.sleep(20);
        // Sale price 120 and purchase price 75 arrive in one price row.
        Main.con.insertCeni("1003", 120, 0, 0, 0, 75, 0);
        assertEquals(120, Main.con.getCena("1003"));
        assertEquals(75, Main.con.getNabCena("1003").getNabCena());
        // a newer sale price set on the article itself carries no purchase price
        Thread.sleep(20);
        Artikli latte = stored("1003");
        latte.setCena(125);
        // Saving the article writes a newer price row with 125, yet the purchase price read back
        // is still 75.
        Main.con.updateArtikl(latte, "1003");
        assertEquals(125, Main.con.getCena("1003"));
        assertEquals(75, Main.con.getNabCena("1003").getNabCena());
        assertEquals(125, stored("1003").getCena());
        assertEquals(75, stored("1003").getNabCena());
    }

    @Test
    @Order(9)
    void aNormCostsItsComponentsPurchasePricesLessTheirPurchaseTax() throws Exception {
        // Runs after test 8, with the component purchase prices of 30 and 40 from test 4.
        NewArtikl view = open("newArtikl.fxml");
        waitFor(() -> !view.artikliTable.getItems().isEmpty());
        fxRun(() -> {
            select(view, "1003");
            view.clickNorm();
        });
        // 0801 takes 18 %: 0.2 x 24.6 = 4.92, rounded to 5; + 0.01 x 32.8 = 5.33, rounded to 5
        assertEquals("5.0", fx(() -> view.unitPriceLbl.getText()));
        // The margin must equal the selling-price label less the cost of 5.
        assertEquals(Double.parseDouble(fx(() -> view.sellingPriceLbl.getText())) - 5,
                Double.parseDouble(fx(() -> view.profitLbl.getText())));
        close(view.btnVnesi);
    }

    @Test
    @Order(10)
    void stockIsTheKarticaBalanceSinceTheLastCountLessStornoWithNoValueWhenNegative() throws Exception {
        // The storno flag leaves milk at 12, the same balance as before the row was added.
        Kartica storno = sale("2001", "Млеко", 2, 40, 20250305, "");
        storno.setStorno("s");
        Main.con.insertKartica(storno, "");
        List<Kartica> lager = Main.con.getLager();
        Kartica milk = lager.stream().filter(k -> k.getSifraArt().equals("2001")).findFirst().orElseThrow();
        // For the milk, getKolicina holds the margin 480 - 360 = 120 here.
        assertEquals(List.of(12.0, 360.0, 480.0, 120.0),
                List.of(milk.getSaldo(), milk.getTotalCenaDDV(), milk.getTotalCena(), milk.getKolicina()));
        Kartica sugar = lager.stream().filter(k -> k.getSifraArt().equals("2002")).findFirst().orElseThrow();
        // A negative balance gets no values: 0 for the sale total and for the margin.
        assertEquals(List.of(-1.0, 0.0, 0.0), List.of(sugar.getSaldo(), sugar.getTotalCena(), sugar.getKolicina()));

        // a later count starts every article's stock again
        Main.con.insertKartica(purchase("2002", "Шеќер", 7, 20250401), "p");
        assertEquals(List.of("1001 -1.0", "2002 7.0"),
                Main.con.getLager().stream().map(k -> k.getSifraArt() + " " + k.getSaldo()).sorted().toList());
    }

    // ---------------------------------------------------------------------------------------------

    /** A stock row bought (or counted) at 30 a unit. */
    private static Kartica purchase(String sifra, String name, double kol, int date) {
        Kartica k = row(sifra, name);
        k.setKolicina(kol);
        k.setDateVnes(date);
        k.setEdCenaDDV(30);
        k.setTotalCenaDDV(kol * 30);
        return k;
    }

    /**
     * Fills the sale fields only: quantity sold, sale date, regular price and total = quantity x
     * price, for example 3 x 40 = 120.
     */
    private static Kartica sale(String sifra, String name, double kol, double cena, int date, String punkt) {
        Kartica k = row(sifra, name);
        k.setKolicinaProd(kol);
        k.setDateProd(date);
        k.setCenaRegular(cena);
        k.setTotal(kol * cena);
        k.setPunkt(punkt);
        return k;
    }

    /**
     * Every field starts blank or zero, then code and name are set; every row uses the unit "л",
     * the sugar too.
     */
    private static Kartica row(String sifra, String name) {
        Kartica k = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "",
                0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
        k.setSifraArt(sifra);
        k.setName(name);
        k.setEdinicaMerka("л");
        return k;
    }

    private static void fill(NewArtikl view, String sifra, String naziv, String merka, String barcode, String cena) {
        view.sifraTxt.setText(sifra);
        view.nazivTxt.setText(naziv);
        view.merkaTxt.setText(merka);
        view.barcodeTxt.setText(barcode);
        view.cenaTxt.setText(cena);
    }

    /** The first found article changed to this name and price. */
    private static void edit(NewArtikl view, String naziv, String cena) throws Exception {
        view.artikliTable.getSelectionModel().select(0);
        view.clickChange();
        view.nazivTxt.setText(naziv);
        view.cenaTxt.setText(cena);
        view.clickSaveChange();
    }

    /**
     * Runs the search, then reads the trimmed codes the table shows.
     */
    private static List<String> codes(NewArtikl view, FxRun search) throws Exception {
        fxRun(search);
        return fx(() -> view.artikliTable.getItems().stream().map(a -> a.getCode().trim()).toList());
    }

    /**
     * Throws NoSuchElementException if the code is not in the table.
     */
    private static void select(NewArtikl view, String sifra) {
        view.artikliTable.getSelectionModel().select(view.artikliTable.getItems().stream()
                .filter(a -> a.getCode().trim().equals(sifra)).findFirst().orElseThrow());
    }

    /**
     * The component is picked from the norm combo box by code, and clickPlus adds it with the
     * typed quantity.
     */
    private static void addComponent(NewArtikl view, String sifra, String kol) {
        view.normBox1.getSelectionModel().select(view.normBox1.getItems().stream()
                .filter(a -> a.getCode().trim().equals(sifra)).findFirst().orElseThrow());
        view.edtNorm1.setText(kol);
        view.clickPlus();
    }

    /** An edit committed in a price-list cell, as its text field cell commits it. */
    private static void commit(Cenovnik view, TableColumn<Artikli, Double> col, String sifra, double value) {
        int row = 0;
        while (!view.artikliTable.getItems().get(row).getCode().trim().equals(sifra)) row++;
        Event.fireEvent(col, new TableColumn.CellEditEvent<>(view.artikliTable,
                new TablePosition<>(view.artikliTable, row, col), TableColumn.editCommitEvent(), value));
    }

    /** Loads a view of Res/ as the main screen's openers do (with the bundle) and shows it. */
    private static <T> T open(String fxml) throws Exception {
        return fx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("Res/" + fxml), Main.resources);
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            stage.show();
            return loader.getController();
        });
    }

    /**
     * Hides the whole window that holds the given control.
     */
    private static void close(Node node) throws Exception {
        fxRun(() -> node.getScene().getWindow().hide());
    }


    /** The article as the program loads its list (getHuroart): with category and newest prices. */
    private static Artikli stored(String sifra) {
        return Main.con.getHuroart().stream().filter(a -> a.getCode().equals(sifra)).findFirst().orElseThrow();
    }

    /**
     * Each row becomes "code balance" and the list is sorted, so the check does not depend on
     * table order.
     */
    private static List<String> rows(Zaliha stock) throws Exception {
        return fx(() -> stock.zalihaTable.getItems().stream()
                .map(k -> k.getSifraArt().trim() + " " + k.getSaldo()).sorted().toList());
    }

    /** The print dialog answered with the default printer (CUPS PDF): a new PDF comes out. */
    private static void printsAPage(FxRun print) throws Exception {
        int before = pdfCount();
        answer(press(ButtonType.OK));
        fxRun(print);
        waitFor(() -> pdfCount() > before);
    }

}
