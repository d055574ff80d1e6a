/*
 * Shows the reservations for the date chosen in the picker, each drawn as a card loaded from
 * rezCard.fxml. A change of date clears the list, queries Main.con for that day and adds one card
 * per reservation.
 */
package sample;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import sample.Objects.Rezervacija;

public class RezervaciiController {
    @FXML
    private ListView<Rezervacija> list;

    ArrayList<Rezervacija> rezervaciiList;
    @FXML
    DatePicker datePicker;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public void initialize() throws SQLException {

        // Picking a date clears the list and reloads it; a null date leaves the list
        // empty.
        this.datePicker.valueProperty().addListener((ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue)-> {
            list.getItems().clear();
            if (newValue == null) {
                return;
            }
            try {
                // The picker's yyyy-MM-dd text with its dashes removed becomes an eight-digit
                // yyyyMMdd integer; the second argument is parsed from the string getRezervaciiId
                // returns, so that string must be numeric.
                rezervaciiList = Main.con.getRezervacii(Integer.parseInt(newValue.toString().replaceAll("-","")),Integer.parseInt(Main.con.getRezervaciiId()));
            } catch (SQLException e) {
                // SQL failures are rethrown unchecked because the listener lambda cannot throw a
                // checked exception.
                throw new RuntimeException(e);
            }

            // The cell factory is installed again on every date change; each cell update loads a
            // new card and hands it the item, and empty cells have their graphic and text cleared
            // so reused cells show nothing stale.
            list.setCellFactory(new Callback<ListView<Rezervacija>, ListCell<Rezervacija>>() {
                @Override
                public ListCell<Rezervacija> call(ListView<Rezervacija> param) {
                    return new ListCell<Rezervacija>() {
                        @Override
                        protected void updateItem(Rezervacija item, boolean empty) {
                            super.updateItem(item, empty);
                            if (!empty && item != null) {
                                try {
                                    FXMLLoader loader = new FXMLLoader(getClass().getResource("Res/rezCard.fxml"));
                                    HBox pane = loader.load();
                                    RezCardController controller = loader.getController();
                                    controller.setRezervacija(item);
                                    setGraphic(pane);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                setGraphic(null);
                                setText(null);
                            }
                        }
                    };
                }
            });

            for (Rezervacija r : rezervaciiList){
                list.getItems().add(r);
            }
        });
    }
    public void escPressed(){

    }
}
