/*
 * Builds an on-screen, paged A4 form from a list of Kartica items and prints it. The caller fills
 * client, message, faktura and karticaList through the setters, and initialize then defers its
 * work with Platform.runLater. That work sums the totals into the controller's accumulator fields,
 * splits the items with paginate, and builds one VBox per page. The first page carries the
 * supplier and client header; the last page carries the totals, the three tax-rate blocks and the
 * signature lines. The finished pages are kept in pages, showPage puts one at a time into
 * container, and the next/previous handlers keep currentPage in range. clickPrint sends every page
 * in order to a printer the user picks, and clickImage loads a logo image and stores it.
 */
package sample;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.CustomElements.LabelHeader;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;
import sample.Objects.OrgEd;

public class PLTController {

    @FXML
    Label nameLbl, EDBLbl, addressLbl, accountLbl ;
    @FXML
    Label buyerTxt, buyerEDBTxt, buyerAddressTxt;
    @FXML
    Label fakturaLbl, dateLbl,pageNumerator;
    @FXML
    ImageView logoImage;
    @FXML
    Button btnPrint,btnNextPage,btnPrevPage;
    @FXML
    CheckBox ddvBox;
    @FXML
    VBox printDocument,recordsBox,container;

    Faktura faktura;
    Client client;
    ArrayList<Kartica> karticaList;

    /**
     * With the pattern "##.00" every amount gets exactly two decimals, no grouping and no leading
     * zero below one: 0.5 gives ".50" and 1234.567 gives "1234.57". The decimal separator comes
     * from the default locale, and rounding is DecimalFormat's default HALF_EVEN.
     */
    private final DecimalFormat f = new DecimalFormat("##.00");
    private String message;

   /**
    * Zero-based index into pages of the page now shown. clickNextPage and clickPrevPage keep it
    * between 0 and pages.size() - 1.
    */
   int currentPage = 0;
    /**
     * One fully built VBox per page, in print order. It is filled by initialize and read by
     * showPage and clickPrint.
     */
    ArrayList<VBox> pages = new ArrayList<>();

    /**
     * The first page holds 30 item rows and each later page holds 39. paginate and pageNoOffset
     * both read these constants, so row numbering stays consistent when either value changes.
     */
    private static final int FIRST_PAGE_ROWS = 30;
    private static final int OTHER_PAGE_ROWS = 39;

    /**
     * These hold the same 1120 by 580 size that the page builders set as literals. Only the width
     * constant is used, where appendTotals caps its boxes.
     */
    private static final double PRINTABLE_HEIGHT = 1120;
    private static final double PRINTABLE_WIDTH  = 580;



    /**
     * Grand totals over all items. They start at zero and calculateTotals only adds to them, so
     * each run adds the whole list again. appendTotals reads them on the last page.
     */
    double nabavenIznos = 0;
    double nabavenDDVTotal = 0;
    double prodazenIznos = 0;
    double presmetanDDVTotal = 0;

    /**
     * Purchase amounts without tax, bucketed by the item's getTarifa_n code in calculateTotals.
     */
    double nabavenIznos5 = 0;
    double nabavenIznos10 = 0;
    double nabavenIznos18 = 0;

    /**
     * Sale amounts with tax, bucketed by the item's getTarifa code.
     */
    double prodazenIznos5 = 0;
    double prodazenIznos10 = 0;
    double prodazenIznos18 = 0;

    /**
     * Tax paid on purchase, bucketed by getTarifa_n in the same switch as the purchase amounts.
     */
    double nabavenDDV5 = 0;
    double nabavenDDV10 = 0;
    double nabavenDDV18 = 0;

    /**
     * Tax contained in the sale amounts, bucketed by getTarifa in the same switch as the sale
     * amounts.
     */
    double presmetanDDV5 = 0;
    double presmetanDDV10 = 0;
    double presmetanDDV18 = 0;

    //------------------------------------------------------------------

    public void initialize(){

        // The body is deferred to a later FX pulse. initialize runs while the FXML is being
        // loaded, so setters called after loading have set karticaList, faktura, client and
        // message by the time this runs.
        Platform.runLater(() -> {

            // Totals must exist before any page is built, because appendTotals on the last page
            // reads the accumulator fields.
            calculateTotals();

            // Splits karticaList into chunks of 30 rows and then 39 rows. An empty item list gives
            // an empty result.
            List<List<Kartica>> pagesData = paginate();

            // An empty item list still gets one page with the header and the totals.
            if(pagesData.isEmpty())
                pagesData.add(new ArrayList<>());

            // Drops any pages from an earlier run so that pages matches the freshly built set.
            pages.clear();

            for(int i = 0; i < pagesData.size(); i++){

                VBox page;

                if(i == 0)
                    page = buildFirstPage(pagesData.get(i));
                else {
                    // The page number passed is i + 1, so the second chunk is page 2.
                    // buildStandardPage derives its first row number from that page number.
                    page = buildStandardPage(pagesData.get(i), i + 1);

                    // ⭐ ПРИНУДИТЕЛНО ПРЕСМЕТУВАЊЕ
                    page.applyCss();
                    page.layout();
                }

                // Totals go only on the last page. With a single chunk this is the first page,
                // which then carries both the header and the totals.
                if(i == pagesData.size() - 1){
                    appendTotals(page);
                }

                pages.add(page);
            }

            // Always starts on the first page. pages is non-empty here because of the empty-list
            // guard above.
            currentPage = 0;
            showPage(currentPage);
        });
    }


