/*
 * Reads and writes KARTICA rows, plus single lookups in FAKTURA and SMETKA, over the static JDBC
 * connection con, copying columns into Kartica and Faktura objects through their setters and back.
 * Readers build a query, fill a fresh object per row and return the object or list; a SQLException
 * is printed, and the caller gets whatever had been filled by then. Several methods store their
 * result set in the shared field rs, so each call replaces the previous one. The checkMax methods
 * return the next free number for a date, and two insert methods fall back to updatePopisRecord
 * when the database rejects the insert.
 */
package sample.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import sample.Objects.Faktura;
import sample.Objects.Kartica;

public class DBConnect {
    /**
     * Every prepared statement in this class is created from this static connection, so all
     * instances share it.
     */
    public static Connection con;

    /**
     * Used for the plain concatenated queries in getFakturaByID, checkMaxBr and checkMaxMarker; it
     * is not assigned in this class.
     */
    private Statement st;
    private Statement st2;
    /**
     * Shared result set: getFakturaByID, the checkMax methods, checkMaxId and insertKartica all
     * overwrite it, so a result set held from an earlier call is replaced by the next one.
     */
    private ResultSet rs;
    /**
     * Holds only the result set of getFiscalKarticaFromDateToDate.
     */
    private ResultSet rs2;


