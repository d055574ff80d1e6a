package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sample.Database.DBConnect;
import sample.Objects.Artikli;

/**
 * The rules the restaurant bill rests on, on the program's database: a table's total with its
 * discount, a line moved to another table, and the remainder a printed split leaves behind. Each
 * test uses its own tables.
 */
class RestaurantBillTest extends FxTest {

    static DBConnect db;

    @BeforeAll
    static void openDatabase() {
        db = database();
    }

    @Test
    void theDiscountReducesEveryLineAndTheTableTotalButNotTheTotalWithoutDiscount() {
        line("1", 1, "101", 60, 3);
        line("1", 1, "102", 90, 2);
        assertEquals(360, db.getTotal("1", 1));

        db.updatePopust(10, "1", 1);
        db.updateTotal(db.getSmetkaArt("1", 1), "1", 1);

        assertEquals(324, db.getTotal("1", 1));
        assertEquals(360, db.getTotalNoDiscount("1", 1));
        for (Artikli a : db.getSmetkaArt("1", 1)) assertEquals(162.0, a.getTotal(), 0.01);
        // A negative discount is stored as none.
        db.updatePopust(-5, "1", 1);
        assertEquals(360, db.getTotal("1", 1));
    }

    @Test
    void aTransferredLineTakesTheNextNumberAndTheDiscountOfTheTargetTable() {
        line("2", 3, "103", 350, 1);
        db.updatePopust(20, "2", 3);
        line("1", 2, "102", 90, 2);
        Artikli moved = db.getSmetkaArt("1", 2).get(0);

        // The bill computes the moved line's total with the target table's discount.
        db.transferTable("2", 3, "1", 2, moved.getRedenBr(), 90 * 2 * 0.8);

        assertTrue(db.getSmetkaArt("1", 2).isEmpty());
        List<Artikli> target = db.getSmetkaArt("2", 3);
        assertEquals(List.of(1, 2), target.stream().map(Artikli::getRedenBr).toList());
        assertEquals(20, target.get(1).getPopust());
        assertEquals(144.0, target.get(1).getTotal(), 0.01);
        assertEquals(424, db.getTotal("2", 3));
    }

    @Test
    void aPrintedSplitLeavesOnlyTheUnsplitRemainderOnTheTable() {
        line("4", 1, "101", 60, 3);
        line("4", 1, "102", 90, 2);
        ObservableList<Artikli> remainder = FXCollections.observableArrayList(db.getSmetkaArt("4", 1));
        // Two coffees and both juices went to the printed part.
        remainder.get(0).setKolicina(1);
        remainder.remove(1);

        db.updateSmetka(remainder, "4", 1);

        List<Artikli> left = db.getSmetkaArt("4", 1);
        assertEquals(1, left.size());
        assertEquals("101", left.get(0).getCode());
        assertEquals(1.0, left.get(0).getKolicina());
        assertEquals(60, db.getTotal("4", 1));
    }

    /** Adds a bill line as the keyboard bill does, with no discount. */
    private static void line(String sector, int table, String code, double price, double quantity) {
        Artikli a = new Artikli(0, "", 0, code, 0, "Артикл " + code, price, "", "", quantity,
                price * quantity, "", "1", "ком", false, "Пијалоци", "", "0801", 0, "0801", "");
        db.createSmetka(a, "Test User", 20260101, "12:00", sector, table, false, "", "");
    }
}
