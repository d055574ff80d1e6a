/*
 * Opens Derby database connections and runs a few maintenance queries against them. Each
 * constructor sets the static con to a database reached either embedded or through the network
 * client on port 1527. It also always opens an embedded localConnect to the same database name and
 * creates the instance statements st, st2 and st3 on con. Because con is static, the most recently
 * built instance decides which database every later call uses, including the static
 * backUpDatabase, so a constructor must run before any query or backup.
 */
package sample.Database;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import javafx.scene.control.Alert;

public class DBConnect {

    public static Connection con;

    public static Connection conLicence;
    public static Connection localConnect;

    private Statement st,st2,st3,stLicence;
    private Statement embeddedStatement;

    private ResultSet rs,rs2,rs3,embeddedResultSet;
    private final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * The pattern always gives two decimals and drops a leading zero, so 3.5 formats as "3.50" and
     * 0.5 as ".50".
     */
    static DecimalFormat df = new DecimalFormat("#.00");
    public static boolean internetConnection = false;
    /**
     * Only the two-argument constructor sets this flag.
     */
    public static boolean server;
    public static boolean anymenu;

    public void close() throws SQLException {
        st3.close();
        st2.close();
        st.close();
        rs.close();
        rs2.close();
        rs3.close();
        con.close();
        embeddedStatement.close();
        embeddedResultSet.close();
    }

    /**
     * In embedded mode con and localConnect are two separate connections to one local database,
     * which create=true makes on first use; any failure is only printed, leaving the fields null.
     */
    public DBConnect() {

        try {

            con = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            localConnect = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            embeddedStatement = localConnect.createStatement();
            System.out.println("DB working in embedded mode");
            st = con.createStatement();
            st2 = con.createStatement();
            st3 = con.createStatement();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Assigning through this still sets the static server flag shared by all instances. An empty
     * address falls back to localhost; any failure, such as no server listening, shows a blocking
     * error dialog with the exception text instead of throwing.
     */
    public DBConnect(String serverAddress, boolean server) {
        this.server = server;
        try {
            if(serverAddress.isEmpty())
                serverAddress = "localhost";
            // client connection
            Class.forName("org.apache.derby.jdbc.ClientDriver");
            con = DriverManager.getConnection("jdbc:derby://"+ serverAddress +":1527/trigger");
            localConnect = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            embeddedStatement = localConnect.createStatement();
            st = con.createStatement();
            st2 = con.createStatement();
            st3 = con.createStatement();

        }
        catch (Exception e){
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Грешка при конекција");
            al.setHeaderText("Нема активен сервер!");
            al.setContentText(String.valueOf(e));
            al.showAndWait();
        }

    }

    /**
     * Works like the two-argument constructor but leaves server unchanged.
     */
    public DBConnect(String serverAddress) {
        try {
            System.out.println(serverAddress);
            if(serverAddress.isEmpty())
                serverAddress = "localhost";

            // client connection
            Class.forName("org.apache.derby.jdbc.ClientDriver");
            con = DriverManager.getConnection("jdbc:derby://"+ serverAddress +":1527/trigger");
            localConnect = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            embeddedStatement = localConnect.createStatement();
            st = con.createStatement();
            st2 = con.createStatement();
            st3 = con.createStatement();

        }
        catch (Exception e){
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Грешка при конекција");
            al.setHeaderText("Нема активен сервер!");
            al.setContentText(String.valueOf(e));
            al.showAndWait();

        }

    }


    /**
     * MAX yields one row; when no kartica row matches, its value is SQL NULL, which getInt reads
     * as 0, so 0 is returned.
     */
    public int getPocetenPopis() throws SQLException {
        int maxDate = 0;
        String query = "select MAX(dateVnes) as maxDate from kartica where popis = 'p' and tipDokument = '00' ";
        rs = st.executeQuery(query);
        while (rs.next()){
            maxDate = rs.getInt("maxDate");
        }

        return maxDate;
    }

    /**
     * Backs up through the static con into a folder named after the current day in yyyy-MM-dd
     * form; it throws if con was never set or the backup call fails.
     */
    public static void backUpDatabase() throws SQLException {
        SimpleDateFormat todaysDate = new SimpleDateFormat("yyyy-MM-dd");
        String backupdirectory = "C://users/appuser/derby/db-derby-10.14.2.0-bin/bin/"+todaysDate.format(Calendar.getInstance().getTime());

        CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
        cs.setString(1, backupdirectory);
        cs.execute();
        cs.close();

        System.out.println("backed up database to "+backupdirectory);
    }


    /**
     * Draws code points 48 to 122 and keeps the first 15 that pass the filter, which drops 58 to
     * 64 and 91 to 96; for example 60 is skipped while 65 and 97 are kept, so the key always has
     * 15 characters.
     */
    private String generateKey() {
        int leftLimit = 48; // numeral '0'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 15;
        Random random = new SecureRandom();

        // keep only digits and ASCII letters
        return random.ints(leftLimit, rightLimit + 1)
                .filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
                .limit(targetStringLength)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    /**
     * Replaces st with a fresh statement on con before dropping USERDATA; an SQLException, for
     * example when the table does not exist, is printed and swallowed.
     */
    public void dropTables(){
        try {
            st = con.createStatement();
            st.execute("drop table USERDATA");

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }




}
