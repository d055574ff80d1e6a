/*
 * Gives the program its database reads and writes as small methods over two connections: the main
 * connection con and a separate licence connection conLicence. Many tables (SMETKAUI, KEY_LAYOUT,
 * MARKER_CENI, SMETKA_TITLE, AVANS, DDV_OBVRZNIK, PRINTER_PARAMETERS, WEB_INFO, LOGO) are written
 * with an UPDATE that has no WHERE clause and read by scanning every row. Other methods handle
 * INITIAL_POPIS_VALUES, period sums over KARTICA, reservations in REZERVACII, tax rates chosen by
 * effective date, and licence records. Plain SQL runs on the shared statements st, st2 and
 * stLicence and puts its result in the shared rs field. Parameterised calls build their own
 * PreparedStatement.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import javafx.scene.image.Image;
import sample.Objects.Rezervacija;
import sample.Objects.Tax;

public class DBConnect {

    /**
     * Static, so every DBConnect instance uses this same main connection; every PreparedStatement
     * except the licence insert is created from it.
     */
    public static Connection con;
    /**
     * Static connection to the licence tables, separate from con; createLicenceUser prepares its
     * insert on it, and stLicence queries go through it.
     */
    public static Connection conLicence;
    /**
     * Shared plain statements. Running another query on the same statement closes the ResultSet it
     * returned before, so each caller must read rs before the next query on that statement.
     */
    private Statement st, st2;
    private Statement stLicence;
    /**
     * Holds whichever result set was produced last; many methods reassign it, so it is not meant
     * to be kept between calls.
     */
    private ResultSet rs;

    /**
     * Formats a Calendar time as an eight-digit yyyyMMdd string, which createLicenceUser parses
     * into the int stored in the licence table.
     */
    private final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");

    /**
     * Has no WHERE clause, so it overwrites the value column in every SMETKAUI row.
     */
    public void updateSmetkaUI(String updatedSmetkaUI) throws SQLException {
        String query = "update SMETKAUI set value = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, updatedSmetkaUI);
            ps.execute();
        }
    }

    /**
     * Loops over all rows and keeps the value of the last one; an empty table returns "", and a
     * SQLException is rethrown unchecked.
     */
    public String getSmetkaUI(){
        String query = "select value from SMETKAUI";
        String value = "";
        try{
            rs = st.executeQuery(query);
            while(rs.next()){
                value = rs.getString("value");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The dateofpopis key is whatever selectMaxPopis() returns, and the two integers are
     * concatenated straight into the SQL text.
     */
    public void insertInitialValues(int nabVred, int prodVred) throws SQLException{
        st.execute("insert into INITIAL_POPIS_VALUES (dateofpopis, nabVrednost, prodVrednost) values("+selectMaxPopis()+", "+nabVred+", "+prodVred+")");
    }


    /**
     * Tries UPDATE first and INSERTs only when zero rows matched the date, so a date keeps a
     * single row when it goes through this method; if several rows already share the date, all of
     * them are updated. Errors are printed and not rethrown.
     */
    public void upsertInitialValues(int date, double nabVred, double prodVred) {
        try {
            // try to update first
            String updateQuery = "UPDATE INITIAL_POPIS_VALUES " +
                    "SET nabVrednost = ?, prodVrednost = ? " +
                    "WHERE dateofpopis = ?";

            try (PreparedStatement ps = con.prepareStatement(updateQuery)) {
                ps.setDouble(1, nabVred);
                ps.setDouble(2, prodVred);
                ps.setInt(3, date);

                int rowsAffected = ps.executeUpdate();

                // if no rows were updated then no row existed, insert new one
                if (rowsAffected == 0) {
                    String insertQuery = "INSERT INTO INITIAL_POPIS_VALUES " +
                            "(dateofpopis, nabVrednost, prodVrednost) " +
                            "VALUES (?, ?, ?)";

                    try (PreparedStatement psInsert = con.prepareStatement(insertQuery)) {
                        psInsert.setInt(1, date);
                        psInsert.setDouble(2, nabVred);
                        psInsert.setDouble(3, prodVred);
                        psInsert.executeUpdate();
                    }
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the nabVrednost of the first row for the date, or 0 when no row exists or the query
     * fails.
     */
    public double loadInitialNabValue(int date) {

        // Prints the requested date to standard output on every call.
        System.out.println("Nabavka: "+date);

        double vrednost = 0;
        try {
            String query = "SELECT nabVrednost FROM INITIAL_POPIS_VALUES WHERE dateofpopis = ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, date);

                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    vrednost = rs.getDouble("nabVrednost");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vrednost;
    }

    /**
     * Does the same as loadInitialNabValue for the prodVrednost column, without the console print;
     * 0 means either no row or a failed query.
     */
    public double loadInitialProdValue(int date) {
        double vrednost = 0;
        try {
            String query = "SELECT prodVrednost FROM INITIAL_POPIS_VALUES WHERE dateofpopis = ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, date);
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    vrednost = rs.getDouble("prodVrednost");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vrednost;
    }

    /**
     * Sums totalCena only for KARTICA rows of type '03' whose dateVnes falls in the inclusive
     * range. For example, two '03' rows of 40 and 60 plus a '20' row of 500 give 100. SUM over no
     * rows yields SQL NULL, which getDouble reads as 0.
     */
    public double calculatePrenosNabavna(int minDate, int maxDate) {
        double value = 0;
        try {
            String query = "SELECT SUM(CASE WHEN tipDokument = '03' THEN totalCena ELSE 0 END) AS saldo FROM KARTICA WHERE dateVnes BETWEEN ? AND ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, minDate);
                ps.setInt(2, maxDate);
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    value = rs.getDouble("saldo");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Signed sum over the inclusive date range: type '20' adds total, type '03' adds nothing, and
     * every other type subtracts total. For example, a '20' row of 100 and a '05' row of 30 give
     * 70. A row whose tipDokument is NULL matches neither WHEN and counts as 0.
     */
    public double calculatePrenosProdazna(int minDate, int maxDate) {
        double value = 0;
        try {
            String query = "SELECT SUM(CASE WHEN tipDokument = '20' THEN total " +
                    "WHEN tipDokument != '03' THEN -total ELSE 0 END) " +
                    "AS saldo FROM KARTICA WHERE dateVnes BETWEEN ? AND ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, minDate);
                ps.setInt(2, maxDate);

                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    value = rs.getDouble("saldo");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }




    /**
     * Overwrites the value column in every KEY_LAYOUT row.
     */
    public void updateLayout(String updatedKeyLayout) throws SQLException {
        String query = "update KEY_LAYOUT set value = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, updatedKeyLayout);
            ps.execute();
        }
    }

    /**
     * Keeps the last row's value and returns "" for an empty table.
     */
    public String getLayout() {
        String query = "select value from KEY_LAYOUT";
        String value = "";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                value = rs.getString("value");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Only prints the ARTIKLI row count and returns nothing to the caller; the try-with-resources
     * blocks close both the statement and the result.
     */
    public void countArtikli() {
        String sql = "SELECT COUNT(*) FROM ARTIKLI";
        try (PreparedStatement ps = con.prepareStatement(sql);) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt(1);
                    System.out.println("Row count: " + count);
                }
            }
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * The boolean goes into the SQL text as the quoted literal 'true' or 'false', while the id is
     * bound as a parameter.
     */
    public void updateDostava(boolean value, String id) throws SQLException {
        String query = "update DOSTAVA set dostava = '" + value + "' where id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            ps.execute();
        }
    }

    /**
     * Returns the dostava flag of the last matching row; an unknown id leaves it false. The result
     * goes into the shared rs field.
     */
    public boolean checkDostava(String id) throws SQLException {
        boolean value = false;
        String query = "select dostava from DOSTAVA where id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            rs = ps.executeQuery();
            while(rs.next()){
                value = rs.getBoolean("dostava");
            }
        }
        return value;
    }

    /**
     * Writes the quoted literal 'true' or 'false' into every MARKER_CENI row through the shared
     * statement st.
     */
    public void updateMarkerCeni(boolean value) throws SQLException {
        String query = "update MARKER_CENI set value = '" + value + "'";
        st.execute(query);
    }


    /**
     * Reads every row and keeps the last flag; false when the table is empty.
     */
    public boolean getIsMarkerCeni() {
        boolean value = false;
        String query = "select value from MARKER_CENI";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                value = rs.getBoolean("value");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike most getters here, a SQLException is passed to the caller instead of being wrapped;
     * an empty table gives "".
     */
    public String getSmetkaTitle() throws SQLException {
        String query = "select title from SMETKA_TITLE";
        String result = "";
        rs = st.executeQuery(query);
        while(rs.next()){
            result = rs.getString("title");
        }
        return result;
    }

    public void updateSmetkaTitle(String title) throws SQLException {
        String query = "update SMETKA_TITLE set title = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, title);
            ps.execute();
        }
    }

    /**
     * The single update goes through a one-item batch; a failure is printed, so the declared
     * SQLException is never thrown from here.
     */
    public void toggleAvans(boolean selected) throws SQLException{
        String query = "update AVANS set isAvans = ?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, selected);
            st.addBatch();
            st.executeBatch();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first row, unlike the other flag getters, which keep the last row.
     */
    public boolean getAvansValue(){
        String query = "select isAvans from AVANS";
        boolean selected = false;
        try {
            rs = st.executeQuery(query);
            if(rs.next()){
                selected = rs.getBoolean("isAvans");
            }
            return selected;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the quoted literal 'true' or 'false' in isDDV for every DDV_OBVRZNIK row.
     */
    public void updateIsDDV(boolean value) throws SQLException {
        String query = "update DDV_OBVRZNIK set isDDV = '" + value + "'";
        st.execute(query);

    }

    public boolean getIsDDV(){
        boolean value = false;
        String query = "select isDDV from DDV_OBVRZNIK";
        try
        {
            rs = st.executeQuery(query);
            while (rs.next())
            {
                value = rs.getBoolean("isDDV");
            }
            return value;
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the margin as the raw stored string, from the last row, or "" when there are none.
     */
    public String getSelectedPrinterMargin() throws SQLException{
        String query = "select margin from PRINTER_PARAMETERS";
        String result = "";
        rs = st.executeQuery(query);
        while(rs.next()){
            result = rs.getString("margin");
        }
        return result;
    }

    public void updateSelectedPrinterMargin(String margin) throws SQLException{
        String query = "update PRINTER_PARAMETERS set margin = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, margin);
            ps.execute();
        }
    }



    /**
     * Selects by an integer date and restaurantid concatenated into the SQL, then copies eight
     * columns into each Rezervacija. The id column is not copied, so those objects keep their
     * default id. The date is printed first.
     */
    public ArrayList<Rezervacija> getRezervacii(int date, int restaurantID) throws SQLException{
        ArrayList<Rezervacija> list = new ArrayList<>();
        System.out.println("rez date: "+date);
        String query = "select * from REZERVACII where date = "+date+" and restaurantid = "+restaurantID+"";
        rs = st.executeQuery(query);
        while (rs.next()){
            Rezervacija rez = new Rezervacija();
            rez.setCreated_at(rs.getString("created_at"));
            rez.setDate(rs.getString("date"));
            rez.setTime(rs.getString("time"));
            rez.setStatus(rs.getString("status"));
            rez.setLocation(rs.getString("location"));
            rez.setPeople(rs.getInt("people"));
            rez.setUserId(rs.getString("userId"));
            rez.setRestaurantid(rs.getInt("restaurantid"));
            list.add(rez);
        }
       return list;
    }

    /**
     * A count above zero means at least one row has the id; a failed query is printed and reported
     * as not existing.
     */
    private boolean doesRezervacijaExist(int id) {
        String sql = "SELECT COUNT(*) FROM REZERVACII WHERE id = ?";
        try (PreparedStatement pstmt = con.prepareStatement(sql)) {
            pstmt.setInt(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts only when no row with the same id exists, so repeated calls with one reservation add
     * it once. Values go in the table's column order. The date string has its dashes removed and
     * is parsed as an int, so a value that still has non-digits throws a NumberFormatException
     * that is not caught here.
     */
    public void insertRezervacija(Rezervacija rez) {
        if (!doesRezervacijaExist(rez.getId())){
            String query = "insert into REZERVACII values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
            try {
                PreparedStatement st = con.prepareStatement(query);
                st.setInt(1, rez.getId());
                st.setString(2, rez.getCreated_at());
                st.setString(3, rez.getUserId());
                st.setInt(4, rez.getPeople());
                st.setInt(5, Integer.parseInt(rez.getDate().replaceAll("-", "")));
                st.setString(6, rez.getTime());
                st.setString(7, rez.getLocation());
                st.setString(8, rez.getStatus());
                st.setInt(9, rez.getRestaurantid());
                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one row is WAITING for the given restaurantid on or after the date. The
     * parameter named rezervacii_id is compared with the restaurantid column.
     */
    public boolean checkNewRezervations(int rezervacii_id, int date) throws SQLException {
        boolean check = false;
        String query = "SELECT * FROM REZERVACII WHERE status = 'WAITING' and restaurantid = "+rezervacii_id+" and date >= "+date;
        rs = st.executeQuery(query);
        if(rs.next()) check = true;
        return check;
    }

    /**
     * Binds the new status as a parameter but puts the reservation id into the SQL text.
     */
    public void updateStatus(Rezervacija rez) throws SQLException {
        String query = "update REZERVACII set status = ? where id = "+rez.getId();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, rez.getStatus());
            ps.executeUpdate();
        }
    }

    /**
     * Overwrites the time column of every WEB_INFO row.
     */
    public void updateTimeStamp(String latestUpdate) throws SQLException {
        String query = "update WEB_INFO set time = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, latestUpdate);
            ps.executeUpdate();
        }
    }

    /**
     * Returns null rather than "" when WEB_INFO is empty, so callers must handle null.
     */
    public String getTimeStamp(){
        String query = "select time from WEB_INFO";
        String time_stamp = null;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                time_stamp = rs.getString("time");
            }
            return time_stamp;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * MAX always returns one row, and when no row matches it is SQL NULL, which getInt reads as 0.
     * A caller therefore gets 0 both for a fresh id and for a stored maximum of 0.
     */
    public int getMaxIdRez(String rezervacii_id){
        String query = "select max(max_rez_id) as maxID from WEB_INFO where rezervacii_id = ?";
        int id = 0;
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, rezervacii_id);
            rs = ps.executeQuery();
            while (rs.next()){
                id = rs.getInt("maxID");
            }
            return id;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The rezervacii_id used in the filter is read from WEB_INFO by getRezervaciiId before the
     * update runs. That call resets the shared rs, and a null id matches no rows.
     */
    public void updateMaxIdRez(int latestId) throws SQLException {
        String query = "update WEB_INFO set max_rez_id = "+latestId+" where rezervacii_id = ?";
        String rezervaciiId = getRezervaciiId();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, rezervaciiId);
            ps.executeUpdate();
        }
    }

    /**
     * Sets locale_id on every WEB_INFO row.
     */
    public void updateLocaleID(String id) throws SQLException {
        String query = "update WEB_INFO set locale_id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Keeps the last row's locale_id; null when the table is empty.
     */
    public String getLocaleId(){
        String query = "select locale_id from WEB_INFO";
        String id = null;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                id = rs.getString("locale_id");
            }
            return id;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets rezervacii_id on every WEB_INFO row, and updateMaxIdRez then filters on that stored
     * value.
     */
    public void updateRezervaciiID(String id) throws SQLException {
        String query = "update WEB_INFO set rezervacii_id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Returns null when WEB_INFO has no rows; updateMaxIdRez relies on this value.
     */
    public String getRezervaciiId(){
        String query = "select rezervacii_id from WEB_INFO";
        String id = null;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                id = rs.getString("rezervacii_id");
            }
            return id;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes the quoted boolean literal into is_any_menu for every row.
     */
    public void setAnymenu(boolean value) throws SQLException {
        String query = "update WEB_INFO set is_any_menu = '"+value+"'";
        st.executeUpdate(query);
    }

    /**
     * Keeps the last row's is_any_menu flag and defaults to false.
     */
    public boolean isAnymenu(){
        String query = "select is_any_menu from WEB_INFO";
        boolean value = false;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                value = rs.getBoolean("is_any_menu");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }

    }


    /**
     * Replaces the path stored on every LOGO row; the image itself is not stored, only its file
     * path.
     */
    public void updateLogo(String path) throws SQLException {
        String query = "update LOGO set path = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, path);
            ps.executeUpdate();
        }
    }

    /**
     * Runs an UPDATE, not an INSERT, so it changes nothing when the LOGO table has no rows.
     */
    public void insertLogo(String path) throws SQLException {
        String query = "update LOGO set path = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, path);
            ps.executeUpdate();
        }
    }

    public Image getLogo(){
        Image image = null;
        String query = "select * from LOGO";
        try {
            rs = st.executeQuery(query);
            if (rs.next()){
                image = new Image("file:///"+rs.getString("path"));
            }
            return image;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The subquery does not depend on the row, so this returns every tax_groups row when the
     * latest datum in the table is at or before date, and no rows otherwise. Each Tax is built
     * with placeholder constructor values, and only sifra, name, sojuzendan and date are then
     * filled in.
     */
    public ArrayList<Tax> getTaxGroups(int date){
        ArrayList<Tax> list = new ArrayList<>();
        String query = "select * from tax_groups where (select max(datum) from tax_groups) <= "+date;
        Tax tax;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                tax = new Tax(0, "", 0, "", 0, 0, 0, 0, "", "");
                tax.setSifra(rs.getString("tarifa"));
                tax.setName(rs.getString("naziv"));
                tax.setSojuzendan(rs.getInt("sojuzendan"));
                tax.setDate(rs.getInt("datum"));
                list.add(tax);
            }
          return list;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the rate in force at date: the subquery finds the latest datum not after date for this
     * tarifa, and the outer filter keeps rows between that datum and date. For example, rows with
     * datum 100 and 200 and date 150 select the datum 100 row. When no row matches, the Tax keeps
     * its constructor defaults.
     */
    public Tax getTaxForArtikl(String sifraNaTarifa, int date){
        Tax tax = new Tax(0, "", 0, "", 0, 0, 0, 0, "", "");
        String query = "select * from tax_groups where tarifa = ? and datum >= (select max(datum) from tax_groups where tarifa = ? and datum <= "+date+") and datum <= "+date+"";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sifraNaTarifa);
            ps.setString(2, sifraNaTarifa);
            rs = ps.executeQuery();
            while (rs.next()){
                tax.setSifra(rs.getString("tarifa"));
                tax.setSojuzendan(rs.getInt("sojuzendan"));
            }
            return tax;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * True only when the first licence row for the id has a dateEnd at or before date and that
     * dateEnd is not 0. The query runs on stLicence against the licence connection.
     */
    public boolean checkLicence(int date, int id) throws SQLException {
        String query = "select * from licence where dateEnd <= "+date+" and id = "+id+"";
        boolean check = false;
        rs = stLicence.executeQuery(query);
        if (rs.next()) {
            check = true;
            if(rs.getInt("dateEnd") == 0) check = false;
        }
        return check;
    }



    /**
     * Inserts a licence row whose second column is today plus seven days in yyyyMMdd form and
     * whose first column is 0. It then reads MAX(id) from licence and records that id with true in
     * licence_id. The id read back is the highest in the table, not necessarily the row just
     * inserted. Errors are printed, not thrown.
     */
    public void createLicenceUser(String email, String name, String edb) {
        String query = "insert into licence values(?,?,?,?,?,?)";
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 7);
        String newDate = fmt.format(c.getTime());
        try {
            // This local PreparedStatement hides the st field inside this block, and it runs on
            // conLicence.
            PreparedStatement st = conLicence.prepareStatement(query);
            st.setInt(1, 0);
            st.setInt(2, Integer.parseInt(newDate));
            st.setString(3, generateKey());
            st.setString(4, email);
            st.setString(5, edb);
            st.setString(6, name);
            st.addBatch();
            st.executeBatch();
            String qr = "select max(id) as maxId from licence";
            rs = stLicence.executeQuery(qr);
            while(rs.next()){
                // Uses st2 so that rs, which belongs to stLicence, stays open while the loop
                // inserts.
                st2.execute("insert into licence_id values("+rs.getInt("maxId")+", "+true+")");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the last licence_id row, or 0 when that table is empty.
     */
    public int getLicenceId() throws SQLException {
        String query = "select id from licence_id";
        int id = 0;
        rs = st.executeQuery(query);
        while (rs.next()){
            id = rs.getInt("id");
        }
        return id;
    }

    /**
     * Reads the licence flag from the last licence_id row; false when there are none.
     */
    public boolean getOfflineLicence(){
        String query = "select licence from licence_id";
        boolean licence = false;
        try {
            rs = st.executeQuery(query);
            while(rs.next()) {
                licence = rs.getBoolean("licence");
            }
           return licence;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the flag on every licence_id row, with the unquoted boolean written into the SQL.
     */
    public void setOfflineLicence(boolean licence) throws SQLException{
        String query = "update licence_id set licence = "+licence;
        st.execute(query);
    }

    /**
     * getLicenceId is called while the query string is built, so its use of st and rs finishes
     * before stLicence sets rs. Returns "" when no licence row has that id.
     */
    public String getLicenceNameOfCompany() throws SQLException{
        String query = "select name from licence where id = "+getLicenceId();
        String name = "";
        rs =  stLicence.executeQuery(query);
        while(rs.next()){
            name = rs.getString("name");
        }
        return name;
    }

}
