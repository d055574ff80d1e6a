package sample.Database;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

import sample.Objects.User;

/**
 * The HTTP client is static but set in the constructor, so getAllUsers needs an instance to be
 * built first.
 */
public class RestClient {
    private static final String BASE_URL = "192.168.1.165";
    private static HttpClient httpClient;

    DBConnect connect = new DBConnect();

    public RestClient() {
        this.httpClient = HttpClients.createDefault();
    }

    public static User getAllUsers() throws Exception {
        HttpGet request = new HttpGet(BASE_URL);
        httpClient.execute(request);
        return new User(0,"", 5,null);
    }
}
