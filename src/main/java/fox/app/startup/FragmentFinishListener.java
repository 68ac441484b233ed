package fox.app.startup;

/**
 * Told when the splash fragment has finished and removed itself.
 */
public interface FragmentFinishListener {

    void onFinish();
}
