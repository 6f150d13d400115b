package com.zalneno.smw;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.db.AccountsDBHelper;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.proxy.VoiceProxy;
import com.zalneno.smw.service.module.ServiceMyselfView;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.activity.ChannelManager;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.NoticeListFragment;
import com.zalneno.smw.ui.fragment.QuestionFragmentFactory;
import com.zalneno.smw.ui.fragment.QuestionListFragment;
import com.zalneno.smw.ui.fragment.VoiceBaseFragment;
import com.zalneno.smw.ui.fragment.VoiceFragmentFactory;
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Test helpers: the backend stand-in at the address the app's setting names, and waiting for the app's threads. */
public final class TestSupport {

    private TestSupport() {
    }

    public static BackendServer startBackend() throws Exception {
        return BackendServer.start(new URL(ServerConfig.getServerUrl()).getPort());
    }

    /**
     * Runs the main looper and waits (up to 20 s: a carousel shows its first title on its 5-second timer, which a
     * loaded 2-core machine stretches) for the app's worker threads until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first lets results that worker threads posted to the main thread run before
            // the condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one met in the last round still
            // passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // Sleeping 20 ms lets worker threads progress without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because waitFor declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Classes whose statics hold one app process's objects: singletons (with their context, database and user),
     * the screens' own instances and channel lists, the pending login callback, the list screens' page caches.
     */
    private static final Class<?>[] PROCESS_STATE = {AccountsDBHelper.class, UserModelHolder.class,
            AccountsDbAdapter.class, CityListDbAdapter.class, ChannelManager.class, UserProxy.class,
            ServiceProxy.class, AccessTicketProxy.class, PayProxy.class, PointProxy.class, PublicServiceProxy.class,
            VoiceProxy.class, QuestionProxy.class, LoginActivity.class, PayActivity.class, VoiceListActivity.class,
            QuestionListActivity.class, MyHomePageFragment.class, ServiceMyselfView.class, VoiceBaseFragment.class,
            VoiceInformationFragment.class, NoticeListFragment.class, QuestionListFragment.class, WeatherFragment.class,
            VoiceFragmentFactory.class, QuestionFragmentFactory.class};

