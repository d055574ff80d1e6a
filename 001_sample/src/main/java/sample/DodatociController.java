package sample;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import sample.Objects.Normativ;

/*
 * Controller that shows a list of normatives as check boxes and lets users
 * exclude the unchecked ones.
 */

public class DodatociController {
    ArrayList<Normativ> list;
    @FXML
    VBox vbox;
    /**
     * Check boxes in the same order as the list passed to createBoxes; read when the finish button
     * is pressed.
     */
    ArrayList<CheckBox> store = new ArrayList<>();
    int redenBr = 0;
    String sifra;
    /**
     * The list stored here is not used by createBoxes, which takes its own argument.
     */
    public void setList(ArrayList<Normativ> list, String sifra){
        this.list = list;
        this.sifra = sifra;
    }

    public void setRedenBr(int br){
        this.redenBr = br;
    }

    /**
     * Call once after vbox is injected; a second call adds more boxes and another finish button,
     * and store keeps growing.
     */
    public void createBoxes(ArrayList<Normativ> list) {
        for(Normativ n: list){
            HBox box = new HBox();
            // The label text has a space before the trimmed code, and the finish handler cuts the
            // last four characters. For example, "Name 123" becomes "Name" only when the code has
            // exactly three characters.
            CheckBox checkBox = new CheckBox(n.getName().trim() + " " + n.getSifraSur().trim());
            checkBox.getStylesheets().add("sample/Res/CheckBox.css");
            // Every entry starts checked, so by default nothing is excluded.
            checkBox.setSelected(true);
            checkBox.setAlignment(Pos.CENTER);
            box.getChildren().add(checkBox);
            vbox.getChildren().add(box);
            store.add(checkBox);
        }
        HBox box1 = new HBox();
        box1.setAlignment(Pos.BASELINE_CENTER);
        box1.setPadding(new Insets(10,5,10,5));
        Button btn = new Button("Заврши");
        btn.setStyle("-fx-background-color: " + " radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #ffffff; -fx-border-radius: 10px; -fx-background-radius: 10px");
        // MouseEvent.ANY lets the handler see enter, exit, press and release; it ignores the other
        // mouse events.
        btn.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btn.setFont(new Font(17));
        btn.setMinHeight(100);
        btn.setPrefWidth(130);
        btn.setPrefHeight(box1.getPrefHeight());

        box1.getChildren().add(btn);
        vbox.getChildren().add(box1);

        // Created once per createBoxes call and emptied at the start of each press, so pressing
        // the button again without closing the window does not repeat names.
        ArrayList<String> exclusionList = new ArrayList<String>();
        //finish button: stores the unchecked entries as exclusions and closes the window
        btn.setOnAction(event ->{
            exclusionList.clear();
            for(CheckBox c: store){
                if(!c.isSelected()){
                    // drops the trailing code suffix from the check box text
                    exclusionList.add(c.getText().substring(0,c.getText().length()-4));
                }
            }
            try {
                // Sends the excluded names, which may be an empty list, together with sifra and
                // redenBr, so both setters must be called first.
                Main.con.updateKomentarSmetka(exclusionList, sifra, redenBr);
            } catch (Exception e) {
                // Any failure is rethrown unchecked, so the window is not hidden when the update
                // fails.
                throw new RuntimeException(e);
            }
            btn.getScene().getWindow().hide();

        });


    }
}
