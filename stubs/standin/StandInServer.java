// Stand-in for the game's account, charge and community server, in memory.
// Answers on http://127.0.0.1:18765 under /access (accounts), /charge (orders) and /community.
// SMS codes are printed as "SMS <phone> <code>" instead of being sent; orders stay unpaid unless
// a test calls markPaid.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {

    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static StandInServer running;

    /** getInitConfig answer; a test may change it. */
    public final Map<String, Object> initConfig = new LinkedHashMap<String, Object>();
    /** getOpenOrCloseController answer: one char per enabled pay type, in display order. */
    public volatile String payTypes;
    /** Parameters of each savePayLog.hl call. */
    public final List<Map<String, String>> payLogs = new ArrayList<Map<String, String>>();

    final Map<String, Api> routes = new HashMap<String, Api>();
    AccountApi accounts;
    ChargeApi charges;
    private HttpServer http;
    private ServerSocket front;

    interface Api {
        /** Returns a JSONObject/JSONArray (JSON), or a String (HTML if it starts with '<', else plain text). */
        Object call(Req r);
    }

    /** A refusal: answered as {success:false, code, desc}. */
    static class Refuse extends RuntimeException {
        final String code;

        Refuse(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static class Req {
        final Map<String, String> p = new HashMap<String, String>();
        HttpExchange ex;

        String p(String k) {
            return p.get(k);
        }

        boolean has(String k) {
            String v = p.get(k);
            return v != null && v.length() > 0;
        }

        String need(String k) {
            if (!has(k)) {
                throw new Refuse("PARAM_ERROR", "缺少参数" + k);
            }
            return p.get(k);
        }

        int num(String k) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }
    }

    public static synchronized StandInServer start() {
        if (running == null) {
            StandInServer s = new StandInServer();
            try {
                s.open();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot listen on port " + PORT, e);
            }
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            try {
                running.front.close();
            } catch (IOException e) {
                // already closed
            }
            running = null;
        }
    }

    private StandInServer() {
        reset();
    }

    /** Forgets all accounts, codes, orders and logs and restores the default config. */
    public synchronized void reset() {
        initConfig.clear();
        Object[] kv = {"autoShowBindPhone", "false", "showRealNameAuthAfterLogin", 0, "showUpgradeAccountBeforePay", 0,
                "showRealNameAuthBeforePay", 0, "nodeId", 1, "openForum", "false", "service", "false", "bbs", "false",
                "landscape", "false", "channels", "", "uitype", "other", "showGiftIcon", 0, "ugt_discountValue", 8.5};
        for (int i = 0; i < kv.length; i += 2) {
            initConfig.put((String) kv[i], kv[i + 1]);
        }
        payTypes = "1bcd";
        payLogs.clear();
        routes.clear();
        accounts = new AccountApi(this);
        charges = new ChargeApi(this);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.codes.get(phone);
    }

    /** Marks the order paid; false if there is no such order. */
    public synchronized boolean markPaid(String orderId) {
        return charges.markPaid(orderId);
    }

    /** The callback info that the order was made with, or null if there is no such order. */
    public synchronized String callBackInfo(String orderId) {
        ChargeApi.Order o = charges.orders.get(orderId);
        return o == null ? null : o.callBackInfo;
    }

    /** Id of the newest order, or null. */
    public synchronized String lastOrderId() {
        return charges.lastOrderId;
    }

    void on(String path, Api api) {
        routes.put(path, api);
    }

    static JSONObject ok(Object value) {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("code", "SUCCESS");
        o.put("desc", "");
        if (value != null) {
            o.put("value", value);
        }
        return o;
    }

    static JSONObject fail(String code, String desc) {
        JSONObject o = new JSONObject();
        o.put("success", false);
        o.put("code", code);
        o.put("desc", desc);
        return o;
    }

    // The JDK server rejects request lines that java.net.URI refuses (the client sends '|' of the
    // pay callback info raw), so a small front on PORT escapes the request target and relays one
    // request per connection to the HttpServer on a free loopback port.
    private void open() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(daemons()));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        // Started from a daemon thread, so the server's own threads are daemons too.
        Thread t = daemons().newThread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        daemons().newThread(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket c = front.accept();
                        daemons().newThread(new Runnable() {
                            @Override
                            public void run() {
                                relay(c);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }).start();
    }

    private static ThreadFactory daemons() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }
        };
    }

    private void relay(final Socket c) {
        Socket s = null;
        try {
            final InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int run = 0;
            while (run < 4 && (b = in.read()) != -1) {
                head.write(b);
                run = (b == '\r' || b == '\n') ? run + 1 : 0;
            }
            String h = new String(head.toByteArray(), "ISO-8859-1");
            int from = h.indexOf(' ') + 1;
            int to = h.indexOf(" HTTP/");
            if (from <= 0 || to < from) {
                return;
            }
            StringBuilder sb = new StringBuilder(h.substring(0, from));
            for (int i = from; i < to; i++) {
                char ch = h.charAt(i);
                boolean pct = ch == '%' && i + 2 < to && Character.digit(h.charAt(i + 1), 16) >= 0
                        && Character.digit(h.charAt(i + 2), 16) >= 0;
                if (ch < 127 && (Character.isLetterOrDigit(ch) || "-_.!~*'();/?:@&=+$,".indexOf(ch) >= 0 || pct)) {
                    sb.append(ch);
                } else {
                    sb.append('%').append(String.format("%02X", (int) ch));
                }
            }
            String rest = h.substring(to).replaceAll("(?im)^connection:.*\r\n", "");
            sb.append(rest, 0, rest.length() - 2).append("Connection: close\r\n\r\n");
            s = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            final OutputStream so = s.getOutputStream();
            so.write(sb.toString().getBytes("ISO-8859-1"));
            so.flush();
            daemons().newThread(new Runnable() {
                @Override
                public void run() {
                    copy(in, so);
                }
            }).start();
            copy(s.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // client or server went away
        } finally {
            close(s);
            close(c);
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        // Query values may be URL-encoded (and the front escapes raw ones); the body is raw k=v&k=v.
        parse(r.p, ex.getRequestURI().getRawQuery(), true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        InputStream in = ex.getRequestBody();
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        parse(r.p, body.toString("UTF-8"), false);

        String path = ex.getRequestURI().getPath();
        Object answer;
        int status = 200;
        try {
            synchronized (this) {
                Api api = routes.get(path);
                if (api != null) {
                    answer = api.call(r);
                } else if (path.endsWith(".html")) {
                    answer = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + path + "</h3>"
                            + "<p>Stand-in page.</p></body></html>";
                } else {
                    status = 404;
                    answer = fail("NOT_FOUND", "unknown path " + path);
                }
            }
        } catch (Refuse e) {
            answer = fail(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = fail("SERVER_ERROR", String.valueOf(e));
        }
        String type = "application/json;charset=utf-8";
        String text;
        if (answer instanceof String) {
            text = (String) answer;
            type = text.startsWith("<") ? "text/html;charset=utf-8" : "text/plain;charset=utf-8";
        } else {
            text = JSON.toJSONString(answer);
        }
        byte[] out = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Splits on '&' and the first '='. */
    private static void parse(Map<String, String> into, String s, boolean decode) {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            if (k.trim().length() == 0) {
                continue;
            }
            if (decode) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // keep it raw
                }
            }
            into.put(k.trim(), v);
        }
    }
}
