package resources;

import com.obvenor.contactwallpaper.R;

public class BannerResources {
    public static final int background = R.color.ads_banner_background;
}
