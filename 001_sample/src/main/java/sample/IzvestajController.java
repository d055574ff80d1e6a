/*
 * Drives a sales-report window: choosing the end date, typing an article code or client, or
 * toggling the two document-type boxes each reloads the period's Kartica rows from Main.con into
 * the table. Each reload then recomputes the totals, a per-tariff VAT pie chart and the profit
 * labels. The running sums live in instance fields shared by every listener, and each listener
 * zeroes them before summing again. fromDateInt and toDateInt are set when toDate changes and by
 * clickPrintET, then reused by the search listeners, printing and the graph window. The other
 * handlers open helper windows (article picker, graph, KDFI, ET), export DBF files to a chosen
 * folder, or lay out and print a paged landscape report grouped by VAT percentage.
 */
package sample;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

import sample.Interfaces.ConversionToDBFAdapter;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.ET;
import sample.Objects.KDFI;
import sample.Objects.Kartica;

public class IzvestajController {
    @FXML Button btnList, btnExportDBF, btnPrint, btnGraph;
    @FXML DatePicker fromDate, toDate;
    @FXML TableView<Kartica> table;
    @FXML TableColumn<Kartica, String> sifraCol, proizvodCol, komitentCol;
    @FXML TableColumn<Kartica, Double> prodadenoCol, totalCol, totalBezDDVCol, ddvCol, nabavnaCol, nabavnaKolCol, nabavnaBezDDVCol, nabavnoDDVCol;
    @FXML TextField searchSifra, searchKomitent;
    /**
     * Summary labels rewritten by each reload; every monetary label is a rounded whole number
     * followed by Main.currency.
     */
    @FXML Label totalTxt, fiscalTxt, fakturiTxt, rashodTxt, profitTxt, ddvTxtTotal, ddvTxt18, ddvTxt10, ddvTxt5, zagubaTxt, ddvRashodTxt, zarabotkaTxt;
    @FXML VBox selectionBox;
    @FXML CheckBox fiscalBox, nonFakturiBox, fakturiBox;
    @FXML PieChart pieChart;
    /**
     * Rows currently shown in the table, replaced wholesale on every reload; it stays null until
     * the first load, which the two checkbox listeners test before touching the table.
     */
    ObservableList<Kartica> sortList;
    /**
     * Running sums shared by all reload listeners; total, ddvTotal, the three rate sums,
     * nabavnoDDV and zarabotka are zeroed at the start of each listener, while rashod and profit
     * are simply reassigned later.
     */
    double total = 0, ddvTotal = 0, ddv18, ddv10, ddv5 = 0, nabavnoDDV = 0,
            profit = 0, rashod = 0,zarabotka = 0;
    /**
     * Period bounds as yyyyMMdd integers, built by stripping the dashes from the ISO text of a
     * LocalDate; both stay 0 until toDate is first chosen.
     */
    int fromDateInt = 0, toDateInt = 0;
    /**
     * Two fixed decimals with an optional integer part, so 1234.5 prints as "1234.50" and 0.5 as
     * ".50"; shared by all printed amounts.
     */
    static DecimalFormat df = new DecimalFormat("#.00");
    /**
     * A second list fetched with the same query as sortList; clickPrint overwrites it with its own
     * fetch before grouping.
     */
    ArrayList<Kartica> periodList;
    /**
     * Kept so the previous autocompletion can be disposed before a new one is bound on the same
     * field.
     */
    private AutoCompletionBinding<Client> komitentBinding;

    /**
     * Called by FXMLLoader once the controls are injected; sets up icons and cell factories and
     * attaches every listener that reloads the report.
     */
    public void initialize(){
        // The selection checkboxes are only revealed for users whose prioritet is at least 7.
        if (Main.user.prioritet >= 7) selectionBox.setVisible(true);

        // requireNonNull makes a missing icon resource fail here with a NullPointerException
        // instead of later inside Image.
        Image listIcon = new Image(Objects.requireNonNull(getClass().getResourceAsStream("Res/list_icon.png")));
        btnList.setGraphic(new ImageView(listIcon));
        btnGraph.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());

        // Each name is resolved by PropertyValueFactory to a property method or getter on Kartica,
        // e.g. "DDVPaid" reads getDDVPaid(), so renaming a getter silently empties its column.
        proizvodCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        komitentCol.setCellValueFactory(new PropertyValueFactory<>("komitent"));
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        prodadenoCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        totalBezDDVCol.setCellValueFactory(new PropertyValueFactory<>("totalBezDDV"));
        ddvCol.setCellValueFactory(new PropertyValueFactory<>("DDVPaid"));
        totalCol.setCellValueFactory(new PropertyValueFactory<>("total"));
        nabavnaCol.setCellValueFactory(new PropertyValueFactory<>("totalCenaDDV"));
        nabavnaKolCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        nabavnaBezDDVCol.setCellValueFactory(new PropertyValueFactory<>("totalCena"));
        nabavnoDDVCol.setCellValueFactory(new PropertyValueFactory<>("DDVNabavno"));

