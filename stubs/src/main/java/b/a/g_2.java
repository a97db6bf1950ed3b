// Stand-in for the obfuscated reactive library's emitter (b.a.g_2): a(value) emits a value, F_() completes.
package b.a;

public interface g_2<T> {
    void a(T value);

    void F_();
}
