/*
 * Lays out a ledger as fixed-size printable pages, lets the user step through them on screen and
 * sends them to a chosen printer. After setETList and setDates, the deferred step in initialize
 * calls buildPageData. It puts an opening-balance row first, adds a carried-forward row when the
 * period does not start on January 1, splits the rows into page lists and sums the three value
 * columns into shared totals. showPage and clickPrint turn those lists into VBox nodes through
 * buildFirstPage or buildStandardPage. Both use createRow and createColumnHeaders, and add
 * createTotalsAndSignature only on the last page.
 */
package sample;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.CustomElements.LabelHeader;
import sample.Objects.ET;
import sample.Objects.OrgEd;

public class ETController {
    @FXML
    VBox container;
    @FXML
    VBox printDocument;
    @FXML
    Label pageNumerator;
    /**
     * Data rows supplied by the caller; setETList stores the caller's list object itself.
     */
    private ArrayList<ET> etList;
    /**
     * One inner list per page, filled by buildPageData; the first holds at most FIRST_PAGE_ROWS
     * rows, each later one at most OTHER_PAGE_ROWS.
     */
    private ArrayList<ArrayList<ET>> pages = new ArrayList<>();
    /**
     * Zero-based index of the page on screen; the navigation handlers keep it between 0 and
     * pages.size() - 1.
     */
    private int currentPage = 0;
    /**
     * The first page takes fewer rows because it also carries the organisation header.
     */
    private static final int FIRST_PAGE_ROWS = 35;
    private static final int OTHER_PAGE_ROWS = 39;
    /**
     * buildFirstPage and buildStandardPage pin min, pref and max height to this value, so every
     * page has the same height whatever its row count.
     */
    private static final double PRINTABLE_HEIGHT = 1120;
    private static final double PRINTABLE_WIDTH = 580;
    /**
     * Running column totals, added up in buildPageData and printed by createTotalsAndSignature;
     * they start at zero.
     */
    private double nab, prod, prom;
    LocalDate from;
    LocalDate to;
    /**
     * No integer digit is required, so 1234.5 becomes "1234.50" and 0 becomes ".00".
     */
    private final DecimalFormat f = new DecimalFormat("##.00");

    public void initialize() {
        // Build output to corresponding pages
        Platform.runLater(() -> {
            // Deferred because initialize runs while the FXML is loading, before setETList and
            // setDates can be called; buildPageData reads from and etList, so both must be set
            // before this runs.
            buildPageData();
            showPage(0);
        });
    }

    private void buildPageData() {
        pages.clear();
        List <ET> workingList = new ArrayList<>();
        ET popis = createPopisRow();
        workingList.add(popis); // POPIS row always comes first
        if (!from.equals(LocalDate.of(from.getYear(), 1,1))) workingList.add(createPrenosRow()); // Add Prenos row if needed
        workingList.addAll(etList); // Add all data rows
        // first page
        int index = 0;
        int totalSize = workingList.size();
        ArrayList<ET> firstPage = new ArrayList<>();
        // Example: with 100 rows in workingList, this loop takes 35, then the while loop makes
        // pages of 39 and 26, giving three pages; an empty etList still gives one first page
        // holding the POPIS row.
        for (int i = 0; i < FIRST_PAGE_ROWS && index < totalSize; i++) {
            ET k = workingList.get(index++);
            firstPage.add(k);
            nab += k.getNabavnaVrednost();
            prod += k.getProdaznaVrednost();
            prom += k.getDnevenPromet();
        }
        pages.add(firstPage);
        // other pages
        while (index < totalSize) {
            ArrayList<ET> page = new ArrayList<>();
            for (int i = 0; i < OTHER_PAGE_ROWS && index < totalSize; i++) {
                ET k = workingList.get(index++);
                page.add(k);
                nab += k.getNabavnaVrednost();
                prod += k.getProdaznaVrednost();
                prom += k.getDnevenPromet();
            }
            pages.add(page);
        }
        // Without this, the opening value would be counted twice, once through POPIS and once
        // inside PRENOS; daily turnover needs no correction because both special rows carry zero
        // there.
        if (!from.equals(LocalDate.of(from.getYear(), 1,1))) { // opening values are already contained in the Prenos row
            nab -= popis.getNabavnaVrednost();
            prod -= popis.getProdaznaVrednost();
        }
    }

