/*
 * Keeps a one-row SERVER table in an embedded Derby database named server, holding whether this
 * machine acts as the server and which address it uses, and starts or stops a Derby network server
 * on port 1527. The constructor opens the connection and a statement that is kept for later
 * queries. createServerDBTable must run before the getters and setters touch SERVER. startServer
 * sets the server field that closeServer later shuts down.
 */
package sample.Database;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;

public class DBConnectServer {
    /**
     * Static, so every new instance replaces the connection that all instances share.
     */
    public static Connection conServer;
    private Statement stServer;
    private ResultSet rs;
    public NetworkServerControl server;

    public DBConnectServer() {
        try {
            // create=true makes Derby create the database on first use instead of failing.
            conServer = DriverManager.getConnection("jdbc:derby:server;create=true");
            stServer = conServer.createStatement();
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
    }

    public void dropServerTable() {
        try {
            // Closing the statement also closes any result set it produced; a fresh statement then
            // runs the drop, and a failure such as a missing table is printed, not thrown.
            stServer.close();
            stServer = conServer.createStatement();
            stServer.execute("drop table SERVER");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    public void createServerDBTable() throws SQLException {
        DatabaseMetaData dbmdServer = conServer.getMetaData();
        rs = dbmdServer.getTables(null, null, "SERVER", null);
        // No row here means no table named SERVER; an existing table is left as it is, so the seed
        // row is inserted only once.
        if (!rs.next()) {
            stServer.execute("create table SERVER(isServer boolean, ipAddress varchar(15))");
            // Seed row: not a server, empty address. The updates have no WHERE clause and the
            // readers take the first row, so the table is used as a single row.
            stServer.execute("insert into SERVER values(false, '')");
        }
    }

    public void setServer(boolean selected) throws SQLException {
        // The boolean goes into the SQL as the quoted text 'true' or 'false', and every row is
        // updated.
        String query = "update SERVER set isServer = '" + selected + "'";
        stServer.executeUpdate(query);
    }

    public void setIPAddress(String ipAddress) throws SQLException {
        String query = "update SERVER set ipAddress = ?";
        try (PreparedStatement update = conServer.prepareStatement(query)) {
            // String.valueOf turns a null argument into the text "null".
            update.setString(1, String.valueOf(ipAddress));
            update.executeUpdate();
        }
    }

    public boolean isServer() {
        String query = "select isServer from SERVER";
        boolean selected = false;
        try {
            rs = stServer.executeQuery(query);
            // With no row the result stays false.
            if (rs.next()) {
                selected = rs.getBoolean("isServer");
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }

        return selected;
    }

    public String getIPAddress() {
        String query = "select ipAddress from SERVER";
        String address = "";
        try {
            rs = stServer.executeQuery(query);
            // With no row the empty string is returned.
            if (rs.next()) {
                address = rs.getString("ipAddress");
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }

        return address;
    }

    public void startServer(String serverAddress) {
        // An empty address, such as the seeded one, falls back to localhost; a null address throws
        // here.
        if(serverAddress.equals("")){
            serverAddress = "localhost";
        }

            try {
                server = new NetworkServerControl(InetAddress.getByName(serverAddress), 1527);
                server.start(null);
        } catch (Exception throwables) {
            throw new RuntimeException(throwables);
        }
        System.out.println("Server started...");
    }

    public void closeServer() throws Exception {
        // Does nothing when startServer never set the field.
        if(server != null) {
            server.shutdown();
        }
    }
}
