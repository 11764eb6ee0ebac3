/*
 * Stand-in for the search engines' suggestion servers (SearchEngine.suggestionsUrl: Google, Yahoo, Bing,
 * DuckDuckGo, Yandex, Baidu, Wikipedia, YouTube, Amazon), which are public addresses this machine can't call.
 * A mockwebserver on http://localhost:8091/, which is what the string resource suggestions_endpoint points
 * at: the app sends each suggestion request there with its path and query kept (SuggestionModule), and this
 * server tells the engine by the path (and Google's "client" parameter) and answers in that engine's format.
 * The suggestions are the phrases of stubs/server/data/suggestions.json that start with the typed query.
 */
package com.caltarex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class SuggestServer {
    public static final int PORT = 8091;
    private static final File PHRASES = new File("stubs/server/data/suggestions.json");
    private static final int MAX = 10;

    private final MockWebServer server = new MockWebServer();

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("localhost"), PORT);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        new SuggestServer().start();
        System.out.println("Suggestion servers' stand-in on http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.equals("/complete/search")) {                       // Google, Yahoo Japan, Aloha; YouTube
                String query = param(url, "q");
                return "youtube".equals(url.queryParameter("client")) ? youtube(query) : body(openSearch(query).toString());
            } else if (path.startsWith("/sugg/gossip/")) {                // Yahoo
                return yahoo(param(url, "command"));
            } else if (path.equals("/osjson.aspx")) {                    // Bing
                return body(openSearch(param(url, "query")).toString());
            } else if (path.equals("/ac/")) {                            // DuckDuckGo
                return duckDuckGo(param(url, "q"));
            } else if (path.equals("/suggest-ff.cgi")) {                 // Yandex
                return body(openSearch(param(url, "part")).toString());
            } else if (path.equals("/su")) {                             // Baidu (JSONP)
                return baidu(param(url, "wd"));
            } else if (path.equals("/w/api.php")) {                      // Wikipedia
                return wikipedia(param(url, "gpssearch"));
            } else if (path.equals("/search/complete")) {                // Amazon
                String query = param(url, "q");
                JsonArray response = openSearch(query);
                response.add(new JsonArray());
                response.add(new JsonArray());
                return body(response.toString());
            }
            return new MockResponse().setResponseCode(404);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The phrases that start with the query (case ignored), in file order, at most MAX. */
    private static List<String> suggestions(String query) throws IOException {
        // Suggestions here are only the phrases of a fixed local file that begin with the typed
        // query, in file order and capped at MAX, so the same query always gets the same answer;
        // the real engines' services build completions from their own search data, so what they
        // suggest varies and is not limited to plain prefix matches of a list.
        String prefix = query.trim().toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        if (prefix.isEmpty()) return result;
        JsonArray phrases = JsonParser.parseString(new String(Files.readAllBytes(PHRASES.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        for (int i = 0; i < phrases.size() && result.size() < MAX; i++) {
            String phrase = phrases.get(i).getAsString();
            if (phrase.toLowerCase(Locale.ROOT).startsWith(prefix)) result.add(phrase);
        }
        return result;
    }

    /** ["query",["s1","s2",...]] */
    private static JsonArray openSearch(String query) throws IOException {
        JsonArray response = new JsonArray();
        response.add(query);
        response.add(strings(suggestions(query)));
        return response;
    }

    /** ["query",[["s1",0],["s2",0]],{"k":1}] */
    private static MockResponse youtube(String query) throws IOException {
        JsonArray items = new JsonArray();
        for (String s : suggestions(query)) {
            JsonArray item = new JsonArray();
            item.add(s);
            item.add(0);
            items.add(item);
        }
        JsonArray response = new JsonArray();
        response.add(query);
        response.add(items);
        JsonObject meta = new JsonObject();
        meta.addProperty("k", 1);
        response.add(meta);
        return body(response.toString());
    }

    /** {"r":[{"k":"s1"},{"k":"s2"}]} */
    private static MockResponse yahoo(String query) throws IOException {
        JsonObject response = new JsonObject();
        response.add("r", objects("k", suggestions(query)));
        return body(response.toString());
    }

    /** [{"phrase":"s1"},{"phrase":"s2"}] */
    private static MockResponse duckDuckGo(String query) throws IOException {
        return body(objects("phrase", suggestions(query)).toString());
    }

    /** window.baidu.sug({q:"query",p:false,s:["s1","s2"]}); */
    private static MockResponse baidu(String query) throws IOException {
        JsonArray q = new JsonArray();
        q.add(query);
        String quoted = q.toString();
        return body("window.baidu.sug({q:" + quoted.substring(1, quoted.length() - 1) + ",p:false,s:"
                + strings(suggestions(query)) + "});");
    }

    /** {"query":{"pages":{"<id>":{"title":"s1"},...}}}; no "query" when nothing matches. */
    private static MockResponse wikipedia(String query) throws IOException {
        List<String> titles = suggestions(query);
        JsonObject response = new JsonObject();
        response.addProperty("batchcomplete", "");
        if (titles.isEmpty()) return body(response.toString());
        JsonObject pages = new JsonObject();
        for (int i = 0; i < titles.size(); i++) {
            JsonObject page = new JsonObject();
            page.addProperty("title", titles.get(i));
            // Page keys are made-up numbers counted from 1000 by position, whereas the MediaWiki
            // API keys each entry under "pages" by the page's real id.
            pages.add(String.valueOf(1000 + i), page);
        }
        JsonObject queryObject = new JsonObject();
        queryObject.add("pages", pages);
        response.add("query", queryObject);
        return body(response.toString());
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }

    private static JsonArray objects(String key, List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            JsonObject object = new JsonObject();
            object.addProperty(key, value);
            array.add(object);
        }
        return array;
    }

    private static String param(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value != null ? value : "";
    }

    private static MockResponse body(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
