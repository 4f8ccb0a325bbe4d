// Stand-in for the POS (+1) JSON-RPC frontend (https://www.googleapis.com/rpc) that PosClient
// talks to: JSON-RPC 2.0 batches on POST /rpc for pos.plusones.getSignupState, get, insert and
// delete; keeps the +1s per user and URL in memory, on 127.0.0.1, port chosen at start.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves each POST body as a JSON-RPC batch: handle parses it with the inner Json reader, passes
 * every element in order to answer, and writes the answers back as one array, while any
 * RuntimeException (bad JSON, a non-POST request, a body that is not an array of objects) gives a
 * single 400 error object instead. A Bearer token must match a user given to addUser; without an
 * Authorization header, only pos.plusones.get is answered. Insert needs a signed-up user, and get,
 * insert and delete all reply with the URL's +1 state from plusOne. That state counts every +1 but
 * lists at most max_people others, in the order they were added. Tests seed and check the same
 * synchronized maps through addUser, addPlusOne, plusOneCount and hasPlusOne.
 */
public class PosServer {

  private static final class User {
    final String email, token, displayName;
    boolean signedUp;

    User(String email, String token, String displayName, boolean signedUp) {
      this.email = email;
      this.token = token;
      this.displayName = displayName;
      this.signedUp = signedUp;
    }
  }

  private final Map<String, User> mUsersByToken = new HashMap<>();
  private final Map<String, User> mUsersByEmail = new HashMap<>();
  /** URL to the emails of the users who +1'd it, in order. */
  private final Map<String, Set<String>> mPlusOnes = new HashMap<>();
  private HttpServer mServer;

