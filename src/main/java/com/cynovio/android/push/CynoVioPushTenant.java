/*
 * An immutable tenant value made through its Builder. The builder's constructor takes the required
 * ID, setUserId can add a user ID, and build copies both into a new tenant.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CynoVioPushTenant {

    @NonNull
    private final String id;
    @Nullable
    private final String userId;

    /**
     * Constructor
     *
     * @param builder builder 를 지정합니다.
     */
    private CynoVioPushTenant(@NonNull Builder builder) {
        this.id = builder.id;
        this.userId = builder.userId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public static class Builder {

        @NonNull
        private String id;
        @Nullable
        private String userId;

        public Builder(@NonNull String id) {
            this.id = id;
        }

        /**
         * Returns the same builder so calls can chain. Calling it again replaces the earlier user
         * ID, and passing null clears it.
         */
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public CynoVioPushTenant build() {
            return new CynoVioPushTenant(this);
        }

    }
}