    /**
     * setAll replaces whatever page was in container. A node has only one parent, so the previous
     * page leaves the scene and later needs its own CSS and layout pass when printed. The index
     * must lie within pages. The counter reads, for example, "2/3".
     */
    private void showPage(int index){
        container.getChildren().setAll(pages.get(index));
        pageNumerator.setText((index + 1) + "/" + pages.size());
    }
    /**
     * Returns a VBox with, in order, the centred title, the supplier block, a caption and the
     * bordered client grid. faktura, message and client must already be set, and the supplier data
     * comes from the org unit that Main.con returns.
     */
    private VBox createFirstPageHeader() {

        // ================= FAKTURA =================
        String year = String.valueOf(faktura.getDateForm()).substring(0,4);
        // The title is message, the invoice number, a slash and the first four characters of
        // String.valueOf(getDateForm()). A date string shorter than four characters makes
        // substring throw.
        Label titleLbl = new Label(message + " " + faktura.getFakturaBr() + "/" + year);

        // ================= ORG ED =================
        OrgEd oe = Main.con.getSelectedOE();

        Label name = new Label(oe.getName());
        Label edb = new Label("ЕДБ: " + oe.getEdb());
        Label address = new Label(oe.getAddress());
        Label account = new Label(oe.getAccount());
        Label ET = new Label("ПЛТ Образец");
        // This local dateLbl is a new, empty label that shadows the FXML field of the same name.
        // The field is left untouched.
        Label dateLbl = new Label();

        Platform.runLater(() -> {});

        // стилови
        name.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");

        edb.setStyle("-fx-font-size: 7px;");
        address.setStyle("-fx-font-size: 7px;");
        account.setStyle("-fx-font-size: 7px;");

        ET.setStyle("-fx-font-size: 7px;");

        dateLbl.setStyle("-fx-font-size: 7px;");

        titleLbl.setStyle("-fx-font-size: 15px; -fx-font-weight: bold;");

        VBox top = new VBox(titleLbl);
        top.setAlignment(Pos.CENTER);

        // ================= LEFT SIDE =================
        VBox left = new VBox(2, name, edb, address, account,ET);

        // ================= RIGHT SIDE (DATE) =================
        VBox right = new VBox(2, dateLbl);
        // The right column holds only the empty date label, aligned to its top-right corner.
        right.setAlignment(Pos.TOP_RIGHT);

        // ================= HEADER =================
        HBox header = new HBox(left, right);
        header.setSpacing(10);
        header.setPadding(new Insets(5, 0, 10, 0));
        header.setAlignment(Pos.TOP_LEFT);

        // ================= CLIENT BOX =================
        GridPane clientInfo = new GridPane();
        // A two-column grid: captions sit in column 0 and bold values in column 1, across three
        // rows (client name, tax number, address).
        clientInfo.setStyle("-fx-border-radius: 5px; -fx-border-color: #000000");

        clientInfo.setAlignment(Pos.CENTER_LEFT);
        clientInfo.setPadding(new Insets(5));
        clientInfo.setHgap(10);
        clientInfo.setPrefWidth(300);

        Label clientTitle = new Label("Клиент: ");
        Label clientValue = new Label(client.getName());

        Label EDB = new Label("ЕДБ: ");
        Label EDBValue = new Label(client.getEdb());

        Label address2 = new Label("Адреса: ");
        Label addressValue = new Label(client.getAddress());

        // стилови
        clientTitle.setStyle("-fx-font-size: 7px;");
        clientValue.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");

        EDB.setStyle("-fx-font-size: 7px;");
        EDBValue.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");

        address2.setStyle("-fx-font-size: 7px;");
        addressValue.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");

        // редови во grid
        clientInfo.add(clientTitle, 0, 0);
        clientInfo.add(clientValue, 1, 0);

        clientInfo.add(EDB, 0, 1);
        clientInfo.add(EDBValue, 1, 1);

        clientInfo.add(address2, 0, 2);
        clientInfo.add(addressValue, 1, 2);

        // ================= PODATOCI =================
        Label infoLabel = new Label("-Податоци за добавувач-");
        infoLabel.setStyle("-fx-font-size: 7px;");

        // The caption sits between the supplier header and the client box, so the client box is
        // the last part of the header.
        return new VBox(top, header, infoLabel, clientInfo);
    }
    /**
     * Builds eleven numbered header cells. Their second numbers (24, 160, 37, 30, 45, 45, 53, 37,
     * 37, 48, 50) match buildRow column by column so data rows line up. They sum to 566, which
     * fits inside the 580-wide page less 5px padding on each side. Each page calls this again,
     * because one node cannot sit in two pages.
     */
    private HBox createColumnHeaders() {

        String headerStyle =
                "-fx-border-color: #000000; -fx-background-color: #e8e8e8;" +
                        "-fx-font-size: 7px; -fx-border-style: hidden solid solid hidden;" +
                        "-fx-border-radius: 2px; -fx-background-radius: 2px;";


        HBox columnHeaders = new HBox(

                // === 1. Ред. Бр._ ===
                new LabelHeader(45, 24, "Ред.\nБр.\n1",
                        headerStyle, false),

                // === 2. Назив на артикл ===
                new LabelHeader(45, 160, "Назив на\nАртикл\n2",
                        headerStyle, false),

                // === 3. Мерка ===
                new LabelHeader(45, 37, "Мерка\n3",
                        headerStyle, false),

                // === 4. Количина ===
                new LabelHeader(45, 30, "Кол.\n4",
                        headerStyle, false),

                // === 5. Цена без ДДВ ===
                new LabelHeader(45, 45, "Цена без\nДДВ\n5",
                        headerStyle, false),

                // === 6. Износ без ДДВ ===
                new LabelHeader(45, 45, "Износ без\nДДВ\n6",
                        headerStyle, false),

                // === 7. Платен ДДВ при набавка ===
                new LabelHeader(45, 53, "Платен ДДВ\nпри набавка\n7",
                        headerStyle, false),

                // === 8. ДДВ % ===
                new LabelHeader(45, 37, "ДДВ\n%\n8",
                        headerStyle, false),

                // === 9. Прод. цена + ДДВ ===
                new LabelHeader(45, 37, "Прод.\nцена\n+ДДВ\n9",
                        headerStyle, false),

                // === 10. Прод. износ + ДДВ ===
                new LabelHeader(45, 48, "Прод.\nизнос\n+ДДВ\n10",
                        headerStyle, false),

                // === 11. Пресметано ДДВ ===
                new LabelHeader(45, 50, "Пресметано\nДДВ\n11",
                        headerStyle, false)
        );

        return columnHeaders;
    }

