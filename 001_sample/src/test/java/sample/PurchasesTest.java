/*
 * Drives the restaurant module's purchase screen and the windows it opens. The tests run in a
 * fixed order, and each builds on the stock the earlier ones left. Purchases and the return are
 * dated yesterday, between the start count and today's count, so the differences and the final
 * stock follow from all of them. Helpers find windows by title, controls by fx:id and buttons by
 * text. rows() reads the database directly to check what the screens stored.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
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

import impl.org.controlsfx.skin.AutoCompletePopup;
import sample.Database.DBConnect;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Razliki;

/**
 * Purchases, returns, PLT, counts, their differences and production, from the restaurant module
 * with norms (2), logged in as Test User, through the screens its Артикли menu opens; then the
 * rules they rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PurchasesTest extends FxTest {

    /**
     * TODAY is today as yyyyMMdd digits. TODAY_TEXT is the same day as dd.MM.yyyy, for the count's
     * date field.
     */
    static final int TODAY = Integer.parseInt(LocalDate.now().toString().replace("-", ""));
    static final String TODAY_TEXT = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    /** Purchases are dated the day before, so that they fall between the start count and today's count. */
    static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

    @BeforeAll
    static void startWithArticlesClientNormAndLogIn() throws Exception {
        // Bread 1201 uses 0.5 of flour 1101 and 1 of yeast 1103 per piece. Supplier 501 is the
        // client the purchases name. The prices given to art() (60, 80, 20, 40, 30) are what the
        // cena column later shows.
        startProgram(2);
        fxRun(() -> {
            Main.con.insertArtikl(art("1101", "Брашно", "кг", "5310001", 60));
            Main.con.insertArtikl(art("1102", "Шеќер", "кг", "5310002", 80));
            Main.con.insertArtikl(art("1103", "Квасец", "пар", "5310003", 20));
            Main.con.insertArtikl(art("1201", "Леб", "пар", "5310004", 40));
            Main.con.insertArtikl(art("1104", "Сол", "кг", "5310005", 30));
            Main.con.insertNorm("1201", "1101", 0.5);
            Main.con.insertNorm("1201", "1103", 1);
            Main.con.insertClient(new Client("4030000000001", "Добавувач ДОО", "ул. Прва 1", "Скопје", "1000", "300000000000001", true, "501"));
            Main.artikliList.setAll(Main.con.getHuroart());
            Main.controller.edtPass.setText("000000");
            Main.controller.logIn();
        });
    }

    @Test
    @Order(1)
    void purchaseWithLinesByNameBarcodeAndPickerIsEditedDeletedRenewedAndSearched() throws Exception {
        Stage s = openNabavka();
        header(s, "03", "501", "F-77");
        fxRun(() -> node(s, "edtSifra").requestFocus());
        // Typing part of the name opens the autocomplete popup. Firing a SuggestionEvent for its
        // first suggestion chooses flour.
        fxRun(() -> this.<TextField>node(s, "edtSifra").setText("Браш"));
        waitFor(() -> popup() != null && !popup().getSuggestions().isEmpty());
        fxRun(() -> Event.fireEvent(popup(), new AutoCompletePopup.SuggestionEvent<>(popup().getSuggestions().get(0))));
        // 10 × 50 = 500 net, and 590 with 18% tax.
        line(s, "10", "50", "59", "500", "590");
        // The barcode field chooses sugar: 5 × 70 = 350 net, and 413 with tax.
        fxRun(() -> this.<TextField>node(s, "searchBarcode").setText("5310002"));
        line(s, "5", "70", "82.6", "350", "413");
        // The picker button is queued through runLater instead of fxRun, and its window is then
        // awaited by title. Its filter is set to 1103, so the first row is yeast, which a
        // synthetic double click chooses.
        Platform.runLater(() -> this.<Button>node(s, "btnListArtikli").fire());
        waitFor(() -> window("Избери Артикл") != null);
        fxRun(() -> {
            ListView<?> list = (ListView<?>) window("Избери Артикл").getScene().lookup("#popisList");
            ((TextField) window("Избери Артикл").getScene().lookup("#searchPSifra")).setText("1103");
            list.getSelectionModel().select(0);
            Event.fireEvent(list, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        // The chosen name is trimmed before it is compared.
        waitFor(() -> "Квасец".equals(this.<TextField>node(s, "edtNaz").getText().trim()));
        line(s, "10", "15", "17.7", "150", "177");
        // Stored tax is the with-tax total minus the net total, rounded to one decimal: 590 − 500
        // = 90, 413 − 350 = 63 and 177 − 150 = 27. cena holds each article's price from art(), not
        // the purchase price.
        assertEquals(List.of("1101 10.0 90.0 60.0 F-77", "1102 5.0 63.0 80.0 F-77", "1103 10.0 27.0 20.0 F-77"),
                rows("select sifraArt, kolicina, totalCenaDDV - totalCena + 0 as ddv, cena, brDokOdDob from KARTICA where tipDokument = '03' order by sifraArt",
                        r -> r.getString(1).trim() + " " + r.getDouble(2) + " " + Math.round(r.getDouble(3) * 10) / 10.0 + " " + r.getDouble(4) + " " + r.getString(5)));

        TableView<Kartica> table = node(s, "nabavkaTable");
        // Sugar is edited to 6 pieces. The wait watches column 8 of sugar's row until it shows
        // 6.0. The stored line then reads quantity 6 and 496.0 with tax for the 495.6 typed.
        fxRun(() -> table.getSelectionModel().select(rowOf(table, "1102")));
        fxRun(() -> this.<Button>node(s, "btnNChange").fire());
        waitFor(() -> !this.<Button>node(s, "btnNSave").isDisabled());
        fxRun(() -> {
            set(s, "edtKol", "6");
            set(s, "edtTotalCena", "420");
            set(s, "edtTotalCenaDDV", "495.6");
            this.<Button>node(s, "btnNSave").fire();
        });
        waitFor(() -> table.lookupAll(".table-cell").stream().anyMatch(n -> n instanceof TableCell<?, ?> c
                && c.getTableColumn() == table.getColumns().get(8) && c.getIndex() == rowOf(table, "1102") && "6.0".equals(c.getText())));
        assertEquals(List.of("6.0 496.0"), rows("select kolicina, totalCenaDDV from KARTICA where sifraArt = '1102'",
                r -> r.getDouble(1) + " " + r.getDouble(2)));

        // With the code filter 1103, yeast is row 0 and is deleted. Clearing the filter shows the
        // other lines again.
        fxRun(() -> {
            set(s, "searchSifra", "1103");
            table.getSelectionModel().select(0);
            this.<Button>node(s, "btnNDelete").fire();
            set(s, "searchSifra", "");
        });
        assertEquals(List.of("1101", "1102"), rows("select sifraArt from KARTICA where tipDokument = '03' order by sifraArt", r -> r.getString(1).trim()));

        // Нов документ unlocks the form and clears the document number.
        fxRun(() -> button(s, "Нов документ").fire());
        assertFalse(fx(() -> node(s, "vBoxMain").isDisabled()));
        assertEquals("", fx(() -> this.<TextField>node(s, "edtBrDok").getText()));

        // Each filter counts the rows it leaves and is then cleared. The counts are one sugar
        // line, and both remaining lines under document number 1 and supplier document F-77.
        assertEquals(1, searched(s, "searchSifra", "1102"));
        assertEquals(2, searched(s, "searchBrDok", "1"));
        assertEquals(2, searched(s, "searchBrDokOdDob", "F-77"));
        assertEquals("F-77", fx(() -> table.getColumns().get(3).getCellData(0)));
        fxRun(() -> s.hide());
    }

    @Test
    @Order(2)
    void returnIsStoredNegativeAndLowersTheStock() throws Exception {
        Stage s = openNabavka();
        // Type 06 is a return. The 2 flour at 59 are stored as −2 and −118, so flour stock falls
        // from 10 to 8 and sugar stays at the 6 edited in.
        header(s, "06", "501", "R-1");
        fxRun(() -> this.<TextField>node(s, "searchBarcode").setText("5310001"));
        line(s, "2", "50", "59", "100", "118");
        assertEquals(List.of("-2.0 -118.0 R-1"), rows("select kolicina, totalCenaDDV, brDokOdDob from KARTICA where tipDokument = '06'",
                r -> r.getDouble(1) + " " + r.getDouble(2) + " " + r.getString(3)));
        assertEquals(8.0, stock("1101"));
        assertEquals(6.0, stock("1102"));
        fxRun(() -> s.hide());
    }

    @Test
    @Order(3)
    void pltOfAPurchaseIsPagedAndPrinted() throws Exception {
        // Thirty-five one-piece sugar lines of document 9 are written straight to the database,
        // enough to fill a second preview page.
        fxRun(() -> {
            for (int i = 1; i <= 35; i++) {
                Kartica k = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                k.setBrojDok("9"); k.setSifraArt("1102"); k.setName("Шеќер"); k.setKolicina(1); k.setDateVnes(Integer.parseInt(YESTERDAY.toString().replace("-", "")));
                k.setKomitent("501"); k.setTipDokument("03"); k.setTarifa_n("0801"); k.setTarifa("0801"); k.setRedenBroj(i);
                k.setEdCena(70); k.setEdCenaDDV(82.6); k.setTotalCena(70); k.setTotalCenaDDV(82.6); k.setCenaRegularProdazna(80);
                Main.con.insertNabavka(k);
            }
        });
        Stage s = openNabavka();
        Stage plt = openFromRow(s, "ПЛТ", "9", "Преглед на приемница");
        waitFor(() -> "1/2".equals(((Label) plt.getScene().lookup("#pageNumerator")).getText()));
        fxRun(() -> button(plt, ">").fire());
        assertEquals("2/2", fx(() -> ((Label) plt.getScene().lookup("#pageNumerator")).getText()));
        fxRun(() -> ((Button) plt.getScene().lookup("#btnPrint")).fire());
        assertFalse(fx(plt::isShowing), "the preview closes once every page is printed");
        fxRun(() -> s.hide());
    }

    @Test
    @Order(4)
    void purchaseIsShownAsAnInvoiceAndPrinted() throws Exception {
        Stage s = openNabavka();
        // Purchase document 1 opens in the invoice preview, titled as a receipt with the supplier
        // as the buyer. The OK_DONE answer for the print dialog is queued before printing.
        Stage preview = openFromRow(s, "Печати", "1", "Преглед на фактура");
        waitFor(() -> ((Label) preview.getScene().lookup("#fakturaLbl")).getText().startsWith("ПРИЕМНИЦА бр."));
        assertEquals("Добавувач ДОО", fx(() -> ((Label) preview.getScene().lookup("#buyerTxt")).getText()));
        answer(pane -> pane.getButtonTypes().stream().filter(b -> b.getButtonData() == ButtonBar.ButtonData.OK_DONE)
                .findFirst().ifPresent(b -> ((Button) pane.lookupButton(b)).fire()));
        fxRun(() -> ((Button) preview.getScene().lookup("#btnPrint")).fire());
        assertFalse(fx(preview::isShowing));
        fxRun(() -> s.hide());
    }

    @Test
    @Order(5)
    void countsAreEnteredPrintedSavedBrowsedCorrectedAndGetOpeningValues() throws Exception {
        // The start count (00) takes no date, and today's count (01) gets TODAY_TEXT. Together
        // they store six counted lines.
        count("00", null, "1101 5", "1102 2", "1103 4");
        count("01", TODAY_TEXT, "1101 7", "1102 8", "1103 4");
        assertEquals(6, rows("select sifraArt from KARTICA where popis = 'p'", r -> r.getString(1)).size());

        Stage s = openNabavka();
        // Index 1 of tipBox opens the Попис window. Listing the counts and picking today's date
        // shows its three lines.
        fxRun(() -> {
            this.<ComboBox<String>>node(s, "tipBox").getSelectionModel().select(1);
            this.<Button>node(s, "btnAddTip").fire();
        });
        waitFor(() -> window("Попис") != null);
        Stage b = window("Попис");
        fxRun(() -> this.<Button>node(b, "btnListPopisi").fire());
        fxRun(() -> this.<ComboBox<Object>>node(b, "popisBox").getSelectionModel().select(String.valueOf(TODAY)));
        TableView<Kartica> t = node(b, "popisTable");
        assertEquals(3, fx(() -> t.getItems().size()));
        // Sugar's count is corrected to 9 and saved after a YES confirmation.
        fxRun(() -> {
            t.getSelectionModel().select(rowOf(t, "1102"));
            this.<Button>node(b, "btnPChange").fire();
            set(b, "edtPKol", "9");
        });
        answer(press(ButtonType.YES));
        fxRun(() -> this.<Button>node(b, "btnPSaveChanges").fire());
        assertEquals(List.of("9.0"), rows("select kolicina from KARTICA where popis = 'p' and sifraArt = '1102' and tipDokument = '01'",
                r -> String.valueOf(r.getDouble(1))));

        // The opening-values dialog gets 1000 and "1500,5". The comma decimal is stored as 1500.5
        // under today's date.
        answer(pane -> {
            List<Node> fields = new ArrayList<>(pane.lookupAll(".text-field"));
            ((TextField) fields.get(0)).setText("1000");
            ((TextField) fields.get(1)).setText("1500,5");
            ((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire();
        });
        fxRun(() -> button(b, "Почетни вредности").fire());
        assertEquals(List.of(TODAY + " 1000.0 1500.5"), rows("select dateofpopis, nabVrednost, prodVrednost from INITIAL_POPIS_VALUES",
                r -> r.getInt(1) + " " + r.getDouble(2) + " " + r.getDouble(3)));
        fxRun(() -> { b.hide(); s.hide(); });
    }

    @Test
    @Order(6)
    void differencesBetweenTheLastTwoCounts() throws Exception {
        fxRun(() -> Main.controller.clickRazliki());
        waitFor(() -> window("Пописни Разлики") != null);
        TableView<Razliki> t = node(window("Пописни Разлики"), "razlikiTable");
        // Sorted by code. The difference is the counted quantity minus the bought one, since
        // nothing is sold yet: 7 − 13 = −6, 9 − 43 = −34 and 4 − 4 = 0.
        List<String> got = fx(() -> t.getItems().stream().sorted((a, c) -> a.getSifra().compareTo(c.getSifra()))
                .map(r -> r.getSifra().trim() + " " + r.getPrethodnaKolicina() + " " + r.getNabaveno() + " " + r.getProdadeno()
                        + " " + r.getNovKolicina() + " " + r.getRazlika()).toList());
        // The start count's own quantity is part of "bought": Брашно 5 + 10 - 2 returned = 13, counted 7;
        // Шеќер 2 + 6 + 35 (document 9) = 43, counted 9; Квасец 4 (its purchase line was deleted), counted 4.
        assertEquals(List.of("1101 5.0 13.0 0.0 7.0 -6.0", "1102 2.0 43.0 0.0 9.0 -34.0", "1103 4.0 4.0 0.0 4.0 0.0"), got);
        fxRun(() -> window("Пописни Разлики").hide());
    }

    @Test
    @Order(7)
    void productionAndWriteOffChangeTheStock() throws Exception {
        // Stock here equals today's count for the counted articles and 0 for bread and salt.
        assertEquals(List.of(7.0, 9.0, 4.0, 0.0, 0.0), List.of(stock("1101"), stock("1102"), stock("1103"), stock("1201"), stock("1104")));
        fxRun(() -> Main.controller.clickProizvodstvo());
        waitFor(() -> window("Производство на Артикли") != null);
        Stage s = window("Производство на Артикли");
        TableView<Artikli> made = node(s, "artikliTable");
        TableView<Artikli> all = node(s, "rasturTable");
        waitFor(() -> made.getItems() != null && !made.getItems().isEmpty() && all.getItems() != null);
        // Producing 4 breads, with the quantity answer queued first: flour 7 − 4 × 0.5 = 5, yeast
        // 4 − 4 × 1 = 0, bread 0 + 4 = 4.
        fxRun(() -> made.getSelectionModel().select(rowOf(made, "1201")));
        answer(type("4"));
        fxRun(() -> this.<Button>node(s, "btnEdit").fire());
        // 4 breads of 0.5 кг flour and 1 yeast each.
        assertEquals(List.of(5.0, 0.0, 4.0), List.of(stock("1101"), stock("1103"), stock("1201")));
        // Writing off 1 salt from zero stock leaves −1.
        fxRun(() -> all.getSelectionModel().select(rowOf(all, "1104")));
        answer(type("1"));
        fxRun(() -> button(s, "Растур").fire());
        assertEquals(-1.0, stock("1104"));
        // Production and the write-off leave three rows of type 10 and one row of type 30.
        assertEquals(List.of("10", "10", "10", "30"), rows("select tipDokument from KARTICA where tipDokument in ('10', '30') order by tipDokument",
                r -> r.getString(1).trim()));
        fxRun(() -> s.hide());
    }

    @Test
    @Order(8)
    void aSaleBetweenTheCountsIsExpectedToBeMissing() throws Exception {
        // A sale of 3 sugar dated yesterday is inserted directly and falls between the two counts.
        fxRun(() -> {
            Kartica sale = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
            sale.setSifraArt("1102"); sale.setName("Шеќер"); sale.setKolicinaProd(3);
            sale.setDateProd(Integer.parseInt(YESTERDAY.toString().replace("-", ""))); sale.setStorno("");
            Main.con.insertKartica(sale, "");
        });
        // The difference is counted minus expected, so 9 − 40 = −31.
        Razliki r = fx(() -> Main.con.getPopisniRazliki().stream().filter(x -> x.getSifra().trim().equals("1102")).findFirst().orElseThrow());
        // 43 in, 3 sold: 40 expected, 9 counted.
        assertEquals(List.of(43.0, 3.0, 40.0, -31.0), List.of(r.getNabaveno(), r.getProdadeno(), r.getProgSostojba(), r.getRazlika()));
    }

    // ---- the screens, as a user reaches them

    private Stage openNabavka() throws Exception {
        // An open purchase window is hidden first so that clickNabavka opens a fresh one. The
        // window is found by its localized title from the resource bundle.
        fxRun(() -> {
            if (window(Main.resources.getString("prc.title")) != null) window(Main.resources.getString("prc.title")).hide();
            Main.controller.clickNabavka();
        });
        waitFor(() -> window(Main.resources.getString("prc.title")) != null);
        return window(Main.resources.getString("prc.title"));
    }

    /** Chooses the document type and fills the header: date (Enter gives the next number), supplier. */
    private void header(Stage s, String tip, String komitent, String brDokOdDob) throws Exception {
        fxRun(() -> {
            ComboBox<String> tipBox = node(s, "tipBox");
            // The type is matched by its code prefix, such as "03" for a purchase or "06" for a
            // return.
            tipBox.getSelectionModel().select(tipBox.getItems().stream().filter(t -> t.startsWith(tip)).findFirst().orElseThrow());
            this.<Button>node(s, "btnAddTip").fire();
            set(s, "edtDate", String.format("%02d.%02d.%d", YESTERDAY.getDayOfMonth(), YESTERDAY.getMonthValue(), YESTERDAY.getYear()));
            key(node(s, "edtDate"), KeyCode.ENTER);
            set(s, "edtKom", komitent);
            set(s, "edtBrDokOdDob", brDokOdDob);
            this.<Button>node(s, "btnNNext").fire();
        });
    }

    /** Quantity and the four prices of the article just chosen, then Внеси. */
    private void line(Stage s, String kol, String ed, String edDdv, String total, String totalDdv) throws Exception {
        fxRun(() -> {
            set(s, "edtKol", kol);
            set(s, "edtEdCena", ed);
            set(s, "edtEdCenaDDV", edDdv);
            set(s, "edtTotalCena", total);
            set(s, "edtTotalCenaDDV", totalDdv);
            this.<Button>node(s, "btnNAdd").fire();
        });
    }

    private Stage openFromRow(Stage s, String buttonText, String brDok, String title) throws Exception {
        fxRun(() -> {
            TableView<Kartica> table = node(s, "nabavkaTable");
            // The first type 03 row with this document number is selected before its button fires.
            table.getSelectionModel().select(table.getItems().stream().filter(k -> brDok.equals(k.getBrojDok())
                    && "03".equals(k.getTipDokument())).findFirst().orElseThrow());
            button(s, buttonText).fire();
        });
        waitFor(() -> window(title) != null);
        return window(title);
    }

    /** A count of type 00 or 01 from Набавка: the lines ("code quantity"), printed, then saved. */
    private Stage count(String tip, String date, String... lines) throws Exception {
        Stage s = openNabavka();
        fxRun(() -> {
            // Index 0 of tipBox is the start count 00 and index 1 is the 01 count. Each "code
            // quantity" pair is split on the space.
            this.<ComboBox<String>>node(s, "tipBox").getSelectionModel().select(tip.equals("00") ? 0 : 1);
            this.<Button>node(s, "btnAddTip").fire();
        });
        waitFor(() -> window("Попис") != null);
        Stage p = window("Попис");
        fxRun(() -> {
            if (date != null) {
                set(p, "edtPDate", date);
                key(node(p, "edtPDate"), KeyCode.ENTER);
            }
            for (String l : lines) {
                set(p, "edtPSifra", l.split(" ")[0]);
                set(p, "edtPKol", l.split(" ")[1]);
                this.<Button>node(p, "btnPAdd").fire();
            }
            button(p, "Печати").fire();
        });
        // After printing, the table must hold one row per given line. YES is queued for the save
        // confirmation, and the window must close once the count is saved.
        assertEquals(lines.length, fx(() -> this.<TableView<?>>node(p, "popisTable").getItems().size()));
        answer(press(ButtonType.YES));
        fxRun(() -> this.<Button>node(p, "btnPSave").fire());
        assertFalse(fx(p::isShowing));
        fxRun(() -> s.hide());
        return p;
    }

    // ---- helpers

    static Artikli art(String code, String name, String merka, String barcode, double cena) {
        // Builds an article with the given code, name, unit, barcode and price, all under tariff
        // 0801.
        return new Artikli(0, "", 0, code, 0, name, cena, "", "", 0, 0, "", "", merka, false, "", barcode, "0801", 0, "0801", "");
    }


    /**
     * The first showing autocomplete popup, or null while none is open, so waitFor can poll it.
     */
    static AutoCompletePopup<?> popup() {
        for (Window w : Window.getWindows()) {
            if (w instanceof AutoCompletePopup<?> a && w.isShowing()) return a;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T extends Node> T node(Stage s, String id) {
        // Looks the control up by fx:id in the stage's scene and returns null for a missing id.
        // The cast is unchecked, so a wrong type fails only where the result is used.
        return (T) s.getScene().lookup("#" + id);
    }

    static Button button(Stage s, String text) {
        // The first Button with exactly this text, enabled or not. If there is none, the lookup
        // fails with NoSuchElementException.
        return (Button) s.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> n instanceof Button b && text.equals(b.getText())).findFirst().orElseThrow();
    }

    void set(Stage s, String id, String text) {
        this.<TextField>node(s, id).setText(text);
    }

    static void key(Node n, KeyCode code) {
        // A KEY_PRESSED event without modifiers, fired straight at the node.
        Event.fireEvent(n, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
    }

    static int rowOf(TableView<?> t, String sifra) {
        // Kartica items are matched by article code and Artikli items by their code, both trimmed.
        // The row index is returned, and a missing code fails the test.
        for (int i = 0; i < t.getItems().size(); i++) {
            Object o = t.getItems().get(i);
            String code = o instanceof Kartica k ? k.getSifraArt() : ((Artikli) o).getCode();
            if (sifra.equals(code.trim())) return i;
        }
        throw new AssertionError("no row " + sifra);
    }

    int searched(Stage s, String field, String text) throws Exception {
        // The filter is set, the row count read and the filter cleared in one fx call, so the
        // table is left unfiltered.
        return fx(() -> {
            set(s, field, text);
            int n = this.<TableView<?>>node(s, "nabavkaTable").getItems().size();
            set(s, field, "");
            return n;
        });
    }

    /** The stock the Залиха screen shows. */
    static double stock(String sifra) throws Exception {
        // The saldo of the first stock row with this code. An article without a row counts as 0.
        return fx(() -> Main.con.getLager().stream().filter(k -> sifra.equals(k.getSifraArt().trim()))
                .mapToDouble(Kartica::getSaldo).findFirst().orElse(0));
    }

    /**
     * A row mapper that may throw, so JDBC getters can be called directly inside the lambdas.
     */
    interface Row<T> {
        T read(ResultSet r) throws Exception;
    }

    static <T> List<T> rows(String sql, Row<T> row) throws Exception {
        // Runs raw SQL on the shared connection inside fx, maps every row in order, and closes the
        // result set afterwards.
        return fx(() -> {
            List<T> out = new ArrayList<>();
            try (ResultSet r = DBConnect.con.createStatement().executeQuery(sql)) {
                while (r.next()) out.add(row.read(r));
            }
            return out;
        });
    }
}
