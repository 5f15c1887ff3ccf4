/*
 * Drives a payment device through its HTTP web service. Each public method builds a GET URL from
 * the stored name, password and address plus the operation's own arguments, prints it with the
 * password masked, and passes it to requestOperation, which returns the parsed JSON reply or null
 * after an I/O failure. A sale or payment is started with startOperation and, when the reply code
 * is 1, is acknowledged at once by sending the reply's data back as the operation id.
 * checkOperationStatus reads an operation's current object, and doEndFinish or doEndCancel close
 * it with type 1 or 2.
 */
package com.telvozo.pos.payment;

import com.telvozo.pos.util.GagSSL;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CashDro {

    private String name;
    private String password;
    private String ip;
    public int test = 0;

    /**
     * Set by the first getInstance call only; every later call returns that same object and
     * ignores the arguments it was given.
     */
    private static CashDro INSTANCE = null;
    private static String TYPE_END_CANCEL = "2";
    private static String TYPE_END_FINISH = "1";

    private final String PROTOCOL = "https";

    private CashDro(String name, String password, String ip) {
        this.name = name;
        this.password = password;
        this.ip = ip;
    }

    public static CashDro getInstance(String name, String password, String ip) {
        if (INSTANCE == null) {
            INSTANCE = new CashDro(name, password, ip);
        }
        return INSTANCE;
    }

    /**
     * Leaves name, password and ip null and does not set INSTANCE, so a URL built from such an
     * object contains the text "null" in those places.
     */
    public CashDro() {
    }

    /**
     * Hides the password in a request URL before it is printed.
     */
    private String hidePassword(String resourceUrl) {
        // Replaces only the exact "&password=" plus stored-password substring; every URL built in
        // this class puts the password right after "&password=", so the printed copy shows ****
        // instead.
        return resourceUrl.replace("&password=" + password, "&password=****");
    }

    public Integer doTest() {
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=doTest&name=" + name + "&password=" + password;
        System.out.println("url " + hidePassword(resourceUrl));
        JSONObject response = requestOperation(resourceUrl);
        // A null reply, meaning an I/O failure, gives 0; otherwise "code" is cast straight to
        // Integer, so a code sent as text or a decimal throws ClassCastException.
        return response == null ? 0 : (Integer) response.get("code");
    }

    /**
     * Cancel when issue occured
     */
    public Integer doEndCancel(String operationId) {
        // Same finishOperation request as doEndFinish, differing only in type "2" instead of "1".
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=finishOperation&name=" + name + "&password=" + password + "&operationId=" + operationId + "&type=" + TYPE_END_CANCEL;
        System.out.println("url " + hidePassword(resourceUrl));
        JSONObject response = requestOperation(resourceUrl);
        return response == null ? 0 : (Integer) response.get("code");
    }

    /**
     * Finishes the operation.
     */
    public Integer doEndFinish(String operationId) {
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=finishOperation&name=" + name + "&password=" + password + "&operationId=" + operationId + "&type=" + TYPE_END_FINISH;
        System.out.println("url " + hidePassword(resourceUrl));
        JSONObject response = requestOperation(resourceUrl);
        return response == null ? 0 : (Integer) response.get("code");
    }

    public Integer setOperationImported(String operationId) {
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=setOperationImported&name=" + name + "&password=" + password + "&operationId=" + operationId;
        System.out.println("url " + hidePassword(resourceUrl));
        JSONObject response = requestOperation(resourceUrl);
        return response == null ? 0 : (Integer) response.get("code");
    }

    /**
     * Returns the reply's operation object, or null when the request fails, the data has neither
     * of the two expected forms, or parsing fails before op is set.
     */
    public JSONObject checkOperationStatus(String operationId) {
        JSONObject op = null;
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=askOperation&operationId=" + operationId + "&name=" + name + "&password=" + password;
        try {
            JSONObject response = requestOperation(resourceUrl);
            if (response == null) {
                return null;
            }
            Object data = response.get("data");
            System.out.println("01" + data.getClass());

            // The service may send data either as a nested JSON object or as a string of JSON
            // text, so both forms are unpacked the same way.
            if (data instanceof JSONObject) {
                System.out.println("02");
                JSONObject oData = (JSONObject) data;
                Object operation = oData.get("operation");
                if (operation != null) {
                    // op is assigned before "state" is read, so if "state" is missing the
                    // JSONException is caught below and this op is still returned.
                    op = (JSONObject) operation;
                    System.out.println("here operation" + op.getString("state"));
                }
            } else if (data instanceof String) {
                System.out.println("02 bis " + data);
                JSONObject oData = new JSONObject((String) data);
                Object operation = oData.get("operation");
                if (operation != null) {
                    op = (JSONObject) operation;
                    System.out.println("here operation bis" + op.getString("state"));
                }
            }
            System.out.println("03");
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        System.out.println("04" + op);
        return op;
    }

    public JSONObject doSale(String posId, String posUser, double amount) {
        // The amount is sent in hundredths as a quoted string, e.g. 12.34 gives 1234.0, rounded to
        // 1234, sent as "1234"; this call uses type=4 where doPayment uses type=3.
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=startOperation&name=" + name + "&password=" + password + "&type=4&posid=" + posId + "&posuser=" + posUser + "&parameters={\"amount\":\"" + (int) Math.round(amount * 100) + "\"}";
        System.out.println("url :" + hidePassword(resourceUrl));
        JSONObject response = requestOperation(resourceUrl);
        // getInt throws JSONException if "code" is missing or not numeric; only code 1 triggers
        // the acknowledgement.
        if (response != null && response.getInt("code") == 1) {

            // The reply's data is used as the operation id; the acknowledgement's own reply is
            // discarded and the start reply is returned whether or not it succeeded.
            runOperation(response.getString("data"));
            return response;
        }

        return response;
    }

    public JSONObject doPayment(String posId, String posUser, double amount) {
        String resourceUrl = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=startOperation&name=" + name + "&password=" + password + "&type=3&posid=" + posId + "&posuser=" + posUser + "&parameters={\"amount\":\"" + (int) Math.round(amount * 100) + "\"}";
        System.out.println("url :" + hidePassword(resourceUrl));
        JSONObject response = requestOperation(resourceUrl);
        if (response != null && response.getInt("code") == 1) {
            runOperation(response.getString("data"));
            return response;
        }
        return response;
    }

    public JSONObject requestOperation(String resourceUrl) throws JSONException {

        OkHttpClient client = GagSSL.getUnsafeOkHttpClient();
        JSONObject jsn = null;

        Request request2 = new Request.Builder().url(resourceUrl).get().build();
        // try-with-resources closes the response; an IOException is logged and null is returned,
        // while a JSONException from a non-JSON body goes to the caller.
        try (Response response = client.newCall(request2).execute()) {
            response.code();
            String body = response.body().string();
            jsn = new JSONObject(body);
            // JSONObject.get throws when a key is absent, so a reply lacking either "code" or
            // "data" is never returned and the JSONException goes to the caller.
            System.out.println("code " + jsn.get("code"));
            System.out.println("data" + jsn.get("data"));
        } catch (IOException ex) {
            Logger.getLogger(CashDro.class.getName()).log(Level.SEVERE, null, ex);
        }

        return jsn;

    }

    /**
     * Sends acknowledgeOperationId for the given id and returns the parsed reply, or null after an
     * I/O failure.
     */
    public JSONObject runOperation(String operationId) {
        JSONObject result = null;
        String resourceUrl2 = PROTOCOL + "://" + ip + "/Cashdro3WS/index.php?operation=acknowledgeOperationId&name=" + name + "&password=" + password + "&operationId=" + operationId;

        result = requestOperation(resourceUrl2);
        return result;
    }

}
