/*
 * Stand-in for the CashDro cash machine's HTTPS web service, which cannot be had here; it is
 * not part of the program (a server to run beside it, see the class comment).
 */
package cashdro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import org.json.JSONObject;

/**
 * Stand-in for the CashDro cash machine's HTTPS web service (/Cashdro3WS/index.php), which cannot
 * be had here. It answers only the operations that com.telvozo.pos.payment.CashDro calls (doTest,
 * startOperation, acknowledgeOperationId, askOperation, finishOperation, setOperationImported), as
 * JSON {"code": 1 for success, "data": ...}, and keeps the cash of one machine, in cents: a sale
 * (type 4) takes the money inserted with insert() and gives the change back once the amount is
 * reached; a payment (type 3) pays the amount out of the cash held; finishing a sale keeps what was
 * inserted, cancelling it gives it all back. Its certificate is self-signed, made by the JDK's
 * keytool at start.
 * <p>
 * Run (README): mvn -q compile exec:java -Dexec.mainClass=cashdro.CashDroServer -Dexec.args="PORT USER PASSWORD",
 * then type amounts in cents to insert them.
 */
public class CashDroServer {

    /**
     * One operation of the machine: state "Q" (queued), "E" (running) or "F" (finished).
     */
    private static class Operation {

        String id;
        int type;
        long total;
        long totalIn;
        long totalOut;
        String state = "Q";
        boolean imported;
    }

    private final String user;
    private final String password;
    private final Map<String, Operation> operations = new HashMap<>();
    private int lastId;
    private long cash;
    /** The running sale that insert() feeds, or null. */
    private Operation sale;
    private final SSLServerSocket socket;

    /**
     * Starts the service on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     */
    public CashDroServer(int port, String user, String password) throws IOException, GeneralSecurityException, InterruptedException {
        this.user = user;
        this.password = password;
        File store = File.createTempFile("cashdro", ".p12");
        store.delete();
        String pass = Long.toHexString(new SecureRandom().nextLong());
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "cashdro", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass.toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(this::serve, "cashdro");
        serving.setDaemon(true);
        serving.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * @return the cash held by the machine, in cents
     */
    public synchronized long getCash() {
        return cash;
    }

    /**
     * The customer inserts money into the running sale; once the amount is reached the change is
     * given back and the sale ends.
     *
     * @param cents the money inserted
     */
    public synchronized void insert(long cents) {
        if (sale == null) {
            throw new IllegalStateException("No sale is waiting for money");
        }
        sale.totalIn += cents;
        if (sale.totalIn >= sale.total) {
            sale.totalOut = sale.totalIn - sale.total;
            end(sale);
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** The machine keeps what went in and did not come out. */
    private void end(Operation op) {
        cash += op.totalIn - op.totalOut;
        op.state = "F";
        if (op == sale) {
            sale = null;
        }
    }

    /**
     * Answers one call of the web service, given its query parameters.
     */
    synchronized JSONObject answer(Map<String, String> q) {
        JSONObject reply = new JSONObject();
        Operation op = operations.get(q.get("operationId"));
        String operation = String.valueOf(q.get("operation"));
        if (!user.equals(q.get("name")) || !password.equals(q.get("password"))) {
            return reply.put("code", -1).put("data", "Wrong user or password");
        }
        if (op == null && !operation.equals("doTest") && !operation.equals("startOperation")) {
            return reply.put("code", -1).put("data", "Unknown operation " + q.get("operationId"));
        }
        switch (operation) {
            case "doTest":
                return reply.put("code", 1).put("data", "");
            case "startOperation":
                op = new Operation();
                op.id = String.valueOf(++lastId);
                op.type = Integer.parseInt(q.get("type"));
                op.total = Long.parseLong(new JSONObject(q.get("parameters")).getString("amount"));
                operations.put(op.id, op);
                return reply.put("code", 1).put("data", op.id);
            case "acknowledgeOperationId":
                if (op.state.equals("Q")) {
                    op.state = "E";
                    if (op.type == 4) {
                        sale = op;
                    } else {
                        op.totalOut = Math.min(op.total, cash);
                        end(op);
                    }
                }
                return reply.put("code", 1).put("data", "");
            case "askOperation":
                JSONObject data = new JSONObject().put("operationId", op.id).put("state", op.state).put("total", op.total)
                        .put("totalin", op.totalIn).put("totalout", op.totalOut).put("imported", op.imported);
                return reply.put("code", 1).put("data", new JSONObject().put("operation", data));
            case "finishOperation":
                if (!op.state.equals("F")) {
                    if ("2".equals(q.get("type"))) {
                        op.totalOut = op.totalIn;
                    }
                    end(op);
                }
                return reply.put("code", 1).put("data", "");
            case "setOperationImported":
                op.imported = true;
                return reply.put("code", 1).put("data", "");
            default:
                return reply.put("code", -1).put("data", "Unknown operation " + operation);
        }
    }

    /** Answers one HTTPS GET a connection, until the socket is closed. */
    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] request = in.readLine().split(" ");
                while (!in.readLine().isEmpty()) {
                    // headers are not used
                }
                String[] target = request[1].split("\\?", 2);
                Map<String, String> query = new HashMap<>();
                if (target.length > 1) {
                    for (String pair : target[1].split("&")) {
                        String[] kv = pair.split("=", 2);
                        query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                    }
                }
                boolean known = target[0].equals("/Cashdro3WS/index.php");
                byte[] body = (known ? answer(query).toString() : "Not found").getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((known ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json\r\n"
                        + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a broken call ends its connection only
            }
        }
    }

    public static void main(String[] args) throws Exception {
        CashDroServer server = new CashDroServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("CashDro stand-in on 127.0.0.1:" + server.getPort() + "; type amounts in cents to insert them");
        Scanner in = new Scanner(System.in);
        while (in.hasNextLong()) {
            try {
                server.insert(in.nextLong());
            } catch (IllegalStateException e) {
                System.out.println(e.getMessage());
            }
            System.out.println("cash held: " + server.getCash());
        }
    }
}