  public PosServer start() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/rpc", this::handle);
    mServer.start();
    return this;
  }

  public void stop() {
    mServer.stop(0);
  }

  /** The frontend server URL; PosClient appends /rpc. */
  public String rootUrl() {
    return "http://127.0.0.1:" + mServer.getAddress().getPort();
  }

  /** Adds a user known by the OAuth token it is signed in with. */
  public synchronized void addUser(String email, String token, String displayName,
      boolean signedUp) {
    User user = new User(email, token, displayName, signedUp);
    mUsersByToken.put(token, user);
    mUsersByEmail.put(email, user);
  }

  /** Adds a +1 of the URL by the user with this email (a known user or not). */
  public synchronized void addPlusOne(String email, String url) {
    plusOnesOf(url).add(email);
  }

  public synchronized int plusOneCount(String url) {
    return plusOnesOf(url).size();
  }

  public synchronized boolean hasPlusOne(String email, String url) {
    return plusOnesOf(url).contains(email);
  }

  private Set<String> plusOnesOf(String url) {
    return mPlusOnes.computeIfAbsent(url, k -> new LinkedHashSet<>());
  }

  private void handle(HttpExchange exchange) throws IOException {
    String response;
    int status = 200;
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        throw new IllegalArgumentException("POST only");
      }
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      Object body = new Json(new String(exchange.getRequestBody().readAllBytes(),
          StandardCharsets.UTF_8)).value();
      List<Object> answers = new ArrayList<>();
      for (Object item : (List<?>) body) {
        answers.add(answer((Map<?, ?>) item, auth));
      }
      response = Json.write(answers);
    } catch (RuntimeException e) {
      status = 400;
      response = Json.write(error(400, "Bad request: " + e.getMessage()));
    }
    byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private synchronized Map<String, Object> answer(Map<?, ?> request, String auth) {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("jsonrpc", "2.0");
    answer.put("id", request.get("id"));
    Map<?, ?> params = request.get("params") instanceof Map
        ? (Map<?, ?>) request.get("params") : new HashMap<>();
    String method = String.valueOf(request.get("method"));
    User user = null;
    if (auth != null) {
      user = auth.startsWith("Bearer ") ? mUsersByToken.get(auth.substring(7)) : null;
      if (user == null) {
        answer.put("error", error(401, "Invalid Credentials"));
        return answer;
      }
    } else if (!"pos.plusones.get".equals(method)) {
      answer.put("error", error(401, "Login Required"));
      return answer;
    }
    String url = (String) params.get("id");
    switch (method) {
      case "pos.plusones.getSignupState":
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("display_name", user.displayName);
        state.put("email", user.email);
        state.put("signedUp", user.signedUp);
        answer.put("result", state);
        return answer;
      case "pos.plusones.get":
        break;
      case "pos.plusones.insert":
        if (!user.signedUp) {
          answer.put("error", error(403, "User has not signed up for +1"));
          return answer;
        }
        plusOnesOf(url).add(user.email);
        break;
      case "pos.plusones.delete":
        plusOnesOf(url).remove(user.email);
        break;
      default:
        answer.put("error", error(-32601, "Method not found: " + method));
        return answer;
    }
    Object maxPeople = params.get("max_people");
    answer.put("result", plusOne(url, user,
        maxPeople instanceof Number ? ((Number) maxPeople).intValue() : Integer.MAX_VALUE));
    return answer;
  }

  /** The +1 of the URL as the user sees it: the count, whether it is theirs, a few people. */
  private Map<String, Object> plusOne(String url, User viewer, int maxPeople) {
    Set<String> emails = plusOnesOf(url);
    List<Object> people = new ArrayList<>();
    for (String email : emails) {
      if (people.size() < maxPeople && (viewer == null || !viewer.email.equals(email))) {
        User user = mUsersByEmail.get(email);
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("id", email);
        person.put("displayName", user == null ? email : user.displayName);
        people.add(person);
      }
    }
    Map<String, Object> counts = new LinkedHashMap<>();
    counts.put("count", emails.size());
    counts.put("person", people);
    Map<String, Object> metadata = new LinkedHashMap<>();
    metadata.put("type", "URL");
    metadata.put("globalCounts", counts);
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("kind", "pos#plusones");
    result.put("id", url);
    result.put("isSetByViewer", viewer != null && emails.contains(viewer.email));
    result.put("metadata", metadata);
    return result;
  }

  private static Map<String, Object> error(int code, String message) {
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("domain", "global");
    data.put("reason", code == 401 ? "authError" : code == 403 ? "forbidden" : "invalid");
    data.put("message", message);
    Map<String, Object> error = new LinkedHashMap<>();
    error.put("code", code);
    error.put("message", message);
    error.put("data", List.of(data));
    return error;
  }

  /** A small JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
  private static final class Json {
    private final String mText;
    private int mPos;

    Json(String text) {
      mText = text;
    }

    Object value() {
      skipSpace();
      char c = mText.charAt(mPos);
      if (c == '{') {
        Map<String, Object> map = new LinkedHashMap<>();
        mPos++;
        while (!consume('}')) {
          consume(',');
          skipSpace();
          String key = (String) value();
          skipSpace();
          consume(':');
          map.put(key, value());
          skipSpace();
        }
        return map;
      } else if (c == '[') {
        List<Object> list = new ArrayList<>();
        mPos++;
        while (!consume(']')) {
          consume(',');
          list.add(value());
          skipSpace();
        }
        return list;
      } else if (c == '"') {
        StringBuilder s = new StringBuilder();
        for (mPos++; mText.charAt(mPos) != '"'; mPos++) {
          char ch = mText.charAt(mPos);
          if (ch == '\\') {
            ch = mText.charAt(++mPos);
            if (ch == 'u') {
              ch = (char) Integer.parseInt(mText.substring(mPos + 1, mPos + 5), 16);
              mPos += 4;
            } else {
              ch = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
            }
          }
          s.append(ch);
        }
        mPos++;
        return s.toString();
      }
      int start = mPos;
      while (mPos < mText.length() && ",}] \t\r\n".indexOf(mText.charAt(mPos)) < 0) {
        mPos++;
      }
      String word = mText.substring(start, mPos);
      switch (word) {
        case "true": return true;
        case "false": return false;
        case "null": return null;
        default: return Double.valueOf(word);
      }
    }

    private boolean consume(char c) {
      skipSpace();
      if (mText.charAt(mPos) == c) {
        mPos++;
        return true;
      }
      return false;
    }

    private void skipSpace() {
      while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
        mPos++;
      }
    }

    static String write(Object value) {
      if (value instanceof Map) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          s.append(s.length() > 1 ? "," : "").append(write(String.valueOf(entry.getKey())))
              .append(':').append(write(entry.getValue()));
        }
        return s.append('}').toString();
      } else if (value instanceof List) {
        StringBuilder s = new StringBuilder("[");
        for (Object item : (List<?>) value) {
          s.append(s.length() > 1 ? "," : "").append(write(item));
        }
        return s.append(']').toString();
      } else if (value instanceof String) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : ((String) value).toCharArray()) {
          s.append(c == '"' || c == '\\' ? "\\" + c
              : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
      }
      return String.valueOf(value);
    }
  }
}
