/*
 * Builds a paged, printable preview of an invoice from data handed in through the setters:
 * faktura, client, the Kartica rows, a heading message and a general discount. After loading, a
 * deferred step fills the seller, buyer and date labels, sums the subtotal, per-tariff tax and
 * grand total over all rows, and splits the rows into page VBoxes. It then shows the first page
 * inside recordsBox. Navigation swaps which page sits in recordsBox, and clickPrint sends
 * printDocument for page one and the separate page boxes for the rest to a chosen printer. The
 * running sums, the page list and currentPage are instance state shared by these steps.
 */
package sample;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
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

import sample.CustomElements.LabelHeader;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;
import sample.Objects.OrgEd;

public class FakturaPreviewController {

    @FXML
    Label nameLbl;
    @FXML
    Label EDBLbl;
    @FXML
    Label addressLbl;
    @FXML
    Label accountLbl;

    @FXML
    Label buyerTxt;
    @FXML
    Label buyerEDBTxt;
    @FXML
    Label buyerAddressTxt;
    @FXML
    Label fakturaLbl;
    @FXML
    Label dateLbl;
    @FXML
    Label dateValutaLbl;
    @FXML
    Label pageNumerator;

    @FXML
    ImageView logoImage;

    @FXML
    Button btnPrint;

    @FXML
    CheckBox ddvBox;

    @FXML
    VBox printDocument;
    @FXML
    VBox recordsBox;

    //getting from another stage
    Faktura faktura;
    Client client;
    List<Kartica> karticaList;
    /**
     * Parses the invoice's integer date, which is stored as yyyyMMdd; normalFmt shows dates as
     * day.month.year.
     */
    private final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Two fixed decimals for money, e.g. 1234.5 becomes 1234.50, with the separator taken from the
     * default locale.
     */
    private final DecimalFormat f = new DecimalFormat("#0.00");
    private String message;
    private double avans;
    private int generalPopust;

    /**
     * Index into pages of the page now in recordsBox; the navigation methods keep it within 0 to
     * pages.size() - 1.
     */
    private int currentPage = 0;

    private ArrayList<VBox> pages = new ArrayList<>();
    /**
     * The first page holds 20 rows and each later page 25. E.g. 47 rows give pages of 20, 25 and 2
     * rows, numbered 1 to 3, with row numbers 1-20, 21-45 and 46-47.
     */
    private static final int FIRST_PAGE_ROWS = 20;
    private static final int OTHER_PAGE_ROWS = 25;

    /**
     * Only ever added to, by calculateTotals, and read by appendTotals to print the totals.
     */
    private double subtotal = 0,tax18 = 0,tax10 = 0,tax5 = 0, finaltotal = 0;

    private static final double PRINTABLE_HEIGHT = 1120;
    private static final double PRINTABLE_WIDTH  = 580;

    public void initialize() {
        // Deferred so that the setters, called after the FXML is loaded, have filled faktura,
        // client, message and karticaList before anything reads them.
        Platform.runLater(() -> {
            fillStaticData();
            calculateTotals();
            pages.clear();
            // Both lists are subList views of karticaList; with 20 rows or fewer, rest is empty
            // and only one page exists. Totals are calculated first because building the last page
            // reads them.
            List<Kartica> firstPage = karticaList.subList(0, Math.min(FIRST_PAGE_ROWS, karticaList.size()));
            List<Kartica> rest = karticaList.size() > FIRST_PAGE_ROWS ? karticaList.subList(FIRST_PAGE_ROWS, karticaList.size()) : new ArrayList<>();
            pages.add(buildFirstPageContent(firstPage));
            buildOtherPages(rest);
            int totalPages = pages.size();
            pageNumerator.setText("1/" + totalPages);
            currentPage = 0;
            showPage(currentPage);
        });
    }


    /**
     * Added after rows and totals, so the label sits at the bottom of the page.
     */
    private void addPageNumber(VBox page, int pageNo) {

        Label pageNumber = new Label("Страна " + pageNo);
        pageNumber.setStyle(
                "-fx-font-size: 8px;"
        );

        VBox wrapper = new VBox();
        wrapper.setAlignment(Pos.BOTTOM_LEFT);
        wrapper.setPadding(new Insets(5, 10, 5, 5)); // right padding

        wrapper.getChildren().add(pageNumber);

        page.getChildren().add(wrapper);
    }

    private void fillStaticData() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // The current year is shown until the invoice date is parsed below.
        fakturaLbl.setText(message + " " + faktura.getFakturaBr() + "/" + year);

        OrgEd oe = Main.con.getFirstOE();
        nameLbl.setText(oe.getName());
        EDBLbl.setText(oe.getEdb());
        addressLbl.setText(oe.getAddress());
        accountLbl.setText(oe.getAccount());
        ddvBox.setSelected(oe.isDdv());

