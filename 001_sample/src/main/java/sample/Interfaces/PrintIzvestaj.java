/*
 * Prints a daily sales report for a date given as a yyyyMMdd integer, in a detailed form that
 * lists each sold line and a short form with only the totals. Both methods read the same five sums
 * for that date from the shared Main.con connection. Both zero the invoice sums for users whose
 * prioritet is below 8. Both stack labels in one VBox in the same order (header, fiscal block,
 * card totals, invoice block, grand total, per-worker turnover, unpaid amount) and send that node
 * as a single page to the default printer. The formats declared on the interface are shared by
 * both methods, and roundUp is a standalone rounding helper.
 */
package sample.Interfaces;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import sample.Main;
import sample.Objects.Kartica;

public interface PrintIzvestaj {

    /**
     * Interface fields are implicitly public static final, so these three formats are single
     * instances shared by every caller. The pattern always renders exactly two fraction digits,
     * which roundUp relies on to read the cents from the last two characters.
     */
    DecimalFormat f = new DecimalFormat("##.00");
    /**
     * Parses the int date argument, whose digits must read as year, month and day; otherwise parse
     * throws ParseException out of both print methods.
     */
    DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Rounds half up to a whole number by combining truncation with the cents of the two-decimal
     * text. For 3.25 the integer part is 3, the cents are 25 and the fraction is 0.25, so 3 is
     * returned. For 3.50 the cents are 50, so 4 is returned. A whole value such as 5.0 formats as
     * 5.00 and stays 5.
     */
    static int roundUp(double dbl) {
        int result = (int) dbl;
        String decimal = f.format(dbl);
        // The cents are always the last two characters because f writes exactly two digits after
        // the separator, whatever sign the locale uses for it.
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        // Both tests must hold to round down; cents of 50 or more, or a fraction of at least 0.5,
        // adds one.
        if (rounded <= 49 && dbl - result < 0.5) {
            dodatok = 0;
        } else {
            dodatok = 1;
        }
        return result + dodatok;
    }

    /**
     * Builds and prints the detailed report, with every returned line placed under the fiscal or
     * the invoice block and the totals after them. It returns before any database query when no
     * job or default printer is available.
     */
    static void printProsiren(int date) throws ParseException, SQLException {

        // createPrinterJob and getDefaultPrinter return null when no printer is installed, and the
        // report is then not printed.
        PrinterJob job = PrinterJob.createPrinterJob();
        Printer printer = Printer.getDefaultPrinter();
        if (job == null || printer == null) {
            return;
        }
        // Uses the printer's default paper, portrait, with margins of 20 on the left and right and
        // none at the top and bottom.
        Paper paper = printer.getPrinterAttributes().getDefaultPaper();
        PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.PORTRAIT,
                20, 20, 0, 0);
        job.getJobSettings().setPageLayout(pageLayout);
        // All content widths are capped at the printable width less 6; a printable width of 200
        // gives 194.
        double printableWidth = pageLayout.getPrintableWidth() - 6;


        // listFiscal holds the per-item lines for the date, each flagged fiscal or not; listByUser
        // holds one entry per worker, read through getRabotnik and getTotal.
        ArrayList<Kartica> listFiscal = Main.con.getIzvestajSumForPrint(date);
        ArrayList<Kartica> listByUser = Main.con.sumByUser(date);





        VBox outline = new VBox();
        VBox fiscalBox = new VBox();
        VBox fakturiBox = new VBox();

        fiscalBox.setSpacing(2);
        fakturiBox.setSpacing(2);
        outline.setFillWidth(true);
        outline.setMaxWidth(printableWidth);
        outline.setPrefWidth(printableWidth);

        // Fiskalni container
        fiscalBox.setMaxWidth(printableWidth);
        fiscalBox.setPrefWidth(printableWidth);

        // Fakturi container
        fakturiBox.setMaxWidth(printableWidth);
        fakturiBox.setPrefWidth(printableWidth);

