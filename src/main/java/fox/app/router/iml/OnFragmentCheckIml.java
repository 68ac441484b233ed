package fox.app.router.iml;

/**
 * Told when its tab becomes the selected one (true) or stops being it (false).
 */
public interface OnFragmentCheckIml {

    void onCheckChange(Boolean isCheckChange);
}