    /**
     * Rebuilds the page node from pages on every call instead of caching it; index must be a valid
     * page index or pages.get throws.
     */
    private void showPage(int index){
        // Always clear the pane before showing the new page
        container.getChildren().clear();
        VBox page = index == 0 ? buildFirstPage(index) : buildStandardPage(index);
        container.getChildren().add(page);
        // Shows for example "2/3" for index 1 of three pages.
        pageNumerator.setText(index+1 +"/"+pages.size());
    }

    private VBox buildFirstPage(int pageIndex){
        VBox page = createBasePage(1);
        page.setMinHeight(PRINTABLE_HEIGHT);
        page.setPrefHeight(PRINTABLE_HEIGHT);
        page.setMaxHeight(PRINTABLE_HEIGHT);
        page.setMaxWidth(PRINTABLE_WIDTH);
        page.setPrefWidth(PRINTABLE_WIDTH);
        page.getChildren().add(createFirstPageHeader());
        page.getChildren().add(createColumnHeaders());
        // Row numbers start at 1 and count the POPIS and PRENOS rows as well.
        int globalIndex = 1;

        for (ET k : pages.get(pageIndex)) page.getChildren().add(createRow(globalIndex++, k));

        if (pageIndex == pages.size() - 1) page.getChildren().add(createTotalsAndSignature());
        return page;
    }

    /**
     * Opening-balance row, dated at the period start, with values loaded for January 1 of the year
     * of Main.den.date and zero daily turnover.
     */
    private ET createPopisRow() {
        double nabavna = getInitialNabavna();
        double prodazna = getInitialProdazna();
        ET et = new ET("0","0","0",nabavna,prodazna,0);
        et.setDateDok(String.valueOf(from));
        et.setDateVnes(String.valueOf(from));
        et.setBrojDok("ПОПИС");
        et.setNabavnaVrednost(nabavna);
        et.setProdaznaVrednost(prodazna);
        et.setDnevenPromet(0);
        return et;
    }

    private VBox buildStandardPage(int pageIndex) {
        VBox page = createBasePage(pageIndex + 1);
        page.setMinHeight(PRINTABLE_HEIGHT);
        page.setPrefHeight(PRINTABLE_HEIGHT);
        page.setMaxHeight(PRINTABLE_HEIGHT);
        page.setMaxWidth(PRINTABLE_WIDTH);
        page.setPrefWidth(PRINTABLE_WIDTH);
        page.getChildren().add(createColumnHeaders());
        // Continues numbering across pages: index 1 starts at 35 + 0*39 + 1 = 36, index 2 at 35 +
        // 39 + 1 = 75, matching how buildPageData filled the pages.
        int globalIndex = FIRST_PAGE_ROWS + (pageIndex - 1) * OTHER_PAGE_ROWS + 1;
        for (ET k : pages.get(pageIndex)) page.getChildren().add(createRow(globalIndex++, k));
        if (pageIndex == pages.size()-1) {
            page.getChildren().add(createTotalsAndSignature());
        }
        return page;
    }

    /**
     * Shared shell for every page: padding, background image and a page-number label as the first
     * child.
     */
    private VBox createBasePage(int pageNumber) {
        VBox page = new VBox();
        // Both callers then replace this preferred size with PRINTABLE_WIDTH and PRINTABLE_HEIGHT.
        page.setPrefSize(495, 810);
        page.setPadding(new Insets(15, 20, 0, 20));
        page.setSpacing(2);
        applyPageBackground(page);
        Label indexLabel = new Label("Страна бр. " + pageNumber);
        indexLabel.setStyle("-fx-font-size: 8px; -fx-font-weight: bold;");
        page.getChildren().add(indexLabel);
        return page;
    }

