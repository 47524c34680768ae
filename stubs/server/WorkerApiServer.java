/*
 * Stand-in for the app's server (the capi API of ApiBase), which can't be had here: listens on
 * 127.0.0.1 on a free port and computes every answer from the request and its own state, kept in
 * memory. Its SMS outbox stands in for the SMS gateway: each code it "sends" is printed and kept
 * in outbox(). Point the app at it with the system property sigongin.api.url = url().
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorkerApiServer {

    /** A registered worker. */
    private static final class Worker {
        final String uno;
        final String name;
        final String tel;
        final String birth;
        String token;
        int notices;

        Worker(String uno, String name, String tel, String birth) {
            this.uno = uno;
            this.name = name;
            this.tel = tel;
            this.birth = birth;
        }
    }

    private final HttpServer http;
    private final String adminTel;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Worker> workers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private int nextUno = 1;

    public WorkerApiServer(String adminTel) throws IOException {
        this.adminTel = adminTel;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/capi/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        WorkerApiServer server = new WorkerApiServer(args.length > 0 ? args[0] : "01000000000");
        System.out.println("worker API stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/capi/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS texts sent so far, oldest first. */
    public List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The code last sent to tel, or null. */
    public synchronized String lastCode(String tel) {
        return codes.get(tel);
    }

    /** Queues a notice for the worker uno, as the site does when something new is posted. */
    public synchronized void queueNotice(String uno) {
        workers.get(uno).notices++;
    }

    /** The push token stored for the worker uno, or null. */
    public synchronized String tokenOf(String uno) {
        Worker worker = workers.get(uno);
        return worker == null ? null : worker.token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath().substring("/capi/".length());
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(path, q);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> q) {
        String missing = firstMissing(q, "app_key", "user_type");
        if (missing != null) {
            return failure("400", missing + " 값이 없습니다.");
        }
        switch (path) {
            case "SendAuthSMS.php": {
                missing = firstMissing(q, "name", "tel_num");
                if (missing != null) {
                    return failure("400", missing + " 값이 없습니다.");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(q.get("tel_num"), code);
                String text = "[" + q.get("tel_num") + "] 인증번호는 [" + code + "] 입니다.";
                outbox.add(text);
                System.out.println("SMS " + text);
                return success(null);
            }
            case "SendAuthSMSCheck.php": {
                missing = firstMissing(q, "login_type", "name", "tel_num", "user_birth", "auth_key");
                if (missing != null) {
                    return failure("400", missing + " 값이 없습니다.");
                }
                String tel = q.get("tel_num");
                if (!q.get("auth_key").equals(codes.get(tel))) {
                    return failure("401", "인증번호가 일치하지 않습니다.");
                }
                codes.remove(tel);
                Worker worker = findByTel(tel);
                if ("1".equals(q.get("login_type"))) {
                    if (worker != null) {
                        return failure("409", "이미 가입된 휴대폰번호입니다.");
                    }
                    worker = new Worker(String.valueOf(nextUno++), q.get("name"), tel, q.get("user_birth"));
                    workers.put(worker.uno, worker);
                } else if (worker == null || !worker.name.equals(q.get("name"))) {
                    return failure("404", "가입되지 않은 근로자입니다.");
                }
                return success(loginCheck(worker));
            }
            case "login_check.php": {
                Worker worker = workers.get(q.get("uno"));
                return worker == null ? failure("404", "가입되지 않은 근로자입니다.") : success(loginCheck(worker));
            }
            case "fcm_register.php": {
                Worker worker = workers.get(q.get("uno"));
                if (worker == null) {
                    return failure("404", "가입되지 않은 근로자입니다.");
                }
                if (firstMissing(q, "token") != null) {
                    return failure("400", "token 값이 없습니다.");
                }
                worker.token = q.get("token");
                return success(null);
            }
            case "push_check.php": {
                Worker worker = workers.get(q.get("uno"));
                if (worker == null) {
                    return failure("404", "가입되지 않은 근로자입니다.");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("num", String.valueOf(worker.notices));
                return success(data);
            }
            default:
                return failure("404", "없는 API 입니다: " + path);
        }
    }

    private Worker findByTel(String tel) {
        for (Worker worker : workers.values()) {
            if (worker.tel.equals(tel)) {
                return worker;
            }
        }
        return null;
    }

    private Map<String, Object> loginCheck(Worker worker) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uno", worker.uno);
        data.put("company_num", 0);
        data.put("work_num", 0);
        data.put("admin_tel", adminTel);
        return data;
    }

    private static String firstMissing(Map<String, String> q, String... names) {
        for (String name : names) {
            String value = q.get(name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "200");
        answer.put("msg", "OK");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static Map<String, Object> failure(String code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
