/*
 * Shows stock rows from Main.con in a table and lets the user narrow them by name, by code, by
 * punkt or by category. Each change replaces the table items and recomputes three totals shown in
 * Text nodes. The first load of stock, punkts and categories runs on a background Task and hands
 * its results to the FX thread, while a progress indicator serves as the table placeholder. The
 * field list holds the rows that clickPrint prints. It is set by the first load and by the punkt
 * and category listeners, but not by the two text searches. clickExpand adds price columns and
 * slides in the totals box, and printing adds extra values while that box is visible.
 */
package sample;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

import sample.Objects.Kartica;
import sample.Objects.Punkt;

public class Zaliha {

    @FXML
    TableView<Kartica> zalihaTable;

    @FXML
    TableColumn<Kartica, String> sifraZCol, nameZCol, merkaZCol;

    @FXML
    TableColumn<Kartica, Integer> kolZCol;

    @FXML
    TextField searchLName, searchLSifra;

    @FXML
    ComboBox<Punkt> punktBox;

    @FXML
    ComboBox<String> kategorijaBox;

    @FXML
    BorderPane zalihaPane;

    @FXML
    Button btnExpand;

    @FXML
    VBox slideBox;

    @FXML
    Text nabVredTxt, prodVredTxt, potentialTxt;

    /**
     * Rows that clickPrint prints. It stays null until the background load runs its runLater
     * block, and until then clickPrint returns at once. The name and code searches change only the
     * table items, so a print after a search prints the last load, punkt or category result.
     */
    ObservableList<Kartica> list;

    /**
     * Both listeners are fields so each one can detach the other before setting the other combo
     * box to null, which keeps that reset from running the other query.
     */
    ChangeListener<Punkt> punktListener;

    ChangeListener<String> kategorijaListener;