    private VBox createFirstPageHeader() {
        // Organisation data is read from whatever Main.con has selected at build time, so a change
        // there shows on the next rebuild or print.
        OrgEd oe = Main.con.getSelectedOE();
        // Column 1: Organization details
        Label name = new Label(oe.getName());
        Label edb = new Label("ЕДБ: " + oe.getEdb());
        Label address = new Label(oe.getAddress());
        Label account = new Label(oe.getAccount());
        Label ET = new Label("ЕТ Образец");
        // Column 2: Dates
        Label dateFrom = new Label("Од: " + from);
        Label dateTo = new Label("До: " + to);
        // Apply font sizes to the labels
        name.setStyle("-fx-font-size: 9px; -fx-font-weight: bold;");
        edb.setStyle("-fx-font-size: 7px;");
        address.setStyle("-fx-font-size: 7px;");
        account.setStyle("-fx-font-size: 7px;");
        ET.setStyle("-fx-font-size: 7px;");
        dateFrom.setStyle("-fx-font-size: 7px;");
        dateTo.setStyle("-fx-font-size: 7px;");
        // Organize into columns
        VBox left = new VBox(2, name, edb, address, account, ET);
        VBox right = new VBox(2, dateFrom, dateTo);
        right.setAlignment(Pos.TOP_RIGHT);
        // Combine both columns horizontally
        HBox header = new HBox(left, right);
        header.setSpacing(10);
        header.setPadding(new Insets(5, 0, 10, 0));
        header.setAlignment(Pos.TOP_LEFT);
        return new VBox(header);
    }

    //region Print
    public void clickPrint() throws SQLException, ParseException {
        // Opens with the default printer preselected; cancelling the dialog leaves the method
        // without printing.
        ChoiceDialog<Printer> dialog = new ChoiceDialog<>(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");
        Optional<Printer> opt = dialog.showAndWait();
        if(opt.isPresent()) {
            Printer printer = opt.get();
            PrinterJob job = PrinterJob.createPrinterJob(printer);
            // createPrinterJob returns null when no job can be created, and then nothing is
            // printed and no message is shown.
            if (job == null) return;
            PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.PORTRAIT, Printer.MarginType.HARDWARE_MINIMUM);
            job.getJobSettings().setPageLayout(pageLayout);
            Date date= Main.fmt.parse(String.valueOf(Main.den.date));
            String convertedDate = Main.normalFmt.format(date);
            Label dateLbl = new Label("Датум: "+convertedDate);
            dateLbl.setStyle("-fx-font-size: 6px; -fx-border-color: #e8e8e8; -fx-border-style: hidden hidden solid hidden;");
            ProgressBar pb = new ProgressBar();
            pb.setPrefWidth(200);
            Label label = new Label("Принтањето е започнато...\nВе молиме почекајте");
            label.setAlignment(Pos.CENTER);
            VBox box = new VBox(10, label, pb);
            box.setAlignment(Pos.CENTER);
            box.setPadding(new Insets(20));
            box.setStyle("-fx-border-color: black");
            Stage progressStage = new Stage(StageStyle.UNDECORATED);
            progressStage.initModality(Modality.APPLICATION_MODAL);
            // The progress window is modal and owned by the preview window, so it blocks other
            // input while pages are sent.
            progressStage.initOwner(container.getScene().getWindow());
            progressStage.setScene(new Scene(box));
            progressStage.show();
            boolean success = true;
            for (int i = 0; i < pages.size(); i++) {
                pb.setProgress((double) i / pages.size());
                // Builds fresh nodes instead of reusing the one shown in container, which is
                // already attached to a scene.
                VBox page = (i == 0) ? buildFirstPage(i) : buildStandardPage(i);
                // These nodes are not in a displayed scene, so CSS and layout are applied by hand
                // to give them sizes before printing.
                page.applyCss();
                page.layout();
                success = job.printPage(pageLayout, page);
                if(!success) {
                    break;
                }
            }
            // On failure the job is left without endJob and the preview window stays open.
            if (!success) { //if not successful
                progressStage.close();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setHeaderText("Неуспешно принтање!");
                alert.showAndWait();
                return;
            }
            // endJob commits the printed pages; the preview window is closed afterwards.
            job.endJob();
            pageNumerator.getScene().getWindow().hide();
        }
    }
    //endregion Print

