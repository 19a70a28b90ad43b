// Stand-in for the words API server, which can't be had here: `java stubs/WordsApi.java` after a
// build serves it on 127.0.0.1:443 (stubs/hosts) with target/words-api.p12, keeps each device's words
// in memory and answers with a card from stubs/words.tsv.
import com.sun.net.httpserver.*;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class WordsApi {
    static final Map<String, String[]> cards = new HashMap<>();
    static final Map<String, List<String>> words = new HashMap<>();
    static final Pattern WORD = Pattern.compile("\"word\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    static final Pattern ESCAPE = Pattern.compile("\\\\(?:u(....)|(.))");

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs/words.tsv"))) {
            String[] fields = line.split("\t", -1);
            cards.put(fields[0], fields);
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("target/words-api.p12"), password);
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/vocab/word/add", WordsApi::add);
        server.start();
    }

    static synchronized void add(HttpExchange exchange) throws java.io.IOException {
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        Matcher body = WORD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String word = body.find() ? unescape(body.group(1)).trim().toLowerCase() : "";
        int status = device == null || device.isEmpty() ? 401 : word.isEmpty() ? 400 : 200;
        String answer = "{}";
        if (status == 200) {
            words.computeIfAbsent(device, d -> new ArrayList<>()).add(word);
            String[] card = cards.getOrDefault(word, new String[] {word, "", "", ""});
            answer = "{\"card\": {\"word\": " + quote(word) + ", \"translation\": " + quote(card[1])
                    + ", \"example_en\": " + quote(card[2]) + ", \"situation_ru\": " + quote(card[3]) + "}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // JSON string escapes, as the app's request writes them
    static String unescape(String text) {
        Matcher escape = ESCAPE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (escape.find()) {
            String c = escape.group(2);
            int i = c == null ? -1 : "btnfr".indexOf(c);
            c = c == null ? String.valueOf((char) Integer.parseInt(escape.group(1), 16)) : i < 0 ? c : "\b\t\n\f\r".substring(i, i + 1);
            escape.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        return escape.appendTail(out).toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