    public void initialize(){

        // Users with prioritet below 7 can't open the expanded price columns.
        if(Main.user.prioritet<7) {
            btnExpand.setDisable(true);
        }

        Task<Void> task = new Task<>() {
            @Override
            public Void call() throws SQLException {

                // This first load is read in the background and the shared list is assigned on the
                // FX thread; later reassignments happen in listeners on the FX thread.
                ObservableList<Kartica> lager = FXCollections.observableArrayList(Main.con.getLager());

                ObservableList<Punkt> punkts = FXCollections.observableArrayList(Main.con.getPunkts());

                ObservableList<String> categories = FXCollections.observableArrayList(Main.con.getKategorii());;


                // Controls are changed inside runLater because call() runs on the worker thread
                // and JavaFX nodes must be changed on the FX thread.
                Platform.runLater(() -> {
                    list = lager;
                    zalihaTable.setItems(list);
                    zalihaTable.setFocusTraversable(false);
                    punktBox.setItems(punkts);
                    kategorijaBox.setItems(categories);
                });

                return null;
            }
        };

        ProgressIndicator pb = new ProgressIndicator(task.getProgress());

        pb.setMaxWidth(50);
        pb.setMaxHeight(50);

        // call() never reports progress, so the bound indicator stays indeterminate until the rows
        // replace the placeholder.
        pb.progressProperty().bind(task.progressProperty());

        zalihaTable.setPlaceholder(pb);

        // Nothing to do on success, since call() already passed the table and combo box items to
        // the FX thread.
        task.setOnSucceeded(e -> {});


        // If any of the three queries throws, an error alert is shown and waited on, the stack
        // trace is printed, and the table and combo boxes stay empty.
        task.setOnFailed(e -> {
            final Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setHeaderText("Неуспешна конверзија!");
            alert.setTitle(null);
            alert.setContentText(null);
            alert.showAndWait();
            task.getException().printStackTrace();
        });

        // initialize returns while the thread runs, so the cell factories and listeners below are
        // in place before the runLater block sets the rows.
        Thread t = new Thread(task);
        t.start();


        // Each factory reads the named Kartica property through its property method or getter. For
        // example, "saldo" reads getSaldo().
        sifraZCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        nameZCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolZCol.setCellValueFactory(new PropertyValueFactory<>("saldo"));
        merkaZCol.setCellValueFactory(new PropertyValueFactory<>("edinicaMerka"));

        searchLName.requestFocus();

        // Every keystroke queries Main.con with the whole field text and shows the result as new
        // table items. The totals sum getTotalCenaDDV, getTotalCena and getKolicina of the shown
        // rows and are rounded to whole units with Main.currency appended.
        searchLName.textProperty().addListener((observable,oldValue,newValue)->{
            ObservableList<Kartica> nameList = FXCollections.observableArrayList(Main.con.getLagerByName(newValue));

            zalihaTable.setItems(nameList);

            double nabTotal = 0;
            double prodTotal = 0;
            double potential = 0;

            // Totals are written after the loop, so an empty result shows zero. Example: two rows
            // of 100.4 and 50.3 show "151".
            for (Kartica k: zalihaTable.getItems()) {
                nabTotal += k.getTotalCenaDDV();
                prodTotal += k.getTotalCena();
                potential += k.getKolicina();
            }
            nabVredTxt.setText(String.format("%.0f", nabTotal)+ " "+ Main.currency);
            prodVredTxt.setText(String.format("%.0f", prodTotal)+ " "+ Main.currency);
            potentialTxt.setText(String.format("%.0f", potential)+ " "+ Main.currency);
        });

        // Works like the name search but queries by code. The two searches don't combine, so the
        // table shows whichever field changed last.
        searchLSifra.textProperty().addListener((observable,oldValue,newValue)-> {
            ObservableList<Kartica> sifraList = FXCollections.observableArrayList(Main.con.getLagerBySifra(newValue));

            zalihaTable.setItems(sifraList);

            double nabTotal = 0;
            double prodTotal = 0;
            double potential = 0;

            for (Kartica k: zalihaTable.getItems()) {
                nabTotal += k.getTotalCenaDDV();
                prodTotal += k.getTotalCena();
                potential += k.getKolicina();
            }
            nabVredTxt.setText(String.format("%.0f", nabTotal)+ " "+ Main.currency);
            prodVredTxt.setText(String.format("%.0f", prodTotal)+ " "+ Main.currency);
            potentialTxt.setText(String.format("%.0f", potential)+ " "+ Main.currency);
        });

        punktListener = (observable, oldValue, newValue) -> {

            // The category box is cleared with its listener detached, so the clearing doesn't run
            // the category query with null. The listener is attached again right after.
            kategorijaBox.valueProperty().removeListener(kategorijaListener);
            kategorijaBox.setValue(null);
            kategorijaBox.valueProperty().addListener(kategorijaListener);

            // Only the first character of the Punkt's toString() is sent as the key. For example,
            // a punkt shown as "3 North" queries "3". newValue is never null here, because
            // punktBox is set to null only while this listener is detached.
            list = FXCollections.observableArrayList(Main.con.getLagerByPunkt(newValue.toString().substring(0,1)));

            zalihaTable.setItems(list);

            double nabTotal = 0;
            double prodTotal = 0;
            double potential = 0;

            for (Kartica k: zalihaTable.getItems()) {
                nabTotal += k.getTotalCenaDDV();
                prodTotal += k.getTotalCena();
                potential += k.getKolicina();
            }
            nabVredTxt.setText(String.format("%.0f", nabTotal)+ " "+ Main.currency);
            prodVredTxt.setText(String.format("%.0f", prodTotal)+ " "+ Main.currency);
            potentialTxt.setText(String.format("%.0f", potential)+ " "+ Main.currency);
        };

        // Mirrors the punkt listener. It clears the punkt box with that listener detached, then
        // loads rows by category and recomputes the totals.
        kategorijaListener = (observable, oldValue, newValue) -> {

            punktBox.valueProperty().removeListener(punktListener);
            punktBox.setValue(null);
            punktBox.valueProperty().addListener(punktListener);

            // newValue is never null here, because kategorijaBox is set to null only while this
            // listener is detached.
            list = FXCollections.observableArrayList(Main.con.getLagerByCategory(newValue));

            zalihaTable.setItems(list);

            double nabTotal = 0;
            double prodTotal = 0;
            double potential = 0;

            for (Kartica k: zalihaTable.getItems()) {
                nabTotal += k.getTotalCenaDDV();
                prodTotal += k.getTotalCena();
                potential += k.getKolicina();
            }
            nabVredTxt.setText(String.format("%.0f", nabTotal)+ " "+ Main.currency);
            prodVredTxt.setText(String.format("%.0f", prodTotal)+ " "+ Main.currency);
            potentialTxt.setText(String.format("%.0f", potential)+ " "+ Main.currency);
        };

        // Both listeners are registered only after both fields are assigned, since each listener
        // reads the other field when it runs.
        punktBox.valueProperty().addListener(punktListener);

        kategorijaBox.valueProperty().addListener(kategorijaListener);


        // The scene is looked up in runLater, after initialize returns. As an event filter, it
        // sees ESC before any focused control can consume it.
        Platform.runLater(() -> {
            Scene scene = btnExpand.getScene();
            scene.addEventFilter(KeyEvent.KEY_PRESSED, (evt) -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    btnExpand.getScene().getWindow().hide();
                }
            });
        });

    }


    /**
     * Prints list on landscape A4 to a printer the user picks, with 27 data rows per page under a
     * header row of column titles.
     */
    public void clickPrint(){

        if(list == null) {
            return;
        }

        // The dialog starts on the default printer and offers all installed ones. Cancelling gives
        // an empty Optional, so nothing prints.
        ChoiceDialog<Printer> dialog = new ChoiceDialog<>(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");
        Optional<Printer> opt = dialog.showAndWait();

        if(opt.isPresent()) {
            Printer printer = opt.get();

            PrinterJob job = PrinterJob.createPrinterJob(printer);
            // createPrinterJob returns null when no job can be made for that printer.
            if (job == null) return;

            PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.LANDSCAPE, Printer.MarginType.DEFAULT);

            job.getJobSettings().setPageLayout(pageLayout);

                    GridPane page = new GridPane();
                    page.setHgap(20);
                    int columnIndex = 0;
                    int rowIndex = 0;
                    ArrayList<GridPane> pages = new ArrayList<>();
                    int endPage = 1;
                        // Header labels come from the table's top-level columns only. After
                        // clickExpand they include the two group titles and the profit column, not
                        // the nested price columns.
                        for(TableColumn tc: zalihaTable.getColumns()){
                            Label label = new Label(tc.getText());
                            label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                            page.add(label,columnIndex,rowIndex);
                            columnIndex++;
                        }
                            // Row 1 is left empty as a gap under the header, and data starts at
                            // row 2.
                            rowIndex = 1;
                            for(Kartica k : list) {
                                rowIndex++;
                                page.add(new Label(k.getSifraArt()),0,rowIndex);
                                page.add(new Label(k.getName()),1,rowIndex);
                                page.add(new Label(k.getEdinicaMerka()),2,rowIndex);
                                page.add(new Label(String.valueOf(k.getSaldo())),3,rowIndex);
                                // Columns 4 to 6 are filled only while the slide box is visible,
                                // which clickExpand turns on.
                                if(slideBox.isVisible()) {
                                    page.add(new Label(String.valueOf(k.getSaldoVrednost())), 4, rowIndex);
                                    page.add(new Label(String.valueOf(k.getTotalCena())), 5, rowIndex);
                                    page.add(new Label(String.valueOf(k.getKolicina())), 6, rowIndex);
                                }
                                // At row 28 the page holds 27 data rows (rows 2 to 28). It is
                                // stored, a new page with its header is started, and endPage
                                // counts the page that may follow. Example: 30 rows give a full
                                // first page and a second page with 3 rows, and endPage is 2.
                                if(rowIndex==28) {
                                    pages.add(page);
                                    endPage++;
                                    page = new GridPane();
                                    page.setHgap(20);
                                    columnIndex = 0;
                            for(TableColumn tc: zalihaTable.getColumns()){
                                Label label = new Label(tc.getText());
                                label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                                page.add(label,columnIndex,0);
                                columnIndex++;
                            }
                                    rowIndex = 1;
                                }
                            }
                    // The last page is added unless it holds only the header after a full page;
                    // in that case endPage is brought back to the pages that hold data.
                    if(rowIndex > 1 || pages.isEmpty()) {
                        pages.add(page);
                    } else {
                        endPage--;
                    }

            // endPage always equals pages.size() here. For example, 54 rows give two full pages,
            // endPage drops from 3 back to 2, and 0 rows give one header-only page.
            PageRange range = new PageRange(1, endPage);
            job.getJobSettings().setPageRanges(range);

            PageRange[] ranges = job.getJobSettings().getPageRanges();
            if ((ranges == null) || (ranges.length <= 0)) {
                return;
            }

            for (PageRange r : ranges) {
                // Pages are fetched by zero-based index, so page 1 of the range is pages.get(0).
                for (int i = 0; i <= r.getEndPage() - 1; i++) {
                    job.printPage(pages.get(i));
                }
                job.endJob();
            }
        }
    }


    /**
     * Adds purchase and sale column groups, each with a unit price and a total, plus a column
     * bound to kolicina. It then slides the totals box in from the right and fills the totals. The
     * button is disabled at the end, so the columns are added only once per view.
     */
    public void clickExpand(){
        slideBox.setVisible(true);

        // The two group headers have no cell values of their own; only their nested columns show
        // data.
        TableColumn titleNab = new TableColumn(Main.resources.getString("stock.purchasePrice"));
        TableColumn titleProd = new TableColumn(Main.resources.getString("stock.salePrice"));
        TableColumn<Kartica, Double> edCenaDDV = new TableColumn(Main.resources.getString("stock.priceDDV"));
        TableColumn<Kartica, Double> prodEdCenaDDV = new TableColumn(Main.resources.getString("stock.priceDDV"));
        TableColumn<Kartica, Double> totalDDV = new TableColumn(Main.resources.getString("stock.totalDDV"));
        TableColumn<Kartica, Double> totalProdCenaDDV = new TableColumn(Main.resources.getString("stock.totalDDV"));
        TableColumn<Kartica, Double> potSost = new TableColumn(Main.resources.getString("stock.profit"));

        edCenaDDV.setMaxWidth(2000);
        prodEdCenaDDV.setMaxWidth(2000);
        totalDDV.setMaxWidth(2000);
        totalProdCenaDDV.setMaxWidth(2000);
        potSost.setMaxWidth(2000);

        totalDDV.setStyle("-fx-font-size: 11px; -fx-font-weight: bold");
        edCenaDDV.setStyle("-fx-font-size: 11px");
        prodEdCenaDDV.setStyle("-fx-font-size: 11px");
        totalProdCenaDDV.setStyle("-fx-font-size: 11px; -fx-font-weight: bold");
        potSost.setStyle("-fx-font-size: 11px; -fx-font-weight: bold; -fx-text-fill: green");

        titleNab.getColumns().addAll(edCenaDDV, totalDDV);
        titleProd.getColumns().addAll(prodEdCenaDDV, totalProdCenaDDV);

        edCenaDDV.setCellValueFactory(new PropertyValueFactory<>("edCenaDDV"));
        prodEdCenaDDV.setCellValueFactory(new PropertyValueFactory<>("cena"));
        totalDDV.setCellValueFactory(new PropertyValueFactory<>("totalCenaDDV"));
        totalProdCenaDDV.setCellValueFactory(new PropertyValueFactory<>("totalCena"));
        potSost.setCellValueFactory(new PropertyValueFactory<>("kolicina"));

        zalihaTable.getColumns().addAll(titleNab,titleProd,potSost);
        btnExpand.setDisable(true);

        //Animation
        Parent root = slideBox;
        Scene scene = btnExpand.getScene();

        // The box starts one scene width to the right and eases to translateX 1 over 0.3 seconds.
        root.translateXProperty().set(scene.getWidth());

        Timeline timeline = new Timeline();
        KeyValue kv = new KeyValue(root.translateXProperty(), 1, Interpolator.EASE_IN);
        KeyFrame kf = new KeyFrame(Duration.seconds(0.3), kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();

        double nabTotal = 0;
        double prodTotal = 0;
        double potential = 0;

        // The texts are set inside the loop, so with no rows they keep their earlier values. With
        // rows, the last pass leaves the full sums.
        for (Kartica k: zalihaTable.getItems()) {
            nabTotal += k.getTotalCenaDDV();
            prodTotal += k.getTotalCena();
            potential += k.getKolicina();
            nabVredTxt.setText(String.format("%.0f", nabTotal)+ " "+ Main.currency);
            prodVredTxt.setText(String.format("%.0f", prodTotal)+ " "+ Main.currency);
            potentialTxt.setText(String.format("%.0f", potential)+ " "+ Main.currency);
        }
    }

}
