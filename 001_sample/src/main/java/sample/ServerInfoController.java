/*
 * Fills four labels once FXML loads the view: the server flag and address from Main.serv, this
 * machine's IPv4 host address, and a fixed load text.
 */
package sample;

import java.net.Inet4Address;
import java.net.UnknownHostException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ServerInfoController {
    @FXML
    Label isServer, serverIP, clientIP, serverLoad;

    public void initialize() throws UnknownHostException {
        isServer.setText(String.valueOf(Main.serv.isServer()));
        serverIP.setText(Main.serv.getIPAddress());
        clientIP.setText(Inet4Address.getLocalHost().getHostAddress());
        serverLoad.setText("Medium"); // fixed value, load is not measured
    }
}
