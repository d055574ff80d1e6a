/*
 * Exports program data to DBF files in code page Cp866, one static method per file, each written
 * through DbfEngine into the location passed as currentImePorta. Every exporter follows the same
 * order: get a writer, define the columns, get one statement, set the columns and call
 * insertStatement once per row, then call writeDbfAndClose after the last row. Text such as names,
 * units, addresses and cities passes through ConvertLatinAndCyrillic.convertToLatin first.
 * generateUpdateSQL works the other way: it reads an Excel sheet and prints SQL UPDATE statements
 * instead of writing a file.
 */
package sample.Interfaces;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ru.smartflex.tools.dbf.DbfAppender;
import ru.smartflex.tools.dbf.DbfCodePages;
import ru.smartflex.tools.dbf.DbfColumn;
import ru.smartflex.tools.dbf.DbfColumnTypes;
import ru.smartflex.tools.dbf.DbfEngine;
import ru.smartflex.tools.dbf.DbfStatement;

import sample.Main;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Normativ;

public interface ConversionToDBFAdapter {
    /**
     * Writes SQLART.DBF with one row per article, in list order; an empty list inserts no rows but
     * still reaches writeDbfAndClose.
     */
    static void convertArtikli(ArrayList<Artikli> artikli, String currentImePorta) {
        DbfAppender dbfAppender = DbfEngine.getWriter(currentImePorta, "SQLART.DBF", DbfCodePages.Cp866);
        DbfColumn sifraCol = new DbfColumn("SIFART", DbfColumnTypes.Character, 6, 0);
        DbfColumn surovinaCol = new DbfColumn("Z", DbfColumnTypes.Character, 1, 0);
        DbfColumn tarifacol = new DbfColumn("TARI",DbfColumnTypes.Character, 4,0);
        DbfColumn nazivcol = new DbfColumn("NAZIV",DbfColumnTypes.Character, 150,0);
        DbfColumn merkaCol = new DbfColumn("MER",DbfColumnTypes.Character, 3,0);
        DbfColumn barkodCol = new DbfColumn("BARKOD",DbfColumnTypes.Character, 33,0);
        DbfColumn mkProductCol = new DbfColumn("DOMASEN", DbfColumnTypes.Character, 1, 0);
        dbfAppender.defineColumns(sifraCol, surovinaCol, tarifacol,nazivcol, merkaCol, barkodCol, mkProductCol);

        Iterator<Artikli> rowIterator = artikli.iterator();

        DbfStatement statement = dbfAppender.getStatement();

        while (rowIterator.hasNext()) {
            Artikli art = rowIterator.next();

            statement.setString("SIFART", art.getCode());
            String characterValueOfSurovina = "";
            String characterValueOfMK = "";

            // Z holds P for an article whose isSurovina is false and stays blank otherwise;
            // DOMASEN likewise holds D only when isMkProduct is true.
            if (art.isSurovina() == false) {
                characterValueOfSurovina = "P";
            }
            statement.setString("Z", characterValueOfSurovina);

            if (art.isMkProduct()) {
                characterValueOfMK = "D"; //дали е мк производ
            }
            statement.setString("DOMASEN", characterValueOfMK);

            statement.setString("TARI", art.getTarifaProdazna());
            statement.setString("NAZIV", ConvertLatinAndCyrillic.convertToLatin(art.getName()));
            statement.setString("MER", ConvertLatinAndCyrillic.convertToLatin(art.getMerka()));
            statement.setString("BARKOD", art.getBarcode());

            // The same statement is reused for every article; all seven defined columns are set
            // again before each insert.
            statement.insertStatement();
        }

        // Runs once after the loop, so the file is written only after every row has been inserted.
        dbfAppender.writeDbfAndClose();
    }

