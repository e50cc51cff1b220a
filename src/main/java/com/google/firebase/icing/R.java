package com.google.firebase.icing;

public final class R {
    public static final class id {
        public static final int contact=2131165380;
        public static final int date=2131165396;
        public static final int email=2131165435;
        public static final int html=2131165535;
        public static final int icon_uri=2131165545;
        public static final int instant_message=2131165606;
        public static final int intent_action=2131165609;
        public static final int intent_activity=2131165610;
        public static final int intent_data=2131165611;
        public static final int intent_data_id=2131165612;
        public static final int intent_extra_data=2131165613;
        public static final int large_icon_uri=2131165627;
        public static final int omnibox_title_section=2131165762;
        public static final int omnibox_url_section=2131165763;
        public static final int plain=2131165783;
        public static final int rfc822=2131165847;
        public static final int text1=2131166099;
        public static final int text2=2131166100;
        public static final int thing_proto=2131166109;
        public static final int url=2131166242;
        public static final int demote_common_words=2131165404;
        public static final int demote_rfc822_hostnames=2131165405;
        public static final int index_entity_types=2131165602;
        public static final int match_global_nicknames=2131165679;
    }

    public static final class attr {
        public static final int allowShortcuts=2130837553;
        public static final int contentProviderUri=2130837650;
        public static final int corpusId=2130837654;
        public static final int corpusVersion=2130837655;
        public static final int defaultIntentAction=2130837657;
        public static final int defaultIntentActivity=2130837658;
        public static final int defaultIntentData=2130837659;
        public static final int documentMaxAgeSecs=2130837669;
        public static final int featureType=2130837688;
        public static final int indexPrefixes=2130837716;
        public static final int inputEnabled=2130837718;
        public static final int noIndex=2130837758;
        public static final int paramName=2130837770;
        public static final int paramValue=2130837771;
        public static final int perAccountTemplate=2130837772;
        public static final int schemaOrgProperty=2130837819;
        public static final int schemaOrgType=2130837820;
        public static final int searchEnabled=2130837827;
        public static final int searchLabel=2130837830;
        public static final int sectionContent=2130837832;
        public static final int sectionFormat=2130837833;
        public static final int sectionId=2130837834;
        public static final int sectionType=2130837835;
        public static final int sectionWeight=2130837836;
        public static final int semanticallySearchable=2130837840;
        public static final int settingsDescription=2130837841;
        public static final int sourceClass=2130837850;
        public static final int subsectionSeparator=2130837869;
        public static final int toAddressesSection=2130837912;
        public static final int trimmable=2130837923;
        public static final int userInputSection=2130837936;
        public static final int userInputTag=2130837937;
        public static final int userInputValue=2130837938;
    }

    public static final class styleable {
        public static final int[] AppDataSearch = {};
        public static final int Corpus_contentProviderUri = 0;
        public static final int Corpus_corpusId = 1;
        public static final int Corpus_corpusVersion = 2;
        public static final int Corpus_documentMaxAgeSecs = 3;
        public static final int Corpus_perAccountTemplate = 4;
        public static final int Corpus_schemaOrgType = 5;
        public static final int Corpus_semanticallySearchable = 6;
        public static final int Corpus_trimmable = 7;
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int GlobalSearchSection_sectionContent = 0;
        public static final int GlobalSearchSection_sectionType = 1;
        public static final int GlobalSearch_defaultIntentAction = 0;
        public static final int GlobalSearch_defaultIntentActivity = 1;
        public static final int GlobalSearch_defaultIntentData = 2;
        public static final int GlobalSearch_searchEnabled = 3;
        public static final int GlobalSearch_searchLabel = 4;
        public static final int GlobalSearch_settingsDescription = 5;
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 2;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 4;
        public static final int IMECorpus_userInputValue = 5;
        public static final int SectionFeature_featureType = 0;
        public static final int Section_indexPrefixes = 0;
        public static final int Section_noIndex = 1;
        public static final int Section_schemaOrgProperty = 2;
        public static final int Section_sectionFormat = 3;
        public static final int Section_sectionId = 4;
        public static final int Section_sectionWeight = 5;
        public static final int Section_subsectionSeparator = 6;
        public static final int[] Corpus = {
                2130837650, 2130837654, 2130837655, 2130837669,
                2130837772, 2130837820, 2130837840, 2130837923
        };
        public static final int[] FeatureParam = {
                2130837770, 2130837771
        };
        public static final int[] GlobalSearch = {
                2130837657, 2130837658, 2130837659, 2130837827,
                2130837830, 2130837841
        };
        public static final int[] GlobalSearchCorpus = {
                2130837553
        };
        public static final int[] GlobalSearchSection = {
                2130837832, 2130837835
        };
        public static final int[] IMECorpus = {
                2130837718, 2130837850, 2130837912, 2130837936,
                2130837937, 2130837938
        };
        public static final int[] Section = {
                2130837716, 2130837758, 2130837819, 2130837833,
                2130837834, 2130837836, 2130837869
        };
        public static final int[] SectionFeature = {
                2130837688
        };
    }
}
