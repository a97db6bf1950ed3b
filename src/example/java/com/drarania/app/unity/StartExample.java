/*
 * Boots the app under Robolectric the way Android would at process start, then replays Unity-style
 * static calls from a text file against it. run first attaches each content provider the manifest
 * lists, then sets up DelegateActivity and prints whether UnityPlayer.currentActivity now points
 * at it, with two startup timestamps. Each call line then goes through tokens, call, convert for
 * each parameter, a reflective invoke, settle and show. The activity must be set up before any
 * call, because convert hands out UnityPlayer.currentActivity for @activity and for Context or
 * Activity parameters.
 */
package com.drarania.app.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.minovex.soniclib.Performance;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Not a test: the program's start under Robolectric, then the game's part. Each line of the calls file
 * (-Dcalls=FILE, default examples/unity-calls.txt) is one static call as Unity's AndroidJavaClass.CallStatic
 * makes it: CLASS METHOD ARG... where an argument is "a string", a number, true/false, null, @activity (the
 * current activity, for a Context) or @proxy (an interface that prints each call it gets, as an
 * AndroidJavaProxy does); a String[] argument is "a,b,c". A line starting with # is printed as it is.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartExample {

    /**
     * The JUnit annotation only lets Robolectric's runner host the program; nothing is asserted,
     * so the printed lines are the result.
     */
    @Test
    public void run() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Android creates the manifest's content providers at the process start; Robolectric leaves it to the caller.
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Each provider is built with its no-argument constructor and attached, which runs its
            // onCreate before the activity starts.
            Class.forName(provider.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance()
                    .attachInfo(app, provider);
            System.out.println("Content provider: " + provider.name + " (" + provider.authority + ")");
        }
        // setup drives the activity through create, start, postCreate, resume and visible; settle
        // then runs what those steps posted.
        Activity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        settle();
        System.out.println("Unity activity: " + activity.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == activity));
        System.out.println("Performance marks: App.onCreate " + Performance.INSTANCE.getAppCreateTimestamp()
                + ", ActivityDelegate.willOnCreate " + Performance.INSTANCE.getActivtyCreateTimestamp());
        String file = System.getProperty("calls", "examples/unity-calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines are dropped, and # lines are echoed without the "> " prefix, so they
            // read as headings in the output.
            if (line.isEmpty()) continue;
            if (line.startsWith("#")) {
                System.out.println(line);
                continue;
            }
            System.out.println("> " + line);
            try {
                // Settling after each call lets work the call posted finish, so its output prints
                // before the "<" line.
                Object result = call(tokens(line));
                settle();
                System.out.println("< " + show(result));
            } catch (Throwable e) {
                // A reflective invoke wraps the method's own exception in
                // InvocationTargetException, so unwrapping prints the real one. Any failure,
                // including a bad token, class or method, is printed, and the loop goes on.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("< threw " + cause);
            }
        }
    }

    /** Lets the main looper and background work run. */
    private static void settle() throws InterruptedException {
        // With the looper PAUSED, main-thread tasks run only when idle is called; ten rounds of
        // idle plus a 50 ms sleep give background threads about half a second to post, and the
        // last idle runs what arrived during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * t holds the class name, the method name, then the arguments. getMethods lists only public
     * methods, inherited ones included, and the first static one with that name and argument count
     * is called, so same-arity overloads are not told apart by type. Example: "java.lang.Integer
     * toHexString 255" calls toHexString(int) and prints ff.
     */
    private static Object call(List<String> t) throws Exception {
        Class<?> cls = Class.forName(t.get(0));
        List<String> args = t.subList(2, t.size());
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(t.get(1)) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != args.size()) continue;
            Class<?>[] types = m.getParameterTypes();
            // Each token is converted for its parameter's declared type, so the same text can
            // become an int, a long or a String depending on the method found.
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(args.get(i), types[i]);
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException(t.get(0) + "." + t.get(1) + " with " + args.size() + " arguments");
    }

    private static Object convert(String a, Class<?> type) {
        if (a.equals("null")) return null;
        if (a.equals("@activity")) return UnityPlayer.currentActivity;
        if (a.equals("@proxy")) {
            // The proxy implements only the parameter's type, which must be an interface for
            // newProxyInstance to accept it.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, v) -> {
                // equals, hashCode and toString are answered by the type's name string; every
                // other call is printed with its arguments and returns null.
                if (m.getDeclaringClass() == Object.class) return m.invoke(type.getName(), v);
                System.out.println("  proxy " + type.getSimpleName() + "." + m.getName()
                        + (v == null ? "()" : Arrays.deepToString(v)));
                return null;
            });
        }
        // Drops the first and last characters, the quotes, then splits on commas: "\"a,b,c\""
        // gives {a, b, c}; elements cannot contain a comma.
        if (type == String[].class) return a.substring(1, a.length() - 1).split(",");
        // After removing the surrounding quotes, \" becomes " and \\ becomes \.
        if (a.startsWith("\"")) return a.substring(1, a.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        if (type == int.class || type == Integer.class) return Integer.parseInt(a);
        if (type == long.class || type == Long.class) return Long.parseLong(a);
        if (type == float.class || type == Float.class) return Float.parseFloat(a);
        if (type == double.class || type == Double.class) return Double.parseDouble(a);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(a);
        if (type == Context.class || type == Activity.class) return UnityPlayer.currentActivity;
        return a;
    }

    /**
     * Splits on spaces only, not tabs. A token starting with a quote runs to the next quote not
     * preceded by a backslash and keeps both quotes: CLS m "a b" 3 gives [CLS, m, "a b", 3].
     */
    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            // Starting one past i keeps the opening quote from being taken as the closing one; for
            // a quoted token, the j++ after the loop keeps the closing quote in it.
            int j = i + 1;
            if (c == '"') {
                while (line.charAt(j) != '"' || line.charAt(j - 1) == '\\') j++;
                j++;
            } else {
                while (j < line.length() && line.charAt(j) != ' ') j++;
            }
            out.add(line.substring(i, j));
            i = j;
        }
        return out;
    }

    /**
     * long[], int[] and object arrays print element by element, nested arrays too; anything else,
     * other primitive arrays included, goes through String.valueOf.
     */
    private static String show(Object o) {
        if (o == null) return "null";
        if (o.getClass().isArray()) {
            if (o instanceof long[]) return Arrays.toString((long[]) o);
            if (o instanceof int[]) return Arrays.toString((int[]) o);
            if (o instanceof Object[]) return Arrays.deepToString((Object[]) o);
        }
        return String.valueOf(o);
    }
}
