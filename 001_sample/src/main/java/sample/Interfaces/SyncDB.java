package sample.Interfaces;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import sample.Main;

/**
 * Tells the online-menu service (anymenu) what changed here. Its address is the system property
 * anymenu.url.
 */
public interface SyncDB {

    static String serviceUrl() {
        return System.getProperty("anymenu.url", "http://localhost:8089");
    }

    /**
     * Sends which table (sector and number) the lines moved from and to, for the locale id.
     */
    static void notifyOfTransferTable(String sector, String newSector, int id, int br, String localeId) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("localeId", localeId);
        body.put("sector", sector);
        body.put("table", id);
        body.put("newSector", newSector);
        body.put("newTable", br);
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(serviceUrl() + "/transfer");
            post.setEntity(new StringEntity(new ObjectMapper().writeValueAsString(body), ContentType.APPLICATION_JSON));
            client.execute(post, response -> EntityUtils.toString(response.getEntity()));
        } catch (IOException e) {
            System.out.println("anymenu: " + e);
        }
    }

    /**
     * Clears what the service keeps pending for this program's locale id.
     */
    static void clearHttpRequest() {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpDelete delete = new HttpDelete(serviceUrl() + "/requests?localeId=" + Main.con.getLocaleId());
            client.execute(delete, response -> EntityUtils.toString(response.getEntity()));
        } catch (IOException e) {
            System.out.println("anymenu: " + e);
        }
    }
}
