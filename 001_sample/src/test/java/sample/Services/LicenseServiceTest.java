/*
 * Checks that convertIntToDate reads a yyyyMMdd integer as a date and gives null for 0, and that
 * blinkLabel puts the days left until an end date into Main. For an end 30 days away it raises no
 * warning; for one 7 days away it sets the warning flag and creates the license animation.
 */
package sample.Services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

import sample.FxTest;
import sample.Main;

class LicenseServiceTest extends FxTest {

    @Test
    void trialEndCountsTheDaysLeftAndWarnsInTheLastTwoWeeks() throws Exception {
        assertNull(LicenseService.convertIntToDate(0));
        assertEquals(LocalDate.of(2025, 11, 12), LicenseService.convertIntToDate(20251112));

        // TimeService.toIntDate packs a LocalDate into the same yyyyMMdd integer, so the expected
        // counts follow from today's date and not from a fixed one.
        int inThirtyDays = TimeService.toIntDate(LocalDate.now().plusDays(30));
        fxRun(() -> LicenseService.blinkLabel(new HBox(), inThirtyDays));
        assertEquals("30", Main.remainingDays.get());
        assertFalse(Main.licenceWarning.get());

        int inSevenDays = TimeService.toIntDate(LocalDate.now().plusDays(7));
        fxRun(() -> LicenseService.blinkLabel(new HBox(), inSevenDays));
        assertEquals("7", Main.remainingDays.get());
        assertTrue(Main.licenceWarning.get());
        assertTrue(Main.licenseAnimation != null);
    }
}