    /**
     * Adds every item's amounts into the accumulator fields. Example: quantity 2, net purchase
     * price 40, purchase price with tax 47.2, sale price 59 at 18% gives purchase amount 80,
     * purchase tax 2 × 7.2 = 14.4, sale amount 118 and sale tax 118 - 118/1.18 = 18.
     */
    private void calculateTotals() {

        for(Kartica k : karticaList){

            // The sale-side percentage comes from getTarifa. The purchase side is bucketed below
            // by getTarifa_n, so the two codes can differ for one item.
            double ddvPercentProd = k.getTarifaPercent(k.getTarifa());

            // Purchase tax is the per-unit gap between the price with and without tax, times the
            // quantity.
            double nabavnoDDV = (k.getNabavnaCenaDDV() - k.getNabavnaCenaBezDDV()) * k.getKolicina();
            double prodaznaCena = k.getCena();
            double prodaznaTotalIznosRowValue = k.getKolicina() * prodaznaCena;

            // вкупни
            nabavenIznos += k.getKolicina() * k.getNabavnaCenaBezDDV();
            nabavenDDVTotal += nabavnoDDV;
            prodazenIznos += prodaznaTotalIznosRowValue;
            // Takes the tax out of a tax-inclusive amount: gross - gross/(1 + p/100). With gross
            // 118 at 18% this is 118 - 100 = 18.
            presmetanDDVTotal += prodaznaTotalIznosRowValue - prodaznaTotalIznosRowValue/(1+ddvPercentProd/100);

            // Only the three listed codes feed a rate bucket. An item with any other code still
            // counts in the grand totals above but in none of the 5/10/18 blocks.
            switch(k.getTarifa_n()){
                case "0601":
                    nabavenIznos10 += k.getKolicina() * k.getNabavnaCenaBezDDV();
                    nabavenDDV10 += (k.getNabavnaCenaDDV() - k.getNabavnaCenaBezDDV()) * k.getKolicina();
                    break;
                case "0701":
                    nabavenIznos5 += k.getKolicina() * k.getNabavnaCenaBezDDV();
                    nabavenDDV5 += (k.getNabavnaCenaDDV() - k.getNabavnaCenaBezDDV()) * k.getKolicina();
                    break;
                case "0801":
                    nabavenIznos18 += k.getKolicina() * k.getNabavnaCenaBezDDV();
                    nabavenDDV18 += (k.getNabavnaCenaDDV() - k.getNabavnaCenaBezDDV()) * k.getKolicina();
                    break;
            }

            // Sale buckets use the sale-side code, so an item can land in a different rate block
            // for purchase than for sale.
            switch(k.getTarifa()){
                case "0601":
                    prodazenIznos10 += prodaznaTotalIznosRowValue;
                    presmetanDDV10 += prodaznaTotalIznosRowValue - prodaznaTotalIznosRowValue/(1+ddvPercentProd/100);
                    break;
                case "0701":
                    prodazenIznos5 += prodaznaTotalIznosRowValue;
                    presmetanDDV5 += prodaznaTotalIznosRowValue - prodaznaTotalIznosRowValue/(1+ddvPercentProd/100);
                    break;
                case "0801":
                    prodazenIznos18 += prodaznaTotalIznosRowValue;
                    presmetanDDV18 += prodaznaTotalIznosRowValue - prodaznaTotalIznosRowValue/(1+ddvPercentProd/100);
                    break;
            }
        }
    }

    /**
     * Builds one 15-high data row of eleven cells. It uses the same formulas as calculateTotals,
     * so the displayed rows add up to the totals apart from display rounding. index is printed as
     * the running number as given.
     */
    private HBox buildRow(Kartica k, int index){

        String rowStyle = "-fx-border-color: #000000; -fx-font-size: 7px; -fx-border-style: hidden hidden solid solid;";

        HBox row = new HBox();

        // Column 8 shows the purchase-side percentage, while column 11 computes tax with the
        // sale-side percentage.
        double ddvPercentNab = k.getTarifaPercent(k.getTarifa_n());
        double ddvPercentProd = k.getTarifaPercent(k.getTarifa());
        double nabavnoDDV = (k.getNabavnaCenaDDV() - k.getNabavnaCenaBezDDV()) * k.getKolicina();
        double prodaznaCena = k.getCena();
        double prodaznaTotalIznosRowValue = k.getKolicina() * prodaznaCena;

        // Main.con.getMerka is looked up once for every row built.
        row.getChildren().addAll(

                new LabelHeader(15,24,String.valueOf(index), rowStyle, false),
                new LabelHeader(15,160,k.getName(), rowStyle, false),
                new LabelHeader(15,37,Main.con.getMerka(k.getSifraArt()),rowStyle, false),
                new LabelHeader(15,30,String.valueOf(k.getKolicina()),rowStyle, false),

                // без ДДВ
                new LabelHeader(15,45,f.format(k.getNabavnaCenaBezDDV()),rowStyle, false),

                new LabelHeader(15,45,
                        f.format(k.getKolicina() * k.getNabavnaCenaBezDDV()), // ✅ без ДДВ износ
                        rowStyle, false),

                // платен ДДВ
                new LabelHeader(15,53,
                        f.format(nabavnoDDV),
                        rowStyle, false),

                new LabelHeader(15,37,
                        f.format(ddvPercentNab),
                        rowStyle, false),

                new LabelHeader(15,37,
                        f.format(prodaznaCena),
                        rowStyle, false),

                // продажни
                new LabelHeader(15,48,
                        f.format(prodaznaTotalIznosRowValue),
                        rowStyle, false),

                // пресметан ДДВ
                new LabelHeader(15,50,
                        f.format(
                                prodaznaTotalIznosRowValue
                                        - prodaznaTotalIznosRowValue/(1+ddvPercentProd/100)
                        ),
                        rowStyle, false)
        );

        return row;
    }

