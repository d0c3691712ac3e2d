// Written for this project, part of the stand-ins in stubs/ (no outside library behind it): keeps
// the application Context of the latest one any stand-in was handed (MobileAds.initialize, the
// AppLovin / Smaato / Amazon init calls, ad loads, AdView), so the Remote Config stand-in, which
// the code never gives a Context, can read its defaults XML resource.
package standins;

import android.content.Context;

public final class StandInContext {

    private static Context context;

    private StandInContext() {
    }

    public static synchronized void remember(Context given) {
        if (given != null) {
            Context application = given.getApplicationContext();
            context = application != null ? application : given;
        }
    }

    public static synchronized Context get() {
        return context;
    }
}
