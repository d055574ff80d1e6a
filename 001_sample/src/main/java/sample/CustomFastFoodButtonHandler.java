/*
 * Records one unit of a product on the current bill when its button is clicked, stamped with the
 * time as HH:mm. It then writes the bill's total into a label and refreshes a shared table with
 * the bill's items. The table, bill id and finalTotal are static, so every instance shares them.
 * setTable must run before any click, and setId switches which bill all buttons add to.
 */
package sample;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import sample.Objects.Artikli;

class CustomFastFoodButtonHandler implements EventHandler {
    Artikli art;
    static TableView<Artikli> table;
    Label txt;
    static int finalTotal;
    /**
     * Every instance writes to sector "0"; nothing in the class changes it.
     */
    String sector = "0";
    static int id = 1;

    public static void setId(int id) {
        CustomFastFoodButtonHandler.id = id;
    }

    public static void setTable(TableView<Artikli> table) {
        CustomFastFoodButtonHandler.table = table;
    }

    public CustomFastFoodButtonHandler(Artikli artikli, Label txt) {
        this.art = artikli;
        this.txt = txt;

    }

    @Override
    public void handle(Event event) {
        DateFormat format = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        String time = format.format(cal.getTime());

        // The same Artikli object is changed and reused on each click, taking a new redenBr from
        // the store and having its quantity reset to 1.
        art.setRedenBr(Main.con.checkMaxBrSmetkaMesara());
        art.setTime(time);
        art.setKolicina(1);
        Main.con.createSmetka(art, Main.user.name, Main.den.date, time, sector, id, false, "", "");

        // The total is read after the insert, so it already includes this item.
        int total = Main.con.getTotal(sector, id);
        txt.setText(String.valueOf(total));

        updateFinalTotal();

        ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
        table.getItems().removeAll();
        // setAll replaces the table's rows with the bill as the store now holds it.
        table.getItems().setAll(ls);
    }

    public void updateFinalTotal() {
        finalTotal = Main.con.getTotal(sector, id);
    }
}
