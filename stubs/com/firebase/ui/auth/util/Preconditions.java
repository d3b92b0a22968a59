// Stand-in for com.firebase.ui.auth.util.Preconditions (firebase-ui-auth 1.0.0, whose firebase-auth and
// play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws NullPointerException with the message when the value is null.
     */
    public static <T> T checkNotNull(T value, String errorMessage) {
        if (value == null) {
            throw new NullPointerException(errorMessage);
        }
        return value;
    }

    /**
     * @throws IllegalArgumentException with the message when the id is not a style resource.
     */
    public static void checkValidStyle(Context context, int styleId, String errorMessage) {
        String type;
        try {
            type = context.getResources().getResourceTypeName(styleId);
        } catch (Resources.NotFoundException e) {
            throw new IllegalArgumentException(errorMessage, e);
        }
        if (!"style".equals(type)) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
