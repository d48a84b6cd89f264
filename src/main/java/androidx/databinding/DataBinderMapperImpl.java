/*
 * Lookups go through the merged mapper, which asks each mapper added in the constructor, here the
 * app module's own.
 */
package androidx.databinding;

/**
 * The app's mapper as DataBindingUtil finds it: this module's mapper, which adds the ones it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zalrorel.winkchat.DataBinderMapperImpl());
  }
}
