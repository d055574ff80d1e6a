/*
 * Shows producible articles and a second article list side by side, filters both by code or name,
 * shows a selected article's recipe rows and stock balance, and records production or write-off as
 * stock-card rows. initialize loads both lists off the FX thread, then wires columns, selection
 * listeners and the two search listeners on the FX thread. The background load and the search
 * listeners both replace the shared artList and rasturList fields. clickProduce and clickRastur
 * read a table selection and ask for a quantity. They then insert, through Main.con, one card row
 * per recipe line plus one row for the article itself, reusing a single Kartica for all of them.
 */
package sample;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import sample.Objects.Artikli;
import sample.Objects.Kartica;
import sample.Objects.Normativ;

public class ProizvodstvoController {
    @FXML
    TableView<Artikli> artikliTable,rasturTable;
    @FXML
    TableView<Normativ> tableV;
    @FXML public TableColumn<Artikli,String> sifraCol;
    @FXML public TableColumn<Artikli,String> sifraCol1;
    @FXML public TableColumn<Artikli,String> nazivCol;
    @FXML public TableColumn<Artikli,String> nazivCol1;
    @FXML public TableColumn<Artikli, String> merkaCol;
    @FXML public TableColumn<Artikli, String> merkaCol1;
    @FXML public TableColumn<Artikli, String> kategorijaCol;
    @FXML public TableColumn<Artikli, String> kategorijaCol1;
    @FXML public TableColumn<Artikli, String> punktCol;
    @FXML public TableColumn<Artikli, String> punktCol1;
    @FXML public TableColumn<NewArtikl, Boolean> mkCol;
    @FXML public TableColumn<NewArtikl, Boolean> mkCol1;
    @FXML public TableColumn<Normativ, String > nameNCol;
    @FXML public TableColumn<Normativ, Double > kolNCol;
    @FXML public TableColumn<Normativ, String > sifraNCol;
    @FXML
    Label workerLbl,commentLbl,kolLbl;
    @FXML
    Button btnEdit;
    @FXML
    TextField searchName,searchSifra;
    @FXML
    HBox scene;

    @FXML
    VBox normVBox;
    ObservableList<Artikli> artList,rasturList;
    /**
     * Code search sends the filter text to two different queries, one for the production table and
     * one for the write-off table, and sets each result on its table as a new list.
     */
    ChangeListener<String> sifraListener = (observable, oldValue, newValue) -> {
        artList = FXCollections.observableArrayList(Main.con.sortArtikliSifraNormativ(newValue));
        artikliTable.setItems(artList);
        rasturList = FXCollections.observableArrayList(Main.con.sortArtikliSifraForCenovnik(newValue));
        rasturTable.setItems(rasturList);
    };
    /**
     * Name search mirrors the code search with name-based queries; both listeners write the same
     * artList and rasturList fields, so whichever fired last decides what the tables hold.
     */
    ChangeListener<String> nameListener = (observable, oldValue, newValue) -> {
        artList = FXCollections.observableArrayList(Main.con.sortArtikliNameArt(newValue));
        artikliTable.setItems(artList);
        rasturList = FXCollections.observableArrayList(Main.con.sortArtikliNameForCenovnik(newValue));
        rasturTable.setItems(rasturList);
    };