    /**
     * Used as format-then-parse to round to two decimals with DecimalFormat's default half-even
     * mode, e.g. 12.3456 becomes "12.35" and then 12.35; zero formats as ".00", which parses back
     * to 0.0.
     */
    static DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Starts from a Faktura built with the constructor's initial values and overwrites only eight
     * fields from the row, so an unknown id or a SQLException returns that initial object
     * unchanged.
     */
    public Faktura getFakturaByID(int id) {
        Faktura faktura = new Faktura(0, "0", "", "", 0.0, "", 0, 0, 0.0, "",
                0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0, new SimpleIntegerProperty(), new SimpleIntegerProperty(), new SimpleStringProperty(), new SimpleStringProperty(), new SimpleIntegerProperty(), new SimpleIntegerProperty(0));
            String query = "select * from FAKTURA where fakturaBr = " + id;
            try {
                rs = st.executeQuery(query);
                // fakturaBr is used as the key, so normally at most one row matches; if several
                // did, the last row's values would remain.
                while (rs.next()) {
                    faktura.setClientEDB(rs.getString("clientEDB"));
                    faktura.setComment(rs.getString("comment"));
                    faktura.setFakturaBr(rs.getInt("fakturaBr"));
                    faktura.setTotal(rs.getDouble("total"));
                    faktura.setDate(rs.getInt("date"));
                    faktura.setDateForm(rs.getInt("dateForm"));
                    faktura.setStatus(rs.getString("status"));
                    faktura.setDospevanje(rs.getInt("dospevanje"));
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return  faktura;
    }

    /**
     * Groups fiscal, non-cancelled KARTICA rows whose sale date or entry date falls in the
     * inclusive range [fromDate, toDate] and whose sifraArt contains sifra, then derives VAT
     * splits for each group.
     */
    public ArrayList<Kartica> getFiscalKarticaFromDateToDate(int fromDate, int toDate, String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();
        // The LIKE pattern is bound below, but both dates are concatenated into the text; ordering
        // by length(sifraArt) desc puts longer codes first, so "1000" comes before "205", and
        // codes of equal length sort alphabetically.
        String query = "select " +
                "distinct sifraArt, name, komitent, tarifa, tarifa_n, dateVnes, dateProd, sum(totalCena) as nabavnaBezDDV, " +
                "sum(kolicina) as nabavnaKolicina, sum(kolicinaProd) as totalKolicina, " +
                "sum(total) as periodTotal, sum(totalCenaDDV) as rashodTotal from KARTICA where " +
                "((dateProd >= " + fromDate + " and dateProd <= " + toDate + ") " +
                "or (dateVnes >= " + fromDate + " and dateVnes <= " + toDate + ")) " +
                "and storno is null and isFiscal = true and sifraArt like ?" +
                " group by sifraArt, komitent, tarifa, tarifa_n, name, dateVnes, dateProd order by length(sifraArt) desc, sifraArt asc";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, "%" + sifra + "%");
            rs2 = ps.executeQuery();
            while (rs2.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0,
                        0, 0.0, "", 0, "", 0.0, 0, "",
                         "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0,
                        0.0, 0.0, "", 0.0, 0.0, 0.0,  "", 0.0);
                nab.setSifraArt(rs2.getString("sifraArt"));
                // The summed sold quantity is rounded to two decimals before the raw-material
                // check below looks at it.
                nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                nab.setDateProd(rs2.getInt("dateProd"));
                nab.setDateVnes(rs2.getInt("dateVnes"));
                nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));
                // A raw-material article with a non-zero sold quantity only gets DDVPaid set to 0
                // and is never added to the list; raw materials with zero sold quantity go through
                // the normal branch and are kept.
                if (nab.isSurovina() && (nab.getKolicinaProd() != 0))
                    nab.setDDVPaid(0);
                else {
                    nab.setName(rs2.getString("name").trim());
                    nab.setTarifa_n(rs2.getString("tarifa_n"));
                    nab.setTarifa(rs2.getString("tarifa"));
                    // Both multipliers stay 0 when the matching tariff column is null, which skips
                    // the VAT split below for that side.
                    double danok = 0;
                    double nabavenDanok = 0;
                    if (nab.getTarifa() != null)
                        danok = 1 + (nab.getTarifaPercent(nab.getTarifa()) / 100.0);
                    if (nab.getTarifa_n() != null)
                        nabavenDanok = 1 + (nab.getTarifaPercent(nab.getTarifa_n()) / 100.0);
                    nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                    nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                    nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                    nab.setKomitent(rs2.getString("komitent"));
                    if (danok != 0) {
                        // Extracts the VAT contained in a gross total: with total 118 and danok
                        // 1.18, 118 - 118/1.18 = 118 - 100 = 18, and prodaznaBezDDV becomes total
                        // minus getDDVPaidNormal().
                        nab.setDDVPaid(Double.parseDouble(df.format(nab.getTotal() - (nab.getTotal() / danok))));
                        nab.setProdaznaBezDDV(Double.parseDouble(df.format(nab.getTotal() - nab.getDDVPaidNormal())));
                    }
                    if (nabavenDanok != 0) {
                        // The same split for the purchase side: rashodTotal 59 with a 1.18
                        // multiplier gives DDVNabavno 9 and TotalCena 50; TotalCena is not rounded
                        // through df.
                        nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                        nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                    }
                    list.add(nab);
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every KARTICA row entered on the given date that has a popis value, each paired with
     * a selling price from cenovnik_new.
     */
    public ArrayList<Kartica> sortPopisList(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
            // The join keeps only price rows with a non-zero prodcena1 on the latest such date for
            // the article, comparing dates after CAST to DATE; a KARTICA row with no matching
            // price still appears, and it appears once per price row that shares that latest date.
            String query =
                    "SELECT " +
                            "   k.*, " +
                            "   c.prodcena1 AS cena1" +
                            " FROM KARTICA k" +
                            " LEFT JOIN cenovnik_new c" +
                            "    ON c.sifraArt = k.sifraArt" +
                            "   AND c.prodcena1 IS NOT NULL" +
                            "   AND c.prodcena1 <> 0" +
                            "   AND CAST(c.date AS DATE) =" +
                            "       (" +
                            "           SELECT MAX(CAST(c2.date AS DATE))" +
                            "           FROM cenovnik_new c2" +
                            "           WHERE c2.sifraArt = k.sifraArt" +
                            "             AND c2.prodcena1 IS NOT NULL" +
                            "             AND c2.prodcena1 <> 0" +
                            "       )" +
                            " WHERE k.dateVnes = ?" +
                            "   AND k.popis IS NOT NULL";

            try {
                PreparedStatement ps = con.prepareStatement(query);

                ps.setInt(1, date);

                // This local result set shadows the field rs, so this method leaves the shared
                // field untouched.
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0,
                            0, 0.0, "", 0, "", 0.0, 0, "",
                            "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0,
                            0.0, 0.0, "", 0.0, 0.0, 0.0,  "", 0.0);

                    nab.setSifraArt(rs.getString("sifraArt"));
                    nab.setName(rs.getString("name"));
                    nab.setKolicina(rs.getDouble("kolicina"));
                    nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                    nab.setDateVnes(rs.getInt("dateVnes"));
                    nab.setKomitent(rs.getString("komitent"));
                    nab.setBrojDok(rs.getString("brojDok"));
                    nab.setOrgEdinica(rs.getString("orgEdinica"));
                    nab.setFakturaId(rs.getInt("id"));
                    nab.setKolicinaProd(rs.getDouble("kolicinaProd"));
                    nab.setDateProd(rs.getInt("dateProd"));
                    nab.setStorno(rs.getString("storno"));
                    nab.setPopis(rs.getString("popis"));
                    nab.setPunkt(rs.getString("punkt"));
                    // When the left join found no price, cena1 is SQL NULL and JDBC getDouble
                    // returns 0.
                    nab.setCenaRegularProdazna(rs.getDouble("cena1"));
                    list.add(nab);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Next receipt number for a sale date: with a highest smetkaBr of 7 it returns 8, and with no
     * rows the max is NULL, which getInt reads as 0, so it returns 1.
     */
    public int checkMaxBr(int date) {
        int id = 0;
            String check = "select max(smetkaBr) as maxId from KARTICA where dateProd = " + date;
            try {
                rs = st.executeQuery(check);
                if (rs.next()) {
                    id = rs.getInt("maxId");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return id + 1;
    }

    /**
     * Same next-number rule as checkMaxBr, applied to markerBr in SMETKA for the given date.
     */
    public int checkMaxMarker(int date) {
        int id = 0;
        String check = "select max(markerBr) as maxId from SMETKA where date = " + date;
        try {
            rs = st.executeQuery(check);
            if (rs.next()) {
                id = rs.getInt("maxId");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return id + 1;
    }

    /**
     * Next Id within one document: only rows with that entry date and document number count, so
     * each brojDok numbers from 1 independently.
     */
    public int checkMaxId(int date, String brojDok) {
        int id = 0;
            String check = "select max(Id) as maxId from KARTICA where dateVnes = " + date + " and brojDok = ?";
            try {
                PreparedStatement ps = con.prepareStatement(check);
                ps.setString(1, brojDok);
                rs = ps.executeQuery();
                if (rs.next()) {
                    id = rs.getInt("maxId");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return id + 1;
    }

    /**
     * Inserts one purchase row. The surovina column comes from isArtiklSurovinaBySifra rather than
     * from the object, and a failure is only printed.
     */
    public void insertNabavka(Kartica nab) {
        String query = "insert into KARTICA(brojDok, sifraArt, name, " +
                "kolicina, edinicaMerka, dateVnes, dateProd, kolicinaProd, " +
                "komitent, orgEdinica, id, edCena, totalCena," +
                " edCenaDDV, totalCenaDDV, punkt, tarifa_n, surovina, tipDokument, brDokOdDob, redenBroj, time, cena, tarifa, popust) " +
                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            try {
                // This local statement shadows the field st; the batch holds a single row and runs
                // immediately.
                PreparedStatement st = con.prepareStatement(query);

                st.setString(1, nab.getBrojDok());
                st.setString(2, nab.getSifraArt());
                st.setString(3, nab.getName());
                st.setDouble(4, nab.getKolicina());
                st.setString(5, nab.getEdinicaMerka());
                st.setInt(6, nab.getDateVnes());
                st.setInt(7, nab.getDateProd());
                st.setDouble(8, nab.getKolicinaProd());
                st.setString(9, nab.getKomitent());
                st.setString(10, nab.getOrgEdinica());
                st.setInt(11, nab.getFakturaId());
                st.setDouble(12, nab.getEdCena());
                st.setDouble(13, nab.getTotalCena());
                st.setDouble(14, nab.getEdCenaDDV());
                st.setDouble(15, nab.getTotalCenaDDV());
                st.setString(16, nab.getPunkt());
                st.setString(17, nab.getTarifa_n());
                st.setBoolean(18, isArtiklSurovinaBySifra(nab.getSifraArt()));
                st.setString(19, nab.getTipDokument());
                st.setString(20, nab.getBrDokOdDOb());
                st.setInt(21, nab.getRedenBroj());
                st.setString(22, nab.getTime());
                st.setDouble(23, nab.getCena());
                st.setString(24, nab.getTarifa());
                st.setInt(25, nab.getPopust());

                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }

    /**
     * Inserts a row only if no row with popis 'p' exists for the same article and entry date. That
     * check uses the literal 'p' whatever popis is passed, while the insert stores the passed
     * value.
     */
    public void insertKartica(Kartica kar, String popis) {
        try {
            String selectQuery = "select sifraArt from KARTICA where sifraArt = ? and " +
                    "dateVnes = " + kar.getDateVnes() + " and popis = 'p'";
            PreparedStatement selectSt = con.prepareStatement(selectQuery);
            selectSt.setString(1, kar.getSifraArt());
            rs = selectSt.executeQuery();
            // An existing match is only reported on the console; nothing is written or updated in
            // that case.
            boolean check = rs.next();
            if (check)
                System.out.println("Already exists");
            else {
                String query = "insert into KARTICA(brojDok, sifraArt, name, " +
                        "kolicina, edinicaMerka, dateProd, dateVnes, kolicinaProd, " +
                        "komitent, orgEdinica, smetkaBr, total, popis, tarifa, " +
                        "mkProduct, cena, rabotnik, marker, popust, redenBroj, isFiscal, punkt, time, paycard, edCenaDDV, surovina, tipDokument, storno, sector, masaId) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                PreparedStatement st = con.prepareStatement(query);

                st.setString(1, kar.getBrojDok());
                st.setString(2, kar.getSifraArt());
                st.setString(3, kar.getName());
                st.setDouble(4, kar.getKolicina());
                st.setString(5, kar.getEdinicaMerka());
                st.setInt(6, kar.getDateProd());
                st.setInt(7, kar.getDateVnes());
                st.setDouble(8, kar.getKolicinaProd());
                st.setString(9, kar.getKomitent());
                st.setString(10, kar.getOrgEdinica());
                st.setInt(11, kar.getSmetkaBr());
                st.setDouble(12, kar.getTotal());
                st.setString(13, popis);
                st.setString(14, kar.getTarifa());
                st.setBoolean(15, kar.isMkProduct());
                st.setDouble(16, kar.getCena());
                st.setString(17, kar.getRabotnik());
                st.setBoolean(18, kar.isMarker());
                st.setInt(19, kar.getPopust());
                st.setInt(20, kar.getRedenBroj());
                st.setBoolean(21, kar.isFiscal());
                st.setString(22, kar.getPunkt());
                st.setString(23, kar.getTime());
                st.setBoolean(24, kar.isPaycard());
                st.setDouble(25, kar.getEdCenaDDV());
                // As in insertNabavka, surovina is looked up by article code, not taken from kar.
                st.setBoolean(26, isArtiklSurovinaBySifra(kar.getSifraArt()));
                st.setString(27, kar.getTipDokument());
                st.setString(28, kar.getStorno());
                st.setString(29, kar.getSector());
                st.setInt(30, kar.getMasaID());
                st.addBatch();
                st.executeBatch();
            }
        } catch (SQLException e) {
            // Any SQLException from the check or the insert leads here, overwriting the quantity
            // of existing popis rows for this article and date instead of inserting.
            updatePopisRecord(kar.getSifraArt(), kar.getKolicina(), kar.getDateVnes());
        }
    }

    /**
     * Inserts an invoice line unless a matching one exists. The check compares receipt number,
     * article, sale date and popis, ignoring raw-material, cancelled and tipDokument '23' rows.
     */
    public void insertKarticaForFaktura(Kartica kar, String popis) {
        String selectQuery = "SELECT smetkaBr FROM KARTICA WHERE smetkaBr = ? AND sifraArt = ? AND dateProd = ?  AND popis = ? AND (surovina = false OR surovina is null) AND (storno = '' OR storno is null) AND tipDokument != '23'";
        String insertQuery = "INSERT INTO KARTICA(brojDok, sifraArt, name, kolicina, edinicaMerka, dateProd, dateVnes, kolicinaProd, komitent, orgEdinica, smetkaBr, total, popis, tarifa, mkProduct, cena, rabotnik, marker, popust, redenBroj, isFiscal, punkt, time, paycard, edCenaDDV, surovina, tipDokument, sector, masaId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            // Both statements are closed automatically when the block exits, including on
            // exceptions.
            try (PreparedStatement selectSt = con.prepareStatement(selectQuery);
                 PreparedStatement insertSt = con.prepareStatement(insertQuery)) {

                // Първо проверяваме дали вече съществува
                selectSt.setInt(1, kar.getSmetkaBr());
                selectSt.setString(2, kar.getSifraArt());
                selectSt.setInt(3, kar.getDateProd());
                selectSt.setString(4, popis);

                ResultSet rs = selectSt.executeQuery();

                if (rs.next()) {
                    System.out.println("Already exists");
                } else {

                    // Ако не съществува → правим INSERT
                    insertSt.setString(1, kar.getBrojDok());
                    // The insert stores the trimmed code, while the existence check above bound
                    // the untrimmed one, so a code with surrounding spaces is looked up
                    // differently from how it is stored.
                    insertSt.setString(2, kar.getSifraArt().trim());
                    System.out.println("Allowed Sifra: " + kar.getSifraArt());
                    insertSt.setString(3, kar.getName());
                    insertSt.setDouble(4, kar.getKolicina());
                    insertSt.setString(5, kar.getEdinicaMerka());
                    insertSt.setInt(6, kar.getDateProd());
                    insertSt.setInt(7, kar.getDateVnes());
                    insertSt.setDouble(8, kar.getKolicinaProd());
                    insertSt.setString(9, kar.getKomitent());
                    insertSt.setString(10, kar.getOrgEdinica());
                    insertSt.setInt(11, kar.getSmetkaBr());
                    insertSt.setDouble(12, kar.getTotal());
                    insertSt.setString(13, popis);
                    insertSt.setString(14, kar.getTarifa());
                    insertSt.setBoolean(15, kar.isMkProduct());
                    insertSt.setDouble(16, kar.getCena());
                    insertSt.setString(17, kar.getRabotnik());
                    insertSt.setBoolean(18, kar.isMarker());
                    insertSt.setInt(19, kar.getPopust());
                    insertSt.setInt(20, kar.getRedenBroj());
                    // Every row inserted here is marked fiscal regardless of kar.isFiscal(), and
                    // the sector and masaId columns get the fixed values "0" and 0.
                    insertSt.setBoolean(21, true);
                    insertSt.setString(22, kar.getPunkt());
                    insertSt.setString(23, kar.getTime());
                    insertSt.setBoolean(24, kar.isPaycard());
                    insertSt.setDouble(25, kar.getEdCenaDDV());
                    // Unlike the other inserts, surovina here comes from the object itself.
                    insertSt.setBoolean(26, kar.isSurovina());
                    insertSt.setString(27, kar.getTipDokument());
                    insertSt.setString(28, "0");
                    insertSt.setInt(29, 0);

                    insertSt.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the stack trace is printed and then the same popis-quantity fallback as
            // insertKartica runs, keyed by entry date rather than sale date.
            updatePopisRecord(kar.getSifraArt(), kar.getKolicina(), kar.getDateVnes());
        }
    }

    public void updatePopisRecord(String sifra, double kolicina, int date) {
            // Sets the quantity on every popis row for this article and entry date, so several
            // rows can change together; zero matches are not reported.
            String query = "update KARTICA set kolicina = ? where sifraArt = ? and dateVnes = " + date + " and popis is not null";
            try {
                PreparedStatement st = con.prepareStatement(query);

                st.setDouble(1, kolicina);
                st.setString(2, sifra);

                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }

    /**
     * Rows are located by the old document number orgBrDok, the article code and entry date taken
     * from nab, so this can renumber a document, while sifraArt and dateVnes are written back with
     * the same values they were matched on.
     */
    public void updateNabavka(Kartica nab, String orgBrDok) {
        String query = "update KARTICA set name =?, kolicina =?, edinicaMerka =?, dateVnes =?, kolicinaProd =?, sifraArt =?," +
                " komitent =?, brojDok =?, edCenaDDV =?, totalCenaDDV =?, edCena=?, totalCena=?, brDokOdDob = ?, popust =?, cena = ?" +
                "where brojDok = ? and sifraArt = ? and dateVnes = " + nab.getDateVnes();
            try {
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1, nab.getName());
                st.setDouble(2, nab.getKolicina());
                st.setString(3, nab.getEdinicaMerka());
                st.setInt(4, nab.getDateVnes());
                st.setDouble(5, nab.getKolicinaProd());
                st.setString(6, nab.getSifraArt());
                st.setString(7, nab.getKomitent());
                st.setString(8, nab.getBrojDok());
                st.setDouble(9, nab.getEdCenaDDV());
                st.setDouble(10, nab.getTotalCenaDDV());
                st.setDouble(11, nab.getEdCena());
                st.setDouble(12, nab.getTotalCena());
                st.setString(13, nab.getBrDokOdDOb());
                st.setInt(14, nab.getPopust());
                System.out.println(nab.getCena());
                st.setDouble(15, nab.getCena());
                // Parameter 16 is the pre-edit document number; parameter 8 above holds the new
                // one, which is how brojDok gets changed.
                st.setString(16, orgBrDok);
                st.setString(17, nab.getSifraArt());
                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }
}
