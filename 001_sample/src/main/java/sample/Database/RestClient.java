/*
 * Sends an HTTP GET to a fixed base address through a shared Apache HttpClient, discards the
 * response body and returns a User built from fixed values.
 */
package sample.Database;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import sample.Objects.User;

public class RestClient {
    private static final String BASE_URL = "http://192.168.1.165";
    private static HttpClient httpClient;

    DBConnect connect = new DBConnect();

    public RestClient() {
        // The client is static but set only here, so getAllUsers throws a NullPointerException
        // until a RestClient has been constructed.
        this.httpClient = HttpClients.createDefault();
    }

    public static User getAllUsers() throws Exception {
        HttpGet request = new HttpGet(BASE_URL);
        HttpResponse response = httpClient.execute(request);
        EntityUtils.consume(response.getEntity());
        return new User(0,"", 5,null);
    }
}
