// Stands in for the app's server: what its operator does by hand (credit a deposit, publish an app
// version, set a switch), read from a data file given at the start.
package com.valsalio.didi.stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The operator's data file: one instruction a line, '#' starts a comment.
 * <pre>
 *   deposit LOGIN CURRENCY AMOUNT [ACCOUNT_TYPE]
 *   version CATEGORY VERSION_CODE FORCE DOWNLOAD_URL [TEXT ...]
 *   param CODE VALUE
 * </pre>
 * {@code deposit} credits AMOUNT of CURRENCY to the account named by LOGIN (its email, mobile,
 * user id or invite code), in ACCOUNT_TYPE (default 1001, the asset account; 1002 is mining). A
 * deposit for an account that does not exist yet waits until it is registered.
 * {@code version} publishes an app version: CATEGORY as the app sends it (e.g. didi_gg) or "-" for
 * the plain check, VERSION_CODE as the app counts (2.2.0 is 220), FORCE 1 for a forced upgrade.
 * {@code param} sets a value of user/param/get (SHOW_MINE and SHOW_WALLET are "true" by default).
 *
 * <p>The file is read again whenever it changes: append lines while the server runs. Each line is
 * carried out once (a line is known by its number and text, so edit none that were carried out).
 */
final class Operator {
    private final State state;
    private final Path file;
    private final Set<String> done = new HashSet<>();
    private final Set<String> waiting = new HashSet<>();
    private volatile boolean running;
    private long lastModified = -1;
    private long lastSize = -1;

    Operator(State state, Path file) {
        this.state = state;
        this.file = file;
        // a deposit waiting for its account is carried out as soon as the account exists
        state.on("register", (u, d) -> poll(true));
    }

    void start() {
        running = true;
        poll(true);
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                poll(false);
            }
        }, "stub-operator");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
    }

    /** Runs under the state's lock, as the handlers do (a registration calls it from one). */
    private void poll(boolean force) {
        synchronized (state) {
            read(force);
        }
    }

    private void read(boolean force) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        List<String> lines;
        try {
            long m = Files.getLastModifiedTime(file).toMillis();
            long s = Files.size(file);
            if (!force && m == lastModified && s == lastSize && waiting.isEmpty()) {
                return;
            }
            lastModified = m;
            lastSize = s;
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            state.print("can't read " + file + ": " + e);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replaceFirst("#.*", "").trim();
            String key = i + ":" + line;
            if (line.isEmpty() || done.contains(key)) {
                continue;
            }
            try {
                if (apply(line.split("\\s+"), key)) {
                    done.add(key);
                    waiting.remove(key);
                }
            } catch (RuntimeException e) {
                state.print("operator file line " + (i + 1) + " skipped (" + e.getMessage() + "): " + line);
                done.add(key);
            }
        }
    }

    /** Carries out one line; false when it has to wait. */
    private boolean apply(String[] w, String key) {
        switch (w[0]) {
            case "deposit": {
                if (w.length < 4) {
                    throw new IllegalArgumentException("deposit LOGIN CURRENCY AMOUNT [ACCOUNT_TYPE]");
                }
                BigDecimal amount = new BigDecimal(w[3]);
                String account = w.length > 4 ? w[4] : State.ASSET_ACCOUNT;
                User u = state.findUser(w[1]);
                if (u == null) {
                    if (waiting.add(key)) {
                        state.print("deposit of " + w[3] + " " + w[2] + " waits for account " + w[1]);
                    }
                    return false;
                }
                state.credit(u.userId, account, w[2], amount, "deposit");
                state.print("deposit: " + amount.toPlainString() + " " + w[2].toUpperCase() + " to " + u.userId
                        + " (" + u.userName + ") account " + account + ", balance now "
                        + state.balance(u.userId, account, w[2]).toPlainString());
                return true;
            }
            case "version": {
                if (w.length < 5) {
                    throw new IllegalArgumentException("version CATEGORY VERSION_CODE FORCE DOWNLOAD_URL [TEXT ...]");
                }
                String text = w.length > 5 ? String.join(" ", List.of(w).subList(5, w.length)) : "";
                state.versions.put(w[1].equals("-") ? "" : w[1],
                        new State.Version(Integer.parseInt(w[2]), Integer.parseInt(w[3]), w[4], text));
                state.print("version " + w[2] + " published" + (w[1].equals("-") ? "" : " for " + w[1]));
                return true;
            }
            case "param": {
                if (w.length < 3) {
                    throw new IllegalArgumentException("param CODE VALUE");
                }
                state.params.put(w[1], w[2]);
                state.print("param " + w[1] + " = " + w[2]);
                return true;
            }
            default:
                throw new IllegalArgumentException("unknown instruction " + w[0]);
        }
    }
}
