/*
 * Wraps text so that its direction does not disturb the surrounding context. A formatter remembers
 * whether its context is right-to-left, its flags and a default heuristic. Wrapping surrounds the
 * text with Unicode embedding characters and optional marks. The nested estimator walks the text
 * one directional class at a time: forward to find the direction the text starts with, and
 * backward to find the one it ends with, optionally skipping HTML tags and entities. The builder
 * starts from the default locale and returns one of two shared instances when nothing differs from
 * the defaults.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.Locale;

public final class BidiFormatter {
  public final boolean mIsRtlContext;
  
  public final int mFlags;
  
  public final TextDirectionHeuristic mDefaultTextDirectionHeuristic;
  
  /**
   * Only the stereo-reset flag is set by default, so default formatters add a mark before wrapped
   * text as well as after it.
   */
  private static final int DEFAULT_FLAGS = BidiFormatter.FLAG_STEREO_RESET;
  
  public static final class Builder {
    public boolean isRtlContext;
    
    public int flags;
    
    public TextDirectionHeuristic textDirectionHeuristic;
    
    public Builder() {
      // The context direction comes from the layout direction of the default locale at the moment
      // the builder is created.
      initialize(BidiFormatter.isRtlLocale(Locale.getDefault()));
    }
    
    /**
     * Returns one of the two prebuilt default instances instead of allocating, so repeated calls
     * with the same argument return the same object.
     */
    public static BidiFormatter fromRtlContext(boolean isRtlContext) {
      return isRtlContext ? BidiFormatter.DEFAULT_RTL_INSTANCE : BidiFormatter.DEFAULT_LTR_INSTANCE;
    }
    
    
    public BidiFormatter build() {
      // The heuristic is compared by reference; only an unchanged configuration maps to a shared
      // instance, and anything else gets a new formatter.
      if ((flags == DEFAULT_FLAGS) && (textDirectionHeuristic == DEFAULT_TEXT_DIRECTION_HEURISTIC))
        return fromRtlContext(isRtlContext);
      return new BidiFormatter(isRtlContext, flags, textDirectionHeuristic);
    }
    
    
    public final void initialize(boolean isRtlContext) {
      this.isRtlContext = isRtlContext;
      textDirectionHeuristic = BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC;
      flags = DEFAULT_FLAGS;
    }
  }
  
  private static final int DIR_LTR = -1;
  
  private static final int DIR_RTL = +1;
  
  private static final int DIR_UNKNOWN = 0;
  
  /**
   * Reads a CharSequence from either end, tracking the position in charIndex and the last char
   * read in lastChar. Every step mutates both, and getEntryDir and getExitDir each reset charIndex
   * before they scan.
   */
  public static class DirectionalityEstimator {
    public static final byte[] DIR_TYPE_CACHE;
    
    private static final int DIR_TYPE_CACHE_SIZE = 0x700;
    static { 
      // Precomputes the directionality of every char below 0x700 so that lookups for those chars
      // avoid the library call; higher chars fall back to Character.getDirectionality.
      DIR_TYPE_CACHE = new byte[DIR_TYPE_CACHE_SIZE];
      for (int i = 0; i < DIR_TYPE_CACHE_SIZE; i++) {
        DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
      }
    }
    
    public final CharSequence text;
    
    public final boolean isHtml;
    
    public final int textEnd;
    
    public int charIndex;
    
    public char lastChar;
    
    public DirectionalityEstimator(CharSequence text, boolean isHtml) {
      this.text = text;
      this.isHtml = isHtml;
      textEnd = text.length();
    }
    
    
    public static byte getCachedDirectionality(char c) {
      return c < DIR_TYPE_CACHE_SIZE ? DIR_TYPE_CACHE[c] : Character.getDirectionality(c);
    }
    
    
    /**
     * Requires charIndex < textEnd. Reads the char at charIndex and advances past it, or past a
     * whole surrogate pair, which is classified by its full code point without the cache or HTML
     * handling. In HTML mode a '<' or '&' makes the rest of the tag or entity count as one
     * whitespace step.
     */
    public byte dirTypeForward() {
      lastChar = text.charAt(charIndex);
      if (Character.isHighSurrogate(lastChar)) {
        int codePoint = Character.codePointAt(text, charIndex);
        charIndex += Character.charCount(codePoint);
        return Character.getDirectionality(codePoint);
      }
      charIndex++;
      byte dirType = getCachedDirectionality(lastChar);
      if (isHtml) {
        
        if (lastChar == ('<')) {
          dirType = skipTagForward();
        } else if (lastChar == ('&')) {
          dirType = skipEntityForward();
        }
      }
      return dirType;
    }
    
    
    /**
     * Requires charIndex > 0. Mirrors dirTypeForward: it reads the char before charIndex and moves
     * back, treating a trailing low surrogate as a pair. In HTML mode it treats a '>' or ';' as
     * the end of a tag or entity to skip backward.
     */
    public byte dirTypeBackward() {
      lastChar = text.charAt(charIndex - 1);
      if (Character.isLowSurrogate(lastChar)) {
        int codePoint = Character.codePointBefore(text, charIndex);
        charIndex -= Character.charCount(codePoint);
        return Character.getDirectionality(codePoint);
      }
      charIndex--;
      byte dirType = getCachedDirectionality(lastChar);
      if (isHtml) {
        
        if (lastChar == ('>')) {
          dirType = skipTagBackward();
        } else if (lastChar == (';')) {
          dirType = skipEntityBackward();
        }
      }
      return dirType;
    }
    
    
    /**
     * Scans forward to the first char whose class is neither an embedding control nor a boundary
     * neutral. At level zero a strong char decides at once; inside embeddings the level of that
     * char is remembered. Example: RLE, 'a', PDF raises the level to 1 with embeddingLevelDir RTL,
     * 'a' ends the loop, and RTL is returned. Empty text, or text with only controls, yields
     * DIR_UNKNOWN.
     */
    public int getEntryDir() {
      charIndex = 0;
      int embeddingLevel = 0;
      int embeddingLevelDir = DIR_UNKNOWN;
      int firstNonEmptyEmbeddingLevel = 0;
      while (charIndex < textEnd && firstNonEmptyEmbeddingLevel == 0) {
        switch (dirTypeForward()) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            if (embeddingLevel == 0) {
              return DIR_LTR;
            }
            firstNonEmptyEmbeddingLevel = embeddingLevel;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            if (embeddingLevel == 0) {
              return DIR_RTL;
            }
            firstNonEmptyEmbeddingLevel = embeddingLevel;
            break;
          case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
            break;
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            embeddingLevel++;
            embeddingLevelDir = DIR_LTR;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            embeddingLevel++;
            embeddingLevelDir = DIR_RTL;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            embeddingLevel--;
            embeddingLevelDir = DIR_UNKNOWN;
            break;
          default:
            firstNonEmptyEmbeddingLevel = embeddingLevel;
            break;
        }
      }
      if (firstNonEmptyEmbeddingLevel == 0) {
        return DIR_UNKNOWN;
      }
      if (embeddingLevelDir != DIR_UNKNOWN) {
        return embeddingLevelDir;
      }
      // Reached when a PDF cleared the known direction before the first content char. Walks back
      // to the embedding char that opened that char's level, with each PDF adding a level to skip.
      // Example: LRE, RLE, PDF, 'x' ends at level 1; going back, PDF makes it 2, RLE drops it to
      // 1, and LRE matches level 1, so the result is LTR.
      while (charIndex > 0) {
        switch (dirTypeBackward()) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
              return DIR_LTR;
            }
            embeddingLevel--;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
              return DIR_RTL;
            }
            embeddingLevel--;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            embeddingLevel++;
            break;
        }
      }
      return DIR_UNKNOWN;
    }
    
    
    /**
     * Scans backward from the end. A strong char at level zero decides directly; otherwise the
     * level of the last content char is kept, and the embedding char that opened that level gives
     * the answer. Example: 'a', RLE, 'b', PDF read backward: PDF raises the level to 1, 'b'
     * records 1, and RLE at level 1 returns RTL.
     */
    public int getExitDir() {
      charIndex = textEnd;
      int embeddingLevel = 0;
      int lastNonEmptyEmbeddingLevel = 0;
      while (charIndex > 0) {
        switch (dirTypeBackward()) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            if (embeddingLevel == 0) {
              return DIR_LTR;
            }
            if (lastNonEmptyEmbeddingLevel == 0) {
              lastNonEmptyEmbeddingLevel = embeddingLevel;
            }
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            if (embeddingLevel == 0) {
              return DIR_RTL;
            }
            if (lastNonEmptyEmbeddingLevel == 0) {
              lastNonEmptyEmbeddingLevel = embeddingLevel;
            }
            break;
          case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
            break;
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
              return DIR_LTR;
            }
            embeddingLevel--;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
              return DIR_RTL;
            }
            embeddingLevel--;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            embeddingLevel++;
            break;
          default:
            if (lastNonEmptyEmbeddingLevel == 0) {
              lastNonEmptyEmbeddingLevel = embeddingLevel;
            }
            break;
        }
      }
      return DIR_UNKNOWN;
    }
    
    
    /**
     * Called after '&' was read; consumes chars up to and including the next ';' or to the end of
     * the text, and the whole entity counts as whitespace.
     */
    public final byte skipEntityForward() {
      while (charIndex < textEnd && lastChar != ';') {
        lastChar = text.charAt(charIndex++);
      }
      return Character.DIRECTIONALITY_WHITESPACE;
    }
    
    
    /**
     * Called after ';' was read backward. If an '&' comes before any other ';', charIndex is left
     * on the '&' and the entity counts as whitespace. Otherwise the position and lastChar are
     * restored and the ';' alone counts as a neutral.
     */
    public final byte skipEntityBackward() {
      int initialIndex = charIndex;
      while (charIndex > 0) {
        lastChar = text.charAt(--charIndex);
        if (lastChar == '&') {
          return Character.DIRECTIONALITY_WHITESPACE;
        }
        if (lastChar == ';') {
          break;
        }
      }
      charIndex = initialIndex;
      lastChar = ';';
      return Character.DIRECTIONALITY_OTHER_NEUTRALS;
    }
    
    
    /**
     * Called after '<' was read; advances to the closing '>', jumping over quoted attribute values
     * so that a '>' inside quotes does not end the tag. With no closing '>' the scan is undone and
     * the '<' counts as a neutral.
     */
    public final byte skipTagForward() {
      int initialIndex = charIndex;
      while (charIndex < textEnd) {
        lastChar = text.charAt(charIndex++);
        if (lastChar == '>') {
          return Character.DIRECTIONALITY_WHITESPACE;
        }
        if (lastChar == '"' || lastChar == '\'') {
          
          
          char quote = lastChar;
          while (charIndex < textEnd &&
              (lastChar = text.charAt(charIndex++)) != quote) {};
        }
      }
      charIndex = initialIndex;
      lastChar = '<';
      return Character.DIRECTIONALITY_OTHER_NEUTRALS;
    }
    
    
    /**
     * Backward counterpart of skipTagForward: looks for the '<' that opens the tag. Reaching
     * another '>' or the start of the text restores the position, and the '>' counts as a neutral.
     */
    public final byte skipTagBackward() {
      int initialIndex = charIndex;
      while (charIndex > 0) {
        lastChar = text.charAt(--charIndex);
        if (lastChar == '<') {
          return Character.DIRECTIONALITY_WHITESPACE;
        }
        if (lastChar == '>') {
          break;
        }
        if (lastChar == '"' || lastChar == '\'') {
          
          
          char quote = lastChar;
          while (charIndex > 0 &&
              (lastChar = text.charAt(--charIndex)) != quote) {};
        }
      }
      charIndex = initialIndex;
      lastChar = '>';
      return Character.DIRECTIONALITY_OTHER_NEUTRALS;
    }
  }
  
  private static final boolean DEFAULT_IS_RTL = false;
  
  public static final TextDirectionHeuristic DEFAULT_TEXT_DIRECTION_HEURISTIC =
      TextDirectionHeuristics.FIRSTSTRONG_LTR;
  
  
  /**
   * Shared instances that the builder hands out for default settings; every formatter field is
   * final, so sharing them keeps their state fixed.
   */
  public static final BidiFormatter DEFAULT_LTR_INSTANCE = new BidiFormatter(
      false /* isRtlContext*/, DEFAULT_FLAGS, DEFAULT_TEXT_DIRECTION_HEURISTIC);
  
  
  public static final BidiFormatter DEFAULT_RTL_INSTANCE = new BidiFormatter(
      true /* isRtlContext*/, DEFAULT_FLAGS, DEFAULT_TEXT_DIRECTION_HEURISTIC);
  
  public static final String LRM_STRING = Character.toString(BidiFormatter.LRM);
  
  public static final String RLM_STRING = Character.toString(BidiFormatter.RLM);
  
  
  public BidiFormatter(boolean isRtlContext, int flags,
      TextDirectionHeuristic textDirectionHeuristic) {
    mIsRtlContext = isRtlContext;
    mFlags = flags;
    mDefaultTextDirectionHeuristic = textDirectionHeuristic;
  }
  
  
  public static boolean isRtlLocale(Locale locale) {
    // True only when the locale's layout direction is right-to-left.
    return (LocaleUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL);
  }
  
  
  public boolean getStereoReset() {
    return (mFlags & FLAG_STEREO_RESET) != 0;
  }
  
  
  public static int getEntryDirection(CharSequence str) {
    // Both helpers build a plain-text estimator, so HTML markup is classified like any other text.
    return new DirectionalityEstimator(str, DEFAULT_IS_HTML).getEntryDir();
  }
  
  
  public static int getExitDirection(CharSequence str) {
    return new DirectionalityEstimator(str, DEFAULT_IS_HTML).getExitDir();
  }
  
  
  /**
   * Returns LRM in a left-to-right context when str is right-to-left overall or starts
   * right-to-left. Returns RLM in a right-to-left context when str is not right-to-left overall or
   * starts left-to-right. Otherwise it returns an empty string.
   */
  public final String markBefore(CharSequence str, TextDirectionHeuristic heuristic) {
    boolean isRtl = heuristic.isRtl(str, 0, str.length());
    
    
    
    
    if (!mIsRtlContext && (isRtl ||
        getEntryDirection(str) == DIR_RTL)) {
      return LRM_STRING;
    }
    
    
    if (mIsRtlContext && (!isRtl ||
        getEntryDirection(str) == DIR_LTR)) {
      return RLM_STRING;
    }
    
    return "";
  }
  
  
  /**
   * Makes the same decision as markBefore, but tests the direction str ends with instead of the
   * one it starts with.
   */
  public final String markAfter(CharSequence str, TextDirectionHeuristic heuristic) {
    boolean isRtl = heuristic.isRtl(str, 0, str.length());
    
    
    
    
    if (!mIsRtlContext && (isRtl ||
        getExitDirection(str) == DIR_RTL)) {
      return LRM_STRING;
    }
    
    
    if (mIsRtlContext && (!isRtl ||
        getExitDirection(str) == DIR_LTR)) {
      return RLM_STRING;
    }
    
    return "";
  }
  
  
  public static BidiFormatter newInstance() {
    return new Builder().build();
  }
  
  
  public CharSequence unicodeWrapSequence(CharSequence str) {
    return unicodeWrapSequenceWith(str, mDefaultTextDirectionHeuristic, DEFAULT_IS_SEPARATELY_WRAPPABLE);
  }
  
  /**
   * Returns null for null input. Example with the default left-to-right formatter and a string the
   * heuristic judges right-to-left: the result is LRM, RLE, the string, PDF, LRM. A string that
   * already matches the context is appended without embedding characters.
   */
  public CharSequence unicodeWrapSequenceWith(CharSequence str, TextDirectionHeuristic heuristic, boolean isWrapable) {
    if (str == null) return null;
    boolean isRtl = heuristic.isRtl(str, 0, str.length());
    SpannableStringBuilder result = new SpannableStringBuilder();
    // The leading mark needs both the stereo-reset flag and isWrapable, while the trailing one
    // needs only isWrapable. Both marks use the fixed RTL or LTR heuristic so that they agree with
    // isRtl.
    if (getStereoReset() && isWrapable) {
      result.append(markBefore(str,
          isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
    }
    if (isRtl != mIsRtlContext) {
      result.append(isRtl ? RLE : LRE);
      result.append(str);
      result.append(PDF);
    } else {
        result.append(str);
    }
    if (isWrapable) {
      result.append(markAfter(str,
          isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
    }
    return result;
  }
  
  
  public String unicodeWrapString(String str) {
    return unicodeWrapStringWith(str, mDefaultTextDirectionHeuristic, DEFAULT_IS_SEPARATELY_WRAPPABLE);
  }
  
  public String unicodeWrapStringWith(String str, TextDirectionHeuristic heuristic, boolean isWrapable) {
    // The spannable result is converted to a String, so any spans are dropped; null input still
    // returns null.
    if (str == null) return null;
    return unicodeWrapSequenceWith(str, heuristic, isWrapable).toString();
  }
  
  private static final boolean DEFAULT_IS_SEPARATELY_WRAPPABLE = true;
  
  private static final boolean DEFAULT_IS_HTML = false;
  
  private static final int FLAG_STEREO_RESET = 2;
  
  
  /**
   * Unicode left-to-right and right-to-left marks, followed below by the left-to-right embedding,
   * right-to-left embedding and pop directional formatting controls.
   */
  private static final char LRM = '\u200E';
  
  private static final char RLM = '\u200F';
  
  
  private static final char LRE = '\u202A';
  
  
  private static final char RLE = '\u202B';
  
  private static final char PDF = '\u202C';
}
