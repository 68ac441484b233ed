package fox.app.router.iml;

import android.view.KeyEvent;

/**
 * A fragment that handles key presses before its activity; true means consumed.
 */
public interface FragmentBackIml {

    boolean OnKeyDown(int keyCode, KeyEvent event);
}