    /**
     * Writes SQLDATUM.DBF with a single row: location 0001 and the two given strings as they are.
     * Both date columns are six characters wide, the same width as GGMMDD in convertAnalitika,
     * which receives six digits cut from an eight-digit key.
     */
    static void convertDatum(String fromDate, String toDate, String currentImePorta) {
        DbfAppender dbfAppender = DbfEngine.getWriter(currentImePorta, "SQLDATUM.DBF", DbfCodePages.Cp866);
        DbfColumn sifraCol = new DbfColumn("LOKACIJA", DbfColumnTypes.Character, 6, 0);
        DbfColumn surovinaCol = new DbfColumn("ODGGMMDD", DbfColumnTypes.Character, 6, 0);
        DbfColumn tarifacol = new DbfColumn("DOGGMMDD",DbfColumnTypes.Character, 6,0);
        dbfAppender.defineColumns(sifraCol, surovinaCol, tarifacol);

        DbfStatement statement = dbfAppender.getStatement();
        statement.setString("LOKACIJA", "0001");
        statement.setString("ODGGMMDD", fromDate);
        statement.setString("DOGGMMDD", toDate);
        statement.insertStatement();

        dbfAppender.writeDbfAndClose();
    }

    /**
     * Writes SQLKOM.DBF, one row per client. UL_BROJ and DEP_BANKA are always written blank, and
     * M_K holds MK only for a client whose isDdvObvrznik is true.
     */
    static void convertClients(ArrayList<Client> clients, String currentImePorta) {
        DbfAppender dbfAppender = DbfEngine.getWriter(currentImePorta, "SQLKOM.DBF", DbfCodePages.Cp866);
        DbfColumn sifraCol = new DbfColumn("SIF_KOM", DbfColumnTypes.Character, 5,0);
        DbfColumn imeCol = new DbfColumn("IME_KOM1", DbfColumnTypes.Character, 48, 0);
        DbfColumn adresacol = new DbfColumn("ADRESA", DbfColumnTypes.Character, 44, 0);
        DbfColumn ulBrCol = new DbfColumn("UL_BROJ", DbfColumnTypes.Character, 10, 0);
        DbfColumn postBrCol = new DbfColumn("POST_BR", DbfColumnTypes.Character, 5, 0);
        DbfColumn cityCol = new DbfColumn("MJESTO", DbfColumnTypes.Character, 15, 0);
        DbfColumn ddvCol = new DbfColumn("M_K", DbfColumnTypes.Character, 2, 0);
        DbfColumn edbCol = new DbfColumn("E_D_B", DbfColumnTypes.Character, 13, 0);
        DbfColumn brojSmetkaCol = new DbfColumn("ZIRO_RACUN", DbfColumnTypes.Character, 15, 0);
        DbfColumn bankaCol = new DbfColumn("DEP_BANKA", DbfColumnTypes.Character, 40, 0);

        dbfAppender.defineColumns(sifraCol, imeCol, adresacol, ulBrCol, postBrCol, cityCol, ddvCol, edbCol, brojSmetkaCol, bankaCol);

        Iterator<Client> rowIterator = clients.iterator();

        DbfStatement statement = dbfAppender.getStatement();

        while (rowIterator.hasNext()) {
            Client client = rowIterator.next();
            statement.setString("SIF_KOM", client.getSifra());
            statement.setString("IME_KOM1", ConvertLatinAndCyrillic.convertToLatin(client.getName()));
            statement.setString("ADRESA", ConvertLatinAndCyrillic.convertToLatin(client.getAddress()));
            statement.setString("UL_BROJ", "");
            statement.setString("POST_BR", client.getPostal());
            statement.setString("MJESTO", ConvertLatinAndCyrillic.convertToLatin(client.getCity()));
            String ddv = "";
            if(client.isDdvObvrznik()) {
                ddv = "MK";
            }
            statement.setString("M_K", ddv);
            statement.setString("E_D_B", client.getEdb());
            statement.setString("ZIRO_RACUN", client.getAccount());
            statement.setString("DEP_BANKA", "");
            statement.insertStatement();
        }
        dbfAppender.writeDbfAndClose();
    }

