/*
 * Receives the callback when ads initialization completes and does nothing with it, so no code
 * waits on that result.
 */
package app.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// ads初期化完了リスナー
public final class AdInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus)
    {
        // The status value is not used.
    }
}
