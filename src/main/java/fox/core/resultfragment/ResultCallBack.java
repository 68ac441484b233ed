/*
 * Receives an ActivityResult outcome, or an error class and message.
 */
package fox.core.resultfragment;

import android.content.Intent;

public interface ResultCallBack {

    void onActivityResult(String className, int requestCode, int resultCode, Intent data);

    void onError(String errorClass, String errorMessage);
}
