/*
 * Reads and updates the KARTICA and Client tables over one shared JDBC connection, and turns the
 * rows into Kartica, Razliki and Client objects. Each read method builds a query, walks the result
 * set and copies chosen columns onto an object built with default values, so any field not copied
 * keeps its constructor default. Most methods print an SQLException and return whatever they had
 * collected. fakturaToFiscal and selectMaxPopis pass the exception on, and getPopisniRazliki wraps
 * it. Every method dereferences con or st, so both must be set before the first call. The
 * result-set fields are shared, so each call replaces what the previous one left there.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Razliki;

public class DBConnect {
    /**
     * Static, so every instance shares it; all prepared statements in this class are created from
     * it.
     */
    public static Connection con;
    /**
     * Runs the queries built as plain strings. A new query on a JDBC Statement closes the
     * ResultSet it returned before, which is why the nested queries in getPopisniRazliki go
     * through separate prepared statements.
     */
    private Statement st;
    private Statement st2;
    /**
     * These are fields rather than locals, so every query overwrites the rows left by the previous
     * call; rs2 holds the second-stage queries in getKarticaHistory and getPopisniRazliki.
     */
    private ResultSet rs;
    private ResultSet rs2;

    /**
     * Used as round-then-parse: 3.14159 formats as "3.14" and parses back to 3.14, and zero
     * formats as ".00", which parses to 0.0.
     */
    static DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Builds an article's history in two stages: first the dates of its popis rows, then, for each
     * of those dates, every row of the article from that date on. Results for successive dates are
     * appended, so a row after several counts appears several times. With counts at 10 and 20, a
     * row with dateVnes 25 is added twice.
     */
    public ArrayList<Kartica> getKarticaHistory(String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();

        // dates of the stock counts (popis) recorded for this article
        ArrayList<Integer> popisDates = new ArrayList<>();
        // Rows with dateVnes 0 are skipped. The ascending order makes the history begin with the
        // earliest count.
        String findPopisDates = "select dateVnes from KARTICA where sifraArt = ?"
                + " and popis is not null and dateVnes != " + 0 + " order by dateVnes asc";
        try {
            PreparedStatement ps = con.prepareStatement(findPopisDates);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                int i = rs.getInt("dateVnes");
                popisDates.add(i);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Integer integer : popisDates) {
            int i = integer;
            String query = "select * from KARTICA where sifraArt = ?"
                    + " and (dateVnes >= " + i + " or dateProd >= " + i + ") order by dateVnes asc";
            try {
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, sifra);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                            0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "",
                            0.0, 0.0, 0.0, "", 0.0);
                    // fakturaId receives the row's own id column, not a document number.
                    nab.setFakturaId(rs2.getInt("id"));
                    nab.setKomitent(rs2.getString("komitent"));
                    nab.setBrojDok(rs2.getString("brojDok"));
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name").trim());
                    nab.setKolicina(rs2.getDouble("kolicina"));
                    nab.setEdinicaMerka(rs2.getString("edinicaMerka"));
                    nab.setDateVnes(rs2.getInt("dateVnes"));
                    nab.setDateProd(rs2.getInt("dateProd"));
                    nab.setKolicinaProd(rs2.getDouble("kolicinaProd"));
                    nab.setOrgEdinica(rs2.getString("orgEdinica"));
                    nab.setStorno(rs2.getString("storno"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setTarifa(rs2.getString("tarifa"));
                    list.add(nab);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the lines of one receipt, matched by smetkaBr and dateProd, but only once isFiscal
     * is true, which fakturaToFiscal sets.
     */
    public ArrayList<Kartica> getSmetkaById(int smetkaBr, int dateProd) {
        ArrayList<Kartica> list = new ArrayList<>();

        // In SQL, null = false is not true, so the explicit "is null" branch is needed to keep
        // rows whose surovina was never set; only rows with surovina true are dropped.
        String query = "select * from KARTICA where smetkaBr = "
                + smetkaBr + " and isFiscal = true and dateProd = " + dateProd
                + " and (surovina = false or surovina is null)";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                kartica.setName(rs.getString("name"));
                kartica.setMkProduct(rs.getBoolean("mkProduct"));
                kartica.setTarifa(rs.getString("tarifa"));
                // The stored cena is copied into cenaWithPopustProdazna, next to the separate
                // popust and total columns.
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setTotal(rs.getDouble("total"));
                // paycard is read only here; getFakturaById leaves it at its default.
                kartica.setPaycard(rs.getBoolean("paycard"));
                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Same selection and mapping as getSmetkaById, but without the isFiscal filter, so it finds
     * the lines both before and after fakturaToFiscal has run.
     */
    public ArrayList<Kartica> getFakturaById(int smetkaBr, int dateProd) {
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where smetkaBr = "
                + smetkaBr + " and dateProd = " + dateProd
                + " and (surovina = false or surovina is null)";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                kartica.setName(rs.getString("name"));
                kartica.setMkProduct(rs.getBoolean("mkProduct"));
                kartica.setTarifa(rs.getString("tarifa"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setTotal(rs.getDouble("total"));
                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Marks every row sharing the card's smetkaBr and dateProd as fiscal, not just the given line.
     * Errors reach the caller instead of being printed.
     */
    public void fakturaToFiscal(Kartica kart) throws SQLException {
        String query = "update KARTICA set isFiscal = true" +
                " where smetkaBr = " + kart.getSmetkaBr()
                + " and dateProd = " + kart.getDateProd();

        st.execute(query);
    }

    /**
     * Maps the widest set of purchase columns of all the readers, including prices with and
     * without DDV, punkt and the supplier's document number.
     */
    public ArrayList<Kartica> getNabavka() {
        ArrayList<Kartica> list = new ArrayList<>();
        // Newest dateVnes first, then brojDok descending; id ascending keeps the lines of one
        // document in insertion order.
        String query = "select * from KARTICA where dateProd = " + 0 + " and tipDokument = '03' or tipDokument = '06' order by dateVnes desc, brojDok desc, id asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                nab.setFakturaId(rs.getInt("id"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name").trim());
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setStorno(rs.getString("storno"));
                nab.setPopust(rs.getInt("popust"));
                nab.setPopis(rs.getString("popis"));
                nab.setEdCena(rs.getDouble("edCena"));
                nab.setEdCenaDDV(rs.getDouble("edCenaDDV"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setPunkt(rs.getString("punkt"));
                nab.setBrDokOdDOb(rs.getString("brdokoddob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTime(rs.getString("time"));
                // The cena column lands in cenaRegularProdazna here, unlike getSmetkaById, which
                // puts it in cenaWithPopustProdazna.
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                list.add(nab);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads every line of one document, identified by its entry date and brojDok; brojDok is bound
     * as a parameter, while the int date is spliced into the text.
     */
    public ArrayList<Kartica> getNabavkaByBrDok(int dateVnes, String brojDok) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * from KARTICA where dateVnes = " + dateVnes
                + " and brojDok = ? order by dateVnes desc, brojDok asc, id asc";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, brojDok);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "",
                        0.0, 0.0, 0.0, "", 0.0);
                nab.setFakturaId(rs.getInt("id"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name").trim());
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setPopust(rs.getInt("popust"));
                nab.setStorno(rs.getString("storno"));
                nab.setPopis(rs.getString("popis"));
                nab.setEdCena(rs.getDouble("edCena"));
                nab.setEdCenaDDV(rs.getDouble("edCenaDDV"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setPunkt(rs.getString("punkt"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                nab.setTarifa(rs.getString("tarifa"));
                // DDVNabavno is the gap between the totals, rounded by df: totalCenaDDV 59.99 and
                // totalCena 50.84 give about 9.150000000000006, which formats as "9.15" and is
                // stored as 9.15.
                nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - nab.getTotalCena())));
                list.add(nab);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    //popisni razliki

    public ArrayList<String> getPopisDates() {
        // Lists each distinct dateVnes whose rows have popis exactly 'p', returned as text; no
        // order is requested, so the database decides it.
        ArrayList<String> list = new ArrayList<>();

        String query = "select distinct dateVnes from KARTICA where popis = 'p'";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                String s = rs.getString("dateVnes");
                list.add(s);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the latest dateVnes with popis 'p'. With no such row, MAX yields SQL NULL, getInt
     * reads it as 0, and the method returns 0.
     */
    public int selectMaxPopis() throws SQLException {
        int maxDate = 0;
        String query = "select MAX(dateVnes) as maxDate from kartica where popis = 'p' ";
        rs = st.executeQuery(query);
        // An aggregate without GROUP BY returns exactly one row, so this loop runs once.
        while (rs.next()) {
            maxDate = rs.getInt("maxDate");
        }
        return maxDate;
    }

    /**
     * Loads the count lines of one date. Any non-empty popis qualifies here, which is wider than
     * the popis = 'p' test in getPopisDates and selectMaxPopis.
     */
    public ArrayList<Kartica> listOfPopisi(int date) {
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where dateVnes = " + date + " and popis is not null and popis != ''";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "",
                        "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                nab.setFakturaId(rs.getInt("id"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name").trim());
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setStorno(rs.getString("storno"));
                nab.setPopis(rs.getString("popis"));
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                list.add(nab);
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Compares the two most recent counts. For each article moved between them, it adds up
     * purchases and sales to get an expected stock, then stores how far the newer count differs
     * from that stock.
     */
    public ArrayList<Razliki> getPopisniRazliki() {
        ArrayList<Razliki> list = new ArrayList<>();

        // Second-latest count date: with popis rows at 100, 200 and 300, the subquery gives 300
        // and this gives 200. With only one count date, MAX finds nothing and prethodenDatum stays
        // 0.
        String findPrethodenPopis = "select max(dateVnes) as prethodenPopis from KARTICA " +
                "where dateVnes < (select max(dateVnes) from KARTICA where popis is not null) " +
                "and popis is not null";
        String findPosledenPopis = "select max(dateVnes) as maxDate from KARTICA where popis is not null";
        int prethodenDatum = 0;
        int novDatum = 0;
        try {
            // listOfPopisi runs its own query on st and overwrites rs, so each date must be fully
            // read from rs before that call.
            rs = st.executeQuery(findPrethodenPopis);
            while (rs.next()) {
                prethodenDatum = rs.getInt("prethodenPopis");
            }
            ArrayList<Kartica> prethodenPopis = listOfPopisi(prethodenDatum);
            rs = st.executeQuery(findPosledenPopis);
            while (rs.next()) {
                novDatum = rs.getInt("maxDate");
            }
            ArrayList<Kartica> novPopis = listOfPopisi(novDatum);

            // Collects distinct sifraArt and name pairs, so an article stored under two spellings
            // of its name yields two Razliki entries.
            String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= "
                    + prethodenDatum + " and dateVnes < " + novDatum +
                    ") or (dateProd >= " + prethodenDatum + " and dateProd < " + novDatum
                    + ") and popis is not null";
            rs = st.executeQuery(query);
            while (rs.next()) {
                Razliki raz = new Razliki("", "", "", 0, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0.0);
                raz.setSifra(rs.getString("sifraArt"));
                raz.setName(rs.getString("name"));
                raz.setPrethodenDatum(prethodenDatum);
                raz.setNovDatum(novDatum);

                // If an article has several lines in one count, the last match wins. The unit from
                // the newer count overrides the older one.
                for (Kartica k : prethodenPopis) {
                    if (k.getSifraArt().equals(raz.getSifra())) {
                        raz.setPrethodnaKolicina(k.getKolicina());
                        raz.setMerka(k.getEdinicaMerka());
                    }
                }
                for (Kartica k : novPopis) {
                    if (k.getSifraArt().equals(raz.getSifra())) {
                        raz.setNovKolicina(k.getKolicina());
                        raz.setMerka(k.getEdinicaMerka());
                    }
                }

                // The window includes rows dated exactly prethodenDatum, so the earlier count's
                // own kolicina enters sumNabaveno, and excludes rows dated novDatum. It runs on
                // its own prepared statement and rs2, so the open rs of the outer loop is not
                // closed.
                String finalQuery = "select sum(kolicina) as sumNabaveno, sum(kolicinaProd) as sumProdadeno from KARTICA " +
                        "where sifraArt = ?" +
                        " and ((dateVnes >= " + raz.getPrethodenDatum() +
                        " and dateVnes < " + raz.getNovDatum() + ") " +
                        "or (dateProd >= " + prethodenDatum + " and dateProd < " + novDatum + "))";
                PreparedStatement ps = con.prepareStatement(finalQuery);
                ps.setString(1, raz.getSifra());
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    // SUM over no matching rows is NULL, which getDouble reads as 0, giving 0.0
                    // after rounding. The aggregate returns a single row, so each article is added
                    // once.
                    raz.setNabaveno(Double.parseDouble(df.format(rs2.getDouble("sumNabaveno"))));
                    raz.setProdadeno(Double.parseDouble(df.format(rs2.getDouble("sumProdadeno"))));
                    raz.setProgSostojba(raz.getNabaveno() - raz.getProdadeno());
                    // Example: nabaveno 50 and prodadeno 30 give progSostojba 20; a new count of
                    // 18 gives razlika "-2.00", stored as -2.0.
                    raz.setRazlika(Double.parseDouble(df.format(raz.getNovKolicina() - raz.getProgSostojba())));
                    list.add(raz);
                }
            }
            return list;
        } catch (SQLException e) {
            // Unlike the other readers, a failure here is not swallowed: the caller gets an
            // unchecked exception and no partial list.
            throw new RuntimeException(e);
        }
    }


    //zatvoreni periodi

    public boolean checkZatvoren(int date) {
        // Stays false when no row has this dateProd or when the query fails.
        boolean check = false;
        String query = "select zatvoren from KARTICA where dateProd = "
                + date;
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                // Each row overwrites check, so the result comes from whichever row the database
                // returns last; after setZatvoren all rows of that date hold true.
                check = rs.getBoolean("zatvoren");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return check;
    }

    //komitent

    public ArrayList<Client> getKomitentList() {
        // Only name and sifra are copied from each Client row; the other constructor fields keep
        // their defaults.
        ArrayList<Client> list = new ArrayList<>();
        String query = "select * from Client";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Client client = new Client("", "", "", "", "", "", false, "");
                client.setName(rs.getString("name"));
                client.setSifra(rs.getString("sifra"));
                list.add(client);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    //delivery note

    public ArrayList<Kartica> sortKarticaBySifra(String sifra) {
        // Finds purchase lines whose article code starts with the given text and whose dateProd is
        // 0, newest first.
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where sifraArt like ?" +
                " and dateProd = "
                + 0 + " and (tipDokument = '03' or tipDokument = '06') order by dateVnes desc, " +
                "brojDok asc, id asc";

        try {
            PreparedStatement ps = con.prepareStatement(query);
            // A prefix match: "12" finds "12", "123" and "12A". Since LIKE treats % and _ in the
            // input as wildcards, those characters widen the match.
            ps.setString(1, sifra + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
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
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setPopis(rs.getString("popis"));
                nab.setBrDokOdDOb(rs.getString("brDokOdDob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                list.add(nab);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Same mapping as sortKarticaBySifra plus cena, but it matches brojDok exactly. Sorting on
     * brojDok therefore has no effect, and rows order by date and then id.
     */
    public ArrayList<Kartica> sortKarticaByBrDok(String brDok){
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where brojDok = ?" +
                " and dateProd = "
                + 0 + " and (tipDokument = '03' or tipDokument = '06') order by dateVnes desc, " +
                "brojDok desc, id asc";

        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, brDok);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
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
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setPopis(rs.getString("popis"));
                nab.setBrDokOdDOb(rs.getString("brDokOdDob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                list.add(nab);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Reports whether any row has this dateProd.
     */
    public boolean checkIfDateHasPromet(int date) {
        boolean check = false;
        String query = "select sifraArt from KARTICA where dateprod = "
                + date;
        try {
            rs = st.executeQuery(query);
            // Each row sets the flag again, so the loop only needs to run once; it returns false
            // when there are no rows or the query fails.
            while (rs.next()) {
                check = true;
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return check;
    }

    /**
     * Flags every row of the given dateProd as zatvoren, which checkZatvoren then reads back. A
     * failure is only printed, so the caller cannot tell whether the update happened.
     */
    public void setZatvoren(int date) {
        String query = "update KARTICA set zatvoren = ? where dateProd = " + date;

        try {
            // This local st hides the field st. The batch holds the single parameterised update.
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, true);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
