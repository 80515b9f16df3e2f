package org.belnofen.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Drives the app's screens under Robolectric as a person would: launch, wait, read and tap. */
public final class Screens {

    private Screens() {
    }

    /** Creates, starts and shows the activity that the intent names, and waits for its list. */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        awaitLoaded(activity);
        return activity;
    }

    /**
     * Runs the main looper and draws the screen, as the display would, which moves scroll
     * animations such as the drawer's on, until the pull-to-refresh view has stopped refreshing.
     */
    public static void awaitLoaded(Activity activity) throws InterruptedException {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_view);
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + 20_000;
        for (int frame = 0; frame < 5
                || refresh != null && refresh.isRefreshing() && System.currentTimeMillis() < end; frame++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }

    /** Pulls the screen's list down to refresh it, and waits until it has loaded again. */
    public static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_view);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        awaitLoaded(activity);
    }

    /** The texts that the screen shows, top to bottom. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown view whose text or content description is the given one. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("Nothing on the screen reads '" + text + "': " + shownTexts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        awaitLoaded(activity);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
