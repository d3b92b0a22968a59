package com.melnerel.somnio.util;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagHelper {

  /**
   * Matches # followed by letters, digits or underscores; the group keeps the #.
   */
  private static final String HASH_TAG_REGEX = "(#\\w+)";
  /**
   * Dot, hash, dollar and square brackets are rejected anywhere in a tag.
   */
  private static final String ILLEGAL_TAG_REGEX = "[.#$\\[\\]]";
  private static final Pattern ILLEGAL_TEXT_PATTERN = Pattern.compile(ILLEGAL_TAG_REGEX);

  /**
   * Find valid hash tags (words prefixed with #) from a string via regex
   * @param originalText Text to find hashtags in
   * @return List<String> containing text of all valid hash tags found (with # symbol)
   */
  public static List<String> findHashtagsFromText(String originalText) {
    List<String> result = new LinkedList<String>();

    // Compiled on every call, unlike the illegal-character pattern, which is compiled once.
    Pattern p = Pattern.compile(HASH_TAG_REGEX);
    Matcher m = p.matcher(originalText);

    while (m.find()) {
      String hashtag = m.group(1);
      // The # is stripped before validation because the hash itself is an illegal character.
      if (isValidTag(stripHash(hashtag))) {
        result.add(hashtag);
      }
    }

    return result;
  }

  /**
   * Strips the # symbol from a string if it is present
   * @param text String to strip # symbol from
   * @return original string without the # symbol at the start
   */
  private static String stripHash(String text) {
    // Only one leading # is removed, so "##a" becomes "#a".
    if (text.startsWith("#")) {
      return text.substring(1);
    } else {
      return text;
    }
  }

  /**
   * Strips the '#' prefix from the hash tag (if present), and returns the hash tag text without
   * the '#'
   * @param hashTag The hash tag to extract the text from
   * @return The hash tag text (without the # symbol)
   */
  public static String generateHashtagKey(String hashTag) {
    return stripHash(hashTag);
  }

  /**
   * Adds the '#' prefix to the hash tag key, and returns the hash tag text with the '#'
   * @param key The key of a hashtag
   * @return The hash tag text (with # symbol)
   */
  public static String getHashtagFromKey(String key) {
    return "#" + key;
  }

  /**
   * Prepend a '_' to the beginning of a text phrase to use as a key
   * @param phrase The phrase to prepend '_' to
   * @return The key
   */
  public static String generateTagKey(String phrase) {
    return "_" + phrase;
  }

  /**
   * Removes the '_' added by generateTagKey, to display the phrase of a key
   * @param key The key containing a phrase
   * @return The key without the _ prefix
   */
  public static String getTagFromKey(String key) {
    // Only one underscore is removed, so a phrase that already starts with _ cannot be read back
    // exactly.
    if(key.startsWith("_")) {
      return key.substring(1);
    } else {
      return key;
    }
  }

  /**
   * Checks whether a tag contains any illegal characters
   * @param text Text to check
   * @return true if the text contains no illegal characters
   */
  public static boolean isValidTag(String text) {
    // find checks for any illegal character, so an empty string counts as valid.
    Matcher matcher = ILLEGAL_TEXT_PATTERN.matcher(text);
    return !matcher.find();
  }
}
