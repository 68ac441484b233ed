/*
 * Stand-in for the old support library's Fragment (com.android.support is not served). ARouter's
 * compiler looks the type up and its navigation tests for it; the app itself uses androidx.
 */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {

    private Bundle arguments;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
