package com.cq.xlgj;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import com.selsaza.core.refresh.RefreshLoadMoreLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: starts the backend (stubs/server), points Constant.BASE_HOST at it,
 * starts the launcher activity and follows a script (-Dscript=FILE), one command a line. Tests drive the
 * app through the same public methods. The Application is created lazily, after BASE_HOST is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    /** Everything printed so far. */
    public final StringBuilder out = new StringBuilder();
    public String base;
    public Application app;
    final List<Entry> stack = new ArrayList<>();
    String pkg;
    Activity shown;

    /** One screen: an activity of the app (c != null) or an outside one, waiting for an answer. */
    static class Entry {
        ActivityController<? extends Activity> c;
        Activity a, caller;
        Intent intent;
        int req;
        boolean paused, stopped;

        Entry(Intent intent, int req, Activity caller) {
            this.intent = intent;
            this.req = req;
            this.caller = caller;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the script's shots render for real
    public void script() throws Exception {
        String f = System.getProperty("script");
        if (f == null || f.trim().isEmpty() || f.startsWith("${")) return;   // no script: nothing to follow
        start();
        for (String line : Files.readAllLines(new File(f).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) run(line);
        }
    }

    public Start start() throws Exception {
        base = server.Backend.start();
        Constant.INSTANCE.setBASE_HOST(base);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());   // Download etc. inside external storage, as on a device
        pkg = app.getPackageName();
        p("backend " + base);
        return launch();
    }

    /** A tap on the app's icon: its open screens close (stored data stay) and the launcher activity starts. */
    public Start launch() {
        while (!stack.isEmpty()) {
            Entry e = stack.remove(stack.size() - 1);
            stop(e);
            if (e.a != null && !e.a.isDestroyed()) e.c.destroy();
        }
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        open(i.setComponent(new ComponentName(pkg, app.getPackageManager().resolveActivity(i, 0).activityInfo.name)), -1);
        return step();
    }

    /** Runs one script line; prints it and what it does (errors too), and returns the printed text. */
    public String run(String line) {
        int mark = out.length();
        p("> " + line);
        String[] w = line.trim().split("\\s+");
        String rest2 = w.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
        String rest1 = w.length > 1 ? line.trim().split("\\s+", 2)[1] : "";
        try {
            switch (w[0]) {
                case "wait": wait(Integer.parseInt(w[1])); break;
                case "show": show(); break;
                case "click": click(w[1]); break;
                case "type": type(w[1], rest2); break;
                case "sms": type(w[1], server.Backend.sms); break;
                case "enter": enter(w[1]); break;
                case "item": item(w[1], Integer.parseInt(w[2])); break;
                case "itemclick": itemclick(w[1], Integer.parseInt(w[2]), w[3]); break;
                case "dialog": dialog(rest1); break;
                case "back": back(); break;
                case "answer": answer(rest1.isEmpty() ? new String[0] : rest1.split("\\s+")); break;
                case "push": push(rest1); break;
                case "shot": shot(rest1); break;
                case "refresh": drag(rest1, true); break;
                case "more": drag(w[1], false); break;
                case "start": launch(); break;
                default: p("! unknown command " + w[0]);
            }
        } catch (Throwable t) {
            p("! " + t);
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c != t) p("!   caused by " + c);
                for (StackTraceElement s : c.getStackTrace())
                    if (s.getClassName().startsWith(pkg + ".") && !s.getClassName().equals(Start.class.getName()) || s.getClassName().startsWith("com.selsaza")) {
                        p("!   at " + s);
                        break;
                    }
            }
        }
        return out.substring(mark);
    }

    /** Runs the app for ms: main looper and timers in 10 ms steps, waiting for background threads between steps. */
    public Start wait(int ms) {
        long end = SystemClock.uptimeMillis() + ms;
        for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(10, end - now), TimeUnit.MILLISECONDS);
        }
        step();
        return this;
    }

    /** For tests: from a new start through the guide pages, signs in with the data file's password. */
    public Start login(String mobile) {
        wait(3500).item("viewPager", 2).type("edit_phone", mobile).type("edit_pwd", "123456");
        click("state").click("tv_confirm");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && front() instanceof com.cq.xlgj.ui.user.LoginActivity; ) wait(50);   // the reply, on a busy machine
        return wait(1000);
    }

    public Activity front() {
        for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).a != null) return stack.get(i).a;
        return null;
    }

    /** The open dialog of the front activity, or null. */
    public Dialog dialog() {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) {
            Dialog d = l.get(i);
            if (!d.isShowing()) continue;
            Context c = activityOf(d.getContext());
            if (!(c instanceof Activity) || c == front()) return d;
        }
        return null;
    }

    static Context activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The front activity's pop-up windows that are showing, top first. */
    @SuppressWarnings("unchecked")
    public List<View> popups() {
        List<View> l = new ArrayList<>();
        for (View v : (List<View>) field(android.view.WindowManagerGlobal.class, "mViews", android.view.WindowManagerGlobal.getInstance()))
            if (v.getClass().getName().startsWith(PopupWindow.class.getName()) && v.isAttachedToWindow() && activityOf(v.getContext()) == front()) l.add(0, v);
        return l;
    }

    /** A private field of the platform's class c, on which the host's windows and widgets keep their state. */
    static Object field(Class<?> c, String name, Object o) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Prints the front screen: activity, views with ids, list rows, web pages, the open dialog, the latest toast. */
    public String show() {
        StringBuilder s = new StringBuilder();
        Entry t = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (t != null && t.a == null) s.append("outside: ").append(describe(t.intent)).append('\n');
        Activity a = front();
        s.append("activity: ").append(a == null ? "none (app closed)" : a.getClass().getName()).append('\n');
        if (a != null) dump(a.findViewById(android.R.id.content), "  ", s);
        for (View v : popups()) dump(v, "  ", s.append("popup:\n"));
        Dialog d = dialog();
        if (d != null) {
            s.append("dialog: ").append(d.getClass().getName()).append('\n');
            dump(d.getWindow().getDecorView(), "  ", s);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) s.append("toast: ").append(toast).append('\n');
        p(s.toString().replaceAll("\n$", ""));
        return s.toString();
    }

    /** The view's text (TextView, EditText, Button), or null. */
    public String text(String id) {
        View v = find(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Clicks the view with that id name; where no id has that name, the view showing that text, else the link (span) showing it. */
    public Start click(String id) {
        if (id.contains("/")) {   // view SUBID inside view ID
            String sub = id.substring(id.indexOf('/') + 1);
            View v = first(need(id.substring(0, id.indexOf('/'))), x -> x.getId() == idOf(sub));
            if (v == null) throw new IllegalArgumentException("no " + sub + " in " + id);
            press(v);
            return step();
        }
        View v = idOf(id) != 0 ? need(id) : find(x -> x instanceof TextView && id.equals(((TextView) x).getText().toString()));
        if (v != null) press(v);
        else link(v = need(x -> link(x, id) != null, id), id).onClick(v);
        return step();
    }

    static ClickableSpan link(View v, String text) {
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : null;
        if (s instanceof Spanned) for (ClickableSpan c : ((Spanned) s).getSpans(0, s.length(), ClickableSpan.class))
            if (text.equals(s.subSequence(((Spanned) s).getSpanStart(c), ((Spanned) s).getSpanEnd(c)).toString().trim())) return c;
        return null;
    }

    /** Types the text into the field id (dialog: the open dialog's edit field); a rating bar takes it as its stars. */
    public Start type(String id, String text) {
        Dialog d = dialog();
        View f = "dialog".equals(id) && d != null ? first(d.getWindow().getDecorView(), x -> x instanceof EditText) : need(id);
        if (f instanceof RatingBar) {
            ((RatingBar) f).setRating(Float.parseFloat(text));
            return step();
        }
        TextView v = (TextView) f;
        v.requestFocus();
        v.setText(text);
        return step();
    }

    /** Presses the keyboard's action key (search, done, …) in the field id, once: the Enter key event it sends to the field. */
    public Start enter(String id) {
        TextView v = (TextView) need(id);
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            v.dispatchKeyEvent(new KeyEvent(t, t, a, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
        return step();
    }

    /** Clicks row n of the list, grid or recycler view id; turns a wheel to n; picks suggestion n. */
    public Start item(String id, int n) {
        View t = need(id);
        if (t instanceof ViewPager) {   // a pager's page n: shown, then clicked
            ViewPager vp = (ViewPager) t;
            vp.setCurrentItem(n, false);
            shadowOf(Looper.getMainLooper()).idle();
            press(first(vp, c -> c.getParent() == vp && c.getLeft() == vp.getScrollX()));
            return step();
        }
        if (t instanceof NumberPicker) {   // a wheel turned to value n: its change listener runs
            NumberPicker np = (NumberPicker) t;
            int old = np.getValue();
            np.setValue(n);
            NumberPicker.OnValueChangeListener l = (NumberPicker.OnValueChangeListener) field(NumberPicker.class, "mOnValueChangeListener", np);
            if (l != null && old != np.getValue()) l.onValueChange(np, old, np.getValue());
            return step();
        }
        if (t instanceof AutoCompleteTextView) {   // a tap on suggestion n of its drop-down
            if (!((ListPopupWindow) field(AutoCompleteTextView.class, "mPopup", t)).performItemClick(n)) throw new IllegalStateException("no suggestions shown");
            return step();
        }
        View l = first(t, Start::isList);
        if (l instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) l;
            View r = row(l, n, true);
            if (r.hasOnClickListeners()) r.performClick();   // a row with its own listener takes the tap
            else av.performItemClick(r, n, av.getAdapter().getItemId(n));
        } else row(l, n, true).performClick();
        return step();
    }

    /** Clicks view sub inside row n of the list id. */
    public Start itemclick(String id, int n, String sub) {
        View v = first(row(first(need(id), Start::isList), n, true), x -> x.getId() == idOf(sub));
        if (v == null) throw new IllegalArgumentException("no " + sub + " in row " + n + " of " + id);
        press(v);
        return step();
    }

    /** Presses positive, negative or neutral of the open dialog, or clicks the view (or list row) showing that text. */
    public Start dialog(String which) {
        Dialog d = dialog();
        if (d == null) throw new IllegalStateException("no dialog open");
        View root = d.getWindow().getDecorView();
        int b = which.equals("positive") ? android.R.id.button1 : which.equals("negative") ? android.R.id.button2
                : which.equals("neutral") ? android.R.id.button3 : 0;
        View v = first(root, x -> b != 0 ? x.getId() == b : x instanceof TextView && which.equals(((TextView) x).getText().toString()));
        if (v == null) throw new IllegalArgumentException("no " + which + " in dialog");
        press(v);
        return step();
    }

    /** Back: closes an outside screen (cancelled), else the open dialog, else the front activity's onBackPressed. */
    public Start back() {
        if (stack.isEmpty()) throw new IllegalStateException("app closed");
        Entry t = stack.get(stack.size() - 1);
        Dialog d = dialog();
        if (t.a == null) close(stack.size() - 1, Activity.RESULT_CANCELED, null);
        else if (d != null) d.onBackPressed();
        else t.a.onBackPressed();
        return step();
    }

    /** Answers the outside screen (picker) on top with RESULT_OK and these files; a permission request is allowed. */
    public Start answer(String... files) {
        int i = stack.size() - 1;
        if (i < 0 || stack.get(i).a != null) throw new IllegalStateException("no outside screen is waiting");
        Intent data = new Intent(), asked = stack.get(i).intent;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {   // a permission request: allowed
            String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        }
        for (String f : files) {
            Uri u = Uri.parse(new File(f).getAbsolutePath());   // a picked file comes back as its path
            if (data.getData() == null) {
                data.setData(u);
                data.setClipData(ClipData.newRawUri(null, u));
            } else data.getClipData().addItem(new ClipData.Item(u));
        }
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        close(i, Activity.RESULT_OK, data);
        return step();
    }

    /** Delivers a push to the app's receiver as the push service does when the user opens it. */
    public Start push(String json) {
        Intent i = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(pkg).setPackage(pkg);
        i.putExtra("cn.jpush.android.NOTIFICATION_ID", 1).putExtra("cn.jpush.android.EXTRA", json);
        if (shadowOf(app).getReceiversForIntent(i).isEmpty()) p("! no receiver for " + i.getAction());
        app.sendBroadcast(i);
        return step();
    }

    /** A finger's pull: refresh pulls down the pull-to-refresh holding id (no id: the front screen's first);
     *  more scrolls list id to its end and pulls it up. */
    public Start drag(String id, boolean refresh) {
        View v = id.isEmpty() ? need(Start::pulls, "pull-to-refresh") : need(id);
        for (int i = 0; !refresh && i < 100 && v.canScrollVertically(1); i++)
            if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight());
            else v.scrollBy(0, v.getHeight());
        while (!pulls(v)) v = (View) v.getParent();
        float x = v.getWidth() / 2f, y = refresh ? 10 : v.getHeight() - 10, dy = (refresh ? 1 : -1) * v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        List<View> moving = new ArrayList<>();
        for (View c : children(v)) if (c.getAnimation() != null) moving.add(c);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);   // the spinner's view animation runs
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (View c : moving) if (c.getAnimation() == null) end.invoke(c);   // its end, which a drawn frame reports (the host draws none)
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return step();
    }

    static boolean pulls(View v) {
        return v instanceof SwipeRefreshLayout || v instanceof RefreshLoadMoreLayout;
    }

    /** Saves a PNG of the front window (activity, with the open dialog drawn over it). */
    public Start shot(String file) throws Exception {
        View v = front().getWindow().getDecorView();
        android.util.DisplayMetrics m = app.getResources().getDisplayMetrics();
        int w = v.getWidth() > 0 ? v.getWidth() : m.widthPixels, h = v.getHeight() > 0 ? v.getHeight() : m.heightPixels;
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        v.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File f = new File(file).getAbsoluteFile();
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        p("saved " + f + " (" + w + "x" + h + ")");
        return this;
    }

    /** The visible view with that id name, in a pop-up first, then the open dialog, then the front activity; or null. */
    public View find(String id) {
        int n = idOf(id);
        return n == 0 ? null : find(x -> x.getId() == n);
    }

    View find(Predicate<View> p) {
        View v = null;
        for (View w : popups()) if (v == null) v = first(w, p);
        Dialog d = dialog();
        if (v == null && d != null) v = first(d.getWindow().getDecorView(), p);
        return v != null || front() == null ? v : first(front().getWindow().getDecorView(), p);
    }

    View need(String id) {
        if (idOf(id) == 0) throw new IllegalArgumentException("no id " + id);
        return need(x -> x.getId() == idOf(id), id);
    }

    View need(Predicate<View> p, String what) {
        View v = find(p);
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    int idOf(String name) {
        int n = app.getResources().getIdentifier(name, "id", pkg);
        return n != 0 ? n : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The first visible view (itself or inside) that p accepts; a pager's pages off screen do not count. */
    static View first(View v, Predicate<View> p) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (p.test(v)) return v;
        for (View c : children(v)) if ((c = first(c, p)) != null) return c;
        return null;
    }

    static List<View> children(View v) {
        List<View> l = new ArrayList<>();
        if (v instanceof ViewGroup && !(v instanceof WebView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (c.getVisibility() == View.VISIBLE && !(v instanceof ViewPager && v.getWidth() > 0
                        && (c.getRight() <= v.getScrollX() || c.getLeft() >= v.getScrollX() + v.getWidth()))) l.add(c);
            }
        return l;
    }

    static boolean isList(View v) {
        return v instanceof AdapterView || v instanceof RecyclerView;
    }

    /** Clicks v, or the first clickable view holding it; a row of a list is clicked as the list's item. */
    void press(View v) {
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners() && !v.isClickable())
            v = (View) v.getParent();
        if (!v.isEnabled()) p("! " + (name(v) == null ? v.getClass().getSimpleName() : name(v)) + " is disabled");
        else if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> av = (AdapterView<?>) v.getParent();
            int pos = av.getPositionForView(v);
            av.performItemClick(v, pos, av.getAdapter().getItemId(pos));
        } else v.performClick();
    }

    static int count(View l) {
        if (l instanceof AdapterView) return ((AdapterView<?>) l).getAdapter() == null ? 0 : ((AdapterView<?>) l).getAdapter().getCount();
        RecyclerView.Adapter<?> a = ((RecyclerView) l).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    /** Row n of a list: the laid-out row when there is one, else one the adapter makes for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    View row(View l, int n, boolean scroll) {
        if (l == null) throw new IllegalArgumentException("not a list");
        if (n < 0 || n >= count(l)) throw new IllegalArgumentException("no row " + n + " (" + count(l) + " rows)");
        if (l instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) l;
            View r = av.getChildAt(n - av.getFirstVisiblePosition());
            return r != null && n >= av.getFirstVisiblePosition() ? r : av.getAdapter().getView(n, null, av);
        }
        RecyclerView rv = (RecyclerView) l;
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
        if (h == null && scroll) {
            rv.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            h = rv.findViewHolderForAdapterPosition(n);
        }
        if (h == null) {
            RecyclerView.Adapter a = rv.getAdapter();
            h = a.createViewHolder(rv, a.getItemViewType(n));
            a.bindViewHolder(h, n);
        }
        return h.itemView;
    }

    /** Lists each visible view with an id (and its text), and the rows of lists. */
    void dump(View v, String ind, StringBuilder s) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        String id = name(v);
        boolean l = isList(v);
        boolean own = id != null && !(v instanceof ViewGroup && !l && id.startsWith("android:"));
        if (own) {
            s.append(ind).append(id.replace("android:", "")).append(describe(v)).append('\n');
            ind += "  ";
        }
        if (l) {
            int n = count(v);
            if (!own) s.append(ind).append("list").append(describe(v)).append('\n');
            for (int i = 0; i < n && i < 50; i++) {
                StringBuilder r = new StringBuilder();
                try {
                    texts(row(v, i, false), r);
                } catch (RuntimeException e) {
                    r.append(" ! ").append(e);
                }
                s.append(ind).append("  [").append(i).append("]").append(r).append('\n');
            }
        } else for (View c : children(v)) dump(c, ind, s);
    }

    /** The texts in a row: "id=text" for views with ids, the bare text for others. */
    void texts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v);
        if (v instanceof TextView) {
            String t = describe(v);
            if (id != null || t.length() > 2) s.append(" ").append(id == null ? t.substring(2) : id.replace("android:", "") + "=" + t.substring(2));
        } else if (id != null && !(v instanceof ViewGroup)) s.append(" ").append(id);
        if (!isList(v)) for (View c : children(v)) texts(c, s);
    }

    String describe(View v) {
        if (v instanceof CompoundButton)
            return ": [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText();
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            return e.length() > 0 || e.getHint() == null ? ": \"" + e.getText() + "\"" : ": \"\" (hint " + e.getHint() + ")";
        }
        if (v instanceof TextView) return ": " + ((TextView) v).getText();
        if (v instanceof WebView) {
            ShadowWebView w = shadowOf((WebView) v);
            String html = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
                    : w.getLastLoadData() != null ? w.getLastLoadData().data : null;
            String u = w.getLastLoadedUrl();
            return " (web)" + (u != null ? " url " + u : "") + (html != null ? " html " + html.replaceAll("\\s+", " ").substring(0, Math.min(300, html.length())) : "");
        }
        if (v instanceof RatingBar) return ": " + ((RatingBar) v).getRating() + " stars";
        if (isList(v)) return " (" + count(v) + " rows)";
        return " (" + v.getClass().getSimpleName() + (v.hasOnClickListeners() ? ", clickable" : "") + ")";
    }

    String name(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            String n = v.getResources().getResourceEntryName(v.getId());
            return "android".equals(v.getResources().getResourcePackageName(v.getId())) ? "android:" + n : n;
        } catch (RuntimeException e) {
            return null;
        }
    }

    void p(String s) {
        out.append(s).append('\n');
        System.out.println(s);
    }

    /** Runs what is due now on the main looper, waits for busy background threads, and follows activity starts and finishes. */
    Start step() {
        long until = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (busy() && System.currentTimeMillis() < until);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        if (front() != shown) {
            shown = front();
            p("front: " + (shown == null ? "none (app closed)" : shown.getClass().getName()));
        }
        return this;
    }

    /** True while a network, Rx, Glide, pool or plain thread runs (not parked or sleeping). */
    static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Thread.State s = t.getState();
            if (t != Thread.currentThread() && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED)
                    && t.getName().matches("(?i)(.*okhttp.*|rx.*|.*glide.*|asynctask.*|pool-.*|thread-.*|filter)")) return true;
        }
        return false;
    }

    /** Opens the activities the app started and closes the finished ones, until nothing changes. */
    void follow() {
        for (int guard = 0; guard < 50; guard++) {
            boolean changed = false;
            List<IntentForResult> started = new ArrayList<>();
            IntentForResult r;
            while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) started.add(0, r);
            shadowOf(app).clearNextStartedActivities();
            for (IntentForResult s : started) {
                open(s.intent, s.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.a != null && (e.a.isFinishing() || e.a.isDestroyed())) {
                    close(i, shadowOf(e.a).getResultCode(), shadowOf(e.a).getResultIntent());
                    changed = true;
                }
            }
            if (!changed) return;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void open(Intent intent, int req) {
        PackageManager pm = app.getPackageManager();
        ActivityInfo ai = null;
        ComponentName cn = intent.getComponent();
        try {
            if (cn != null && pkg.equals(cn.getPackageName())) ai = pm.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            p("! not in the manifest: " + cn.getClassName());
        }
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && pkg.equals(ri.activityInfo.packageName)) ai = ri.activityInfo;
        }
        Entry e = new Entry(intent, req, front()), top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (ai == null) {
            p("outside: " + describe(intent) + (req >= 0 ? " (waits for a result: answer FILE… or back)" : ""));
            if (top != null) stop(top);
            stack.add(e);
            return;
        }
        int f = intent.getFlags();
        if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
            for (Entry o : stack) if (o.a != null) o.a.finish();
        int old = -1;
        for (int i = 0; i < stack.size(); i++)
            if (stack.get(i).a != null && !stack.get(i).a.isFinishing() && stack.get(i).a.getClass().getName().equals(ai.name)) old = i;
        boolean top1 = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (old >= 0 && ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || ai.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK
                || top1 && old == stack.size() - 1)) {
            for (int i = stack.size() - 1; i > old; i--) close(i, Activity.RESULT_CANCELED, null);
            Entry o = stack.get(old);
            o.c.newIntent(intent);
            resume(o);
            return;
        }
        if (top != null) pause(top);
        try {
            e.c = Robolectric.buildActivity(Class.forName(ai.name).asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
        } catch (Exception x) {
            if (top != null) resume(top);
            throw x instanceof RuntimeException ? (RuntimeException) x : new RuntimeException(x);
        }
        e.a = e.c.get();
        stack.add(e);
        if (top != null) stop(top);
    }

    /** Takes screen i off the stack, gives its result to the activity that asked, resumes the one below. */
    void close(int i, int code, Intent data) {
        Entry e = stack.remove(i);
        pause(e);
        if (e.req >= 0 && e.caller != null && !e.caller.isDestroyed()) shadowOf(e.caller).receiveResult(e.intent, code, data);
        if (i == stack.size() && i > 0) resume(stack.get(i - 1));
        stop(e);
        if (e.a != null && !e.a.isDestroyed()) e.c.destroy();
    }

    void pause(Entry e) {
        if (e.a != null && !e.paused) e.c.pause();
        e.paused = true;
    }

    void stop(Entry e) {
        pause(e);
        if (e.a != null && !e.stopped) e.c.stop();
        e.stopped = true;
    }

    void resume(Entry e) {
        if (e.a == null || e.a.isFinishing()) return;
        if (e.stopped) e.c.restart();
        if (e.paused) e.c.resume().topActivityResumed(true).windowFocusChanged(true);
        e.paused = e.stopped = false;
    }

    static String describe(Intent i) {
        return "Intent {" + (i.getAction() != null ? " act=" + i.getAction() : "") + (i.getData() != null ? " dat=" + i.getData() : "")
                + (i.getType() != null ? " typ=" + i.getType() : "") + (i.getComponent() != null ? " cmp=" + i.getComponent().getClassName() : "")
                + (i.getExtras() != null ? " extras=" + i.getExtras() : "") + " }";
    }
}
