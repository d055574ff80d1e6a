/*
 * Writes article and client lists through ConversionToDBFAdapter into a fresh temporary folder,
 * then reads the resulting SQLART.DBF and SQLKOM.DBF back record by record. Columns are checked by
 * their position in each record. The read helper and the article builder serve both tests. Each
 * test makes its own temporary directory, so the two tests share no files.
 */
package sample.Interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.linuxense.javadbf.DBFReader;

import org.junit.jupiter.api.Test;

import sample.Objects.Artikli;
import sample.Objects.Client;

class ConversionToDBFAdapterTest {

    static List<Object[]> read(File file) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        // The reader decodes text with the IBM866 code page. Records are collected until
        // nextRecord returns null, and try-with-resources closes the reader even when a read
        // fails.
        try (DBFReader reader = new DBFReader(new FileInputStream(file), Charset.forName("IBM866"))) {
            Object[] row;
            while ((row = reader.nextRecord()) != null) rows.add(row);
        }
        return rows;
    }

    static Artikli artikl(String code, String name, boolean surovina, boolean mk) {
        // Only the code, the name and the mk flag vary, and the unit is always "кг". surovina is
        // applied through its setter after construction.
        Artikli a = new Artikli(0, "", 0, code, 0, name, 10, "", "", 1, 10, "", "", "кг", mk, "", "123",
                "0801", 0, "0801", "");
        a.setSurovina(surovina);
        return a;
    }

    @Test
    void articlesAreWrittenToSqlartWithLatinNames() throws Exception {
        File folder = Files.createTempDirectory("dbf").toFile();
        ArrayList<Artikli> list = new ArrayList<>(List.of(artikl("1", "Сирење кравјо", false, true),
                artikl("2", "Milk", true, false)));
        ConversionToDBFAdapter.convertArtikli(list, folder.getPath());

        List<Object[]> rows = read(new File(folder, "SQLART.DBF"));
        assertEquals(2, rows.size());
        // SIFART, Z, TARI, NAZIV, MER, BARKOD, DOMASEN
        assertEquals("1", rows.get(0)[0]);
        assertEquals("P", rows.get(0)[1]);
        assertEquals("Sirenje kravjo", rows.get(0)[3]);
        assertEquals("kg", rows.get(0)[4]);
        assertEquals("D", rows.get(0)[6]);
        // The second article has the flags the other way round and leaves both Z and DOMASEN
        // blank; its Latin name is kept as it is.
        assertEquals("Milk", rows.get(1)[3]);
        assertEquals("", rows.get(1)[1]);
        assertEquals("", rows.get(1)[6]);
    }

    @Test
    void clientsAreWrittenToSqlkomWithTheVatMark() throws Exception {
        File folder = Files.createTempDirectory("dbf").toFile();
        ArrayList<Client> clients = new ArrayList<>(List.of(
                new Client("4030000000001", "Жито ДООЕЛ", "Партизанска 1", "Скопје", "1000", "300000000", true, "1"),
                new Client("", "Петар", "", "Битола", "7000", "", false, "2")));
        ConversionToDBFAdapter.convertClients(clients, folder.getPath());

        List<Object[]> rows = read(new File(folder, "SQLKOM.DBF"));
        assertEquals(2, rows.size());
        // SIF_KOM, IME_KOM1, ADRESA, UL_BROJ, POST_BR, MJESTO, M_K, E_D_B, ZIRO_RACUN, DEP_BANKA
        assertEquals("Zhito DOOEL", rows.get(0)[1]);
        assertEquals("Skopje", rows.get(0)[5]);
        assertEquals("MK", rows.get(0)[6]);
        assertEquals("4030000000001", rows.get(0)[7]);
        assertEquals("Petar", rows.get(1)[1]);
        assertEquals("", rows.get(1)[6]);
    }
}