        Image logo = Main.con.getLogo();
        if (logo != null) logoImage.setImage(logo);

        buyerEDBTxt.setText(client.getEdb());
        buyerTxt.setText(client.getName());
        buyerAddressTxt.setText(client.getAddress());

        try {
            // The second date label is the invoice date plus dospevanje days, e.g. 15 moves it 15
            // days past the first. A date that fails to parse ends the deferred setup with a
            // RuntimeException.
            Date date = fmt.parse(String.valueOf(faktura.getDateForm()));
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            fakturaLbl.setText(message + " " + faktura.getFakturaBr() + "/" + c.get(Calendar.YEAR));
            c.add(Calendar.DAY_OF_MONTH, faktura.getDospevanje());
            dateLbl.setText(normalFmt.format(date));
            dateValutaLbl.setText(normalFmt.format(c.getTime()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    private void calculateTotals() {
        for (Kartica k : karticaList) {
            // Sold rows use the sale price, the sale tariff and the row's own total and tax. Other
            // rows use purchase prices, purchase quantity and the tarifa_n code. A code outside
            // the three listed adds to no tax sum but still counts in subtotal and finaltotal.
            if (k.getKolicinaProd() != 0) {
                subtotal += k.getProdaznaBezDDV() * k.getKolicinaProd();
                finaltotal += k.getTotal();
                switch (k.getTarifa()) {
                    case "0601": tax10 += k.getDDVPaid(); break;
                    case "0701": tax5 += k.getDDVPaid(); break;
                    case "0801": tax18 += k.getDDVPaid(); break;
                }
            } else {
                // Tax is the gap between purchase price with and without tax times quantity, e.g.
                // (118 - 100) * 3 = 54.
                double nabavnoDDV = (k.getNabavnaCenaDDV() - k.getNabavnaCenaBezDDV()) * k.getKolicina();
                switch (k.getTarifa_n()) {
                    case "0601": tax10 += nabavnoDDV; break;
                    case "0701": tax5 += nabavnoDDV; break;
                    case "0801": tax18 += nabavnoDDV; break;
                }
                subtotal += k.getNabavnaCenaBezDDV() * k.getKolicina();
                finaltotal += k.getTotalCenaDDV();
            }
        }
    }

    // ── First page holds up to FIRST_PAGE_ROWS rows ──────────────────────────
    private VBox buildFirstPageContent(List<Kartica> firstPage) {
        VBox box = new VBox();
        box.getChildren().add(createColumnHeaders());

        int index = 1;
        for (Kartica k : firstPage) {
            box.getChildren().add(buildRow(k, index++));
        }

        // only show totals on first page if there are no more records
        if (karticaList.size() <= FIRST_PAGE_ROWS) {
            appendTotals(box);
        }
        addPageNumber(box,1);
        return box;
    }

    // ── Other pages hold up to OTHER_PAGE_ROWS rows each ──────────────────────
    private void buildOtherPages(List<Kartica> rest) {
        if (rest.isEmpty()) return;

        // Row and page numbering continue from the first page: the first row here is 21, on page
        // 2.
        int index = FIRST_PAGE_ROWS + 1;
        int pageNo = 2;

        // Walks rest in chunks of OTHER_PAGE_ROWS; end is clamped, so the last chunk may be
        // shorter.
        for (int i = 0; i < rest.size(); i += OTHER_PAGE_ROWS) {
            int end = Math.min(i + OTHER_PAGE_ROWS, rest.size());
            VBox page = new VBox();
            // Only these later pages get the background image and a preferred size of 595 by 842.
            applyPageBackground(page);
            page.setPrefSize(595, 842); // A4 default

            VBox content = new VBox();
            content.getChildren().add(createColumnHeaders());
            for (Kartica k : rest.subList(i, end)) {
                content.getChildren().add(buildRow(k, index++));
            }
            page.getChildren().add(content);

            // totals on last page only
            if (end == rest.size()) {
                appendTotals(page);
            }
            addPageNumber(page,pageNo);
            pages.add(page);
            pageNo++;
        }
    }

    /**
     * Widths and order match the cells in buildRow, so header and row cells line up in columns.
     */
    private HBox createColumnHeaders() {
        String style = "-fx-border-color: #000000; -fx-background-color: #e8e8e8; -fx-font-size: 8px; -fx-border-style: hidden solid solid hidden;";
        return new HBox(
                new LabelHeader(35,47,  "Ред. Бр.",      style, false),
                new LabelHeader(35,160, "Назив",          style, false),
                new LabelHeader(35,47,  "Мерка",          style, false),
                new LabelHeader(35,55,  "Кол.",           style, false),
                new LabelHeader(35,47,  "Цена\nбез ДДВ",  style, false),
                new LabelHeader(35,47,  "ДДВ %",          style, false),
                new LabelHeader(35,45,  "Цена\nсо ДДВ",   style, false),
                new LabelHeader(35,47,  "Попуст %",       style, false),
                new LabelHeader(35,47,  "Вкупно",         style, true)
        );
    }

    private HBox buildRow(Kartica k, int index) {
        String rowStyle = "-fx-border-color: #000000; -fx-font-size: 8px; -fx-border-style: hidden hidden solid solid;";
        HBox row = new HBox();
        Label kolicina, bezDDV, ddv, total, soDDV;

        // Sold rows show sale quantity, sale price, the sale tariff's percent, the discounted
        // price and the row total. Other rows show the purchase values with the tarifa_n percent.
        if (k.getKolicinaProd() != 0) {
            kolicina = new LabelHeader(15,55, String.valueOf(k.getKolicinaProd()), rowStyle, false);
            bezDDV   = new LabelHeader(15,47, String.valueOf(k.getProdaznaBezDDV()), rowStyle, false);
            ddv      = new LabelHeader(15,47, String.valueOf(k.getTarifaPercent(k.getTarifa())), rowStyle, false);
            total    = new LabelHeader(15,47, String.valueOf(k.getTotal()), rowStyle, true);
            soDDV    = new LabelHeader(15,45, String.valueOf(k.getCenaDiscounted()), rowStyle, false);
        } else {
            double ddvPercent = k.getTarifaPercent(k.getTarifa_n());
            kolicina = new LabelHeader(15,55, String.valueOf(k.getKolicina()), rowStyle, false);
            bezDDV   = new LabelHeader(15,47, String.valueOf(k.getNabavnaCenaBezDDV()), rowStyle, false);
            ddv      = new LabelHeader(15,47, String.valueOf(ddvPercent), rowStyle, false);
            total    = new LabelHeader(15,47, String.valueOf(k.getTotalCenaDDV()), rowStyle, true);
            soDDV    = new LabelHeader(15,45, String.valueOf(k.getNabavnaCenaDDV()), rowStyle, false);
        }

        // Cells go in header order; the unit of measure is looked up through Main.con for every
        // row.
        row.getChildren().addAll(
                new LabelHeader(15,47, String.valueOf(index), rowStyle, false),
                new LabelHeader(15,160, k.getName(), rowStyle, false),
                new LabelHeader(15,47, Main.con.getMerka(k.getSifraArt()), rowStyle, false),
                kolicina, bezDDV, ddv, soDDV,
                new LabelHeader(15,47, String.valueOf(k.getPopust()), rowStyle, false),
                total
        );
        return row;
    }

    /**
     * Prints the sums from calculateTotals. The general discount is shown only as a percentage and
     * is not applied to any amount here.
     */
    private void appendTotals(VBox parent) {

        // force it to not fill vertically
        VBox box = new VBox(5);
        VBox.setVgrow(box, Priority.NEVER);
        box.setAlignment(Pos.TOP_RIGHT);
        box.setPadding(new Insets(5, 20, 5, 0));

        Label subLbl = new Label("Меѓусума: " + f.format(subtotal));
        Label DDV18 = new Label("ДДВ 18%: " + f.format(tax18));
        Label DDV10 = new Label("ДДВ 10%: " + f.format(tax10));
        Label DDV5 = new Label("ДДВ 5%: " + f.format(tax5));
        Label popust = new Label("Генерален попуст: " + generalPopust + "%");
        Label total = new Label("Вкупно: " + f.format(finaltotal));

        subLbl.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");
        DDV18.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");
        DDV10.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");
        DDV5.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");
        popust.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");
        total.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");

        box.getChildren().addAll(subLbl, DDV18, DDV10, DDV5, popust, total);
        parent.getChildren().add(box);
    }

    private void applyPageBackground(Region page) {
        // Loaded synchronously, since background loading is off, once per page built. Percentage
        // sizing with cover set makes the picture fill the page.
        Image img = new Image(
                getClass().getResource("/sample/Res/invoice.jpg").toExternalForm(),
                false
        );

        BackgroundImage bg = new BackgroundImage(
                img,
                BackgroundRepeat.NO_REPEAT,
                BackgroundRepeat.NO_REPEAT,
                BackgroundPosition.CENTER,
                new BackgroundSize(100, 100, true, true, false, true) // full page
        );

        page.setBackground(new Background(bg));
    }

    private void showPage(int index) {
        // setAll replaces the shown page, so recordsBox holds one page box at a time.
        recordsBox.getChildren().setAll(pages.get(index));
        pageNumerator.setText((index + 1) + "/" + pages.size());
    }

    public void clickPrint() {
        // dialog with printer choice and copies
        Dialog<PrintSettings> dialog = new Dialog<>();
        dialog.setTitle("Печатење");
        dialog.setHeaderText("Изберете принтер и број на копии");

        ButtonType printBtn = new ButtonType("Печати", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(printBtn, ButtonType.CANCEL);

        ComboBox<Printer> printerBox = new ComboBox<>();
        printerBox.getItems().addAll(Printer.getAllPrinters());
        printerBox.setValue(Printer.getDefaultPrinter());

        // One to ten copies, starting at one.
        Spinner<Integer> copiesSpinner = new Spinner<>(1, 10, 1);
        copiesSpinner.setEditable(true);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10));
        grid.add(new Label("Принтер:"), 0, 0);
        grid.add(printerBox, 1, 0);
        grid.add(new Label("Копии:"), 0, 1);
        grid.add(copiesSpinner, 1, 1);

        dialog.getDialogPane().setContent(grid);
        // Returns null for Cancel or closing, which showAndWait turns into an empty Optional, and
        // the method stops.
        dialog.setResultConverter(btn -> {
            if (btn == printBtn)
                return new PrintSettings(printerBox.getValue(), copiesSpinner.getValue());
            return null;
        });

        Optional<PrintSettings> result = dialog.showAndWait();
        if (!result.isPresent()) return;

        Printer printer = result.get().getPrinter();
        int copies = result.get().getCopies();

        // createPrinterJob returns null when no job can be made, and then nothing is printed.
        PrinterJob job = PrinterJob.createPrinterJob(printer);
        if (job == null) return;

        // A4 portrait with margins of 10 left, 10 right, 5 top and 5 bottom.
        PageLayout layout = printer.createPageLayout(
                Paper.A4,
                PageOrientation.PORTRAIT,
                10, 10, 5, 5
        );

        job.getJobSettings().setPageLayout(layout);

        boolean success = true;

        // print first page using existing layout
        showPage(0);
        for (int c = 0; c < copies; c++) {
            // Prints the on-screen printDocument, with page one shown in it while printing.
            printDocument.applyCss();
            printDocument.layout();
            // Stops at the first failed page; on failure the job is cancelled and the user is
            // told.
            if (!job.printPage(printDocument)) {
                success = false;
                break;
            }

            // print remaining pages
            for (int i = 1; i < pages.size(); i++) {
                VBox page = pages.get(i);
                page.applyCss();
                page.layout();
                if (!job.printPage(page)) {
                    success = false;
                    break;
                }
            }

            // Also leaves the copies loop when a page inside the inner loop failed.
            if (!success) break;
        }
        showPage(currentPage);

        if (success) {
            // A finished job is ended, and the preview window then closes.
            job.endJob();
            btnPrint.getScene().getWindow().hide();
        } else {
            job.cancelJob();
            System.out.println("Print failed");
            new Alert(Alert.AlertType.ERROR, "Печатењето не успеа.").showAndWait();
        }
    }

    // simple data holder for print dialog result
    private static class PrintSettings {
        private final Printer printer;
        private final int copies;
        public PrintSettings(Printer printer, int copies) {
            this.printer = printer;
            this.copies = copies;
        }
        public Printer getPrinter() { return printer; }
        public int getCopies() { return copies; }
    }


    /**
     * These setters must run before the deferred block in initialize; generalPopust only feeds the
     * totals text.
     */
    public void setGeneralPopust(int generalPopust) {
        this.generalPopust = generalPopust;
    }

    public void setAvans(double avans) {
        this.avans = avans;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setKarticaList(List<Kartica> karticaList) {
        this.karticaList = karticaList;
    }

    public void setFaktura(Faktura faktura) {
        this.faktura = faktura;
    }

    public void clickImage() throws IOException, SQLException {
        FileChooser fc = new FileChooser();
        File file = fc.showOpenDialog(btnPrint.getScene().getWindow());
        if (file != null){
            // The chosen image shows at once. The path of UserLogo.jpg in the working directory is
            // recorded through Main.con before the file is copied there.
            String path = "file:///"+file.getAbsolutePath();
            Image img = new Image(path);
            logoImage.setImage(img);
            File dest = new File("UserLogo.jpg");
            Main.con.insertLogo(dest.getAbsolutePath());
            SmetkaControl.copyFileUsingStream(file,dest);
        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    public void clickNextPage() {
        // Does nothing on the last page; clickPrevPage likewise stops at the first page.
        if (currentPage < pages.size() - 1) {
            currentPage++;
            showPage(currentPage);
        }
    }

    public void clickPrevPage() {
        if (currentPage > 0) {
            currentPage--;
            showPage(currentPage);
        }
    }

}
