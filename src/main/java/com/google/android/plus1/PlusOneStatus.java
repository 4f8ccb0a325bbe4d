package com.google.android.plus1;

import com.google.common.base.Objects;

/**
 * An immutable object that details information about the current user's +1
 * state.
 */
public class PlusOneStatus {
    /** Whether the user has opted into using +1 on this account. Optional. */
    public final Boolean optedIntoPlusOne;

    /** Display name to use, in case the user want to change it. */
    public final String displayName;

    /** URL of the profile picture if available. */
    public final String profileImageUrl;

    public PlusOneStatus(Boolean optedIntoPlusOne, String displayName,
            String profileImageUrl) {
        this.optedIntoPlusOne = optedIntoPlusOne;
        this.displayName = displayName;
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * Returns a human-readable string representation of the status of a +1.
     * This string isn't suitable for serialization.
     */
    public String toString() {
        return "+1 opt-in=" + optedIntoPlusOne + "; name=" + displayName;
    }

    /**
     * A Builder class for creating a {@link PlusOneStatus}
     */
    public static class Builder {
        public Boolean builderOptedIntoPlusOne;

        public String builderDisplayName;

        public String builderProfileImageUrl;

        public Builder() {
        }

        /**
         * Creates a Builder with the values from an existing
         * {@link PlusOneStatus}
         */
        public Builder(PlusOneStatus status) {
            if (status != null) {
                builderOptedIntoPlusOne = status.optedIntoPlusOne;
                builderDisplayName = status.displayName;
                builderProfileImageUrl = status.profileImageUrl;
            }
        }

        public Builder setOptedIntoPlusOne(Boolean optedIntoPlusOne) {
            builderOptedIntoPlusOne = optedIntoPlusOne;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            builderDisplayName = displayName;
            return this;
        }

        public Builder setProfileImageUrl(String profileImageUrl) {
            builderProfileImageUrl = profileImageUrl;
            return this;
        }

        /** Returns a {@link PlusOneStatus} based upon the data in this Builder. */
        public PlusOneStatus build() {
            return new PlusOneStatus(builderOptedIntoPlusOne,
                    builderDisplayName, builderProfileImageUrl);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(optedIntoPlusOne, displayName, profileImageUrl);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof PlusOneStatus) {
            PlusOneStatus other = (PlusOneStatus) obj;
            equals = Objects.equal(optedIntoPlusOne, other.optedIntoPlusOne)
                    && Objects.equal(displayName, other.displayName)
                    && Objects.equal(profileImageUrl, other.profileImageUrl);
        } else {
            equals = super.equals(obj);
        }
        return equals;
    }
}
