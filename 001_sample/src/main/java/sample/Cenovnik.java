/*
 * Runs a price-list editor that shows the shared Main.artikliList in a filtered, sortable table
 * whose two price columns can be edited. Edits are not written into the Artikli objects at once;
 * they are held as pending values in two maps keyed by article code. The cell factories read those
 * maps to show and highlight pending values. clickSave writes each changed article through
 * Main.con.insertCeni and then clears the maps. The close button and the window's close request
 * both go through confirmCloseIfDirty, and clickPrint lays out the visible rows as A4 pages.
 */
package sample;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.converter.DoubleStringConverter;

import sample.Objects.Artikli;

public class Cenovnik {

    @FXML
    TableView<Artikli> artikliTable = new TableView<>();
    @FXML TableColumn<Artikli, String> sifraCol = new TableColumn<>();
    @FXML TableColumn<Artikli, String> nazivCol = new TableColumn<>();
    @FXML TableColumn<Artikli, Double> cenaCol = new TableColumn<>();
    @FXML TableColumn<Artikli, Double> nabCenaCol = new TableColumn<>();
    @FXML Button btnSave;
    @FXML VBox cenovnikPane;
    @FXML HBox customCloseBtn;
    @FXML TextField searchCName;
    @FXML TextField searchCSifra;
    /**
     * Attached to the save button for every mouse event type in initialize.
     */
    CustomGreenMouseHandler customGreenHandler = new CustomGreenMouseHandler();

    ObservableList<Artikli> artList;

    /**
     * Wraps the shared article list without copying it; updateFilter replaces its predicate and
     * starts it showing every article.
     */
    private FilteredList<Artikli> filteredAll;
    private SortedList<Artikli> sortedAll;

    // Keep track of edits by code, so we keep fast access
    private Map<String, Double> cenaChanges = new HashMap<>();
    /**
     * A code missing from a map means that column is unchanged for the article; a second edit of
     * the same code overwrites the first.
     */
    private Map<String, Double> nabCenaChanges = new HashMap<>();

