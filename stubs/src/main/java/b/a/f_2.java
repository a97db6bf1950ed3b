// Stand-in for the obfuscated reactive library's observable (b.a.f_2) that AdLogActivity imports: create from a
// source, run it on one executor (b), deliver on another (a), subscribe with a value and an error callback.
package b.a;

import java.util.concurrent.Executor;

public class f_2<T> {

    public interface Source<T> {
        void subscribe(g_2<T> emitter) throws Exception;
    }

    public interface Consumer<T> {
        void accept(T value) throws Exception;
    }

    private final Source<T> source;
    private Executor subscribeOn = Runnable::run;
    private Executor observeOn = Runnable::run;

    private f_2(Source<T> source) {
        this.source = source;
    }

    public static <T> f_2<T> a(Source<T> source) {
        return new f_2<>(source);
    }

    /** Runs the source on this executor. */
    public f_2<T> b(Executor executor) {
        subscribeOn = executor;
        return this;
    }

    /** Delivers values and errors on this executor. */
    public f_2<T> a(Executor executor) {
        observeOn = executor;
        return this;
    }

    public void a(Consumer<T> onNext, Consumer<Throwable> onError) {
        subscribeOn.execute(() -> {
            try {
                source.subscribe(new g_2<T>() {
                    @Override
                    public void a(T value) {
                        observeOn.execute(() -> deliver(onNext, value, onError));
                    }

                    @Override
                    public void F_() {
                    }
                });
            } catch (Throwable e) {
                observeOn.execute(() -> deliver(onError, e, null));
            }
        });
    }

    private static <V> void deliver(Consumer<V> consumer, V value, Consumer<Throwable> onError) {
        try {
            consumer.accept(value);
        } catch (Throwable e) {
            if (onError != null) {
                deliver(onError, e, null);
            }
        }
    }
}
