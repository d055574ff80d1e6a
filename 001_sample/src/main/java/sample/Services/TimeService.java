/*
 * Supplies the current time from the network when possible and compares the system clock against a
 * reference time to produce a warning message. It also converts between LocalDate and yyyymmdd
 * ints. getInternetTime reads the HTTP date of fixed sites, getSafeCurrentTime falls back to the
 * system clock, and the two drift checks map an hour gap to a tiered message or null. All results
 * are local times in the zone read once at class load.
 */
package sample.Services;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import sample.Objects.Den;

public class TimeService {

    /**
     * Fixed when the class loads, so a later change of the JVM default zone is not seen here.
     */
    private static final ZoneId ZONE = ZoneId.systemDefault();

    // Internet time from the Date (or Last-Modified) header of well-known sites
    public static LocalDateTime getInternetTime() {

        String[] urls = {
                "https://google.com",
                "https://www.microsoft.com",
                "https://cloudflare.com"
        };

        // Sites are tried in order and the first positive timestamp wins. Any exception moves on
        // to the next site, and null means every site failed.
        for (String u : urls) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(u);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.connect();

                long millis = conn.getDate();
                // getDate yields 0 when no Date header is present, so Last-Modified, which also
                // defaults to 0, is the second source.
                if (millis == 0) millis = conn.getHeaderFieldDate("Last-Modified", 0);

                if (millis > 0) {
                    return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE);
                }

            } catch (Exception ignored) {
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        return null;
    }

    // Quick internet availability check
    public static boolean hasInternet() {
        try (Socket s = new Socket()) {
            // TCP connect to a public DNS port as a reachability probe, with a 1.5 s limit. The
            // system property internet.probe.host points the probe at another host.
            s.connect(new InetSocketAddress(System.getProperty("internet.probe.host", "8.8.8.8"), 53), 1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Internet time if available, otherwise system time
    public static LocalDateTime getSafeCurrentTime() {
        // Online, the result is network time in the local zone; offline, it is whatever the system
        // clock says.
        LocalDateTime internet = getInternetTime();
        if (internet != null) return internet;   // internet success → localized internet time
        return LocalDateTime.now();              // fallback → system time
    }

    // hours = difference between system time and internet time
    public static String checkTimeDriftOnline() {

        // 1. Internet time
        LocalDateTime internet = getInternetTime();
        if (internet == null) return null; // offline

        // 2. System time
        LocalDateTime system = LocalDateTime.now();

        // 3. Difference in hours
        Duration diff = Duration.between(system, internet).abs();
        // toHours truncates, so a gap of 1 hour 59 minutes gives 1, which is not over 1, and the
        // method returns null.
        long hours = diff.toHours();

        // 4. Rules
        if (hours > 43800) {
            // Tiers are checked from largest down: over 43800 hours (1825 days), over 720 (30
            // days), over 48 (2 days), then over 1 hour. For example, a 100-hour gap gives the
            // days message.
            return "Вашиот Системски часовник е изместен за неколку ГОДИНИ! Ве молиме поправете го.";
        }
        if (hours > 720) {
            return "Вашиот Системски часовник е изместен за неколку МЕСЕЦИ. Ве молиме поправете го.";
        }
        if (hours > 48) {
            return "Вашиот Системски часовник е изместен за неколку ДЕНОВИ. Ве молиме поправете го.";
        }
        if (hours > 1) {
            return "Вашиот Системски часовник е изместен за неколку ЧАСОВИ. Ве молиме поправете го.";
        }

        // No drift
        return null;
    }


    public static String checkTimeDriftOffline(Den den) {
        // den.date is read through its decimal text, whose first eight characters must be the
        // year, month and day digits, or parsing throws.
        int year = Integer.parseInt(String.valueOf(den.date).substring(0, 4));
        int month = Integer.parseInt(String.valueOf(den.date).substring(4, 6));
        int day = Integer.parseInt(String.valueOf(den.date).substring(6, 8));

        // 1. Last working date
        LocalDateTime compareDate = LocalDateTime.of(year, month, day, 0, 0);

        // 2. System time
        LocalDateTime system = LocalDateTime.now();

        // 3. Difference in hours
        Duration diff = Duration.between(system, compareDate).abs();
        // The gap is measured from midnight of that date in either direction, so even on that same
        // day it counts the hours since midnight. There is no hours tier here; only gaps over 48
        // hours produce a warning.
        long hours = diff.toHours();
        System.out.println(hours);

        // 4. Rules
        if (hours > 43800) {
            return "Вашиот Системски часовник е различен од \n" +
                    "поседниот работен датум за неколку ГОДИНИ! " +
                    "Ве молиме поправете го или продолжете со работа на " +
                    "сопствена одговорност.";
        }
        if (hours > 720) {
            return "Вашиот Системски часовник е различен од \n" +
                    "поседниот работен датум за неколку МЕСЕЦИ. " +
                    "Ве молиме поправете го или продолжете со работа на " +
                    "сопствена одговорност.";
        }
        if (hours > 48) {
            return "Вашиот Системски часовник е различен од \n" +
                    "поседниот работен датум за неколку ДЕНОВИ. " +
                    "Ве молиме поправете го или продолжете со работа на " +
                    "сопствена одговорност.";
        }

        // No drift
        return null;
    }

    public static int toIntDate(LocalDate date) {
        // Packs year, month and day into groups of decimal digits; parseIntDate reverses this with
        // division and remainder.
        return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
    }

    public static LocalDate parseIntDate(int yyyymmdd) {
        int year = yyyymmdd / 10000;        // 20250115 -> 2025
        int month = yyyymmdd / 100 % 100;  // -> 01
        int day = yyyymmdd % 100;           // -> 15
        // LocalDate.of throws DateTimeException for a zero or out-of-range month or day, unlike
        // LicenseService.convertIntToDate, which maps 0 to null.
        return LocalDate.of(year, month, day);
    }


}
