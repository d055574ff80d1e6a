/*
 * Backs an article-maintenance screen that lists articles in artikliTable, re-queries Main.con for
 * matching rows as the code, name and barcode fields change, and inserts, edits or deletes
 * articles while keeping Main.artikliList in step with the database. Editing takes two steps:
 * clickChange loads the selected row into the form and records its code in sif, then
 * clickSaveChange writes the form back under that code. clickNorm slides in a side panel listing
 * the components of the selected article and prices it from their purchase prices, and clickPlus
 * and clickMinus add or remove components there. clickPrint lays the articles out as landscape A4
 * pages for a chosen printer.
 */
package sample;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import sample.Objects.Artikli;
import sample.Objects.Normativ;
import sample.Objects.Punkt;
import sample.Objects.Tax;

public class NewArtikl {
    @FXML TextField sifraTxt, nazivTxt, merkaTxt, edtNorm1;
    @FXML TextField barcodeTxt;
    @FXML TextField cenaTxt;
    @FXML VBox normVBox, tableVBox, artikliVBox, transitionPane;
    @FXML HBox artikliPane;
    @FXML TableView<Artikli> artikliTable;
    @FXML TableView<Normativ> tableV;
    @FXML TableColumn<Artikli, String> sifraCol, nazivCol, merkaCol, kategorijaCol, punktCol;
    @FXML TableColumn<NewArtikl, Boolean> mkCol;
    @FXML TableColumn<Normativ, String> nameNCol, sifraNCol;
    @FXML TableColumn<Artikli, Double> tarifaCol, cenaCol;
    @FXML TableColumn<Normativ, Double> kolNCol;
    @FXML ComboBox<Tax> tarifaBox, tarifaNBox;
    @FXML ComboBox<String> kategorijaBox = new ComboBox<>();
    @FXML ComboBox<Punkt> punktBox;
    @FXML Button btnVnesi, btnSaveNorm, btnSaveChange, btnDelete, btnNorm, btnAddKategorija, btnChange, btnPrint;
    @FXML ComboBox<Artikli> normBox1;
    @FXML CheckBox mkCheckBox, surovinaBox;
    @FXML Label unitPriceLbl, sellingPriceLbl, profitLbl;
    /**
     * Code of the article being edited, set by clickChange. clickSaveChange uses it as the
     * database key and to find the in-memory entry, so the code field itself may be changed during
     * an edit.
     */
    String sif;
    CustomGreenMouseHandler customGreenHandler = new CustomGreenMouseHandler();
    CustomRedMouseHandler customRedHandler = new CustomRedMouseHandler();
    ObservableList<Tax> taxList;
    /**
     * Starts as the shared list; each filter listener below replaces it with a fresh query result,
     * so after any typing it no longer refers to Main.artikliList. clickPrint reads this field.
     */
    ObservableList<Artikli> artList = Main.artikliList;
    /**
     * Each keystroke in the code field runs a database query and replaces the table's items with
     * the matches; clickChange detaches this listener so that filling the form does not refilter.
     */
    ChangeListener<String> sifraListener = (observable, oldValue, newValue) -> {
        artList = FXCollections.observableArrayList(Main.con.sortArtikliSifraArt(newValue));
        artikliTable.setItems(artList);
    };
    ChangeListener<String> nameListener = (observable, oldValue, newValue) -> {
        artList = FXCollections.observableArrayList(Main.con.sortArtikliNameArt(newValue));
        artikliTable.setItems(artList);
    };
    /**
     * Unlike the code and name listeners, this one is never detached, so clickChange's setText on
     * the barcode field also refilters the table by that barcode.
     */
    ChangeListener<String> barcodeListener = (observable, oldValue, newValue) -> {
        artList = FXCollections.observableArrayList(Main.con.findByBarcode(newValue));
        artikliTable.setItems(artList);
    };