    /**
     * Cuts the list into consecutive chunks. For 100 items: 30, then 39, then 31, so three pages.
     * For 30 items: one page. For 31 items: 30 and 1. Each chunk is a subList view backed by
     * karticaList, so the list must not be structurally changed while pages are built.
     */
    private List<List<Kartica>> paginate(){

        List<List<Kartica>> result = new ArrayList<>();
        int index = 0;
        int limit = FIRST_PAGE_ROWS;

        while(index < karticaList.size()){

            // Math.min clamps the last chunk to what remains.
            int end = Math.min(index + limit, karticaList.size());
            result.add(karticaList.subList(index, end));

            index = end;
            // Only the first chunk uses the first-page limit; every later chunk uses
            // OTHER_PAGE_ROWS.
            limit = OTHER_PAGE_ROWS;
        }

        return result;
    }

    /**
     * The first page numbers its rows from 1. It is the only page that carries the header from
     * createFirstPageHeader.
     */
    private VBox buildFirstPage(List<Kartica> rows){

        VBox page = new VBox(3);

        applyPageBackground(page);
        page.setPadding(new Insets(5));
        // Setting min, pref and max height to 1120 keeps the page at full height whether it has
        // one row or thirty. The width is capped at 580.
        page.setMinHeight(1120);
        page.setPrefHeight(1120);
        page.setMaxHeight(1120);
        page.setMaxWidth(580);
        page.setPrefWidth(580);

        page.getChildren().add(createFirstPageHeader());

        VBox records = new VBox(0);
        records.getChildren().add(createColumnHeaders());

        Label indexLabel = new Label("Страна бр. 1");
        indexLabel.setStyle("-fx-font-size: 8px; -fx-font-weight: bold;");

        // Row numbers start at 1 and go up by one per item on this page.
        int i=1;
        for(Kartica k : rows){
            records.getChildren().add(buildRow(k,i++));
        }

        page.getChildren().addAll(indexLabel,records);

        return page;
    }

    /**
     * Later pages repeat the column headers but not the supplier and client header.
     */
    private VBox buildStandardPage(List<Kartica> rows,int pageNo){

        VBox page = new VBox(3);

        applyPageBackground(page);
        page.setPadding(new Insets(5));
        page.setMinHeight(1120);
        page.setPrefHeight(1120);
        page.setMaxHeight(1120);
        page.setMaxWidth(580);
        page.setPrefWidth(580);

        VBox records = new VBox(0);

        records.getChildren().add(createColumnHeaders());

        Label indexLabel = new Label("Страна бр. " + pageNo);
        indexLabel.setStyle("-fx-font-size: 8px; -fx-font-weight: bold;");

        // Continues numbering from the previous pages, so page 2 starts at 31.
        int i = pageNoOffset(pageNo);

        for(Kartica k : rows){
            records.getChildren().add(buildRow(k,i++));
        }

        page.getChildren().addAll(indexLabel,records);

        return page;
    }
    /**
     * Number of the first row on a page from 2 onward: 30 + (pageNo - 2) × 39 + 1. Page 2 gives 31
     * and page 3 gives 70. Page 1 is numbered separately by buildFirstPage.
     */
    private int pageNoOffset(int pageNo){
        return FIRST_PAGE_ROWS + (pageNo-2) * OTHER_PAGE_ROWS + 1;
    }
    /**
     * Loads the background image again for each page. The false argument makes Image load
     * synchronously. getResource yields null when the resource is absent, and toExternalForm then
     * throws.
     */
    private void applyPageBackground(Region page){

        Image img = new Image(
                getClass().getResource("/sample/Res/invoice.jpg").toExternalForm(),
                false
        );

        // BackgroundSize(100, 100, true, true, false, true) gives 100% width and height with cover
        // on, so the image is scaled to cover the whole page while keeping its aspect ratio.
        BackgroundImage bg = new BackgroundImage(
                img,
                BackgroundRepeat.NO_REPEAT,
                BackgroundRepeat.NO_REPEAT,
                BackgroundPosition.CENTER,
                new BackgroundSize(100, 100, true, true, false, true)
        );

        page.setBackground(new Background(bg));
    }

