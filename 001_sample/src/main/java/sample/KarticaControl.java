/*
 * Drives a stock card screen: typing an article code in the search field loads that code's
 * movement rows from Main.con into the table, three check boxes filter which rows show, and
 * summary labels show running totals over the visible rows. The search listener replaces list and
 * filteredList on every change, and the filter and totals lambdas read the filteredList field each
 * time they run, so they act on the latest list. Picking an article in the list window writes its
 * code into the search field, which triggers the same search. Other actions open a history window
 * for the current code and print the visible rows on A4 landscape pages.
 */
package sample;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import sample.Objects.Artikli;
import sample.Objects.Kartica;

public class KarticaControl {
    @FXML
    TextField searchNSifra;
    @FXML
    TableView<Kartica> karticaTable;
    @FXML
    TableColumn<Kartica, Integer> idCol;
    @FXML
    TableColumn<Kartica, Double> primCol;
    @FXML
    TableColumn<Kartica, String> proizvodCol;
    @FXML
    TableColumn<Kartica, String> merkaCol;
    @FXML
    TableColumn<Kartica, Integer> dateCol;
    @FXML
    TableColumn<Kartica, String> sifraCol;
    @FXML
    TableColumn<Kartica, Double> prodadenoCol;
    @FXML
    TableColumn<Kartica, Double> prodadenoVredCol;
    @FXML
    TableColumn<Kartica, Double> primVredCol;
    @FXML
    TableColumn<String, Double> saldoVredCol;
    @FXML
    TableColumn<Kartica, String> dateProdCol;
    @FXML
    TableColumn<Kartica, String> brDokCol;
    @FXML
    TableColumn<Kartica, String> popisCol;
    @FXML
    TableColumn<Kartica, String> timeCol;
    @FXML
    TableColumn<Kartica, String> stornoCol;
    @FXML
    TableColumn<Kartica, String> saldoCol;

    @FXML
    Text primTxt;
    @FXML
    Text prodTxt;
    @FXML
    Text saldoTxt;
    @FXML
    Text nabVredTxt;
    @FXML
    Text prodVredTxt;
    @FXML
    Text saldoVredTxt;
    @FXML
    Text potentialVredTxt;
    @FXML
    Text merkaTxt;
    @FXML
    Button btnList;

    @FXML
    CheckBox rasturBox;
    @FXML
    CheckBox nabBox;
    @FXML
    CheckBox prodBox;

    /**
     * Pattern with no required integer digits and exactly two decimals: 6 becomes "6.00", 0.5
     * becomes ".50" and 0 becomes ".00"; the empty-list branch writes "0" directly instead.
     */
    private final DecimalFormat f = new DecimalFormat("##.00");

    ObservableList<Kartica> list;
    /**
     * Starts as an empty filtered list so the totals and print code have a non-null list before
     * the first search; the search listener replaces this instance.
     */
    FilteredList<Kartica> filteredList = new FilteredList<>(FXCollections.observableArrayList());



    /**
     * Last article chosen in the list window; null if that window closed without a selection.
     */
    Artikli art;

