package standin;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's web service (not served here), under /netter/: "login" and
 * "verifyPurchase", form posts answered with an XML plist computed from the request. A signed-in
 * account listed in stubs/data/accounts.properties logs in with CodeOk true and no products: the
 * product list is a licence answer, which this stand-in always refuses. Any other account is
 * refused with a message. Purchase verification answers unpaid unless a test sets it paid.
 */
public final class NetterService extends StandInServer.Part {

    private static final Pattern PRODUCT_ID = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");
    private static volatile boolean paid;

    /** For tests only: whether a purchase verification answers paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> request = StandInServer.form(StandInServer.body(exchange));
        NSDictionary reply = new NSDictionary();
        if (path.endsWith("/login")) {
            String email = request.getOrDefault("email", "");
            boolean known = accounts().containsKey(email) && !request.getOrDefault("access_token", "").isEmpty();
            reply.put("CodeOk", known);
            reply.put("CodeRetour", known ? 0 : 1);
            reply.put("login", email);
            reply.put("products", new NSArray(0));
            if (!known) {
                reply.put("message", "Aucun compte Netter n'est associé à l'adresse " + email + ".");
            }
        } else if (path.endsWith("/verifyPurchase")) {
            Matcher sku = PRODUCT_ID.matcher(request.getOrDefault("purchase", ""));
            String code = sku.find() ? productCode(sku.group(1)) : null;
            boolean ok = paid && code != null;
            reply.put("CodeOk", ok);
            reply.put("InAppPurchase", new NSArray(0));
            if (ok) {
                NSDictionary product = new NSDictionary();
                product.put("codeProduit", code);
                product.put("dateFin", new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
                product.put("allTimeAccess", true);
                reply.put("InAppPurchase", new NSArray(product));
            } else {
                reply.put("ErrMsg", "L'achat n'a pas pu être vérifié.");
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "unknown call " + path);
            return;
        }
        StandInServer.reply(exchange, 200, "application/x-plist", reply.toXMLPropertyList());
    }

    private static String productCode(String sku) {
        switch (sku) {
            case "netterapp_mea": return "NetterApp-ME";
            case "netterapp_tca": return "NetterApp-TC";
            case "netterapp_tra": return "NetterApp-TR";
            default: return null;
        }
    }

    private static Properties accounts() throws IOException {
        Properties accounts = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "data", "accounts.properties"), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
        return accounts;
    }
}
