package ls.lsjobseeker.utility;

/**
 * Lets a dialog tell the screen that opened it what was chosen; the value says which choice.
 */
public interface ReloadFragmentInterface {
    void onFinishEditDialog(int value);
}
