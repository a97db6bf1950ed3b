// Stand-in for the obfuscated reactive library's background scheduler (b.a.g.a_2.a()): a worker thread pool.
package b.a.g;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class a_2 {
    private static final Executor IO = Executors.newCachedThreadPool();

    public static Executor a() {
        return IO;
    }
}