    public void setETList(ArrayList<ET> karticaList) {
        // Must be called, together with setDates, before the deferred build in initialize runs.
        this.etList = karticaList;
    }

    public void clickNextPage() {
        // Stops at the last page; showPage rebuilds the node each time.
        if (currentPage+1 <pages.size()){
            currentPage ++;
            showPage(currentPage);
        }
    }

    public void clickPrevPage() {
        // Stops at the first page.
        if (currentPage > 0){
            currentPage --;
            showPage(currentPage);
        }
    }

    /**
     * from drives the POPIS and PRENOS rows and the January 1 check in buildPageData; to is only
     * shown in the first-page header.
     */
    public void setDates(LocalDate from, LocalDate to) {
        this.from = from;
        this.to = to;
    }

    //region COLUMN HEADERS
    private HBox createColumnHeaders() {
        String headerStyle = "-fx-border-color: #000000; -fx-background-color: #e8e8e8;-fx-font-size: 7px; -fx-border-style: hidden solid solid hidden;-fx-border-radius: 2px; -fx-background-radius: 2px;";
        // Seven header cells, each 35 high, one for each cell that createRow fills in a row.
        return new HBox(
                new LabelHeader(35,50,"Ред. Бр.", headerStyle,false),
                new LabelHeader(35,90,"Датум на\nкнижење", headerStyle,false),
                new LabelHeader(35,90,"Број и назив\nна документот", headerStyle,false),
                new LabelHeader(35,90,"Датум на\nдокументот", headerStyle,false),
                new LabelHeader(35,70,"Набавна вредност\nна стоките\n(кол6+7 од ПЛТ)", headerStyle, false),
                new LabelHeader(35,70,"Продажна вредност\nна стоките\n(кол10 од ПЛТ)", headerStyle,false),
                new LabelHeader(35,70,"Дневен промет", headerStyle,false)
        );
    }
    //endregion COLUMN HEADERS

    //region ROW
    private HBox createRow(int index,ET k) {
        String rowStyle = "-fx-border-color: #000000; -fx-font-size: 7px;-fx-border-style: hidden hidden solid solid;";
        // POPIS and PRENOS rows come from buildPageData itself; they are set in bold and show
        // their document number unchanged.
        boolean special = k.getBrojDok().equals("ПОПИС") || k.getBrojDok().equals("ПРЕНОС");
        if(special) rowStyle = rowStyle +"-fx-font-weight: bold;";
        // Other rows are labelled as an invoice number when the selling value is non-zero, and
        // otherwise as a daily financial report without a number.
        Label BrDok = special ? new LabelHeader(15,90,k.getBrojDok(),rowStyle,false) : (k.getProdaznaVrednost()!=0)?(new LabelHeader(15,90,"ПЛТ бр."+k.getBrojDok(),rowStyle,false)):(new LabelHeader(15,90,"Днев. фин. изв.", rowStyle, false));
        return new HBox(
                new LabelHeader(15,50,String.valueOf(index),rowStyle,false),
                new LabelHeader(15,90,k.getDateVnes(),rowStyle,false),
                BrDok,
                new LabelHeader(15,90,String.valueOf(k.getDateDok()),rowStyle,false),
                new LabelHeader(15,70,f.format(k.getNabavnaVrednost()),rowStyle,false),
                new LabelHeader(15,77,f.format(k.getProdaznaVrednost()),rowStyle,false),
                new LabelHeader(15,70,f.format(k.getDnevenPromet()),rowStyle,false)
        );
    }
    //endregion ROW

