/*
 * Shows KDFI records in a table with per-column sums in labels, and prints them. FXMLLoader runs
 * initialize after injecting the fields; setKDFIList must then be called to fill the table and
 * labels, and clickPrint reads the list stored by it. clickPrint lets the user choose a printer,
 * then lays the records out on GridPane pages with repeated column headers. buildFullTaxReport and
 * printFullReport produce and print a text report per date with per-rate and grand totals.
 */
package sample;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;

import sample.Objects.KDFI;

public class KDFIController {

    @FXML
    TableColumn<String, KDFI> dateCol,
                              totalCol,
                              zeroCol,
                              fiveCol,
                              tenCol,
                              eighteenCol;

    @FXML
    TableView<KDFI> kdfiTable;

    @FXML
    Label tax18Lbl, tax10Lbl, tax5Lbl, tax0Lbl, totalLbl;

    /**
     * Kept so clickPrint walks the same records the table shows.
     */
    ObservableList<KDFI> kdfiList;

    public void initialize() {
        dateCol.setCellValueFactory(new PropertyValueFactory<>("date"));
        totalCol.setCellValueFactory(new PropertyValueFactory<>("total"));
        zeroCol.setCellValueFactory(new PropertyValueFactory<>("tax0"));
        fiveCol.setCellValueFactory(new PropertyValueFactory<>("tax5"));
        tenCol.setCellValueFactory(new PropertyValueFactory<>("tax10"));
        eighteenCol.setCellValueFactory(new PropertyValueFactory<>("tax18"));
    }

    public void setKDFIList(ObservableList<KDFI> kdfiList) {
        this.kdfiList = kdfiList;
        kdfiTable.setItems(kdfiList);
        // The labels reflect the list as of this call; no listener re-runs the sums when the list
        // changes.
        updateTaxSums(kdfiList);
    }

    private void updateTaxSums(ObservableList<KDFI> reportList) {
        double tax18 = 0, tax10 = 0, tax5 = 0, tax0 = 0, total = 0;

        for (KDFI kdfi : reportList) {
            tax18 += kdfi.getTax18();
            tax10 += kdfi.getTax10();
            tax5 += kdfi.getTax5();
            tax0 += kdfi.getTax0();
            // The total is a String, so a null or unparsable total adds nothing, e.g. "120.5" adds
            // 120.5 and "abc" adds 0.
            try {
                total += Double.parseDouble(kdfi.getTotal());
            } catch (NumberFormatException | NullPointerException ignored) {}
        }

        tax18Lbl.setText(String.format("%.2f", tax18));
        tax10Lbl.setText(String.format("%.2f", tax10));
        tax5Lbl.setText(String.format("%.2f", tax5));
        tax0Lbl.setText(String.format("%.2f", tax0));
        totalLbl.setText(String.format("%.2f", total));
    }

    private String buildFullTaxReport(List<KDFI> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("Извештај по Датум и Даночна Стапка\n");
        sb.append("==================================\n\n");

        double total18 = 0;
        double total10 = 0;
        double total5 = 0;
        double total0 = 0;

        for (KDFI kdfi : list) {
            sb.append(kdfi.getDate()).append(":\n");

            // A total that is not plain digits with an optional fraction ("12.5" matches, "-3" or
            // text do not) prints a no-sales line and leaves the day out of the sums; a null total
            // passes this check.
            if (kdfi.getTotal() != null && !kdfi.getTotal().matches("\\d+(\\.\\d+)?")) {
                sb.append("   НЕМА ПРОМЕТ\n\n");
                continue;
            }

            double sold18 = kdfi.getTax18();
            double sold10 = kdfi.getTax10();
            double sold5 = kdfi.getTax5();
            double sold0 = kdfi.getTax0();
            // The daily figure is the sum of the four tax fields, not the record's total string.
            double total = sold18 + sold10 + sold5 + sold0;

            // %% prints a literal percent sign, and %10.2f right-aligns within ten characters so
            // the amounts line up.
            sb.append(String.format("   18%%: %10.2f ден\n", sold18));
            sb.append(String.format("   10%%: %10.2f ден\n", sold10));
            sb.append(String.format("    5%%: %10.2f ден\n", sold5));
            sb.append(String.format("    0%%: %10.2f ден\n", sold0));
            sb.append(String.format("   ---------------------\n"));
            sb.append(String.format("   Вкупно: %10.2f ден\n\n", total));

            total18 += sold18;
            total10 += sold10;
            total5 += sold5;
            total0 += sold0;
        }

        double totalAll = total18 + total10 + total5 + total0;

        sb.append("==================================\n");
        sb.append("Вкупно по Даночна Стапка:\n");
        sb.append(String.format("   18%%: %10.2f ден\n", total18));
        sb.append(String.format("   10%%: %10.2f ден\n", total10));
        sb.append(String.format("    5%%: %10.2f ден\n", total5));
        sb.append(String.format("    0%%: %10.2f ден\n", total0));
        sb.append("-------------------------------\n");
        sb.append(String.format("   ВКУПНО: %10.2f ден\n", totalAll));

        return sb.toString();
    }