    /**
     * Writes SQLREC.DBF, one row per Normativ, with ORGED fixed to 0001 on every row; RBR is the
     * number as text in a two-character column.
     */
    static void convertNormativi(ArrayList<Normativ> normativiArrayList, String currentImePorta) {
        DbfAppender dbfAppender = DbfEngine.getWriter(currentImePorta, "SQLREC.DBF", DbfCodePages.Cp866);
        DbfColumn orgedCol = new DbfColumn("ORGED", DbfColumnTypes.Character, 6, 0);
        DbfColumn sifArtCol = new DbfColumn("SIFART", DbfColumnTypes.Character, 6, 0);
        DbfColumn redenBrcol = new DbfColumn("RBR", DbfColumnTypes.Character, 2, 0);
        DbfColumn sifSurCol = new DbfColumn("SIFSOS", DbfColumnTypes.Character, 6, 0);
        DbfColumn meraCol = new DbfColumn("MERA", DbfColumnTypes.Numeric, 12, 8);
        dbfAppender.defineColumns(orgedCol, sifArtCol, redenBrcol, sifSurCol, meraCol);

        Iterator<Normativ> rowIterator = normativiArrayList.iterator();

        DbfStatement statement = dbfAppender.getStatement();

        while (rowIterator.hasNext()) {
            Normativ norm = rowIterator.next();
            statement.setString("ORGED", "0001");
            statement.setString("SIFART", norm.getSifraArt());
            statement.setString("RBR", String.valueOf(norm.getRedenBr()));
            statement.setString("SIFSOS", norm.getSifraSur());
            // BigDecimal.valueOf(double) goes through Double.toString, so 0.1 becomes exactly 0.1
            // rather than the long binary expansion new BigDecimal(0.1) would give; MERA then
            // holds up to eight decimals.
            statement.setBigDecimal("MERA", BigDecimal.valueOf(norm.getKolicina()));

            statement.insertStatement();
        }
        dbfAppender.writeDbfAndClose();
    }