    /**
     * Appends, in order, the totals row, the potential-profit line, the 18%, 10% and 5% blocks
     * divided by separators, and the three signature boxes.
     */
    private void appendTotals(VBox page){

        HBox potpisBox = new HBox();
        potpisBox.setAlignment(Pos.CENTER);
        potpisBox.setPadding(new Insets(5, 0, 5, 0));
        potpisBox.setSpacing(5);

        // ================= ПОТПИС ЛИНИИ =================
        Label linePredal   = new Label("_____________________");
        Label linePrimil   = new Label("_____________________");
        Label lineOvlasteno = new Label("_____________________");

        // ================= ВРЕДНОСТИ =================
        Label nabTotal    = new Label(f.format(nabavenIznos).trim());
        Label nabDDV      = new Label(f.format(nabavenDDVTotal).trim());
        Label prodTotal   = new Label(f.format(prodazenIznos).trim());
        Label prodDDV     = new Label(f.format(presmetanDDVTotal).trim());

        // ================= ПОТЕНЦИЈАЛНА ДОБИВКА =================
        Label potentialTitle = new Label("Потенцијална добивка од целата стока: ");
        Label potentialValue;

        // Two profit formulas. With sales 118, sale tax 18, net purchase 80 and purchase tax 14.4:
        // the isDDV branch gives 118 - 18 - 80 = 20, and the other branch gives 118 - 80 - 14.4 =
        // 23.6.
        if (Main.isDDV) {
            potentialValue = new Label(
                    f.format(prodazenIznos - presmetanDDVTotal - nabavenIznos) + " " + Main.currency
            );
        } else {
            potentialValue = new Label(
                    f.format(prodazenIznos - nabavenIznos - nabavenDDVTotal) + " " + Main.currency
            );
        }

        // ================= FIX ПОЗИЦИИ =================
        nabTotal.setMinWidth(45);
        nabDDV.setMinWidth(127);
        prodTotal.setMinWidth(48);
        prodDDV.setMinWidth(50);

        // ================= СТИЛОВИ =================
        nabTotal.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        nabDDV.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        prodTotal.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        prodDDV.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");

        potentialTitle.setStyle("-fx-font-size: 8px; -fx-font-weight: bold;");
        potentialValue.setStyle("-fx-font-size: 8px;");

        // ================= BOX - ВРЕДНОСТИ =================
        HBox calculationsBox = new HBox();
        // TOP_RIGHT pushes the four totals against the right edge, where the last six table
        // columns also end.
        calculationsBox.setAlignment(Pos.TOP_RIGHT);

        calculationsBox.getChildren().addAll(
                nabTotal,
                nabDDV,
                prodTotal,
                prodDDV
        );

        calculationsBox.setMaxWidth(PRINTABLE_WIDTH);

        // ================= BOX - ПОТЕНЦИЈАЛНА ДОБИВКА =================
        HBox potentialBox = new HBox();
        potentialBox.setSpacing(10);
        potentialBox.setAlignment(Pos.CENTER_LEFT);

        potentialBox.getChildren().addAll(
                potentialTitle,
                potentialValue
        );

        // ================= ПОТПИС БОКС =================
        VBox predalBox   = new VBox();
        VBox primilBox   = new VBox();
        VBox ovlastenoBox = new VBox();

        // With ALWAYS on all three boxes, the signature columns share the spare width equally.
        HBox.setHgrow(predalBox, Priority.ALWAYS);
        HBox.setHgrow(primilBox, Priority.ALWAYS);
        HBox.setHgrow(ovlastenoBox, Priority.ALWAYS);

        // заглавија
        Label predalTitle = new Label("Предал:");
        predalTitle.setStyle("-fx-font-size: 7px;");

        Label primilTitle = new Label("Примил:");
        primilTitle.setStyle("-fx-font-size: 7px;");

        Label ovlastenoTitle = new Label("Одговорно лице:");
        ovlastenoTitle.setStyle("-fx-font-size: 7px;");

        // ================= HBox (потписи) =================
        potpisBox.setAlignment(Pos.CENTER);
        potpisBox.setPadding(new Insets(5, 0, 5, 0));
        potpisBox.setSpacing(5);
        potpisBox.setMaxWidth(PRINTABLE_WIDTH);

        // ================= WRAP =================
        predalBox.getChildren().addAll(predalTitle, linePredal);
        primilBox.getChildren().addAll(primilTitle, linePrimil);
        ovlastenoBox.getChildren().addAll(ovlastenoTitle, lineOvlasteno);

        potpisBox.getChildren().addAll(predalBox, primilBox, ovlastenoBox);

        // ================= APPEND =================
        page.getChildren().add(calculationsBox);
        page.getChildren().add(potentialBox);
        page.getChildren().add(new Separator());

        // The last argument is the purchase value with tax, computed as net plus tax for this
        // rate.
        page.getChildren().add(
                drawDDV18(
                        nabavenIznos18,
                        nabavenDDV18,
                        prodazenIznos18,
                        presmetanDDV18,
                        nabavenIznos18 + nabavenDDV18
                )
        );

        page.getChildren().add(new Separator());

        page.getChildren().add(
                drawDDV10(
                        nabavenIznos10,
                        nabavenDDV10,
                        prodazenIznos10,
                        presmetanDDV10,
                        nabavenIznos10 + nabavenDDV10
                )
        );

        page.getChildren().add(new Separator());

        page.getChildren().add(
                drawDDV5(
                        nabavenIznos5,
                        nabavenDDV5,
                        prodazenIznos5,
                        presmetanDDV5,
                        nabavenIznos5 + nabavenDDV5
                )
        );

        page.getChildren().add(new Separator());

        page.getChildren().add(potpisBox);
    }


