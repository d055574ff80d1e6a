/*
 * Splits one table's bill into two parts: items move between the left table (what stays on the
 * bill) and the right table (what gets paid now), and then only the right part is settled by a
 * fiscal receipt or a printed invoice. setSmetkaList must supply the bill before initialize's
 * deferred block runs; that block copies each item into tempOriginalList, so the caller's list
 * stays untouched while the user moves quantities. Both clickAdd and clickRemove go through
 * moveItem, which recomputes line totals and both footer sums. After a successful print, the
 * caller's list is overwritten with the remaining items, onSplitPrinted fires and the split table
 * is cleared.
 */
package sample;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

import sample.Interfaces.Receipt;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;

/**
 * Controller for the split dialog; every handler here reads or rewrites tempOriginalList and
 * tempSplitList, the two lists backing the tables.
 */
public class SmetkaSplitController {
    /**
     * The caller's bill list. It is only read at start-up and only written (setAll) after a
     * successful receipt or invoice print.
     */
    ObservableList<Artikli> list;
    /**
     * Taken from the first bill item in setSmetkaList and stored on each invoice row written by
     * clickFaktura.
     */
    int masaID;
    /**
     * Discount percentage, e.g. 10 means 10%. It is passed to the receipt printer, applied to
     * invoice totals and stored on each invoice row.
     */
    int popust;

    /**
     * Sum of the split table's line totals, recomputed by updateTotals and passed to the receipt
     * as the amount due.
     */
    double totalSub;

    /**
     * Sum of the line totals still on the bill, shown in totalTxt.
     */
    double totalRemain;
    /**
     * Holds the current auto-completion popup on the client dialog so it can be disposed before a
     * new one is bound.
     */
    private AutoCompletionBinding<Client> komitentBinding;

    /**
     * Sector of the first bill item; checkDostava uses it to decide whether the tariff rewrite
     * applies.
     */
    String sector;


    @FXML
    TableView<Artikli> smetkaTable;
    @FXML
    TableView<Artikli> splitTable;

    @FXML
    TableColumn brSCol;
    @FXML
    TableColumn brSCol1;
    @FXML
    TableColumn sifraSCol;
    @FXML
    TableColumn sifraSCol1;
    @FXML
    TableColumn nazivSCol;
    @FXML
    TableColumn nazivSCol1;
    @FXML
    TableColumn kolicinaSCol;
    @FXML
    TableColumn kolicinaSCol1;
    @FXML
    TableColumn sumaCol;
    @FXML
    TableColumn sumaCol1;
    @FXML
    Button btnAdd;
    @FXML
    Button btnFiscal;
    @FXML
    Button btnFaktura;
    @FXML
    Button btnRemove;
    @FXML
    Label totalTxt;
    @FXML
    Label totalSplitTxt;
    @FXML
    CheckBox cardBox;
    @FXML
    HBox customCloseBtn;
    @FXML
    HBox customMaximizeBtn;
    @FXML VBox scene;
    /**
     * Result of the last receipt print; only true lets clickFiscal write the remaining items back.
     */
    boolean printed;


    /**
     * Optional callback run after a successful print, after list has already received the
     * remaining items.
     */
    private Runnable onSplitPrinted;
    /**
     * Two decimals with an optional integer part, so 0.5 is printed as ".50" and 12.345 as
     * "12.35".
     */
    static DecimalFormat df = new DecimalFormat("##.00");
    /**
     * Parses Main.den.date, which the code renders as an eight-digit year-month-day string.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    Stage stage;

    /**
     * Working copies behind the two tables; moveItem edits these, never list directly.
     */
    private ObservableList<Artikli> tempOriginalList;
    private ObservableList<Artikli> tempSplitList;


    /**
     * Must be called before clickMaximize, which dereferences stage.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setPopust(int popust) {this.popust = popust;}

    public void setOnSplitPrinted(Runnable onSplitPrinted) {
        this.onSplitPrinted = onSplitPrinted;
    }

    /**
     * Sets the paper background at once. The rest is deferred with Platform.runLater because it
     * reads list, which setSmetkaList assigns after the view has been loaded.
     */
    public void initialize() {
        Image image = new Image("sample/Res/paper.jpg");
        BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
        BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);
        Background background = new Background(backgroundImage);
        scene.setBackground(background);


