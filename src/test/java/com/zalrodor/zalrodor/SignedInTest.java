package com.zalrodor.zalrodor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.MenuActivity;

import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;

/** What the tests of jobs 55-76 share: signing in, finding rows and toasts, manager replies, the player. */
public abstract class SignedInTest extends AppTest {

    /**
     * Makes a request with a listener of the given type and waits for its first callback, which must be a
     * success: returns that callback's first argument.
     */
    static Object reply(Class<?> listenerType, Consumer<Object> request) {
        final Object[][] answer = new Object[1][];
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
            }
            if (answer[0] == null) {
                answer[0] = new Object[] {method.getName(), args == null ? null : args[0]};
            }
            return null;
        });
        request.accept(listener);
        assertTrue(Host.waitFor(() -> answer[0] != null, WAIT));
        assertTrue(answer[0][0] + ": " + answer[0][1], ((String) answer[0][0]).contains("Success"));
        return answer[0][1];
    }

    /** Signs in from the splash screen and returns the main screen the app opens, once its settings are on the server. */
    static MenuActivity atMenu() {
        MenuActivity menu = signedInAtMenu().setup().get();
        assertTrue(settingsRecordKnown());
        return menu;
    }

    /** Whether a toast (the app's own layout) showing the text has been shown, waiting for it. */
    static boolean toastShows(final int text) {
        final String expected = app().getString(text);
        return Host.waitFor(() -> {
            for (Toast toast : Shadows.shadowOf(app()).getShownToasts()) {
                if (toast.getView() != null && texts(toast.getView()).contains(expected)) {
                    return true;
                }
            }
            return false;
        }, WAIT);
    }

    /** The list row (a child of a RecyclerView) showing the text, once it is there; or null. */
    static View row(final Activity activity, final String text) {
        final View[] found = new View[1];
        Host.waitFor(() -> (found[0] = row(activity.getWindow().getDecorView(), text)) != null, WAIT);
        return found[0];
    }

    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View hit = view instanceof RecyclerView ? (find(child, text) != null ? child : null) : row(child, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