    //----------------------------------------------------------------------------------------
    private GridPane drawDDV18(double nabavenIznos, double nabavenDDV,double prodazenIznos, double presmetanDDV, double nabavenIznosDDV){

        GridPane DDVPane = new GridPane();
        // A preferred width of Double.MAX_VALUE lets the grid ask for as much width as the page
        // allows.
        DDVPane.setPrefWidth(Double.MAX_VALUE);
        DDVPane.setHgap(10);
        DDVPane.setVgap(3);

        // Titles
        Label taxTitle              = new Label("Ставка\nна ДДВ");
        Label nabavenDDVTitle       = new Label("Платен ДДВ\nпри набавка");
        Label danocnaOsnovicaTitle  = new Label("Даночна\nосновица");
        Label fakturnaVrednostTitle = new Label("Фактурна\nвредност");
        Label prelevmaniTitle       = new Label("Прелевмани");
        Label carinaTitle           = new Label("Царина +\nтакси и провизии");
        Label spedicijaTitle        = new Label("Превоз и\nшпедиција");
        Label nabavenIznosTitle     = new Label("Набавна вредност\nбез ДДВ");
        Label nabavenInosDDVTitle   = new Label("Набавна вредност\nсо ДДВ");
        Label prodaznaVrednostDDVTitle = new Label("Продажна вредност\nсо ДДВ");
        Label presmetanDDVTitle     = new Label("Пресметан ДДВ");

        // Values
        Label taxValue              = new Label("18%");
        Label nabavenDDVValue       = new Label(f.format(nabavenDDV));
        Label danocnaOsnovicaValue  = new Label(f.format(nabavenIznos));
        Label fakturnaVrednostValue = new Label(f.format(nabavenIznos));
        Label prelevmaniValue       = new Label();
        Label carinaValue           = new Label();
        Label spedicijaValue        = new Label();
        Label nabavenIznosValue     = new Label(f.format(nabavenIznos));
        Label nabavenInosDDVValue   = new Label(f.format(nabavenIznosDDV));
        Label prodaznaVrednostDDVValue = new Label(f.format(prodazenIznos));
        Label presmetanDDVValue     = new Label(f.format(presmetanDDV));

            // Style
        taxTitle.setStyle("-fx-font-size: 6px");
        nabavenDDVTitle.setStyle("-fx-font-size: 6px");
        danocnaOsnovicaTitle.setStyle("-fx-font-size: 6px");
        fakturnaVrednostTitle.setStyle("-fx-font-size: 6px");
        prelevmaniTitle.setStyle("-fx-font-size: 6px");
        carinaTitle.setStyle("-fx-font-size: 6px");
        spedicijaTitle.setStyle("-fx-font-size: 6px");
        nabavenIznosTitle.setStyle("-fx-font-size: 6px");
        nabavenInosDDVTitle.setStyle("-fx-font-size: 6px");
        prodaznaVrednostDDVTitle.setStyle("-fx-font-size: 6px");
        presmetanDDVTitle.setStyle("-fx-font-size: 6px");

        taxValue.setStyle("-fx-font-size: 6px");
        nabavenDDVValue.setStyle("-fx-font-size: 6px");
        danocnaOsnovicaValue.setStyle("-fx-font-size: 6px");
        fakturnaVrednostValue.setStyle("-fx-font-size: 6px");
        prelevmaniValue.setStyle("-fx-font-size: 6px");
        carinaValue.setStyle("-fx-font-size: 6px");
        spedicijaValue.setStyle("-fx-font-size: 6px");
        nabavenIznosValue.setStyle("-fx-font-size: 6px");
        nabavenInosDDVValue.setStyle("-fx-font-size: 6px");
        prodaznaVrednostDDVValue.setStyle("-fx-font-size: 6px");
        presmetanDDVValue.setStyle("-fx-font-size: 6px");

        //--------------- TITLES
        DDVPane.add(taxTitle, 0, 0);
        DDVPane.add(nabavenDDVTitle, 1, 0);
        DDVPane.add(danocnaOsnovicaTitle, 2, 0);
        DDVPane.add(fakturnaVrednostTitle, 3, 0);
        DDVPane.add(prelevmaniTitle, 4, 0);
        DDVPane.add(carinaTitle, 5, 0);
        DDVPane.add(spedicijaTitle, 6, 0);
        DDVPane.add(nabavenIznosTitle, 7, 0);
        DDVPane.add(nabavenInosDDVTitle, 8, 0);
        DDVPane.add(prodaznaVrednostDDVTitle, 9, 0);
        DDVPane.add(presmetanDDVTitle, 10, 0);

        //--------------- VALUES
        DDVPane.add(taxValue, 0, 1);
        DDVPane.add(nabavenDDVValue, 1, 1);
        DDVPane.add(danocnaOsnovicaValue, 2, 1);
        DDVPane.add(fakturnaVrednostValue, 3, 1);
        DDVPane.add(prelevmaniValue, 4, 1);
        DDVPane.add(carinaValue, 5, 1);
        DDVPane.add(spedicijaValue, 6, 1);
        DDVPane.add(nabavenIznosValue, 7, 1);
        DDVPane.add(nabavenInosDDVValue, 8, 1);
        DDVPane.add(prodaznaVrednostDDVValue, 9, 1);
        DDVPane.add(presmetanDDVValue, 10, 1);

        return DDVPane;
    }

    /**
     * Same layout and cell mapping as drawDDV18, labelled 10% and fed from the 10 buckets.
     */
    private GridPane drawDDV10(double nabavenIznos, double nabavenDDV,double prodazenIznos, double presmetanDDV, double nabavenIznosDDV){

        GridPane DDVPane = new GridPane();
        DDVPane.setPrefWidth(Double.MAX_VALUE);
        DDVPane.setHgap(10);
        DDVPane.setVgap(3);

        // Titles
        Label taxTitle = new Label("Ставка\nна ДДВ");
        Label nabavenDDVTitle = new Label("Платен ДДВ\nпри набавка");
        Label danocnaOsnovicaTitle = new Label("Даночна\nосновица");
        Label fakturnaVrednostTitle = new Label("Фактурна\nвредност");
        Label prelevmaniTitle = new Label("Прелевмани");
        Label carinaTitle = new Label("Царина +\nтакси и провизии");
        Label spedicijaTitle = new Label("Превоз и\nшпедиција");
        Label nabavenIznosTitle = new Label("Набавна вредност\nбез ДДВ");
        Label nabavenInosDDVTitle = new Label("Набавна вредност\nсо ДДВ");
        Label prodaznaVrednostDDVTitle = new Label("Продажна вредност\nсо ДДВ");
        Label presmetanDDVTitle = new Label("Пресметан ДДВ");

        // Values
        Label taxValue = new Label("10%");
        Label nabavenDDVValue = new Label(f.format(nabavenDDV));
        Label danocnaOsnovicaValue = new Label(f.format(nabavenIznos));
        Label fakturnaVrednostValue = new Label(f.format(nabavenIznos));
        Label prelevmaniValue = new Label();
        Label carinaValue = new Label();
        Label spedicijaValue = new Label();
        Label nabavenIznosValue = new Label(f.format(nabavenIznos));
        Label nabavenInosDDVValue = new Label(f.format(nabavenIznosDDV));
        Label prodaznaVrednostDDVValue = new Label(f.format(prodazenIznos));
        Label presmetanDDVValue = new Label(f.format(presmetanDDV));

        // Style
        taxTitle.setStyle("-fx-font-size: 6px");
        nabavenDDVTitle.setStyle("-fx-font-size: 6px");
        danocnaOsnovicaTitle.setStyle("-fx-font-size: 6px");
        fakturnaVrednostTitle.setStyle("-fx-font-size: 6px");
        prelevmaniTitle.setStyle("-fx-font-size: 6px");
        carinaTitle.setStyle("-fx-font-size: 6px");
        spedicijaTitle.setStyle("-fx-font-size: 6px");
        nabavenIznosTitle.setStyle("-fx-font-size: 6px");
        nabavenInosDDVTitle.setStyle("-fx-font-size: 6px");
        prodaznaVrednostDDVTitle.setStyle("-fx-font-size: 6px");
        presmetanDDVTitle.setStyle("-fx-font-size: 6px");

        taxValue.setStyle("-fx-font-size: 6px");
        nabavenDDVValue.setStyle("-fx-font-size: 6px");
        danocnaOsnovicaValue.setStyle("-fx-font-size: 6px");
        fakturnaVrednostValue.setStyle("-fx-font-size: 6px");
        prelevmaniValue.setStyle("-fx-font-size: 6px");
        carinaValue.setStyle("-fx-font-size: 6px");
        spedicijaValue.setStyle("-fx-font-size: 6px");
        nabavenIznosValue.setStyle("-fx-font-size: 6px");
        nabavenInosDDVValue.setStyle("-fx-font-size: 6px");
        prodaznaVrednostDDVValue.setStyle("-fx-font-size: 6px");
        presmetanDDVValue.setStyle("-fx-font-size: 6px");

        //--------------- TITLES
        DDVPane.add(taxTitle, 0, 0);
        DDVPane.add(nabavenDDVTitle, 1, 0);
        DDVPane.add(danocnaOsnovicaTitle, 2, 0);
        DDVPane.add(fakturnaVrednostTitle, 3, 0);
        DDVPane.add(prelevmaniTitle, 4, 0);
        DDVPane.add(carinaTitle, 5, 0);
        DDVPane.add(spedicijaTitle, 6, 0);
        DDVPane.add(nabavenIznosTitle, 7, 0);
        DDVPane.add(nabavenInosDDVTitle, 8, 0);
        DDVPane.add(prodaznaVrednostDDVTitle, 9, 0);
        DDVPane.add(presmetanDDVTitle, 10, 0);

        //--------------- VALUES
        DDVPane.add(taxValue, 0, 1);
        DDVPane.add(nabavenDDVValue, 1, 1);
        DDVPane.add(danocnaOsnovicaValue, 2, 1);
        DDVPane.add(fakturnaVrednostValue, 3, 1);
        DDVPane.add(prelevmaniValue, 4, 1);
        DDVPane.add(carinaValue, 5, 1);
        DDVPane.add(spedicijaValue, 6, 1);
        DDVPane.add(nabavenIznosValue, 7, 1);
        DDVPane.add(nabavenInosDDVValue, 8, 1);
        DDVPane.add(prodaznaVrednostDDVValue, 9, 1);
        DDVPane.add(presmetanDDVValue, 10, 1);

        return DDVPane;
    }