    /**
     * Starts the app as after its first run (SP guideisfinish true; city 350100 福州 unless the test stored one):
     * builds the launcher SplashActivity, waits until it starts MainActivity, builds that from the intent and
     * returns it (resumed) once its five tabs carry the backend's names (getChannels() non-null) and the first
     * tab's page (activeFragment, 首页) is built from the server's answer. The backend must be running.
     */
    public static MainActivity startApp() {
        // a new app process: Robolectric keeps statics between tests, so the last test's objects go (caches emptied)
        try {
            for (Class<?> type : PROCESS_STATE) {
                for (Field field : type.getDeclaredFields()) {
                    // Only static, non-final, reference fields are reset: finals cannot be set,
                    // primitives cannot be null, and String statics are left as they are.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive() && field.getType() != String.class) {
                        field.setAccessible(true);
                        // A SparseArray keeps its instance and is only emptied; any other object
                        // is nulled, so nothing from the last test survives.
                        if (field.get(null) instanceof SparseArray) {
                            ((SparseArray<?>) field.get(null)).clear();
                        } else {
                            field.set(null, null);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the set-up rather than leaving half-reset state.
            throw new IllegalStateException(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        SpUtils.putValueToSp(app, "guideisfinish", true);
        // A city stored by the test is kept; only an unset one (read as "") gets the default.
        if (SpUtils.getStringToSp(app, "selected_city_code").isEmpty()) {
            SpUtils.putValueToSp(app, "selected_city_code", "350100");
            SpUtils.putValueToSp(app, "selected_city_name", "福州");
        }
        // setup() takes the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is captured in the same call
        // that tests it.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // Built from the splash's own intent, so its extras reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Two waits in this order: the tabs from the backend first, then the first tab's built
        // page.
        waitFor(() -> main.getChannels() != null);
        waitFor(() -> pageShown(main));
        return main;
    }

    /** Whether the current tab's page is built (its loading view gone, its modules added). */
    public static boolean pageShown(MainActivity main) {
        ResUtil res = ResUtil.getResofR(main);
        // getView() is null until the fragment's view is created. Once it exists, the page layout
        // must hold both ids, or findViewById gives null here.
        View page = main.activeFragment.getView();
        return page != null && page.findViewById(res.getId("whole_page_loading")).getVisibility() != View.VISIBLE
                && ((ViewGroup) page.findViewById(res.getId("ll_content"))).getChildCount() > 0;
    }

    /** Lays the view tree out at 480x800 (so that lists make their rows) and returns its root. */
    public static View layout(View root) {
        // Exact 480x800 specs: lists only make rows once they have a height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** Pulls a pull-to-refresh view with a finger: down from its top, or up from its bottom when down is false. */
    public static void pull(View view, boolean down) {
        layout(view.getRootView());
        // Each drag covers 300 px (100 to 400, or back). The small first steps start it before the
        // long move.
        int[] ys = down ? new int[] {100, 120, 130, 400} : new int[] {400, 380, 370, 100};
        long time = SystemClock.uptimeMillis();
        // The loop runs one past the end: i = 0 is DOWN, 1 to 3 are MOVEs, and 4 is UP at the last
        // y (index clamped to 3). That makes 5 events, 20 ms apart, at x = 200.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 200, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    /** The device's GPS fix, as Android's LocationManager reports it. */
    public static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time; a Location's time otherwise stays 0.
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Pulls the list up past its end as a finger does: its rows scrolled to the end, then the list dragged up. */
    public static void pullUp(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        // At least 2 and at most 30 drags on the rows, stopping after the second once the last row
        // is visible. For example, 10 rows with the last visible position at 9 after two drags
        // stop there.
        for (int i = 0; i < 2 || i < 30 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            pull(rows, false);
        }
        long time = SystemClock.uptimeMillis();
        // The drag runs from 300 to 20 (280 px). Index 0 is DOWN, 1 to 3 are MOVEs, and 4 is UP at
        // the same y as the last MOVE.
        int[] ys = {300, 280, 270, 20, 20};
        for (int i = 0; i < ys.length; i++) {
            // Unlike pull(), these events go to the pull-to-refresh view itself, not to its rows.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 200, ys[i], 0));
        }
    }

    /** The texts of the shown TextViews under root (laid out first), in view order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(layout(root), texts, null);
        return texts;
    }

    /**
     * Clicks the shown text under root: the nearest view holding it that has a click listener, or else the row of
     * the list holding it.
     */
    public static void click(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Only the TextViews are needed; the text list is thrown away.
        collect(layout(root), new ArrayList<>(), found);
        for (TextView view : found) {
            // The whole text must match; the first match in view order wins.
            if (text.equals(view.getText().toString())) {
                View child = view;
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    // The child is checked before its parent, so the TextView itself gets the
                    // first chance, then each ancestor up to the root.
                    if (child.hasOnClickListeners()) {
                        child.performClick();
                        return;
                    }
                    // Here child is the list's direct child, the row. Rows take item clicks at
                    // their position rather than click listeners.
                    if (parent instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) parent;
                        int position = list.getPositionForView(child);
                        list.performItemClick(child, position, list.getItemIdAtPosition(position));
                        return;
                    }
                    child = (View) parent;
                }
                // No listener and no list up to the root: the TextView is clicked anyway.
                view.performClick();
                return;
            }
        }
        fail("no shown text " + text + " in " + texts(root));
    }

    /** The user the backend stand-in is seeded with (stubs/backend/account.json). */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc12345";

    /** Signs the seeded user in through the app's screens; see signIn(MainActivity, String, String). */
    public static void signIn(MainActivity main) {
        signIn(main, PHONE, PASSWORD);
    }

    /**
     * Signs in through the app's screens: the "我" tab's 登录/注册 button, phone and password on the login screen,
     * 登录, the login-points popup closed, back on the "我" tab with the header refreshed.
     */
    public static void signIn(MainActivity main, String phone, String password) {
        logIn(openLogin(main), phone, password);
        // Resumed after login so the "我" tab refreshes its header.
        resume(main);
    }

    /** On the login screen: phone, password, 登录; waits until the screen closes (the login-points popup closed). */
    public static void logIn(LoginActivity login, String phone, String password) {
        ((TextView) view(login, "et_username")).setText(phone);
        ((TextView) view(login, "et_password")).setText(password);
        view(login, "btn_login").performClick();
        // Either the screen closes at once or the points popup shows first.
        waitFor(() -> login.isFinishing() || popupShown());
        if (popupShown()) {
            click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "知道了");
        }
        // Waited for again, since on the popup path the screen closes only after 知道了.
        waitFor(login::isFinishing);
    }

    /** The "我" tab, then its 登录/注册 button: the login screen it starts. */
    public static LoginActivity openLogin(MainActivity main) {
        click(main.getWindow().getDecorView(), "我的");
        // The new tab's page must be built before btnToLogin can be found in it.
        waitFor(() -> pageShown(main));
        view(main, "btnToLogin").performClick();
        return open(main, LoginActivity.class);
    }

    /** A push message as the Getui service broadcasts it to MyReceiver (payload: the message's id and type). */
    public static void push(String id, String type) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to the app's own receivers.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        // The payload is built by concatenation, so id and type must not contain quotes or
        // backslashes.
        intent.putExtra("payload", ("{\"id\":\"" + id + "\",\"msgType\":\"" + type + "\",\"title\":\"新消息\"}").getBytes());
        app.sendBroadcast(intent);
    }

    /** The statistics records the backend stand-in has received, URL-decoded, one a line. */
    public static String statistics(BackendServer backend) {
        // The list is locked while it is read, so it is not joined halfway through a change made
        // under the same lock.
        synchronized (backend.shell.statistics) {
            // Decoding turns %-escapes and '+' into text.
            return URLDecoder.decode(String.join("\n", backend.shell.statistics), StandardCharsets.UTF_8);
        }
    }

    /** The screen pushed over the activity's own (the fragment shown in fragment_container), or null. */
    public static Fragment shown(FragmentActivity activity) {
        // Null when nothing sits in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(ResUtil.getResofR(activity).getId("fragment_container"));
    }

    /** The view of the given id name in the activity's window; in MainActivity, in the tab shown first. */
    public static View view(Activity activity, String id) {
        int resId = ResUtil.getResofR(activity).getId(id);
        // In MainActivity, an id in the shown tab wins over the same id elsewhere in the window.
        View tab = activity instanceof MainActivity ? ((MainActivity) activity).activeFragment.getView() : null;
        View found = tab == null ? null : tab.findViewById(resId);
        return found != null ? found : activity.findViewById(resId);
    }

    /** The activity the given one has just started (the given one paused behind it), created and resumed. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // Consumes the started intent, so each open() takes the next one.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue("started " + started[0], type.getName().equals(started[0].getComponent().getClassName()));
        // Paused as a real covering activity would pause it; resume() later undoes this.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Back to an activity from the one on top of it: resumed, so its tabs refresh. */
    public static void resume(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        // Idled so the work the resume posts runs before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** Whether a popup window is showing (the last one shown). */
    public static boolean popupShown() {
        // Only the latest popup is checked; an earlier one still showing is not seen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    /** The texts of the last toast shown (DialogUtil's toasts carry them in their own view), or "" when none. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null toast gives "", so contains() checks on it simply fail until a toast shows.
        return toast == null ? "" : String.join(" ", texts(toast.getView()));
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        // A hidden view hides its whole subtree; only the view's own visibility flag is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and cannot be clicked by text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }
}
