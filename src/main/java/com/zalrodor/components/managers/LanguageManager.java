/*
 * Maps the app's DisplayLanguage values to short code strings, java.util.Locale objects and
 * drawable and string resource ids, and records language choices in the preferences manager, which
 * holds all the language state these methods read and write. getApplicationLocale takes one of two
 * paths. With a saved user choice, it turns the stored DisplayLanguage into a Locale. Without one,
 * it derives both a Locale and a DisplayLanguage from the device language and hands the latter to
 * setApplicationLanguage. setApplicationLanguage reports user choices to two analytics managers
 * and then writes the language and the user flag. The two resource getters read only the stored
 * language and never consult the device, so what they show depends on what has been stored.
 */
package com.zalrodor.components.managers;

import android.content.Context;

import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.DisplayLanguage;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageManager {

    private static final Logger logger = LoggerFactory.getLogger(LanguageManager.class);
    /**
     * The single instance is built when the class is initialised and is never replaced in this
     * class, so every caller of getInstance shares it. It keeps no per-instance state; all
     * language state goes through Managers.getPreferencesManager().
     */
    private volatile static LanguageManager _lm = new LanguageManager();

    /**
     * Returns the eagerly created instance. The synchronized block locks on that same object only
     * for the read. Because the field is assigned at class initialisation and never reassigned
     * here, there is no lazy creation path and the result is never null.
     */
    public static LanguageManager getInstance(){
        synchronized (_lm) {
            return _lm;
        }
    }

    /**
     * Maps a DisplayLanguage to the short code string the app uses for it. Most languages get a
     * two-letter code, while regional Arabic and Chinese get a hyphenated suffix, e.g.
     * ARABIC_LEVANT gives "ar-lv" and CHINESE gives "zh-cn". These strings differ from the Locale
     * that getApplicationLocale builds for the same value, so the two results are not
     * interchangeable. For INDONESIAN this returns "id" while the Locale uses "in", and for
     * CHINESE this returns "zh-cn" while the Locale is just "zh".
     */
    public String convertToApplicationLanguageCode(DisplayLanguage displayLanguage) {
        // Switching on a null displayLanguage throws NullPointerException before any case is
        // tested, so callers must pass a value. There is no null-to-English fallback here.
        switch (displayLanguage){
            case ENGLISH:
                return "en"; //English
            case ARABIC:
                return "ar"; //Arabic Classical
            // Each regional Arabic value returns "ar-" plus a two-letter suffix.
            // getApplicationLocale uses the same suffix, upper-cased, as the Locale country, e.g.
            // ARABIC_SUDAN is "ar-su" here and Locale("ar", "SU") there. A suffix change has to be
            // made in both methods.
            case ARABIC_EGYPT:
                return "ar-eg"; //Arabic Egypt
            case ARABIC_LEVANT:
                return "ar-lv"; //Arabic Levant
            case ARABIC_MOROCCO:
                return "ar-mo"; //Arabic Lemaghreb
            case ARABIC_SAUDI:
                return "ar-sa"; //Arabic Saudi
            case ARABIC_SUDAN:
                return "ar-su"; //Arabic Sudan
            case ARABIC_IRAQ:
                return "ar-iq"; //Arabic Iraq
            case FRENCH:
                return "fr"; //French
            case GERMAN:
                return "de"; //German
            case INDONESIAN:
                return "id"; //Indonesian
            case ITALIAN:
                return "it"; //Italian
            case JAPANESE:
                return "ja"; //Japanese
            case KOREAN:
                return "ko"; //Korean
            case PORTUGUESE:
                return "pt"; //Portuguese
            case SPANISH:
                return "es"; //Spanish
            case SWEDISH:
                return "sv"; //Swedish
            case URDU:
                return "ur"; //Urdu
            case CHINESE:
                return "zh-cn"; //Chinese
            case HINDI:
                return "hi"; //Hindi
            case BENGALI:
                return "bn"; //Bengali
            case TURKISH:
                return "tr"; //Turkish
            case PERSIAN:
                return "fa"; //Persian
            case PUNJABI:
                return "pa"; //Punjabi
            case RUSSIAN:
                return "ru"; //Russian
            case HAUSA:
                return "ha"; //Hausa
            case DUTCH:
                return "nl"; //Dutch
            case DANISH:
                return "da"; //Danish
            // Norwegian is "nb" here, and "nb" is also the only Norwegian code the device path of
            // getApplicationLocale matches. A device language string "no" reaches that switch's
            // English default instead.
            case NORWEGIAN:
                return "nb"; //Norwegian
            case FINNISH:
                return "fi"; //Finnish
            case GREEK:
                return "el"; //Greek
            case ARMENIAN:
                return "hy"; //Armenian
            case KURDISH:
                return "ku"; //Kurdish
            case MALAY:
                return "ms"; //Malay
            // Any DisplayLanguage constant not listed above lands here and gets "en", the same
            // code as ENGLISH. A language added to the enum therefore maps to English until it
            // gets its own case.
            default:
                return "en"; //English
        }
    }

    /**
     * Builds the Locale the app should use. When the user has made a choice, the stored
     * DisplayLanguage decides the Locale and nothing is written. Otherwise the device language
     * decides it, and calling this getter also writes preferences as a side effect.
     */
    public Locale getApplicationLocale(Context context) {
        Locale locale;
        // The flag decides which source wins. While it is set, the stored user choice beats the
        // device setting, even if the device language changes afterwards.
        if (Managers.getPreferencesManager().isUserLanguageSelected(context)) {
            // The stored language is fetched again for every comparison, up to one read per
            // branch, and each fetch is the receiver of equals. A null stored language would throw
            // NullPointerException on this first test rather than fall back to English. ENGLISH
            // has no branch of its own and reaches the final else.
            if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC)) {
                locale = new Locale("ar"); //Arabic Classical
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.FRENCH)) {
                locale = new Locale("fr"); //French
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.SPANISH)) {
                locale = new Locale("es"); //Spanish
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.PORTUGUESE)) {
                locale = new Locale("pt"); //Portuguese
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC_EGYPT)) {
                // Unlike ARABIC above, each regional Arabic value yields a Locale with a country
                // part. Values that share the language "ar" still produce different Locales, e.g.
                // ARABIC_EGYPT gives ar_EG while ARABIC gives plain ar.
                locale = new Locale("ar", "EG"); //Arabic Egypt
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC_LEVANT)) {
                locale = new Locale("ar", "LV"); //Arabic Levant
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC_MOROCCO)) {
                locale = new Locale("ar", "MO"); //Arabic Lemaghreb
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC_SAUDI)) {
                locale = new Locale("ar", "SA"); //Arabic Arabia
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC_SUDAN)) {
                locale = new Locale("ar", "SU"); //Arabic Sudan
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARABIC_IRAQ)) {
                locale = new Locale("ar", "IQ"); //Arabic Iraq
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.GERMAN)) {
                locale = new Locale("de"); //German
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.INDONESIAN)) {
                // INDONESIAN is built with the code "in", the same label the device branch below
                // matches. A choice reached either way yields the same Locale.
                locale = new Locale("in"); //Indonesian
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ITALIAN)) {
                locale = new Locale("it"); //Italian
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.JAPANESE)) {
                locale = new Locale("ja"); //Japanese
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.KOREAN)) {
                locale = new Locale("ko"); //Korean
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.SWEDISH)) {
                locale = new Locale("sv"); //Swedish
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.URDU)) {
                locale = new Locale("ur"); //Urdu
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.CHINESE)) {
                // Only the language "zh" is set, with no country or script. The stored CHINESE
                // value does not by itself pick between Chinese regional variants.
                locale = new Locale("zh"); //Chinese
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.HINDI)) {
                locale = new Locale("hi"); //Hindi
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.BENGALI)) {
                locale = new Locale("bn"); //Bengali
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.TURKISH)) {
                locale = new Locale("tr"); //Turkish
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.PERSIAN)) {
                locale = new Locale("fa"); //Persian
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.PUNJABI)) {
                locale = new Locale("pa"); //Punjabi
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.RUSSIAN)) {
                locale = new Locale("ru"); //Russian
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.HAUSA)) {
                locale = new Locale("ha"); //Hausa
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.DUTCH)) {
                locale = new Locale("nl"); //Dutch
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.DANISH)) {
                locale = new Locale("da"); //Danish
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.NORWEGIAN)) {
                locale = new Locale("nb"); //Norwegian
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.FINNISH)) {
                locale = new Locale("fi"); //Finnish
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.GREEK)) {
                locale = new Locale("el"); //Greek
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.ARMENIAN)) {
                locale = new Locale("hy"); //Armenian
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.KURDISH)) {
                locale = new Locale("ku"); //Kurdish
            }
            else if (Managers.getPreferencesManager().getApplicationLanguage(context).equals(DisplayLanguage.MALAY)) {
                locale = new Locale("ms"); //Malay
            }
            else {
                locale = new Locale("en"); //English
            }
        }
        else {
            // Device path: with no saved user choice, the language comes from the application-wide
            // configuration of PartnerApplication, not from the context argument. Every branch
            // stores its result through setApplicationLanguage with isUserSelected false. That
            // flag keeps later calls on this path, so the stored language follows the device
            // setting. No analytics event is posted for these non-user choices.
            switch (PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()){
                // The switch keys on the language part only. The device country is ignored for
                // every language except Arabic, e.g. en_GB and en_US both give Locale("en") and
                // store ENGLISH.
                case "en":
                    locale = new Locale("en"); //English
                    setApplicationLanguage(DisplayLanguage.ENGLISH, false);
                    break;
                // Arabic is the one language split by device country. The country is re-read for
                // each test and compared exactly, so an empty country or any code not listed below
                // reaches the final else and gives plain ARABIC.
                case "ar":
                    if (PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("EG")) {
                        locale = new Locale("ar", "EG");
                        setApplicationLanguage(DisplayLanguage.ARABIC_EGYPT, false);
                    }
                    else if (PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("SD")) {
                        locale = new Locale("ar", "SU");
                        setApplicationLanguage(DisplayLanguage.ARABIC_SUDAN, false);
                    }
                    else if (PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("SY")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("LB")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("IL")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("JO")) {
                        locale = new Locale("ar", "LV");
                        setApplicationLanguage(DisplayLanguage.ARABIC_LEVANT, false);
                    }
                    else if (PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("MA")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("TN")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("DZ")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("LY")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("MR")) {
                        locale = new Locale("ar", "MO");
                        setApplicationLanguage(DisplayLanguage.ARABIC_MOROCCO, false);
                    }
                    else if (PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("KW")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("BH")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("OM")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("QA")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("AE")
                            || PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("SA")) {
                        locale = new Locale("ar");
                        setApplicationLanguage(DisplayLanguage.ARABIC, false);
                    }
                    else if (PartnerApplication.getContext().getResources().getConfiguration().locale.getCountry().equals("IQ")) {
                        // Here the device's country code is passed through unchanged, because IQ
                        // is also the suffix the app uses for ARABIC_IRAQ.
                        locale = new Locale("ar", "IQ");
                        setApplicationLanguage(DisplayLanguage.ARABIC_IRAQ, false);
                    }
                    else {
                        locale = new Locale("ar"); //Arabic Classical
                        setApplicationLanguage(DisplayLanguage.ARABIC, false);
                    }
                    break;
                case "fr":
                    // For the single-code languages the Locale is built from the device language
                    // string itself. That string equals the case label, so the result matches a
                    // literal code. For example, a device locale fr_CA gives Locale("fr") and
                    // stores FRENCH, dropping the country.
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //French
                    setApplicationLanguage(DisplayLanguage.FRENCH, false);
                    break;
                case "es":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Spanish
                    setApplicationLanguage(DisplayLanguage.SPANISH, false);
                    break;
                case "pt":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Portuguese
                    setApplicationLanguage(DisplayLanguage.PORTUGUESE, false);
                    break;
                case "de":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //German
                    setApplicationLanguage(DisplayLanguage.GERMAN, false);
                    break;
                // The case label is "in", so a device language of "in" matches here, giving
                // Locale("in") and INDONESIAN. A language string "id" matches no case and falls to
                // the English default.
                case "in":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Indonesian
                    setApplicationLanguage(DisplayLanguage.INDONESIAN, false);
                    break;
                case "it":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Italian
                    setApplicationLanguage(DisplayLanguage.ITALIAN, false);
                    break;
                case "ja":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Japanese
                    setApplicationLanguage(DisplayLanguage.JAPANESE, false);
                    break;
                case "ko":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Korean
                    setApplicationLanguage(DisplayLanguage.KOREAN, false);
                    break;
                case "sv":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Swedish
                    setApplicationLanguage(DisplayLanguage.SWEDISH, false);
                    break;
                case "ur":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Urdu
                    setApplicationLanguage(DisplayLanguage.URDU, false);
                    break;
                // Chinese is matched on "zh" alone. Both zh_CN and zh_TW store CHINESE and yield
                // Locale("zh") with no country.
                case "zh":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Chinese
                    setApplicationLanguage(DisplayLanguage.CHINESE, false);
                    break;
                case "hi":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Hindi
                    setApplicationLanguage(DisplayLanguage.HINDI, false);
                    break;
                case "bn":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Bengali
                    setApplicationLanguage(DisplayLanguage.BENGALI, false);
                    break;
                case "tr":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Turkish
                    setApplicationLanguage(DisplayLanguage.TURKISH, false);
                    break;
                case "fa":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Persian
                    setApplicationLanguage(DisplayLanguage.PERSIAN, false);
                    break;
                case "pa":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Punjabi
                    setApplicationLanguage(DisplayLanguage.PUNJABI, false);
                    break;
                case "ru":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Russian
                    setApplicationLanguage(DisplayLanguage.RUSSIAN, false);
                    break;
                case "ha":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Hausa
                    setApplicationLanguage(DisplayLanguage.HAUSA, false);
                    break;
                case "nl":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Dutch
                    setApplicationLanguage(DisplayLanguage.DUTCH, false);
                    break;
                case "da":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Danish
                    setApplicationLanguage(DisplayLanguage.DANISH, false);
                    break;
                case "nb":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Norwegian
                    setApplicationLanguage(DisplayLanguage.NORWEGIAN, false);
                    break;
                case "fi":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Finnish
                    setApplicationLanguage(DisplayLanguage.FINNISH, false);
                    break;
                case "el":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Greek
                    setApplicationLanguage(DisplayLanguage.GREEK, false);
                    break;
                case "hy":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Armenian
                    setApplicationLanguage(DisplayLanguage.ARMENIAN, false);
                    break;
                case "ku":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Kurdish
                    setApplicationLanguage(DisplayLanguage.KURDISH, false);
                    break;
                case "ms":
                    locale = new Locale(PartnerApplication.getContext().getResources().getConfiguration().locale.getLanguage()); //Malay
                    setApplicationLanguage(DisplayLanguage.MALAY, false);
                    break;
                // Any device language without a case, e.g. "pl" or "vi", ends here with
                // Locale("en") and ENGLISH stored.
                default:
                    locale = new Locale("en"); //English
                    setApplicationLanguage(DisplayLanguage.ENGLISH, false);
                    break;
            }
        }

        // Every branch of both paths assigns locale to a freshly constructed Locale, so the
        // returned value is never null.
        return locale;
    }

    /**
     * Returns the drawable resource id shown for the stored language. It uses the no-argument
     * getApplicationLanguage() overload rather than the context-taking one. It never consults the
     * user flag or the device configuration.
     */
    public int getSelectedLanguageBackground() {
        // identity_english is the fallback for ENGLISH, which has no branch, and for any value not
        // tested below. The equals tests are mutually exclusive, so at most one later assignment
        // replaces it.
        int id = R.drawable.identity_english;

        // Each test fetches the stored language again. If getApplicationLanguage() returned null,
        // this first equals call would throw NullPointerException instead of leaving the English
        // default.
        if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC)) {
            id = R.drawable.identity_arabic_classical;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.FRENCH)) {
            id = R.drawable.identity_french;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.SPANISH)) {
            id =  R.drawable.identity_spanish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.PORTUGUESE)) {
            id = R.drawable.identity_portoguese;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_EGYPT)) {
            id =  R.drawable.identity_egypt;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_LEVANT)) {
            id =  R.drawable.identity_levant;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_MOROCCO)) {
            id =  R.drawable.identity_lemaghreb;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_SAUDI)) {
            id =  R.drawable.identity_arabia;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_SUDAN)) {
            id =  R.drawable.identity_sudan;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.GERMAN)) {
            id =  R.drawable.identity_german;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.INDONESIAN)) {
            id =  R.drawable.identity_indonesian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ITALIAN)) {
            id =  R.drawable.identity_italian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.JAPANESE)) {
            id =  R.drawable.identity_japanese;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.KOREAN)) {
            id =  R.drawable.identity_korean;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.SWEDISH)) {
            id =  R.drawable.identity_swedish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.URDU)) {
            id =  R.drawable.identity_urdu;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.CHINESE)) {
            id = R.drawable.identity_chinese;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.HINDI)) {
            id = R.drawable.identity_india;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.BENGALI)) {
            id = R.drawable.identity_bengali;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.TURKISH)) {
            id = R.drawable.identity_turkish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.PERSIAN)) {
            id = R.drawable.identity_persian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.PUNJABI)) {
            id = R.drawable.identity_punjabi;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.RUSSIAN)) {
            id = R.drawable.identity_russian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.HAUSA)) {
            id = R.drawable.identity_hausa;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.DUTCH)) {
            id = R.drawable.identity_dutch;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.DANISH)) {
            id = R.drawable.identity_danish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.NORWEGIAN)) {
            id = R.drawable.identity_norwegian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.FINNISH)) {
            id = R.drawable.identity_finnish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.GREEK)) {
            id = R.drawable.identity_greek;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARMENIAN)) {
            // ARABIC_IRAQ is tested here, after ARMENIAN, rather than beside the other Arabic
            // variants. Each test compares with a different constant, so its position does not
            // change which id is returned.
            id = R.drawable.identity_armenian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_IRAQ)) {
            id = R.drawable.identity_iraq;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.KURDISH)) {
            id = R.drawable.identity_kurdish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.MALAY)) {
            id = R.drawable.identity_malay;
        }

        return id;
    }

    /**
     * Returns the string resource id that pairs with getSelectedLanguageBackground's drawable,
     * using the same tests in the same order. A new DisplayLanguage needs a case in
     * convertToApplicationLanguageCode, branches on both paths of getApplicationLocale and a
     * branch in each resource getter. Any place it is missing shows or stores English.
     */
    public int getSelectedLanguageString() {
        // Default label for ENGLISH and for any value without a branch below, matching the
        // identity_english drawable used as the other getter's default.
        int id = R.string.identity_english;

        if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC)) {
            id = R.string.identity_arabic_classical;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.FRENCH)) {
            id = R.string.identity_french;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.SPANISH)) {
            id =  R.string.identity_spanish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.PORTUGUESE)) {
            id = R.string.identity_portuguese;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_EGYPT)) {
            id =  R.string.identity_egypt;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_LEVANT)) {
            id =  R.string.identity_levant;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_MOROCCO)) {
            id =  R.string.identity_lemaghreb;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_SAUDI)) {
            id =  R.string.identity_arabia;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_SUDAN)) {
            id =  R.string.identity_sudan;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.GERMAN)) {
            id =  R.string.identity_german;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.INDONESIAN)) {
            id =  R.string.identity_indonesian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ITALIAN)) {
            id =  R.string.identity_italian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.JAPANESE)) {
            id =  R.string.identity_japanese;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.KOREAN)) {
            id =  R.string.identity_korean;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.SWEDISH)) {
            id =  R.string.identity_swedish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.URDU)) {
            id =  R.string.identity_urdu;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.CHINESE)) {
            id = R.string.identity_chinese;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.HINDI)) {
            id = R.string.identity_india;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.BENGALI)) {
            id = R.string.identity_bengali;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.TURKISH)) {
            id = R.string.identity_turkish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.PERSIAN)) {
            id = R.string.identity_persian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.PUNJABI)) {
            id = R.string.identity_punjabi;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.RUSSIAN)) {
            id = R.string.identity_russian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.HAUSA)) {
            id = R.string.identity_hausa;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.DUTCH)) {
            id = R.string.identity_dutch;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.DANISH)) {
            id = R.string.identity_danish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.NORWEGIAN)) {
            id = R.string.identity_norwegian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.FINNISH)) {
            id = R.string.identity_finnish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.GREEK)) {
            id = R.string.identity_greek;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARMENIAN)) {
            id = R.string.identity_armenian;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.ARABIC_IRAQ)) {
            id = R.string.identity_iraq;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.KURDISH)) {
            id = R.string.identity_kurdish;
        } else if (Managers.getPreferencesManager().getApplicationLanguage().equals(DisplayLanguage.MALAY)) {
            id = R.string.identity_malay;
        }

        return id;
    }

    /**
     * Records a language choice. It reports a user choice to both analytics managers, then stores
     * the language and whether the user picked it.
     */
    public void setApplicationLanguage(DisplayLanguage applicationLanguage, boolean isUserSelected){
        // The label is the enum text with only its first letter upper-case, e.g. ARABIC_EGYPT
        // becomes "Arabic_egypt" and FRENCH becomes "French". A null user-selected language throws
        // here, before anything is stored.
        if (isUserSelected) {
            // The analytics event carries the strings "Language" and "Select" followed by the
            // label. The same expression builds the label again on the next line, so both managers
            // receive identical text.
            Managers.getAnalyticsManager().trackEvent("Language", "Select", applicationLanguage.toString().substring(0, 1).toUpperCase() + applicationLanguage.toString().substring(1).toLowerCase());
            // The same label goes to the action analytics manager as an ActionAnalyticsModel with
            // ACTION_SELECT and TARGET_LANGUAGE. Both postings happen before the preferences
            // writes, so an exception from either leaves the stored language and flag unchanged.
            Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_SELECT, ActionAnalyticsModel.TARGET_LANGUAGE, applicationLanguage.toString().substring(0, 1).toUpperCase() + applicationLanguage.toString().substring(1).toLowerCase()), 0);
        }
        // The language is written on every call, whether or not the user chose it. The getters in
        // this class read it back through the preferences manager's getApplicationLanguage
        // overloads.
        Managers.getPreferencesManager().setApplicationLanguage(applicationLanguage);
        // The flag is stored after the language, whatever its value. Passing false does not clear
        // or alter the language written on the line above.
        Managers.getPreferencesManager().setUserLanguageSelected(isUserSelected);
    }
}
