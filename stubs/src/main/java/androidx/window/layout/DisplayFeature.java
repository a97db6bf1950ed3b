// Stand-in for androidx.window (not served by Maven Central): a physical feature of the display.
package androidx.window.layout;

public interface DisplayFeature {
}
