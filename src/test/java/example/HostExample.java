/*
 * Acts as the host app for the plugin's modules and components under Robolectric. play takes one
 * JSON step, opens the page activity on first use, acts on the step's key, then lets 100 ms of
 * main-looper time pass. Everything the host would hand to JavaScript is printed to out: method
 * returns, JSCallback data, component events, ad-listener calls and screen dumps. screens is a
 * stack of activity controllers with a parallel list of request codes. waitFor drives it in 50 ms
 * slices, launching activities the code started, granting permission requests and closing finished
 * activities with their results.
 */
package example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ads.uniplugin.AdPluginModule;
import com.ads.uniplugin.BannerAdComponent;
import com.ads.uniplugin.NativeAdComponent;
import com.n.uniplugin.NewsComponent;
import com.n.uniplugin.NewsModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.listener.AdManager;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part, and no more: plays a steps file (-Dsteps=FILE, a JSON array) against the
 * real modules and components, printing what the host would hand to JavaScript.
 *
 * mvn -q test -Dtest=HostExample -Dsteps=examples/news.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The host's page, which can hold the ad SDK's fragment. Results of the screens it starts go to the modules. */
    public static class PageActivity extends FragmentActivity {
        /**
         * openPage sets this before setup; onActivityResult reaches the modules through it.
         */
        HostExample host;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // pageView returns this vertical layout; components and ad frames are appended to it
            // in order.
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            setContentView(page);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every module created so far receives every result, so a module tells its own results
            // apart by request code.
            for (WXSDKEngine.DestroyableModule module : host.modules.values()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Maps the part of a call before the dot, and a component step's name, to the class built on
     * first use.
     */
    private static final Map<String, Class<? extends WXSDKEngine.DestroyableModule>> MODULES = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new HashMap<>();

    static {
        MODULES.put("news", NewsModule.class);
        MODULES.put("ads", AdPluginModule.class);
        COMPONENTS.put("news", NewsComponent.class);
        COMPONENTS.put("banner-ad", BannerAdComponent.class);
        COMPONENTS.put("native-ad", NativeAdComponent.class);
    }

    private PrintStream out = System.out;
    /**
     * Activity stack: index 0 is the page, and the last entry is the foreground screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Kept in step with screens; -1 marks a screen that was not started for a result.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * getLastRequestedPermission keeps returning the latest request, so handled requests are
     * remembered and each is answered once.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /**
     * Package-private, so that PageActivity can forward activity results to the modules.
     */
    final Map<String, WXSDKEngine.DestroyableModule> modules = new HashMap<>();
    /**
     * Keyed by the component step's name; fireEvent uses the key to name the component in printed
     * events.
     */
    private final Map<String, WXComponent> components = new HashMap<>();
    /**
     * Null until openPage runs; once set, it marks the page as open.
     */
    private WXSDKInstance instance;

    /** Prints to the given stream instead of standard output. */
    public HostExample printTo(PrintStream out) {
        this.out = out;
        return this;
    }

    /** Opens the page, once. */
    private void openPage() {
        if (instance != null) {
            return;
        }
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class);
        // The host link is set before setup, so it is in place for the activity's whole life.
        page.get().host = this;
        page.setup();
        screens.add(page);
        // The page was not started for a result; this entry keeps requestCodes aligned with
        // screens.
        requestCodes.add(-1);
        instance = new WXSDKInstance(page.get()) {
            @Override
            public void fireEvent(WXComponent component, String type, Map<String, Object> params) {
                for (Map.Entry<String, WXComponent> entry : components.entrySet()) {
                    if (entry.getValue() == component) {
                        out.println("event " + entry.getKey() + " " + type + " " + JSON.toJSONString(params));
                    }
                }
            }
        };
    }

    @Test
    public void run() throws Exception {
        // Runs as a test so that Robolectric supplies the Android environment. It starts the local
        // news server, then plays the JSON array in the file named by the steps system property.
        StandInServer.start(StandInServer.PORT);
        String file = System.getProperty("steps");
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (int i = 0; i < steps.size(); i++) {
            play(steps.getJSONObject(i));
        }
    }

    /**
     * Keys are checked in a fixed order and only the first one found is acted on, so a step should
     * carry a single action key.
     */
    public void play(JSONObject step) throws Exception {
        openPage();
        if (step.containsKey("call")) {
            call(step.getString("call"), step.getJSONArray("args"));
        } else if (step.containsKey("component")) {
            create(step.getString("component"), step.getJSONObject("props"), step.getIntValue("width"), step.getIntValue("height"));
        } else if (step.containsKey("destroy")) {
            components.remove(step.getString("destroy")).destroy();
        } else if (step.containsKey("wait")) {
            waitFor(step.getLongValue("wait"));
        } else if (step.containsKey("tap")) {
            tap(step.getString("tap"));
        } else if (step.containsKey("scroll")) {
            scroll(step.getIntValue("scroll"));
        } else if (step.containsKey("back")) {
            back();
        } else if (step.containsKey("screen")) {
            printScreen();
        } else if (step.containsKey("background")) {
            background(step.getLongValue("background"));
        } else if (step.containsKey("sdk")) {
            sdk(step.getString("sdk"), step.getString("unitId"), step.getIntValue("count"));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step, including wait and screen, ends with settle, which adds 100 ms of looper
        // time.
        settle();
    }

    /**
     * Creates each module once and shares it across steps, so state set by one call, such as a
     * stored callback, is there for later calls. The module gets the page's WXSDKInstance before
     * any of its methods run.
     */
    private WXSDKEngine.DestroyableModule module(String name) throws Exception {
        WXSDKEngine.DestroyableModule module = modules.get(name);
        if (module == null) {
            module = MODULES.get(name).getConstructor().newInstance();
            module.mWXSDKInstance = instance;
            modules.put(name, module);
        }
        return module;
    }

    private void call(final String target, JSONArray args) throws Exception {
        // For example, news.setUserId splits into the module name news and the method setUserId.
        String[] parts = target.split("\\.");
        WXSDKEngine.DestroyableModule module = module(parts[0]);
        // The first public method with that name and a @JSMethod annotation is invoked; any other
        // overload is never tried.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(parts[1]) || !method.isAnnotationPresent(JSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // Parameters are filled by position. A JSCallback slot gets a printing callback, and
            // every other slot takes the argument at the same index, so a callback slot uses up
            // one argument index. For (JSONObject, JSCallback) with args [{...}], the values
            // become [args[0] converted to JSONObject, callback].
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = new JSCallback() {
                        @Override
                        public void invoke(Object data) {
                            out.println("callback " + target + " " + JSON.toJSONString(data));
                        }

                        @Override
                        public void invokeAndKeepAlive(Object data) {
                            invoke(data);
                        }
                    };
                } else {
                    // With no argument list, or a shorter one, the remaining parameters get null,
                    // so calls with fewer arguments still run.
                    values[i] = args == null || i >= args.size() ? null : args.getObject(i, types[i]);
                }
            }
            Object result = method.invoke(module, values);
            // Non-void results are printed, e.g. "return news.pluginVersion 2.1.0" in the module
            // tests.
            if (method.getReturnType() != void.class) {
                out.println("return " + target + " " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no JS method " + target);
    }

    /** Calls the ad SDK as an app would, prints each listener call, and puts what comes back in the page. */
    private void sdk(String call, String unitId, int count) {
        // Ads always go onto the page at screens[0], even when another screen is in front.
        PageActivity page = (PageActivity) screens.get(0).get();
        AdManager manager = AdManager.getInstance();
        if (call.equals("showNativeAd")) {
            manager.showNativeAd(page, unitId, listener(call, AdManager.NativeAdListener.class));
        } else if (call.equals("loadBatchAds")) {
            manager.loadBatchAds(page, unitId, count, listener(call, AdManager.BatchAdListener.class));
        } else if (call.equals("getFragmentAd")) {
            // The frame needs an id so the fragment transaction can find its container. commitNow
            // attaches the fragment before the step settles.
            FrameLayout frame = addToPage();
            frame.setId(View.generateViewId());
            page.getSupportFragmentManager().beginTransaction()
                    .add(frame.getId(), manager.getFragmentAd(page, unitId,
                            listener(call, AdManager.FragmentListener.class)))
                    .commitNow();
        } else {
            throw new IllegalArgumentException("no SDK call " + call);
        }
    }

    /** Prints "sdk <call> <method> <args>" per call, then renders the ad views it is handed and starts batch ads. */
    private <T> T listener(final String call, Class<T> type) {
        // One dynamic proxy serves any listener interface: each call on it is printed, then the ad
        // views it carries are acted on, and null is returned.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder("sdk " + call + " " + method.getName());
            for (Object arg : args) {
                List<String> ids = new ArrayList<>();
                // For a List argument its BatchAd ids are collected; for any other argument the
                // empty ids list is iterated, adding nothing.
                for (Object ad : arg instanceof List ? (List<?>) arg : ids) {
                    ids.add(((AdManager.BatchAd) ad).getId());
                }
                // A NativeAdView prints as view, a list as its ids, and anything else by toString;
                // a list of two batch ads with ids a and b prints as [a, b].
                line.append(' ').append(arg instanceof AdManager.NativeAdView ? "view"
                        : arg instanceof List ? ids : arg);
            }
            // The line is printed before any rendering, so it comes before anything the render
            // itself prints.
            out.println(line);
            // Each native view and each batch ad gets its own new frame at the end of the page; a
            // batch ad is started only after it is rendered.
            for (Object arg : args) {
                if (arg instanceof AdManager.NativeAdView) {
                    ((AdManager.NativeAdView) arg).render(addToPage());
                } else if (arg instanceof List) {
                    for (Object ad : (List<?>) arg) {
                        ((AdManager.BatchAd) ad).render(addToPage());
                        ((AdManager.BatchAd) ad).start();
                    }
                }
            }
            return null;
        }));
    }

    /**
     * The frame takes the full width and the height of its content, below everything already on
     * the page.
     */
    private FrameLayout addToPage() {
        FrameLayout frame = new FrameLayout(screens.get(0).get());
        pageView().addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private ViewGroup pageView() {
        // The content frame's first child is the LinearLayout that PageActivity.onCreate set.
        return (ViewGroup) ((ViewGroup) screens.get(0).get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void create(String name, JSONObject props, int width, int height) throws Exception {
        // A component already in the page gets its props set again, as on a prop update.
        WXComponent component = components.get(name);
        // A new component gets the page instance, no parent container and empty component data,
        // and its host view is added at the step's pixel size. For a component that already
        // exists, width and height are ignored.
        if (component == null) {
            Constructor<? extends WXComponent> constructor = COMPONENTS.get(name)
                    .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
            component = constructor.newInstance(instance, null, new BasicComponentData());
            components.put(name, component);
            component.setLayoutSize(width, height);
            pageView().addView(component.getHostView(), new LinearLayout.LayoutParams(width, height));
        }
        if (props == null) {
            return;
        }
        // Each prop goes to every public method whose @WXComponentProp name matches, converted to
        // that method's first parameter type; a prop with no such method is skipped silently.
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : component.getClass().getMethods()) {
                WXComponentProp annotation = method.getAnnotation(WXComponentProp.class);
                if (annotation != null && annotation.name().equals(prop.getKey())) {
                    method.invoke(component, props.getObject(prop.getKey(), method.getParameterTypes()[0]));
                }
            }
        }
    }

    /** Lets the main looper and the background work run for that long. */
    private void waitFor(long millis) throws InterruptedException {
        // Time advances in 50 ms slices. Each slice sleeps 20 ms of real time so background
        // threads can progress, then idles the main looper by at most the time left; waitFor(120)
        // idles 50, 50 and 20 ms. The screen checks after each slice mean an activity started in
        // one slice is running by the next.
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - done)));
            launchStartedScreens();
            answerPermissionRequests();
            closeFinishedScreens();
        }
    }

    /** Answers the foreground screen's permission request as a user who allows everything would. */
    private void answerPermissionRequests() {
        // Only the foreground screen's request is answered; requests from screens below wait until
        // they return to the front.
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        ShadowActivity.PermissionsRequest request = shadowOf(top.get()).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return;
        }
        answered.add(request);
        // Every requested permission is granted, and the all-zero results array reads as
        // PERMISSION_GRANTED for each one, since that constant is 0.
        shadowOf(top.get().getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // The permission dialog pauses the screen while it shows.
        top.pause();
        top.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        top.resume();
    }

    /** Sends the app to the background for that long (on the wall clock too), then brings it back. */
    private void background(long millis) throws InterruptedException {
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        // Pause, then stop, as when the app goes to the background.
        top.pause().stop();
        // The loop runs on the wall clock, not only on looper time, so code that measures elapsed
        // time with System.currentTimeMillis sees the whole gap.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Restart, then resume, brings the same screen back without recreating it.
        top.restart().resume();
    }

    private void settle() throws InterruptedException {
        // 100 ms makes two slices of waitFor.
        waitFor(100);
    }

    private Activity foreground() {
        return screens.get(screens.size() - 1).get();
    }

    /** The window in front: a showing dialog, or the foreground screen. */
    private View frontWindow() {
        // Only the most recent dialog is considered. Once it is dismissed, the foreground
        // activity's window is used even if an older dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return foreground().getWindow().getDecorView();
    }

    /** Launches, as Android would, the screens that the code started, over the foreground one. */
    private void launchStartedScreens() {
        // Loops until the foreground screen has no started intents left. A screen launched here is
        // the foreground on the next pass, so screens it starts while coming up are launched too.
        while (true) {
            Activity top = foreground();
            Intent intent;
            int requestCode = -1;
            // Starts made for a result are taken first, so their request code is kept for
            // closeFinishedScreens.
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            if (forResult != null) {
                // Robolectric records the intent as started too.
                shadowOf(top).getNextStartedActivity();
                intent = forResult.intent;
                requestCode = forResult.requestCode;
            } else {
                intent = shadowOf(top).getNextStartedActivity();
            }
            if (intent == null) {
                return;
            }
            try {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    // The system's permission dialog: answered by answerPermissionRequests.
                    continue;
                }
                // The intent must name its activity class explicitly. The activity is built with
                // that intent, so the new screen sees its extras.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // As Android does: the old screen pauses, the new one comes up, then the old one stops.
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1).pause();
                // setup runs create, start and resume on the new screen.
                screens.add(Robolectric.buildActivity(type, intent).setup());
                requestCodes.add(requestCode);
                below.stop();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Closes finished screens, handing their results back, and brings the one below to the front. */
    private void closeFinishedScreens() {
        // The page at index 0 is never closed. The loop goes on while the new foreground is also
        // finishing, so a chain of finished screens closes in one call.
        while (screens.size() > 1 && foreground().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            closed.pause();
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            // Only a screen that started the closed one for a result gets a result back.
            // receiveResult calls onActivityResult, which PageActivity forwards to every module.
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(new Intent().setComponent(closed.get().getComponentName()),
                        shadowOf(closed.get()).getResultCode(), shadowOf(closed.get()).getResultIntent());
            }
            below.restart().resume();
            // The closed screen is stopped and destroyed only after the one below has resumed, in
            // the order Android uses.
            closed.stop().destroy();
        }
    }

    private void tap(String text) throws InterruptedException {
        // The target is the first shown TextView containing the text, in depth-first child order;
        // partial matches count, so "soldering kits" matches a longer headline.
        View view = find(frontWindow(), text);
        if (view == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"");
        }
        // Climbs to the nearest clickable ancestor, but stops at a list row (a direct child of an
        // AdapterView) or at the root. If nothing is clickable, the click lands on the window's
        // root view.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // List rows are clicked through their AdapterView, so its item click listener gets the
        // row's position and id.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Together with play's own settle, a tap gets 200 ms of looper time.
        settle();
    }

    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void scroll(int px) {
        // The search covers the front window, so when a dialog shows, its list is the one
        // scrolled.
        View scrolling = findScrolling(frontWindow());
        // scrollBy on a list would only shift its drawing, so lists use scrollListBy, which moves
        // their rows; other views shift by scrollBy.
        if (scrolling instanceof AbsListView) {
            ((AbsListView) scrolling).scrollListBy(px);
        } else if (scrolling != null) {
            scrolling.scrollBy(0, px);
        }
        // What the view root does on the frame after a scroll; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(frontWindow().getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private static View findScrolling(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ScrollView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, so the view added last, such as an overlay
            // on top of the portal, is the one scrolled.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findScrolling(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void back() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog gets the back press before the activity does.
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            foreground().onBackPressed();
        }
        settle();
    }

    private void printScreen() {
        // The first line names the foreground activity, even when the views that follow belong to
        // a dialog.
        out.println("screen " + foreground().getClass().getName());
        printViews(frontWindow(), "");
    }

    private void printViews(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        // Ids with a non-zero top byte are resource ids and print by entry name. Generated ids,
        // such as those from View.generateViewId, have a zero top byte and print as numbers, as do
        // resource ids whose name lookup fails.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                id = String.valueOf(view.getId());
            }
        } else if (view.getId() != View.NO_ID) {
            id = String.valueOf(view.getId());
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        // One line per shown view: the indent, the simple class name, a space, the id (empty if
        // there is none), then the quoted text if any. Newlines in the text become spaces so each
        // view stays on one line; a view without an id thus prints as TextView followed by two
        // spaces and its text.
        out.println(indent + view.getClass().getSimpleName() + " " + id + (text.isEmpty() ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of the tree indents by two more spaces.
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