        VBox userBox = new VBox();

        fiscalBox.setAlignment(Pos.TOP_LEFT);
        fakturiBox.setAlignment(Pos.TOP_LEFT);
        outline.setAlignment(Pos.TOP_LEFT);

        Label title = new Label("Извештај");
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        // Converts the yyyyMMdd integer into dd.MM.yyyy for the header, while the issue-time label
        // shows the current clock instead.
        Date d = fmt.parse(String.valueOf(date));

        String convertedDate = normalFmt.format(d);

        Label dateLabel = new Label("За датум: " + convertedDate);
        Label timeLabel = new Label("Издаден на: " +
                new SimpleDateFormat("dd.MM.yyyy/HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 8px");
        timeLabel.setStyle("-fx-font-size: 8px");
        Label zaNaplata = new Label("Не наплатени:");
        Label zaNaplataIznos = new Label();
        zaNaplataIznos.setStyle("-fx-font-size: 8px; -fx-font-weight: bold");

        Label adressLabel = new Label("Адреса: ");
        adressLabel.setStyle("-fx-font-size: 8px");

        // An empty label that becomes the first child, above the title.
        Label dost = new Label();

        // Five separate sums for the same date; otvorenTotal is shown only as the unpaid amount at
        // the bottom and is not part of the grand total.
        double regularTotal = Main.con.sumRegular(date);
        double fakturiTotal = Main.con.sumFakturi(date);
        double otvorenTotal = Main.con.selectSmetkaSum(date);
        double cardTotal = Main.con.sumPaycard(date);
        double paycardFakturi = Main.con.sumPaycardFakturi(date);

        outline.getChildren().add(dost);
        outline.getChildren().add(title);
        outline.getChildren().add(dateLabel);
        outline.getChildren().add(timeLabel);

        // Users below priority 8 see no invoice figures: both invoice sums become zero, so the
        // grand total then covers only the fiscal and card sums.
        if (Main.user.prioritet < 8) {

            fakturiTotal = 0.0;
            paycardFakturi = 0.0;
        }


            // Routes each line by isFiscal. Fiscal lines always go into fiscalBox; other lines go
            // into fakturiBox only when prioritet is above 7, matching the zeroing above.
            for (int i = 0; i < listFiscal.size(); i++) {

                Kartica a = listFiscal.get(i);

                if (a.isFiscal()) {

                    HBox artiklDesc = new HBox();
                    artiklDesc.setPrefWidth(printableWidth);
                    artiklDesc.setMaxWidth(printableWidth);
                    // The quantity is cast to int, so a fractional quantity such as 1.5 prints as
                    // 1; the name is passed through TextFormatter.formatText first.
                    Label artikl = new Label((int) a.getKolicinaProd() + " x " + TextFormatter.formatText(a.getName()));
                    Label artiklCena = new Label(a.getTotal() + " " + Main.currency);
                    artikl.setWrapText(true);
                    artikl.setMinWidth(0);
                    artikl.setMaxWidth(printableWidth);

                    // The growing spacer pushes the price to the right edge, while the wrapping
                    // name, allowed to shrink to zero width, keeps the left.
                    Region spacer = new Region();
                    HBox.setHgrow(spacer, Priority.ALWAYS);

                    artikl.setStyle("-fx-font-size: 8px");
                    artiklCena.setStyle("-fx-font-size: 8px");

                    artiklDesc.getChildren().addAll(artikl, spacer, artiklCena);

                    fiscalBox.getChildren().addAll(artiklDesc,
                            new Separator(Orientation.HORIZONTAL));
                    // Border and padding are set only once a row has been added, so a box with no
                    // rows prints without a frame.
                    fiscalBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
                    fiscalBox.setPadding(new Insets(2, 3, 2, 3));
                } else {

                    if (Main.user.prioritet > 7) {
                        HBox artiklDesc = new HBox();
                        artiklDesc.setPrefWidth(printableWidth);
                        artiklDesc.setMaxWidth(printableWidth);
                        Label artikl = new Label((int) a.getKolicinaProd() + " x " + TextFormatter.formatText(a.getName()));
                        Label artiklCena = new Label(a.getTotal() + " " + Main.currency);
                        artikl.setWrapText(true);
                        artikl.setMinWidth(0);
                        artikl.setMaxWidth(printableWidth);

                        Region spacer = new Region();
                        HBox.setHgrow(spacer, Priority.ALWAYS);

                        artikl.setStyle("-fx-font-size: 8px");
                        artiklCena.setStyle("-fx-font-size: 8px");

                        artiklDesc.getChildren().addAll(artikl, spacer, artiklCena);

                        fakturiBox.getChildren().addAll(artiklDesc,
                                new Separator(Orientation.HORIZONTAL));
                        fakturiBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
                        fakturiBox.setPadding(new Insets(2, 3, 2, 3));
                    }
                }
            }

        Label totalFiscal = new Label("Тотал од Фискални: " + (regularTotal) + " " + Main.currency);
        Label totalFakturi = new Label("Тотал од Фактури: " + (fakturiTotal) + " " + Main.currency);
        Label totalCard = new Label("Фискални со Картичка: " + (cardTotal) + " " + Main.currency);
        Label totalCardFakturi = new Label("Фактури со Картичка: " + (paycardFakturi) + " " + Main.currency);
        // The grand total adds the four sums. For 100 fiscal, 30 card, 50 invoice and 20 invoice
        // by card it is 200; with the invoice sums zeroed for a low-priority user it is 130.
        Label total = new Label("Вкупно: " + (regularTotal + fakturiTotal + cardTotal + paycardFakturi) + " " + Main.currency);
        zaNaplataIznos.setText(otvorenTotal + " " + Main.currency);

        totalFiscal.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        totalFakturi.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        totalCard.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        totalCardFakturi.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        total.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");

        // The order in which children are added fixes the printed order, top to bottom.
        outline.getChildren().add(fiscalBox);
        outline.getChildren().add(totalFiscal);
        outline.getChildren().add(totalCard);
        outline.getChildren().add(fakturiBox);
        outline.getChildren().add(totalFakturi);
        outline.getChildren().add(totalCardFakturi);
        outline.getChildren().add(total);


        outline.getChildren().add(new Label("Промет по работник:"));
        // One bold line per worker: the name, a dash, then that worker's total.
        for (Kartica k : listByUser) {

            Label userSum = new Label();
            userSum.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
            userSum.setText(k.getRabotnik() + " - " + k.getTotal());

            userBox.getChildren().add(userSum);
        }
        outline.getChildren().add(userBox);

        outline.getChildren().add(zaNaplata);
        outline.getChildren().add(zaNaplataIznos);

        // The job is ended only if the page printed; when printPage returns false, endJob is not
        // called.
        boolean success = job.printPage(outline);
        if (success) {
            job.endJob();
        }
    }