    /**
     * The FXML fields are already injected when this runs, so every setup step below can use them;
     * the close-request hook is deferred because no window exists yet.
     */
    public void initialize() {
        cenovnikPane.setStyle("-fx-background-image: url('sample/Res/cenovnikBackground.jpeg');" +
                " -fx-background-size: 1000 600;" +
                " -fx-background-repeat: stretch;" +
                " -fx-opacity: 95%");

        // 1) Prepare filtered, sorted wrapper around the main “artikliList”
        filteredAll = new FilteredList<>(Main.artikliList, a -> true);
        sortedAll   = new SortedList<>(filteredAll);
        // With the binding, clicking a column header reorders only this view, while the order of
        // Main.artikliList stays the same.
        sortedAll.comparatorProperty().bind(artikliTable.comparatorProperty());
        artikliTable.setEditable(true);

        // 2) Map table columns to Artikli fields
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));

        // 3) Floating‐point “cellValueFactory” for cena & nabCena,
        //    using overrides if any exist in the maps:
        cenaCol.setCellValueFactory(cellData -> {
            Artikli a = cellData.getValue();
            // For example, with a stored cena of 100 and a pending 120 for the same code, the cell
            // shows 120 until the change is saved or dropped.
            Double overridden = cenaChanges.get(a.getCode());
            double value = overridden != null ? overridden : a.getCena();
            // A fresh detached property is built on each call, so a committed edit never reaches
            // the Artikli object; only the commit handler records it.
            return new SimpleDoubleProperty(value).asObject();
        });
        nabCenaCol.setCellValueFactory(cellData -> {
            Artikli a = cellData.getValue();
            Double overridden = nabCenaChanges.get(a.getCode());
            double value = overridden != null ? overridden : a.getNabCena();
            return new SimpleDoubleProperty(value).asObject();
        });

        // 4) Make those two columns actually editable and use a DoubleStringConverter:
        cenaCol.setCellFactory(col -> new TextFieldTableCell<Artikli, Double>(new DoubleStringConverter()) {
            @Override
            public void updateItem(Double item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null ){
                    setText(null);
                    setStyle("");
                    return;
                }

                // The cell holds only the number, so the row item is needed to find the article
                // code; it can be null while a row is not yet bound.
                Artikli a = getTableRow().getItem();
                if (a == null) return;

                // A yellow background marks cells whose value is still pending in cenaChanges.
                if (cenaChanges.containsKey(a.getCode())) {
                    setStyle("-fx-background-color: #fff3a3; -fx-text-fill: #000000");
                } else{
                    setStyle("");
                }
            }
        });
        nabCenaCol.setCellFactory(col -> new TextFieldTableCell<Artikli, Double>(new DoubleStringConverter()){
            @Override
            public void updateItem(Double item, boolean empty){
                super.updateItem(item,empty);
                if(empty || item == null){
                    setText(null);
                    setStyle("");
                    return;
                }
                Artikli a = getTableRow().getItem();
                if(a == null) return;

                if(nabCenaChanges.containsKey(a.getCode())){
                    setStyle("-fx-background-color: #fff3a3; -fx-text-fill:#000000");
                } else {
                    setStyle("");
                }
            }
        });


        // 5) When the user edits “cena”, store it back into cenaChanges:
        cenaCol.setOnEditCommit(event -> {
            Artikli a = event.getRowValue();
            Double newValue = event.getNewValue();
            // Put into the “pending changes” map:
            cenaChanges.put(a.getCode(), newValue);
            // The refresh re-runs the value and cell factories, so the new value and its highlight
            // appear at once.
            artikliTable.refresh();
        });

        // 6) When user edits “nabCena”, store it:
        nabCenaCol.setOnEditCommit(event -> {
            Artikli a = event.getRowValue();
            Double newValue = event.getNewValue();
            nabCenaChanges.put(a.getCode(), newValue);
            artikliTable.refresh();
        });

        // 7) Finally, bind our SortedList(filteredAll) to the table:
        artikliTable.setItems(sortedAll);

        // pressing enter focuses the cena cell of the selected row
        artikliTable.addEventFilter(KeyEvent.KEY_PRESSED, event->{
            if(event.getCode() == KeyCode.ENTER){
            // The index refers to the filtered, sorted view, which is the table's item list.
            int index = artikliTable.getSelectionModel().getSelectedIndex();
            TablePosition pos = new TablePosition(artikliTable, index, cenaCol);
            // This only moves cell focus to the cena column of that row; it does not start
            // editing.
            artikliTable.getFocusModel().focus(pos);
            }
        });
        // pressing ctrl + s will save data
        artikliTable.addEventFilter(KeyEvent.KEY_PRESSED, event->{
            // Because it is an event filter, Ctrl+S reaches clickSave before the table handles the
            // key.
            if(new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN).match(event)){
                clickSave();
            }
        });
        btnSave.addEventHandler(MouseEvent.ANY, customGreenHandler);
        searchCSifra.textProperty().addListener((obs, oldVal, newVal) -> updateFilter());
        searchCName.textProperty().addListener((obs, oldVal, newVal) -> updateFilter());
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#3E4045"));
        // Deferred so that the table is attached to a scene and window before the stage is looked
        // up.
        Platform.runLater(()-> {
            Stage stage = (Stage) artikliTable.getScene().getWindow();
            stage.setOnCloseRequest(event ->{
                if(!confirmCloseIfDirty()){
                    // Consuming the close request keeps the window open when the user cancels or a
                    // save leaves changes pending.
                    event.consume();
                }
            });
        });
    }




    /**
     * Goes over the full shared list rather than the filtered view, so rows hidden by the search
     * are saved too. A column without a pending value is sent with its current stored value, and
     * the other arguments are passed as 0.0. If insertCeni throws, articles already written keep
     * their new values, the maps are not cleared, and an error alert shows the message.
     */
    public void clickSave() {
        try {
            // For each Artikli in the global list, if it’s in a map, apply and persist
            for (Artikli a : Main.artikliList) {
                String code = a.getCode();
                Double newCena = cenaChanges.get(code);
                Double newNab = nabCenaChanges.get(code);

                // Articles with no pending change in either map cause no database call.
                if (newCena == null && newNab == null) continue;

                // Persist to DB
                Main.con.insertCeni(code, newCena != null ? newCena : a.getCena(), 0.0, 0.0, 0.0,
                        newNab != null ? newNab : a.getNabCena(), 0.0);

                // Update the in‐memory object if changed:
                if (newCena != null) a.setCena(newCena);
                // The objects change only after their own insertCeni call returns without an
                // exception.
                if (newNab  != null) a.setNabCena(newNab);
            }

            // After all DB updates succeed, clear the “changes” maps:
            cenaChanges.clear();
            nabCenaChanges.clear();
            artikliTable.refresh();  // remove the yellow from edited rows
        } catch (SQLException e) {
            e.printStackTrace();
            new Alert(Alert.AlertType.ERROR, e.getMessage()).showAndWait();
        }
    }

    // Whenever either search field changes, re‐apply the predicate on filteredAll:
    private void updateFilter() {
        // Null text counts as an empty filter; both sides are lowercased so the match ignores
        // case.
        String sifraFilter = (searchCSifra.getText() == null) ? "" : searchCSifra.getText().toLowerCase();
        String nameFilter  = (searchCName.getText()  == null) ? "" : searchCName.getText().toLowerCase();

        filteredAll.setPredicate(a -> {
            // An empty field matches everything; for example, a code filter of "ab" matches the
            // code "XAB1", and both fields must match for a row to stay visible.
            boolean matchSifra = sifraFilter.isEmpty() || a.getCode().toLowerCase().contains(sifraFilter);
            boolean matchName  = nameFilter.isEmpty()  || a.getName().toLowerCase().contains(nameFilter);
            return matchSifra && matchName;
        });
    }


    /**
     * Records a cena edit the same way as the commit handler set up in initialize.
     */
    public void onEditChanged(TableColumn.CellEditEvent<Artikli, Double> event){
        Artikli art = event.getRowValue();
        Double newValue = event.getNewValue();

        cenaChanges.put(art.getCode(),newValue);
        artikliTable.refresh();
    }

    /**
     * Records a nabCena edit the same way as its commit handler in initialize.
     */
    public void onNabEditChanged(TableColumn.CellEditEvent<Artikli, Double> event){
        Artikli art = event.getRowValue();
        Double newValue = event.getNewValue();

        nabCenaChanges.put(art.getCode(),newValue);
        artikliTable.refresh();
    }

    /**
     * Hides the window only if there are no pending changes or the user chose to save or discard
     * them.
     */
    public void clickClose(){
        if(!confirmCloseIfDirty()){
            return;
        }
        btnSave.getScene().getWindow().hide();
    }

    public void clickPrint(){

        // Offers every installed printer, with the default printer preselected.
        ChoiceDialog dialog = new ChoiceDialog(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");

        Optional<Printer> opt = dialog.showAndWait();

        if(opt.isPresent()){
            Printer printer = opt.get();
            PrinterJob job = PrinterJob.createPrinterJob(printer);
            if (job == null) return;
            // Pages are A4 portrait with the printer's default margins.
            PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.PORTRAIT, Printer.MarginType.DEFAULT);
            job.getJobSettings().setPageLayout(pageLayout);

            GridPane page = new GridPane();
            page.setHgap(15);
            ArrayList<GridPane> pages = new ArrayList<>();
            int columnIndex = 0;
            int endPage = 1;
            // Row 0 of each page holds the column titles in the table's current column order.
            for(TableColumn tc : artikliTable.getColumns()){
                Label label = new Label(tc.getText().trim());
                label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");

                page.add(label,columnIndex,0);
                columnIndex ++;
            }

            // rowIndex is increased before each add, so the first article goes to row 2 and row 1
            // stays empty. When rowIndex reaches 41, rows 2 to 41 are full, so each page holds 40
            // articles. For example, 90 visible articles give pages of 40, 40 and 10, and endPage
            // ends at 3.
            int rowIndex = 1;
            for(Artikli a : artikliTable.getItems()){
                rowIndex ++;

                page.add(new Label(a.getCode()),0,rowIndex);
                page.add(new Label(a.getName().trim()),1,rowIndex);
                // The printed prices are the stored ones from the Artikli objects, not the pending
                // edits.
                page.add(new Label(String.valueOf(a.getCena())),2,rowIndex);
                page.add(new Label(String.valueOf(a.getNabCena())),3,rowIndex);

                if(rowIndex == 41){
                    pages.add(page);
                    endPage++;
                    page = new GridPane();
                    page.setHgap(15);
                    columnIndex = 0;

                    for(TableColumn tc : artikliTable.getColumns()){
                        Label label = new Label(tc.getText().trim());
                        label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");

                        page.add(label,columnIndex,0);
                        columnIndex ++;
                    }
                    rowIndex = 1;
                }
            }
            pages.add(page);

            // The range covers pages 1 to endPage, matching the number of GridPanes built.
            PageRange range = new PageRange(1, endPage);
            job.getJobSettings().setPageRanges(range);

            PageRange[] ranges = job.getJobSettings().getPageRanges();
            if(ranges != null && ranges.length > 0){
                for(PageRange r : ranges){
                    // Prints the page list from index 0 to the end page minus one, then ends the
                    // job.
                    for (int i = 0; i<= r.getEndPage() -1; i++){
                        job.printPage(pages.get(i));
                    }
                    job.endJob();
                }
            }
        }
    }

    /**
     * Returns true when closing may go ahead. With no pending edits it returns without asking;
     * otherwise the user chooses between save, discard and cancel.
     */
    private boolean confirmCloseIfDirty() {
        // If nothing changed at all, close immediately
        if (cenaChanges.isEmpty() && nabCenaChanges.isEmpty()) {
            return true;
        }

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Незачувани промени");
        alert.setHeaderText("Имате незачувани промени");
        alert.setContentText("Дали сакате да ги зачувате пред да затворите?");

        ButtonType btnSave    = new ButtonType("Зачувај");
        ButtonType btnDiscard = new ButtonType("Отфрли");
        ButtonType btnCancel  = new ButtonType("Назад", ButtonBar.ButtonData.CANCEL_CLOSE);

        alert.getButtonTypes().setAll(btnSave, btnDiscard, btnCancel);

        Optional<ButtonType> result = alert.showAndWait();

        // No result means the dialog was dismissed without a button, which is treated as cancel.
        if (!result.isPresent() || result.get() == btnCancel) {
            // User hit “Cancel” ⇒ do NOT close
            return false;
        }

        if (result.get() == btnSave) {
            // 1) Persist all pending changes to the DB
            clickSave();
            // (clickSave() clears both maps only when every write succeeded)
            return cenaChanges.isEmpty() && nabCenaChanges.isEmpty();
        }

        if (result.get() == btnDiscard) {
            // 2) Do NOT save. Simply close, leaving DB untouched
            return true;
        }

        // Just in case
        return false;
    }
}
