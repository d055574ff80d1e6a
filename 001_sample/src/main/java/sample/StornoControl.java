/*
 * Lets staff browse the receipt lines sold on a date and narrow them down before cancelling or
 * reprinting entries. Picking a date loads that day's lines and fills the receipt-number and
 * waiter boxes; the typed receipt number, the waiter box and the receipt box then reload the table
 * for the picked date. Clicking a row extends the selection to every line of the same receipt. The
 * cancel button is enabled only for users with priority above 5, and roundUp is a static helper
 * that rounds amounts to whole numbers.
 */
package sample;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import sample.Objects.Kartica;
import sample.Objects.Kelner;

/**
 * Class for canceling an entry on the receipt
 */
public class StornoControl {

    @FXML
    TableColumn<Kartica, Double> cenaStornoCol;
    @FXML
    TableColumn<Kartica, Double> kolStornoCol;
    @FXML
    TableColumn<Kartica, String> artiklStornoCol;
    @FXML
    TableColumn<Kartica, Integer> brStornoCol;
    @FXML
    TableColumn<Kartica, String> dateStornoCol;
    @FXML
    TableColumn<Kartica, String> stornoCol;
    @FXML
    TableColumn<Kartica, String> kelnerCol;
    @FXML
    TableColumn<Kartica, Integer> popustCol;
    @FXML
    TableColumn<Kartica, Boolean> fiscalCol;
    @FXML
    TableView<Kartica> stornoTable;
    @FXML
    TextField brSmetkaTxt;
    @FXML
    Button btnStorniraj;
    @FXML
    Button btnRePrint;
    @FXML
    Button btnRePrintFiscal;
    @FXML
    DatePicker stornoDatePicker;
    @FXML
    ComboBox rabotnikBox;
    @FXML
    ComboBox brojBox;

    CustomOrangeMouseHandler customOrangeMouseHandler = new CustomOrangeMouseHandler();

    private int total = 0;
    /**
     * Always formats with two decimal places, which roundUp reads as the hundredths.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");

    String message;
    /**
     * The picked date as a yyyyMMdd number, 0 until a date is chosen; the waiter and
     * receipt-number filters do nothing while it is 0.
     */
    int date;

    ObservableList<Integer> smetkaBr;

    public void initialize() throws ParseException {

        btnStorniraj.setFocusTraversable(false);

        // Priority 6 and above enables the cancel button; 5 or below disables it.
        if (Main.user.prioritet > 5) {
            btnStorniraj.setDisable(false);
        }else {
            btnStorniraj.setDisable(true);
        }
        stornoTable.setFocusTraversable(false);

        // Multiple selection lets the click handler below select all lines of one receipt
        // together.
        stornoTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        brSmetkaTxt.requestFocus();

        brStornoCol.setCellValueFactory(new PropertyValueFactory<>("smetkaBr"));
        artiklStornoCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolStornoCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        cenaStornoCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
        dateStornoCol.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        stornoCol.setCellValueFactory(new PropertyValueFactory<>("storno"));
        popustCol.setCellValueFactory(new PropertyValueFactory<>("popust"));
        kelnerCol.setCellValueFactory(new PropertyValueFactory<>("rabotnik"));
        fiscalCol.setCellFactory(CheckBoxTableCell.forTableColumn(fiscalCol));
        fiscalCol.setCellValueFactory(new PropertyValueFactory<>("fiscal"));

        btnStorniraj.addEventHandler(MouseEvent.ANY, customOrangeMouseHandler);
        btnRePrint.addEventHandler(MouseEvent.ANY,new CustomDarkBlueMouseHandler());
        btnRePrintFiscal.addEventHandler(MouseEvent.ANY,new CustomDarkBlueMouseHandler());


        // Typing a number loads that receipt's lines for the picked date, and clearing the field
        // shows the whole day again; without a picked date, typing has no effect.
        brSmetkaTxt.textProperty().addListener((observable, oldValue, newValue) -> {

            if (!newValue.equals("") && stornoDatePicker.getValue() != null) {
                String p = stornoDatePicker.getValue().toString();
                // The ISO text yyyy-MM-dd with its dashes removed becomes an eight-digit yyyyMMdd
                // number; this local variable shadows the field, so the field is not updated here.
                int date = Integer.parseInt(p.replaceAll("-", ""));
                stornoTable.getItems().clear();

                int sifra = Integer.parseInt(brSmetkaTxt.getText());


                ObservableList<Kartica> artikli = FXCollections.observableArrayList(Main.con.sortSmetkaBySifra(sifra,date));
                stornoTable.getItems().setAll(artikli);

            }else if(newValue.equals("") && stornoDatePicker.getValue() != null){

                String p = stornoDatePicker.getValue().toString();
                int date = Integer.parseInt(p.replaceAll("-", ""));

                ObservableList<Kartica> l = FXCollections.observableArrayList(Main.con.sortSmetkaByDate(date));
                stornoTable.getItems().setAll(l);
            }

        });

        stornoDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> {

            if (newValue != null) {

                String p = stornoDatePicker.getValue().toString();
                // Sets the date field, which the waiter and receipt-number listeners depend on.
                date = Integer.parseInt(p.replaceAll("-", ""));
                ObservableList<Kartica> artikli = FXCollections.observableArrayList(Main.con.sortSmetkaByDate(date));
                // setItems replaces the table's list object, while the text listener refills it
                // with setAll.
                stornoTable.setItems(artikli);

                smetkaBr = FXCollections.observableArrayList(Main.con.selectSmetkaBroj(date));
                brojBox.setItems(smetkaBr);

                ObservableList<Kelner> rabotnici = FXCollections.observableArrayList(Main.con.selectKelner(date));
                rabotnikBox.setItems(rabotnici);
            }

        });

