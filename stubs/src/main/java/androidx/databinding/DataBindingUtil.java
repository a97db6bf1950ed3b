// Stand-in for androidx.databinding's DataBindingUtil: binds a view to the binding class that the app's
// mapper (the build's generated androidx.databinding.DataBinderMapperImpl) names for its layout.
package androidx.databinding;

import android.view.View;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        if (root.getTag() instanceof ViewDataBinding) return (T) root.getTag();
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
