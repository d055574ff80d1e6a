/*
 * Builds a daily revenue line chart for a date range given as yyyyMMdd integers, with total,
 * average and best-day labels. setDates must store the range before the Platform.runLater block in
 * initialize runs. That block queries Main.con.getTotalByDateForChart and plots each record at its
 * epoch-day x value. Days in the range with no record are added as zero points, and points equal
 * to the highest record total are colored red. The window buttons act on the stage captured in
 * that same block.
 */
package sample;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import sample.Objects.Kartica;

public class GraphController {

    @FXML
    LineChart<Number, Number> chart;
    @FXML
    NumberAxis xAxis, yAxis;
    @FXML
    Label lblTotal, lblAverage, lblBestDay;

    int fromDate, toDate;

    ObservableList<Kartica> sortList;
    ArrayList<Kartica> periodList;

    @FXML
    HBox customMinimizeBtn, customMaximizeBtn, customCloseBtn;
    Stage thisStage;
    LocalDate startDate, endDate;

    public void initialize() {
        // The work is deferred so that the scene and window exist and so that a setDates call made
        // after FXML loading is already stored.
        Platform.runLater(() -> {
            customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#e8e8e8"));
            xAxis.setLabel("Датум");
            startDate = convertIntegerToDate(fromDate);
            endDate = convertIntegerToDate(toDate);
            thisStage = (Stage) chart.getScene().getWindow();

            periodList = Main.con.getTotalByDateForChart(fromDate, toDate);

            // X-axis setup
            xAxis.setAutoRanging(false);
            // Both bounds are epoch-day numbers, so the axis spans exactly the requested days, and
            // the tick formatter below turns each tick back into an ISO date.
            xAxis.setLowerBound(startDate.toEpochDay());
            xAxis.setUpperBound(endDate.toEpochDay());
            xAxis.setTickUnit(1); // one day per tick
            xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
                @Override
                public String toString(Number object) {
                    return LocalDate.ofEpochDay(object.longValue()).toString();
                }
            });

            // Y-axis setup
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number value) {
                    // Shows whole numbers with grouping, so 12345.6 is shown as 12,346 МКД in a
                    // locale that groups with commas.
                    return String.format("%,.0f МКД", value.doubleValue());
                }
            });

            // Create series
            XYChart.Series<Number, Number> series = createSeries(periodList);
            chart.setCreateSymbols(true);
            // The series is added to the chart before tooltips are installed because each point's
            // symbol node exists only once the series is in a chart with symbols enabled. Points
            // added later in the zero-fill loop get no tooltip.
            chart.getData().add(series);

            // Tooltips for the data points
            for (XYChart.Data<Number, Number> data : series.getData()) {
                LocalDate date = LocalDate.ofEpochDay(data.getXValue().longValue());
                Tooltip tooltip = new Tooltip(date + "\nRevenue: " + String.format("%,.2f ден", data.getYValue()));
                Tooltip.install(data.getNode(), tooltip);
            }

            // add a 0 point for every day in the range where there was no revenue
            Map<LocalDate, Double> revenueByDate = periodList.stream()
                    .collect(Collectors.groupingBy(
                            k -> convertIntegerToDate(k.getDateProd()),
                            Collectors.summingDouble(Kartica::getTotal)
                    ));

            // Walks every day from startDate to endDate inclusive. Days that already hold revenue
            // are skipped, so getOrDefault yields 0.0 for every day that reaches it.
            for (LocalDate d = startDate; !d.isAfter(endDate); d = d.plusDays(1)) {
                if (revenueByDate.containsKey(d)) continue;
                double value = revenueByDate.getOrDefault(d, 0.0);
                // Zero points are appended after the record points, and the line chart's default
                // X-axis sorting draws the line in date order.
                series.getData().add(new XYChart.Data<>(d.toEpochDay(), value));

            }

            chart.setAnimated(true);

            // Calculate stats
            double total = periodList.stream().mapToDouble(Kartica::getTotal).sum();
            // The average is per record, not per day in the range. With no records the total is 0
            // and the division gives NaN.
            double avg = total / periodList.size();
            Kartica best = periodList.stream()
                    .max(Comparator.comparingDouble(Kartica::getTotal))
                    .orElse(null);

            // Set labels
            lblTotal.setText(String.format("%,.2f ден", total));
            lblAverage.setText(String.format("%,.2f ден", avg));
            if (best != null) {
                lblBestDay.setText(convertIntegerToDate(best.getDateProd()) + "\n (" +
                        String.format("%,.2f ден)", best.getTotal()));

                // Highlight best-day point
                chart.getData().get(0).getData().forEach(d -> {
                    // This is an exact double match against the best total, so every point tied
                    // with it is highlighted, including zero points when the best total is 0.
                    if (d.getYValue().doubleValue() == best.getTotal()) {
                        d.getNode().setStyle("-fx-background-color: red, white;");
                    }
                });
            }
        });
    }

    public XYChart.Series<Number, Number> createSeries(List<Kartica> data) {
        XYChart.Series<Number, Number> series = new XYChart.Series<>();

        for (Kartica kartica : data) {
            LocalDate date = convertIntegerToDate(kartica.getDateProd());
            series.getData().add(new XYChart.Data<>(date.toEpochDay(), kartica.getTotal()));
        }
        return series;
    }

    /**
     * Splits the decimal digits as yyyyMMdd: characters 0-4 give the year, 4-6 the month and 6-8
     * the day, while 0 maps to year 1950, month 12, day 31. Fewer than eight digits make substring
     * throw, and an invalid month or day makes LocalDate.of throw.
     */
    public LocalDate convertIntegerToDate(int date) {
        int year = 1950;
        int month = 12;
        int day = 31;
        if (date != 0) {
            year = Integer.parseInt(String.valueOf(date).substring(0, 4));
            month = Integer.parseInt(String.valueOf(date).substring(4, 6));
            day = Integer.parseInt(String.valueOf(date).substring(6, 8));
        }
        return LocalDate.of(year, month, day);
    }

    public void clickMinimize() {
        thisStage.setIconified(true);
    }

    public void clickMaximize() {
        if (thisStage.isMaximized())
            thisStage.setMaximized(false);
        else
            thisStage.setMaximized(true);
    }

    /**
     * Both values use the yyyyMMdd form and are read only when the deferred block in initialize
     * runs.
     */
    public void setDates(int fromDate, int toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public void clickClose() {
        thisStage.hide();
    }
}
