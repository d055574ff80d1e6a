/*
 * Checks DBConnect against a fresh Derby database that FxTest.database() builds once for the class
 * by running createTables and setting Main.con. All tests share that connection and its data, and
 * no order is set, so each test keeps to its own article codes ("101", "201", "202") and its own
 * bill key ("1", 3). Row counts are read through count(), which queries the static DBConnect.con
 * directly.
 */
package sample.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sample.FxTest;
import sample.Objects.Artikli;

class DBConnectTest extends FxTest {
    static DBConnect con;

    @BeforeAll
    static void createSchema() {
        con = database();
    }

    /**
     * Returns the first column of the first row, so it suits count(*) queries, which always yield
     * exactly one row.
     */
    static int count(String query) throws SQLException {
        ResultSet rs = DBConnect.con.createStatement().executeQuery(query);
        rs.next();
        return rs.getInt(1);
    }

    /**
     * The price is passed in two constructor positions and every other argument is fixed, so these
     * lines differ only by code, name and price.
     */
    static Artikli artikl(String code, String name, double cena) {
        Artikli a = new Artikli(0, "", 0, code, 0, name, cena, "", "", 1, cena, "", "", "kom", false, "", "",
                "0801", 0, "0801", "");
        return a;
    }

    @Test
    void createTablesMakesEveryTableWithItsStartingRowsOnce() throws SQLException {
        // Each of these tables must already hold rows after the first createTables, and a second
        // call must add none to any of them.
        String[] seeded = {"MODULE", "FISCAL", "RABOTENDEN", "TRIAL", "JAZIK", "CURRENCY", "PUNKT", "SECTORS",
                "TAX_GROUPS", "WEB_INFO", "USERDATA", "AUTOLOGOUT", "SUBMODULES", "DDV_OBVRZNIK"};
        int[] before = new int[seeded.length];
        for (int i = 0; i < seeded.length; i++) {
            before[i] = count("select count(*) from " + seeded[i]);
            assertTrue(before[i] > 0, seeded[i]);
        }
        con.createTables();
        for (int i = 0; i < seeded.length; i++) {
            assertEquals(before[i], count("select count(*) from " + seeded[i]), seeded[i]);
        }
        // Index 10 is USERDATA, which starts with three rows; exactly one of them is the "Test
        // User" whose PIN "000000" the next test logs in with.
        assertEquals(3, before[10]);
        assertEquals(1, count("select count(*) from USERDATA where username = 'Test User'"));
        assertEquals(0, con.selectModule());
        assertEquals("0", con.checkFiscal());
        assertEquals(4, con.selectSectorCount());
    }

    @Test
    void theSeededUserLogsInByPinAndAWrongPinIsRefused() {
        assertTrue(con.checkCredentials("000000"));
        assertEquals("Test User", con.getUserdata("000000").name);
        assertEquals(7, con.getUserdata("000000").prioritet);
        assertFalse(con.checkCredentials("999999"));
    }

    @Test
    void aChangedPriceAddsADatedRowAndTheNewestPriceIsRead() throws SQLException {
        // Saving the same price again adds no CENOVNIK_NEW row, and a changed price adds one;
        // getLatestPrice returns the newest price, and -1 for a code with no rows.
        con.insertArtikl(artikl("101", "Кафе", 60));
        assertEquals(60, con.getLatestPrice("101"));
        con.updateArtikl(artikl("101", "Кафе", 60), "101");
        assertEquals(1, count("select count(*) from CENOVNIK_NEW where sifraArt = '101'"));
        con.updateArtikl(artikl("101", "Кафе макијато", 70), "101");
        assertEquals(70, con.getLatestPrice("101"));
        assertEquals(2, count("select count(*) from CENOVNIK_NEW where sifraArt = '101'"));
        assertEquals(-1, con.getLatestPrice("999"));
    }

    @Test
    void aBillLineIsTotalledWithTheDiscountAndCancelled() {
        // Both lines go to bill "1"/3, so the total is 1×100 + 2×50 = 200, and 10 off gives 180.
        con.createSmetka(artikl("201", "Пиво", 100), "Test User", 20261218, "12:00", "1", 3, false, "", "");
        Artikli two = artikl("202", "Сок", 50);
        two.setKolicina(2);
        con.createSmetka(two, "Test User", 20261218, "12:01", "1", 3, false, "", "");
        assertEquals(200, con.getTotal("1", 3));
        con.updatePopust(10, "1", 3);
        assertEquals(180, con.getTotal("1", 3));

        // Index 1 is the second line, numbered redenBr 2, and deleteFromSmetka receives that
        // line's own name, quantity, number and id.
        Artikli line = con.getSmetkaArt("1", 3).get(1);
        assertEquals("Сок", line.getName());
        assertEquals(2, line.getRedenBr());
        con.deleteFromSmetka(line.getName(), line.getKolicina(), "1", 3, line.getRedenBr(), "Test User", line.getId());
        assertEquals(1, con.getSmetkaArt("1", 3).size());
        // Only the 100 line remains, and the stored 10 still applies to it, giving 90.
        assertEquals(90, con.getTotal("1", 3));
    }
}