    private void printFullReport(List<KDFI> list) {
        String content = buildFullTaxReport(list);

        TextArea textArea = new TextArea(content);
        // The monospaced font keeps the padded columns aligned on the printed page.
        textArea.setFont(Font.font("Consolas", 12));
        textArea.setEditable(false);

        PrinterJob job = PrinterJob.createPrinterJob();
        // Nothing prints when no job can be created or the print dialog is cancelled.
        if (job != null && job.showPrintDialog(null)) {
            boolean success = job.printPage(textArea);
            if (success) {
                job.endJob();
            }
        }
    }

    public void clickPrint() {

        // The default printer is preselected and all printers are offered; cancelling returns an
        // empty Optional.
        ChoiceDialog dialog = new ChoiceDialog(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");

        Optional<Printer> opt = dialog.showAndWait();
        if (!opt.isPresent()) return;

        Printer printer = opt.get();
        // Can return null when no job can be created for that printer; nothing is printed then.
        PrinterJob job = PrinterJob.createPrinterJob(printer);
        if (job == null) return;

        // A4 portrait with the chosen printer's default margins applies to every page of this job.
        PageLayout pageLayout = printer.createPageLayout(
                Paper.A4,
                PageOrientation.PORTRAIT,
                Printer.MarginType.DEFAULT
        );

        job.getJobSettings().setPageLayout(pageLayout);

        GridPane page = new GridPane();
        // The first page uses a 30-pixel gap; pages created later use 20.
        page.setHgap(30);

        ArrayList<GridPane> pages = new ArrayList<>();

        int columnIndex = 0;
        // Counts pages: starts at 1 and grows by one each time a page fills.
        int endPage = 1;

        // Row 0 holds the table's column headers in their current order; data cells below use a
        // fixed order of date, total, tax0, tax5, tax10, tax18.
        for (TableColumn tc : kdfiTable.getColumns()) {
            Label label = new Label(tc.getText());
            label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
            page.add(label, columnIndex, 0);
            columnIndex++;
        }

        int rowIndex = 1;
        for (KDFI k : kdfiList) {
            // Incrementing before adding leaves row 1 empty, so data starts at row 2.
            rowIndex++;
            page.add(new Label(String.valueOf(k.getDate())), 0, rowIndex);
            page.add(new Label(k.getTotal()), 1, rowIndex);
            page.add(new Label(String.valueOf(k.getTax0())), 2, rowIndex);
            page.add(new Label(String.valueOf(k.getTax5())), 3, rowIndex);
            page.add(new Label(String.valueOf(k.getTax10())), 4, rowIndex);
            page.add(new Label(String.valueOf(k.getTax18())), 5, rowIndex);

            // Rows 2 to 40 make 39 records per page, e.g. 100 records give pages of 39, 39 and 22,
            // with endPage 3.
            if (rowIndex == 40) {
                pages.add(page);
                endPage++;

                page = new GridPane();
                page.setHgap(20);

                columnIndex = 0;
                for (TableColumn tc : kdfiTable.getColumns()) {
                    Label label = new Label(tc.getText());
                    label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                    page.add(label, columnIndex, 0);
                    columnIndex++;
                }

                rowIndex = 1;
            }
        }

        // The last page is added even with no data rows, e.g. exactly 39 records give a second
        // page with headers only.
        pages.add(page);

        // 1 to endPage spans every page in the list, since endPage rises each time a page is
        // added.
        PageRange range = new PageRange(1, endPage);
        job.getJobSettings().setPageRanges(new PageRange[]{range});

        PageRange[] ranges = job.getJobSettings().getPageRanges();
        if (ranges != null && ranges.length > 0) {
            for (PageRange r : ranges) {
                // Indexes 0 to endPage-1 print every page in order, and the job ends once after
                // the only range.
                for (int i = 0; i <= r.getEndPage() - 1; i++) {
                    job.printPage(pages.get(i));
                }
                job.endJob();
            }
        }
    }
}