    /**
     * Runs once after the FXML fields are injected: it loads the tax groups for Main.den.date, the
     * points of sale and the categories, binds the table to the shared list, and attaches length
     * limits ahead of the filter listeners on the code, name and barcode fields.
     */
    public void initialize() {
        btnVnesi.focusedProperty().addListener(((observable, oldValue, newValue) -> {
            if (newValue)
                btnVnesi.setEffect(new DropShadow());
            else
                btnVnesi.setEffect(null);
        }));
        Image vBoxImage = new Image("sample/Res/artikliMenu.jpg");
        BackgroundSize vSize = new BackgroundSize(100, 100, true, true, true, true);
        BackgroundImage vImage = new BackgroundImage(vBoxImage, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, vSize);
        Background vBackground = new Background(vImage);
        artikliVBox.setBackground(vBackground);
        Image image = new Image("sample/Res/menu.jpg");
        BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
        BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);
        Background background = new Background(backgroundImage);
        artikliPane.setBackground(background);
        taxList = FXCollections.observableArrayList(Main.con.getTaxGroups(Main.den.date));
        // Multiple selection lets clickDelete remove several articles in one confirmation.
        artikliTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        ObservableList<Punkt> punktList = FXCollections.observableArrayList(Main.con.getPunkts());
        punktBox.setItems(punktList);
        normVBox.setVisible(false);
        // Both tax boxes get the same list and preselect its first entry, so clickVnesi always
        // finds a value to take the first four characters from.
        tarifaBox.getItems().setAll(taxList);
        tarifaBox.getSelectionModel().selectFirst();
        tarifaNBox.getItems().setAll(taxList);
        tarifaNBox.getSelectionModel().selectFirst();
        mkCol.setCellFactory(CheckBoxTableCell.forTableColumn(mkCol));
        kategorijaBox.setItems(FXCollections.observableArrayList(Main.con.getKategorii()));
        // vo ovie moduli nema mozhnost za dodavanje surovini i selektiranje norma
        if (Main.module == 1 || Main.module == 3 || Main.module == 5) {
            btnNorm.setDisable(true);
            surovinaBox.setDisable(true);
        }
        // Sets the cell factories and shared list on the FX thread, before the filter listeners are
        // attached.
        Thread t = new Thread(()-> {
            sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
            nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            mkCol.setCellValueFactory(new PropertyValueFactory<>("mkProduct"));
            merkaCol.setCellValueFactory(new PropertyValueFactory<>("merka"));
            kategorijaCol.setCellValueFactory(new PropertyValueFactory<>("kategorija"));
            punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
            tarifaCol.setCellValueFactory(new PropertyValueFactory<>("tarifaPercentage"));
            cenaCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
            artikliTable.setItems(Main.artikliList);
        });
        t.run();
        //LISTENER ZA LIMITIRAN BROJ KARAKTERI VO SIFRAT.TXT KAKO I VO NAZIVOT NA ARTIKLOT.TXT
        sifraTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() > 9)
                sifraTxt.setText(oldValue);
            else if (newValue.length() > 8) {
                if (newValue.charAt(8) == 'D') { // char 'D' reserved
                    Alert a = new Alert(Alert.AlertType.ERROR);
                    a.setHeaderText("Грешка!");
                    a.setContentText("Буквата 'D' е резервирана во програмската логика\nи не може да биде 9(деветти) знак.\nВе молам изберете друг карактер");
                    a.show();
                    sifraTxt.setText(oldValue);
                }
            }
        });
        // Added after the length check, so a rejected edit still reaches this listener twice, once
        // with the rejected text and once with the restored text.
        sifraTxt.textProperty().addListener(sifraListener);
        nazivTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() > 40) {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Внимание");
                al.setContentText("Имињата на артикли се ограничени на 40 карактери");
                al.showAndWait();
                nazivTxt.setText(oldValue);
            }
        });
        nazivTxt.textProperty().addListener(nameListener);
        barcodeTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            // The null check matters because clear() and setText(null) from other methods pass
            // through here.
            if (newValue != null && newValue.length() > 13) {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Внимание");
                al.setContentText("Должината на баркодот е ограничена на 13 карактери");
                al.showAndWait();
                barcodeTxt.setText(oldValue);
            }
        });
        barcodeTxt.textProperty().addListener(barcodeListener);
        // Switches the table to a larger stylesheet on screens at least 1600 pixels wide.
        if (Main.screenWidth >= 1600.00) {
            artikliTable.getStylesheets().clear();
            artikliTable.getStylesheets().add(getClass().getResource("Res/TableLarge.css").toExternalForm());
        }
        // Deferred with runLater so the button belongs to a scene by the time the Escape filter is
        // attached; Escape then hides the whole window.
        Platform.runLater(() ->
        {
            Scene s = btnVnesi.getScene();
            s.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
                if (evt.getCode().equals(KeyCode.ESCAPE))
                    btnVnesi.getScene().getWindow().hide();
            });
        });
    }

    /**
     * Inserts a new article only when name, unit and code are filled. When Main.isDDV is set, the
     * sales tax code "0501" is refused. Otherwise the form values are copied into a placeholder
     * Artikli, stored through Main.con, and appended to the shared list so a table bound to it
     * shows the new row.
     */
    public void clickVnesi() {
        if (!nazivTxt.getText().equals("") && !merkaTxt.getText().equals("") && !sifraTxt.getText().equals("")) {
            if (Main.isDDV && tarifaBox.getValue().getSifra().equals("0501")) {
                Alert a = new Alert(Alert.AlertType.WARNING);
                a.setTitle("Грешка!");
                a.setHeaderText("Клиентот е ДДВ Обврзник.\nНе е дозволено внесување на 0% како продажна тарифа!");
                a.showAndWait();
                sifraTxt.requestFocus();
            }
            else {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");
                art.setName(nazivTxt.getText());
                // The tax code is the first four characters of the selected Tax's string form, the
                // same four-character form that the switches in clickNorm compare against.
                art.setTarifaProdazna(String.valueOf(tarifaBox.getValue()).substring(0, 4));
                art.setTarifaNabavna(String.valueOf(tarifaNBox.getValue()).substring(0, 4));
                art.setCode(sifraTxt.getText());
                art.setMerka(merkaTxt.getText());
                art.setMkProduct(mkCheckBox.isSelected());
                art.setBarcode(barcodeTxt.getText());
                art.setSurovina(surovinaBox.isSelected());
                art.setCena(cenaTxt.getText().trim().isEmpty() ? 0 : Double.parseDouble(cenaTxt.getText()));
                // An empty category or point-of-sale selection is stored as an empty string; a
                // point of sale is stored as the first character of its string form.
                if (kategorijaBox.getSelectionModel().isEmpty())
                    art.setKategorija("");
                else
                    art.setKategorija(kategorijaBox.getValue().trim());
                if (punktBox.getSelectionModel().isEmpty())
                    art.setPunkt("");
                else
                    art.setPunkt(punktBox.getValue().toString().substring(0, 1));
                Main.con.insertArtikl(art);
                Main.artikliList.add(art);
                // Only the text fields and the MK box are reset; tax, category, point of sale and
                // the surovina box keep their values for the next entry.
                nazivTxt.clear();
                merkaTxt.clear();
                sifraTxt.clear();
                barcodeTxt.clear();
                cenaTxt.clear();
                sifraTxt.requestFocus();
                mkCheckBox.setSelected(false);
            }
        } else {
            Alert a = new Alert(Alert.AlertType.WARNING);
            a.setTitle(Main.resources.getString("login.error.title"));
            a.setHeaderText(Main.resources.getString("newProducts.field.warning"));
            a.showAndWait();
            sifraTxt.requestFocus();
        }
    }

    /**
     * Opens the norm panel for the selected article and fills the three price labels. Purchase
     * cost: for each component, its kartica price is reduced by the rate for its purchase tax code
     * and multiplied by its quantity. When a component has its own norm, the sub-components are
     * added too, scaled by the component's quantity. The total is rounded through
     * Controller.roundUp after every addition. An article without a norm shows its own purchase
     * price instead.
     */
    public void clickNorm() {
        if (artikliTable.getSelectionModel().getSelectedItem() == null)
            return;
        int index = artikliTable.getSelectionModel().getSelectedIndex();
        Artikli art = artikliTable.getItems().get(index);
        ObservableList<Normativ> normList = FXCollections.observableArrayList(Main.con.getNorm(art.getCode()));
        nameNCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolNCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        sifraNCol.setCellValueFactory(new PropertyValueFactory<>("sifraSur"));
        tableV.setItems(normList);
        normVBox.setVisible(true);
        normVBox.setDisable(false);
        //iskalkuliranje na nabavnata cena
        double totalNorm = 0;
        // Example: one component priced 118 with code "0801" and quantity 2 gives 118 - 118*0.18 =
        // 96.76 per unit, 193.52 in total; with a selling price of 250 the profit label shows
        // 56.48.
        if (Main.con.checkNorm(art.getCode(), "")) {
            for (Normativ n: normList) {
                boolean check = Main.con.checkNorm(n.getSifraSur(), "");
                if (check) {
                    // Expands one more level of norms when a component has its own norm. That
                    // sub-norm is looked up by the component's code.
                    ArrayList<Normativ> ls = Main.con.getNorm(n.getSifraSur());
                    for (Normativ no : ls) {
                        double cenaNormativ = no.getNabCena();
                        String danok = Main.con.getTarifi(no.getSifraSur()).getTarifaNabavna();
                        double DDV = 0;
                        // Tax codes outside these four cases, and a null code, leave the rate at
                        // 0, so the full price is counted.
                        if (danok != null) {
                            switch (danok) {
                                case "0801":
                                    DDV = .18;
                                    break;
                                case "0701":
                                    DDV = .05;
                                    break;
                                case "0601":
                                    DDV = .10;
                                    break;
                                case "0501":
                                    DDV = 0;
                                    break;
                            }
                        }
                        // For sub-components the price comes from Normativ.getNabCena, while the
                        // component itself is priced through getNabCena(...).getNabCenaInKartica
                        // below.
                        double nabavna = cenaNormativ - (cenaNormativ * DDV);
                        totalNorm = Controller.roundUp(totalNorm + (nabavna * no.getKolicina() * n.getKolicina()));
                    }
                }
                double cenaNormativ = Main.con.getNabCena(n.getSifraSur()).getNabCenaInKartica();
                String danok = Main.con.getTarifi(n.getSifraSur()).getTarifaNabavna();
                double DDV = 0;
                if (danok != null) {
                    switch (danok) {
                        case "0801":
                            DDV = .18;
                            break;
                        case "0701":
                            DDV = .05;
                            break;
                        case "0601":
                            DDV = .10;
                            break;
                        case "0501":
                            DDV = 0;
                            break;
                    }
                }
                double nabavna = cenaNormativ - (cenaNormativ * DDV);
                totalNorm = Controller.roundUp(totalNorm + (nabavna * n.getKolicina()));
            }
        }
        else
            totalNorm = Controller.roundUp(art.getNabCena());
        unitPriceLbl.setText(String.valueOf(totalNorm));
        sellingPriceLbl.setText(String.valueOf(art.getCena()));
        // The profit is printed unrounded, so it may show many decimals even though both of its
        // inputs were rounded.
        profitLbl.setText(String.valueOf(art.getCena() - totalNorm));
        // Locks the article form and table while the norm panel is open; only btnSaveNorm's
        // handler unlocks them.
        tableVBox.setDisable(true);
        artikliVBox.setDisable(true);
        ObservableList<Artikli> artList = FXCollections.observableArrayList(Main.con.getHuroartPlusSurovina());
        normBox1.setItems(artList);
        // Each call installs a new handler that replaces the previous one. Closing reloads the
        // table from getHuroartPlusSurovina rather than from the shared list, then hides and
        // disables the panel.
        btnSaveNorm.setOnAction(event -> {
            ObservableList<Artikli> aList = FXCollections.observableArrayList(Main.con.getHuroartPlusSurovina());
            sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
            nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            mkCol.setCellValueFactory(new PropertyValueFactory<>("mkProduct"));
            artikliTable.setItems(aList);
            tableV.getItems().clear();
            normVBox.setDisable(true);
            normVBox.setVisible(false);
            tableVBox.setDisable(false);
            artikliVBox.setDisable(false);
        });
        Parent root = normVBox;
        Scene scene = btnSaveNorm.getScene();
        // Translate/Move root off to the right/out of view
        root.translateXProperty().set(scene.getWidth());
        Timeline timeline = new Timeline();
        KeyValue kv = new KeyValue(root.translateXProperty(), 1, Interpolator.EASE_IN);
        KeyFrame kf = new KeyFrame(Duration.seconds(0.3), kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();
    }

    /**
     * Loads the selected row into the form for editing, switching the buttons from insert to save.
     * A selected row is required, because index -1 makes get throw. The code and name filters are
     * detached first so that filling those fields does not replace the table; clickSaveChange
     * re-attaches them.
     */
    public void clickChange() throws SQLException {
        int index = artikliTable.getSelectionModel().getSelectedIndex();
        Artikli art = artikliTable.getItems().get(index);
        System.out.println("Nabavna " + art.getTarifaNabavna());
        nazivTxt.textProperty().removeListener(nameListener);
        sifraTxt.textProperty().removeListener(sifraListener);
        sifraTxt.setText(art.getCode());
        merkaTxt.setText(art.getMerka());
        nazivTxt.setText(art.getName().trim());
        cenaTxt.setText(String.valueOf(art.getCena()));
        barcodeTxt.setText(Main.con.getBarcode(art.getCode()));
        mkCheckBox.setSelected(art.isMkProduct());
        btnVnesi.setDisable(true);
        btnSaveChange.setDisable(false);
        sif = art.getCode();
        // Tax boxes are set to the Tax objects Main.con returns for the stored codes and the
        // current work date.
        tarifaBox.getSelectionModel().select(Main.con.getTaxForArtikl(art.getTarifaProdazna(), Main.den.date));
        tarifaNBox.getSelectionModel().select(Main.con.getTaxForArtikl(art.getTarifaNabavna(), Main.den.date));
        kategorijaBox.getSelectionModel().select(art.getKategorija());
        // The stored point of sale is used as an index into punktBox's items; e.g. "2" selects the
        // third entry.
        if (art.getPunkt().isEmpty())
            punktBox.getSelectionModel().select(null);
        else
            punktBox.getSelectionModel().select(Integer.parseInt(art.getPunkt()));
        surovinaBox.setSelected(art.isSurovina());
    }

    /**
     * Adds the component chosen in normBox1 with the quantity typed in edtNorm1 to the selected
     * article's norm, then reloads the norm table. A quantity that does not parse shows an empty
     * warning and inserts nothing, but the reload still runs.
     */
    public void clickPlus() {
        int index1 = artikliTable.getSelectionModel().getSelectedIndex();
        Artikli art = artikliTable.getItems().get(index1);
        String sifraArt = art.getCode();
        if (!normBox1.getSelectionModel().isEmpty()) {
            String sifraSur = normBox1.getSelectionModel().getSelectedItem().getCode();
            try {
                double kol = Double.parseDouble(edtNorm1.getText());
                Main.con.insertNorm(sifraArt, sifraSur, kol);
            } catch (NumberFormatException e) {
                Alert a = new Alert(Alert.AlertType.WARNING);
                a.showAndWait();
            }
        }
        ObservableList<Normativ> normList = FXCollections.observableArrayList(Main.con.getNorm(sifraArt));
        tableV.getItems().clear();
        tableV.getItems().addAll(normList);
        // Recomputes the labels unless the unit price still reads ". . .". This sum multiplies
        // each component's kartica price by its quantity with no tax-rate deduction and no nested
        // norms, so it can differ from the figure clickNorm showed.
        if (!unitPriceLbl.getText().equals(". . .")) {
            double total = 0;
            for (Normativ n: normList) {
                double cenaNormativ = Main.con.getNabCena(n.getSifraSur()).getNabCenaInKartica();
                total += cenaNormativ * n.getKolicina();
            }
            unitPriceLbl.setText(String.valueOf(Controller.roundUp(total)));
            sellingPriceLbl.setText(String.valueOf(Controller.roundUp(art.getCena())));
            profitLbl.setText(String.valueOf(Controller.roundUp(art.getCena() - total)));
        }
    }

    /**
     * Removes the selected norm line after a Yes/No/Cancel confirmation; only Yes deletes. It then
     * reloads the norm table and recomputes the labels the same way clickPlus does. With no norm
     * line selected it only warns.
     */
    public void clickMinus() {
        int index = artikliTable.getSelectionModel().getSelectedIndex();
        Artikli ceni = artikliTable.getItems().get(index);
        String sifraArt = ceni.getCode();
        int ix = tableV.getSelectionModel().getSelectedIndex();
        if (ix != -1) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.delete"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle(Main.resources.getString("caution.content"));
            alert.setHeaderText("");
            alert.showAndWait();
            if (alert.getResult() == ButtonType.YES) {
                Normativ n = tableV.getItems().get(ix);
                String sifraSur = n.getSifraSur();
                Main.con.deleteNorm(sifraArt, sifraSur);
                ObservableList<Normativ> normList = FXCollections.observableArrayList(Main.con.getNorm(sifraArt));
                tableV.getItems().clear();
                tableV.getItems().addAll(normList);
                // Fill unit price
                if (!unitPriceLbl.getText().equals(". . .")) {
                    double total = 0;
                    for (Normativ no: normList) {
                        double cenaNormativ = Main.con.getNabCena(no.getSifraSur()).getNabCenaInKartica();
                        total += cenaNormativ * no.getKolicina();
                    }
                    unitPriceLbl.setText(String.valueOf(Controller.roundUp(total)));
                    sellingPriceLbl.setText(String.valueOf(Controller.roundUp(ceni.getCena())));
                    profitLbl.setText(String.valueOf(Controller.roundUp(ceni.getCena() - total)));
                }
            }
        } else {
            Alert a = new Alert(Alert.AlertType.WARNING);
            a.setTitle(Main.resources.getString("workday.error.title"));
            a.setHeaderText("Немате селектирано ставка!");
            a.showAndWait();
        }
    }

    /**
     * Enter moves focus through the form in a fixed order: code, name, unit, barcode, category,
     * point of sale, sales tax, purchase tax, price, then the insert button, where enterVnesi
     * performs the insert.
     */
    public void enterSifra(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            nazivTxt.requestFocus();
        }
    }

    public void enterNaziv(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            merkaTxt.requestFocus();
        }
    }

    public void enterMerka(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            barcodeTxt.requestFocus();
        }
    }

    public void enterBarcode(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            kategorijaBox.requestFocus();
        }
    }

    public void enterKategorija(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            punktBox.requestFocus();
        }
    }

    public void enterPunkt(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            tarifaBox.requestFocus();
        }
    }

    public void enterTarifa(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            tarifaNBox.requestFocus();
        }
    }

    public void enterTarifaN(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            cenaTxt.requestFocus();
        }
    }

    public void enterCena(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            btnVnesi.requestFocus();
        }
    }

    public void enterVnesi(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)
            clickVnesi();
    }

    /**
     * Writes the form back to the database under sif, the code captured by clickChange, then
     * updates the matching in-memory article instead of reloading. It finishes by resetting the
     * form, re-attaching the code and name filters and showing the full shared list again.
     */
    public void clickSaveChange() {
        if (!nazivTxt.getText().equals("") && !merkaTxt.getText().equals("") && !sifraTxt.getText().equals("")) {
            Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");
            art.setName(nazivTxt.getText());
            art.setTarifaProdazna(String.valueOf(tarifaBox.getValue()).substring(0, 4));
            art.setTarifaNabavna(String.valueOf(tarifaNBox.getValue()).substring(0, 4));
            art.setCode(sifraTxt.getText());
            art.setMerka(merkaTxt.getText());
            art.setMkProduct(mkCheckBox.isSelected());
            // Unlike clickVnesi, an empty category selection is passed on as null rather than as
            // an empty string.
            art.setKategorija(kategorijaBox.getValue());
            art.setCena(cenaTxt.getText().trim().isEmpty() ? 0 : Double.parseDouble(cenaTxt.getText()));
            if (punktBox.getValue() == null)
                art.setPunkt("");
            else
                art.setPunkt(String.valueOf(punktBox.getValue()));
            art.setBarcode(barcodeTxt.getText());
            art.setSurovina(surovinaBox.isSelected());
            Main.con.updateArtikl(art, sif);
            // The entry is found by the old code, so a changed code is also applied to the
            // in-memory article.
            Main.artikliList.stream().filter(a -> Objects.equals(a.getCode(), sif)).findFirst().ifPresent(a -> {
                a.setName(art.getName());
                a.setTarifaProdazna(art.getTarifaProdazna());
                a.setTarifaNabavna(art.getTarifaNabavna());
                a.setCode(art.getCode());
                a.setMerka(art.getMerka());
                a.setMkProduct(art.isMkProduct());
                a.setKategorija(art.getKategorija());
                a.setCena(art.getCena());
                a.setBarcode(art.getBarcode());
                a.setSurovina(art.isSurovina());
                if (!art.getPunkt().isEmpty())
                    a.setPunkt(art.getPunkt().substring(0, 1));
            });
            barcodeTxt.clear();
            nazivTxt.clear();
            merkaTxt.clear();
            sifraTxt.clear();
            sifraTxt.requestFocus();
            mkCheckBox.setSelected(false);
            surovinaBox.setSelected(false);
            btnSaveChange.setDisable(true);
            btnVnesi.setDisable(false);
            tarifaBox.getSelectionModel().selectFirst();
            tarifaNBox.getSelectionModel().selectFirst();
            punktBox.getSelectionModel().select(null);
            kategorijaBox.getSelectionModel().select(null);
            nazivTxt.textProperty().addListener(nameListener);
            sifraTxt.textProperty().addListener(sifraListener);
            artikliTable.setItems(Main.artikliList);
        }
        else {
            Alert a = new Alert(Alert.AlertType.WARNING);
            a.setTitle(Main.resources.getString("login.error.title"));
            a.setHeaderText(Main.resources.getString("newProducts.field.warning"));
            a.showAndWait();
            sifraTxt.requestFocus();
        }
    }

    /**
     * Deletes every selected article after one confirmation. The selection is copied first because
     * removing items from the bound list changes the live selection while the loop runs. An
     * article leaves the shared list only when deleteArtikl reports success, and the table is then
     * reset to the unfiltered list.
     */
    public void clickDelete() {
        ObservableList<Artikli> selected = FXCollections.observableArrayList(artikliTable.getSelectionModel().getSelectedItems());
        if (selected.isEmpty())
            return;
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "", ButtonType.YES, ButtonType.NO);
        alert.setTitle(Main.resources.getString("caution.content"));
        alert.setHeaderText(null);
        if (selected.size() == 1)
            alert.setContentText(Main.resources.getString("newProducts.deleteProduct"));
        else
            alert.setContentText("Дали сакате да ги избришете овие артикли?");
        alert.showAndWait();
        if (alert.getResult() != ButtonType.YES)
            return;
        for (Artikli art : selected) {
            boolean success = Main.con.deleteArtikl(art.getCode());
            System.out.println(success);
            if (success)
                Main.artikliList.removeIf(a -> Objects.equals(a.getCode(), art.getCode()));
        }
        artikliTable.setItems(Main.artikliList);
    }

    public void deleteArtikl(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.DELETE)
            clickDelete();
    }


    /**
     * With a category selected, asks for a new name and renames both the category and every
     * article that used the old name. With none selected, asks for a new category and inserts it.
     * Cancelling the dialog leaves result empty and changes nothing in the database.
     */
    public void clickAddKategorija() throws SQLException {
        if (!kategorijaBox.getSelectionModel().isEmpty()) {
            TextInputDialog dialog = new TextInputDialog();
            String oldName = kategorijaBox.getValue();
            dialog.getEditor().setText(oldName);
            dialog.setHeaderText("Променете категорија");
            Optional<String> result = dialog.showAndWait();
            String kategorija = dialog.getEditor().getText();
            if (result.isPresent()) {
                Main.con.updateKategorija(kategorija, oldName);
                Main.con.updateArtikliKategorija(kategorija, oldName);
                kategorijaBox.setItems(FXCollections.observableArrayList(Main.con.getKategorii()));
            }
        }
        else {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("category.title"));
            dialog.setHeaderText(Main.resources.getString("category.insertCategory"));
            Optional<String> result = dialog.showAndWait();
            String kategorija = dialog.getEditor().getText();
            if (result.isPresent()) {
                Main.con.insertKategorija(kategorija);
                kategorijaBox.setItems(FXCollections.observableArrayList(Main.con.getKategorii()));
            }
        }
        // This local artList hides the field, so clickPrint still uses the last filter result,
        // while the table shows the reloaded list.
        ObservableList<Artikli> artList = FXCollections.observableArrayList(Main.con.getHuroartPlusSurovina());
        artikliTable.setItems(artList);
    }

    /**
     * Prints the articles in artList on a chosen printer as landscape A4 pages. Each page is a
     * GridPane whose first row holds one bold header per table column plus two price headers.
     * Cancelling the dialog, or failing to create a job, prints nothing.
     */
    public void clickPrint() {
        ChoiceDialog<Printer> dialog = new ChoiceDialog<>(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");
        Optional<Printer> opt = dialog.showAndWait();
        if (opt.isPresent()) {
            Printer printer = opt.get();
            PrinterJob job = PrinterJob.createPrinterJob(printer);
            if (job == null) return;
            PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.LANDSCAPE,
                    Printer.MarginType.DEFAULT);
            job.getJobSettings().setPageLayout(pageLayout);
            GridPane page = new GridPane();
            page.setHgap(15);
            ArrayList<GridPane> pages = new ArrayList<>();
            int columnIndex = 0;
            int endPage = 1;
            Label label;
            for (TableColumn tc : artikliTable.getColumns()) {
                label = new Label(tc.getText().trim());
                label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                page.add(label, columnIndex, 0);
                columnIndex++;
            }
            Label cena = new Label("Прод. Цена");
            Label nabCena = new Label("Наб. Цена");
            cena.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
            nabCena.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
            page.add(cena, columnIndex, 0);
            page.add(nabCena, columnIndex + 1, 0);
            // rowIndex is incremented before each article, so data starts at grid row 2, leaving
            // row 1 blank under the headers.
            int rowIndex = 1;
            // Uses artList, which starts as the shared article list and is then reassigned by the
            // text-filter listeners, so it holds the last filtered result rather than what the
            // table shows now.
            for (Artikli a : artList) {
                rowIndex++;
                page.add(new Label(a.getCode()), 0, rowIndex);
                page.add(new Label(a.getName().trim()), 1, rowIndex);
                page.add(new Label(a.getKategorija() == null || a.getKategorija().trim().isEmpty() ? "-" : a.getKategorija().trim()), 2, rowIndex);
                page.add(new Label(a.getMerka()), 3, rowIndex);
                page.add(new Label(a.getPunkt()), 4, rowIndex);
                page.add(new Label(String.valueOf(a.isMkProduct())), 5, rowIndex);
                page.add(new Label(String.valueOf(a.getTarifaPercent(a.getTarifaProdazna()))), 6, rowIndex);
                page.add(new Label(String.valueOf(a.getCena())), 7, rowIndex);
                page.add(new Label(String.valueOf(a.getNabCena())), 8, rowIndex);
                // A page is closed once row 28 is filled, giving 27 articles per page; e.g. 60
                // articles produce pages of 27, 27 and 6, and endPage ends at 3. When the count is
                // an exact multiple of 27, the last page carries only the header row.
                if (rowIndex == 28) {
                    pages.add(page);
                    endPage++;
                    page = new GridPane();
                    page.setHgap(15);
                    columnIndex = 0;
                    for (TableColumn tc : artikliTable.getColumns()) {
                        label = new Label(tc.getText().trim());
                        label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                        page.add(label, columnIndex, 0);
                        columnIndex++;
                    }
                    Label cena1 = new Label("Прод. Цена");
                    Label nabCena1 = new Label("Наб. Цена");
                    cena1.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                    nabCena1.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                    page.add(cena1, columnIndex, 0);
                    page.add(nabCena1, columnIndex + 1, 0);
                    rowIndex = 1;
                }
            }
            pages.add(page);
            // The range covers every collected page, so the loop below prints pages[0] through
            // pages[endPage-1] and then ends the job.
            PageRange range = new PageRange(1, endPage);
            job.getJobSettings().setPageRanges(range);
            PageRange[] ranges = job.getJobSettings().getPageRanges();
            if (ranges != null && ranges.length > 0) {
                for (PageRange r : ranges) {
                    for (int i = 0; i <= r.getEndPage() - 1; i++) {
                        job.printPage(pages.get(i));
                    }
                    job.endJob();
                }
            }
        }
    }
}
