// Stands in for the app's server (its several hosts, answered by path alone) and its socket, on
// loopback, for running and testing the app without the real one.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonObject;

import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.websocket.WsContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Start from the command line:
 * <pre>
 *   mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args="--port 8080 --deposits deposits.txt"
 * </pre>
 * {@code --port} (or {@code -Dstub.port}) defaults to 8080, 0 takes any free port; the port is
 * printed. {@code --deposits} (or {@code -Dstub.deposits}) names the operator's data file, see
 * {@link Operator}. The app is pointed here with {@code -Ddidi.server=http://127.0.0.1:8080}.
 *
 * <p>From a test: {@code int port = Server.start(0);} ... {@code Server.stop();}. Each start has
 * its own empty state ({@link #state()}). Set {@code -Dstub.quiet=true} to print only the codes
 * and deposits, not each request.
 *
 * <p>HTTP: every area's paths under "/api/..." (see {@link Routes}); uploaded files at
 * "/files/&lt;id&gt;/&lt;name&gt;". Answers: {"code": "200", "msg", "error": false, "data"} or, when
 * refused, {"code": see {@link ApiError}, "msg", "error": true}, both with HTTP status 200 (the
 * app reads the body only then); an unknown path gets HTTP 404.
 *
 * <p>Socket: ws://host:port/api/chat-socket (the path of the app's WEBSOCKET_URL). The user is
 * the one of the token given as the {@code Authorization} header or as the query parameter
 * {@code token} (or {@code Authorization}); without a valid one the socket is closed with 4001.
 * Notices are pushed through {@link State#notify}; what the app sends on it is ignored.
 */
public final class Server {

    public static final String SOCKET_PATH = "/api/chat-socket";

    /** Areas always looked for, besides those found in the package. */
    private static final String[] KNOWN_AREAS = {"AccountArea", "BaseArea"};

    private static Server current;

    private final State state;
    private final Javalin app;
    private final Operator operator;

    private Server(boolean quiet, Path deposits) {
        state = new State(quiet);
        Routes routes = new Routes();
        for (Class<?> c : findAreas()) {
            try {
                Area a = (Area) c.getDeclaredConstructor().newInstance();
                routes.currentArea = c.getSimpleName();
                state.addArea(a);
                a.register(routes, state);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make " + c.getName(), e);
            }
        }
        app = Javalin.create(c -> {
            c.showJavalinBanner = false;
            c.maxRequestSize = 64L << 20;
            c.wsFactoryConfig(f -> f.getPolicy().setIdleTimeout(3_600_000L));
        });
        for (Map.Entry<String, Handler> e : routes.table.entrySet()) {
            String[] mp = e.getKey().split(" ", 2);
            Handler h = e.getValue();
            if (mp[0].equals("GET")) {
                app.get(mp[1], ctx -> run(h, ctx));
            } else {
                app.post(mp[1], ctx -> run(h, ctx));
            }
        }
        app.get("/files/{id}/{name}", ctx -> {
            State.StoredFile f = state.file(ctx.pathParam("id"));
            if (f == null) {
                ctx.status(404).result("no such file");
                return;
            }
            ctx.contentType(f.contentType == null ? "application/octet-stream" : f.contentType).result(f.bytes);
        });
        app.error(404, ctx -> {
            if (ctx.path().startsWith("/files/")) {
                return;
            }
            state.log(ctx.method() + " " + ctx.path() + " -> no such path");
            ctx.contentType("application/json; charset=utf-8").result(State.GSON.toJson(fail("404", "no such path: " + ctx.path())));
        });
        app.ws(SOCKET_PATH, ws -> {
            ws.onConnect(c -> {
                User u = state.userOfToken(socketToken(c));
                if (u == null) {
                    state.log("socket refused: no valid token");
                    c.closeSession(4001, "unauthorized");
                    return;
                }
                state.connect(u.userId, c);
                state.log("socket open for " + u.userId);
            });
            ws.onMessage(c -> state.log("socket message (ignored): " + c.message()));
            ws.onClose(c -> state.disconnect(c));
            ws.onError(c -> state.disconnect(c));
        });
        operator = deposits == null ? null : new Operator(state, deposits);
    }

    private static String socketToken(WsContext c) {
        String t = c.header("Authorization");
        if (t == null || t.trim().isEmpty()) {
            t = c.queryParam("token");
        }
        if (t == null || t.trim().isEmpty()) {
            t = c.queryParam("Authorization");
        }
        return t;
    }

    /** Handlers run one at a time, holding the state's lock. */
    private void run(Handler h, Context ctx) {
        Req req = new Req(ctx, state);
        JsonObject out;
        try {
            Object data;
            synchronized (state) {
                data = h.handle(req);
            }
            if (data instanceof Reply) {
                Reply r = (Reply) data;
                ctx.status(r.status).contentType(r.contentType).result(State.GSON.toJson(r.body));
                state.log(ctx.method() + " " + ctx.path() + " -> " + r.status);
                return;
            }
            out = new JsonObject();
            out.addProperty("code", "200");
            out.addProperty("msg", "success");
            out.addProperty("error", false);
            if (data != null) {
                out.add("data", State.GSON.toJsonTree(data));
            }
        } catch (ApiError e) {
            out = fail(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("500", e.toString());
        }
        ctx.contentType("application/json; charset=utf-8").result(State.GSON.toJson(out));
        state.log(ctx.method() + " " + ctx.path() + " -> " + out.get("code").getAsString()
                + (out.has("data") || !out.get("error").getAsBoolean() ? "" : " " + out.get("msg").getAsString()));
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("error", true);
        return o;
    }

    /** Classes of this package named "...Area" that implement {@link Area}, by name. */
    private static List<Class<?>> findAreas() {
        String pkg = Server.class.getPackageName();
        String dir = pkg.replace('.', '/');
        Set<String> names = new TreeSet<>(List.of(KNOWN_AREAS));
        ClassLoader loader = Server.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    String[] list = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).list();
                    for (String f : list == null ? new String[0] : list) {
                        addAreaName(names, f);
                    }
                } else if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            String n = en.nextElement().getName();
                            if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                                addAreaName(names, n.substring(dir.length() + 1));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[stub] can't list the areas: " + e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(pkg + "." + n, true, loader);
                if (Area.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    out.add(c);
                }
            } catch (ClassNotFoundException e) {
                // a known area that is not written
            }
        }
        return out;
    }

    private static void addAreaName(Set<String> names, String file) {
        if (file.endsWith("Area.class") && file.indexOf('$') < 0) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }

    // ---- public API

    /** Starts on 127.0.0.1 (0: any free port) with a new empty state; returns the port. */
    public static int start(int port) {
        return start(port, null);
    }

    /** {@link #start(int)}, also reading the operator's data file (see {@link Operator}). */
    public static synchronized int start(int port, Path deposits) {
        stop();
        Server s = new Server(Boolean.getBoolean("stub.quiet"), deposits);
        s.app.start("127.0.0.1", port);
        if (s.operator != null) {
            s.operator.start();
        }
        current = s;
        return s.app.port();
    }

    /** Stops the running server, if any; its state is dropped. */
    public static synchronized void stop() {
        if (current != null) {
            if (current.operator != null) {
                current.operator.stop();
            }
            current.app.stop();
            current = null;
        }
    }

    /** The state of the running server (null when stopped). */
    public static synchronized State state() {
        return current == null ? null : current.state;
    }

    /** The port of the running server (-1 when stopped). */
    public static synchronized int port() {
        return current == null ? -1 : current.app.port();
    }

    public static void main(String[] args) throws Exception {
        // Jetty's and Javalin's own lines only when something is wrong
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        }
        int port = Integer.getInteger("stub.port", 8080);
        String deposits = System.getProperty("stub.deposits");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--deposits") && i + 1 < args.length) {
                deposits = args[++i];
            } else {
                System.err.println("usage: [--port N] [--deposits FILE]");
                System.exit(2);
            }
        }
        int p = start(port, deposits == null ? null : Paths.get(deposits).toAbsolutePath());
        System.out.println("[stub] server on http://127.0.0.1:" + p + " (socket ws://127.0.0.1:" + p + SOCKET_PATH + ")"
                + (deposits == null ? "" : ", operator file " + Paths.get(deposits).toAbsolutePath()));
        System.out.println("[stub] point the app at it with -Ddidi.server=http://127.0.0.1:" + p);
        Runtime.getRuntime().addShutdownHook(new Thread(Server::stop));
        current.app.jettyServer().server().join();
    }
}