    /**
     * Data loading runs on a background thread and table wiring is passed back to the FX thread,
     * while the Escape handler is deferred with runLater because the scene is not attached yet
     * during initialize.
     */
    public void initialize(){
        scene.setStyle("-fx-background-image: url('sample/Res/menu.jpg'); " +
                "-fx-background-size: 1200 700; " +
                "-fx-background-repeat: stretch; " +
                "-fx-opacity: 95%");
        // The lists are loaded on this thread; listeners and setItems calls are passed to the FX
        // thread, so the search listeners only exist once that has run.
        Thread t = new Thread(()->{
            artList = FXCollections.observableArrayList(Main.con.getHuroartWithNormativ());
            rasturList = FXCollections.observableArrayList(Main.con.getHuroCeni());
            Platform.runLater(() -> {

            // Both tables hold Artikli rows, so the two column sets bind to the same property
            // names, which PropertyValueFactory resolves to the matching getters on each row.
            sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
            nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            mkCol.setCellValueFactory(new PropertyValueFactory<>("mkProduct"));
            merkaCol.setCellValueFactory(new PropertyValueFactory<>("merka"));
            kategorijaCol.setCellValueFactory(new PropertyValueFactory<>("kategorija"));
            punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));

            sifraCol1.setCellValueFactory(new PropertyValueFactory<>("code"));
            nazivCol1.setCellValueFactory(new PropertyValueFactory<>("name"));
            mkCol1.setCellValueFactory(new PropertyValueFactory<>("mkProduct"));
            merkaCol1.setCellValueFactory(new PropertyValueFactory<>("merka"));
            kategorijaCol1.setCellValueFactory(new PropertyValueFactory<>("kategorija"));
            punktCol1.setCellValueFactory(new PropertyValueFactory<>("punkt"));


            artikliTable.setItems(artList);
            rasturTable.setItems(rasturList);

            btnEdit.addEventHandler(MouseEvent.ANY, new CustomOrangeMouseHandler());

            // Selecting a production row loads that article's norm rows into tableV and its stock
            // balance into kolLbl; the norm columns are bound only here, so tableV has no cell
            // value factories until the first selection.
            artikliTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                int index = artikliTable.getSelectionModel().getSelectedIndex();
                // selection is cleared when the search replaces the table items
                if (index < 0) {
                    return;
                }
                Artikli art = artikliTable.getItems().get(index);
                String sifra = art.getCode();
                ObservableList<Normativ> normList = FXCollections.observableArrayList(Main.con.getNorm(sifra));
                Kartica kartica = Main.con.getLagerByExactSifra(art.getCode());
                kolLbl.setText(String.valueOf(kartica.getSaldo()));
                nameNCol.setCellValueFactory(new PropertyValueFactory<>("name"));
                kolNCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
                sifraNCol.setCellValueFactory(new PropertyValueFactory<>("sifraSur"));

                tableV.setItems(normList);
            });
            // The write-off table drives the same norm and balance display, so tableV and kolLbl
            // show whichever table was clicked most recently.
            rasturTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                int index = rasturTable.getSelectionModel().getSelectedIndex();
                // selection is cleared when the search replaces the table items
                if (index < 0) {
                    return;
                }
                Artikli art = rasturTable.getItems().get(index);

                String sifra = art.getCode();
                ObservableList<Normativ> normList = FXCollections.observableArrayList(Main.con.getNorm(sifra));
                Kartica kartica = Main.con.getLagerByExactSifra(art.getCode());
                kolLbl.setText(String.valueOf(kartica.getSaldo()));
                nameNCol.setCellValueFactory(new PropertyValueFactory<>("name"));
                kolNCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
                sifraNCol.setCellValueFactory(new PropertyValueFactory<>("sifraSur"));

                tableV.setItems(normList);

            });
            // The search listeners are attached only after the first load has been put into the
            // tables, so typing before that runs no query.
            searchName.textProperty().addListener(nameListener);
            searchSifra.textProperty().addListener(sifraListener);
            });

        });
        t.start();
        Platform.runLater(() -> {
            Scene scene = btnEdit.getScene();
            // An event filter on the scene sees Escape in the capturing phase, before a focused
            // text field or table can consume it, and hides the whole window.
            scene.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    btnEdit.getScene().getWindow().hide();
                }
            });
        });
    }
    /**
     * Records production of the selected article: it warns and stops when nothing is selected,
     * otherwise asks for the produced amount and writes type 10 rows for the recipe lines, the
     * nested lines when the second check passes, and finally the article.
     */
    public void clickProduce(){
        if(artikliTable.getSelectionModel().isEmpty()){
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setContentText("Од табелата, изберете артикл за производство");
            al.showAndWait();
        }else{
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle("Произведена количина");
            dialog.setHeaderText("Количина: ");

            // The amount is read later from the dialog's editor, not from the Optional; isPresent
            // is what separates OK from Cancel.
            Optional<String> result = dialog.showAndWait();

            // The HH:mm time is taken once, after the dialog closes, so every row written for this
            // production carries the same time.
            DateFormat format = new SimpleDateFormat("HH:mm");
            Calendar cal = Calendar.getInstance();
            String time = format.format(cal.getTime());

            // The quantity is parsed with Double.parseDouble only inside the guarded block, so
            // non-numeric text throws a NumberFormatException before the first row is inserted.
            String kol = dialog.getEditor().getText();
            Artikli a = artikliTable.getSelectionModel().getSelectedItem();

            // One Kartica is built here and passed to every insert below; a field set for an
            // earlier row stays set unless a later row overwrites it, which is why the article row
            // resets kolicinaProd and dateProd to 0 itself.
            Kartica nab = new Kartica(0,"0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"",0.0);

            if (!(dialog.getEditor().getText().isEmpty()) && (result.isPresent())) {
                // Each Normativ gives a component code in sifraSur and a quantity that is
                // multiplied by the entered amount.
                ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                for (Normativ n : ls) {
                    boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                    if (secondCheck) {
                        ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                        for (Normativ secondN : secondLs) {
                            nab.setSifraArt(secondN.getSifraSur());
                            // Second-level quantity is per unit of the component and is
                            // multiplied by the entered amount, e.g. 0.2 × 3 × 10 = 6.0 when ten
                            // units are produced.
                            nab.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * Double.parseDouble(kol));
                            nab.setName(secondN.getName());
                            nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                            nab.setDateProd(Main.den.date);
                            nab.setBrojDok("/");
                            nab.setTarifa(a.getTarifaProdazna());
                            nab.setMkProduct(a.isMkProduct());
                            nab.setTime(time);
                            nab.setRabotnik(Main.user.name);
                            nab.setFiscal(false);
                            nab.setTipDokument("10");
                            nab.setStorno("");
                            Main.con.insertKartica(nab,"");
                        }
                    }

                    nab.setSifraArt(n.getSifraSur());
                    // The component's used quantity is the norm quantity times the entered amount,
                    // e.g. 0.25 per unit with 8 produced gives 2.0 in kolicinaProd.
                    nab.setKolicinaProd(n.getKolicina() * Double.parseDouble(kol));
                    nab.setName(n.getName());
                    nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                    nab.setDateProd(Main.den.date);
                    nab.setBrojDok("/");
                    nab.setTarifa(a.getTarifaProdazna());
                    nab.setMkProduct(a.isMkProduct());
                    nab.setTime(time);
                    nab.setRabotnik(Main.user.name);
                    nab.setFiscal(false);
                    nab.setTipDokument("10");
                    nab.setStorno("");
                    Main.con.insertKartica(nab,"");
                }
                // The article's own row carries the produced amount in kolicina and the entry date
                // in dateVnes, with kolicinaProd and dateProd zeroed and price, total and punkt
                // copied from the selected Artikli.
                nab.setSifraArt(a.getCode());
                nab.setName(a.getName());
                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                nab.setKolicinaProd(0.0);
                nab.setDateProd(0);
                nab.setDateVnes(Main.den.date);
                nab.setTotal(a.getTotal());
                nab.setBrojDok("/");
                nab.setTarifa(a.getTarifaProdazna());
                nab.setMkProduct(a.isMkProduct());
                nab.setTime(time);
                nab.setCenaRegularProdazna(a.getCena());
                nab.setRabotnik(Main.user.name);
                nab.setFiscal(false);
                nab.setTipDokument("10");
                nab.setPunkt(a.getPunkt());
                nab.setKolicina(Double.parseDouble(kol));
                nab.setStorno("");
                Main.con.insertKartica(nab,"");
                // kolLbl now shows the amount just produced, not the stock balance that a table
                // selection shows.
                kolLbl.setText(String.valueOf(nab.getKolicina()));
            }
        }
    }
    /**
     * Records a write-off as type 30 rows for the article selected in the second table, with the
     * same dialog, time and single-Kartica steps as clickProduce.
     */
    public void clickRastur(){
        if(rasturTable.getSelectionModel().isEmpty()){
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setContentText("Од табелата, изберете артикл за растур!");
            al.showAndWait();
        }else{
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle("Растурена количина");
            dialog.setHeaderText("Количина: ");

            Optional<String> result = dialog.showAndWait();

            DateFormat format = new SimpleDateFormat("HH:mm");
            Calendar cal = Calendar.getInstance();
            String time = format.format(cal.getTime());

            String kol = dialog.getEditor().getText();
            Artikli a = rasturTable.getSelectionModel().getSelectedItem();

            Kartica nab = new Kartica(0,"0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"",0.0);

            // check and the stock-balance test run right after the dialog closes, so both queries
            // run even when it was cancelled; together they decide between writing off recipe
            // lines and writing off the article itself.
            boolean check = Main.con.checkNorm(a.getCode(), "");


            // Current stock balance of the selected article.
            boolean checkProduce = Main.con.getLagerByExactSifra(a.getCode()).getSaldo() > 0.0;
            if (!(dialog.getEditor().getText().isEmpty()) && (result.isPresent())) {
                // Components are written off only when the article itself is not in stock.
                ArrayList<Normativ> ls = check && !checkProduce ? Main.con.getNorm(a.getCode()) : new ArrayList<>();
                for (Normativ n : ls) {
                    boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                    if (secondCheck) {
                        ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                        for (Normativ secondN : secondLs) {
                            nab.setSifraArt(secondN.getSifraSur());
                            nab.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * Double.parseDouble(kol));
                            nab.setName(secondN.getName());
                            nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                            nab.setDateProd(Main.den.date);
                            nab.setBrojDok("/");
                            nab.setTarifa(a.getTarifaProdazna());
                            nab.setMkProduct(a.isMkProduct());
                            nab.setTime(time);
                            nab.setRabotnik(Main.user.name);
                            nab.setFiscal(false);
                            nab.setTipDokument("30");
                            nab.setStorno("");
                            Main.con.insertKartica(nab,"");
                        }
                    }

                    nab.setSifraArt(n.getSifraSur());
                    // Component write-off uses the same norm-times-amount rule, e.g. 0.5 per unit
                    // with 3 entered gives 1.5.
                    nab.setKolicinaProd(n.getKolicina() * Double.parseDouble(kol));
                    nab.setName(n.getName());
                    nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                    nab.setDateProd(Main.den.date);
                    nab.setBrojDok("/");
                    nab.setTarifa(a.getTarifaProdazna());
                    nab.setMkProduct(a.isMkProduct());
                    nab.setTime(time);
                    nab.setRabotnik(Main.user.name);
                    nab.setFiscal(false);
                    nab.setTipDokument("30");
                    nab.setStorno("");
                    Main.con.insertKartica(nab,"");
                }
                nab.setSifraArt(a.getCode());
                nab.setName(a.getName());
                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                nab.setKolicinaProd(0.0);
                nab.setDateProd(0);
                nab.setDateVnes(Main.den.date);
                nab.setTotal(a.getTotal());
                nab.setBrojDok("/");
                nab.setTarifa(a.getTarifaProdazna());
                nab.setMkProduct(a.isMkProduct());
                nab.setTime(time);
                nab.setCenaRegularProdazna(a.getCena());
                nab.setRabotnik(Main.user.name);
                nab.setFiscal(false);
                nab.setTipDokument("30");
                nab.setPunkt(a.getPunkt());
                // When recipe lines were written off, the article row carries 0; otherwise it
                // subtracts the entered amount, e.g. entering 2 for an article with balance 5
                // stores -2.0 and writes no component rows.
                if(check && !checkProduce){
                    nab.setKolicina(0.0);
                }else{
                    nab.setKolicina(-Double.parseDouble(kol));
                }
                nab.setStorno("");
                Main.con.insertKartica(nab,"");
                // As in clickProduce, kolLbl shows this row's own quantity, so it reads 0.0 or the
                // negative amount rather than a balance.
                kolLbl.setText(String.valueOf(nab.getKolicina()));
            }
        }
    }
}
