package com.melnerel.somnio.util;

public class Constants {

  /**
   * Placeholder value; it must be replaced with a real AdMob app id before ads can load.
   */
  public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

  /**
   * Keys for Intent extras; sender and receiver must use the same constant, or the extra reads
   * back as missing.
   */
  public static final String EXTRA_TAG_TYPE = "tag_type_extra";
  public static final String EXTRA_TAG_NAME = "tag_name_extra";
  public static final String EXTRA_ANIMATION_TIMES = "animation_times_extra";
  public static final String EXTRA_DREAM_KEY = "dream_key_extra";
  public static final String EXTRA_DREAM_EDITABLE = "dream_editable_extra";

  /**
   * Tags come in two flavours:
   *    - NORMAL
   *    - HASHTAG
   * These are used to determine which type to process/associate the words/tags with later
   */
  public enum TAG_TYPE {
    TYPE_NORMAL, TYPE_HASHTAG
  }

}