    /**
     * Same layout and cell mapping as drawDDV18, labelled 5% and fed from the 5 buckets.
     */
    private GridPane drawDDV5(double nabavenIznos, double nabavenDDV,double prodazenIznos, double presmetanDDV, double nabavenIznosDDV){

        GridPane DDVPane = new GridPane();
        DDVPane.setPrefWidth(Double.MAX_VALUE);
        DDVPane.setHgap(10);
        DDVPane.setVgap(3);

        // Titles
        Label taxTitle = new Label("Ставка\nна ДДВ");
        Label nabavenDDVTitle = new Label("Платен ДДВ\nпри набавка");
        Label danocnaOsnovicaTitle = new Label("Даночна\nосновица");
        Label fakturnaVrednostTitle = new Label("Фактурна\nвредност");
        Label prelevmaniTitle = new Label("Прелевмани");
        Label carinaTitle = new Label("Царина +\nтакси и провизии");
        Label spedicijaTitle = new Label("Превоз и\nшпедиција");
        Label nabavenIznosTitle = new Label("Набавна вредност\nбез ДДВ");
        Label nabavenInosDDVTitle = new Label("Набавна вредност\nсо ДДВ");
        Label prodaznaVrednostDDVTitle = new Label("Продажна вредност\nсо ДДВ");
        Label presmetanDDVTitle = new Label("Пресметан ДДВ");

        // Values
        Label taxValue = new Label("5%");
        Label nabavenDDVValue = new Label(f.format(nabavenDDV));
        Label danocnaOsnovicaValue = new Label(f.format(nabavenIznos));
        Label fakturnaVrednostValue = new Label(f.format(nabavenIznos));
        Label prelevmaniValue = new Label();
        Label carinaValue = new Label();
        Label spedicijaValue = new Label();
        Label nabavenIznosValue = new Label(f.format(nabavenIznos));
        Label nabavenInosDDVValue = new Label(f.format(nabavenIznosDDV));
        Label prodaznaVrednostDDVValue = new Label(f.format(prodazenIznos));
        Label presmetanDDVValue = new Label(f.format(presmetanDDV));

        // Style
        taxTitle.setStyle("-fx-font-size: 6px");
        nabavenDDVTitle.setStyle("-fx-font-size: 6px");
        danocnaOsnovicaTitle.setStyle("-fx-font-size: 6px");
        fakturnaVrednostTitle.setStyle("-fx-font-size: 6px");
        prelevmaniTitle.setStyle("-fx-font-size: 6px");
        carinaTitle.setStyle("-fx-font-size: 6px");
        spedicijaTitle.setStyle("-fx-font-size: 6px");
        nabavenIznosTitle.setStyle("-fx-font-size: 6px");
        nabavenInosDDVTitle.setStyle("-fx-font-size: 6px");
        prodaznaVrednostDDVTitle.setStyle("-fx-font-size: 6px");
        presmetanDDVTitle.setStyle("-fx-font-size: 6px");

        taxValue.setStyle("-fx-font-size: 6px");
        nabavenDDVValue.setStyle("-fx-font-size: 6px");
        danocnaOsnovicaValue.setStyle("-fx-font-size: 6px");
        fakturnaVrednostValue.setStyle("-fx-font-size: 6px");
        prelevmaniValue.setStyle("-fx-font-size: 6px");
        carinaValue.setStyle("-fx-font-size: 6px");
        spedicijaValue.setStyle("-fx-font-size: 6px");
        nabavenIznosValue.setStyle("-fx-font-size: 6px");
        nabavenInosDDVValue.setStyle("-fx-font-size: 6px");
        prodaznaVrednostDDVValue.setStyle("-fx-font-size: 6px");
        presmetanDDVValue.setStyle("-fx-font-size: 6px");

        //--------------- TITLES
        DDVPane.add(taxTitle, 0, 0);
        DDVPane.add(nabavenDDVTitle, 1, 0);
        DDVPane.add(danocnaOsnovicaTitle, 2, 0);
        DDVPane.add(fakturnaVrednostTitle, 3, 0);
        DDVPane.add(prelevmaniTitle, 4, 0);
        DDVPane.add(carinaTitle, 5, 0);
        DDVPane.add(spedicijaTitle, 6, 0);
        DDVPane.add(nabavenIznosTitle, 7, 0);
        DDVPane.add(nabavenInosDDVTitle, 8, 0);
        DDVPane.add(prodaznaVrednostDDVTitle, 9, 0);
        DDVPane.add(presmetanDDVTitle, 10, 0);

        //--------------- VALUES
        DDVPane.add(taxValue, 0, 1);
        DDVPane.add(nabavenDDVValue, 1, 1);
        DDVPane.add(danocnaOsnovicaValue, 2, 1);
        DDVPane.add(fakturnaVrednostValue, 3, 1);
        DDVPane.add(prelevmaniValue, 4, 1);
        DDVPane.add(carinaValue, 5, 1);
        DDVPane.add(spedicijaValue, 6, 1);
        DDVPane.add(nabavenIznosValue, 7, 1);
        DDVPane.add(nabavenInosDDVValue, 8, 1);
        DDVPane.add(prodaznaVrednostDDVValue, 9, 1);
        DDVPane.add(presmetanDDVValue, 10, 1);
        return DDVPane;
    }
    //----------------------------------------------------------------------------------------

