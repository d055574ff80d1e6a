/*
 * Reads rows of the KARTICA table and turns them into Kartica objects for the sales, storno,
 * fiscal and DBF reports. Each method builds one SQL query, sometimes with a bound parameter,
 * walks the result set, copies chosen columns into a new Kartica through its setters, and returns
 * the list. Most sales queries share one filter: the given dateProd, marker false, no storno,
 * surovina false or null, and tipDokument '20' or '23'. The fiscal variants also require isFiscal
 * true. getDBFAnalitika calls getIzvestajByDateForDBF once for each date it finds in a range.
 */
package sample.Database;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sample.Main;
import sample.Objects.Kartica;

public class DBConnect {
    /**
     * Every query runs on one of these statements or on st's connection, so they must be set
     * before any method is called. st2 and st3 are kept apart from st because, under JDBC, running
     * a new query on a Statement closes the ResultSet it had open.
     */
    private Statement st, st2, st3;
    /**
     * Each field holds the last result set read through the statement of the same suffix, and the
     * next query on that statement replaces it.
     */
    private ResultSet rs, rs2, rs3;
    /**
     * Returns rows whose brDokOdDob starts with the given text, have dateProd 0, and have
     * tipDokument '03' or '06'. Rows come newest dateVnes first, then by brojDok descending, then
     * by id.
     */
    public ArrayList<Kartica> sortKarticaByBrDokOdDob(String brDokOdDob) {
        ArrayList<Kartica> list = new ArrayList<Kartica>();
        String query = "select * from KARTICA"
                + " where brDokOdDob"
                + " like ?"
                + " and dateProd = " + 0
                + " and (tipDokument = '03' or tipDokument = '06')"
                + " order by dateVnes desc, brojDok desc, id asc";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            // The appended % turns LIKE into a prefix match: "12" finds "123" and "12/A". An empty
            // argument matches every non-null brDokOdDob, and any % or _ in the argument also acts
            // as a wildcard.
            ps.setString(1, brDokOdDob + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Fields not set below keep whatever this constructor call gives them.
                Kartica nab = new Kartica(0,"0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name"));
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                // The row's id column is stored as the faktura id.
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
                // The cena column fills the regular selling price here, while the report methods
                // below put it into the discounted price.
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                list.add(nab);
            }
            ps.close();
        } catch (SQLException throwables) {
            // On failure the error is only printed, and the caller gets the rows read so far,
            // which may be none.
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Lists every sale line for one dateProd that passes the shared sales filter, ordered by
     * smetkaBr, with the columns a report row needs.
     */
    public ArrayList<Kartica> getIzvestajByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Both a NULL and an empty storno count as "not cancelled" here.
        String query = "select * from KARTICA where dateProd = " + date + " and marker = false and (storno is null or storno = '') and (surovina = false or surovina is null) and (tipDokument = '20' or tipDokument = '23') order by smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setRabotnik(rs.getString("rabotnik"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setTime(rs.getString("time"));
                kartica.setSurovina(rs.getBoolean("surovina"));
                kartica.setPopis(rs.getString("popis"));
                kartica.setSector(rs.getString("sector"));
                kartica.setMasaID(rs.getInt("masaID"));
                // Called only after sector and masaID have been copied from the row.
                kartica.setSectorIdCombined();

                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Builds one summary row per article for printing, instead of one row per sale line. Rows pass
     * the same filter as getIzvestajByDate.
     */
    public ArrayList<Kartica> getIzvestajSumForPrint(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Grouping by isFiscal as well as sifraArt and name gives an article sold both fiscally
        // and non-fiscally two rows. AVG(cena) is a plain mean over lines, not weighted by
        // quantity: prices 100 (qty 1) and 80 (qty 3) give 90, not 85. Rows are ordered by
        // revenue, highest first, and ties are broken by name.
        String query = ""
                + "SELECT "
                + "  sifraArt, "
                + "  name, "
                + "  isFiscal, "
                + "  SUM(kolicinaProd) AS kolicinaProd, "
                + "  SUM(total) AS total, "
                + "  AVG(cena) AS cena "
                + "FROM KARTICA "
                + "WHERE dateProd = " + date + " "
                + "  AND marker = false "
                + "  AND (storno IS NULL OR storno = '') "
                + "  AND (surovina = false OR surovina IS NULL) "
                + "  AND (tipDokument = '20' OR tipDokument = '23') "
                + "GROUP BY sifraArt, name, isFiscal "
                + "ORDER BY SUM(total) DESC, name";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                // The averaged price goes into the discounted-price field.
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));

                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Builds the per-article DBF rows for one date. It first reads every distinct sifraArt in the
     * whole table, then runs one grouped query per article. Articles with no rows on that date add
     * nothing.
     */
    public ArrayList<Kartica> getIzvestajByDateForDBF(int date) {
        ArrayList<Kartica> list = new ArrayList<>();

        //sifraList:
        ArrayList<String> sifriList = new ArrayList<>();
        String sifraQuery = "select distinct sifraArt from KARTICA";
        try {
            // All article codes are read into a list before the loop, so rs3 is not needed while
            // the per-article queries run.
            rs3 = st3.executeQuery(sifraQuery);
            while ( rs3.next()) {
                String sifra = rs3.getString("sifraArt");
                sifriList.add(sifra);
            }

            //use sifraList:
            for (String s : sifriList) {
                // A row counts if it was sold on the date and is not surovina, or if it was
                // entered (dateVnes) on the date. Unlike the other reports, only a NULL storno
                // passes here, so an empty storno is excluded. The sums merge only rows that agree
                // on every grouped column. For example, two lines differing only in smetkaBr stay
                // separate.
                String query = "select name, tarifa, tarifa_n, cena, popis, popust, tipDokument, edCenaDDV, komitent, brojDok, isFiscal, smetkaBr, redenBroj, " +
                                    "sum(totalCena) as nabavnaBezDDV, " +
                                    "sum(kolicina) as nabavnaKolicina, " +
                                    "sum(kolicinaProd) as totalKolicina, " +
                                    "sum(total) as periodTotal, " +
                                    "sum(totalCenaDDV) as rashodTotal " +
                                "from KARTICA where " +
                                        "((dateProd = " + date + " and (surovina = false or surovina is null)) or dateVnes = " + date + ") " +
                                        "and storno is null and sifraArt = ? group by brojDok, redenBroj, tarifa, tarifa_n, name, cena, popis, popust, tipDokument, edCenaDDV, komitent, isFiscal, smetkaBr";
                PreparedStatement ps = st.getConnection().prepareStatement(query);
                // A NULL sifraArt from the list binds as NULL, and "sifraArt = NULL" matches no
                // row in SQL.
                ps.setString(1, s);
                rs = ps.executeQuery();
                while (rs.next()) {
                    Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                    // The code comes from the loop variable, because sifraArt is not among the
                    // selected columns.
                    kartica.setSifraArt(s);
                    kartica.setRedenBroj(rs.getInt("redenBroj"));
                    kartica.setName(rs.getString("name"));
                    kartica.setPopust(rs.getInt("popust"));
                    kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                    // The four sums map as follows: kolicinaProd goes to sold quantity, kolicina
                    // to quantity, total to total, and totalCenaDDV to TotalCenaDDV.
                    kartica.setKolicinaProd(rs.getDouble("totalKolicina"));
                    kartica.setKolicina(rs.getDouble("nabavnaKolicina"));
                    kartica.setTotal(rs.getDouble("periodTotal"));
                    kartica.setTotalCenaDDV(rs.getDouble("rashodTotal"));

                    kartica.setTipDokument(rs.getString("tipDokument"));
                    kartica.setEdCenaDDV(rs.getDouble("edCenaDDV"));

                    kartica.setTarifa(rs.getString("tarifa"));
                    kartica.setTarifa_n(rs.getString("tarifa_n"));

                    kartica.setBrojDok(rs.getString("brojDok"));
                    kartica.setKomitent(rs.getString("komitent"));

                    // Both dates are set to the requested date, whichever of the two conditions
                    // the row actually matched.
                    kartica.setDateVnes(date);
                    kartica.setDateProd(date);
                    kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                    kartica.setFiscal(rs.getBoolean("isFiscal"));
                    kartica.setPopis(rs.getString("popis"));

                    list.add(kartica);

                }
                ps.close();
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Returns, for each date in [fromDate, toDate], the DBF rows of getIzvestajByDateForDBF, keyed
     * by that date. Both bounds are inclusive, and dates are compared as plain ints.
     */
    public Map<Integer, ArrayList<Kartica>> getDBFAnalitika(int fromDate, int toDate) {
        List<Integer> datesList = new ArrayList<>();
        Map<Integer, ArrayList<Kartica>> map = new HashMap<>();
        String datesQuery = "select distinct dateVnes, dateProd from KARTICA"
                + " where ((dateProd >= "+ fromDate + " and dateProd <= " + toDate + ") or (dateVnes >= " + fromDate + " and dateVnes <= " + toDate + ")) ";

        try {
            // The date query runs on st2 so it does not disturb the statements that
            // getIzvestajByDateForDBF uses.
            rs2 = st2.executeQuery(datesQuery);
            while (rs2.next()) {
                int dateVnes = rs2.getInt("dateVnes");
                int dateProd = rs2.getInt("dateProd");
                // A date is kept only from rows where the other date is 0. The pair (0, 20240105)
                // yields the dateProd, (20240105, 0) yields the dateVnes, and a pair with both
                // dates non-zero yields nothing. A row with both dates 0 adds 0 twice.
                if (dateVnes == 0) datesList.add(dateProd);
                if (dateProd == 0) datesList.add(dateVnes);
            }

            // The same date can appear more than once, for example from (0, 5) and (5, 0). It is
            // then queried again, and map.put keeps the last list.
            for (int date : datesList) {
                ArrayList<Kartica> list = getIzvestajByDateForDBF(date);
                map.put(date, list);
            }

            return map;
        } catch (SQLException throwables) {
            // Unlike the other methods, a failure here is rethrown unchecked, so the caller gets
            // no partial map.
            throw new RuntimeException(throwables);
        }
    }
    /**
     * Like getIzvestajByDate, but it keeps only isFiscal rows and has no tipDokument condition, so
     * any document type with a dateProd on that day qualifies. sifraArt is not copied.
     */
    public ArrayList<Kartica> getFiscalIzvestajByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * " +
                        "from KARTICA" +
                        " where " +
                        "dateProd = " + date +
                        " and marker = false " +
                        "and (storno is null or storno = '') " +
                        "and isFiscal = true " +
                        "and (surovina = false or surovina is null) " +
                        "order by smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setTime(rs.getString("time"));
                art.setSector(rs.getString("sector"));
                art.setMasaID(rs.getInt("masaID"));
                art.setSectorIdCombined();

                list.add(art);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Lists one worker's (rabotnik) sale lines for a date, with fiscal rows before non-fiscal ones
     * and then by smetkaBr.
     */
    public ArrayList<Kartica> getIzvestajByDateAndKelner(int date, String kelner) {
        ArrayList<Kartica> list = new ArrayList<>();
        // queryMETA uses the full sales filter. queryBETA also requires isFiscal true and accepts
        // tipDokument '20' only.
        String queryMETA = "select * from KARTICA where dateProd = " + date + " and rabotnik = ? and marker = false and (storno is null or storno = '') and (surovina = false or surovina is null) and (tipDokument = '20' or tipDokument = '23') order by isFiscal desc, smetkaBr asc";
        String queryBETA = "select * from KARTICA where dateProd = " + date + " and rabotnik = ? and marker = false and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            PreparedStatement ps;
            // Only users whose prioritet is above 7 get queryMETA. Everyone else sees only fiscal
            // '20' lines.
            if (Main.user.prioritet > 7) ps = st.getConnection().prepareStatement(queryMETA);
            else ps = st.getConnection().prepareStatement(queryBETA);
            // The worker name is bound as a parameter, while the date is written into the query
            // text.
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                // The same cena column fills both the discounted and the regular price.
                kartica.setCenaRegularProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setRabotnik(rs.getString("rabotnik"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setTime(rs.getString("time"));
                kartica.setSector(rs.getString("sector"));
                kartica.setMasaID(rs.getInt("masaID"));
                kartica.setSectorIdCombined();

                list.add(kartica);
            }
            ps.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Always applies the narrower fiscal-only, tipDokument '20' filter, whatever the user's
     * prioritet, and does not copy sifraArt.
     */
    public ArrayList<Kartica> getFiscalIzvestajByDateAndKelner(int date, String kelner) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * from KARTICA where dateProd = "
                + date + " and rabotnik = ? and marker = false and isFiscal = true and (storno is null or storno = '') and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setCenaRegularProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setTime(rs.getString("time"));
                art.setSector(rs.getString("sector"));
                art.setMasaID(rs.getInt("masaID"));
                art.setSectorIdCombined();

                list.add(art);
            }
            ps.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the lines of one bill (smetkaBr) on one date, with the same prioritet-based choice
     * between the full and the fiscal-only filter as getIzvestajByDateAndKelner.
     */
    public ArrayList<Kartica> getIzvestajByDateAndSmetkaBr(int date, int smetkaBr) {
        ArrayList<Kartica> list = new ArrayList<>();
        String queryMETA = "select * from KARTICA where dateProd = " + date + " and smetkaBr = " + smetkaBr + " and marker = false and (storno is null or storno = '') and (surovina = false or surovina is null) and (tipDokument = '20' or tipDokument = '23') order by isFiscal desc, smetkaBr asc";
        String queryBETA = "select * from KARTICA where dateProd = " + date + " and smetkaBr = " + smetkaBr + " and marker = false and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            // The threshold 7 and the two queries match those used in getIzvestajByDateAndKelner.
            if (Main.user.prioritet > 7) rs = st.executeQuery(queryMETA);
            else rs = st.executeQuery(queryBETA);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setRabotnik(rs.getString("rabotnik"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setTime(rs.getString("time"));
                kartica.setSector(rs.getString("sector"));
                kartica.setMasaID(rs.getInt("masaID"));
                kartica.setSectorIdCombined();

                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Same bill lookup, but always with the fiscal-only '20' filter and without sifraArt.
     */
    public ArrayList<Kartica> getFiscalIzvestajByDateAndSmetkaBr(int date, int smetkaBr) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * from KARTICA where dateProd = " + date + " and smetkaBr = " + smetkaBr + " and marker = false and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setTime(rs.getString("time"));
                art.setSector(rs.getString("sector"));
                art.setMasaID(rs.getInt("masaID"));
                art.setSectorIdCombined();

                list.add(art);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Lists cancelled lines for a date, meaning those with storno exactly 's', across all document
     * types.
     */
    public ArrayList<Kartica> getStornoByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Rows with any other non-empty storno value are left out, as are the rows whose storno is
        // NULL or empty that the sales reports return.
        String query = "select * from KARTICA where dateProd = " + date + " and marker = false and storno = 's' and (surovina = false or surovina is null) order by isFiscal desc, smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                // Unlike the sales reports, time, sector and masaID are not copied, and
                // setSectorIdCombined is not called.
                art.setFiscal(rs.getBoolean("isFiscal"));

                list.add(art);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

}
