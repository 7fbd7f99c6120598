package tech.calnevia.sopu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import java.util.function.BooleanSupplier;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer;
import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.common;

/**
 * Starts the replacement server once, points the app at it, and lets answers from background
 * threads reach the main thread while a test waits for them.
 */
public class TestSupport {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("sopu.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every request has been answered and its answer handled. */
    public static void settle() {
        waitFor("the answers", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's finger pulls the list down from its top. */
    public static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Calls the replacement data cloud directly, with the app's credentials; returns its JSON answer. */
    public static Object cloud(String method, String path, String json) throws Exception {
        server();
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder().url(common.mapUrl("https://d.apicloud.com/mcm/api/" + path))
                .header("X-APICloud-AppId", AppKeyGen.appId).header("X-APICloud-AppKey", AppKeyGen.genAppKey())
                .method(method, body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String s = response.body().string();
            return s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
        }
    }

    /** The ids of the scores that a score list's rows hold. */
    public static Set<String> scoreIds(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object data = ((Map) list.getAdapter().getItem(i)).get("data");
            if (data != null) ids.add(((JSONObject) data).optString("id"));
        }
        return ids;
    }
}