        // Only a change of toDate triggers a full reload; changing fromDate afterwards has no
        // effect until toDate is picked again, since no listener watches fromDate.
        toDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            total = 0; ddvTotal = 0; ddv5 = 0; ddv10 = 0; ddv18 = 0;
            nabavnoDDV = 0; zarabotka = 0;
            // The DBF export button is enabled on any toDate change, even before fromDate is set;
            // clickExportDBF checks both dates itself.
            btnExportDBF.setDisable(false);
            // Both dates are needed to build the range; otherwise the sums have just been zeroed
            // and the labels keep their previous text.
            if(fromDate.getValue() != null && toDate.getValue() != null) {
                String from = fromDate.getValue().toString();
                // Stores the bounds in the fields, which the searchSifra and searchKomitent
                // listeners, clickPrint and clickGraph read without recomputing them.
                fromDateInt = Integer.parseInt(from.replaceAll("-", ""));
                String to = toDate.getValue().toString();
                toDateInt = Integer.parseInt(to.replaceAll("-", ""));
                // The article-code filter currently in searchSifra is applied, so a code typed
                // before picking the dates is kept.
                sortList = FXCollections.observableArrayList(Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, searchSifra.getText()));
                periodList = Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, searchSifra.getText());
                table.getItems().clear();
                table.setItems(sortList);
                // Totals are accumulated over every loaded row; only rows with a tariff among the
                // three codes below add to a per-rate sum, while all rows add to ddvTotal.
                for(Kartica k : sortList) {
                    total = total + k.getTotal();
                    ddvTotal = ddvTotal + k.getDDVPaid();
                    nabavnoDDV = nabavnoDDV + k.getDDVNabavno();
                    if (k.getTarifa() != null)
                        switch(k.getTarifa()) {
                            case "0601": ddv10 = ddv10 + k.getDDVPaid(); break;
                            case "0701": ddv5 = ddv5 + k.getDDVPaid(); break;
                            case "0801": ddv18 = ddv18 + k.getDDVPaid(); break;
                        }
                }
                // The pie chart always gets three slices in the order 18%, 10%, 5%, sized by the
                // VAT just summed.
                PieChart.Data data18 = new PieChart.Data("ДДВ 18%", ddv18);
                PieChart.Data data10 = new PieChart.Data("ДДВ 10%", ddv10);
                PieChart.Data data5 = new PieChart.Data("ДДВ 5%", ddv5);
                ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(data18, data10, data5);
                pieChart.setData(pieChartData);
                // Styling must follow setData, because a slice's node exists only once its data
                // has been added to a chart.
                data18.getNode().setStyle("-fx-background-color: #f2b243");
                data10.getNode().setStyle("-fx-background-color: #d33ec9");
                data5.getNode().setStyle("-fx-background-color: #4e74ab");
                pieChart.setStyle("-fx-font-size: 8px");

                // Expense total for the same range and article code comes from the data layer, not
                // from the table rows.
                rashod = Main.con.sumRashodFromToBySifra(fromDateInt, toDateInt, searchSifra.getText());
                // Worked example: total 1180, ddvTotal 180, rashod 590, nabavnoDDV 90 give profit
                // 1000, the label below 500 (590 - 90), and zarabotka 1000 - 500 = 500, shown in
                // green.
                profit = total - ddvTotal;
                System.out.println(total);
                totalTxt.setText(Math.round(total) + " " + Main.currency);
                ddvTxtTotal.setText(Math.round(ddvTotal) + " " + Main.currency);
                ddvTxt5.setText(Math.round(ddv5) + " " + Main.currency);
                ddvTxt10.setText(Math.round(ddv10) + " " + Main.currency);
                ddvTxt18.setText(Math.round(ddv18) + " " + Main.currency);
                ddvRashodTxt.setText(Math.round(nabavnoDDV) + " " + Main.currency);
                // The fiscal sum is printed exactly as the data layer returns it, while the labels
                // around it are rounded here.
                fiscalTxt.setText(Main.con.sumFiscalFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
                // The invoice sum label is refreshed only for prioritet above 7, one level higher
                // than the threshold that shows the selection box.
                if(Main.user.prioritet > 7)
                    fakturiTxt.setText(Main.con.sumFakturiFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
                rashodTxt.setText(Math.round((rashod)) + " " + Main.currency);
                profitTxt.setText(Math.round((profit)) + " " + Main.currency);
                zagubaTxt.setText(Math.round((rashod - nabavnoDDV)) + " " + Main.currency);
                // zarabotka is already rounded when stored; the second Math.round only turns it
                // into a long for the text.
                zarabotka = Math.round((profit - (rashod - nabavnoDDV)));
                zarabotkaTxt.setText(Math.round(zarabotka) + " " + Main.currency);
                // Zero counts as a gain and gets the green style; only a negative result is shown
                // in red.
                if(zarabotka>=0) zarabotkaTxt.setStyle("-fx-text-fill: #00a300");
                else zarabotkaTxt.setStyle("-fx-text-fill: #a11500");
            }
        });

        // Reloads with the typed article code on every keystroke, using the fromDateInt and
        // toDateInt last stored by the toDate listener or clickPrintET.
        searchSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            total = 0; ddvTotal = 0; ddv5 = 0; ddv10 = 0; ddv18 = 0;
            nabavnoDDV = 0; zarabotka = 0;
            if(fromDate.getValue() != null && toDate.getValue() != null) {
                // newValue is used for the query, which is the same text searchSifra.getText()
                // returns later in this listener.
                sortList = FXCollections.observableArrayList(Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, newValue));
                periodList = Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, newValue);
                table.getItems().clear();
                table.setItems(sortList);
                // Summing over table.getItems() reads the list just set, so it covers exactly the
                // rows on screen.
                for(Kartica k : table.getItems()) {
                    total = total + k.getTotal();
                    ddvTotal = ddvTotal + k.getDDVPaid();
                    nabavnoDDV = nabavnoDDV + k.getDDVNabavno();
                    if (k.getTarifa() != null)
                        switch(k.getTarifa()) {
                            case "0601": ddv10 = ddv10 + k.getDDVPaid(); break;
                            case "0701": ddv5 = ddv5 + k.getDDVPaid(); break;
                            case "0801": ddv18 = ddv18 + k.getDDVPaid(); break;
                        }
                }
                PieChart.Data data18 = new PieChart.Data("ДДВ 18%", ddv18);
                PieChart.Data data10 = new PieChart.Data("ДДВ 10%", ddv10);
                PieChart.Data data5 = new PieChart.Data("ДДВ 5%", ddv5);
                ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(data18, data10, data5);
                pieChart.setData(pieChartData);
                data18.getNode().setStyle("-fx-background-color: #f2b243");
                data10.getNode().setStyle("-fx-background-color: #d33ec9");
                data5.getNode().setStyle("-fx-background-color: #4e74ab");
                pieChart.setStyle("-fx-font-size: 8px");

                rashod = Main.con.sumRashodFromToBySifra(fromDateInt, toDateInt, searchSifra.getText());
                profit = total - ddvTotal;
                totalTxt.setText(Math.round(total) + " " + Main.currency);
                ddvTxtTotal.setText(Math.round(ddvTotal) + " " + Main.currency);
                ddvTxt5.setText(Math.round(ddv5) + " " + Main.currency);
                ddvTxt10.setText(Math.round(ddv10) + " " + Main.currency);
                ddvTxt18.setText(Math.round(ddv18) + " " + Main.currency);
                ddvRashodTxt.setText(Math.round(nabavnoDDV) + " " + Main.currency);
                fiscalTxt.setText(Main.con.sumFiscalFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
                if(Main.user.prioritet > 7)
                    fakturiTxt.setText(Main.con.sumFakturiFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
                rashodTxt.setText(Math.round((rashod)) + " " + Main.currency);
                profitTxt.setText(Math.round((profit)) + " " + Main.currency);
                zagubaTxt.setText(Math.round((rashod - nabavnoDDV)) + " " + Main.currency);
                zarabotka = Math.round((profit - (rashod - nabavnoDDV)));
                zarabotkaTxt.setText(Math.round(zarabotka) + " " + Main.currency);
                if(zarabotka>=0) zarabotkaTxt.setStyle("-fx-text-fill: #00a300");
                else zarabotkaTxt.setStyle("-fx-text-fill: #a11500");
            }
        });

        // Fires on both focus gain and loss; the isFocused check limits the work to gaining focus.
        searchKomitent.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(searchKomitent.isFocused()) {
                // The client list is fetched again on each focus gain, so clients added since the
                // last visit show up as suggestions.
                ArrayList<Client> komitentList = Main.con.getKomitentList();
                // Disposing the old binding first keeps a single autocompletion popup attached to
                // the field.
                if (komitentBinding != null) komitentBinding.dispose();
                komitentBinding = TextFields.bindAutoCompletion(searchKomitent, komitentList);
            }
        });

        // Reloads by client on each change of the client field, again relying on the stored
        // fromDateInt and toDateInt.
        searchKomitent.textProperty().addListener((observable, oldValue, newValue) -> {
            total = 0; ddvTotal = 0; ddv5 = 0; ddv10 = 0; ddv18 = 0;
            nabavnoDDV = 0; zarabotka = 0;
            if(fromDate.getValue() != null && toDate.getValue() != null) {
                // Keeps only the text before the first space, e.g. "123 Some Name" becomes "123",
                // which is then used as the client key.
                String sifraClient = newValue.replaceAll(" .*","");
                sortList = FXCollections.observableArrayList(Main.con.getKarticaFromDateToDateByKomitent(fromDateInt, toDateInt, sifraClient));
                periodList = Main.con.getKarticaFromDateToDateByKomitent(fromDateInt, toDateInt, sifraClient);
                table.getItems().clear();
                table.setItems(sortList);
                // An empty field replaces the per-client result with the unfiltered list for the
                // period, so clearing the field restores the full report.
                if(newValue.equals("")){
                    sortList = FXCollections.observableArrayList(Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, newValue));
                    periodList = Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, newValue);
                    table.getItems().clear();
                    table.setItems(sortList);
                }
                for(Kartica k : table.getItems()) {
                    total = total + k.getTotal();
                    ddvTotal = ddvTotal + k.getDDVPaid();
                    nabavnoDDV = nabavnoDDV + k.getDDVNabavno();
                    if (k.getTarifa() != null)
                        switch(k.getTarifa()) {
                            case "0601": ddv10 = ddv10 + k.getDDVPaid(); break;
                            case "0701": ddv5 = ddv5 + k.getDDVPaid(); break;
                            case "0801": ddv18 = ddv18 + k.getDDVPaid(); break;
                        }
                }
                PieChart.Data data18 = new PieChart.Data("ДДВ 18%", ddv18);
                PieChart.Data data10 = new PieChart.Data("ДДВ 10%", ddv10);
                PieChart.Data data5 = new PieChart.Data("ДДВ 5%", ddv5);
                ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(data18, data10, data5);
                pieChart.setData(pieChartData);
                data18.getNode().setStyle("-fx-background-color: #f2b243");
                data10.getNode().setStyle("-fx-background-color: #d33ec9");
                data5.getNode().setStyle("-fx-background-color: #4e74ab");
                pieChart.setStyle("-fx-font-size: 8px");

                // Expenses here are filtered by the full client field text rather than the trimmed
                // key used for the rows.
                rashod = Main.con.sumRashodFromToByClient(fromDateInt, toDateInt, searchKomitent.getText());
                profit = total - ddvTotal;
                totalTxt.setText(Math.round(total) + " " + Main.currency);
                ddvTxtTotal.setText(Math.round(ddvTotal) + " " + Main.currency);
                ddvTxt5.setText(Math.round(ddv5) + " " + Main.currency);
                ddvTxt10.setText(Math.round(ddv10) + " " + Main.currency);
                ddvTxt18.setText(Math.round(ddv18) + " " + Main.currency);
                ddvRashodTxt.setText(Math.round(nabavnoDDV) + " " + Main.currency);
                // Like the expense sum, the fiscal sum for the client filter receives the
                // untrimmed field text.
                fiscalTxt.setText(Main.con.sumFiscalFromToByClient(fromDateInt, toDateInt,searchKomitent.getText()) + " " + Main.currency);
                if(Main.user.prioritet > 7)
                    fakturiTxt.setText(Main.con.sumFakturiFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
                rashodTxt.setText(Math.round((rashod)) + " " + Main.currency);
                profitTxt.setText(Math.round((profit)) + " " + Main.currency);
                zagubaTxt.setText(Math.round((rashod - nabavnoDDV)) + " " + Main.currency);
                zarabotka = Math.round((profit - (rashod - nabavnoDDV)));
                zarabotkaTxt.setText(Math.round(zarabotka) + " " + Main.currency);
                if(zarabotka>=0) zarabotkaTxt.setStyle("-fx-text-fill: #00a300");
                else zarabotkaTxt.setStyle("-fx-text-fill: #a11500");
            }
        });

        // Unchecked switches the table to invoice rows only and checked switches back to all rows;
        // both branches still apply the article-code filter.
        fiscalBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            total = 0; ddvTotal = 0; ddv5 = 0; ddv10 = 0; ddv18 = 0;
            nabavnoDDV = 0; zarabotka = 0;
            if(!newValue && fromDate.getValue() != null && toDate.getValue() != null ) {
                String from = fromDate.getValue().toString();
                // These locals shadow the DatePicker fields and leave fromDateInt and toDateInt
                // unchanged, so the sums further down use the bounds stored earlier.
                int fromDate = Integer.parseInt(from.replaceAll("-", ""));
                String to = toDate.getValue().toString();
                int toDate = Integer.parseInt(to.replaceAll("-", ""));
                sortList = FXCollections.observableArrayList(Main.con.getFakturaKarticaFromDateToDate(fromDate, toDate, searchSifra.getText()));
                periodList = Main.con.getFakturaKarticaFromDateToDate(fromDate, toDate, searchSifra.getText());
            }else if (newValue && fromDate.getValue() != null && toDate.getValue() != null ) {
                String from = fromDate.getValue().toString();
                int fromDate = Integer.parseInt(from.replaceAll("-", ""));
                String to = toDate.getValue().toString();
                int toDate = Integer.parseInt(to.replaceAll("-", ""));
                sortList = FXCollections.observableArrayList(Main.con.getKarticaFromDateToDate(fromDate, toDate, searchSifra.getText()));
                periodList = Main.con.getKarticaFromDateToDate(fromDate, toDate, searchSifra.getText());
            }
            // Without dates and before any earlier load there is nothing to show; if a list was
            // loaded before, it is shown and summed again.
            if (sortList == null) return;
            table.getItems().clear();
            table.setItems(sortList);
            for(Kartica k : table.getItems()) {
                total = total + k.getTotal();
                ddvTotal = ddvTotal + k.getDDVPaid();
                nabavnoDDV = nabavnoDDV + k.getDDVNabavno();
                if (k.getTarifa() != null)
                    switch(k.getTarifa()) {
                        case "0601": ddv10 = ddv10 + k.getDDVPaid(); break;
                        case"0701": ddv5 = ddv5 + k.getDDVPaid(); break;
                        case"0801": ddv18 = ddv18 + k.getDDVPaid(); break;
                    }
            }
            PieChart.Data data18 = new PieChart.Data("ДДВ 18%", ddv18);
            PieChart.Data data10 = new PieChart.Data("ДДВ 10%", ddv10);
            PieChart.Data data5 = new PieChart.Data("ДДВ 5%", ddv5);
            ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(data18, data10, data5);
            pieChart.setData(pieChartData);
            data18.getNode().setStyle("-fx-background-color: #f2b243");
            data10.getNode().setStyle("-fx-background-color: #d33ec9");
            data5.getNode().setStyle("-fx-background-color: #4e74ab");
            pieChart.setStyle("-fx-font-size: 8px");

            // Expense, fiscal and invoice sums keep using the stored field bounds and the article
            // code, whatever the checkbox state.
            rashod = Main.con.sumRashodFromToBySifra(fromDateInt, toDateInt, searchSifra.getText());
            profit = total - ddvTotal;
            totalTxt.setText(Math.round(total) + " " + Main.currency);
            ddvTxtTotal.setText(Math.round(ddvTotal) + " " + Main.currency);
            ddvTxt5.setText(Math.round(ddv5) + " " + Main.currency);
            ddvTxt10.setText(Math.round(ddv10) + " " + Main.currency);
            ddvTxt18.setText(Math.round(ddv18) + " " + Main.currency);
            ddvRashodTxt.setText(Math.round(nabavnoDDV) + " " + Main.currency);
            fiscalTxt.setText(Main.con.sumFiscalFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
            if(Main.user.prioritet > 7)
                fakturiTxt.setText(Main.con.sumFakturiFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
            rashodTxt.setText(Math.round((rashod)) + " " + Main.currency);
            profitTxt.setText(Math.round((profit)) + " " + Main.currency);
            zagubaTxt.setText(Math.round((rashod - nabavnoDDV)) + " " + Main.currency);
            zarabotka = Math.round((profit - (rashod - nabavnoDDV)));
            zarabotkaTxt.setText(Math.round(zarabotka) + " " + Main.currency);
            if(zarabotka>=0) zarabotkaTxt.setStyle("-fx-text-fill: #00a300");
            else zarabotkaTxt.setStyle("-fx-text-fill: #a11500");
        });

        // Unchecked switches the table to fiscal rows only and checked back to all rows; unlike
        // the fiscal box, this listener leaves periodList as it was.
        fakturiBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            total = 0; ddvTotal = 0; ddv5 = 0; ddv10 = 0; ddv18 = 0;
            nabavnoDDV = 0; zarabotka = 0;
            if(!newValue && fromDate.getValue() != null && toDate.getValue() != null ) {
                String from = fromDate.getValue().toString();
                int fromDate = Integer.parseInt(from.replaceAll("-", ""));
                String to = toDate.getValue().toString();
                int toDate = Integer.parseInt(to.replaceAll("-", ""));
                sortList = FXCollections.observableArrayList(Main.con.getFiscalKarticaFromDateToDate(fromDate, toDate, searchSifra.getText()));
            }else if (newValue && fromDate.getValue() != null && toDate.getValue() != null ) {
                String from = fromDate.getValue().toString();
                int fromDate = Integer.parseInt(from.replaceAll("-", ""));
                String to = toDate.getValue().toString();
                int toDate = Integer.parseInt(to.replaceAll("-", ""));
                sortList = FXCollections.observableArrayList(Main.con.getKarticaFromDateToDate(fromDate, toDate, searchSifra.getText()));
            }
            // Same guard as in the fiscal-box listener: returns only when no list has been loaded
            // yet.
            if (sortList == null) return;
            table.getItems().clear();
            table.setItems(sortList);
            for(Kartica k : table.getItems()) {
                total = total + k.getTotal();
                ddvTotal = ddvTotal + k.getDDVPaid();
                nabavnoDDV = nabavnoDDV + k.getDDVNabavno();
                if (k.getTarifa() != null)
                    switch(k.getTarifa()) {
                        case "0601": ddv10 = ddv10 + k.getDDVPaid(); break;
                        case"0701": ddv5 = ddv5 + k.getDDVPaid(); break;
                        case"0801": ddv18 = ddv18 + k.getDDVPaid(); break;
                    }
            }
            PieChart.Data data18 = new PieChart.Data("ДДВ 18%", ddv18);
            PieChart.Data data10 = new PieChart.Data("ДДВ 10%", ddv10);
            PieChart.Data data5 = new PieChart.Data("ДДВ 5%", ddv5);
            ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(data18, data10, data5);
            pieChart.setData(pieChartData);
            data18.getNode().setStyle("-fx-background-color: #f2b243");
            data10.getNode().setStyle("-fx-background-color: #d33ec9");
            data5.getNode().setStyle("-fx-background-color: #4e74ab");
            pieChart.setStyle("-fx-font-size: 8px");

            rashod = Main.con.sumRashodFromToBySifra(fromDateInt, toDateInt, searchSifra.getText());
            profit = total - ddvTotal;
            totalTxt.setText(Math.round(total) + " " + Main.currency);
            ddvTxtTotal.setText(Math.round(ddvTotal) + " " + Main.currency);
            ddvTxt5.setText(Math.round(ddv5) + " " + Main.currency);
            ddvTxt10.setText(Math.round(ddv10) + " " + Main.currency);
            ddvTxt18.setText(Math.round(ddv18) + " " + Main.currency);
            ddvRashodTxt.setText(Math.round(nabavnoDDV) + " " + Main.currency);
            fiscalTxt.setText(Main.con.sumFiscalFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
            if(Main.user.prioritet > 7)
                fakturiTxt.setText(Main.con.sumFakturiFromTo(fromDateInt, toDateInt,searchSifra.getText()) + " " + Main.currency);
            rashodTxt.setText(Math.round((rashod)) + " " + Main.currency);
            profitTxt.setText(Math.round((profit)) + " " + Main.currency);
            zagubaTxt.setText(Math.round((rashod - nabavnoDDV)) + " " + Main.currency);
            zarabotka = Math.round((profit - (rashod - nabavnoDDV)));
            zarabotkaTxt.setText(Math.round(zarabotka) + " " + Main.currency);
            if(zarabotka>=0) zarabotkaTxt.setStyle("-fx-text-fill: #00a300");
            else zarabotkaTxt.setStyle("-fx-text-fill: #a11500");
        });

        btnExportDBF.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());

    }

    /**
     * Opens the article picker modally and blocks in showAndWait until it closes, then applies
     * whatever was selected.
     */
    public void clickList() throws IOException{
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/listOfArtikli.fxml"));
        Parent root = fxmlLoader.load();
        ItemsList controller = fxmlLoader.getController();
        // The picker is fed the shared Main.artikliList and told which getters give each article's
        // code, name and price.
        controller.setup(Main.artikliList, Artikli::getCode, Artikli::getName, Artikli::getCena);
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Select Artikli");
        stage.showAndWait();
        // The cast assumes the picker only returns Artikli; a null selection (window closed
        // without choosing) is ignored by setArtikl.
        setArtikl((Artikli) controller.getSelectedItem());
    }

    /**
     * Setting searchSifra's text fires its text listener, so choosing an article reloads the
     * report filtered by that code.
     */
    private void setArtikl(Artikli art){
        if (art != null)
            searchSifra.setText(art.getCode());
    }

    /**
     * Closes the report window on Escape by hiding whatever window holds btnList.
     */
    public void escPressed(KeyEvent keyEvent) {
        if(keyEvent.getCode()==KeyCode.ESCAPE) {
            btnList.getScene().getWindow().hide();
        }
    }

    /**
     * Writes a set of DBF files into a folder the user chooses; nothing is written if either date
     * is missing or the chooser is cancelled.
     */
    public void clickExportDBF() {
        if (fromDate.getValue() == null || toDate.getValue() == null) return;
        DirectoryChooser dc = new DirectoryChooser();
        // showDialog returns null when the chooser is cancelled, and nothing is exported then.
        File selectedDir = dc.showDialog(btnExportDBF.getScene().getWindow());
        if (selectedDir == null) return;
        String selectedPath = selectedDir.getAbsolutePath();

        // Both bounds become yyyyMMdd text; substring(2,8) below drops the century, turning
        // yyyyMMdd into yyMMdd for the date file.
        String from = fromDate.getValue().toString().replaceAll("-", "");
        String to = toDate.getValue().toString().replaceAll("-", "");
        // Six exports are written into the same folder: articles, the date range, clients,
        // normatives, analytics for the range, and tariffs.
        ConversionToDBFAdapter.convertArtikli(Main.con.getHuroartForDBF(),selectedPath);
        ConversionToDBFAdapter.convertDatum(from.substring(2,8),to.substring(2,8),selectedPath);
        ConversionToDBFAdapter.convertClients(Main.con.getClients(),selectedPath);
        ConversionToDBFAdapter.convertNormativi(Main.con.getAllNormativi(),selectedPath);
        // Only the analytics export depends on the chosen period; the article, client, normative
        // and tariff exports take the full data sets.
        ConversionToDBFAdapter.convertAnalitika(Main.con.getDBFAnalitika(Integer.parseInt(from), Integer.parseInt(to)),selectedPath);
        ConversionToDBFAdapter.convertTarifi(selectedPath);
    }

    /**
     * Prints the period as A4 landscape pages: rows grouped by VAT percentage with subtotals, then
     * a grand total, a per-rate tax summary and a per-client summary.
     */
    public void clickPrint() {
        ChoiceDialog<Printer> dialog = new ChoiceDialog<>(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");
        Optional<Printer> opt = dialog.showAndWait();
        // Returns if the printer dialog is cancelled, and below if no job can be created for the
        // chosen printer.
        if (!opt.isPresent()) return;
        Printer printer = opt.get();
        PrinterJob job = PrinterJob.createPrinterJob(printer);
        if (job == null) return;
        PageLayout pageLayout = printer.createPageLayout(
                Paper.A4, PageOrientation.LANDSCAPE, Printer.MarginType.DEFAULT);
        job.getJobSettings().setPageLayout(pageLayout);

        // Row 0 of every page holds the header, so data begins at row 1 and a page is closed once
        // rowIndex reaches 27.
        int MAX_ROWS_PER_PAGE = 27;
        VBox outline = new VBox();
        // Each page is a GridPane wrapped in its own VBox; the VBoxes are collected in pages and
        // printed in order.
        GridPane page = createNewPageWithHeader();
        page.setStyle("-fx-font-size: 10px;");

        ArrayList<VBox> pages = new ArrayList<>();
        int rowIndex = 1;
        // Counts pages as they are closed; after the final page is added it equals pages.size()
        // and sets the printed page range.
        int endPage = 1;

        // prioritet is capped at 7 only while the rows are fetched and grouped, then restored, so
        // the calls in between see a value no higher than 7.
        int previousPrioritet = Main.user.prioritet;
        if(Main.user.prioritet > 7) Main.user.prioritet = 7;

        // The rows are fetched again here rather than taken from the table, so the checkbox and
        // client filters do not affect the printout; only the article code does.
        periodList = Main.con.getKarticaFromDateToDate(fromDateInt, toDateInt, searchSifra.getText());

        // Rows are bucketed by the percentage getTarifaPercent returns for their tariff, and the
        // keys are sorted ascending so lower rates print first.
        Map<Integer, List<Kartica>> grouped =
                periodList.stream()
                        .collect(Collectors.groupingBy(k -> k.getTarifaPercent(k.getTarifa())));

        List<Integer> sortedGroups = new ArrayList<>(grouped.keySet());
        Collections.sort(sortedGroups);
        Main.user.prioritet = previousPrioritet;

        double grandTotal = 0;
        double grandDDV = 0;

        // LinkedHashMap keeps insertion order, so the tax summary lists 18, 10, 5 and clients
        // appear in the order first met.
        Map<Integer, double[]> vatSummary = new LinkedHashMap<>();
        Map<String, double[]> clientSummary = new LinkedHashMap<>();

        // Only these three rates are pre-seeded; rows in a group with any other percentage still
        // print, but add nothing to the tax summary.
        vatSummary.put(18, new double[2]);
        vatSummary.put(10, new double[2]);
        vatSummary.put(5, new double[2]);

        for (Integer percent : sortedGroups) {

            List<Kartica> groupList = grouped.get(percent);

            Label groupTitle = new Label("Тарифна група ДДВ " + percent + "%");
            groupTitle.setStyle("-fx-font-weight: bold; -fx-font-size: 9px;");

            // Each group takes three rows before its data: an empty spacer, the bold title and a
            // separator spanning all 11 columns.
            page.add(new HBox(), 0, rowIndex++, 11, 1);
            page.add(groupTitle, 0, rowIndex++, 11, 1);
            page.add(new Separator(Orientation.HORIZONTAL), 0, rowIndex++, 11, 1);

            double groupTotal = 0;
            double groupDDV = 0;

            for (Kartica k : groupList) {

                page.add(new Label(k.getSifraArt()), 0, rowIndex);
                // Names longer than 20 characters are shortened on the fetched record itself to 20
                // characters plus "...", before conversion to Cyrillic.
                if(k.getName().length()>20) k.setName(k.getName().substring(0,20)+"...");
                page.add(new Label(Controller.convertLatinToCyrillic(k.getName())), 1, rowIndex);
                page.add(new Label(k.getKomitent()), 2, rowIndex);
                page.add(new Label(String.valueOf(k.getKolicina())), 3, rowIndex);
                page.add(new Label(String.valueOf(k.getKolicinaProd())), 4, rowIndex);
                page.add(new Label(String.valueOf(k.getTotal())), 5, rowIndex);
                page.add(new Label(String.valueOf(k.getTotalBezDDV())), 6, rowIndex);
                page.add(new Label(String.valueOf(k.getDDVPaid())), 7, rowIndex);
                page.add(new Label(String.valueOf(k.getTotalCenaDDV())), 8, rowIndex);
                page.add(new Label(String.valueOf(k.getTotalCena())), 9, rowIndex);
                page.add(new Label(String.valueOf(k.getDDVNabavno())), 10, rowIndex);

                groupTotal += k.getTotal();
                groupDDV += k.getDDVPaid();

                int vat = percent;

                // A null lookup means the group's percentage is not one of the three seeded rates,
                // and the row is left out of the tax summary.
                double[] data = vatSummary.get(vat);
                if (data != null) {
                    data[0] += k.getTotal();
                    data[1] += k.getDDVPaid();
                }
                // Rows whose client has no name, or whose fakturaBr is 0, are pooled under one
                // shared fallback label in the client summary.
                String client = Main.con.getClientBySifra(k.getKomitent()).getName();
                if(client == null || client.trim().isEmpty() || k.getFakturaBr()==0) client = "Непознат комитент";
                System.out.println("Data: "+k.getKomitent()+" "+k.getFakturaBr());
                // The first row for a client creates its two-slot array, turnover then VAT, and
                // later rows add to it.
                double[] clientData = clientSummary.get(client);
                if(clientData == null) {
                    clientData = new double[2];
                    clientSummary.put(client, clientData);
                }
                clientData[0] += k.getTotal();
                clientData[1] += k.getDDVPaid();

                rowIndex++;

                // Example: a new page starts at row 1; after a group header (rows 1-3) and 23 data
                // rows rowIndex reaches 27, so the page is closed and a fresh header page begins.
                if (rowIndex >= MAX_ROWS_PER_PAGE) {
                    outline.getChildren().add(page);
                    pages.add(outline);
                    outline = new VBox();
                    page = createNewPageWithHeader();
                    page.setStyle("-fx-font-size: 10px;");
                    rowIndex = 1;
                    endPage++;
                }
            }

            // The subtotal shows the group's turnover only; the group's VAT is added to grandDDV
            // but not printed.
            Label subtotalLabel = new Label("Вкупно промет " + percent + "%:");
            subtotalLabel.setStyle("-fx-font-weight: bold; -fx-font-size: 8px;");
            Label subtotalValue = new Label(df.format(groupTotal));
            subtotalValue.setStyle("-fx-font-weight: bold; -fx-font-size: 8px;");

            page.add(subtotalLabel, 1, rowIndex);
            page.add(subtotalValue, 2, rowIndex);

            grandDDV += groupDDV;
            grandTotal += groupTotal;
            rowIndex++;
            page.add(new Separator(Orientation.HORIZONTAL), 0, rowIndex++, 11, 1);

            // The same page break is checked after the subtotal and separator, which take two more
            // rows.
            if (rowIndex >= MAX_ROWS_PER_PAGE) {
                outline.getChildren().add(page);
                pages.add(outline);
                outline = new VBox();
                page = createNewPageWithHeader();
                page.setStyle("-fx-font-size: 10px;");
                rowIndex = 1;
                endPage++;
            }
        }

        Label grandTitle = new Label("ВКУПНО:");
        grandTitle.setStyle("-fx-font-weight: bold; -fx-font-size: 10px;");
        Label grandValue = new Label(df.format(grandTotal));
        grandValue.setStyle("-fx-font-weight: bold; -fx-font-size: 10px;");

        page.add(grandTitle, 1, rowIndex);
        page.add(grandValue, 2, rowIndex);

        // From here the grand total and both summaries go onto the current page, with no further
        // page-break checks.
        rowIndex += 2;
        Label summaryTitle = new Label("РАСПОРЕД НА ДАНОЦИ");
        summaryTitle.setStyle("-fx-font-weight:bold; -fx-font-size:11px;");
        page.add(summaryTitle, 0, rowIndex++, 11, 1);

        page.add(new Separator(Orientation.HORIZONTAL), 0, rowIndex++, 11, 1);

        page.add(new Label("ДДВ %"), 0, rowIndex);
        page.add(new Label("Промет"), 1, rowIndex);
        page.add(new Label("Пресметан данок"), 2, rowIndex);
        rowIndex++;

        double totalPromet = 0;
        double totalDDV = 0;

        // Iterates in the seeded order 18, 10, 5; a rate with no rows prints as ".00" because of
        // df's optional integer part.
        for (Integer vat : vatSummary.keySet()) {
            double[] data = vatSummary.get(vat);

            page.add(new Label(vat + "%"), 0, rowIndex);
            page.add(new Label(df.format(data[0])), 1, rowIndex);
            page.add(new Label(df.format(data[1])), 2, rowIndex);

            totalPromet += data[0];
            totalDDV += data[1];

            rowIndex++;
        }

        page.add(new Separator(Orientation.HORIZONTAL), 0, rowIndex++, 11, 1);
        Label totalLabel = new Label("ВКУПНО");
        totalLabel.setStyle("-fx-font-weight:bold;");
        page.add(totalLabel, 0, rowIndex);
        page.add(new Label(df.format(totalPromet)), 1, rowIndex);
        page.add(new Label(df.format(totalDDV)), 2, rowIndex);

        // Three rows after the tax totals leave two blank rows before the client summary.
        rowIndex += 3;
        Label clientTitle = new Label("ДДВ ПО КОМИТЕНТИ");
        clientTitle.setStyle("-fx-font-weight:bold; -fx-font-size:11px;");
        page.add(clientTitle, 0, rowIndex++, 11, 1);

        page.add(new Separator(Orientation.HORIZONTAL), 0, rowIndex++, 11, 1);

        page.add(new Label("Комитент"), 0, rowIndex);
        page.add(new Label("Промет"), 1, rowIndex);
        page.add(new Label("ДДВ"), 2, rowIndex);
        rowIndex++;

        double totalClientPromet = 0;
        double totalClientDDV = 0;

        // Summed across all clients these match the grand turnover, since every printed row lands
        // in exactly one client entry.
        for (Map.Entry<String, double[]> entry : clientSummary.entrySet()) {
            String client = entry.getKey();
            double[] values = entry.getValue();

            page.add(new Label(client), 0, rowIndex);
            page.add(new Label(df.format(values[0])), 1, rowIndex);
            page.add(new Label(df.format(values[1])), 2, rowIndex);

            totalClientPromet += values[0];
            totalClientDDV += values[1];

            rowIndex++;
        }

        page.add(new Separator(Orientation.HORIZONTAL), 0, rowIndex++, 11, 1);
        Label clientTotalLabel = new Label("ВКУПНО");
        clientTotalLabel.setStyle("-fx-font-weight:bold;");
        page.add(clientTotalLabel, 0, rowIndex);
        page.add(new Label(df.format(totalClientPromet)), 1, rowIndex);
        page.add(new Label(df.format(totalClientDDV)), 2, rowIndex);

        // The last page is added here regardless of how full it is, so even an empty period prints
        // one page with headers and zero totals.
        outline.getChildren().add(page);
        pages.add(outline);

        // The range runs from 1 to endPage, which equals the number of VBoxes in pages.
        PageRange range = new PageRange(1, endPage);
        job.getJobSettings().setPageRanges(new PageRange[]{range});

        for (int i = 0; i < pages.size(); ++i) {
            job.printPage(pages.get(i));
        }
        job.endJob();
    }

    /**
     * Row 0 copies the table's column headers in their current order, so the printed headers line
     * up with the data cells only while that order matches the 11 cells filled per row in
     * clickPrint.
     */
    private GridPane createNewPageWithHeader() {
        GridPane page = new GridPane();
        page.setHgap(20);
        int columnIndex = 0;
        for (TableColumn<?, ?> tc : table.getColumns()) {
            Label label = new Label(tc.getText());
            label.setStyle("-fx-font-weight: bold; -fx-font-size: 7px");
            page.add(label, columnIndex, 0);
            ++columnIndex;
        }
        return page;
    }

    /**
     * Opens the graph window for the stored period; it is modal but shown without blocking,
     * undecorated and slightly translucent.
     */
    public void clickGraph() throws IOException{
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/graph.fxml"));
        Parent root = fxmlLoader.load();
        GraphController controller = fxmlLoader.getController();
        // Uses the stored integer bounds, which stay 0 until toDate has been chosen or
        // clickPrintET has run.
        controller.setDates(fromDateInt, toDateInt);
        Scene scene = new Scene(root);

        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setTitle(" - ");
        stage.setOpacity(0.95);
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Builds one KDFI entry per day of the selected range and shows them in their own modal
     * window.
     */
    public void clickKDFI() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/kdfi.fxml"));
        Parent root = fxmlLoader.load();
        KDFIController controller = fxmlLoader.getController();
        LocalDate startDate = fromDate.getValue();
        LocalDate endDate = toDate.getValue();
        // Rejects a missing or reversed range with an error alert before any data is read; the
        // FXML has already been loaded by then.
        if (startDate == null
                || endDate == null
                || startDate.isAfter(endDate)) {
            Alert alert = new Alert(Alert.AlertType.ERROR, "Invalid date range!");
            alert.show();
            return;
        }
        ObservableList<KDFI> reportList = FXCollections.observableArrayList();
        // Inclusive of both ends, so a three-day range makes three getKDFI calls and three list
        // entries.
        for (LocalDate date = startDate; !date.isAfter(endDate); date = date.plusDays(1)) {
            KDFI kdfi = Main.con.getKDFI(date);
            reportList.add(kdfi);
        }
        controller.setKDFIList(reportList);
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNIFIED);
        stage.setTitle(" - ");
        stage.setOpacity(0.95);
        stage.setScene(scene);
        stage.show();

    }

    /**
     * Loads ET records for the selected range into a new, non-modal window.
     */
    public void clickPrintET() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/ET.fxml"));
        Parent root = fxmlLoader.load();
        ETController controller = fxmlLoader.getController();
        LocalDate startDate = fromDate.getValue();
        LocalDate endDate = toDate.getValue();
        // The controller gets the raw dates before validation, so it may receive nulls when the
        // alert below is shown.
        controller.setDates(startDate, endDate);
        if (startDate == null
                || endDate == null
                || startDate.isAfter(endDate)) {
            Alert alert = new Alert(Alert.AlertType.ERROR, "Invalid date range!");
            alert.show();
            return;
        }
        String from = fromDate.getValue().toString();
        // Also overwrites the shared fromDateInt and toDateInt, so later search reloads, printing
        // and the graph window use this range.
        fromDateInt = Integer.parseInt(from.replaceAll("-", ""));
        String to = toDate.getValue().toString();
        toDateInt = Integer.parseInt(to.replaceAll("-", ""));
        ArrayList<ET> reportList = Main.con.getEvidencijaET(fromDateInt, toDateInt);
        controller.setETList(reportList);
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.setTitle(" - ");
        stage.setOpacity(0.98);
        stage.setScene(scene);
        stage.show();
    }
}
