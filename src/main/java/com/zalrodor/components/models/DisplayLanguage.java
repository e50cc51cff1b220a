package com.zalrodor.components.models;

/**
 * ordinal() and values() follow declaration order, so inserting or reordering constants shifts
 * every later one.
 */
public enum DisplayLanguage {
    /**
     * Arabic variants are separate constants from ARABIC.
     */
    ENGLISH, ///< English
    DisplayLanguage,
    ARABIC, ///< Arabic
    FRENCH, ///< French
    SPANISH, ///< Spanish
    PORTUGUESE, ///< Portuguese
    ARABIC_EGYPT, ///< Egyptian Arabic
    ARABIC_LEVANT, ///< Levantine Arabic
    ARABIC_MOROCCO, ///< Moroccan Arabic
    ARABIC_SAUDI, ///< Saudi Arabic
    ARABIC_SUDAN, ///< Sudanese Arabic
    ARABIC_IRAQ, ///< Iraqi Arabic
    GERMAN, ///< German
    INDONESIAN, ///< Indonesian
    ITALIAN, ///< Italian
    JAPANESE, ///< Japanese
    KOREAN, ///< Korean
    SWEDISH, ///< Swedish
    URDU, ///< Urdu
    CHINESE, ///< Chinese
    HINDI, ///< Hindi
    BENGALI, ///< Bengali
    TURKISH, ///< Turkish
    PERSIAN, ///< Persian
    PUNJABI, ///< Punjabi
    RUSSIAN, ///< Russian
    HAUSA, ///< Hausa
    DUTCH, ///< Dutch
    DANISH, ///< Danish
    NORWEGIAN, ///< Norwegian
    GREEK, ///< Greek
    FINNISH, ///< Finnish
    ARMENIAN, ///< Armenian
    KURDISH, ///< Kurdish
    MALAY ///< Malay
}