        Platform.runLater(() ->
        {

            // ESC closes the window and, if auto-logout is configured, logs the user out. This is
            // the same as clickClose.
            scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode().equals(KeyCode.ESCAPE)) {
                    btnAdd.getScene().getWindow().hide();
                    if (Main.con.getAutoLogout())
                        Main.controller.logOut();
                }
            });
            // F5 only acts when something has been moved to the split table, and only a YES answer
            // goes on to clickFiscal.
            scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode() == KeyCode.F5) {
                    if (!splitTable.getItems().isEmpty()) {
                        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        al.setTitle(Main.resources.getString("print.report.title"));
                        al.setHeaderText(null);
                        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
                        al.showAndWait();
                        if (al.getResult() == ButtonType.YES) clickFiscal();
                        }
                }
            });
            // The invoice button and its F7 shortcut are enabled only when sub-module 3 is
            // switched on.
            if (Main.subModules.get(3)) {
                btnFaktura.setDisable(false);
                scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.getCode() == KeyCode.F7) {
                        if (!splitTable.getItems().isEmpty()) {
                            try {
                                clickFaktura();
                                // An empty split table after clickFaktura means the invoice
                                // printed and printFaktura cleared it, so only then is the user
                                // logged out.
                                if (Main.con.getAutoLogout() && splitTable.getItems().isEmpty())
                                    Main.controller.logOut();
                            } catch (SQLException | ParseException e) {
                                // The key-event lambda cannot throw checked exceptions, so
                                // database and date-parse errors are rethrown unchecked.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
            }
            // Both tables bind the same five Artikli properties by name, so the getters name,
            // kolicina, redenBr, code and total must exist on Artikli.
            nazivSCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            kolicinaSCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
            brSCol.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
            sifraSCol.setCellValueFactory(new PropertyValueFactory<>("code"));
            sumaCol.setCellValueFactory(new PropertyValueFactory<>("total"));

            nazivSCol1.setCellValueFactory(new PropertyValueFactory<>("name"));
            kolicinaSCol1.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
            brSCol1.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
            sifraSCol1.setCellValueFactory(new PropertyValueFactory<>("code"));
            sumaCol1.setCellValueFactory(new PropertyValueFactory<>("total"));
            customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#e8e8e8"));
            customMaximizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());

            // Each row is copied so that quantity changes made while splitting stay away from the
            // caller's objects until a print succeeds.
            tempOriginalList = FXCollections.observableArrayList();
            for (Artikli a : list) {
                tempOriginalList.add(a.copy()); // Create a copy of each item to avoid direct modification
            }


            tempSplitList = FXCollections.observableArrayList();


            // The tables are bound to the working lists, not to list, so refreshing the tables
            // shows moveItem's edits.
            smetkaTable.setItems(tempOriginalList);
            splitTable.setItems(tempSplitList);
        });
    }


    /**
     * Requires a non-empty list: sector and table id are read from item 0, and an empty list
     * throws IndexOutOfBoundsException.
     */
    public void setSmetkaList(ObservableList<Artikli> list)
    {
        this.list = list;
        sector = list.get(0).getSector();
        masaID = list.get(0).getMasaId();

    }

    /**
     * Asks how much of the selected bill line to move to the split side. The amount must satisfy 0
     * < qty <= the line's quantity; non-numeric input shows an error and nothing moves.
     */
    public void clickAdd() {
        Artikli selected = smetkaTable.getSelectionModel().getSelectedItem();
        if (selected == null) return;

        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Подели ставка");
        dialog.setHeaderText("Внесете количина за префрлање:");
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            try {
                double qtyToMove = Double.parseDouble(result.get());
                if (qtyToMove <= 0 || qtyToMove > selected.getKolicina()) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Грешка");
                    alert.setContentText("Внесете количина помеѓу 0 и " + selected.getKolicina());
                    alert.showAndWait();
                    return;
                }
                moveItem(tempOriginalList, tempSplitList, selected, qtyToMove);
            } catch (NumberFormatException e) {
                Alert alert = new Alert(Alert.AlertType.ERROR, "Невалидна количина!", ButtonType.OK);
                alert.showAndWait();
            }
        }
    }

    /**
     * Moves qtyToMove of one line between the lists; rows are matched by code plus redenBr, so two
     * lines with the same code stay separate. Example: the source has 5 and 2 are moved, so the
     * source keeps 3; the target gains a new copy with 2, or an existing matching row grows by 2.
     * Moving all 5 removes the source row.
     */
    private void moveItem(ObservableList<Artikli> fromList, ObservableList<Artikli> toList, Artikli original, double qtyToMove) {
        if (qtyToMove <= 0) return;


        // The lookup is by key rather than by identity, so it still finds the row when original
        // comes from the other table.
        Artikli sourceRow = fromList.stream()
                .filter(a -> a.getCode().equals(original.getCode()) && a.getRedenBr() == original.getRedenBr())
                .findFirst()
                .orElse(null);
        if (sourceRow == null) return;


        double originalQty = sourceRow.getKolicina();
        double remainingQty = originalQty - qtyToMove;
        // Only a positive remainder keeps the row; zero removes it so no zero-quantity line stays
        // on the bill.
        if (remainingQty > 0) {
            sourceRow.setKolicina(remainingQty);
            updateTotalsForItem(sourceRow);
        } else {

            fromList.remove(sourceRow);
        }


        Artikli targetRow = toList.stream()
                .filter(a -> a.getCode().equals(original.getCode()) && a.getRedenBr() == original.getRedenBr())
                .findFirst()
                .orElse(null);
        if (targetRow != null) {

            targetRow.setKolicina(targetRow.getKolicina() + qtyToMove);
            updateTotalsForItem(targetRow);
        } else {

            // Copying after the source row was changed is harmless because the copy's quantity and
            // total are both reset here.
            Artikli copy = original.copy();
            copy.setKolicina(qtyToMove);
            updateTotalsForItem(copy);

            toList.add(copy);
        }


        // refresh is needed because changing a property on an existing row does not make the table
        // redraw it.
        smetkaTable.refresh();
        splitTable.refresh();
        updateTotals();
    }

    /**
     * Recomputes one line's total from quantity, price and the item's own discount. Example: 3 ×
     * 150 = 450, a 10% discount is round(45) = 45, total 405. A fractional case: 1.5 × 99 = 148.5
     * rounds to 149, 10% gives round(14.9) = 15, total 134.
     */
    private void updateTotalsForItem(Artikli item) {
        double qty = item.getKolicina();
        double price = item.getCena();
        double discount = item.getPopust() / 100.0;

        // Line total and discount are both rounded to whole amounts
        int total = (int) Math.round(qty * price);
        item.setTotal(total - (int) Math.round(total * discount));
    }

    /**
     * Both footers are sums over the current table rows. totalSub also feeds the receipt and the
     * invoice's pre-discount label.
     */
    private void updateTotals() {
        totalRemain = smetkaTable.getItems().stream().mapToDouble(Artikli::getTotal).sum();
        totalSub = splitTable.getItems().stream().mapToDouble(Artikli::getTotal).sum();
        totalSplitTxt.setText(String.valueOf(Math.round(totalSub)));
        totalTxt.setText(String.valueOf(Math.round(totalRemain)));

    }

    /**
     * Prints a fiscal receipt for the split items only after a YES. The work runs later on the FX
     * thread. If printing fails, both tables stay as they are so the user can retry.
     */
    public void clickFiscal() {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
        al.showAndWait();

        if (al.getResult() == ButtonType.YES)
        {
            Platform.runLater(() ->
            {
                // Only the list is copied; the rows are the same objects, so the tariff rewrite
                // below also changes the split table's rows.
                ArrayList<Artikli> splitList = new ArrayList<>(splitTable.getItems());
                try {
                    if (Main.con.checkDostava(sector) && Main.isDDV)
                    {
                        // This tariff rewrite walks the split items being printed, like the
                        // clickFaktura counterpart.
                        for (Artikli a : splitList)
                        {
                            // Applies only when the sector counts as delivery and Main.isDDV is
                            // set. A matching row gets the other tariff and a "D" appended to its
                            // code.
                            if (a.getTarifaProdazna().equals("0601"))
                            {
                                a.setTarifaProdazna("0701");
                                a.setCode(a.getCode() + "D");
                            }
                        }
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                try {
                    printed = Receipt.printReceiptArt(splitList, cardBox.isSelected(), totalSub, popust);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                // On success the remaining items replace the caller's bill, the caller is
                // notified, and the split side is emptied; updateTotals then sets the split footer
                // to 0.
                if (printed) {
                    Main.controller.renderBtns();
                    list.setAll(tempOriginalList);
                    if (onSplitPrinted != null) onSplitPrinted.run();
                    splitTable.getItems().clear();
                    updateTotals();
                }
            });
        }
    }

    /**
     * Lays out an invoice in a VBox and prints it on the default printer: company header from the
     * first org unit, then a title, the date and time, a grid of item lines, the totals and a
     * signature line. Only a successful print updates the caller's bill and clears the split
     * table, in the same order as in clickFiscal.
     */
    public void printFaktura(ObservableList<Artikli> artikliList, String message) throws ParseException, SQLException {
        double tax = 0;
        double subtotal = 0;
        double grossTotal = 0;
        Printer printer = Printer.getDefaultPrinter();
        VBox outline = new VBox();
        GridPane artikliBox = new GridPane();
        VBox userBox = new VBox();
        VBox paymentInfo = new VBox();

        artikliBox.setAlignment(Pos.TOP_LEFT);
        paymentInfo.setAlignment(Pos.TOP_LEFT);
        artikliBox.setHgap(10);
        outline.setAlignment(Pos.TOP_LEFT);
        outline.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth());


        // The header fields (name, address, tax number, account) all come from this one org unit.
        OrgEd oe = Main.con.getFirstOE();



        Label companyName = new Label(Main.resources.getString("invoice.companyName") + " " + oe.getName());
        companyName.setStyle("-fx-font-size: 8px");
        Label address = new Label(Main.resources.getString("invoice.companyAddress") + " " + oe.getAddress());
        address.setStyle("-fx-font-size: 8px");
        Label danBroj = new Label(Main.resources.getString("invoice.taxNo") + " " + oe.getEdb());
        danBroj.setStyle("-fx-font-size: 8px");
        Label tSka = new Label(Main.resources.getString("invoice.acc") + " " + oe.getAccount());
        tSka.setStyle("-fx-font-size: 8px");
        Label title = new Label(message);
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 11px");
        // The business day is reformatted from the yyyyMMdd form into dd.MM.yyyy; a value that
        // does not parse throws ParseException to the caller.
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        Label dateLabel = new Label(Main.resources.getString("invoice.date") + " " + convertedDate);
        Label timeLabel = new Label(Main.resources.getString("invoice.time") + " " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 7px");
        timeLabel.setStyle("-fx-font-size: 7px");

        Label Potpis = new Label(Main.resources.getString("invoice.signature"));
        Label PotpisLine = new Label("___________");



        outline.getChildren().add(companyName);
        outline.getChildren().add(address);
        outline.getChildren().add(danBroj);
        outline.getChildren().add(tSka);
        outline.getChildren().add(new Label("----------"));
        outline.getChildren().add(title);
        outline.getChildren().add(dateLabel);
        outline.getChildren().add(timeLabel);

        // Each item takes two grid rows: the name in row index, and price, discount and line total
        // in row index + 1. That is why index grows by 2.
        int index = 0;
        for (Artikli a : artikliList) {
                // Maps the selling tariff code to a gross/net factor used to back out the net
                // amount. tax keeps its last value when a code matches no case.
                switch (a.getTarifaProdazna())
                {
                    case "0501":
                        tax = 1.0;
                        break;
                    case "0601":
                        tax = 1.1;
                        break;
                    case "0701":
                        tax = 1.05;
                        break;
                    case "0801":
                        tax = 1.18;
                        break;
                }
                Label artikliName = new Label();
                Label artikliCena = new Label();
                Label artikliPopust = new Label();
                Label artikliTotal = new Label();
                artikliName.setText(a.getKolicina() + " x " + a.getName());
                artikliName.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth() / 2.5);
                artikliCena.setText(a.getCena() + Main.currency);
                artikliPopust.setText(popust + "%");
                // Example: price 110, quantity 2 with factor 1.1 gives gross 220 and net 200. With
                // popust 10 the line shows round(220 − 22) = 198.
                double artTotal = a.getCena() * a.getKolicina();
                subtotal += artTotal / tax;
                grossTotal += artTotal;
                artikliTotal.setText(Math.round(artTotal - (artTotal * popust / 100)) + Main.currency);
                artikliName.setStyle("-fx-font-size: 8px");
                artikliCena.setStyle("-fx-font-size: 8px");
                artikliPopust.setStyle("-fx-font-size: 8px");
                artikliTotal.setStyle("-fx-font-size: 8px");
                artikliBox.add(artikliName, 0, index);
                artikliBox.add(artikliCena, 0, index + 1);
                artikliBox.add(artikliPopust, 1, index + 1);
                artikliBox.add(artikliTotal, 2, index + 1);
                artikliBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
                artikliBox.setPadding(new Insets(2, 3, 2, 3));

            index += 2;
        }
        // Continuing the example with popust 10: the net of 200 becomes 180, the gross of 220
        // becomes 198, and the tax line shows the difference, 18.00.
        double subtotalAfterPopust = subtotal - (subtotal * popust / 100);
        // This uses the gross total of the printed lines before any discount and applies popust
        // once.
        double totalAfterPopust = grossTotal - (grossTotal * (double) popust / 100);

        Label subtotalLbl = new Label(Main.resources.getString("invoice.subtotal") + " " + df.format(subtotalAfterPopust) + " " + Main.currency);
        Label taxLbl = new Label(Main.resources.getString("invoice.tax") + " " + df.format(totalAfterPopust - subtotalAfterPopust) + " " + Main.currency);
        Label totalLbl = new Label(Main.resources.getString("invoice.total") + " " + Math.round(totalAfterPopust) + " " + Main.currency);
        // Shows totalSub, the split table sum, which updateTotalsForItem has already reduced by
        // each item's own discount.
        Label bezPopustLbl = new Label("Тотал пред попуст:  " + totalSub + " " + Main.currency);
        Label nacinPlakjanje = new Label();

        // The payment method label follows the card checkbox, the same flag that goes to the
        // receipt and the invoice rows.
        if (cardBox.isSelected())
            nacinPlakjanje.setText("СО КАРТИЧКА");
        else
            nacinPlakjanje.setText("ВО ГОТОВО");

        subtotalLbl.setStyle("-fx-font-size: 8px");
        taxLbl.setStyle("-fx-font-size: 8px");
        bezPopustLbl.setStyle("-fx-font-size: 8px");
        nacinPlakjanje.setStyle("-fx-font-size: 9px");

        totalLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");

        outline.getChildren().add(artikliBox);

        paymentInfo.getChildren().add(subtotalLbl);
        paymentInfo.getChildren().add(taxLbl);
        paymentInfo.getChildren().add(totalLbl);
        paymentInfo.getChildren().add(bezPopustLbl);
        paymentInfo.getChildren().add(nacinPlakjanje);

        outline.getChildren().add(paymentInfo);
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);


        // Paper is fixed to EXECUTIVE portrait. The margin name from configuration goes through
        // MarginType.valueOf, which throws IllegalArgumentException for a name that is not an enum
        // constant.
        PrinterJob job = PrinterJob.createPrinterJob(printer);

        PageLayout pageLayout = printer.createPageLayout(
            Paper.EXECUTIVE,
            PageOrientation.PORTRAIT,
            Printer.MarginType.valueOf(Main.con.getSelectedPrinterMargin())
        );
        job.getJobSettings().setPageLayout(pageLayout);
        boolean success = job.printPage(outline);

        // endJob is only called after a successful page print, and only then does the bill change
        // hands.
        if (success)
        {
            job.endJob();
            Main.controller.renderBtns();
            list.setAll(tempOriginalList);
            if (onSplitPrinted != null) onSplitPrinted.run();
            splitTable.getItems().clear();
            updateTotals();
        }
    }



    /**
     * Records the split items as an invoice, then prints it. A database row is written for each
     * item and, for items produced from a normative, for each of its components. The user must
     * confirm, the split table must be non-empty and the client dialog must not be cancelled; a
     * cancel returns before anything is written.
     */
    public void clickFaktura() throws SQLException, ParseException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.invoice"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.invoice.question"));
        al.showAndWait();
        String komitent;
        if (al.getResult() == ButtonType.YES && !splitTable.getItems().isEmpty()) {
            // One document number for the business day is shared by every row written in this
            // call.
            int br = Main.con.checkMaxBr(Main.den.date);
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("smetka.client"));
            dialog.setHeaderText(Main.resources.getString("smetka.insert.client"));
            dialog.setContentText(Main.resources.getString("smetka.client.info"));

            // Each time the editor gains focus, the client list is reloaded and the previous
            // binding disposed, so only one suggestion popup stays attached.
            dialog.getEditor().focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (dialog.getEditor().isFocused()) {
                    ArrayList<Client> komitentList = Main.con.getKomitentList();
                    if (komitentBinding != null) komitentBinding.dispose();
                    komitentBinding = TextFields.bindAutoCompletion(dialog.getEditor(), komitentList);
                }
            });
            if (!dialog.showAndWait().isPresent())
                return;
            // Client text is kept up to the first space (char 32); for example, "123 Name" is
            // stored as "123". Empty text leaves the client field unset.
            komitent = dialog.getEditor().getText();
            try {
                if (Main.con.checkDostava(sector) && Main.isDDV)
                {
                    // Unlike clickFiscal, this rewrites the table rows directly, before they are
                    // written and printed.
                    for (Artikli a : splitTable.getItems())
                    {
                        if (a.getTarifaProdazna().equals("0601"))
                        {
                            a.setTarifaProdazna("0701");
                            a.setCode(a.getCode() + "D");
                        }
                    }
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            for (Artikli a : splitTable.getItems()) {
                // One Kartica object is reused for every insert of this call. Any field not set
                // before an insert keeps the value from the previous insert.
                Kartica nab = new Kartica(0,
                    "0",
                    "",
                    "",
                    0.0,
                    "",
                    0,
                    0,
                    0.0,
                    "",
                    0,
                    "",
                    0.0,
                    0,
                    "",
                    "",
                    0.0,
                    0.0,
                    "",
                    "",
                    0,
                    false,
                    0.0, 
                    0.0, 
                    0.0, 
                    0.0,
                    "", 
                    0.0,
                    0.0,
                    0.0,
                    "", 
                    0.0
                );
                boolean check = Main.con.checkNorm(a.getCode(),"");
                // The check uses the article code, so it reflects the stock balance of the article.
                boolean checkProduce = Main.con.getLagerByExactSifra(a.getCode()).getSaldo() > 0.0;
                // Components are booked only when the article has a normative and no stock of its
                // own. Otherwise just the article row below is written, with quantity 0.0.
                if (check && !checkProduce) {
                    ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                    for (Normativ n : ls) {
                        boolean secondCheck = Main.con.checkNorm(a.getCode(),"");
                        if (secondCheck) {
                            // Second-level components of component n are multiplied through both
                            // levels. Example: 2 articles × 0.5 of n × 0.2 of secondN gives 0.2.
                            ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                            for (Normativ secondN : secondLs) {
                                nab.setSifraArt(secondN.getSifraSur());
                                nab.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * a.getKolicina());
                                nab.setName(secondN.getName());
                                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                                nab.setDateProd(Main.den.date);
                                nab.setSmetkaBr(br);
                                nab.setBrojDok("/");
                                if (Main.isDDV)
                                    nab.setTarifa(a.getTarifaProdazna());
                                else
                                    nab.setTarifa("0501");
                                nab.setMkProduct(a.isMkProduct());
                                nab.setTime(a.getTime());
                                nab.setPopust(popust);
                                if (!komitent.isEmpty())
                                    nab.setKomitent(komitent.indexOf(32) < 0 ? komitent : komitent.substring(0, komitent.indexOf(32)));
                                nab.setRabotnik(Main.user.name);
                                nab.setFiscal(false);
                                nab.setPaycard(cardBox.isSelected());
                                nab.setStorno("");
                                Main.con.insertKartica(nab,"");
                            }
                        }

                        // The first-level component row is written after its own sub-components,
                        // with quantity n's amount × the article quantity, e.g. 0.5 × 2 = 1.0.
                        nab.setSifraArt(n.getSifraSur());
                        nab.setKolicinaProd(n.getKolicina() * a.getKolicina());
                        nab.setName(n.getName());
                        nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                        nab.setDateProd(Main.den.date);
                        nab.setSmetkaBr(br);
                        nab.setBrojDok("/");
                        if (Main.isDDV)
                            nab.setTarifa(a.getTarifaProdazna());
                        else
                            nab.setTarifa("0501");
                        nab.setMkProduct(a.isMkProduct());
                        nab.setTime(a.getTime());
                        nab.setPopust(popust);
                        if (!komitent.isEmpty())
                            nab.setKomitent(komitent.indexOf(32) < 0 ? komitent : komitent.substring(0, komitent.indexOf(32)));
                        nab.setRabotnik(Main.user.name);
                        nab.setFiscal(false);
                        nab.setPaycard(cardBox.isSelected());
                        nab.setStorno("");
                        Main.con.insertKartica(nab,"");
                    }
                }
                // The article's own row carries its total, unit price and sector/table. Its
                // quantity field is set only when components were booked.
                nab.setTipDokument("20");
                nab.setSifraArt(a.getCode());
                nab.setName(a.getName());
                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                nab.setKolicinaProd(a.getKolicina());
                nab.setDateProd(Main.den.date);
                nab.setTotal(a.getTotal());
                nab.setSmetkaBr(br);
                nab.setBrojDok("/");
                if (Main.isDDV)
                    nab.setTarifa(a.getTarifaProdazna());
                else
                    nab.setTarifa("0501");
                nab.setMkProduct(a.isMkProduct());
                nab.setTime(a.getTime());
                nab.setPopust(popust);
                if (!komitent.isEmpty())
                    nab.setKomitent(komitent.indexOf(32) < 0 ? komitent : komitent.substring(0, komitent.indexOf(32)));
                nab.setCenaRegularProdazna(a.getCena());
                nab.setRabotnik(Main.user.name);
                nab.setFiscal(false);
                nab.setPunkt(a.getPunkt());
                // The quantity is a.getKolicina() only for articles booked through components; for
                // every other article it is 0.0.
                if (check && !checkProduce) {
                    nab.setKolicina(a.getKolicina());
                }
                else
                    nab.setKolicina(0.0);
                nab.setPaycard(cardBox.isSelected());
                nab.setEdCenaDDV(a.getCena());
                nab.setStorno("");
                nab.setSector(sector);
                nab.setMasaID(masaID);
                Main.con.insertKartica(nab,"");
            }
            // Rows are written before printing, so they stay in the database even if the print
            // then fails.
            printFaktura(splitTable.getItems(),Main.con.getSmetkaTitle());
            Main.controller.renderBtns();
            totalSub = 0;
        }
    }

    /**
     * Mirror of clickAdd: moves part or all of a split line back to the bill side, with the same
     * quantity range check and error dialogs.
     */
    public void clickRemove() {
        Artikli selected = splitTable.getSelectionModel().getSelectedItem();
        if (selected == null) return;

        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Извади ставка");
        dialog.setHeaderText("Внесете количина за префрлање:");
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            try {
                double qtyToMove = Double.parseDouble(result.get());
                if (qtyToMove <= 0 || qtyToMove > selected.getKolicina()) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Грешка");
                    alert.setContentText("Внесете количина помеѓу 0 и " + selected.getKolicina());
                    alert.showAndWait();
                    return;
                }
                moveItem(tempSplitList, tempOriginalList, selected, qtyToMove);
            } catch (NumberFormatException e) {
                Alert alert = new Alert(Alert.AlertType.ERROR, "Невалидна количина!", ButtonType.OK);
                alert.showAndWait();
            }
        }
    }

    /**
     * Returns the argument unchanged.
     */
    public ArrayList<Artikli> getRemainingSmetka(ArrayList<Artikli> returningList) {
        return returningList;
    }

    /**
     * Enter moves the selected bill line, the same as the add button.
     */
    public void enterPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) clickAdd();
    }

    /**
     * Only hides the window; unlike the ESC filter in initialize and clickClose, it never triggers
     * auto-logout.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            btnRemove.getScene().getWindow().hide();
        }
    }

    /**
     * Hides the dialog without touching list, so unprinted moves are dropped, since they only ever
     * lived in the working copies.
     */
    public void clickClose() throws SQLException {
        btnAdd.getScene().getWindow().hide();
        if (Main.con.getAutoLogout())
            Main.controller.logOut();
    }

    /**
     * Toggles maximized state; needs setStage to have been called.
     */
    public void clickMaximize() {
        stage.setMaximized(!stage.isMaximized());
    }
}
