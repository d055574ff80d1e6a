/*
 * Turns a license end date stored as a yyyymmdd int into a day count and drives a warning on a
 * given HBox. blinkLabel publishes the count in daysLeft and Main.remainingDays and raises
 * Main.licenceWarning within 14 days. It then starts one of two animations, storing it in
 * Main.licenseAnimation and replacing any earlier reference there.
 */
package sample.Services;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import sample.Main;

public class LicenseService {

    /**
     * Last value computed by blinkLabel; it stays 0 until blinkLabel runs with a non-zero end
     * date.
     */
    public static long daysLeft = 0;

    public static LocalDate convertIntToDate(int dateInt){
        LocalDate ld = null;
        // Zero means no end date and yields null. Any other value must form a real date, or
        // LocalDate.of throws.
        if (dateInt != 0){
            int year = dateInt / 10000;        // 2025
            int month = (dateInt / 100) % 100; // 11
            int day = dateInt % 100;           // 12
            ld = LocalDate.of(year, month, day);
        }
        return ld;
    }

    public static void blinkLabel(HBox box,int licenseEndInt){
        if (licenseEndInt != 0) {

            LocalDate date = convertIntToDate(licenseEndInt);

            // 2. Get today's date
            LocalDate today = LocalDate.now();

            // 3. Calculate the difference in days
            daysLeft = ChronoUnit.DAYS.between(today, date);
            // daysLeft is negative once the end date has passed and 0 on the day itself. Both
            // cases fall into the 7-day branch below.
            Main.remainingDays.setValue(String.valueOf(daysLeft));
            if (daysLeft <= 14) {
                Main.licenceWarning.setValue(true);
            }
            if (daysLeft <= 7) {
                // A one-second cycle dims the box to 0.3 opacity at the midpoint and brings it
                // back to 1.0, repeated without end by the cycle count below.
                Timeline timeline = new Timeline(
                        new KeyFrame(Duration.seconds(0.0), e -> box.setOpacity(1.0)),
                        new KeyFrame(Duration.seconds(0.1), e -> box.setOpacity(0.9)),
                        new KeyFrame(Duration.seconds(0.2), e -> box.setOpacity(0.8)),
                        new KeyFrame(Duration.seconds(0.3), e -> box.setOpacity(0.7)),
                        new KeyFrame(Duration.seconds(0.4), e -> box.setOpacity(0.45)),
                        new KeyFrame(Duration.seconds(0.5), e -> box.setOpacity(0.3)),
                        new KeyFrame(Duration.seconds(0.6), e -> box.setOpacity(0.45)),
                        new KeyFrame(Duration.seconds(0.7), e -> box.setOpacity(0.7)),
                        new KeyFrame(Duration.seconds(0.8), e -> box.setOpacity(0.8)),
                        new KeyFrame(Duration.seconds(0.9), e -> box.setOpacity(0.9)),
                        new KeyFrame(Duration.seconds(1.0), e -> box.setOpacity(1.0))
                );
                timeline.setCycleCount(Timeline.INDEFINITE);
                Main.licenseAnimation = timeline;
                Main.licenseAnimation.play();
            }
            else if (daysLeft <= 14){
                // With 8 to 14 days left, for example 10, the box turns orange, stays visible for
                // 15 seconds, then fades to fully transparent over one second.
                box.setStyle("-fx-background-color: #e86100; -fx-background-radius: 5px; -fx-border-radius: 5px");

                PauseTransition wait = new PauseTransition(Duration.seconds(15)); // wait before fade
                FadeTransition fadeOut = new FadeTransition(Duration.seconds(1), box);
                fadeOut.setFromValue(1.0);
                fadeOut.setToValue(0.0);
                wait.setOnFinished(e -> fadeOut.play());
                // Only the pause is stored. The fade starts from the pause's finish handler, so
                // stopping the stored animation before 15 seconds prevents the fade.
                Main.licenseAnimation = wait;
                Main.licenseAnimation.play();
            }
        }
    }
}
