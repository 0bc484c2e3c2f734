/*
 * Stand-in for the chat server, which cannot be had here: a small working replacement that keeps
 * users, groups, contacts and messages in memory and answers the requests the client makes.
 * Run: java stubs/ChatServer.java <port>. It listens on loopback only and is reached as an HTTP
 * proxy (http.proxyHost/http.proxyPort), so it routes by path whatever host the URL names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {
    static final class User {
        int uid;
        String name;
        String password;
        long lastLogin;
        List<Integer> contacts = new ArrayList<>();
    }

    static final class Group {
        int id;
        String name;
        Map<Integer, Integer> levels = new LinkedHashMap<>();
        List<String[]> messages = new ArrayList<>();
    }

    /** One private message: sender uid, receiver uid, sender name, content. */
    static final class Message {
        int from;
        int to;
        String name;
        String content;
    }

    private final List<User> users = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Message> privateMessages = new ArrayList<>();
    private final List<Group> rooms = new ArrayList<>();
    private long loginCounter;

    private ChatServer() {
        Group room = new Group();
        room.id = 1;
        room.name = "公开聊天室";
        rooms.add(room);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("chat server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with empty state on the loopback port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        ChatServer state = new ChatServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                state.reply(exchange, "fail", "{\"data\":[]}");
            }
        });
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        System.out.println(ex.getRequestMethod() + " " + path + " " + p);
        User me = login(p.get("uid"), p.get("password"));
        switch (path) {
        case "/chatreg.htm":
            if ("POST".equals(ex.getRequestMethod()) && p.get("name") != null && p.get("password") != null) {
                User u = new User();
                u.uid = users.size() + 1;
                u.name = p.get("name");
                u.password = p.get("password");
                users.add(u);
                send(ex, "success", String.valueOf(u.uid));
            } else {
                send(ex, "success", "<html><body><form method=\"post\" action=\"/chatreg.htm\">"
                        + "昵称 <input name=\"name\"> 密码 <input name=\"password\" type=\"password\">"
                        + " <input type=\"submit\" value=\"注册\"></form></body></html>");
            }
            return;
        case "/api/chat/group/login.php":
            if (me == null) {
                reply(ex, "fail", "");
                return;
            }
            me.lastLogin = ++loginCounter;
            reply(ex, "success", me.name);
            return;
        case "/api/chat/group/showgroup.php": {
            List<String> items = new ArrayList<>();
            for (Group g : groups) {
                if (me != null && g.levels.containsKey(me.uid)) {
                    items.add(object("id", String.valueOf(g.id), "name", g.name));
                }
            }
            reply(ex, me == null ? "fail" : "success", list(items));
            return;
        }
        case "/api/chat/contact.php": {
            List<String> items = new ArrayList<>();
            if (me != null) {
                for (int f : me.contacts) {
                    items.add(object("friend", String.valueOf(f), "friendname", user(f).name));
                }
            }
            reply(ex, me == null ? "fail" : "success", list(items));
            return;
        }
        case "/api/chat/group/addgroup.php": {
            String name = p.get("name");
            if (me == null || name == null || name.isEmpty()) {
                reply(ex, "fail", "");
                return;
            }
            for (Group g : groups) {
                if (g.name.equals(name)) {
                    reply(ex, "exist", "");
                    return;
                }
            }
            Group g = new Group();
            g.id = groups.size() + 1;
            g.name = name;
            g.levels.put(me.uid, 1);
            groups.add(g);
            reply(ex, "success", String.valueOf(g.id));
            return;
        }
        case "/api/chat/group/users.php": {
            Group g = group(p.get("id"));
            List<String> items = new ArrayList<>();
            if (g != null) {
                for (Map.Entry<Integer, Integer> m : g.levels.entrySet()) {
                    items.add(object("uid", String.valueOf(m.getKey()), "n", user(m.getKey()).name,
                            "level", String.valueOf(m.getValue())));
                }
            }
            reply(ex, g == null ? "fail" : "success", list(items));
            return;
        }
        case "/api/chat/group/adduser.php": {
            Group g = group(p.get("id"));
            if (me == null || g == null || !g.levels.containsKey(me.uid) || p.get("usr") == null) {
                reply(ex, "fail", "");
                return;
            }
            for (String s : p.get("usr").split(",")) {
                if (!s.isEmpty() && user(number(s)) != null && !g.levels.containsKey(number(s))) {
                    g.levels.put(number(s), 0);
                }
            }
            reply(ex, "success", "");
            return;
        }
        case "/api/chat/group/deluser.php":
        case "/api/chat/group/setadmin.php": {
            Group g = group(p.get("id"));
            if (me == null || g == null || !Integer.valueOf(1).equals(g.levels.get(me.uid))) {
                reply(ex, "fail", "");
                return;
            }
            if (path.endsWith("deluser.php")) {
                g.levels.remove(number(p.get("duid")));
            } else if (g.levels.containsKey(number(p.get("usr")))) {
                g.levels.put(number(p.get("usr")), number(p.get("level")) == 1 ? 1 : 0);
            }
            reply(ex, "success", "");
            return;
        }
        case "/api/chat/addcontact.php": {
            User a = user(number(p.get("uid")));
            User b = user(number(p.get("friend")));
            if (a == null || b == null || a == b) {
                reply(ex, "fail", "");
                return;
            }
            if (!a.contacts.contains(b.uid)) {
                a.contacts.add(b.uid);
                b.contacts.add(a.uid);
            }
            reply(ex, "success", "");
            return;
        }
        case "/api/chat/search.php": {
            String key = p.get("uid") == null ? "" : p.get("uid");
            List<String> items = new ArrayList<>();
            for (User u : users) {
                if ("0".equals(p.get("type")) ? u.name.contains(key) : String.valueOf(u.uid).equals(key)) {
                    items.add(object("uid", String.valueOf(u.uid), "name", u.name));
                }
            }
            reply(ex, "success", list(items));
            return;
        }
        case "/api/chat/activeusr.php": {
            List<User> active = new ArrayList<>();
            for (User u : users) {
                if (u.lastLogin > 0) {
                    active.add(u);
                }
            }
            active.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
            List<String> items = new ArrayList<>();
            for (User u : active) {
                items.add(object("uid", String.valueOf(u.uid), "name", u.name));
            }
            reply(ex, "success", list(items));
            return;
        }
        case "/api/chat/group/message.php": {
            Group g = group(p.get("id"));
            if (me == null || g == null || !g.levels.containsKey(me.uid)) {
                reply(ex, "fail", "");
                return;
            }
            List<String[]> page = new ArrayList<>();
            for (int i = g.messages.size() - 1; i >= 0; i--) {
                page.add(g.messages.get(i));
            }
            reply(ex, "success", messages(page, number(p.get("page"))));
            return;
        }
        case "/api/chat/privatemessage.php": {
            User to = user(number(p.get("to")));
            if (me == null || to == null) {
                reply(ex, "fail", "");
                return;
            }
            List<String[]> page = new ArrayList<>();
            for (int i = privateMessages.size() - 1; i >= 0; i--) {
                Message m = privateMessages.get(i);
                if ((m.from == me.uid && m.to == to.uid) || (m.from == to.uid && m.to == me.uid)) {
                    page.add(new String[] {m.name, m.content});
                }
            }
            reply(ex, "success", messages(page, number(p.get("page"))));
            return;
        }
        case "/api/chat/group/send.php": {
            Group g = group(p.get("id"));
            if (me == null || g == null || !g.levels.containsKey(me.uid) || p.get("msg") == null) {
                reply(ex, "fail", "");
                return;
            }
            g.messages.add(new String[] {me.name, p.get("msg")});
            reply(ex, "success", "");
            return;
        }
        case "/api/chat/sendmessage.php": {
            if (me == null || p.get("content") == null) {
                reply(ex, "fail", "");
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                Group room = room(p.get("rid"));
                if (room == null) {
                    reply(ex, "fail", "");
                    return;
                }
                room.messages.add(new String[] {me.name, p.get("content")});
            } else {
                User to = user(number(p.get("rid")));
                if (to == null) {
                    reply(ex, "fail", "");
                    return;
                }
                Message m = new Message();
                m.from = me.uid;
                m.to = to.uid;
                m.name = me.name;
                m.content = p.get("content");
                privateMessages.add(m);
            }
            reply(ex, "success", "");
            return;
        }
        case "/api/chat/list.php": {
            List<String> items = new ArrayList<>();
            for (Group r : rooms) {
                items.add(object("id", String.valueOf(r.id), "name", r.name));
            }
            reply(ex, "success", list(items));
            return;
        }
        case "/api/chat/rmessage.php": {
            Group room = room(p.get("rid"));
            List<String> items = new ArrayList<>();
            if (room != null) {
                for (String[] m : room.messages) {
                    items.add(object("content", m[1], "name", m[0]));
                }
            }
            reply(ex, room == null ? "fail" : "success", list(items));
            return;
        }
        default:
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    /** Ten messages a page, in the order given; a page past the last is answered {"data":}. */
    private static String messages(List<String[]> all, int page) {
        if (page > 0 && page * 10 >= all.size()) {
            return "{\"data\":}";
        }
        List<String> items = new ArrayList<>();
        for (int i = page * 10; i < Math.min(all.size(), page * 10 + 10); i++) {
            items.add(object("content", all.get(i)[1], "name", all.get(i)[0]));
        }
        return list(items);
    }

    private User login(String uid, String password) {
        User u = user(number(uid));
        return u != null && u.password.equals(password) ? u : null;
    }

    private User user(int uid) {
        return uid >= 1 && uid <= users.size() ? users.get(uid - 1) : null;
    }

    private Group group(String id) {
        int i = number(id);
        return i >= 1 && i <= groups.size() ? groups.get(i - 1) : null;
    }

    private Group room(String id) {
        for (Group r : rooms) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Form fields from the query string and, for POST, the body; both UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parse(query, p);
        }
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String form, Map<String, String> p) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } catch (IllegalArgumentException e) {
                    p.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String list(List<String> items) {
        return "{\"data\":[" + String.join(",", items) + "]}";
    }

    /** A JSON object of string values from name, value pairs. */
    private static String object(String... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Answers with the outcome in the msg header and the body behind a byte order mark. */
    private void reply(HttpExchange ex, String msg, String body) throws IOException {
        send(ex, msg, "\uFEFF" + body);
    }

    private static void send(HttpExchange ex, String msg, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("msg", msg);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<html>") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
