/*
 * Fills one reservation card's labels from a Rezervacija that the caller supplies after loading
 * the card's FXML.
 */
package sample;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import sample.Objects.Rezervacija;

public class RezCardController {
    @FXML
    Label nameLbl,numberLbl,sectorLbl,hourLbl,createdAtLbl,statusLbl,userIDLbl;
    @FXML
    HBox confirmationPane;
    Rezervacija rez;
    public void setRezervacija(Rezervacija rez){
        this.rez = rez;
    }
    /**
     * initialize runs inside FXMLLoader.load, before setRezervacija can be called, so the labels
     * are filled later on the FX thread, and rez must be set by then.
     */
    public void initialize(){
        Platform.runLater(()-> {
            createdAtLbl.setText(rez.getCreated_at());
            statusLbl.setText(rez.getStatus());
            userIDLbl.setText(rez.getUserId());
            numberLbl.setText(String.valueOf(rez.getPeople()));
            sectorLbl.setText(rez.getLocation());
            hourLbl.setText(rez.getTime());
        });
    }
}
