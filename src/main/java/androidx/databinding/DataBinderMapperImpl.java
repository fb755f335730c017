package androidx.databinding;

/**
 * The app's data binding mapper, which DataBindingUtil loads by this name (the data binding
 * compiler would generate it in the app module). The app's own layouts use view binding only, so it
 * just hands on to the meeting screen's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Each package with data binding layouts is added here, or its layouts get no binding class.
    addMapper(new com.jalrovik.uisdk.DataBinderMapperImpl());
  }
}