    /**
     * Prints the short report, with the same header, totals, per-worker lines and unpaid amount as
     * printProsiren but no item lines. Unlike printProsiren, it queries the database and builds
     * the layout before checking for a printer, so it also returns early only after that work is
     * done.
     */
    static void printSkraten(int date) throws ParseException, SQLException {

        ArrayList<Kartica> listByUser = Main.con.sumByUser(date);

        VBox outline = new VBox();
        // These grids receive no cells in this method, so the totals lines print directly under
        // the header; the gap of 10 set on them has no visible effect here.
        GridPane fiscalBox = new GridPane();
        GridPane fakturiBox = new GridPane();
        VBox userBox = new VBox();
        fiscalBox.setAlignment(Pos.CENTER_LEFT);
        fakturiBox.setAlignment(Pos.CENTER_LEFT);
        outline.setAlignment(Pos.TOP_LEFT);

        Label title = new Label("Извештај");
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        Date d = fmt.parse(String.valueOf(date));

        String convertedDate = normalFmt.format(d);

        Label dateLabel = new Label("За датум: " + convertedDate);
        Label timeLabel = new Label("Издаден на: " +
                new SimpleDateFormat("dd.MM.yyyy/HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 8px");
        timeLabel.setStyle("-fx-font-size: 8px");
        Label zaNaplata = new Label("Не наплатени:");
        Label zaNaplataIznos = new Label();
        zaNaplataIznos.setStyle("-fx-font-size: 8px; -fx-font-weight: bold");

        Label adressLabel = new Label("Адреса: ");
        adressLabel.setStyle("-fx-font-size: 8px");

        Label dost = new Label();

        fiscalBox.setHgap(10);
        fakturiBox.setHgap(10);
        double regularTotal = Main.con.sumRegular(date);
        double fakturiTotal = Main.con.sumFakturi(date);
        double otvorenTotal = Main.con.selectSmetkaSum(date);
        double cardTotal = Main.con.sumPaycard(date);
        double paycardFakturi = Main.con.sumPaycardFakturi(date);

        outline.getChildren().add(dost);
        outline.getChildren().add(title);
        outline.getChildren().add(dateLabel);
        outline.getChildren().add(timeLabel);

        // Same priority rule as printProsiren: below 8, the invoice sums print as zero and drop
        // out of the grand total.
        if (Main.user.prioritet < 8) {

            fakturiTotal = 0.0;
            paycardFakturi = 0.0;
        }

        Label totalFiscal = new Label("Тотал од Фискални: " + (regularTotal) + " " + Main.currency);
        Label totalFakturi = new Label("Тотал од Фактури: " + (fakturiTotal) + " " + Main.currency);
        Label totalCard = new Label("Фискални со Картичка: " + (cardTotal) + " " + Main.currency);
        Label totalCardFakturi = new Label("Фактури со Картичка: " + (paycardFakturi) + " " + Main.currency);
        Label total = new Label("Вкупно: " + (regularTotal + fakturiTotal + cardTotal + paycardFakturi) + " " + Main.currency);
        zaNaplataIznos.setText(otvorenTotal + " " + Main.currency);

        totalFiscal.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        totalFakturi.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        totalCard.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        totalCardFakturi.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
        total.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");

        outline.getChildren().add(fiscalBox);
        outline.getChildren().add(totalFiscal);
        outline.getChildren().add(totalCard);
        outline.getChildren().add(fakturiBox);
        outline.getChildren().add(totalFakturi);
        outline.getChildren().add(totalCardFakturi);
        outline.getChildren().add(total);

        outline.getChildren().add(new Label("Промет по работник:"));
        for (Kartica k : listByUser) {

            Label userSum = new Label();
            userSum.setStyle("-fx-font-weight: bold; -fx-font-size: 8px");
            userSum.setText(k.getRabotnik() + " - " + k.getTotal());

            userBox.getChildren().add(userSum);
        }
        outline.getChildren().add(userBox);

        outline.getChildren().add(zaNaplata);
        outline.getChildren().add(zaNaplataIznos);

        PrinterJob job = PrinterJob.createPrinterJob();
        Printer printer = Printer.getDefaultPrinter();
        if (job == null || printer == null) {
            return;
        }
        // Requests A0 portrait paper with margins of 18 left, 10 right, 10 top and 10 bottom,
        // rather than the printer's default paper that printProsiren uses.
        PageLayout pageLayout = printer.createPageLayout(Paper.A0,
                PageOrientation.PORTRAIT, 18.0, 10.0,
                10, 10);
        job.getJobSettings().setPageLayout(pageLayout);

        boolean success = job.printPage(outline);
        if (success) {
            job.endJob();
        }
    }
}