    //region TOTALS & SIGNATURE
    private VBox createTotalsAndSignature() {
        Label vkupno = new Label("Вкупно:");
        // Uses the totals summed in buildPageData, so it depends on that having run; only the last
        // page gets this block.
        Label nabTotal = new Label(f.format(nab));
        Label prodTotal = new Label(f.format(prod));
        Label promTotal = new Label(f.format(prom));

        Separator sep = new Separator(); // sep from vkupno
        Separator sep1 = new Separator(); // sep from nab
        Separator sep2 = new Separator(); // sep from prod

        sep.setOrientation(Orientation.VERTICAL);
        sep1.setOrientation(Orientation.VERTICAL);
        sep2.setOrientation(Orientation.VERTICAL);

        // Fixed minimum widths give each total its own slot, so the three stay in place in the
        // right-aligned row whatever their digit count.
        nabTotal.setMinWidth(64);
        prodTotal.setMinWidth(71);
        promTotal.setMinWidth(68);

        vkupno.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        nabTotal.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        prodTotal.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        promTotal.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");

        HBox totals = new HBox(
                vkupno, sep,
                nabTotal,sep1,
                prodTotal,sep2,
                promTotal);
        totals.setAlignment(Pos.TOP_RIGHT);

        Label signTitle = new Label("Овластено лице:");
        signTitle.setStyle("-fx-font-size: 7px;");
        Label line = new Label("_____________________");
        VBox signature = new VBox(signTitle, line);
        signature.setAlignment(Pos.TOP_RIGHT);
        signature.setPadding(new Insets(5, 0, 5, 0));
        VBox box = new VBox(totals, signature);
        box.setSpacing(10);
        return box;
    }
    //endregion TOTALS & SIGNATURE

    //region BACKGROUND
    private void applyPageBackground(Region page) {
        // Loads the image from the classpath on every call, once per page built; background
        // loading is off, so the image is complete when the page is printed.
        Image img = new Image(getClass().getResource("/sample/Res/invoice.jpg").toExternalForm(), false);

        BackgroundImage bg = new BackgroundImage(
                img,
                BackgroundRepeat.NO_REPEAT,  // no tiling
                BackgroundRepeat.NO_REPEAT,  // no vertical tiling
                BackgroundPosition.CENTER,
                new BackgroundSize(
                        100, 100,
                        true, true,      // width/height as percentages
                        false, true      // no contain, cover the whole area
                )
        );
        page.setBackground(new Background(bg));
    }
    //endregion BACKGROUND
    //region ADDITIONAL_METHODS
    private double getInitialProdazna(){
        // Treats Main.den.date as a yyyyMMdd integer: dividing by 10000 leaves the year, and
        // appending "0101" gives January 1 of that year in the same form.
        int godina = Main.den.date/10000;
        String date = godina+"0101";
        return Main.con.loadInitialProdValue(Integer.parseInt(date));
    }

    private double getInitialNabavna(){
        // Same date derivation as getInitialProdazna, here for the purchase-value opening balance.
        int godina = Main.den.date/10000;
        String date = godina+"0101";
        return Main.con.loadInitialNabValue(Integer.parseInt(date));
    }

    private ET createPrenosRow(){
        // Turns the ISO date text of from into a yyyyMMdd integer by dropping the dashes, the form
        // the Main.con queries take.
        int fromDate = Integer.parseInt(from.toString().replace("-", ""));
        int year = from.getYear();
        // year*10000 + 101 is the yyyyMMdd value for January 1 of the year of from.
        int start = year*10000+101;
        double dvizenjeNab = Main.con.calculatePrenosNabavna(start,fromDate);
        double dvizenjeProd = Main.con.calculatePrenosProdazna(start,fromDate);
        double pocetenNab = getInitialNabavna();
        double pocetenProd = getInitialProdazna();
        // Carried-forward balance is the opening balance plus the movement from January 1 up to
        // from; the opening part uses the year of Main.den.date.
        double stanjeNab = pocetenNab+dvizenjeNab;
        double stanjeProd = pocetenProd+dvizenjeProd;
        ET et = new ET("0","0","0",stanjeNab,stanjeProd,0);
        et.setBrojDok("ПРЕНОС");
        et.setDateDok(from.toString());
        et.setDateVnes(from.toString());
        et.setNabavnaVrednost(stanjeNab);
        et.setProdaznaVrednost(stanjeProd);
        et.setDnevenPromet(0);
        return et;
    }
    //endregion
}
