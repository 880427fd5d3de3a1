package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;

/** The activity base (androidx ComponentActivity), with its back dispatcher under the name the app calls. */
public class BaseActivity extends ComponentActivity {
    public final OnBackPressedDispatcher getBackDispatcher() {
        return getOnBackPressedDispatcher();
    }
}
