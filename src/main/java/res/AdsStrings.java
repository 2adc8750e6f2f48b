package res;

import com.obvenor.contactwallpaper.R;

public class AdsStrings {
    public static final int loading_ads = R.string.loading_ads;
}
