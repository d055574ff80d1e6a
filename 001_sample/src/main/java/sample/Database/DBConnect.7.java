/*
 * Builds stock lists and chart totals from the KARTICA ledger table, adding units and prices from
 * ARTIKLI and CENOVNIK_NEW. Most stock methods first read the latest dateVnes among rows that
 * carry a popis value and use it as a cutoff. They then select the distinct articles that have a
 * dateVnes or dateProd at or after that cutoff, and run one SUM query per article to get its saldo
 * and derive values from it. getLager does the same work with a fixed set of queries and in-memory
 * maps. All methods share con and the statement and result-set fields, so calls on one instance
 * must not overlap.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import sample.Objects.Kartica;

public class DBConnect {
    /**
     * Shared by every method; it must be open before any call, because statements are prepared on
     * it directly.
     */
    public static Connection con;
    /**
     * Runs the popis cutoff query in the stock and popis methods, so it must be ready before any
     * of them is called.
     */
    private Statement st;
    /**
     * Runs only the chart query, so that query's result set stays apart from the one held by st.
     */
    private Statement st2;
    private Statement st3;

    /**
     * Holds the cutoff result in the stock methods, but getMerka also assigns it, so its value
     * does not survive a getMerka call.
     */
    private ResultSet rs;
    /**
     * Holds the per-method article or row list that the inner loops walk.
     */
    private ResultSet rs2;
    /**
     * Holds the one-row saldo aggregate for the article currently being built.
     */
    private ResultSet rs3;

    // format number to 2 decimals
    static DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Returns one stock entry per article whose name contains the given text, counting only
     * movements since the last popis.
     */
    public ArrayList<Kartica> getLagerByName(String name) {
        ArrayList<Kartica> list = new ArrayList<>();

        // find nearest date and use that for the required data
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            // MAX over no matching rows still returns one row holding SQL NULL, and getInt turns
            // that into 0. With no popis at all, every row dated 0 or later counts, and this loop
            // always runs exactly once.
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // The same %name% pattern is tested against both the lowercased and the uppercased
                // name, so input typed all in lower case or all in upper case matches however the
                // stored name is cased, e.g. "mle" finds "Mleko". An article stored under two
                // different names yields two entries. The cutoff is concatenated as a number; only
                // the name is bound.
                String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and (lower(name) like ? or upper(name) like ?) ";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, "%" + name + "%");
                ps.setString(2, "%" + name + "%");
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    // Fields that are not set below keep the placeholder values given here.
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    // The unit lookup that follows calls getMerka, which reassigns rs. From then
                    // on the outer loop's next call reads that lookup's result set.
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));


                    // An aggregate without GROUP BY always returns exactly one row, so each
                    // article is added once. If none of its rows pass, for example because all of
                    // them are storno'd, the sums are NULL and getDouble gives 0.0. A null or
                    // empty storno counts as not reversed.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo, sum(total) as prodazna, sum(totalCenaDDV) as nabavnaDDV from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and (storno is null or storno = '')";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        // Stores getCena's result as the discounted selling price. totalCena below
                        // multiplies saldo by the Kartica's own getCena value.
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        nab.setSaldo(rs3.getDouble("saldo"));
                        // Worked example: saldo 10, edCenaDDV 30 and getCena 50 give saldoVrednost
                        // 300, totalCena 500, totalCenaDDV 300 and kolicina 200. In this method
                        // kolicina carries the margin, not a quantity.
                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        // take the cena from db (cena or cena with discount)
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // negative saldo has no value
                        if (nab.getSaldo() < 0) {
                            // A negative saldo zeroes the three totals, but saldoVrednost keeps
                            // the negative product, e.g. saldo −2 at 30 stays −60.
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            // Prints the error and returns whatever was collected so far. A RuntimeException from
            // getMerka is not caught here and leaves the method.
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same pipeline as getLagerByName, but selects articles whose code starts with sifra:
     * "12" picks 12, 120 and 12A.
     */
    public ArrayList<Kartica> getLagerBySifra(String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();

        // find nearest date and use that for the required data
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and sifraArt like ? ";
                PreparedStatement ps = con.prepareStatement(query);
                // Only a trailing % is added, so the match is a prefix match. A % or _ inside
                // sifra also acts as a LIKE wildcard.
                ps.setString(1, sifra + "%");
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "", "",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));

                    // Reads only saldo, and a null or empty storno counts as not reversed, as in
                    // getLagerByName.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and (storno is null or storno = '')";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        nab.setSaldo(rs3.getDouble("saldo"));
                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the single entry for an exact article code. If no row matches, the freshly
     * constructed placeholder comes back unchanged.
     */
    public Kartica getLagerByExactSifra(String sifra) {
        Kartica nab = new Kartica(0, "0", "","",0.0,"",
                0, 0, 0, "", 0, "", 0, 0,
                "", "", 0, 0, "", "",
                0,false, 0, 0,0, 0,
                "", 0, 0, 0, "", 0);

        // This cutoff query accepts rows with an empty popis as inventory rows, so it can pick a
        // later date than the other methods.
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null";
        try {
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // Because rabotnik is part of DISTINCT, an article recorded by several rabotnik
                // values is read several times. Each pass overwrites nab, so the last row read
                // wins.
                String query = "select distinct sifraArt, name, rabotnik from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and sifraArt = ? ";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, sifra);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));

                    nab.setRabotnik(rs2.getString("rabotnik"));

                    // Only a NULL storno counts as not reversed here, so rows whose storno is an
                    // empty string are summed too.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and storno is null";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take saldo
                        nab.setSaldo(rs3.getDouble("saldo"));

                        // edCenaDDV is never assigned in this method, so saldoVrednost and
                        // totalCenaDDV use the value left by the constructor.
                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return nab;
    }
    /**
     * Returns the whole stock with five queries in all: three lookup maps are filled first, then
     * one grouped KARTICA query is read. This avoids one query per article.
     */
    public ArrayList<Kartica> getLager() {
        ArrayList<Kartica> list = new ArrayList<>();
        try {
            // This local statement hides the field and is closed at the end of the normal path.
            Statement st = con.createStatement();
            // 1) Prevzemi merka iz ARTIKLI
            HashMap<String,String> merki = new HashMap<>();
            // Keys are trimmed here and at every other map fill and lookup, so codes padded with
            // spaces in any table still match. For a duplicate sifra the last row read wins.
            ResultSet rsMerki = st.executeQuery("SELECT sifra, merka FROM ARTIKLI");
            while (rsMerki.next()) {
                merki.put(rsMerki.getString("sifra").trim(), rsMerki.getString("merka"));
            }

            // 2) Prevzemi nabcena od najnoviot datum vo CENOVNIK_NEW
            HashMap<String,Double> nabCeni = new HashMap<>();
            // The correlated subquery keeps each article's rows at its own latest date. If several
            // rows share that date, the last one read wins in the map.
            String nabCenaQuery =
                    "SELECT c.sifraArt, c.nabcena " +
                            "FROM CENOVNIK_NEW c " +
                            "WHERE c.date = (" +
                            "SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = c.sifraArt" +
                            ")";
            // Running a new query on the same Statement closes its previous ResultSet. Each map
            // must therefore be fully drained before the next query runs.
            ResultSet rsNabCena = st.executeQuery(nabCenaQuery);
            while (rsNabCena.next()) {
                nabCeni.put(rsNabCena.getString("sifraArt").trim(), rsNabCena.getDouble("nabcena"));
            }

            // 3) Prevzemi NAJNOVIOT prodcena1 za sekoja sifraArt
            HashMap<String,Double> prodCeni = new HashMap<>();
            // Selects the same latest-date rows as nabCenaQuery, but reads prodcena1 from them.
            String prodCenaQuery =
                    "SELECT c.sifraArt, c.prodcena1 " +
                            "FROM CENOVNIK_NEW c " +
                            "WHERE c.date = (" +
                            "SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = c.sifraArt" +
                            ")";
            ResultSet rsProdCena = st.executeQuery(prodCenaQuery);
            while (rsProdCena.next()) {
                prodCeni.put(rsProdCena.getString("sifraArt").trim(), rsProdCena.getDouble("prodcena1"));
            }

            // 4) Osnovniot upit od KARTICA
            String query =
                    "SELECT k.sifraArt, " +
                            "MAX(k.name) AS name, " +
                            "SUM(k.kolicina - k.kolicinaProd) AS saldo, " +
                            "SUM(k.totalCenaDDV) AS nabavnaDDV " +
                            "FROM KARTICA k " +
                            "WHERE (" +
                            "    (k.dateVnes >= COALESCE((SELECT MAX(dateVnes) FROM KARTICA WHERE popis IS NOT NULL AND popis <> ''), 0)) " +
                            " OR (k.dateProd >= COALESCE((SELECT MAX(dateVnes) FROM KARTICA WHERE popis IS NOT NULL AND popis <> ''), 0))" +
                            ") " +
                            "AND (k.storno IS NULL OR k.storno = '') " +
                            "GROUP BY k.sifraArt " +
                            "ORDER BY LENGTH(k.sifraArt) DESC, k.sifraArt ASC";
            ResultSet rs = st.executeQuery(query);

            while (rs.next()) {
                // Trimmed so the code matches the trimmed map keys.
                String sifra = rs.getString("sifraArt").trim();
                double saldo = rs.getDouble("saldo");

                Kartica k = new Kartica(0, "0", "","",0.0,"",
                        0, 0, 0.0, "", 0, "", 0.0, 0,
                        "", "", 0.0, 0.0, "", "",
                        0,false, 0.0, 0.0,0.0, 0.0,
                        "", 0.0, 0.0, 0.0, "", 0.0);
                k.setSifraArt(sifra);
                k.setName(rs.getString("name"));
                k.setSaldo(saldo);

                // merka
                k.setEdinicaMerka(merki.getOrDefault(sifra, ""));
                // cena so DDV
                double nabCena = nabCeni.getOrDefault(sifra, 0.0);
                // prodajna so DDV
                double prodCena = prodCeni.getOrDefault(sifra, 0.0);

                // nabcena vo edCenaDDV
                k.setEdCenaDDV(nabCena);

                // prodcena1 go smestuvas vo cenaWithPopustProdazna
                k.setCenaWithPopustProdazna(prodCena);

                // saldo * nabcena => saldoVrednost (look for nabCena)
                k.setSaldoVrednost(saldo * nabCena);

                // prodazna vrednost => saldo * prodCena (look for prodCena)
                k.setTotalCena(saldo * prodCena);

                // nabavna vrednost = saldo * nabCena, razlikata vo kolicina
                k.setTotalCenaDDV(saldo * nabCena);
                // Worked example: saldo 4, nabCena 25 and prodCena 40 give saldoVrednost 100,
                // totalCena 160, totalCenaDDV 100 and kolicina 60. An article missing from
                // prodCeni gets 0.0, so its kolicina becomes −100.
                k.setKolicina(k.getTotalCena() - k.getTotalCenaDDV());

                // A negative saldo zeroes the totals but leaves saldoVrednost negative.
                if(saldo < 0) {
                    k.setTotalCena(0);
                    k.setTotalCenaDDV(0);
                    k.setKolicina(0);
                }
                // dodadi go zapisot vo listata
                list.add(k);
            }

            // Closing the statement also closes the result sets it produced.
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The punkt filter only decides which articles are listed. The saldo query below has no punkt
     * condition, so saldo totals every punkt.
     */
    public ArrayList<Kartica> getLagerByPunkt(String punkt) {
        ArrayList<Kartica> list = new ArrayList<>();
        // find nearest date and use that for the required data
        String findNearestPopis = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestPopis);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and punkt = ?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, punkt);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));
                    // Only a NULL storno counts as not reversed, so rows with an empty storno are
                    // summed.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and storno is null";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so  DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // take saldo
                        nab.setSaldo(rs3.getDouble("saldo"));

                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        // take the cena from db (cena or cena with discount)
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // negative saldo has no value
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Selects articles through their ARTIKLI category, so codes without an ARTIKLI row never
     * appear. An article seen under several names appears once per name.
     */
    public ArrayList<Kartica> getLagerByCategory(String category) {
        ArrayList<Kartica> list = new ArrayList<>();
        // find nearest date and use that for the required data
        String findNearestPopis = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestPopis);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // The category is bound as a parameter; the cutoff is concatenated as a number.
                String query = "SELECT DISTINCT k.sifraArt, k.name FROM KARTICA k JOIN ARTIKLI a ON k.sifraArt = a.sifra WHERE (k.dateVnes >= " + i + " OR k.dateProd >= " + i + ") AND a.kategorija = ?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, category);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));
                    // Counts all of the article's rows regardless of category, and only a NULL
                    // storno counts as not reversed.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and storno is null";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so  DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // take saldo
                        nab.setSaldo(rs3.getDouble("saldo"));

                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        // take the cena from db (cena or cena with discount)
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // negative saldo has no value
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the merka of the last matching ARTIKLI row, or "" when none matches. It reassigns
     * the shared rs field, and it wraps SQLException in a RuntimeException that the callers'
     * SQLException catch blocks do not stop.
     */
    public String getMerka(String sifra) {
        String merka = "";
        String query = "select merka from artikli where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while(rs.next()) {
                merka = rs.getString("merka");
            }
            return merka;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // get the kartica entries for an article since the last popis
    public ArrayList<Kartica> getKarticaPopis(String sifra) {
        // Collects every ledger row of the article since the cutoff, storno'd rows included.
        ArrayList<Kartica> list = new ArrayList<>();
        // find nearest date and use that for the required data
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // Popis rows always come first, then the rest. Within each group rows are sorted
                // by the later of dateProd and dateVnes (both CASE branches compute the same
                // value), then by time, then by larger kolicina. Example: a sale with dateProd 105
                // and dateVnes 0 sorts at 105.
                String query = "SELECT * FROM KARTICA WHERE sifraArt = ? AND (dateVnes >= " + i + " OR dateProd >= " + i + ") ORDER BY     CASE         WHEN popis IS NOT NULL AND popis <> '' THEN 1         ELSE 2     END,     CASE WHEN popis IS NOT NULL AND popis <> '' THEN         CASE             WHEN dateProd > dateVnes THEN dateProd             ELSE dateVnes         END     ELSE         CASE             WHEN dateProd > dateVnes THEN dateProd             ELSE dateVnes         END     END,     time,     kolicina DESC";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, sifra);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setFakturaId(rs2.getInt("id"));
                    nab.setKomitent(rs2.getString("komitent"));
                    nab.setBrojDok(rs2.getString("brojDok"));
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    // trim removes padding, so a NULL name would fail here.
                    nab.setName(rs2.getString("name").trim());
                    // Here kolicina is the raw ledger quantity, unlike the stock methods, where it
                    // holds a margin.
                    nab.setKolicina(rs2.getDouble("kolicina"));
                    nab.setEdinicaMerka(rs2.getString("edinicaMerka"));
                    nab.setDateVnes(rs2.getInt("dateVnes"));
                    nab.setDateProd(rs2.getInt("dateProd"));
                    nab.setKolicinaProd(rs2.getDouble("kolicinaProd"));
                    nab.setOrgEdinica(rs2.getString("orgEdinica"));
                    nab.setStorno(rs2.getString("storno"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setTotalCenaDDV(rs2.getDouble("totalCenaDDV"));
                    nab.setTotal(rs2.getDouble("total"));
                    // take the cena from db (cena or cena with discount)
                    nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                    nab.setSmetkaBr(rs2.getInt("smetkaBr"));
                    nab.setTime(rs2.getString("time"));

                    list.add(nab);
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    // get total for every date between fromDate and toDate
    public ArrayList<Kartica> getTotalByDateForChart(int fromDate, int toDate) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Returns one row per distinct (dateProd, dateVnes) pair. A row counts when either date
        // falls in the inclusive range, so a row with dateProd in range but dateVnes outside still
        // adds its total. Only a NULL storno is included.
        String query = "select distinct dateProd, dateVnes, sum(total) as periodTotal from KARTICA where ((dateProd >= " + fromDate + " and dateProd <= " + toDate + ") or (dateVnes >= " + fromDate + " and dateVnes <= " +toDate +")) and storno is null group by dateProd, dateVnes";

            try {
                // st2 is used so this result set never closes or replaces the one held through st.
                rs2 = st2.executeQuery(query);
                while (rs2.next()) {
                    Kartica nab = new Kartica(0,"0", "","",0.0,"",0,0,0,"",0,"",0,0,"","",0,0, "","",0,false,0, 0,0, 0,
                            "",0,0,0, "", 0);
                    nab.setDateProd(rs2.getInt("dateProd"));
                    nab.setDateVnes(rs2.getInt("dateVnes"));

                    // The check reads the object just built, so its outcome depends on the
                    // constructor values and the two dates set above, not on the rest of the row.
                    if(!nab.isSurovina() || nab.getKolicinaProd() == 0) {
                        double nabavenDanok = 0;
                        if(nab.getTarifa_n() != null){
                           // A percent of 18 gives a factor of 1.18.
                           nabavenDanok = 1 + (nab.getTarifaPercent(nab.getTarifa_n()) / 100.0);
                        }
                        nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                        nab.setTotalBezDDV();
                        if(nabavenDanok != 0){
                            // Example: totalCenaDDV 118 with factor 1.18 gives DDV 18.00 and
                            // totalCena 100. df rounds to two decimals before the value is parsed
                            // back.
                            nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                            nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                        }

                        list.add(nab);
                    } else {
                        // Rows taking this branch are not added to the list.
                        nab.setDDVPaid(0);
                    }
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return list;
    }
}