    /**
     * Writes SQLAN.DBF. Each map key becomes the GGMMDD column and its list supplies the rows, so
     * rows come out grouped by key in the map's own iteration order.
     */
    static void convertAnalitika(Map<Integer, ArrayList<Kartica>> analitika, String currentImePorta) {
        DbfAppender dbfAppender = DbfEngine.getWriter(currentImePorta, "SQLAN.DBF", DbfCodePages.Cp866);
        DbfColumn orgedCol = new DbfColumn("ORGED", DbfColumnTypes.Character, 6, 0);
        DbfColumn dateCol = new DbfColumn("GGMMDD", DbfColumnTypes.Character, 6, 0);
        DbfColumn sifDokCol = new DbfColumn("SIFDOK", DbfColumnTypes.Character, 2, 0);
        DbfColumn brDokCol = new DbfColumn("BRDOK", DbfColumnTypes.Character, 6, 0);
        DbfColumn sifKomCol = new DbfColumn("SIFKOM", DbfColumnTypes.Character, 6, 0);
        DbfColumn brDokOdDob = new DbfColumn("BRDOKODDOB", DbfColumnTypes.Character, 15, 0);
        DbfColumn redenBrCol = new DbfColumn("RBR", DbfColumnTypes.Character, 5, 0);
        DbfColumn sifArtCol = new DbfColumn("SIFART", DbfColumnTypes.Character, 6, 0);
        DbfColumn tariCol = new DbfColumn("TARI", DbfColumnTypes.Character, 4, 0);
        DbfColumn kolicinaCol = new DbfColumn("KOLICINA", DbfColumnTypes.Numeric, 12, 4);
        DbfColumn nabCenSDCol = new DbfColumn("NABCENSD", DbfColumnTypes.Numeric, 12, 4);
        DbfColumn nabIznSDCol = new DbfColumn("NABIZNSD", DbfColumnTypes.Numeric, 15, 4);
        DbfColumn stapkaCol = new DbfColumn("STAPKA", DbfColumnTypes.Numeric, 3, 0);
        DbfColumn rabatCol = new DbfColumn("RABAT", DbfColumnTypes.Numeric, 8, 4);
        DbfColumn prodCenaBD = new DbfColumn("PRODCENBD", DbfColumnTypes.Numeric, 13, 4);
        DbfColumn prodCenaSD = new DbfColumn("PRODCENSD", DbfColumnTypes.Numeric, 13, 4);

        dbfAppender.defineColumns(orgedCol, dateCol, sifDokCol, brDokCol, sifKomCol, brDokOdDob, redenBrCol, sifArtCol, tariCol, kolicinaCol, nabCenSDCol, nabIznSDCol, stapkaCol, rabatCol, prodCenaBD, prodCenaSD);

        Iterator<Map.Entry<Integer, ArrayList<Kartica>>> rowIterator = analitika.entrySet().iterator();

        DbfStatement statement = dbfAppender.getStatement();
        while (rowIterator.hasNext()) {
            Map.Entry<Integer, ArrayList<Kartica>> entry = rowIterator.next();
            int currentDate = entry.getKey();
            ArrayList<Kartica> list = entry.getValue();

            for (Kartica kart : list) {
                // ORGED comes from the first OE of the shared Main.con connection and is read
                // again for every row.
                statement.setString("ORGED", Main.con.getFirstOE().getSifra());
                // Takes characters 2 to 7 of the key's decimal form, e.g. key 12345678 gives
                // 345678; a key with fewer than eight digits throws
                // StringIndexOutOfBoundsException and the export stops.
                statement.setString("GGMMDD", String.valueOf(currentDate).substring(2, 8));
                statement.setString("SIFDOK", kart.getTipDokument());
                statement.setString("SIFKOM", kart.getKomitent());
                // A null or empty getBrDokOdDOb value is written as 0.
                if (kart.getBrDokOdDOb() == null || kart.getBrDokOdDOb().equals("")) {
                    statement.setString("BRDOKODDOB", "0");
                } else {
                    statement.setString("BRDOKODDOB", kart.getBrDokOdDOb());
                }
                statement.setString("RBR", String.valueOf(kart.getRedenBroj()));
                statement.setString("SIFART", kart.getSifraArt());

                // A getKolicinaProd of zero selects the first branch, fed by getKolicina,
                // getEdCenaDDV, getTarifa_n and getBrojDok. Otherwise getKolicinaProd is negated
                // (3 becomes -3), NABCENSD is 0, getTarifa supplies the tariff, and BRDOK is KASA
                // for a fiscal entry or the getSmetkaBr number otherwise.
                if (kart.getKolicinaProd() == 0.0) {
                    statement.setBigDecimal("KOLICINA", BigDecimal.valueOf(kart.getKolicina()));
                    statement.setBigDecimal("NABCENSD", BigDecimal.valueOf(kart.getEdCenaDDV()));
                    statement.setString("TARI", kart.getTarifa_n());
                    // STAPKA is the percentage getTarifaPercent gives for the same tariff code
                    // written to TARI, stored in a three-digit column with no decimals.
                    statement.setBigDecimal("STAPKA", BigDecimal.valueOf(kart.getTarifaPercent(kart.getTarifa_n())));
                    statement.setString("BRDOK", kart.getBrojDok());
                } else {
                    statement.setBigDecimal("KOLICINA",BigDecimal.valueOf(-kart.getKolicinaProd()));
                    statement.setBigDecimal("NABCENSD", BigDecimal.valueOf(0));
                    statement.setString("TARI", kart.getTarifa());
                    statement.setBigDecimal("STAPKA", BigDecimal.valueOf(kart.getTarifaPercent(kart.getTarifa())));
                    if (kart.isFiscal()) {
                        statement.setString("BRDOK", "KASA");
                    } else {
                        statement.setString("BRDOK",String.valueOf(kart.getSmetkaBr()));
                    }
                }

                // Both branches set the same five columns, so together with these four and the
                // seven above, all sixteen columns are assigned for each row.
                statement.setBigDecimal("NABIZNSD", BigDecimal.valueOf(kart.getTotalCenaDDV()));
                statement.setBigDecimal("RABAT", BigDecimal.valueOf(kart.getPopust()));
                statement.setBigDecimal("PRODCENBD", BigDecimal.valueOf(kart.getProdaznaBezDDV()));
                statement.setBigDecimal("PRODCENSD", BigDecimal.valueOf(kart.getCena()));
                statement.insertStatement();
            }
        }

        dbfAppender.writeDbfAndClose();
    }

