// Stand-in for Google Mobile Ads' com.google.android.gms.ads.search.DynamicHeightSearchAdRequest and its
// Builder. No ad service reads the request here, so its settings are not kept.
package com.google.android.gms.ads.search;

public final class DynamicHeightSearchAdRequest {
    private DynamicHeightSearchAdRequest() {
    }

    public static final class Builder {
        public Builder setQuery(String query) {
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setNumber(int number) {
            return this;
        }

        public Builder setColorTitleLink(String color) {
            return this;
        }

        public Builder setColorDomainLink(String color) {
            return this;
        }

        public Builder setIsTitleUnderlined(boolean underlined) {
            return this;
        }

        public Builder setIsClickToCallEnabled(boolean enabled) {
            return this;
        }

        public Builder setIsTitleBold(boolean bold) {
            return this;
        }

        public Builder setAdvancedOptionValue(String name, String value) {
            return this;
        }

        public DynamicHeightSearchAdRequest build() {
            return new DynamicHeightSearchAdRequest();
        }
    }
}