        // Clicking a row selects every row of the same receipt
        stornoTable.setOnMouseClicked(event -> {

            // Only the receipt number and date of this object are set and compared below; its
            // other constructor values are not read here.
            Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0.0, 0.0, 0.0, "", 0.0);


            if(!stornoTable.getSelectionModel().isEmpty()){

            kartica.setSmetkaBr(stornoTable.getSelectionModel().getSelectedItem().getSmetkaBr());
            kartica.setDateProd(stornoTable.getSelectionModel().getSelectedItem().getDateProd());

                for(int i=0; i < stornoTable.getItems().size(); i++){
                    // A line belongs to the clicked receipt only when both its receipt number and
                    // its sale date match.
                    if(stornoTable.getItems().get(i).getSmetkaBr() == kartica.getSmetkaBr() &&
                            Objects.equals(stornoTable.getItems().get(i).getDateProd(), kartica.getDateProd())){
                        // selectRange(i, i+1) selects just row i and keeps the existing selection,
                        // so every matching row is added.
                        stornoTable.getSelectionModel().selectRange(i,i+1);
                    }
                }
            }


        });


        rabotnikBox.valueProperty().addListener((observable, oldValue, newValue) -> {

            if(newValue != null && date != 0){
                // Choosing a waiter clears the receipt-number box, and the receipt-number listener
                // clears the waiter box, so only one of the two filters applies at a time; the
                // null check keeps the cleared box from reloading.
                brojBox.getSelectionModel().clearSelection();
                ObservableList<Kartica> listByKelner = FXCollections.observableArrayList(Main.con.getIzvestajByDateAndKelner(date,newValue.toString()));
                stornoTable.setItems(listByKelner);
            }


        });

        brojBox.valueProperty().addListener((observable, oldValue, newValue) -> {

            if(newValue != null && date != 0){
                rabotnikBox.getSelectionModel().clearSelection();
                // The untyped box holds the Integer receipt numbers loaded from selectSmetkaBroj,
                // hence the cast.
                ObservableList<Kartica> listBySmetkaBr = FXCollections.observableArrayList(Main.con.getIzvestajByDateAndSmetkaBr(date,(Integer) newValue));
                stornoTable.setItems(listBySmetkaBr);
            }


        });

    }


    /**
     * Enter moves focus from the date to the receipt number, and enterBrSmetka moves it back.
     */
    public void enterDatePicker(KeyEvent keyEvent) {

        if (keyEvent.getCode() == KeyCode.ENTER) {
            brSmetkaTxt.requestFocus();
        }

    }


    public void enterBrSmetka(KeyEvent keyEvent) {

        if (keyEvent.getCode() == KeyCode.ENTER) {
            stornoDatePicker.requestFocus();
        }

    }


    public void escPressed(KeyEvent keyEvent) {

        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            // Hides the window through any node's scene, closing the screen without saving.
            btnStorniraj.getScene().getWindow().hide();
        }

    }

    /**
     * Rounds half up to an int using the two-digit text of the fraction: 12.49 gives hundredths 49
     * and a fraction under 0.5, so 12; 12.5 gives "12.50", so 13; 12.499 also formats as "12.50"
     * and gives 13.
     */
    public static int roundUp(double dbl){

        int result = (int) dbl;
        String decimal = f.format(dbl);
        // The last two characters of the formatted text are the hundredths.
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;

        if(rounded <= 49 && dbl - result < 0.5){
            dodatok = 0;
        }else{
            dodatok = 1;
        }

        return result + dodatok;

    }


}
