/*
 * Reads and writes the tables KARTICA, ARTIKLI and CENOVNIK_NEW through the shared JDBC connection
 * con and maps rows into Kartica and Artikli objects. The KARTICA reads pick their query by
 * Main.user.prioritet: above 7 they see every matching row, otherwise only rows with isFiscal =
 * true. Query methods store their result in the instance field rs, so each query replaces the
 * previous one's result set, and a loop over one result must finish before another query method
 * runs. CENOVNIK_NEW keeps a dated price history: insertArtikl and updateArtikl add a row only
 * when the price differs from the newest one, and getLatestPrice and getArtBySifraFromKartica read
 * that newest row. Most methods catch SQLException, print it and return what they had built so
 * far, such as an empty list, false or a placeholder object.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import sample.Main;
import sample.Objects.Artikli;
import sample.Objects.Kartica;

public class DBConnect {

    /**
     * Static, so every DBConnect instance uses the same connection; it must be open before any
     * method runs, and updateArtikl turns its auto-commit off and back on for all users of it.
     */
    public static Connection con;

    /**
     * Plain statement used by the string-built queries in selectSmetkaBroj, both sortSmetka
     * methods and checkStorno; it must be created before those are called.
     */
    private Statement st;

    private Statement st2;

    private Statement st3;
    /**
     * Overwritten by every query method that assigns it, so it holds only the most recent result.
     */
    private ResultSet rs;

    /**
     * Returns each smetkaBr of the given date once, thanks to distinct, skipping rows whose storno
     * is set; if the query fails, the list is returned empty or partly filled.
     */
    public ArrayList<Integer> selectSmetkaBroj(int date) {
        ArrayList<Integer> lists = new ArrayList<>();
        // The date is pasted into the SQL as a bare number, and only storno values that are empty
        // or null count, so a row marked "s" by storniraj is left out.
        String findDistinctSmetkaBrMETA = "select distinct smetkaBr from KARTICA where dateProd = " + date + " and (storno = '' or storno is null)";
        String findDistinctSmetkaBrBETA = "select distinct smetkaBr from KARTICA where dateProd = " + date + " and (storno = '' or storno is null) and isFiscal = true ";

        try {
            // Users with prioritet above 7 get the unfiltered query; everyone else gets the one
            // that adds isFiscal = true.
            if (Main.user.prioritet > 7) {
                rs = st.executeQuery(findDistinctSmetkaBrMETA);
            } else {
                rs = st.executeQuery(findDistinctSmetkaBrBETA);
            }

            while (rs.next()) {
                int smetkaBr = rs.getInt("smetkaBr");

                lists.add(smetkaBr);
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return lists;
    }

    /**
     * Returns every non-marker, non-surovina row of one bill on one date, with no ORDER BY and no
     * storno filter, so cancelled rows are included and row order comes from the database.
     */
    public ArrayList<Kartica> sortSmetkaBySifra(int broj, int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        String sortMETA = "select * from KARTICA where smetkaBr = " + broj + " and dateProd = " + date + " and marker = false and (surovina = false or surovina is null)";
        String sortBETA = "select * from KARTICA where smetkaBr = " + broj + " and dateProd = " + date + " and marker = false and isFiscal = true and (surovina = false or surovina is null)";
        try {
            if (Main.user.prioritet > 7) {
                rs = st.executeQuery(sortMETA);
            } else {
                rs = st.executeQuery(sortBETA);
            }

            while (rs.next()) {
                // Only the fields set below are filled from the row; every other field keeps the
                // placeholder value passed to the constructor.
                Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setPopust(rs.getInt("popust"));
                // The row's cena column is stored as the discounted selling price, next to the
                // separate popust value.
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));

                list.add(kartica);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same mapping as sortSmetkaBySifra, but across all bills of one date, limited to tipDokument
     * '20', and it also fills rabotnik.
     */
    public ArrayList<Kartica> sortSmetkaByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // tipDokument is compared as text, so it must hold exactly the string 20 to match.
        String sortMETA = "select * from KARTICA where dateProd = " + date + " and marker = false and (surovina = false or surovina is null)and tipDokument = '20'";
        String sortBETA = "select * from KARTICA where dateProd = " + date + " and marker = false and isFiscal = true and (surovina = false or surovina is null)and tipDokument = '20'";
        try {
            if (Main.user.prioritet > 7) {
                rs = st.executeQuery(sortMETA);
            } else {
                rs = st.executeQuery(sortBETA);
            }

            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setRabotnik(rs.getString("rabotnik"));

                list.add(kartica);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns true as soon as any row of the bill on that date has storno exactly "s", though the
     * loop reads all rows; null values are skipped, no rows gives false, and there is no prioritet
     * filter here.
     */
    public boolean checkStorno(int smetkaBr, int dateProd) {
        boolean check = false;
        String query = "select storno from KARTICA where smetkaBr = " + smetkaBr + " and dateProd = " + dateProd;
        try {
            rs = st.executeQuery(query);

            while (rs.next()) {
                String storno = rs.getString("storno");
                if (storno != null) {
                    if (storno.equals("s")) {
                        check = true;
                    }
                }
            }
        } catch (SQLException throwable) {
            throwable.printStackTrace();
        }
        return check;
    }

    /**
     * Marks every row of the bill on that date with the given sifraArt: storno becomes "s",
     * kolicina is set from kolicinaProd, rabotnik becomes user and fakturaBr 0. Afterwards
     * checkStorno returns true for that bill.
     */
    public void storniraj(Kartica k, String user) {
        String s = "s";
        String query = "update KARTICA set storno = ?, kolicina = ?, rabotnik = ?, fakturaBr = 0" + " where smetkaBr = " + k.getSmetkaBr() + " and sifraArt = ? and dateProd = " + k.getDateProd();

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, s);
            st.setDouble(2, k.getKolicinaProd());
            st.setString(3, user);
            st.setString(4, k.getSifraArt());
            st.executeUpdate();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Deletes only rows where sifraArt, id (from getFakturaId), name, kolicina, dateVnes and
     * brojDok all match; brojDok is bound as its string form, so it is compared as text.
     */
    public void deleteNabavka(Kartica nab) {
        String query = "delete from KARTICA where sifraArt = ? and id = " + nab.getFakturaId() + " and name = ? and kolicina = " + nab.getKolicina() + " and dateVnes = " + nab.getDateVnes() + " and brojDok = ?";

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, nab.getSifraArt());
            st.setString(2, nab.getName());
            st.setString(3, String.valueOf(nab.getBrojDok()));
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every popis 'p' row with this sifraArt, kolicina and dateVnes, so identical rows are
     * all deleted together.
     */
    public void deletePopis(Kartica nab) {
        String p = "p";
        String query = "delete from KARTICA where sifraArt = ? and kolicina = " + nab.getKolicina() + " and dateVnes = " + nab.getDateVnes() + " and popis = '" + p + "'";

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, nab.getSifraArt());
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If several rows match, the last one's value wins, and no match gives false; unlike most
     * methods here, an SQLException is rethrown wrapped in a RuntimeException.
     */
    public boolean isArtiklSurovinaBySifra(String sifra) {
        boolean isSurovina = false;
        String query = "select surovina from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                isSurovina = rs.getBoolean("surovina");
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return isSurovina;
    }

    /**
     * Moves every article from category oldName to name in one update; SQLException goes to the
     * caller instead of being caught.
     */
    public void updateArtikliKategorija(String name, String oldName) throws SQLException {
        String query = "update ARTIKLI set kategorija = ? where kategorija = ?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, name);
        ps.setString(2, oldName);
        ps.executeUpdate();
    }

    /**
     * Inserts the article, then records its price in CENOVNIK_NEW unless the newest history row
     * already has exactly that price. It leaves auto-commit unchanged, unlike updateArtikl.
     */
    public void insertArtikl(Artikli art) {

        String insertArtiklSQL = "INSERT INTO ARTIKLI(sifra, tarifa, naziv, merka, prodcena11, mkProduct, kategorija, punkt, tarifa_n, barcode, surovina) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        String selectLastPriceSQL = "SELECT prodcena1 FROM CENOVNIK_NEW WHERE sifraArt = ? ORDER BY date DESC FETCH FIRST ROW ONLY";
        String insertPriceSQL = "INSERT INTO CENOVNIK_NEW(sifraArt, prodcena1, date) VALUES (?, ?, ?)";

        try (PreparedStatement st = con.prepareStatement(insertArtiklSQL); PreparedStatement sel = con.prepareStatement(selectLastPriceSQL); PreparedStatement ins = con.prepareStatement(insertPriceSQL)) {

            // 1. Insert article
            st.setString(1, art.getCode().trim());
            // Only the first four characters of the tariff are stored; a value shorter than four
            // characters throws StringIndexOutOfBoundsException, which the SQLException handler
            // does not catch.
            st.setString(2, art.getTarifaProdazna().substring(0, 4));
            st.setString(3, art.getName());
            st.setString(4, art.getMerka());
            st.setDouble(5, art.getCena());
            st.setBoolean(6, art.isMkProduct());
            st.setString(7, art.getKategorija());
            st.setString(8, art.getPunkt());
            st.setString(9, art.getTarifaNabavna().substring(0, 4));
            st.setString(10, art.getBarcode());
            st.setBoolean(11, art.isSurovina());
            st.executeUpdate();

            // 2. Check last price
            sel.setString(1, art.getCode());
            ResultSet rs = sel.executeQuery();

            boolean shouldInsert = true;
            // A brand-new code usually has no history yet, so no row comes back, shouldInsert
            // stays true and the first price is recorded.
            if (rs.next()) {
                double lastPrice = rs.getDouble("prodcena1");
                // This is exact equality: a last price of 120.0 and a cena of 120.0 skip the
                // insert, while 125.0 adds a new row.
                if (Double.compare(lastPrice, art.getCena()) == 0) {
                    shouldInsert = false; // same price as last → skip insert
                }
            }

            // 3. Insert into CENOVNIK_NEW if price is new
            if (shouldInsert) {
                // The time comes from the client clock, while updateArtikl uses the database's
                // CURRENT_TIMESTAMP; getLatestPrice orders both kinds by date.
                Timestamp now = new Timestamp(System.currentTimeMillis());
                ins.setString(1, art.getCode());
                ins.setDouble(2, art.getCena());
                ins.setTimestamp(3, now);
                ins.executeUpdate();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last matching row wins; an unknown sifra or a failed query returns false.
     */
    public boolean checkMkProduct(String sifra) {
        boolean check = false;
        String query = "select mkProduct from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                check = rs.getBoolean("mkProduct");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return check;
    }

    /**
     * In one transaction it updates the ARTIKLI row found by oldSifra, moves KARTICA rows from
     * oldSifra to the new code, and adds a price row only if the price changed. Existing
     * CENOVNIK_NEW rows are not renamed.
     */
    public void updateArtikl(Artikli art, String oldSifra) {
        String updateArtikli = "UPDATE ARTIKLI SET naziv = ?, sifra = ?, merka = ?, mkProduct = ?, tarifa = ?, " + "kategorija = ?, punkt = ?, tarifa_n = ?, barcode = ?, surovina = ?, prodcena11 = ? WHERE sifra = ?";
        String updateKartica = "UPDATE KARTICA SET name = ?, sifraArt = ?, edinicaMerka = ?, mkProduct = ? WHERE sifraArt = ?";
        String insertCenovnik = "INSERT INTO CENOVNIK_NEW (sifraArt, prodcena1, date) VALUES (?, ?, CURRENT_TIMESTAMP)";

        try {
            con.setAutoCommit(false); // start transaction

            // Get last price before update
            double lastPrice = getLatestPrice(oldSifra);
            // getLatestPrice returns -1 when there is no history, so an article without price rows
            // always counts as changed; for example, -1 against 99.5 leads to an insert.
            boolean priceChanged = Double.compare(lastPrice, art.getCena()) != 0;

            // Update ARTIKLI
            try (PreparedStatement st = con.prepareStatement(updateArtikli)) {
                st.setString(1, art.getName());
                st.setString(2, art.getCode());
                st.setString(3, art.getMerka());
                st.setBoolean(4, art.isMkProduct());
                // The full tariff strings are stored here, whereas insertArtikl keeps only their
                // first four characters.
                st.setString(5, art.getTarifaProdazna());
                st.setString(6, art.getKategorija());

                // Handle punkt null/empty safely
                String punkt = art.getPunkt();
                // Only the first character of punkt is stored, so "AB" becomes "A"; null and empty
                // values are passed through unchanged.
                st.setString(7, punkt != null && !punkt.isEmpty() ? punkt.substring(0, 1) : punkt);

                st.setString(8, art.getTarifaNabavna());
                st.setString(9, art.getBarcode());
                st.setBoolean(10, art.isSurovina());
                st.setDouble(11, art.getCena());
                st.setString(12, oldSifra);

                st.executeUpdate();
            }

            // Update KARTICA
            try (PreparedStatement st2 = con.prepareStatement(updateKartica)) {
                st2.setString(1, art.getName());
                st2.setString(2, art.getCode());
                st2.setString(3, art.getMerka());
                st2.setBoolean(4, art.isMkProduct());
                // KARTICA rows are found by oldSifra, so after a code change the existing rows
                // carry the new sifraArt, name, unit and mkProduct flag.
                st2.setString(5, oldSifra);

                st2.executeUpdate();
            }

            // Insert into CENOVNIK_NEW only if price changed
            if (priceChanged) {
                try (PreparedStatement st3 = con.prepareStatement(insertCenovnik)) {
                    // The new price row is filed under the new code, so from then on
                    // getLatestPrice for that code sees this row.
                    st3.setString(1, art.getCode());
                    st3.setDouble(2, art.getCena());
                    st3.executeUpdate();
                }
            }

            con.commit(); // commit transaction

        } catch (SQLException e) {
            try {
                // Undoes the ARTIKLI, KARTICA and CENOVNIK_NEW changes together when any of them
                // throws SQLException.
                con.rollback(); // rollback if error occurs
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            try {
                // Turns auto-commit back on even after a rollback, so the other methods sharing
                // con commit each statement immediately again.
                con.setAutoCommit(true); // restore default
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the newest prodcena1 for the code by date, or -1 when there is no row or the query
     * fails; callers must read -1 as no price.
     */
    public double getLatestPrice(String sifra) {
        String sql = "SELECT prodcena1 FROM CENOVNIK_NEW WHERE sifraArt = ? ORDER BY date DESC FETCH FIRST 1 ROW ONLY";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, sifra);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getDouble("prodcena1");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1; // If no price found
    }

    /**
     * Fills a Kartica from the ARTIKLI row, plus the price from the CENOVNIK_NEW row whose date
     * equals that article's latest date. An article with no price rows still matches through the
     * LEFT JOIN, and getDouble turns the NULL price into 0. If no article matches, the placeholder
     * comes back unchanged.
     */
    public Kartica getArtBySifraFromKartica(String sifra) {
        Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
        String query = "SELECT a.*,        c.prodcena1 " + "FROM ARTIKLI a " + "LEFT JOIN CENOVNIK_NEW c " + "    ON a.sifra = c.sifraArt " + "   AND c.date = ( " + "       SELECT MAX(c2.date) " + "       FROM CENOVNIK_NEW c2 " + "       WHERE c2.sifraArt = a.sifra " + "   ) WHERE a.sifra = ? ";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                nab.setSifraArt(rs.getString("sifra"));
                nab.setName(rs.getString("naziv").trim());
                nab.setEdinicaMerka(rs.getString("merka"));
                nab.setPunkt(rs.getString("punkt"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setCenaRegularProdazna(rs.getDouble("prodcena1"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nab;
    }

    /**
     * The price comes from the prodcena11 column of ARTIKLI, which insertArtikl and updateArtikl
     * set from cena, and not from the CENOVNIK_NEW history.
     */
    public Artikli getArtBySifra(String sifra) {
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
        String query = "select * from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();

            while (rs.next()) {
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("naziv").trim());
                art.setMerka(rs.getString("merka"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setCena(rs.getDouble("prodcena11"));

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return art;
    }

    /**
     * Reads the same fields as getArtBySifra but never sets cena, which keeps its placeholder
     * value; an unknown sifra returns the placeholder object untouched.
     */
    public Artikli matchArtBySifra(String sifra) {
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
        String query = "select * from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();

            while (rs.next()) {
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("naziv").trim());
                art.setMerka(rs.getString("merka"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return art;
    }

    /**
     * Returns the category's articles except those with surovina = true, sorted by sifra as text,
     * so "10" comes before "9"; codes are trimmed but names are not.
     */
    public ArrayList<Artikli> getArtByCategory(String category) {
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from ARTIKLI where kategorija = ? and (surovina = false or surovina is null) order by sifra asc";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, category);
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setCode(rs.getString("sifra").trim());
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setMerka(rs.getString("merka"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setKategorija(rs.getString("kategorija"));
                art.setPunkt(rs.getString("punkt"));

                list.add(art);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