    ///// SETTER METHODS
    public void setClient(Client client) {
        this.client = client;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setKarticaList(ArrayList<Kartica> karticaList){
        this.karticaList = karticaList;
    }
    public void setFaktura(Faktura faktura) {
        this.faktura = faktura;
    }

    /**
     * Lets the user pick a printer, sets A4 portrait with the printer's minimum margins, and
     * prints every page in order while a modal progress window is shown and the main window is
     * blurred.
     */
    public void clickPrint(){

        ChoiceDialog<Printer> dialog =
                new ChoiceDialog<>(
                        Printer.getDefaultPrinter(),
                        Printer.getAllPrinters()
                );

        dialog.setTitle("Избор на принтер");
        dialog.setHeaderText(null);
        dialog.setContentText("Изберете принтер");

        Optional<Printer> opt = dialog.showAndWait();

        // Cancelling the dialog returns before any job, window or blur is created.
        if (!opt.isPresent()) return;

        Printer printer = opt.get();

        PrinterJob job = PrinterJob.createPrinterJob(printer);

        PageLayout pageLayout = printer.createPageLayout(
                Paper.A4,
                PageOrientation.PORTRAIT,
                Printer.MarginType.HARDWARE_MINIMUM
        );

        job.getJobSettings().setPageLayout(pageLayout);

        ProgressBar pb = new ProgressBar();
        pb.setPrefWidth(200);

        Label label = new Label("Принтањето е започнато...\nВе молиме почекајте");
        label.setAlignment(Pos.CENTER);

        VBox box = new VBox(10, label, pb);
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(20));
        box.setStyle("-fx-border-color: black");

        // The undecorated, application-modal stage blocks input to the other windows until it is
        // closed below.
        Stage progressStage = new Stage(StageStyle.UNDECORATED);
        progressStage.initModality(Modality.APPLICATION_MODAL);
        progressStage.initOwner(container.getScene().getWindow());
        progressStage.setScene(new Scene(box));
        progressStage.show();

        // The blur on the main stage's root is cleared after printing, whether it succeeded or
        // not.
        Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());

        boolean success = true;

        for(int i = 0; i < pages.size(); i++){

            // Progress is set before each page: with three pages it shows 0, then 0.33, then 0.67.
            pb.setProgress((double)i / pages.size());

            VBox page = pages.get(i);
            // Only the shown page is in a scene. The others get their CSS and layout forced here
            // so they print at their computed size.
            page.applyCss();
            page.layout();

            // Printing stops at the first page the job reports as not printed.
            boolean printed = job.printPage(page);

            if(!printed){
                success = false;
                break;
            }
        }

        // endJob is called only when every page printed. Otherwise the error alert is shown and
        // the window stays open.
        if (success) {
            job.endJob();
        }

        progressStage.close();
        Main.primaryStage.getScene().getRoot().setEffect(null);

        if (!success) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setHeaderText("Неуспешно принтање!");
            alert.showAndWait();
        } else {
            // On success the window holding this form is hidden.
            pageNumerator.getScene().getWindow().hide();
        }
    }

    /**
     * Lets the user pick an image file, shows it in logoImage, stores a path in the database and
     * copies the file. Cancelling the chooser does nothing.
     */
    public void clickImage() throws IOException, SQLException {

        FileChooser fc = new FileChooser();
        File file = fc.showOpenDialog(btnPrint.getScene().getWindow());

        if(file != null){

            // 1) показ во aplikacija (преку дел на фајлот)
            String path = "file:///" + file.getAbsolutePath();
            logoImage.setImage(new Image(path));

            // 2) патеката до "UserLogo.jpg" се снима во базата
            File dest = new File("UserLogo.jpg");
            Main.con.insertLogo(dest.getAbsolutePath());
            // 3) копирање на избраната слика во "UserLogo.jpg"
            SmetkaControl.copyFileUsingStream(file, dest);

        }
    }

    /**
     * Does nothing on the last page, so currentPage never passes pages.size() - 1.
     */
    public void clickNextPage(){
        if(currentPage < pages.size() - 1){
            currentPage++;
            showPage(currentPage);
        }
    }

    /**
     * Does nothing on the first page, so currentPage never drops below 0.
     */
    public void clickPrevPage(){
        if(currentPage > 0){
            currentPage--;
            showPage(currentPage);
        }
    }
}