    /**
     * Writes SQLTAR.DBF with four fixed tariff rows and takes no data: codes 0501, 0601, 0701 and
     * 0801 with rates 0, 10, 5 and 18. The one statement is reused, and each row overwrites all
     * four columns before its insert.
     */
    static void convertTarifi(String currentImePorta) {
        DbfAppender dbfAppender = DbfEngine.getWriter(currentImePorta, "SQLTAR.DBF", DbfCodePages.Cp866);
        DbfColumn sifraCol = new DbfColumn("TARI", DbfColumnTypes.Character, 4, 0);
        DbfColumn dateCol = new DbfColumn("GGMMDD", DbfColumnTypes.Character, 6, 0);
        DbfColumn nazivCol = new DbfColumn("NAZIV", DbfColumnTypes.Character, 30, 0);
        DbfColumn stapkaCol = new DbfColumn("STAPKA", DbfColumnTypes.Numeric, 7, 3);
        dbfAppender.defineColumns(sifraCol, dateCol, nazivCol, stapkaCol);

        DbfStatement statement = dbfAppender.getStatement();

        statement.setString("TARI", "0501");
        statement.setString("GGMMDD", "140101");
        statement.setString("NAZIV", "BEZ DDV");
        statement.setBigDecimal("STAPKA", BigDecimal.valueOf(0));
        statement.insertStatement();

        statement.setString("TARI", "0601");
        statement.setString("GGMMDD", "140101");
        statement.setString("NAZIV", "10%");
        statement.setBigDecimal("STAPKA", BigDecimal.valueOf(10));
        statement.insertStatement();

        statement.setString("TARI", "0701");
        statement.setString("GGMMDD", "000401");
        statement.setString("NAZIV", "5%");
        statement.setBigDecimal("STAPKA", BigDecimal.valueOf(5));
        statement.insertStatement();

        statement.setString("TARI", "0801");
        statement.setString("GGMMDD", "030401");
        statement.setString("NAZIV", "DDV OPSTA");
        statement.setBigDecimal("STAPKA", BigDecimal.valueOf(18));
        statement.insertStatement();


        dbfAppender.writeDbfAndClose();
    }

    /**
     * Reads the first sheet of an .xlsx file and prints one UPDATE statement per data row to
     * standard output; nothing is run against a database. Rows that are missing, or that lack
     * column B or G, are skipped. Any error is printed and ends the loop, and the finally block
     * closes the workbook and then the stream, ignoring close failures.
     */
    static void generateUpdateSQL(File file) {
        FileInputStream fis = null;
        XSSFWorkbook workbook = null;

        try {
            fis = new FileInputStream(file);
            workbook = new XSSFWorkbook(fis);
            XSSFSheet sheet = workbook.getSheetAt(0);

            // Start iteration from row 1 (skipping the header)
            for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                // getLastRowNum is zero-based, hence the <= bound; getRow returns null for rows
                // never written, which the check below skips.
                Row row = sheet.getRow(rowIndex);
                if (row != null) {
                    Cell nameCell = row.getCell(1); // Column B
                    Cell priceCell = row.getCell(6); // Column G

                    if (nameCell != null && priceCell != null) {
                        // A numeric name cell makes getStringCellValue throw
                        // IllegalStateException, which the outer catch turns into the end of the
                        // loop.
                        String name = nameCell.getStringCellValue().trim();
                        // The price cell may be numeric or a text cell holding a number. Text
                        // that does not parse throws, and the catch below then ends the whole
                        // loop.
                        double price;
                        try {
                            price = priceCell.getNumericCellValue();
                        } catch (IllegalStateException notNumeric) {
                            price = Double.parseDouble(priceCell.getStringCellValue());
                        }
                        // %.2f is formatted with Locale.ROOT, so the decimal separator is always
                        // a point.
                        String sql = String.format(Locale.ROOT, "UPDATE ARTIKLI SET PRODCENA11 = %.2f WHERE NAZIV = '%s';",
                                price, name.replace("'", "''")); // Escape single quotes for SQL
                        // For name Kid's cup and price 7.5 this prints UPDATE ARTIKLI SET
                        // PRODCENA11 = 7.50 WHERE NAZIV = 'Kid''s cup';.
                        System.out.println(sql);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (workbook != null) workbook.close();
            } catch (Exception ignored) {
            }
            try {
                if (fis != null) fis.close();
            } catch (Exception ignored) {
            }
        }
    }

}