    /**
     * Called by FXMLLoader after the fields are injected. Builds the filter and totals routines as
     * local lambdas, binds the columns to Kartica properties by name, and hooks both routines to
     * the search field and check boxes.
     */
    public void initialize(){

        // Rebuilds the predicate on filteredList. Before the first search filteredList is empty.
        Runnable updateFilter = () -> filteredList.setPredicate(item -> {

            // A row with negative kolicina shows only when rasturBox is checked, a row with
            // positive kolicina only when nabBox is, and a row with positive kolicinaProd only
            // when prodBox is; all three must pass. Example: kolicina 5 and kolicinaProd 0 with
            // nabBox unchecked is hidden, while a row with both at 0 always shows.
            boolean showNegative = rasturBox.isSelected() || !(item.getKolicina() < 0);

            boolean showEven = nabBox.isSelected() || !(item.getKolicina() > 0);

            boolean showContainsOne = prodBox.isSelected() || !(item.getKolicinaProd() > 0);

            return showNegative && showEven && showContainsOne;
        });

        // Walks the visible rows in order, keeping running quantity and value balances and writing
        // each row's balance back into it, so the saldo columns show the balance after that row.
        // Only filtered rows are summed, so toggling a check box changes the balance of every
        // later row.
        Runnable updateProfitLoss = () -> {
            // The empty case shows zeros and "/" for the unit instead of formatted values.
            if(filteredList == null || filteredList.isEmpty()) {
                saldoTxt.setText("0");
                primTxt.setText("0");
                prodTxt.setText("0");
                saldoVredTxt.setText("0");
                nabVredTxt.setText("0");
                prodVredTxt.setText("0");
                potentialVredTxt.setText("0");
                merkaTxt.setText("/");
            } else {
                double saldo = 0.0;
                double saldoVred = 0.0;
                double addVred = 0;
                double totalProd = 0;
                double totalNab = 0;
                double totalCenaProd = 0;
                double totalCenaNab = 0;
                for(Kartica item : filteredList) {
                    double add = item.getKolicina();
                    // A row whose storno is "s" has its total set to 0 on the item itself, so its
                    // sold value counts as nothing here and its total column shows 0 from then on.
                    if(item.getStorno() != null) {
                        if (item.getStorno().equals("s")) {
                            item.setTotal(0.0);
                        }
                    }
                    addVred = item.getTotal();
                    double substract = item.getKolicinaProd();
                    double substractVred = item.getTotalCenaDDV();
                    // Example: a row receiving 10 and then a row selling 4 give saldo 10 and then
                    // 6.
                    saldo = saldo + add - substract;
                    // The value balance moves as the quantity: received value in, sold value out.
                    saldoVred = saldoVred + substractVred - addVred;
                    totalProd += item.getKolicinaProd();
                    totalNab += item.getKolicina();
                    totalCenaProd += addVred;
                    totalCenaNab += item.getTotalCenaDDV();
                    item.setSaldo(saldo);
                    item.setSaldoVrednost(saldoVred);
                    // The labels are set on every pass, so after the loop they hold the final
                    // totals; the unit label and the potential value use the last row's unit and
                    // price, e.g. a final saldo of 6 at cena 2.5 shows 15.00.
                    saldoTxt.setText(f.format(saldo));
                    primTxt.setText(f.format(totalNab));
                    prodTxt.setText(f.format(totalProd));
                    saldoVredTxt.setText(f.format(saldoVred) + " " + Main.currency);
                    nabVredTxt.setText(f.format(totalCenaNab) + " " + Main.currency);
                    prodVredTxt.setText(f.format(totalCenaProd) + " " + Main.currency);
                    potentialVredTxt.setText(f.format(saldo * item.getCena()) + " " + Main.currency);
                    merkaTxt.setText(item.getEdinicaMerka());
                }
            }
        };

        stornoCol.setStyle( "-fx-text-fill: red");
        // The icon must sit next to this class; requireNonNull makes a missing resource fail here
        // with a NullPointerException.
        Image listIcon = new Image(Objects.requireNonNull(getClass().getResourceAsStream("Res/list_icon.png")));
        btnList.setGraphic(new ImageView(listIcon));

        //Set columns
        idCol.setCellValueFactory(new PropertyValueFactory<>("smetkaBr"));
        primCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        proizvodCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        merkaCol.setCellValueFactory(new PropertyValueFactory<>("edinicaMerka"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        brDokCol.setCellValueFactory(new PropertyValueFactory<>("brojDok"));
        timeCol.setCellValueFactory(new PropertyValueFactory<>("time"));
        popisCol.setCellValueFactory(new PropertyValueFactory<>("popis"));
        stornoCol.setCellValueFactory(new PropertyValueFactory<>("storno"));
        prodadenoCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        dateProdCol.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        saldoCol.setCellValueFactory(new PropertyValueFactory<>("saldo"));
        prodadenoVredCol.setCellValueFactory(new PropertyValueFactory<>("total"));
        primVredCol.setCellValueFactory(new PropertyValueFactory<>("totalCenaDDV"));
        saldoVredCol.setCellValueFactory(new PropertyValueFactory<>("saldoVrednost"));

        //Search listener
        searchNSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            // Each keystroke runs a new query and replaces both lists. The check boxes' filter is
            // then applied to the new list.
            list = FXCollections.observableArrayList(Main.con.getKarticaPopis(newValue));
            filteredList = new FilteredList<>(list, p -> true);
            updateFilter.run();
            karticaTable.setItems(filteredList);
            // Set profits and losses
            updateProfitLoss.run();
        });

        // Escape anywhere in the table closes the whole card window.
        karticaTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode() == KeyCode.ESCAPE){
                karticaTable.getScene().getWindow().hide();
            }
        });

        //Checkboxes
        rasturBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateFilter.run());
        rasturBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateProfitLoss.run());
        nabBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateFilter.run());
        nabBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateProfitLoss.run());
        prodBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateFilter.run());
        prodBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateProfitLoss.run());

        // This first run only resets the labels, since filteredList is still empty here.
        updateProfitLoss.run();

    }

    /**
     * Opens the history window as an application-modal stage and hands it the current search text
     * before showing it; show does not block, and a load failure is only printed.
     */
    public void clickHistory(){
        try{
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/istorijaKartica.fxml"));
            Parent root = fxmlLoader.load();
            IstorijaControl controller = fxmlLoader.getController();
            controller.setSifra(searchNSifra.getText());
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Историска картица");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the article picker with the global article list and getters for code, name and price,
     * then blocks in showAndWait until it closes; the selection read afterwards is cast to
     * Artikli. Unlike clickHistory, a load failure propagates as IOException.
     */
    public void clickList() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/listOfArtikli.fxml"));
        Parent root = fxmlLoader.load();
        ItemsList controller = fxmlLoader.getController();
        controller.setup(Main.artikliList, Artikli::getCode, Artikli::getName, Artikli::getCena);
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Select Artikli");
        stage.showAndWait();
        setArtikl((Artikli) controller.getSelectedItem());
    }

    /**
     * Hides the card window on Escape, using btnList only to reach the scene.
     */
    public void escPressed(KeyEvent keyEvent) {
        if(keyEvent.getCode() == KeyCode.ESCAPE) {
            btnList.getScene().getWindow().hide();
        }
    }

    /**
     * Asks for a printer, defaulting to the system default, and does nothing if the dialog is
     * cancelled or no job can be created. Rows of filteredList are laid out on GridPane pages,
     * each with a bold header row, and every page is then printed in order before the job ends.
     */
    public void clickPrint() {

        ChoiceDialog dialog = new ChoiceDialog(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");
        Optional<Printer> opt = dialog.showAndWait();
        if(opt.isPresent()) {
            Printer printer = opt.get();
            PrinterJob job = PrinterJob.createPrinterJob(printer);
            if (job == null) return;
            PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.LANDSCAPE, Printer.MarginType.DEFAULT);
            job.getJobSettings().setPageLayout(pageLayout);
            GridPane page = new GridPane();
            page.setHgap(20);

            ArrayList<GridPane> pages = new ArrayList<>();

            int columnIndex = 0;
            int endPage = 1;
            // Header labels follow the table's current column order, while the data cells below go
            // to fixed grid columns 0 to 11.
            for(TableColumn tc : karticaTable.getColumns()) {
                Label label = new Label(tc.getText());
                label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                page.add(label, columnIndex, 0);
                columnIndex++;
            }

            // rowIndex is incremented before each row is placed, so data starts at grid row 2 and
            // row 1 stays blank; a page is closed when rowIndex reaches 25, giving 24 rows per
            // page.
            int rowIndex = 1;
            for(Kartica k : filteredList) {
                rowIndex++;
                page.add(new Label(String.valueOf(k.getSmetkaBr())), 0, rowIndex);
                page.add(new Label(k.getSifraArt()), 1, rowIndex);
                page.add(new Label(k.getName()), 2, rowIndex);
                page.add(new Label(k.getEdinicaMerka()), 3, rowIndex);
                page.add(new Label(String.valueOf(k.getSaldo())), 4, rowIndex);
                page.add(new Label(k.getTime()), 5, rowIndex);
                page.add(new Label(String.valueOf(k.getBrojDok())), 6, rowIndex);
                page.add(new Label(String.valueOf(k.getDateVnes())), 7, rowIndex);
                page.add(new Label(String.valueOf(k.getDateProd())), 8, rowIndex);
                page.add(new Label(k.getStorno()), 9, rowIndex);
                page.add(new Label(k.getPopis()), 10, rowIndex);
                page.add(new Label(String.valueOf(k.getSaldoVrednost())), 11, rowIndex);
                // Example: 50 rows fill pages of 24 and 24, then 2 rows on a third page, and
                // endPage ends at 3, equal to pages.size().
                if (rowIndex == 25) {
                    pages.add(page);
                    endPage++;
                    page = new GridPane();
                    page.setHgap(20);
                    columnIndex = 0;
                    for (TableColumn tc : karticaTable.getColumns()) {
                        Label label = new Label(tc.getText());
                        label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                        page.add(label, columnIndex, 0);
                        columnIndex++;
                    }
                    rowIndex = 1;
                }
            }
            // The page in progress is always added, so with no rows, or a row count that is a
            // multiple of 24, the last page carries only the header.
            pages.add(page);

            // The range 1 to endPage is set and read back, and the loop prints pages.get(0)
            // through pages.get(endPage - 1), so each built page is sent once.
            PageRange range = new PageRange(1, endPage);
            job.getJobSettings().setPageRanges(range);
            PageRange[] ranges = job.getJobSettings().getPageRanges();
            if(ranges != null && ranges.length > 0) {
                for(PageRange r:ranges) {
                    for(int i = 0; i <= r.getEndPage()-1; i++) {
                        job.printPage(pages.get(i));
                    }
                    job.endJob();
                }
            }

        }
    }

    /**
     * Keeps the pick and, when one was made, writes its code into the search field; that text
     * change fires the search listener, which loads the card. A null pick leaves the field and the
     * table unchanged.
     */
    private void setArtikl(Artikli art) {
        this.art = art;

        if(art != null) {
            searchNSifra.setText(art.getCode());
        }
    }

}
