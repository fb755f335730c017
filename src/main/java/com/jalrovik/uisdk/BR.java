package com.jalrovik.uisdk;

/**
 * Ids of the bindable variables of this package's data binding layouts, as the data binding
 * compiler would generate them: 0 stands for all, and fragment_special_effects has "data".
 */
public class BR {
  public static final int _all = 0;

  /**
   * convertBrIdToString maps this id back to "data", so both must change together.
   */
  public static final int data = 1;
}
