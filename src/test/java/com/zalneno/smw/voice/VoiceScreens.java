package com.zalneno.smw.voice;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.ResUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The voice tests' way onto their screens: the home tab's modules, and the voice data the server keeps. */
final class VoiceScreens {

    private VoiceScreens() {
    }

    /** The text of the last toast, plain or DialogUtil's own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast yet this gives "", so callers can test contains() without a null check.
        return toast == null ? "" : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : TestSupport.lastToast();
    }

    /** Posts a request to the backend as another user's app would ({"head":{},"body":body}); returns the reply. */
    static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                com.zalneno.smw.config.ServerConfig.getServerUrl() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST once the body is written.
        http.setDoOutput(true);
        // The body is pasted in as is, so it must already be valid JSON text.
        http.getOutputStream().write(("{\"head\":{},\"body\":" + body + "}").getBytes("UTF-8"));
        // For an HTTP error status, getInputStream throws instead of returning the reply.
        return new String(http.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The server's voice data (stubs/backend/voice.json as the calls have changed it). */
    static JsonObject voice(BackendServer backend) {
        // The live object, not a copy: calls made after this are seen through it.
        return backend.store.data.getAsJsonObject("voice");
    }

    /** The element of the server's list whose key has the value. */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            // Every element must have the key; Gson's get gives null for an absent key, and
            // getAsString then throws.
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps 更多 (the arrow beside the title) of the home tab's module with the given title (the home tab shown first). */
    static void more(MainActivity main, String title) {
        moduleButton(main, title, "iv_more");
    }

    /** Taps the button of that id in the home tab's module with the given title (the home tab shown first). */
    static void moduleButton(MainActivity main, String title, String id) {
        // Switches to the home tab only when the title is not already shown in the active
        // fragment.
        if (withText(main.activeFragment.getView(), title) == null) {
            TestSupport.click(main.getWindow().getDecorView(), "城市首页");
            TestSupport.waitFor(() -> TestSupport.pageShown(main) && withText(main.activeFragment.getView(), title) != null);
        }
        int more = ResUtil.getResofR(main).getId(id);
        View root = TestSupport.layout(main.activeFragment.getView());
        TextView view = withText(root, title);
        // Climbs from the title to the nearest ancestor holding a view with that id, so a button
        // from another module is not chosen; if no view shows the title, the loop does not run and
        // the test fails.
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.findViewById(more) != null) {
                v.findViewById(more).performClick();
                return;
            }
        }
        fail("no module " + title + " in " + TestSupport.texts(root));
    }

    /** The texts shown under root while its (first) list is scrolled through, a screenful at a time. */
    static java.util.List<String> allTexts(View root) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        ListView list = listUnder(root);
        // Jumps to the last visible row, or by one when that is not further on, so the loop always
        // ends; rows seen on two screens are added twice.
        for (int row = 0; row < list.getCount(); row = Math.max(row + 1, list.getLastVisiblePosition())) {
            list.setSelection(row);
            texts.addAll(TestSupport.texts(root));
        }
        return texts;
    }

    private static ListView listUnder(View view) {
        // Hidden lists are passed over, so another tab's list is never chosen.
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listUnder(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list row showing the text (the list scrolled to it). */
    static void tapRow(View root, String text) {
        ListView rows = listUnder(root);
        View child = null;
        // Stops at the first screenful that shows the text.
        for (int row = 0; row < rows.getCount() && child == null; row = Math.max(row + 1, rows.getLastVisiblePosition())) {
            rows.setSelection(row);
            child = withText(TestSupport.layout(root), text);
        }
        for (View parent = child; parent != null && parent.getParent() instanceof View; parent = (View) parent.getParent()) {
            // Climbs up to the row, the child of the AdapterView, since getPositionForView and
            // performItemClick need the row itself.
            if (parent.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent.getParent();
                int position = list.getPositionForView(parent);
                list.performItemClick(parent, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no row " + text + " in " + allTexts(root));
    }

    /** The first TextView under root showing the text, or null. */
    static TextView withText(View root, String text) {
        // Matches the whole text only, not part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the list screens' delayed first request (VoiceBaseFragment waits 3 s) go, then waits until no page under root
     * is loading and the list of the given id shows rows (their data is handed over on the main thread; no layout
     * before that).
     */
    static void listShown(View root, String id) {
        // Moves the main looper's clock 3 s ahead so the delayed first request is sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(ResUtil.getResofR(root.getContext()).getId(id));
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && !loading(root) && rows(list) > 0);
    }

    /**
     * Waits until the screens under root have their answers (no page loading view shown, a list holding rows) and
     * returns the texts then shown. Lists get their rows on worker threads, so nothing is laid out before that.
     */
    static java.util.List<String> settled(View root) {
        TestSupport.waitFor(() -> !loading(root) && hasRows(root));
        return TestSupport.texts(root);
    }

    private static boolean loading(View view) {
        // An invisible view hides its whole subtree, so its children are not checked.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getId() == ResUtil.getResofR(view.getContext()).getId("whole_page_loading")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasRows(View view) {
        // Only visible lists count, so a hidden tab's rows cannot end the wait.
        if (view instanceof PullToRefreshListView && view.getVisibility() == View.VISIBLE) {
            return rows((PullToRefreshListView) view) > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasRows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rows of a pull-to-refresh list, without its loading header and footer. */
    static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // The adapter's count includes header and footer views: 1 header + 20 items + 1 footer
        // gives 22, of which 20 are rows.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }
}
