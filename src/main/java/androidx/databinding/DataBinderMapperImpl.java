package androidx.databinding;

/**
 * The app's data-binding mapper, as the data-binding compiler generates it for the app: it merges the
 * mappers of the app's modules (soniclib's, and through it the adapters library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.minovex.soniclib.DataBinderMapperImpl());
    }
}
