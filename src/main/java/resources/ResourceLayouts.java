package resources;

import com.obvenor.contactwallpaper.R;

public class ResourceLayouts {
    public static final int native_ad_facebook = R.layout.native_ad_facebook;
}
